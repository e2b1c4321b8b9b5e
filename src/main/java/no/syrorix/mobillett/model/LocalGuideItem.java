/*
 * Declares an empty class with no fields or methods of its own.
 */
package no.syrorix.mobillett.model;

public class LocalGuideItem {

}
