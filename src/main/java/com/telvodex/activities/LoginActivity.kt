/*
 * Runs the login screen, which picks a dial code, checks the mobile number and password, and signs
 * the user in. The country list comes from preferences or from the country-list call, and
 * setCountries then selects the entry with dial code 962. The dialCode, strMobile, strPassword and
 * fcmID fields are filled by separate callbacks and read together by callSignInService. fcmID is
 * still empty if the Firebase token task has not finished or has failed. The sign-in response
 * either opens the OTP screen or saves the user and token and opens home, and a language change
 * restarts this activity through open.
 */
package com.telvodex.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import com.telvodex.R
import com.telvodex.adapter.CountryAdapter
import com.telvodex.model.Country
import com.telvodex.model.User
import com.telvodex.utils.AppPreferences
import com.telvodex.utils.AppSession
import com.telvodex.utils.RegExp
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.ApiUtils
import com.telvodex.webapi.RetrofitResponse
import com.telvodex.webapi.WebConstant
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.dialog_select_country.view.*
import kotlinx.android.synthetic.main.login_confirmation_dialog.view.*

import org.json.JSONObject

import retrofit2.Call

/**
 * One onClick handles every clickable view, because setListener registers this activity as the
 * listener for all six of them.
 */
class LoginActivity : LocalizeActivity(), View.OnClickListener {

    companion object {
        /**
         * The three flags clear the existing task and start this screen as its only activity, so
         * Back cannot return to earlier screens. languageChangeDialog relies on this to rebuild
         * the screen in the new language.
         */
        fun open(currActivity: Activity) {
            val intent = Intent(currActivity, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            currActivity.startActivity(intent)
        }
    }

    /**
     * currActivity and currContext both point at this activity.
     */
    private var currActivity: Activity = this@LoginActivity

    private var currContext: Context = this

    /**
     * Stays 0 until a country is selected and is sent as "0" at sign-in. After a fresh country
     * list download, the default is selected as from the cached list.
     */
    private var dialCode = 0
    private var strPassword = ""
    private var strMobile = ""
    /**
     * Holds the most recent country picker so selectCountry can dismiss it. Each call to
     * openCountryDialog replaces it.
     */
    private var dialog: AlertDialog? = null
    private var country: Country? = null
    /**
     * The picker's adapter receives this same list object. onCreate may replace the reference with
     * the cached list, while the download path clears it and refills it in place.
     */
    private var countriesList = ArrayList<Country>()
    /**
     * Stays empty until the token task succeeds, and sign-in sends whatever value it holds at that
     * moment.
     */
    private var fcmID = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_login)

        // A cached list avoids a network call and gets the default dial code applied. Otherwise
        // the list is downloaded, cached for the next launch and the default applied then.
        if (AppPreferences.getInstance(currActivity).countryList != null) {
            countriesList.clear()
            // Assigning the cached list replaces the reference, so the clear on the line above
            // only empties the old, unused list.
            countriesList = AppPreferences.getInstance(currActivity).countryList!!
            setCountries()
        } else {
            callCountryListService()
        }

