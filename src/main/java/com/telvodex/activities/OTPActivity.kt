/*
 * Collects a code typed across four boxes, shows the phone number passed in the starting intent
 * and sends the code to one of two verify endpoints. onCreate reads the extras, starts a
 * two-minute countdown, installs text watchers that move focus between boxes, then installs the
 * click listeners. On submit the boxes are checked, joined and sent; the callFromRegister extra
 * decides whether the reply's user and token are stored before opening home, or the password reset
 * screen is opened with the code. When the countdown ends the resend controls appear, and a
 * successful resend restarts the countdown.
 */
package com.telvodex.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import com.telvodex.R
import com.telvodex.model.User
import com.telvodex.utils.AppPreferences
import com.telvodex.utils.AppSession
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.ApiUtils
import com.telvodex.webapi.RetrofitResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_otp.*

import org.json.JSONObject

import com.telvodex.utils.AppUtils

/**
 * Expects the four extras that the companion open puts into the intent; callFromRegister picks
 * which verify call the submit button makes.
 */
@Suppress("DEPRECATION")
class OTPActivity : LocalizeActivity(), View.OnClickListener {
    /**
     * Both currActivity and currContext hold this activity, so the anonymous callbacks below can
     * reach it without qualified this.
     */
    private var currActivity: Activity = this
    private var currContext: Context = this
    /**
     * Defaults to 0 when the extra is absent and is sent unchanged to both verify calls and to
     * resend.
     */
    private var userId: Int = 0
    private var dialCode = ""
    private var mobile = ""
    /**
     * True routes submit to callVerifyOTPService, false to callVerifyForgetPasswordOTpService.
     */
    private var callFromRegister = false
    /**
     * Shared by all four watchers and holds at most one character; every beforeTextChanged empties
     * it, so a focus move is judged on each edit alone.
     */
    private val sb = StringBuilder()
    /**
     * Set by both verify methods; the forgot-password callback reads it later to pass to
     * ResetPasswordActivity.
     */
    var otp: String = ""
    /**
     * Kept so onDestroy can cancel it; a successful resend replaces it with a new timer.
     */
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
        tvTitle.text = getString(R.string.securityCode)

