package com.telvodex

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telvodex.activities.HomeActivity
import com.telvodex.model.Country
import com.telvodex.model.User
import com.telvodex.utils.AppPreferences
import com.telvodex.utils.AppSession
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.ApiUtils
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File

/** Steps shared by the tests. */
internal object TestSteps {
    private val prefs get() = AppPreferences.getInstance(RuntimeEnvironment.getApplication())

    /** Signs the seeded owner in and stores what LoginActivity stores; returns the token. */
    fun signIn(): String {
        val body = APIClient.getClient().signInUser(ApiUtils.getSignInParams("962", "791234567", "Owner@123", "", "android", "", "owner")).execute().body()!!
        val data = JSONObject(body).getJSONObject("data")
        prefs.saveUserDetails(Gson().fromJson(data.getJSONObject("user").toString(), User::class.java))
        prefs.saveUserToken(data.getString("token"))
        AppSession.userToken = data.getString("token")
        return data.getString("token")
    }

    /** Stores the countries as Splash caches them. */
    fun cacheCountries(server: StubServer) = prefs.saveCountryList(Gson().fromJson(server.countries, object : TypeToken<ArrayList<Country>>() {}.type))

    /** HomeActivity as HomeActivity.open starts it. */
    fun home(extras: Intent.() -> Unit = {}) = Robolectric.buildActivity(HomeActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java).putExtra("addcar", 0).apply(extras)).setup()

    /** Picks "gallery" in the open picker, answers with a small image, runs the cropper on it and hands its result back, as Android would; returns the gallery intent. */
    fun pickImage(host: Activity): Intent {
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val gallery = shadowOf(host).nextStartedActivityForResult.intent
        val image = File(host.cacheDir, "picked.png")
        image.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(host).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        crop(host)
        return gallery
    }

    /** Picks "camera" in the open picker and writes a small picture where the camera asks; returns the camera intent. */
    fun camera(host: Activity): Intent {
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        val camera = shadowOf(host).nextStartedActivityForResult.intent
        host.contentResolver.openOutputStream(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!)!!.use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return camera
    }

    /** Runs the cropper that [host] started and hands its result back. */
    fun crop(host: Activity) {
        val crop = shadowOf(host).nextStartedActivityForResult.intent
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop).setup().get()
        shadowOf(host).receiveResult(crop, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
    }

    /** The activity [a] starts next, once it has. */
    fun next(a: Activity): Intent {
        assertTrue(AppHost.await { shadowOf(a).peekNextStartedActivity() != null })
        return shadowOf(a).nextStartedActivity
    }

    /** The text of the latest toast (the app's toasts use a custom view). */
    fun toast(): String? = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()
}
