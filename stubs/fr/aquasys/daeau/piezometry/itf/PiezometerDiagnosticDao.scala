// Stand-in for the maker's library fr.aquasys (not served): the piezometer diagnostic DAO, injected but not called yet.
package fr.aquasys.daeau.piezometry.itf

class PiezometerDiagnosticDao
