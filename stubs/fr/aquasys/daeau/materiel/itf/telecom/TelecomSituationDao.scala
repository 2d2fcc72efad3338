// Stand-in for the maker's library fr.aquasys (not served): the telecom situation DAO, injected but not called yet.
package fr.aquasys.daeau.materiel.itf.telecom

class TelecomSituationDao
