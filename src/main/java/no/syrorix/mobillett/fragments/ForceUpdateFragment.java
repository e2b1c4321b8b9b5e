/*
 * Empty MobillettFragment subclass that adds nothing to the inherited fields.
 */
package no.syrorix.mobillett.fragments;

public class ForceUpdateFragment
        extends MobillettFragment
{


}
