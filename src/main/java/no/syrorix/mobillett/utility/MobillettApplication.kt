/*
 * Sets up process-wide services when the app starts: it creates Preferences, installs an HTTP
 * response cache, logs undeliverable RxJava errors, initializes Dexter and Tempo with an hourly
 * WorkManager sync, and creates notification channels. It also keeps the current User and root
 * resource in memory. Login state needs both stored credentials and a set user. Menu lookups read
 * the root's menu items through MenuPoint.isValidMenuPoint and fall back to an empty list on any
 * failure, so when root is unset getMenuPoint returns null and getMenu throws.
 */
package no.syrorix.mobillett.utility

import android.content.Context
import android.net.http.HttpResponseCache
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import com.karumi.dexter.Dexter
import io.reactivex.plugins.RxJavaPlugins
import io.tempo.Tempo
import io.tempo.schedulers.WorkManagerScheduler
import no.syrorix.mobillett.exception.MenuPointNotFoundException
import no.syrorix.mobillett.exception.NotLoggedInException
import no.syrorix.mobillett.model.AppSection
import no.syrorix.mobillett.model.MenuPoint
import no.syrorix.mobillett.model.RootResource
import no.syrorix.mobillett.model.User
import no.syrorix.mobillett.network.CloudMessaging
import java.io.File

class MobillettApplication : MultiDexApplication() {
    /**
     * Null until onCreate runs; isLoggedIn dereferences it with !!, so a login check before
     * onCreate throws.
     */
    private var preferences: Preferences? = null
    var root: RootResource? = null
    private var user: User? = null

    override fun onCreate() {
        super.onCreate()
        preferences = Preferences(this)

        initHTTPCache()
        //handler for undeliverable exceptions
        RxJavaPlugins.setErrorHandler { throwable -> Log.e("RxJavaPluginsError", throwable.toString()) }

        //dexter - no additional config needed, static class
        Dexter.initialize(this)

        //Tempo - used for fetching nowAdjusted() dates
        Tempo.initialize(
                    this,
                    scheduler = WorkManagerScheduler(periodicIntervalMinutes = 60L)
                )

        CloudMessaging.createNotificationChannels(this)
    }

    private fun initHTTPCache() {
        // Installs only once per process; a cache that is already installed is left as is.
        if (HttpResponseCache.getInstalled() == null) {
            try {
                val httpCacheDir = File(cacheDir, "http")
                // 30 * 1024 * 1024 = 31,457,280 bytes, which fits in an Int before toLong.
                val httpCacheSize = (30 * 1024 * 1024).toLong() // 30 MiB
                HttpResponseCache.install(httpCacheDir, httpCacheSize)
            } catch (e: Exception) {
                // The failure is only logged, and the app keeps running without an HTTP cache.
                Log.i("Cache install failed:", e.message ?: "Unknown error")
            }

        }
    }


    // Named apart from ContextWrapper.getUser() (a UserHandle, public in the android-all jar the
    // build compiles against); Java callers still call getUser().
    @Throws(NotLoggedInException::class)
    @JvmName("getUser")
    fun currentUser(): User? {
        // Throws even when a user was set but stored credentials are missing, since isLoggedIn
        // needs both.
        if (!isLoggedIn) {
            throw NotLoggedInException()
        }
        return user
    }

    val isLoggedIn: Boolean
        get() = preferences!!.credentialsExist() && user != null

    fun setUser(user: User?) {
        this.user = user
    }

    fun getPrefs(): Preferences? {
        return preferences
    }

    val menus: List<MenuPoint>
        get() = try {
            root!!.menusLink.resource
                    .items
                    .filter { MenuPoint.isValidMenuPoint(it) }
        } catch (e: Exception) {
            ArrayList()
        }

    fun getMenuPoint(id: String?): MenuPoint? =
            menus.firstOrNull { it.id == id }

    @Throws(MenuPointNotFoundException::class)
    fun getMenu(appSection: AppSection): MenuPoint =
            menus.firstOrNull { it.appSection === appSection } ?: throw MenuPointNotFoundException()

    companion object {
        // Runs once when the class loads, before any activity inflates vector resources.
        init {
            // Allow vector drawables to be loaded from resources.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }
}
