/*
 * Shows a paged list of booking requests fetched from the web API, with pull-to-refresh and
 * load-more as the list scrolls. onResume and onRefresh reset the page to 1, and the scroll
 * listener raises it, before each calls callBookingRequestService. The response handler adds the
 * parsed rows to arrRequest, which the adapter shares, or shows the empty view. The page,
 * isLoading and totalCount fields carry this state between requests and scroll callbacks.
 */
package com.telvodex.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.telvodex.R
import com.telvodex.adapter.RequestsAdapter
import com.telvodex.model.BookingRequests
import com.telvodex.utils.LoadMoreScrollListener
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.RetrofitResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONObject

import retrofit2.Call

class RequestsFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    lateinit var rootView: View
    /**
     * Backing list handed to RequestsAdapter, so it is changed in place and then followed by
     * notifyDataSetChanged rather than replaced.
     */
    private var arrRequest = ArrayList<BookingRequests>()
    lateinit var requestsAdapter: RequestsAdapter
    private var isLoading = false
    private var page = 1
    /**
     * Total number of rows the server reports; load-more stops once arrRequest holds this many.
     */
    private var totalCount = 0
    private var isProgressbar = true
    lateinit var currActivity: Activity
    /**
     * Sent as the first argument of getBookingRequestList on every request.
     */
    private var status = 3
    lateinit var currContext: Context

    companion object {
        fun create(): RequestsFragment {
            return RequestsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_my_cars, container, false)
        // Throws if the fragment is not attached; the activity and context are cached for the
        // response callback.
        currActivity = activity!!
        currContext = context!!
        rootView.findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener(this)
        setRecyclerView()
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Starts again from page 1, so the reload replaces the rows.
        page = 1
        callBookingRequestService()
    }

    /**
     * Clears the rows and redraws before the request so old rows are not shown during the reload,
     * and passes isProgressbar false for this and later calls.
     */
    override fun onRefresh() {
        arrRequest.clear()
        requestsAdapter.notifyDataSetChanged()
        page = 1
        isProgressbar = false
        callBookingRequestService()
    }

    private fun callBookingRequestService() {
        val call: Call<String> = APIClient.getClient().getBookingRequestList(status, page)
        APIClient.getResponse(call, currActivity, this, isProgressbar, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    // A page-1 response comes from a first load or refresh, so the swipe spinner
                    // is stopped; any later page hides the load_more footer instead.
                    if (page == 1)
                        rootView.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                    else
                        rootView.findViewById<LinearLayout>(R.id.load_more).visibility = View.GONE

                    isLoading = false

                    val jsonObject = JSONObject(response)
                    val dataObject = jsonObject.optJSONObject("data")
                    val jsonArray = dataObject.optJSONArray("data")
                    // Parsed on every page, so the load-more limit follows the latest count from
                    // the server.
                    totalCount = dataObject.optString("total").toInt()


                    if (jsonArray != null && jsonArray.length() > 0) {
                        val listType = object : TypeToken<ArrayList<BookingRequests>>() {}.type
                        // Clearing here on page 1 lets onResume reload without duplicating rows,
                        // since onResume does not clear the list itself.
                        if (page == 1)
                            arrRequest.clear()
                        arrRequest.addAll(Gson().fromJson(jsonArray.toString(), listType))
                        rootView.findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
                        requestsAdapter.notifyDataSetChanged()
                    } else {
                        rootView.findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
                        rootView.findViewById<TextView>(R.id.tv_empty).text = currActivity.getString(R.string.data_not_found)
                        rootView.findViewById<ImageView>(R.id.ivDataNotFound).setImageResource(R.drawable.car_placeholder)
                        rootView.findViewById<TextView>(R.id.tv_empty).setTextColor(ContextCompat.getColor(currActivity, R.color.colorTextHint))

                    }
                }
            }
        })
    }

    private fun setRecyclerView() {
        val mLayout = LinearLayoutManager(currActivity)
        rootView.findViewById<RecyclerView>(R.id.recycler).layoutManager = mLayout

        requestsAdapter = RequestsAdapter(currActivity, arrRequest)
        rootView.findViewById<RecyclerView>(R.id.recycler).adapter = requestsAdapter

        //Adding Pagination ScrollListener
        rootView.findViewById<RecyclerView>(R.id.recycler).addOnScrollListener(object : LoadMoreScrollListener(mLayout) {
            override fun onLoadMore(pages: Int, totalItemsCount: Int, view: RecyclerView?) {
                // Requests the next page only while no response is pending and rows remain; for
                // example, with totalCount 25 and 10 rows loaded, page goes from 1 to 2.
                if (!isLoading && arrRequest.size < totalCount) {
                    page++
                    isProgressbar = false
                    callBookingRequestService()
                }
            }
        })
    }

}
