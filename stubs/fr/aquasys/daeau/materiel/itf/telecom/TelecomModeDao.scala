// Stand-in for the maker's library fr.aquasys (not served): the telecom mode DAO, injected but not called yet.
package fr.aquasys.daeau.materiel.itf.telecom

class TelecomModeDao
