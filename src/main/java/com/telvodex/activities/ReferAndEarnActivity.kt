/*
 * Shows the stored user's referral code and lets them share it. onCreate loads the user from
 * AppPreferences, fills the code label and wires three views to onClick. onClick closes the
 * screen, sends a templated message to one fixed messaging-app package, or offers a plain-text
 * share to any app. Other screens start it through the companion open().
 */
package com.telvodex.activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.telvodex.R
import com.telvodex.model.User
import com.telvodex.utils.AppPreferences

class ReferAndEarnActivity : LocalizeActivity(), View.OnClickListener {
    private var currActivity: Activity = this@ReferAndEarnActivity

    private var currContext: Context = this@ReferAndEarnActivity

    /**
     * Holds a default instance until onCreate replaces it with the stored user; both share
     * branches read referralCode from it.
     */
    private var user = User()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_refer_and_earn)
        (this.findViewById<View>(R.id.tvTitle) as TextView).text = this.getString(R.string.refer_and_earn)
        user = AppPreferences.getInstance(this.currActivity).getUserDetails()!!
        if (user != null) {
            (this.findViewById<View>(R.id.tvMyCode) as TextView).text = user.referralCode.toString()
        }
        this.setListener()
    }

    private fun setListener() {
        (this.findViewById<View>(R.id.ivBack) as ImageView).setOnClickListener(this)
        (this.findViewById<View>(R.id.btnWhatApp) as LinearLayout).setOnClickListener(this@ReferAndEarnActivity)
        (this.findViewById<View>(R.id.btnMoreOptions) as TextView).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val id: Int = v!!.id
        // Dispatches by view id to the open share, the targeted share or back; any other id does
        // nothing.
        if (id != R.id.btnMoreOptions) {
            if (id != R.id.btnWhatApp) {
                if (id == R.id.ivBack) {
                    finish()
                }
            } else {
                // Fills the string resource's placeholders: {USER CODE} becomes the code wrapped
                // in asterisks, so code AB12 gives *AB12*, and {URL} becomes this package's store
                // link with a leading space.
                val message = this.getString(R.string.sharing_url).replace("{USER CODE}", "*${user.referralCode}*").replace("{URL}", " https://play.google.com/store/apps/details?id=$packageName")
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                // Limiting the intent to one package makes startActivity throw
                // ActivityNotFoundException when that app is absent; the catch below shows a toast
                // instead.
                sendIntent.setPackage("com.whatsapp")
                sendIntent.putExtra(Intent.EXTRA_TEXT, message)
                try {
                    currActivity.startActivity(sendIntent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(currContext, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Sign Up using my code ${user.referralCode} on EVI Ride App\nDownload the app Using  https://play.google.com/store/apps/details?id=$packageName\nRefer more and earn more!")
            sendIntent.type = "text/plain"
            // No target package is set, so any app that accepts text/plain can handle it, and no
            // exception is caught here.
            startActivity(sendIntent)
        }
    }

    companion object {
        /**
         * Passes no extras, since the screen loads the user itself.
         */
        fun open(currActivity: Activity) {
            currActivity.startActivity(Intent(currActivity, ReferAndEarnActivity::class.java))
        }
    }
}
