/*
 * Lists the user's bookings of one fixed booking type in a paged RecyclerView. A page counter
 * restarts at 1 on resume and on pull-to-refresh and is advanced by the scroll listener. Each
 * response hides the matching progress indicator, reads the server total, and either replaces the
 * list (page 1) or appends to it. The shared arrTotalBooking list backs the adapter, so each
 * change is followed by notifyDataSetChanged.
 */
package com.telvodex.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.telvodex.R
import com.telvodex.adapter.TotalBookingAdapter
import com.telvodex.model.TotalBookings
import com.telvodex.utils.LoadMoreScrollListener
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.RetrofitResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_total_booking.*
import org.json.JSONObject

class TotalBookingActivity : LocalizeActivity(), SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private var currActivity: Activity = this
    private var currContext: Activity = currActivity

    private lateinit var mAdapter: TotalBookingAdapter
    /**
     * Handed to the adapter in initRecycler and mutated in place, never reassigned, so the adapter
     * keeps seeing the same list.
     */
    private var arrTotalBooking: ArrayList<TotalBookings> = ArrayList()
    /**
     * Page sent with the next request; 1 also tells the response handler to replace the list
     * rather than append.
     */
    private var page: Int = 1
    private var isLoading = false
    /**
     * Total item count reported by the server, used to stop paging once the list holds that many
     * rows.
     */
    private var totalCount: Int = 0

    companion object {
        /**
         * Starts the screen without extras; everything it shows comes from its own requests.
         */
        fun open(currActivity: Activity) {
            val intent = Intent(currActivity, TotalBookingActivity::class.java)
            currActivity.startActivity(intent)
        }
    }

    /**
     * Sent unchanged as the booking type argument with every list request.
     */
    private var bookingType = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_total_booking)
        tvTitle.text = getString(R.string.totalBooking)
        refresh.setOnRefreshListener(this)
        initRecycler()
        setListener()

    }

    private fun setListener() {
        ivBack.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivBack -> finish()
        }
    }

    override fun onRefresh() {
        // The list is emptied and the adapter notified at once so stale rows disappear while the
        // first page reloads.
        arrTotalBooking.clear()
        mAdapter.notifyDataSetChanged()
        page = 1
        callTotalBookingService()
    }

    override fun onResume() {
        super.onResume()
        // Also runs on first open, and again each time the screen returns to the foreground, from
        // the first page.
        page = 1
        callTotalBookingService()
    }

    private fun callTotalBookingService() {
        val api = APIClient.getClient().getBookingRequestList(bookingType, page)

        APIClient.getResponse(api, currActivity, null, false, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    // Page 1 comes from resume or pull-to-refresh, so the refresh spinner is
                    // stopped; later pages come from scrolling, so the load-more footer is hidden.
                    when (page) {
                        1 -> refresh.isRefreshing = false
                        else -> load_more.visibility = View.GONE
                    }

                    isLoading = false

                    val dataObject = JSONObject(response).optJSONObject("data")
                    val array = dataObject.optJSONArray("data")
                    totalCount = dataObject.optString("total").toInt()
                    val type = object : TypeToken<ArrayList<TotalBookings>>() {

                    }.type

                    if (array != null && array.length() > 0) {

                        val arrayTotalBooking: ArrayList<TotalBookings> = Gson().fromJson(array.toString(), type)

                        // Clearing here as well covers onResume, which resets the page without
                        // emptying the list, so returning to the screen does not show duplicate
                        // rows.
                        if (page == 1) {
                            arrTotalBooking.clear()
                        }
                        arrTotalBooking.addAll(arrayTotalBooking)
                        mAdapter.notifyDataSetChanged()

                        ll_empty.visibility = View.GONE
                    } else {
                        // When the returned page has no items, the empty-state view is shown with
                        // a not-found message and placeholder image.
                        ll_empty.visibility = View.VISIBLE
                        tv_empty.text = currActivity.getString(R.string.data_not_found)
                        ivDataNotFound.setImageResource(R.drawable.car_placeholder)
                        tv_empty.setTextColor(ContextCompat.getColor(currContext, R.color.colorTextHint))
                    }
                }
            }
        })
    }

    private fun initRecycler() {
        val mLayout = LinearLayoutManager(currContext)
        recycler.layoutManager = mLayout

        mAdapter = TotalBookingAdapter(currActivity, arrTotalBooking)
        recycler.adapter = mAdapter
        recycler.addOnScrollListener(object : LoadMoreScrollListener(mLayout) {
            override fun onLoadMore(pages: Int, totalItemsCount: Int, view: RecyclerView?) {
                // For example, with totalCount 25 and 20 rows loaded, reaching the end requests
                // page 2; once 25 rows are held, no further request is made.
                if (!isLoading && arrTotalBooking.size < totalCount) {
                    page += 1
                    callTotalBookingService()
                }
            }
        })
    }
}
