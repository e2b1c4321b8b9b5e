/*
 * Names the units a duration can be counted in, minute through month.
 */
package no.syrorix.mobillett.model;

public enum DurationUnit {
    MINUTE,
    HOUR,
    DAY,
    MONTH
}
