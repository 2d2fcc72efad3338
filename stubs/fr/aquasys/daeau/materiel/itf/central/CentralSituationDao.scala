// Stand-in for the maker's library fr.aquasys (not served): the central situation DAO, injected but not called yet.
package fr.aquasys.daeau.materiel.itf.central

class CentralSituationDao
