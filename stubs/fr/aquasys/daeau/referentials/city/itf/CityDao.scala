// Stand-in for the maker's library fr.aquasys (not served): the city DAO, injected but not called yet.
package fr.aquasys.daeau.referentials.city.itf

class CityDao
