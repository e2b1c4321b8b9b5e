/*
 * Exposes a purchase-in-progress flag and a payment-channel auto-change timestamp in seconds.
 */
package no.syrorix.mobillett.prefs

interface PurchasePreferences {
    fun lastPaymentChannelAutoChangeTimestampInSeconds(): Long
    fun purchaseInProgress(): Boolean
}
