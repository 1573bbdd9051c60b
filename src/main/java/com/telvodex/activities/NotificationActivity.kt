/*
 * Shows a paged, server-backed list of notifications with pull-to-refresh, scroll-to-load-more,
 * swipe-to-delete and a confirmed delete-all. Every server call goes through APIClient.getResponse
 * with the same type value, and each callback updates the shared arrNotification list, which the
 * adapter reads directly. The page field ties loading together: onResume and onRefresh reset it to
 * 1, and the scroll listener increments it. Each response then either replaces the list (page 1)
 * or appends to it. Deleting the last row, or confirming delete-all, ends the activity through
 * listIsEmpty.
 */
package com.telvodex.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View

import com.telvodex.R
import com.telvodex.adapter.NotificationAdapter
import com.telvodex.model.Notifications
import com.telvodex.utils.LoadMoreScrollListener
import com.telvodex.utils.SwipeToDeleteCallback
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.RetrofitResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_notification.*

import org.json.JSONObject

import com.telvodex.utils.AppUtils

/**
 * Notification Activity Class
 ***/
class NotificationActivity : LocalizeActivity(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private lateinit var mAdapter: NotificationAdapter
    /**
     * Holds the server's "total" from the last list response; load-more stops once the local list
     * reaches this size.
     */
    private var totalCount = 0
    private var currContext: Context? = null
    private var currActivity: Activity? = null
    /**
     * This same list instance is handed to the adapter, so changes here show up after a
     * notifyDataSetChanged call.
     */
    private var arrNotification = ArrayList<Notifications>()
    /**
     * One-based page number sent with each list request.
     */
    private var page = 1
    /**
     * Checked by the load-more listener and set back to false on each list response.
     */
    private var isLoading: Boolean = false
    /**
     * Sent unchanged with the list, single-delete and delete-all requests.
     */
    var type = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currActivity = this@NotificationActivity
        currContext = this@NotificationActivity
        setContentView(R.layout.activity_notification)
        tvTitle.text = getString(R.string.notifications)
        tvClearAll.visibility = View.VISIBLE
        refresh.setOnRefreshListener(this@NotificationActivity)
        initRecyclerView()
        setListener()
    }

    /**
     * Reloads from page 1 on every resume, so returning to the screen replaces the list rather
     * than appending to it.
     */
    override fun onResume() {
        super.onResume()
        page = 1
        callNotificationListService()
    }

    /**
     * Empties the list at once, so rows disappear before the new first page arrives.
     */
    override fun onRefresh() {
        arrNotification.clear()
        mAdapter.notifyDataSetChanged()
        page = 1
        callNotificationListService()
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(currContext)
        recycler.layoutManager = layoutManager
        mAdapter = NotificationAdapter(currActivity!!, arrNotification)

        recycler.adapter = mAdapter
        enableSwipeToDeleteAndUndo()

        // Fetches the next page only while fewer items are held than the server total. For
        // example, with a total of 25 and 20 items loaded, page goes from 1 to 2; once all 25 are
        // held, further scrolling does nothing.
        recycler.addOnScrollListener(object : LoadMoreScrollListener(layoutManager) {
            override fun onLoadMore(pages: Int, totalItemsCount: Int, view: RecyclerView?) {
                if (!isLoading && arrNotification.size < totalCount) {
                    page++
                    callNotificationListService()
                }
            }
        })
    }

    private fun setListener() {
        ivBack.setOnClickListener(this)
        tvClearAll.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.tvClearAll -> {
                // An empty list shows a toast instead of the confirmation dialog.
                when {
                    arrNotification.size > 0 -> {
                        openDeleteAllDialog()
                    }
                    arrNotification.size == 0 -> {
                        AppUtils.showToast(currActivity!!, getString(R.string.notification_list_is_empty), false)
                    }
                }
            }
        }
    }

    private fun callNotificationListService() {
        APIClient.getResponse(APIClient.client.getNotification(type = type, page = page), currActivity!!, null, true, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    // A first-page response stops the pull-to-refresh spinner, while later pages
                    // hide the load-more footer instead.
                    if (page == 1) {
                        refresh.isRefreshing = false
                    } else {
                        load_more.visibility = View.GONE
                    }
                    isLoading = false

                    val data = JSONObject(response).optJSONObject("data")
                    val jsonArray = data.optJSONArray("data")
                    // The total arrives as a string and is converted with toInt, which throws if
                    // the value is not numeric.
                    totalCount = data.optString("total").toInt()

                    // For page 1, the old rows are cleared only when the response actually carries
                    // items.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        val type = object : TypeToken<ArrayList<Notifications>>() {}.type
                        if (page == 1) {
                            arrNotification.clear()
                        }
                        arrNotification.addAll(Gson().fromJson(jsonArray.toString(), type))
                        mAdapter.notifyDataSetChanged()
                        ll_empty.visibility = View.GONE
                    } else {
                        ll_empty.visibility = View.VISIBLE
                        ivDataNotFound.setImageResource(R.drawable.car_placeholder)
                        tv_empty.text = getString(R.string.data_not_found)
                        tv_empty.setTextColor(ContextCompat.getColor(currContext!!, R.color.colorTextHint))
                    }
                }
            }
        })
    }

    private fun enableSwipeToDeleteAndUndo() {
        val swipeToDeleteCallback: SwipeToDeleteCallback = object : SwipeToDeleteCallback(this) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
                // The position is captured at swipe time. The row leaves the adapter only when the
                // delete response arrives, at the position its id holds then.
                val position = viewHolder.adapterPosition
                // Reads the row through the adapter's data at the captured position to get the id
                // sent to the server.
                val modelItem: Notifications = mAdapter.getData()[position]
                val notificationID = modelItem.id

                callDeleteNotificationService(notificationID)

                // The snackbar is shown as soon as the request is sent, without waiting for the
                // server's reply.
                val snackbar = Snackbar
                        .make(coordinator_layout, "Item was removed from the list.", Snackbar.LENGTH_LONG)
                snackbar.setActionTextColor(Color.YELLOW)
                snackbar.show()
            }
        }

        val itemTouchhelper = ItemTouchHelper(swipeToDeleteCallback)
        itemTouchhelper.attachToRecyclerView(recycler)
    }

    private fun callDeleteNotificationService(notificationID: Int) {
        APIClient.getResponse(APIClient.client.getDeleteNotification(notificationID = notificationID, type = type), currActivity!!, null, true, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    JSONObject(response)

                    // Looks up the row by id rather than by the swipe position, because refreshes
                    // or new pages may have shifted the list while the request was in flight.
                    mAdapter.removeItem(arrNotification.indexOfFirst { it.id == notificationID })
                    mAdapter.notifyDataSetChanged()
                    listIsEmpty()
                }
            }
        })
    }

    /**
     * Besides showing the empty view, this closes the activity whenever the list is empty, so
     * removing the last row leaves the screen.
     */
    private fun listIsEmpty() {
        if (arrNotification.size == 0) {
            ll_empty.visibility = View.VISIBLE
            tv_empty.text = getString(R.string.data_not_found)
            tv_empty.setTextColor(ContextCompat.getColor(currContext!!, R.color.colorWhite))
            currActivity!!.finish()
        }
    }

    private fun openDeleteAllDialog() {
        val builder = AlertDialog.Builder(currContext!!)
        builder.setTitle(getString(R.string.app_name))
        builder.setMessage(getString(R.string.do_you_want_delete_all_notifications))
        // The local list is cleared before the request is sent, so the rows are gone from the
        // screen whatever the server replies.
        builder.setPositiveButton(getString(R.string.yes)) { dialog, which ->
            arrNotification.clear()
            mAdapter.notifyDataSetChanged()
            dialog.dismiss()
            callDeleteAllService()
        }
        builder.setNegativeButton(getString(R.string.no)) { dialog, which -> dialog.dismiss() }

        val dialog = builder.create()
        dialog.show()
    }

    private fun callDeleteAllService() {
        APIClient.getResponse(APIClient.client.getDeleteAllNotification(type = type), currActivity!!, null, true, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    JSONObject(response)
                    // The list was already emptied when the dialog was confirmed, so listIsEmpty
                    // normally finishes the activity and the toast appears as it closes.
                    mAdapter.notifyDataSetChanged()
                    listIsEmpty()

                    AppUtils.showToast(currActivity!!, getString(R.string.delete_all_notifications), false)
                }
            }
        })
    }


    companion object {
        fun open(currActivity: Activity) {
            val intent = Intent(currActivity, NotificationActivity::class.java)
            // NEW_TASK allows the start from any context, and CLEAR_TOP brings an existing
            // instance forward, removing any activities above it in the task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            currActivity.startActivity(intent)
        }
    }
}
