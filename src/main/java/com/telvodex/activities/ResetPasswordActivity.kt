/*
 * Collects a new password twice, validates it, and sends it to the reset-password endpoint
 * together with the OTP and user ID passed in by the launching screen. On creation the screen
 * reads its extras, then asks Firebase for a messaging token in the background and caches it in
 * preferences. The request later reads the token back from preferences rather than from the field,
 * so it sends whatever the preference holds at that moment. When the response arrives, the
 * returned user and token are stored as the session and the home screen opens.
 */
package com.telvodex.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import com.telvodex.R
import com.telvodex.model.User
import com.telvodex.utils.AppPreferences
import com.telvodex.utils.AppSession
import com.telvodex.utils.RegExp
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.ApiUtils
import com.telvodex.webapi.RetrofitResponse
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_reset_password.*

import org.json.JSONObject

import com.telvodex.utils.AppUtils

class ResetPasswordActivity : LocalizeActivity(), View.OnClickListener
{

    private var currActivity: Activity = this@ResetPasswordActivity
    private var currContext: Context = this@ResetPasswordActivity
    private var otp: String = ""
    private var userID: Int = 0
    private var fcmID: String = ""


    companion object
    {
        // Starts the reset screen with the OTP and user ID as extras; the keys "finalOtp" and
        // "userId" must match the ones getExtra reads back.
        fun open(currActivity: Activity, finalOtp: String, userId: Int)
        {
            val intent = Intent(currActivity, ResetPasswordActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("finalOtp", finalOtp)
            intent.putExtra("userId", userId)
            currActivity.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        tvSave.visibility = View.VISIBLE
        tvTitle.text = getString(R.string.resetPaswword)

        getExtra()
        getFcmToken()
        setListener()
    }

    private fun getExtra()
    {
        if (intent != null)
        {
            // If the extra is missing the user ID falls back to 0, and that value is still sent to
            // the server.
            userID = intent.getIntExtra("userId", 0)
            otp = intent.getStringExtra("finalOtp")

        }
    }

    private fun getFcmToken()
    {
        // The listener runs once the token task completes, possibly after the user has already
        // tapped save; a failed task only logs and leaves the cached preference untouched.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
            if (!task.isSuccessful)
            {
                Log.w("", "getInstanceId failed", task.exception)
                return@addOnCompleteListener
            }

            val token = task.result?.token!!
            fcmID = token
            // Caching the token matters because callResetPasswordService reads it from
            // preferences, not from fcmID.
            AppPreferences.getInstance(applicationContext).saveInPreference(AppPreferences.KEY_FCM_TOKEN, token)
            Log.d("fcm Token", token)
        }
    }

    private fun setListener()
    {
        ivBack.setOnClickListener(this)
        tvSave.setOnClickListener(this)
    }

    override fun onClick(v: View?)
    {
        when (v!!.id)
        {

            R.id.ivBack ->
            {
                onBackPressed()
            }
            R.id.tvSave ->
            {
                // The request is only made when both fields pass; otherwise the inline error
                // labels set by checkValidations explain why.
                if (checkValidations())
                {
                    callResetPasswordService()
                }
            }

        }
    }

    private fun callResetPasswordService()
    {
        // Overwrites fcmID with the cached value, so a token saved by an earlier launch is used if
        // this screen's Firebase callback has not run yet.
        fcmID = AppPreferences.getInstance(currContext).getFromPreference(AppPreferences.KEY_FCM_TOKEN)

        // Only the confirmation field is sent; checkValidations has already required it to equal
        // the new password.
        val call = APIClient.getClient().resetPassword(
                ApiUtils.getResetPasswordParams(userID.toString(), otp, etRePassword.text.toString(), fcmID, AppSession.deviceType, AppSession.deviceId, AppSession.account_type))
        APIClient.getResponse(call, currActivity, null, true, object : RetrofitResponse
        {

            // Expects a JSON body with "message" and a "data" object holding "token" and "user";
            // with org.json, a missing key throws JSONException instead of returning null.
            override fun onResponse(response: String?)
            {
                if (response != null)
                {
                    val jsonObject = JSONObject(response)
                    val message = jsonObject.getString("message")
                    val dataObject = jsonObject.getJSONObject("data")
                    if (dataObject != null)
                    {
                        val token = dataObject.getString("token")
                        val userObject = dataObject.getJSONObject("user")

                        // The "user" object is re-serialised to a string so Gson can map it onto
                        // User.
                        val user = Gson().fromJson<User>(userObject.toString(), object : TypeToken<User>() {}.type)
                        // The user details and token are saved before navigating, so the home
                        // screen opens with the session already stored.
                        AppPreferences.getInstance(currContext).saveUserDetails(user)
                        AppPreferences.getInstance(currContext).saveUserToken(token)
                        HomeActivity.open(currActivity, 0)
                        AppUtils.showToast(currActivity, message, false)
                    }
                }
            }
        })
    }


    // Checks both fields and returns true only when the new password is non-empty and passes
    // RegExp.isValidPASSWORD, and the confirmation is non-empty and identical. For example, a
    // valid password with a differing confirmation hides the first error, shows the mismatch
    // message and returns false.
    private fun checkValidations(): Boolean
    {
        val newPassword = etNewPassword.text.toString()
        val confirmNewPassword = etRePassword.text.toString()

        // A flag is used instead of returning early, so both fields are checked and every error
        // label is updated in one tap.
        var isValid = true
        if (RegExp.chkEmpty(newPassword))
        {
            tvPasswordError.visibility = View.VISIBLE
            tvPasswordError.text = getString(R.string.passwordError)
            isValid = false
        }
        else if (RegExp.isValidPASSWORD(newPassword))
        {
            tvPasswordError.visibility = View.GONE
        }
        else
        {
            tvPasswordError.visibility = View.VISIBLE
            tvPasswordError.text = getString(R.string.password_invalid)
            isValid = false
        }

        if (RegExp.chkEmpty(confirmNewPassword))
        {
            tvRePasswordError.text = getString(R.string.confirm_pass_error)
            tvRePasswordError.visibility = View.VISIBLE
            isValid = false
        }
        else
        {
            if (newPassword != confirmNewPassword)
            {
                tvRePasswordError.text = getString(R.string.password_match_error)
                tvRePasswordError.visibility = View.VISIBLE
                isValid = false
            }
            else
            {
                tvRePasswordError.visibility = View.GONE
            }
        }

        return isValid
    }
}
