/*
 * Collects an inquiry, checks it on the device and posts it through APIClient.getResponse.
 * onCreate fills countriesList from the cached country list, or from the country service when
 * nothing is cached. Either path ends in setCountries, which presets the dial code from the stored
 * user. Both setCountries and the picker dialog go through selectCountry, the one place in this
 * class that sets dialCode and the flag. Submit posts only after checkValidation passes, and the
 * screen closes only after a 2xx reply whose body parses.
 */
package com.telvodex.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.telvodex.R
import com.telvodex.adapter.CountryAdapter
import com.telvodex.model.Country
import com.telvodex.utils.AppPreferences
import com.telvodex.utils.RegExp
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.ApiUtils
import com.telvodex.webapi.RetrofitResponse
import com.telvodex.webapi.WebConstant
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_contact_us.*
import kotlinx.android.synthetic.main.dialog_select_country.view.*

import org.json.JSONObject

import com.telvodex.utils.AppUtils

/**
 * Sends an inquiry (name, dial code, mobile, email, message). The dial code starts as the stored
 * user's; the server's message is shown on success and the screen closes.
 */
class ContactUsActivity : LocalizeActivity(), View.OnClickListener {

    companion object {
        fun open(currActivity: Activity) {
            currActivity.startActivity(Intent(currActivity, ContactUsActivity::class.java))
        }
    }

    private var currActivity: Activity = this
    private var dialog: AlertDialog? = null
    /**
     * 0 means no country is chosen yet. checkValidation reports select_country for it before it
     * looks at the mobile number.
     */
    private var dialCode = 0
    /**
     * Replaced by the cached list in onCreate, or cleared and refilled in place by
     * callCountryListService. The dialog's adapter is built from whatever the list holds when the
     * dialog opens.
     */
    private var countriesList = ArrayList<Country>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        tvTitle.text = getString(R.string.contact_title)