        // Runs after setContentView because every step here reaches views from the layout.
        getExtra()
        countDownTimer()
        editTextString()
        setListener()
    }

    private fun getExtra() {
        // getExtra calls setData only when an intent is present; otherwise the number label keeps
        // its layout text.
        if (intent != null) {
            userId = intent.getIntExtra("userId", 0)
            dialCode = intent.getStringExtra("dialCode")
            mobile = intent.getStringExtra("mobile")
            callFromRegister = intent.getBooleanExtra("callFromRegister", false)
            setData()
        }
    }

    private fun setData() {
        // For dialCode "44" and mobile "1234" the label reads "+44 1234".
        tvMobileNo.text = "+" + dialCode + " " + mobile
    }

    private fun setListener() {
        ivBack.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
        btnResend.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Listeners are set only on ivBack, btnSubmit and btnResend in setListener, so only these
        // three ids are handled.
        when (v!!.id) {
            R.id.btnSubmit -> {
                // If any box is empty, checkValidation shows a toast and returns false, so no
                // request is sent.
                if (checkValidation()) {
                    if (callFromRegister) {
                        callVerifyOTPService()
                    } else callVerifyForgetPasswordOTpService()
                }
            }

            R.id.ivBack -> onBackPressed()
            R.id.btnResend -> callResendOtpService()
        }
    }

    private fun countDownTimer() {
        // 2 * 60 * 1000 = 120000 ms in total, with one tick per 1000 ms.
        timer = object : CountDownTimer(2 * 60 * 1000.toLong(), 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                // With 75000 ms left, minutes = 1 and seconds = 75 − 60 = 15, giving "1 : 15 "; %d
                // does not pad, so 65000 ms shows "1 : 5 ".
                tvTimer.text = "" + String.format(
                    "%d : %d ",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                            TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                            )
                )
            }

            // Only hides the timer row and shows the resend controls; submit visibility is left as
            // it is.
            override fun onFinish() {
                llOtpTimer.visibility = View.GONE
                btnResend.visibility = View.VISIBLE
                llResendOtp.visibility = View.VISIBLE
            }
        }.start()
    }

    override fun onDestroy() {
        // Cancelling stops further onTick or onFinish callbacks from touching the views of a
        // destroyed activity.
        timer?.cancel()
        super.onDestroy()
    }

    // sb holds the last change so focus moves forward when a box is filled and back when it is cleared
    private fun editTextString() {
        etOtp1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Clears the marker left by an earlier edit, so the check in afterTextChanged sees
                // sb empty.
                if (sb.length == 1) {
                    sb.deleteCharAt(0)
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                when {
                    // Typing "5" into an empty first box: sb is empty and the box length is 1, so
                    // sb becomes "5" and focus moves to box 2.
                    sb.length == 0 && etOtp1.length() == 1 -> {
                        sb.append(s)
                        etOtp2.requestFocus()
                    }
                }
            }
        })
        etOtp2.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                when {
                    // onTextChanged runs after the text has changed, so length 0 means the box was
                    // just cleared; s is then empty, sb stays empty and focus goes back to box 1.
                    sb.length == 0 && etOtp2.length() == 0 -> {
                        sb.append(s)
                        etOtp1.requestFocus()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Also clears the "5" that box 1 left behind, so the forward check below can pass.
                if (sb.length == 1) {
                    sb.deleteCharAt(0)
                }
            }

            override fun afterTextChanged(s: Editable) {
                when {
                    // A character typed into box 2 moves focus to box 3; sb is not filled here.
                    sb.length == 0 && etOtp2.length() == 1 -> {
                        etOtp3.requestFocus()
                    }
                }
            }
        })
        etOtp3.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                when {
                    // Clearing box 3 sends focus back to box 2.
                    sb.length == 0 && etOtp3.length() == 0 -> {
                        sb.append(s)
                        etOtp2.requestFocus()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                if (sb.length == 1) {
                    sb.deleteCharAt(0)
                }
            }

            override fun afterTextChanged(s: Editable) {
                when {
                    // A filled box 3 moves focus to box 4.
                    sb.length == 0 && etOtp3.length() == 1 -> {
                        etOtp4.requestFocus()
                    }
                }
            }

        })
        etOtp4.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                when {
                    // Clearing the last box sends focus back to box 3; its afterTextChanged is
                    // empty, so filling it keeps focus there.
                    sb.length == 0 && etOtp4.length() == 0 -> {
                        sb.append(s)
                        etOtp3.requestFocus()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                if (sb.length == 1) {
                    sb.deleteCharAt(0)
                }
            }

            override fun afterTextChanged(s: Editable) {

            }

        })
    }

    private fun checkValidation(): Boolean {
        // Trimmed, so a box holding only spaces counts as empty.
        val one = etOtp1.text.toString().trim()
        val two = etOtp2.text.toString().trim()
        val three = etOtp3.text.toString().trim()
        val four = etOtp4.text.toString().trim()

        when {
            one.isEmpty() || two.isEmpty() || three.isEmpty() || four.isEmpty() -> {
                Toast.makeText(currContext, getString(R.string.incorrect_otp), Toast.LENGTH_SHORT)
                    .show()
                return false
            }
        }
        return true
    }

    private fun callVerifyOTPService() {
        val one = etOtp1.text.toString()
        val two = etOtp2.text.toString()
        val three = etOtp3.text.toString()
        val four = etOtp4.text.toString()
        // Joined in box order without trimming; boxes "0","1","2","3" give "0123", which
        // otp.toInt() sends as 123.
        otp = one + two + three + four

        val verifyOTP = APIClient.getClient()
            .verifyOtp(ApiUtils.getVerifyOtpParams(userId, otp.toInt(), AppSession.deviceId))
        APIClient.getResponse(
            verifyOTP,
            currActivity,
            null,
            true,
            object : RetrofitResponse {
                override fun onResponse(response: String?) {
                    if (response != null) {
                        val json = JSONObject(response)
                        val message = json.getString("message")
                        // optJSONObject returns null when "data" is missing or not an object; that
                        // case only shows the message.
                        val jsonData = json.optJSONObject("data")

                        if (jsonData != null) {

                            // getString and getJSONObject throw JSONException if "token" or "user"
                            // is missing.
                            val token = jsonData.getString("token")
                            val jsonUserObj = jsonData.getJSONObject("user")

                            // The TypeToken gives Gson the full User type to build the object from
                            // the user JSON.
                            val userType = object : TypeToken<User>() {}.type
                            val user: User = Gson().fromJson(
                                jsonUserObj.toString(),
                                userType
                            )

                            // User and token are both saved before HomeActivity.open runs.
                            AppPreferences.getInstance(currContext).saveUserDetails(user)
                            AppPreferences.getInstance(currContext).saveUserToken(token)
                            HomeActivity.open(currActivity, 0)
                            AppUtils.showToast(currActivity, message, false)

                        } else {
                            AppUtils.showToast(currActivity, json.getString("message"), false)
                        }
                    }
                }
            })
    }

    private fun callResendOtpService() {
        // Resend needs only userId; the phone number is not sent.
        val resendOTP = APIClient.getClient().resendOtpService(ApiUtils.resendOtpPrams(userId))
        APIClient.getResponse(resendOTP, currActivity, null, true, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    val json = JSONObject(response)
                    val message = json.getString("message")
                    etOtp1.isEnabled = true
                    etOtp2.isEnabled = true
                    etOtp3.isEnabled = true
                    etOtp4.isEnabled = true
                    // The new timer replaces the field, so onDestroy cancels the most recent
                    // countdown.
                    countDownTimer()
                    // Restores the layout from before the countdown ended: resend row hidden,
                    // submit and timer row shown.
                    llResendOtp.visibility = View.GONE
                    btnSubmit.visibility = View.VISIBLE
                    llOtpTimer.visibility = View.VISIBLE
                    AppUtils.showToast(currActivity, message, false)
                }
            }
        })
    }

    private fun callVerifyForgetPasswordOTpService() {
        val one = etOtp1.text.toString()
        val two = etOtp2.text.toString()
        val three = etOtp3.text.toString()
        val four = etOtp4.text.toString()
        otp = one + two + three + four

        val verifyForgotOTP = APIClient.getClient()
            .verifyForgetOtp(
                ApiUtils.getVerifyOtpParams(
                    userId,
                    otp.toInt(),
                    AppSession.deviceId
                )
            )
        APIClient.getResponse(
            verifyForgotOTP,
            currActivity,
            null,
            true,
            object : RetrofitResponse {
                override fun onResponse(response: String?) {
                    // No "data" check here: any non-null reply shows its message and opens
                    // password reset with the joined code and userId.
                    if (response != null) {
                        val json = JSONObject(response)
                        val message: String = json.getString("message")
                        Toast.makeText(currContext, message, Toast.LENGTH_SHORT).show()
                        ResetPasswordActivity.open(currActivity, otp, userId)
                    }
                }
            })
    }

    companion object {
        fun open(
            currActivity: Activity,
            userId: Int,
            dialCode: String,
            mobile: String,
            callFromRegister: Boolean
        ) {
            // Extra keys must match those read in getExtra, or the values fall back to their
            // defaults.
            val intent = Intent(currActivity, OTPActivity::class.java)
            intent.putExtra("userId", userId)
            intent.putExtra("dialCode", dialCode)
            intent.putExtra("mobile", mobile)
            intent.putExtra("callFromRegister", callFromRegister)
            currActivity.startActivity(intent)
        }
    }
}
