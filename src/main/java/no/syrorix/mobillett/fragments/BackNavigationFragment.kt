/*
 * Declares a back-button callback that returns a Boolean when invoked.
 */
package no.syrorix.mobillett.fragments

interface BackNavigationFragment {

    val backButtonCallback: (() -> Boolean)
}
