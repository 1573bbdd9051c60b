/*
 * Shows and edits the user's bank account details in a form screen. On creation it fetches the
 * saved details and fills the fields, keeping only the bank id in the bank field. Tapping the bank
 * name field opens a picker dialog over arrBank, loading that list from the server first if it is
 * still empty. A selection comes back through setBank, which replaces bank and shows the chosen
 * name. Save runs checkValidation, which copies the trimmed field values into the string fields,
 * and only then callUpdateBankDetails sends those values with bank's id.
 */
package com.telvodex.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.telvodex.R
import com.telvodex.adapter.BankAdapter
import com.telvodex.model.Bank
import com.telvodex.model.BankDetail
import com.telvodex.utils.AppSession
import com.telvodex.utils.RegExp
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.RetrofitResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONObject

import com.telvodex.utils.AppUtils

class BankDetailActivity : LocalizeActivity(), View.OnClickListener {

    /**
     * The activity itself, passed wherever the API and UI helpers need a context.
     */
    private var currActivity: Activity = this
    private var dialog: AlertDialog? = null
    /**
     * Selected bank; only its id is used, as the first argument of the update request.
     */
    private var bank: Bank? = null

    private var strBankName = ""
    private var strAccName = ""
    private var accNo = ""
    private var cANo = ""
    private var bankCode = ""
    /**
     * Page number passed to the bank list request; nothing here changes it from 1.
     */
    private var page = 1
    /**
     * Cached bank list shared by callBankList, which fills it, and openBankDialog, which hands it
     * to the adapter.
     */
    private var arrBank = ArrayList<Bank>()

