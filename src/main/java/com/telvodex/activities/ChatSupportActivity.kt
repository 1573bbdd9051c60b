/*
 * Shows the chat support screen with its title set and a back button. It makes no requests and is
 * started through open().
 */
package com.telvodex.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.telvodex.R

import kotlinx.android.synthetic.main.activity_chat_support.*

class ChatSupportActivity : LocalizeActivity(), View.OnClickListener {

    private var currActivity: Activity = this
    private var currContext: Context = currActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_support)

        tvTitle.text = getString(R.string.chat_support)
        setListener()
    }

    private fun setListener() {
        ivBack.setOnClickListener(this)
    }

    /*on click listener*/
    override fun onClick(v: View?) {
        // ivBack is the only view given this listener, so it is the only id handled here.
        when (v!!.id) {
            R.id.ivBack -> onBackPressed()
        }
    }

    companion object {
        fun open(currActivity: Activity) {
            currActivity.startActivity(Intent(currActivity, ChatSupportActivity::class.java))
        }
    }
}
