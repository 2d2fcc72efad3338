// Stand-in for the maker's library fr.aquasys (not served): the sensor situation DAO, injected but not called yet.
package fr.aquasys.daeau.materiel.itf.sensor

class SensorSituationDao
