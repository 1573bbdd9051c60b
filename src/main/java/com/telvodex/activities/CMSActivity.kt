/*
 * Shows one of three static content pages (about us, terms and conditions or privacy policy),
 * picked by an integer extra that open() puts in the launching intent. onCreate reads that extra,
 * sets the toolbar title and starts the matching request. Each request's callback reads the data
 * object of the JSON reply, picks the Arabic or English text by the session locale and renders it
 * as HTML in textView through setData.
 */
package com.telvodex.activities

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View

import com.telvodex.R
import com.telvodex.utils.AppSession
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.RetrofitResponse

import kotlinx.android.synthetic.main.activity_cms.*

import org.json.JSONObject

class CMSActivity : LocalizeActivity(), View.OnClickListener {

    /**
     * Passed to APIClient.getResponse as the activity for each of the three requests.
     */
    private var currActivity: Activity = this
    private var currContext: Activity = currActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_cms)

        getActionDone()
        setListener()
    }

    /**
     * On API 24 and above, the two-argument fromHtml renders in compact mode. Older versions only
     * offer the one-argument form, so the check picks whichever the device supports.
     */
    private fun setData(content: String) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.text = Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT)
        } else {
            textView.text = Html.fromHtml(content)
        }
    }

    private fun setListener() {
        ivBack.setOnClickListener(this)
    }

    /**
     * Maps the checkCMS extra to a page: 1 is about us, 2 is terms, 3 is privacy policy. A missing
     * extra reads as 0, and 0 or any other value matches no branch, so the title stays as in the
     * layout and no request is made.
     */
    private fun getActionDone() {
        val checkCms = intent.getIntExtra("checkCMS", 0)
        when (checkCms) {
            1 -> {
                tvTitle.text = getString(R.string.aboutUs)
                callAboutUSService()
            }

            2 -> {
                tvTitle.text = getString(R.string.termsCondition)
                callTermsNConditions()
            }
            3 -> {
                tvTitle.text = getString(R.string.privacyPolicy)
                callPrivacyPolicyServices()
            }
        }
    }

    /**
     * Only ivBack is registered in setListener, so closing the screen is the only click action.
     */
    override fun onClick(v: View?) {

        when (v!!.id) {

            R.id.ivBack -> finish()
        }

    }

    companion object {
        /**
         * checkCMs should be 1, 2 or 3. It is stored under the same key that getActionDone reads.
         */
        fun open(currActivity: Activity, checkCMs: Int) {
            val intent = Intent(currActivity, CMSActivity::class.java)
            intent.putExtra("checkCMS", checkCMs)
            currActivity.startActivity(intent)
        }
    }

    //call api for Privacy Policy
    private fun callPrivacyPolicyServices() {
        val getPrivacyPolicy = APIClient.getClient().getPrivacyPolicy()

        APIClient.getResponse(
            getPrivacyPolicy,
            currActivity,
            null,
            false,
            object : RetrofitResponse {
                // The reply must hold a data object with both content and en_content strings.
                // org.json throws if either key is absent.
                override fun onResponse(response: String?) {
                    response?.let {
                        val jsonObject = JSONObject(response).getJSONObject("data")

                        jsonObject?.let {
                            val content = jsonObject.getString("content")
                            val enContent = jsonObject.getString("en_content")
                            // content is shown only when the session locale equals "ar"; every
                            // other locale gets en_content.
                            if (AppSession.getLocale().equals("ar")) {
                                setData(content)
                            } else {
                                setData(enContent)
                            }

                        }
                    }
                }
            })
    }

    //call api for Terms and Conditions
    private fun callTermsNConditions() {
        val getTermsNConditions = APIClient.getClient().getTermsNConditions()

        APIClient.getResponse(
            getTermsNConditions,
            currActivity,
            null,
            false,
            object : RetrofitResponse {
                // Same parsing and locale choice as the privacy policy callback, but for the terms
                // reply.
                override fun onResponse(response: String?) {
                    response?.let {
                        val jsonObject = JSONObject(response).getJSONObject("data")

                        jsonObject?.let {
                            val content = jsonObject.getString("content")
                            val enContent = jsonObject.getString("en_content")
                            if (AppSession.getLocale().equals("ar")) {
                                setData(content)
                            } else {
                                setData(enContent)
                            }

                        }
                    }
                }
            })
    }

    //call api for About Us
    private fun callAboutUSService() {
        val callAboutUs = APIClient.getClient().getAboutUs()

        APIClient.getResponse(
            callAboutUs,
            currActivity,
            null,
            false,
            object : RetrofitResponse {
                // Same reply shape as the other two pages: data.content for Arabic,
                // data.en_content otherwise.
                override fun onResponse(response: String?) {
                    response?.let {
                        val jsonObject = JSONObject(response).getJSONObject("data")

                        jsonObject?.let {
                            val content = jsonObject.getString("content")
                            val enContent = jsonObject.getString("en_content")

                            // Here rendering depends on content being non-empty. When content is
                            // empty, nothing is shown in any locale, even though en_content would
                            // otherwise be used.
                            content?.let {
                                if (!it.isEmpty()) {
                                    if (AppSession.getLocale().equals("ar")) {
                                        setData(content)
                                    } else {
                                        setData(enContent)
                                    }
                                }
                            }

                        }
                    }
                }
            })
    }
}
