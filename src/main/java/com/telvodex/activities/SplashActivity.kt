/*
 * Shows a full-screen splash logo while three separate requests run: slider and settings data, the
 * country list, and the server's app version. The first two only cache their results in
 * AppPreferences for later screens. The version response alone decides what happens next. If the
 * server version is numerically newer than the built-in one, a dialog that cannot be cancelled
 * points to the store listing. Otherwise, after two seconds, the user goes to HomeActivity when
 * auto-login is set or to SliderActivity, and the splash finishes.
 */
package com.telvodex.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.view.ContextThemeWrapper
import android.view.WindowManager
import com.bumptech.glide.Glide
import com.telvodex.R
import com.telvodex.model.Country
import com.telvodex.model.Slider
import com.telvodex.model.User
import com.telvodex.utils.AppPreferences
import com.telvodex.utils.AppSession
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.RetrofitResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_splash.*
import org.json.JSONObject

class SplashActivity : LocalizeActivity() {
    lateinit var user: User
    /**
     * Both references point at this activity and are used interchangeably as the context for
     * preferences, requests and intents.
     */
    private var currActivity: Activity = this
    private var currContext: Activity = currActivity
    private var progressStatus: Int = 0
    private var handler: Handler = Handler()
    /**
     * Filled from the splash response and then saved to preferences; it is cleared before each
     * fill so a repeated response does not duplicate entries.
     */
    var sliderList: ArrayList<Slider> = ArrayList()
    var countryList: ArrayList<Country> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_splash)
        AppPreferences.getInstance(currContext).getUserDetails()
        // The three requests start together and their callbacks may arrive in any order; only the
        // version callback leads to navigation, and nothing waits for the other two.
        callSplashListService()
        callCountryListService()
        callGetCurrentVersion()
        Glide.with(currActivity).load(R.drawable.eviride_vendor_splash).override(500, 500).into(ivLogo)
    }

    private fun callSplashListService() {
        val api = APIClient.getClient().getSplashList()
        APIClient.getResponse(api, currActivity, null, false, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    val jsonObject = JSONObject(response)
                    sliderList.clear()

                    val dataObject = jsonObject.getJSONObject("data")
                    // The slider array sits under data.list; Gson parses it with a TypeToken so
                    // the element type Slider is kept despite generic erasure.
                    val arraySliders: ArrayList<Slider> = Gson().fromJson(dataObject.getJSONArray("list").toString(), object : TypeToken<ArrayList<Slider>>() {}.type)

                    sliderList.addAll(arraySliders)
                    AppPreferences.getInstance(currActivity).saveSliderList(sliderList)
                    val dataSettings = dataObject.getJSONObject("settings")
                    //Saving tax percent in shared preferences
                    if (dataSettings != null) {
                        dataSettings.getString("app_locale")
                        val tax = dataSettings.getString("tax")
                        // Only the tax value is kept from the settings, stored as a string under
                        // tax_percent for other screens to read.
                        AppPreferences.getInstance(currContext).saveInPreference("tax_percent", tax)
                    }
                }
            }
        })
    }

    private fun callCountryListService() {
        val api = APIClient.getClient().getCountryList()
        APIClient.getResponse(api, currActivity, null, false, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    val jsonObject = JSONObject(response)
                    countryList.clear()

                    // Unlike the splash response, the country array is the top-level data field
                    // itself rather than a nested list.
                    val arrayListCountry: ArrayList<Country> = Gson().fromJson(jsonObject.getJSONArray("data").toString(), object : TypeToken<ArrayList<Country>>() {}.type)

                    countryList.addAll(arrayListCountry)

                    AppPreferences.getInstance(currActivity).saveCountryList(countryList)
                }
            }
        })
    }

    private fun callGetCurrentVersion() {

        val api = APIClient.getClient().getCurrentVersion(AppSession.getDeviceType())
        APIClient.getResponse(api, currActivity, null, false, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    // optJSONObject returns null instead of throwing when data is missing, so such
                    // a response simply leads nowhere from this callback.
                    val jsonObject = JSONObject(response).optJSONObject("data")

                    if (jsonObject != null) {
                        val versionCode = jsonObject.optString("app_version")

                        try {
                            //Checking if the app code is updated or not, part by part as numbers, so 1.10 is newer than 1.3
                            val latest = versionCode.split(".").map { it.toIntOrNull() ?: 0 }
                            val current = "1.3".split(".").map { it.toIntOrNull() ?: 0 }
                            // Parts are compared pairwise, with missing parts taken as 0, and the
                            // first unequal pair decides. For example, server 1.4 gives [1,4]
                            // minus [1,3] = [0,1], so 1 opens the update dialog. Server 1.3.0
                            // gives [0,0,0] and yields 0, and 1.2.9 gives -1; both proceed
                            // normally. Non-numeric parts count as 0.
                            val firstDifference = (0 until maxOf(latest.size, current.size))
                                    .map { latest.getOrElse(it) { 0 } - current.getOrElse(it) { 0 } }.firstOrNull { it != 0 } ?: 0
                            if (firstDifference > 0) {
                                showForceUpdateDialog()
                            } else {
                                // The two-second delay keeps the splash visible. The next screen
                                // is started inside the delayed block and the splash is finished
                                // afterwards so Back does not return to it.
                                Handler().postDelayed({
                                    if (AppPreferences.getInstance(currContext).isAutoLogin()) {
                                        val intent = Intent(currActivity, HomeActivity::class.java)
                                        // Any notification payload the splash was launched with is
                                        // forwarded unchanged to HomeActivity.
                                        intent.putExtra("notification_data", getIntent().getSerializableExtra("notification_data"))
                                        // These flags clear the existing task so HomeActivity
                                        // becomes its root.
                                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        startActivity(intent)
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)
                                    } else {
                                        SliderActivity.open(currActivity)
                                    }
                                    finish()

                                }, 2000)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        })
    }

    internal fun showForceUpdateDialog() {
        // The dialog ignores Back and outside taps, and its only button opens the store listing
        // for this package and closes the dialog, so nothing here moves the app past the splash.
        val alertDialogBuilder = AlertDialog.Builder(ContextThemeWrapper(currActivity, theme))
        alertDialogBuilder.setTitle(currActivity.getString(R.string.youAreNotUpdatedTitle))
        alertDialogBuilder.setMessage(currActivity.getString(R.string.youAreNotUpdatedMessage))
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setPositiveButton(R.string.update) { dialog, id ->
            try {
                // If no activity can handle the view intent, the exception is swallowed and the
                // dialog still closes.
                startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + currActivity.getPackageName())))
            } catch (anfe: ActivityNotFoundException) {
            }

            dialog.cancel()
        }
        alertDialogBuilder.show()

    }

}
