// Stands in for the Android host (a device): what Android does before and around the app, for the tests and the start command.
package com.telvodex

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.support.v4.content.FileProvider
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import com.telvodex.utils.AppSession
import com.telvodex.webapi.WebConstant
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.nio.file.Files

/** the server replacement, the app pointed at it, the manifest's providers. */
object AppHost {
    /** external storage, one for the run as for a device: FileProvider keeps the roots it first resolved */
    private val storage = Files.createTempDirectory("storage")

    fun start(): StubServer {
        // a fresh process starts with the app's session defaults
        AppSession.locale = "en"
        AppSession.isLocaleEnglish = true
        AppSession.userToken = null
        AppSession.currency = "JOD"
        val server = StubServer()
        val url = server.start()
        WebConstant.BASE_URL = url + "api/v1"
        WebConstant.API_URL = url + "api/v1/"
        WebConstant.IMAGE_PATH_URL = url + "uploads/images/"
        WebConstant.FLAG_PATH_URL = url + "uploads/country_flags/"
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.telvodex.com.squareup.picasso")
        // as on a device, the public Pictures folder lies inside external storage, which the FileProvider's external-path covers
        ShadowEnvironment.setExternalStorageDirectory(storage)
        ShadowEnvironment.setExternalStoragePublicDirectory(storage)
        Robolectric.buildContentProvider(FileProvider::class.java).create(RuntimeEnvironment.getApplication().packageManager.resolveContentProvider("com.telvodex.provider", PackageManager.GET_META_DATA))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        return server
    }

    /** Runs the main looper until [done] holds, letting the server's answers arrive. */
    fun await(timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** Lets [ms] of the app's own timers run. */
    fun pass(ms: Long) = ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS)

    /** The visible texts of an activity's window, in layout order. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
