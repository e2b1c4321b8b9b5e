/*
 * Declares StopLocation as a class with no properties or methods.
 */
package no.syrorix.mobillett.model

class StopLocation
