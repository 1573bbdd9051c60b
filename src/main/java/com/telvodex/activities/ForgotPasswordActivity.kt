/*
 * Lets a user ask for a password reset code by phone number: the screen picks a country dial code,
 * checks the typed number and posts both to the forgot-password API. The country list comes from
 * AppPreferences when cached, or else from the API, which then caches it. Either path ends in
 * setCountries, which preselects a default country. selectCountry is the one place here that
 * updates dialCode, the label and the flag, and it also closes the picker that openCountryDialog
 * stores in dialog. A reply that carries data opens OTPActivity with the returned id, the dial
 * code and the number.
 */
package com.telvodex.activities

import android.app.Activity
import android.content.Context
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
import android.view.ViewGroup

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

import kotlinx.android.synthetic.main.activity_forgot_password.*
import kotlinx.android.synthetic.main.dialog_select_country.view.*

import org.json.JSONObject

import com.telvodex.utils.AppUtils

class ForgotPasswordActivity : LocalizeActivity(), View.OnClickListener {

    private var currActivity: Activity = this
    private var currContext: Context = this
    private var country: Country? = null
    private var dialog: AlertDialog? = null
    /**
     * Holds 0 until selectCountry sets it, and callForgetPasswordService sends whatever value it
     * holds at that moment.
     */
    private var dialCode: Int = 0
    private var countriesList: ArrayList<Country> = ArrayList()

    companion object {

        // With CLEAR_TOP, if an instance is already on the back stack, the activities above it are
        // cleared instead of stacking a second copy.
        fun open(currActivity: Activity) {
            currActivity.startActivity(Intent(currActivity, ForgotPasswordActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        tvTitle.text = getString(R.string.forgetPassword)

        // A cached list skips the network call. Otherwise callCountryListService fills the list
        // asynchronously and preselects the default only once the reply arrives.
        if (AppPreferences.getInstance(currActivity).getCountryList() != null) {
            countriesList.clear()
            countriesList = AppPreferences.getInstance(currActivity).getCountryList()!!
            setCountries()
        } else {
            callCountryListService()
        }

        setListener()
    }

    private fun callCountryListService() {

        val call = APIClient.getClient().getCountryList()
        APIClient.getResponse(call, currActivity, null, false, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    // Expects a JSON object whose data key holds an array of countries, and
                    // getJSONArray throws if that key is missing. A null response leaves both the
                    // list and the selection unchanged.
                    val jObj = JSONObject(response)
                    countriesList.clear()
                    val countries = Gson().fromJson<ArrayList<Country>>(jObj.getJSONArray("data").toString(),
                            object : TypeToken<ArrayList<Country>>() {

                            }.type)
                    countriesList.clear()
                    countriesList.addAll(countries)
                    // Caching here makes later openings of this screen take the AppPreferences
                    // branch in onCreate.
                    AppPreferences.getInstance(currActivity).saveCountryList(countriesList)
                    setCountries()
                }
            }
        })
    }

    fun selectCountry(country: Country) {
        this.country = country
        // dialog is null until the picker has been opened once, so calls made before that only
        // update the label, the flag and dialCode.
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        tvDialCode.text = "+" + country.dialCode.toString()
        dialCode = country.dialCode
        // The flag URL is FLAG_PATH_URL followed by the country's flag value, resized to 90 by 90
        // px, with the country drawable shown while it loads.
        Picasso.get().load(WebConstant.FLAG_PATH_URL + country.flag).resize(90, 90).placeholder(R.drawable.country).into(ivFlag)
    }

    private fun setCountries() {
        // Preselect the country with dial code 962
        val countries = countriesList.filter { it.dialCode == 962 }
        // Each match is selected in turn, so if several countries share 962 the last one stays
        // selected. If none match, nothing is set and dialCode stays 0.
        for (i in countries.indices) {
            selectCountry(countries[i])
        }
    }

    private fun setListener() {
        btnSendOTP.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        llDialCode.setOnClickListener(this)
    }

