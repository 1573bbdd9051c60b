/*
 * Lets the user set a new password. Tapping tvSave runs checkValidations, and only when it passes
 * are the new and repeated passwords sent through ApiUtils.getChangePassword to the
 * changePasswords call. When a reply arrives, its message is toasted, HomeActivity is opened and
 * this screen finishes.
 */
package com.telvodex.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.telvodex.R
import com.telvodex.utils.RegExp
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.ApiUtils
import com.telvodex.webapi.RetrofitResponse

import kotlinx.android.synthetic.main.activity_change_password.*

import org.json.JSONObject

import com.telvodex.utils.AppUtils

class ChangePasswordActivity : LocalizeActivity(), View.OnClickListener {

    private var currActivity: Activity = this
    private var currContext: Context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        tvSave.visibility = View.VISIBLE
        tvTitle.text = getString(R.string.changePassword)
        setListener()
    }

    private fun setListener() {
        ivBack.setOnClickListener(this)
        tvSave.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.ivBack->{
                onBackPressed()
            }
            R.id.tvSave-> {
                if (checkValidations()) {
                    callChangePasswordService()
                }

            }
        }

    }

    companion object {
        fun open(currActivity: Activity) {
            currActivity.startActivity(Intent(currActivity, ChangePasswordActivity::class.java))
        }
    }
    /**
     * check all validations
     */
    private fun checkValidations(): Boolean {
        var isCheck: Boolean
        val password = etNewPassword.text.toString()
        val rePassword = etRePassword.text.toString()

        // Order matters: an empty field gets passwordError, a filled one that fails
        // RegExp.isValidPASSWORD gets password_invalid, and only a matching one sets isCheck to
        // true.
        if (RegExp.chkEmpty(password)) {
            isCheck = false
            tvPasswordError.visibility = View.VISIBLE
            tvPasswordError.text = getString(R.string.passwordError)
        } else if (RegExp.isValidPASSWORD(password)) {
            isCheck = true
            tvPasswordError.visibility = View.GONE
        } else {
            isCheck = false
            tvPasswordError.visibility = View.VISIBLE
            tvPasswordError.text = getString(R.string.password_invalid)
        }
        // An empty confirm field forces false; a filled one keeps the result of the password
        // check. Example: a valid password with an empty confirm hides the first error, shows
        // confirm_pass_error and returns false.
        if (RegExp.chkEmpty(rePassword)) {
            isCheck = false
            tvRePasswordError.text = getString(R.string.confirm_pass_error)
            tvRePasswordError.visibility = View.VISIBLE
        } else {
            tvRePasswordError.visibility = View.GONE
        }

        return isCheck
    }

    /*Service for change password
    *
    */
    private fun callChangePasswordService() {
        // The field text is read again at send time, after checkValidations has passed on the same
        // values.
        val changePassword = APIClient.getClient().changePasswords(
            ApiUtils.getChangePassword(
                etNewPassword.text.toString(),
                etRePassword.text.toString()
            )
        )

        APIClient.getResponse(
            changePassword,
            currActivity, null, true, object : RetrofitResponse {
                // The reply must be JSON with a message string; getString throws if it is missing.
                override fun onResponse(response: String?) {
                    response?.let {
                        val msg = JSONObject(response).getString("message")
                        AppUtils.showToast(currActivity, msg, false)
                        // This screen is finished after opening HomeActivity, so Back does not
                        // return to the password form.
                        HomeActivity.open(currActivity,0)
                        currActivity.finish()
                    }
                }
            }
        )
    }
}
