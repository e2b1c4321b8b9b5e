/*
 * A single method through which an implementing view receives a float slide offset.
 */
package no.syrorix.mobillett.interfaces;

public interface SlidingView {

    void setSlideOffset(float slideOffset);
}
