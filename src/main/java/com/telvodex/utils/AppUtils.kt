/*
 * Gathers shared helpers for Android screens: converting date and time strings between UTC server
 * patterns and device-zone display patterns, setting and reading text with null handling, loading
 * images through Picasso with placeholders, and showing toasts, snackbars, a progress overlay and
 * a connectivity prompt. Every member lives in the companion object, so callers use AppUtils.name
 * directly. The date converters all go through the shared SimpleDateFormat fields at the bottom,
 * whose zones are set by the trailing init block, and each returns its input unchanged when
 * parsing fails. The connectivity check and its dialog share the stored dialog field, so a new
 * prompt first dismisses the previous one.
 */
package com.telvodex.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.telvodex.R
import com.squareup.picasso.Picasso
import okhttp3.MultipartBody

import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Declares nothing outside its companion object, so an AppUtils instance carries no state of its
 * own.
 */
class AppUtils {

    companion object {

        /**
         * Holds the last dialog built by dialogInternet, so the next call can dismiss it before
         * showing a new one.
         */
        private var dialog: Dialog? = null

        /**
         * Removes the parts whose form name is images[slot], so a picture slot sends at most one.
         */
        fun removeImagePart(parts: MutableList<MultipartBody.Part>, slot: Int) =
                parts.removeAll { it.headers().toString().contains("name=\"images[$slot]\"") }

        /**
         * The duration 1000 is read by Snackbar as milliseconds. The background takes the error
         * colour, and the passed textView, which is also the anchor, gets white text.
         */
        fun showSnackBar(activity: Activity, textView: TextView, message: String) {
            val snackbar = Snackbar.make(textView, message, 1000)
            val snackBarView = snackbar.view
            snackBarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorBgError))
            textView.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite))
            snackbar.show()
        }

        /**
         * Parses a year-month-day string as a UTC calendar day and reprints it as dd-MM-yyyy in
         * the device zone. West of UTC the printed day can therefore be the day before.
         */
        fun getDateByDate(dateStr: String): String {
            try {
                val date = serverDateFormat.parse(dateStr)
                return displayDateFormat.format(date)
            } catch (ex: Exception) {
                ex.printStackTrace()
                return dateStr
            }
        }

        /**
         * Reads a UTC "yyyy-MM-dd HH:mm:ss" stamp and prints it in the device zone with a 12-hour
         * clock and an AM/PM marker.
         */
        fun getDateTime(dateStr: String): String {
            try {
                val date = serverDateTimeFormat.parse(dateStr)
                return displayDateTimeFormat.format(date)
            } catch (ex: Exception) {
                ex.printStackTrace()
                return dateStr
            }
        }

        /**
         * Keeps only the 24-hour time of a UTC stamp, shifted to the device zone: "… 14:30:00" on
         * a UTC+05:30 device gives "20:00".
         */
        fun getTime(dateStr: String): String {
            try {
                val date = serverDateTimeFormat.parse(dateStr)
                return displayTimeFormat.format(date)
            } catch (ex: Exception) {
                ex.printStackTrace()
                return dateStr
            }
        }

        /**
         * Same input as getTime, but prints only the device-zone day as dd-MM-yyyy.
         */
        fun getDate(dateStr: String): String {
            try {
                val date = serverDateTimeFormat.parse(dateStr)
                return displayDateFormat.format(date)
            } catch (ex: Exception) {
                ex.printStackTrace()
                return dateStr
            }
        }

        /**
         * Reads a bare UTC "HH:mm:ss" and prints it as device-zone "hh:mm a": "14:30:00" on a
         * UTC+01:00 device gives "03:30 PM".
         */
        fun getTimeFromTime(timeStr: String): String {
            try {
                val date = serverTimeFormat.parse(timeStr)
                return targetTimeFormat.format(date)
            } catch (ex: Exception) {
                ex.printStackTrace()
                return timeStr
            }
        }

        /**
         * Inverse of getTimeFromTime: "03:30 PM" entered on a UTC+01:00 device parses in the
         * device zone and prints as UTC "14:30:00".
         */
        fun getServerTime(timeStr: String): String {
            try {
                val date = targetTimeFormat.parse(timeStr)
                return serverTimeFormat.format(date)
            } catch (ex: Exception) {
                ex.printStackTrace()
                return timeStr
            }
        }

        /**
         * Sets mongoDateTimeFormat to UTC, and it stays UTC for later users of that shared field,
         * replacing the device zone set in init. Only ParseException is caught here, so any other
         * exception reaches the caller.
         */
        fun getUTCTime(timeStr: String): String {
            mongoDateTimeFormat.timeZone = TimeZone.getTimeZone("UTC")
            try {
                val date = mongoDateTimeFormat.parse(timeStr)
                // Puts the display format back on the device zone before formatting, so the output
                // is local time.
                displayDateTimeFormat.timeZone = TimeZone.getDefault()
                return displayDateTimeFormat.format(date)
            } catch (ex: ParseException) {
                ex.printStackTrace()
                return timeStr
            }

        }

        /**
         * Does nothing when there is no activity, no focused view, or no window token for that
         * view.
         */
        fun hideKeyboard(activity: Activity?) {
            if (activity != null) {
                if (activity.currentFocus != null) {
                    if (activity.currentFocus!!.windowToken != null) {
                        val inputMethodManager =
                                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        try {
                            inputMethodManager.hideSoftInputFromWindow(
                                    activity.currentFocus!!.windowToken,
                                    0
                            )
                        } catch (ex: NullPointerException) {
                            // focus may be gone by now; nothing to hide
                        }
                    }
                }
            }
        }

        /**
         * Returns "" for null or the literal text "null" (any case), and the input unchanged when
         * parsing fails. Parsing, reprinting and reparsing in originalFormat yields the same
         * instant, so the result is that instant printed by targetFormat, moved from the source
         * format's zone to the target format's zone.
         */
        fun convertDateFormat(dateTimeString: String?, originalFormat: SimpleDateFormat, targetFormat: SimpleDateFormat): String {
            if (dateTimeString != null && !dateTimeString.equals("null", ignoreCase = true)) {
                try {
                    val serverTime = originalFormat.parse(dateTimeString)
                    val inputTime = originalFormat.format(serverTime)
                    val userDate = originalFormat.parse(inputTime)
                    return targetFormat.format(userDate)
                } catch (e: Exception) {
                    e.printStackTrace()
                    return dateTimeString
                }

            }
            return ""
        }

        /**
         * Backing field for instance, filled on first access.
         */
        private var mInstance: AppUtils? = null

        /**
         * Created lazily on the first read with a plain null check, so no lock is taken.
         */
        val instance: AppUtils
            get() {
                if (mInstance == null) {
                    mInstance = AppUtils()
                }
                return mInstance!!
            }

        /**
         * An empty url or the text "null" loads the placeholder resource itself. Picasso's resize
         * takes width first, while this method takes height before width, hence the swapped order
         * in the call.
         */
        fun loadImageCrop(url: String, imageView: ImageView, placeHolder: Int, targetHeight: Int, targetWidth: Int) {
            if (!url.isEmpty() && !url.equals("null", ignoreCase = true)) {
                Picasso.get().load(url).centerCrop().resize(targetWidth, targetHeight).placeholder(placeHolder).into(imageView)
            } else {
                Picasso.get().load(placeHolder).centerCrop().resize(targetWidth, targetHeight).placeholder(placeHolder).into(imageView)
            }
        }

        /**
         * Also treats a null url as missing. The fallback branch loads the placeholder without
         * setting one.
         */
        fun loadImageInside(url: String?, imageView: ImageView, placeHolder: Int, targetHeight: Int, targetWidth: Int) {
            if (url != null && !url.isEmpty() && !url.equals("null", ignoreCase = true)) {
                Picasso.get().load(url).centerInside().resize(targetWidth, targetHeight).placeholder(placeHolder).into(imageView)
            } else {
                Picasso.get().load(placeHolder).centerInside().resize(targetWidth, targetHeight).into(imageView)
            }
        }

        /**
         * Scales the resource to exactly targetWidth by targetHeight, cropping from the centre.
         */
        fun loadImageResourceCenterCrop(resourceId: Int, imageView: ImageView, targetHeight: Int, targetWidth: Int) {
            Picasso.get().load(resourceId).centerCrop().resize(targetWidth, targetHeight).into(imageView)
        }

        /**
         * No resize is requested, so centerInside runs against whatever size Picasso picks for the
         * view.
         */
        fun loadImageResource(resourceId: Int, imageView: ImageView) {
            Picasso.get().load(resourceId).centerInside().into(imageView)
        }

        /**
         * An empty string is shown as empty; only null or "null" (any case) becomes "N/A".
         */
        fun setText(textView: TextView, text: String?) {
            if (text == null || text.equals("null", ignoreCase = true)) {
                textView.text = "N/A"
            } else {
                textView.text = text
            }
        }

        /**
         * Unlike the two-argument form, an empty string also falls back to defaultText.
         */
        fun setText(textView: TextView, text: String?, defaultText: String) {
            if (text == null || text.isEmpty() || text.equals("null", ignoreCase = true)) {
                textView.text = defaultText
            } else {
                textView.text = text
            }
        }

        /**
         * Clears the field for null or "null"; empty text is set as is.
         */
        fun setText(textView: EditText, text: String?) {
            if (text == null || text.equals("null", ignoreCase = true)) {
                textView.setText("")
            } else {
                textView.setText(text)
            }
        }

        /**
         * An empty string is kept rather than replaced by defaultText, unlike the TextView
         * overload.
         */
        fun setText(textView: EditText, text: String?, defaultText: String) {
            if (text == null || text.equals("null", ignoreCase = true)) {
                textView.setText(defaultText)
            } else {
                textView.setText(text)
            }
        }

        /**
         * Uses Double.toString, so 3.0 shows as "3.0" and very large or small values use exponent
         * form.
         */
        fun setText(textView: EditText, text: Double?) {
            if (text != null) {
                textView.setText(text.toString())
            } else {
                textView.setText("")
            }
        }

        /**
         * Concatenates the pieces in order, but a "null" piece discards everything gathered so far
         * and later pieces still append: ("A", ", ", "null", "B") gives "B".
         */
        fun setTexts(textView: TextView, vararg texts: String) {
            var text = ""
            for (t in texts) {
                if (!t.equals("null", ignoreCase = true))
                    text += t
                else
                    text = ""
            }
            // Collapses ", ," into ",", so "X, , Y" becomes "X, Y". It then trims characters at or
            // below a space and renders the result as HTML, so tags in the input are interpreted.
            val finalStr = Html.fromHtml(text.replace(", ,".toRegex(), ",").trim { it <= ' ' })
            textView.text = finalStr
        }


        /**
         * A null activity shows nothing. The toast uses a padded, bold, white TextView as its
         * whole view and stays for LENGTH_LONG.
         */
        fun showToast(activity: Activity?, message: String, isError: Boolean) {
            if (activity != null) {
                val toast = Toast(activity)
                val layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1f
                )
                val textView = TextView(activity)
                // Padding is in raw pixels, not dp.
                textView.setPadding(15, 15, 15, 15)
                textView.setTypeface(textView.typeface, Typeface.BOLD)
                textView.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite))
                textView.text = message
                if (isError)
                    textView.setBackgroundColor(
                            ContextCompat.getColor(
                                    activity,
                                    R.color.colorBgError
                            )
                    )
                else
                    textView.setBackgroundColor(
                            ContextCompat.getColor(
                                    activity,
                                    R.color.colorBgError
                            )
                    )
                textView.layoutParams = layoutParams
                toast.view = textView
                toast.duration = Toast.LENGTH_LONG
                toast.show()
            }

        }

        /**
         * Trims characters at or below a space and returns "" for a null view.
         */
        fun getText(textView: TextView?): String {
            return if (textView != null && textView.text != null) textView.text.toString()
                    .trim { it <= ' ' } else ""
        }

        /**
         * Maps null and "null" (any case) to "" and passes every other string, including empty,
         * through.
         */
        fun checkNull(text: String?): String {
            if (text != null && !text.equals("null", ignoreCase = true))
                return text
            else
                return ""
        }

        /**
         * Same as the TextView overload, for an EditText.
         */
        fun getText(textView: EditText?): String {
            return if (textView != null && textView.text != null) textView.text.toString()
                    .trim { it <= ' ' } else ""
        }

        /**
         * Prints no decimals, rounding half up: 2.5 gives "3" and 2.4 gives "2". The format uses
         * the default locale.
         */
        fun convertDoubleToString(doubleValue: Double): String {
            return String.format("%.0f", doubleValue)
        }

        /**
         * Rounds to two decimals by scaling: 3.14159 × 100 = 314.159, rounded to 314, divided by
         * 100 gives 3.14. Math.round breaks ties toward positive infinity.
         */
        fun roundMathValueFromDouble(value: Double): Double {
            val py = 100.0
            var `in` = value
            `in` *= py
            val out = Math.round(`in`).toDouble()
            return out / py
        }

        /**
         * Same rounding after parsing the text. Non-numeric input throws NumberFormatException out
         * of this method.
         */
        fun roundMathValueFromString(value: String): Double {
            val py = 100.0
            var `in` = java.lang.Double.parseDouble(value)
            `in` *= py
            val out = Math.round(`in`).toDouble()
            return out / py
        }


        /**
         * Before building a new dialog, dismisses the stored one if it is still showing.
         */
        private fun dialogInternet(activity: Activity, fragment: Fragment?, requestCode: Int) {
            if (dialog != null) {
                if (dialog!!.isShowing)
                    dialog!!.dismiss()
            }
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(activity.getString(R.string.noConnection))
            builder.setMessage(activity.getString(R.string.turnOnInternet))
            // The negative button opens data-roaming settings and the positive one opens Wi-Fi
            // settings. Each result comes back with requestCode to the fragment when one is given,
            // otherwise to the activity.
            builder.setNegativeButton(activity.getString(R.string.mobileData), object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, i: Int) {
                    val internet = Intent(Settings.ACTION_DATA_ROAMING_SETTINGS)
                    if (fragment == null) {
                        activity.startActivityForResult(internet, requestCode)
                    } else {
                        fragment.startActivityForResult(internet, requestCode)
                    }
                }
            })
            builder.setPositiveButton(activity.getString(R.string.wifi), object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, i: Int) {
                    val internet = Intent(Settings.ACTION_WIFI_SETTINGS)
                    if (fragment == null) {
                        activity.startActivityForResult(internet, requestCode)
                    } else {
                        fragment.startActivityForResult(internet, requestCode)
                    }
                }
            })
            // builder.show() both displays the dialog and returns it, and storing it lets the next
            // call dismiss it.
            dialog = builder.show()
        }


        /**
         * Counts the device as online when either the mobile or the Wi-Fi network is connected or
         * connecting. getNetworkInfo can return null for a missing radio, and the safe call then
         * compares null, which matches no state.
         */
        @Suppress("DEPRECATION")
        fun isInternetOn(activity: Activity, fragment: Fragment?, requestCode: Int): Boolean {
            val connection = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return if (connection.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)?.state == NetworkInfo.State.CONNECTED ||
                    connection.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.state == NetworkInfo.State.CONNECTING ||
                    connection.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)?.state == NetworkInfo.State.CONNECTING ||
                    connection.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.state == NetworkInfo.State.CONNECTED) {
                true
            } else if (connection.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)?.state == NetworkInfo.State.DISCONNECTED ||
                    connection.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.state == NetworkInfo.State.DISCONNECTED) {
                dialogInternet(activity, fragment, requestCode)
                false
            } else {
                false
            }
        }


        /**
         * Returns the dialog even when the activity is finishing and it was never shown, so the
         * caller always has something to pass to hideProgress.
         */
        fun showProgress(activity: Activity): Dialog {
            val overlayDialog = android.app.Dialog(activity, android.R.style.Theme_Panel);
            overlayDialog.setContentView(R.layout.dialog_progress);
            overlayDialog.setCanceledOnTouchOutside(false);
            if (!activity.isFinishing) {
                overlayDialog.show();
            }
            return overlayDialog

        }

        /**
         * Dismisses only a showing dialog, so calling it twice, or for a dialog that was never
         * shown, is harmless.
         */
        fun hideProgress(overlayDialog: Dialog) {
            if (overlayDialog.isShowing) {
                overlayDialog.dismiss();
            }
        }

        /**
         * Logs at debug level.
         */
        fun printLogs(tag: String, value: String) {
            Log.d(tag, value)
        }

        /**
         * Server patterns: the three below are parsed and printed in UTC, as set in init.
         */
        @SuppressLint("SimpleDateFormat")
        val serverDateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        @SuppressLint("SimpleDateFormat")
        val serverDateFormat = SimpleDateFormat("yyyy-MM-dd")
        @SuppressLint("SimpleDateFormat")
        val serverTimeFormat = SimpleDateFormat("HH:mm:ss")

        /**
         * Same patterns as the server formats above, but on the device zone.
         */
        @SuppressLint("SimpleDateFormat")
        val serverDefaultDateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        @SuppressLint("SimpleDateFormat")
        val serverDefaultTimeFormat = SimpleDateFormat("HH:mm:ss")

        /**
         * Used by getDateTime and getUTCTime. Month names and AM/PM follow the default locale.
         */
        @SuppressLint("SimpleDateFormat")
        val displayDateTimeFormat = SimpleDateFormat("dd MMM, yyyy hh:mm a")

        @SuppressLint("SimpleDateFormat")
        val calendarDateFormat = SimpleDateFormat("EEE, dd MMM, yyyy")

        @SuppressLint("SimpleDateFormat")
        val calendarDateTimeFormat = SimpleDateFormat("EEE, dd MMM, yyyy 'at' hh:mm a")

        @SuppressLint("SimpleDateFormat")
        val calendarYearFormat = SimpleDateFormat("MMMM, yyyy")
        @SuppressLint("SimpleDateFormat")
        val dayFormat = SimpleDateFormat("EEEE")

        @SuppressLint("SimpleDateFormat")
        val targetDateFormat = SimpleDateFormat("dd MMM, yyyy")

        @SuppressLint("SimpleDateFormat")
        val targetDateFormat1 = SimpleDateFormat("MMM dd yyyy")

        @SuppressLint("SimpleDateFormat")
        val durationDateFormat1 = SimpleDateFormat("dd MMM, hh:mm a")

        @SuppressLint("SimpleDateFormat")
        val durationDateFormat = SimpleDateFormat("dd MMM")

        @SuppressLint("SimpleDateFormat")
        val targetTimeFormat = SimpleDateFormat("hh:mm a")

        @SuppressLint("SimpleDateFormat")
        val cardExpireFormat = SimpleDateFormat("MM/yy")

        /**
         * A var whose zone starts as the device zone and is switched to UTC by each getUTCTime
         * call.
         */
        @SuppressLint("SimpleDateFormat")
        var mongoDateTimeFormat = SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy")

        @SuppressLint("SimpleDateFormat")
        var displayDateFormat = SimpleDateFormat("dd-MM-yyyy")
        @SuppressLint("SimpleDateFormat")
        var displayDateFormat1 = SimpleDateFormat("yyyy-MM-dd")
        /**
         * Pins English and UTC, unlike displayDateFormat1, which has the same pattern on the
         * default locale and the device zone.
         */
        @SuppressLint("SimpleDateFormat")
        var displayDateFormat2 = SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH)

        @SuppressLint("SimpleDateFormat")
        val serverGraphMonthFormat = SimpleDateFormat("MM-yyyy")
        @SuppressLint("SimpleDateFormat")
        val targetGraphMonthFormat = SimpleDateFormat("MMM")

        /**
         * 24-hour pattern in English on the device zone; displayTimeFormat1 below has the same
         * pattern but runs in UTC.
         */
        @SuppressLint("SimpleDateFormat")
        val displayTimeFormat = SimpleDateFormat("HH:mm",Locale.ENGLISH)

        /**
         * Prints at most two fraction digits and drops trailing zeros, so 12.50 prints as "12.5".
         */
        val decimalFormat = DecimalFormat("#,##,##,###.##")

        @SuppressLint("SimpleDateFormat")
        var displayTimeFormat1 = SimpleDateFormat("HH:mm",Locale.ENGLISH)

        /**
         * Companion initialisers run in source order, so this block must stay below the format
         * fields; placed earlier, it would run before they exist.
         */
        init {
            serverDateTimeFormat.timeZone = TimeZone.getTimeZone("UTC")
            serverDateFormat.timeZone = TimeZone.getTimeZone("UTC")
            serverTimeFormat.timeZone = TimeZone.getTimeZone("UTC")
            displayTimeFormat.timeZone = TimeZone.getDefault()
            displayTimeFormat1.timeZone = TimeZone.getTimeZone("UTC")
            serverDefaultDateTimeFormat.timeZone = TimeZone.getDefault()
            serverDefaultTimeFormat.timeZone = TimeZone.getDefault()
            displayDateTimeFormat.timeZone = TimeZone.getDefault()
            displayDateFormat.timeZone = TimeZone.getDefault()
            calendarDateFormat.timeZone = TimeZone.getDefault()
            calendarDateTimeFormat.timeZone = TimeZone.getDefault()
            calendarYearFormat.timeZone = TimeZone.getDefault()
            dayFormat.timeZone = TimeZone.getDefault()
            targetDateFormat.timeZone = TimeZone.getDefault()
            targetTimeFormat.timeZone = TimeZone.getDefault()
            cardExpireFormat.timeZone = TimeZone.getDefault()
            mongoDateTimeFormat.timeZone = TimeZone.getDefault()
            durationDateFormat.timeZone = TimeZone.getTimeZone("UTC")
            durationDateFormat1.timeZone = TimeZone.getDefault()
            displayDateFormat1.timeZone = TimeZone.getDefault()
            displayDateFormat2.timeZone = TimeZone.getTimeZone("UTC")
            targetDateFormat1.timeZone = TimeZone.getDefault()
            targetGraphMonthFormat.timeZone = TimeZone.getDefault()
            serverGraphMonthFormat.timeZone = TimeZone.getDefault()
        }
    }


}
