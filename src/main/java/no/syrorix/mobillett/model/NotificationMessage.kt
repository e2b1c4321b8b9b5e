package no.syrorix.mobillett.model

/**
 * One received notification, kept in the stored list that fills the inbox-style notification.
 */
data class NotificationMessage(
        val title: String,
        val message: String
)
