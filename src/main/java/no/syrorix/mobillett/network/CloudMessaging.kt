/*
 * Turns push commands into local notifications, background downloads and in-process broadcasts.
 * FcmListenerService parses each push message and passes it to handleCommand, which picks a
 * notification channel and a reload action by command name. The plain notifications share one
 * notification ID and one JSON list of messages kept in NotificationsPreferences_. Each new
 * message is appended to that list, so the single visible notification grows into an inbox of
 * every message since the list was last reset by dismissNotifications. Force-update notices use
 * their own ID and are never added to that list. onNewToken stores a new token and flags it for
 * CloudHelper to register later.
 */
package no.syrorix.mobillett.network

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.reflect.TypeToken
import no.syrorix.android.restserviceutils.GsonSingleton
import no.syrorix.mobillett.R
import no.syrorix.mobillett.model.NotificationMessage
import no.syrorix.mobillett.model.Ticket
import no.syrorix.mobillett.prefs.NotificationsPreferences_
import no.syrorix.mobillett.utility.IntentUtility
import no.syrorix.mobillett.utility.MobillettApplication
import no.syrorix.mobillett.utility.Preferences

object CloudMessaging {

    /**
     * Notification channel IDs; createNotificationChannels must have registered them before
     * notifications are posted on them on Android 8.0 and later.
     */
    object Channel {
        const val EXPIRING_TICKETS = "channel_id_expiring_tickets"
        const val USER_STATUS = "channel_id_user_status"
        const val FORCE_UPDATE = "channel_id_force_update"
    }

    /**
     * Command names as they arrive in the push data's cmd field; RELOAD_SUBUSERS and
     * RELOAD_TICKETS are also used as local broadcast actions.
     */
    object Action {
        const val RELOAD_USERSTATUS = "reload_userdata"
        const val RELOAD_FUNDS = "reload_funds"
        const val RELOAD_SUBUSERS = "reload_subusers"
        const val RELOAD_TICKETS = "reload_tickets"
        const val RELOAD_TICKET = "reload_ticket"
        const val RELOAD_RESERVATIONS = "reload_reservations"
        const val FORCE_UPDATE = "open_dist_service"
        const val EXPIRING_TICKET = "ticket_expires"
    }

