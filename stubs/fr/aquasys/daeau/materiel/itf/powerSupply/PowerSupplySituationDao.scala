// Stand-in for the maker's library fr.aquasys (not served): the power supply situation DAO, injected but not called yet.
package fr.aquasys.daeau.materiel.itf.powerSupply

class PowerSupplySituationDao