        // Once a list is cached, the service is not called here again, so the cached countries are
        // used as they are.
        if (AppPreferences.getInstance(currActivity).countryList != null) {
            countriesList = AppPreferences.getInstance(currActivity).countryList!!
            setCountries()
        } else {
            callCountryListService()
        }
        ivBack.setOnClickListener(this)
        llDialCode.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivBack -> onBackPressed()
            R.id.llDialCode -> openCountryDialog()
            // The request goes out only when every field passes. A failed check leaves the error
            // texts on screen and sends nothing.
            R.id.btnSubmit -> if (checkValidation()) callContactUsService()
        }
    }

    private fun setCountries() {
        val userDialCode = AppPreferences.getInstance(currActivity).userDetails?.dialCode
        // Compares as text: a country with dialCode 962 matches a stored user whose dialCode is
        // "962". With no stored user or no match, nothing is selected and dialCode stays 0. If
        // several countries match, each is applied in turn and the last one wins.
        countriesList.filter { it.dialCode.toString() == userDialCode }.forEach { selectCountry(it) }
    }

    fun selectCountry(country: Country) {
        // Dismisses the picker only when it is open, so the call also works before any dialog
        // exists.
        if (dialog?.isShowing == true) dialog?.dismiss()
        tvDialCode.text = "+${country.dialCode}"
        Picasso.get().load(WebConstant.FLAG_PATH_URL + country.flag)
                .resize(60, 100)
                .placeholder(R.drawable.flag).into(ivFlag)
        // The number without "+" is what checkValidation and callContactUsService use; the "+"
        // appears only in the label.
        dialCode = country.dialCode
    }

    private fun openCountryDialog() {
        var searchText = ""
        val dialogView = layoutInflater.inflate(R.layout.dialog_select_country, null, false)
        // Each opening builds a new dialog and replaces the field, so selectCountry dismisses the
        // most recent one.
        dialog = AlertDialog.Builder(currActivity).setView(dialogView).create()
        dialog?.show()

        dialogView.rvDialog.layoutManager = LinearLayoutManager(currActivity)
        val countryAdapter = CountryAdapter(currActivity, null, countriesList)
        dialogView.rvDialog.adapter = countryAdapter
        dialogView.etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Android calls afterTextChanged after onTextChanged for the same edit, so
                // searchText already holds the trimmed new text. For example, typing " jo" filters
                // by "jo".
                countryAdapter.filter(searchText)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                searchText = s.toString().trim()
            }
        })
        // A click on the dialog's llMain layout closes it without changing the selection.
        dialogView.llMain.setOnClickListener { dialog!!.dismiss() }

        // Sized after show() to full screen, centred, with a transparent background, so the
        // inflated layout's own look replaces the dialog frame.
        val window = dialog?.window!!
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.CENTER)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Every field is checked, so all errors show at once.
     */
    private fun checkValidation(): Boolean {
        var valid = true
        // Hides the error view for a null message. Otherwise it shows the message and clears
        // valid, which the enclosing function returns.
        fun showError(errorView: TextView, error: String?) {
            errorView.visibility = if (error == null) View.GONE else View.VISIBLE
            if (error != null) {
                errorView.text = error
                valid = false
            }
        }
        val mobile = AppUtils.getText(etMobile)
        val email = AppUtils.getText(etEmail)
        showError(tvNameError, if (RegExp.chkEmpty(AppUtils.getText(etName))) getString(R.string.fullNameError) else null)
        // The checks stop at the first failing condition: with no country chosen and an empty
        // number, only select_country shows. isValidPhone accepts only 7 to 15 digits, so "791234"
        // gets mobile_invalid.
        showError(tvMobileError, when {
            dialCode == 0 -> getString(R.string.select_country)
            RegExp.chkEmpty(mobile) -> getString(R.string.mobileError)
            !RegExp.isValidPhone(mobile) -> getString(R.string.mobile_invalid)
            else -> null
        })
        // The domain must end in a dot and at least two letters, so "a@mail" gets email_invalid.
        showError(tvEmailError, when {
            RegExp.chkEmpty(email) -> getString(R.string.contact_error_email)
            !RegExp.isValidEmail(email) -> getString(R.string.email_invalid)
            else -> null
        })
        showError(tvMessageError, if (RegExp.chkEmpty(AppUtils.getText(etMessage))) getString(R.string.contact_error_message) else null)
        return valid
    }

    private fun callContactUsService() {
        // The parameter map is cast to HashMap<String, Any> for the contactUs call. dialCode goes
        // as text, so 962 becomes "962".
        @Suppress("UNCHECKED_CAST")
        val params = ApiUtils.getContactUsPram(AppUtils.getText(etName), dialCode.toString(), AppUtils.getText(etMobile),
                AppUtils.getText(etEmail), AppUtils.getText(etMessage)) as HashMap<String, Any>
        // showProgress true shows a progress dialog for the request. getResponse does nothing when
        // offline and toasts the server's message on a non-2xx reply.
        APIClient.getResponse(APIClient.getClient().contactUs(params), currActivity, null, true, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    // An exception here, such as a body without "message", is caught and logged by
                    // getResponse. finish() is then skipped and the screen stays open.
                    AppUtils.showToast(currActivity, JSONObject(response).getString("message"), false)
                    finish()
                }
            }
        })
    }

    private fun callCountryListService() {
        APIClient.getResponse(APIClient.getClient().getCountryList(), currActivity, null, false, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    // Cleared and refilled rather than reassigned, so the list stays the same
                    // object the rest of the activity holds.
                    countriesList.clear()
                    countriesList.addAll(Gson().fromJson<ArrayList<Country>>(JSONObject(response).getJSONArray("data").toString(),
                            object : TypeToken<ArrayList<Country>>() {}.type))
                    // Cached so later openings of this screen skip the request.
                    AppPreferences.getInstance(currActivity).saveCountryList(countriesList)
                    // Runs after the list is filled, so a stored user's country is selected once
                    // the countries arrive.
                    setCountries()
                }
            }
        })
    }
}
