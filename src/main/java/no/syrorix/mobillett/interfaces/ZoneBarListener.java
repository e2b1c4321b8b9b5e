/*
 * Callbacks for the zone bar's change-zone and switch-direction clicks.
 */
package no.syrorix.mobillett.interfaces;

public interface ZoneBarListener {

    void onZoneChangeClicked();

    void onZoneSwitchDirectionClicked();

}
