/*
 * Base activity that lays content out behind a transparent status bar and applies the saved
 * "language" preference to the app resources on create. It also hides the soft keyboard when a
 * touch lands outside the focused EditText, and it plays a slide animation on back. Subclasses
 * such as ForgotPasswordActivity call super.onCreate before setContentView, so the locale is set
 * before their layout is inflated.
 */
package com.telvodex.activities

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import com.telvodex.R
import com.telvodex.utils.AppPreferences
import com.telvodex.utils.AppSession

import java.util.Locale

import com.telvodex.utils.AppUtils

open class LocalizeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val decorView = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.TRANSPARENT
        }

        setLocale()
    }

    protected fun setLocale() {
        val res = resources
        val dm = res.displayMetrics
        val conf = res.configuration
        // Only a non-null preference changes the configuration, and both "ar" and any unknown
        // value lead to Arabic. A null value leaves the resources and the AppSession locale
        // untouched, while the device id is stored on every call.
        val language = AppPreferences.getInstance(this).getFromPreference("language")

        AppSession.setDeviceId(Settings.Secure.getString(contentResolver,
                Settings.Secure.ANDROID_ID))

        if (language != null) {
            when (language) {
                "en" -> {
                    conf.setLocale(Locale("en"))
                    AppSession.setLocale("en")
                    AppSession.setLocaleEnglish(true)
                }
                "ar" -> {
                    conf.setLocale(Locale("ar"))
                    AppSession.setLocale("ar")
                    AppSession.setLocaleEnglish(false)
                }
                else -> {
                    conf.setLocale(Locale("ar"))
                    AppSession.setLocale("ar")
                    AppSession.setLocaleEnglish(false)
                }
            }

            res.updateConfiguration(conf, dm)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Hide the keyboard when touching outside the focused EditText
        val v = currentFocus
        if (v != null && (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE)
                && v is EditText && !v.javaClass.name.startsWith("android.webkit.")) {
            val scrcoords = IntArray(2)
            v.getLocationOnScreen(scrcoords)
            // Maps the raw screen point into the parent's coordinates: rawX minus the view's
            // screen x gives the offset inside the view, and adding left gives the parent-relative
            // x. This is then compared with the view's bounds.
            val x = ev.rawX + v.getLeft() - scrcoords[0]
            val y = ev.rawY + v.getTop() - scrcoords[1]
            if (x < v.left || x > v.right || y < v.top || y > v.bottom)
                AppUtils.hideKeyboard(this)
        }

        return super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super so this transition replaces the default one for the finish that back
        // triggers.
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
    }
}