        // The language buttons are styled only when a locale is set, and selectedLang treats any
        // value other than "en" as Arabic.
        AppSession.locale?.let { selectedLang(it) }
        getFcmToken()
        setListener()
    }

    private fun setListener() {
        btnSignIn.setOnClickListener(this)
        btnForgetPassword.setOnClickListener(this)
        btnSignUp.setOnClickListener(this)
        llDialCode.setOnClickListener(this)
        tvEng.setOnClickListener(this)
        tvAR.setOnClickListener(this)

        /* ##################################################################
      User restricted to give zero value at times at the starting of mobile number
      ##################################################################*/
        etMobile.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = Unit

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clears the field only when the whole text is "0" after one inserted character.
                // Typing 0 into an empty field clears it, but "50" or a pasted "05" stays. Because
                // setText("") reports a count of 0, this listener does not loop.
                if (count ==1 && s?.toString().equals("0")) {
                    etMobile.setText("")
                }
            }
        })
    }

    private fun getFcmToken() {
        val instanceId = FirebaseInstanceId.getInstance()
        instanceId.instanceId.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                // On failure fcmID keeps its empty value and sign-in still goes ahead.
                Log.w("", "getInstanceId failed", task.exception)
                return@OnCompleteListener
            }

            val deviceToken = task.result?.token
            // Throws if the task result or its token is null. Otherwise the token is kept both in
            // memory and in preferences.
            fcmID = deviceToken!!
            AppPreferences.getInstance(applicationContext).saveInPreference(AppPreferences.KEY_FCM_TOKEN, deviceToken)

        })
    }


    override fun onClick(v: View?) {
        // A null view throws here, and ids not listed fall through with no action.
        when (v!!.id) {
            R.id.btnForgetPassword -> {
                ForgotPasswordActivity.open(currActivity)
            }

            R.id.btnSignIn -> {
                if (checkSignInValidations()) {
                    callSignInService()
                }
            }

            R.id.btnSignUp -> {
                RegisterActivity.open(currActivity)
            }

            R.id.llDialCode -> {
                openCountryDialog()
            }

            R.id.tvAR -> {
                // Switching happens only from the other language, so tapping the active one does
                // nothing. A locale other than "en" or "ar" makes neither button act.
                if (AppSession.locale == "en")
                    languageChangeDialog("ar")
            }


            R.id.tvEng -> {
                if (AppSession.locale == "ar")
                    languageChangeDialog("en")
            }
        }
    }

    private fun openCountryDialog() {
        // onTextChanged runs before afterTextChanged for each edit, so the adapter always filters
        // on the trimmed text of the latest change.
        var searchText = ""

        val dialogBuilder = AlertDialog.Builder(currActivity)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_select_country, null, false)
        dialogBuilder.setView(dialogView)
        dialog = dialogBuilder.create()
        dialog?.show()

        dialogView.rvDialog.layoutManager = LinearLayoutManager(currActivity)
        val countryAdapter = CountryAdapter(currActivity, null,
                countriesList)
        dialogView.rvDialog.adapter = countryAdapter

        dialogView.etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                countryAdapter.filter(searchText)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                searchText = s.toString().trim()
            }

        })

        // Tapping llMain closes the picker and leaves the current selection as it was.
        dialogView.llMain.setOnClickListener {
            dialog!!.dismiss()
        }

        val window = dialog?.window
        // The size, gravity and transparent background are set after show(), on the live dialog
        // window.
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.CENTER)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Stores the country, closes the picker if it is open, and shows the code with a plus sign and
     * the flag image. For example, a dialCode of 962 displays "+962" and sets the dialCode field
     * to 962.
     */
    fun selectCountry(country: Country) {
        this.country = country
        if (dialog != null && dialog?.isShowing == true) {
            dialog?.dismiss()
        }

        tvDialCode.text = "+${country.dialCode}"
        // The flag URL is FLAG_PATH_URL followed by the country's flag value. The image is resized
        // to 60 by 100, with the country drawable shown until it loads.
        Picasso.get().load(WebConstant.FLAG_PATH_URL + country.flag)
                .resize(60, 100)
                .placeholder(R.drawable.country).into(ivFlag)

        dialCode = country.dialCode
    }

    private fun checkSignInValidations(): Boolean {
        // The result is true only if the mobile number is non-empty, and an empty password then
        // forces it back to false. Both errors can show at once: an empty mobile with any password
        // gives false, and mobile "79" with an empty password also gives false. The dial code is
        // not checked.
        var valid = false
        strPassword = etPassword.text.toString().trim()
        strMobile = etMobile.text.toString().trim()

        if (RegExp.chkEmpty(strMobile)) {
            tvMobileError.visibility = View.VISIBLE
            tvMobileError.text = getString(R.string.mobileError)

        } else {
            valid = true
            tvMobileError.visibility = View.GONE
        }

        if (RegExp.chkEmpty(strPassword)) {
            valid = false
            tvPasswordError.visibility = View.VISIBLE
            tvPasswordError.text = getString(R.string.passwordError)

        } else {
            tvPasswordError.visibility = View.GONE
        }
        return valid
    }

    private fun callSignInService() {
        val request = APIClient.getClient()
        // dialCode goes out as a string, such as 962 becoming "962", or "0" if no country has been
        // selected yet.
        val call: Call<String> = request.signInUser(ApiUtils.getSignInParams(dialCode.toString(), strMobile, strPassword, fcmID,
                AppSession.deviceType, AppSession.deviceId, AppSession.account_type))

        APIClient.getResponse(call, currActivity, null, true, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    // getString and getJSONObject throw JSONException if the "message" or "data"
                    // key is missing, and nothing here catches it.
                    val jsonObject = JSONObject(response)
                    val message = jsonObject.getString("message")
                    val userData = jsonObject.getJSONObject("data")
                    userData?.let {
                        // The mere presence of "is_mobile_verified" picks the OTP path, whatever
                        // its value. The dialCode read below shadows the field and uses the
                        // server's value.
                        if (userData!!.has("is_mobile_verified")) {
                            val userId = userData.getInt("id")
                            val dialCode = userData.getString("dial_code")
                            val mobileNumber = userData.getString("mobile")

                            OTPActivity.open(currActivity, userId, dialCode, mobileNumber, true)
                        } else {
                            val userToken = userData.getString("token")
                            val type = object : TypeToken<User>() {}.type
                            val obj = userData.getJSONObject("user")
                            val user = Gson().fromJson<User>(obj.toString(), type)
                            // The user is saved, read back, given the token, and saved again. The
                            // read-back must return a non-null value, otherwise the !! throws.
                            AppPreferences.getInstance(currContext).saveUserDetails(user)

                            var userInfo = AppPreferences.getInstance(currContext).userDetails
                            userInfo!!.token = userToken
                            AppPreferences.getInstance(currContext).saveUserDetails(userInfo);
                            AppPreferences.getInstance(currContext).saveUserToken(userToken)
                            AppSession.userToken = userToken
                            HomeActivity.open(currActivity, 0)
                        }
                    }
                }
            }
        }
        )
    }

    private fun callCountryListService() {
        val call: Call<String> = APIClient.getClient().getCountryList()

        APIClient.getResponse(call, currActivity, null, false, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    val jsonObject = JSONObject(response)
                    // The "data" array is parsed with a TypeToken into an ArrayList of Country and
                    // copied into the existing list. It is then cached for the next launch, and
                    // the default country is applied.
                    countriesList.clear()
                    val type = object : TypeToken<ArrayList<Country>>() {}.type
                    val countryListArray: ArrayList<Country> = Gson().fromJson(jsonObject.getJSONArray("data").toString(), type)
                    countriesList.clear()
                    countriesList.addAll(countryListArray)

                    AppPreferences.getInstance(currActivity).saveCountryList(countriesList)
                    setCountries()
                }
            }
        })
    }

    /**
     * Shows a yes/no confirmation. Yes saves the code under "language", updates the session locale
     * and button styling, reopens this screen in a fresh task and finishes this instance. No only
     * closes the dialog.
     */
    private fun languageChangeDialog(langCode: String) {
        val confirmDialogBuilder = android.app.AlertDialog.Builder(currActivity)

        val dialogView = currActivity.layoutInflater
                .inflate(R.layout.login_confirmation_dialog, null)
        confirmDialogBuilder.setView(dialogView)

        confirmDialogBuilder.setCancelable(true)
        confirmDialogBuilder.setView(dialogView)
        val confirmDialog = confirmDialogBuilder.show()
        val title = dialogView.tvTitle
        title.text = getString(R.string.language_change)
        dialogView.tv_yes.setOnClickListener {
            AppPreferences.getInstance(currActivity).saveInPreference("language", langCode)
            AppSession.locale = langCode
            AppSession.locale?.let { it1 -> selectedLang(it1) }
            LoginActivity.open(currActivity)
            confirmDialog.dismiss()
            this@LoginActivity.finish()
        }

        dialogView.tv_no.setOnClickListener {
            confirmDialog.dismiss()
        }

        val window = confirmDialog.window!!
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.CENTER)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        confirmDialog.show()
    }
    /**
     * Selects every country whose dial code is 962, so with duplicates the last one wins. If none
     * match, nothing is selected and dialCode keeps its current value.
     */
    private fun setCountries() {
        val countries = countriesList.filter { it.dialCode == 962 }
        for (country in countries) selectCountry(country)

    }

    /*###################################################
    Selection of language and changing accordingly
    ###################################################*/
    private fun selectedLang(lang: String) {
        // Any value other than "en", including an unknown code, applies the Arabic styling and
        // sets isLocaleEnglish to false.
        if (lang == "en") {
            AppSession.isLocaleEnglish = true
            tvEng.setBackgroundResource(R.drawable.selected_language_bg)
            tvAR.setBackgroundResource(R.drawable.circle_border_bg)
            tvEng.setTextColor(ContextCompat.getColor(currContext, R.color.colorWhite))
            tvAR.setTextColor(ContextCompat.getColor(currContext, R.color.colorTextRed))
        } else {
            AppSession.isLocaleEnglish = false
            tvAR.setBackgroundResource(R.drawable.selected_language_bg)
            tvEng.setBackgroundResource(R.drawable.circle_border_bg)
            tvEng.setTextColor(ContextCompat.getColor(currContext, R.color.colorTextRed))
            tvAR.setTextColor(ContextCompat.getColor(currContext, R.color.colorWhite))
        }

    }



}