    /**
     * A new dialog is built on every call and replaces the dialog field, so selectCountry can only
     * dismiss the most recent one.
     */
    private fun openCountryDialog(list: ArrayList<Country>) {
        var terms = ""
        val builder = AlertDialog.Builder(currActivity)
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.dialog_select_country, null, false)
        builder.setView(dialogLayout)
        dialog = builder.create()
        dialog?.show()

        dialogLayout.rvDialog.layoutManager = LinearLayoutManager(currActivity)
        val countryAdapter = CountryAdapter(currActivity, null, list)
        dialogLayout.rvDialog.adapter = countryAdapter

        dialogLayout.etSearch.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

                // Trim leading and trailing whitespace/control characters
                val str = charSequence.toString()
                // For "  jo " (length 5), start moves 0→2 and then the loop switches to the end,
                // moving end 4→3, so terms is "jo". For an empty or all-space string the loop
                // leaves start at end + 1, and terms becomes "". Any character up to U+0020 counts
                // as whitespace.
                var start = 0
                var end = str.length - 1

                var startFlag = true
                var endFlag = true
                while (start <= end) {
                    val source = str[if (startFlag) start else end]
                    if (source.compareTo(' ') <= 0) {
                        if (startFlag)
                            start++
                        else
                            end--
                    } else {
                        if (startFlag)
                            startFlag = false
                        else
                            endFlag = false
                    }
                    if (!startFlag && !endFlag) break
                }
                terms = str.subSequence(start, end + 1).toString()
            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            // TextWatcher calls onTextChanged before afterTextChanged, so terms already holds the
            // trimmed text when the adapter filters.
            override fun afterTextChanged(editable: Editable) {
                countryAdapter.filter(terms)
            }
        })

        // Touching llMain closes the picker.
        dialogLayout.llMain.setOnClickListener {
            dialog!!.dismiss()
        }
        // These are applied to the created dialog after show(). The window fills the screen and
        // its default background is replaced with a transparent one.
        val window = dialog!!.window!!
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.CENTER)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun callForgetPasswordService() {
        // Sends the dial code as an Int, without the "+" shown in tvDialCode, together with the
        // number exactly as typed.
        val call = APIClient.getClient().forgotPassword(ApiUtils.getForgotPasswordParams(dialCode, etMobile.text.toString()))
        APIClient.getResponse(call, currActivity, null, true, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    val jObj = JSONObject(response)
                    val msg = jObj.getString("message")
                    // When data is present, its id string is parsed with toInt (a non-numeric id
                    // throws) and passed to OTPActivity. Without data, only the server message is
                    // shown.
                    val data = jObj.optJSONObject("data")
                    if (data != null) {
                        val id = data.getString("id")
                        OTPActivity.open(currActivity, id.toInt(), dialCode.toString(), etMobile.text.toString(), false)
                        AppUtils.showToast(currActivity, msg, false)
                    } else {
                        AppUtils.showToast(currActivity, jObj.getString("message"), false)
                    }
                }
            }
        })
    }

    /**
     * The empty check runs first, so an empty field shows the required-field text rather than the
     * invalid-format one. Passing both checks hides the error label.
     */
    private fun checkValidation(): Boolean {

        val phone = etMobile.text.toString()
        if (RegExp.chkEmpty(phone)) {
            tvMobileError.text = getString(R.string.mobileNumber)
            tvMobileError.visibility = android.view.View.VISIBLE
            return false
        } else if (!RegExp.isValidPhone(phone)) {
            tvMobileError.text = getString(R.string.mobile_invalid)
            tvMobileError.visibility = android.view.View.VISIBLE
            return false
        } else {
            tvMobileError.visibility = android.view.View.GONE
        }
        return true
    }

    override fun onClick(view: View?) {

        // Only the three views from setListener get this listener, and the when has no else
        // branch, so any other id does nothing.
        when (view!!.id) {
            R.id.btnSendOTP -> {
                if (checkValidation()) {
                    callForgetPasswordService()
                }
            }
            R.id.ivBack -> {
                onBackPressed()
            }
            R.id.llDialCode -> {
                openCountryDialog(countriesList)
            }
        }
    }
}