    companion object {
        fun open(currActivity: Activity) {
            currActivity.startActivity(Intent(currActivity, BankDetailActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_detail)
        setListener()
        // Loads the stored details so the form opens prefilled.
        callBankDetails()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnSave -> {
                if (checkValidation()) {
                    callUpdateBankDetails()
                }
            }

            R.id.ivBack -> {
                onBackPressed()
            }

            R.id.etBankName -> {
                // Uses the cached list when present; otherwise callBankList fetches it and opens
                // the dialog itself once data arrives.
                if (arrBank.size > 0) {
                    openBankDialog()
                } else {
                    callBankList()
                }
            }
        }
    }

    private fun setListener() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<TextView>(R.id.btnSave).setOnClickListener(this)
        findViewById<TextInputEditText>(R.id.etBankName).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.bank_details)
    }

    private fun callBankDetails() {
        val call = APIClient.getClient().Bankdetails()
        APIClient.getResponse(call, this, null, true, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    val json = JSONObject(response)
                    // optJSONObject yields null when "data" is absent or not an object, in which
                    // case the form is left empty.
                    val data = json.optJSONObject("data")

                    if (data != null) {
                        val type = object : TypeToken<BankDetail>() {}.type
                        val bankDetail = Gson().fromJson<BankDetail>(data.toString(), type)
                        bank = Bank()
                        // Only the id is kept, so saving without picking a new bank resends the
                        // stored bank id.
                        bank?.id = bankDetail.bank_id

                        // Locale "en" shows the English bank name; any other locale shows
                        // bankName.
                        if (AppSession.locale == "en") {
                            findViewById<TextInputEditText>(R.id.etBankName).setText(bankDetail.en_bank_name)
                        } else {
                            findViewById<TextInputEditText>(R.id.etBankName).setText(bankDetail.bankName)
                        }

                        findViewById<TextInputEditText>(R.id.etAccountName).setText(bankDetail.accountName)
                        findViewById<TextInputEditText>(R.id.etAccountNumber).setText(bankDetail.accountNumber)
                        findViewById<TextInputEditText>(R.id.etBankCode).setText(bankDetail.bankCode)
                        // The confirm field is prefilled with the same number, so the match check
                        // in checkValidation passes without retyping.
                        findViewById<TextInputEditText>(R.id.etConfirmAccountNumber).setText(bankDetail.accountNumber)
                    }
                }
            }
        })
    }

    private fun checkValidation(): Boolean {
        // Stays false unless every check passes; checks run in order and only the first failure is
        // shown in a snackbar.
        var flag = false

        // These trimmed values are what callUpdateBankDetails sends, so validation must run before
        // the update call.
        strBankName = findViewById<TextInputEditText>(R.id.etBankName).text.toString().trim()
        strAccName = findViewById<TextInputEditText>(R.id.etAccountName).text.toString().trim()
        accNo = findViewById<TextInputEditText>(R.id.etAccountNumber).text.toString().trim()
        cANo = findViewById<TextInputEditText>(R.id.etConfirmAccountNumber).text.toString().trim()
        bankCode = findViewById<TextInputEditText>(R.id.etBankCode).text.toString().trim()

        if (RegExp.chkEmpty(strBankName)) {
            AppUtils.showSnackBar(currActivity, findViewById<TextView>(R.id.tvError), getString(R.string.bank_name_required))
        } else if (RegExp.chkEmpty(strAccName)) {
            AppUtils.showSnackBar(currActivity, findViewById<TextView>(R.id.tvError), getString(R.string.account_name_required))
        } else if (RegExp.chkEmpty(accNo)) {
            AppUtils.showSnackBar(currActivity, findViewById<TextView>(R.id.tvError), getString(R.string.account_number_required))
        } else if (!RegExp.isValidBankAccount(accNo)) {
            AppUtils.showSnackBar(currActivity, findViewById<TextView>(R.id.tvError), getString(R.string.account_number_invalid))
        } else if (RegExp.chkEmpty(cANo)) {
            AppUtils.showSnackBar(currActivity, findViewById<TextView>(R.id.tvError), getString(R.string.confirm_account_number_required))
        } else if (accNo != cANo) {
            AppUtils.showSnackBar(currActivity, findViewById<TextView>(R.id.tvError), getString(R.string.account_number_not_matched))
        } else if (RegExp.chkEmpty(bankCode)) {
            AppUtils.showSnackBar(currActivity, findViewById<TextView>(R.id.tvError), getString(R.string.bank_code_required))
        } else if (bankCode.length != 24) {
            // The bank code field holds an IBAN, which must be 24 characters long
            AppUtils.showSnackBar(currActivity, findViewById<TextView>(R.id.tvError), getString(R.string.iban_number_not_mateched))
        } else {
            flag = true
        }
        return flag
    }

    private fun callUpdateBankDetails() {
        // Requires bank to be set, either by callBankDetails or by setBank; the cA number is sent
        // along with the account number.
        val call = APIClient.getClient().updateBankDetails(bank?.id!!, strAccName, accNo, cANo, bankCode)
        APIClient.getResponse(call, currActivity, null, true, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    JSONObject(response)

                    AppUtils.showToast(currActivity, getString(R.string.success_msg), false)
                    // Closes the screen only after a non-null response; with a null response the
                    // form stays open.
                    finish()
                }
            }
        })
    }

    private fun openBankDialog() {
        val dialogBuilder = AlertDialog.Builder(currActivity)
        val inflater = layoutInflater
        // Reuses the country picker layout, hiding its search bar and divider below since the bank
        // list has no search.
        val dialogView = inflater.inflate(R.layout.dialog_select_country, null, false)
        dialogBuilder.setView(dialogView)
        dialog = dialogBuilder.create()
        dialog?.show()

        dialogView.findViewById<RelativeLayout>(R.id.rlSearch).visibility = View.GONE
        dialogView.findViewById<View>(R.id.view).visibility = View.GONE
        val rvDialog = dialogView.findViewById<RecyclerView>(R.id.rvDialog)
        rvDialog.layoutManager = LinearLayoutManager(currActivity)
        val adapter = BankAdapter(currActivity, null, arrBank)
        rvDialog.adapter = adapter

        // The root layout fills the window, so tapping outside the list closes the dialog.
        dialogView.findViewById<RelativeLayout>(R.id.llMain).setOnClickListener {
            dialog!!.dismiss()
        }

        // Window settings are applied after show(), making the dialog full screen with a
        // transparent backdrop.
        dialog?.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window!!.setGravity(Gravity.CENTER)
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun callBankList() {
        val call = APIClient.getClient().BankList(page)
        APIClient.getResponse(call, currActivity, null, true, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    val json = JSONObject(response)
                    val data = json.optJSONArray("data")
                    // An empty or missing list opens no dialog and leaves arrBank empty, so the
                    // next tap retries the request.
                    if (data != null && data.length() > 0) {
                        val type = object : TypeToken<ArrayList<Bank>>() {}.type
                        // Clearing first keeps repeated loads from duplicating entries.
                        arrBank.clear()
                        arrBank.addAll(Gson().fromJson<ArrayList<Bank>>(data.toString(), type))
                        openBankDialog()
                    }
                }
            }
        })
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * Stores the chosen bank, whose id the next save sends, closes the picker if it is showing,
     * and shows the locale-appropriate name.
     */
    fun setBank(bank: Bank) {
        this.bank = bank
        dialog?.dismiss()

        if (AppSession.locale == "en") {
            findViewById<TextInputEditText>(R.id.etBankName).setText(bank.enName)
        } else {
            findViewById<TextInputEditText>(R.id.etBankName).setText(bank.name)
        }
    }
}