    fun createNotificationChannels(context: Context) {
        // NotificationChannel exists only from API 26 (O), so older devices skip channel creation
        // and the channel ID is ignored by the builder there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context, Channel.EXPIRING_TICKETS, R.string.channel_name_ticket_expiry_notification)
            createChannel(context, Channel.USER_STATUS, R.string.channel_name_user_status_notification)
            createChannel(context, Channel.FORCE_UPDATE, R.string.channel_name_force_update)
        }
    }

    fun createChannel(context: Context, channelId: String, nameRes: Int) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(channelId, context.getString(nameRes), NotificationManager.IMPORTANCE_DEFAULT)
        channel.enableLights(true)
        channel.lightColor = ContextCompat.getColor(context, R.color.color_primary)
        channel.enableVibration(true)
        notificationManager.createNotificationChannel(channel)
    }

    @JvmStatic
    fun dismissNotifications(context: Context) {
        // Resets the stored message list to an empty JSON array, so the next notify call starts a
        // fresh inbox with one line.
        NotificationsPreferences_(context).edit().notifications().put("[]").apply()
    }

    fun handleCommand(ctx: Context, command: String?, title: String, message: String, silent: Boolean,
                      ticketId: String?, link: String?) {
        // Assumes the application object is a MobillettApplication; the cast throws otherwise.
        val app = ctx.applicationContext as MobillettApplication
        // A null or unknown command matches no branch and does nothing.
        when (command) {
            Action.FORCE_UPDATE -> notifyUpdate(ctx, title, message, link)
            Action.RELOAD_USERSTATUS -> {
                CloudMessaging.notify(ctx, title, message, Channel.USER_STATUS, silent)
                if (app.isLoggedIn) {
                    try {
                        // Reloads are only started for a logged-in user; a notification may still
                        // have been shown just before this check.
                        CloudIntentService_.intent(ctx).downloadSetup().start()
                    } catch (e: IllegalStateException) {
                        // the service could not be started; reset the root resource
                        app.root = null
                    }
                }
            }
            Action.RELOAD_FUNDS -> {
                CloudMessaging.notify(ctx, title, message, Channel.USER_STATUS, silent)
                if (app.isLoggedIn) {
                    try {
                        CloudIntentService_.intent(ctx).downloadFunds().start()
                    } catch (e: IllegalStateException) {
                        // the service could not be started; reset the root resource
                        app.root = null
                    }
                }
            }
            Action.RELOAD_SUBUSERS -> {
                CloudMessaging.notify(ctx, title, message, Channel.USER_STATUS, silent)
                if (app.isLoggedIn) {
                    // sendBroadcastSync runs the registered receivers on this thread before
                    // returning.
                    LocalBroadcastManager.getInstance(ctx).sendBroadcastSync(
                            Intent(Action.RELOAD_SUBUSERS))
                }
            }
            // All three ticket-related commands are sent as one RELOAD_TICKETS broadcast; the
            // ticket ID extra may be null when the push carried none.
            Action.RELOAD_TICKETS, Action.RELOAD_TICKET, Action.RELOAD_RESERVATIONS -> {
                if (app.isLoggedIn) {
                    LocalBroadcastManager.getInstance(ctx).sendBroadcastSync(
                            Intent(Action.RELOAD_TICKETS)
                                    .putExtra(Ticket.EXTRA_TICKET_ID, ticketId))
                }
            }
            Action.EXPIRING_TICKET -> {
                // Always posted, since silent is passed as false and the push's silent flag is
                // ignored for expiring tickets.
                CloudMessaging.notify(ctx, title, message, Channel.EXPIRING_TICKETS, false)
            }
        }

    }

    /**
     * Shared builder setup; setAutoCancel removes the notification when the user taps it.
     */
    private fun getCommonNotificationBuilder(ctx: Context, title: String, message: String, channelId: String): NotificationCompat.Builder {
        return NotificationCompat.Builder(ctx, channelId)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(ctx, R.color.notification_color))
                .setTicker(message)
    }

    fun notify(ctx: Context, title: String, message: String, channelId: String, silent: Boolean) {
        // A silent message returns before updateStoredNotifications, so it is neither shown nor
        // added to the inbox list.
        if (silent) {
            return
        }
        val builder = getCommonNotificationBuilder(ctx, title, message, channelId)
                .setContentIntent(PendingIntent.getActivity(
                        ctx, 0, IntentUtility.getAppIntent(ctx),
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .setDeleteIntent(PendingIntent.getBroadcast(
                        ctx, 0,
                        IntentUtility.getClearNotificationsIntent(ctx),
                        PendingIntent.FLAG_CANCEL_CURRENT))
        val notifications = updateStoredNotifications(ctx, title, message)
        // Example: with two earlier messages stored, this call returns three, giving an inbox with
        // three message lines, a count of 3 and the newest title; the stored titles are not shown.
        if (notifications.size > 1) {
            val style = NotificationCompat.InboxStyle()
                    .setBigContentTitle(title)
            for (notification in notifications) {
                style.addLine(notification.message)
            }
            builder.setStyle(style).setNumber(notifications.size)
        } else {
            builder.setStyle(NotificationCompat.BigTextStyle()
                    .setBigContentTitle(title).bigText(message))
        }
        // The fixed ID 0 makes each new notification replace the previous one, which is why the
        // list of earlier messages is rebuilt into it.
        notify(ctx, builder, 0)
    }

    private fun notifyUpdate(ctx: Context, title: String, message: String, link: String?) {
        val builder = getCommonNotificationBuilder(ctx, title, message, Channel.FORCE_UPDATE)
                .setStyle(NotificationCompat.BigTextStyle()
                        .setBigContentTitle(title).bigText(message))
        // Without a link the update notice has no tap target and no Update button.
        if (link != null) {
            val pendingIntent = PendingIntent.getActivity(ctx, 0, IntentUtility.getLinkIntent(link), 0)
            builder.setContentIntent(pendingIntent)
            @Suppress("DEPRECATION")
            builder.addAction(
                    NotificationCompat.Action(
                            R.drawable.ic_notification,
                            ctx.getString(R.string.update), pendingIntent))
        }
        // ID 1 keeps the update notice separate from the accumulated notification with ID 0.
        notify(ctx, builder, 1)
    }

    private fun notify(ctx: Context, builder: NotificationCompat.Builder, id: Int) {
        val manager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(id, builder.build())
    }

    private fun updateStoredNotifications(ctx: Context, title: String, message: String): MutableList<NotificationMessage> {
        val prefs = NotificationsPreferences_(ctx)
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds NotificationMessage objects instead of generic maps.
        val type = object : TypeToken<ArrayList<NotificationMessage>>() {

        }.type
        val notifications = GsonSingleton.getInstance().fromJson<MutableList<NotificationMessage>>(
                prefs.notifications().get(), type
        )
        notifications.add(NotificationMessage(title, message))
        // The list is written back with apply, which commits to memory at once and to disk in the
        // background.
        prefs.edit().notifications().put(GsonSingleton.getInstance().toJson(notifications)).apply()
        return notifications
    }

    fun onNewToken(ctx: Context, token: String) {
        Log.i("Cloud", "onNewToken()")
        val preferences = Preferences(ctx)

        preferences.fcmToken = token
        // Only records the token; registering it is left to CloudHelper.checkForCloudTokenChanges,
        // which tests this flag.
        preferences.setFcmTokenChanged(true)
    }


}
