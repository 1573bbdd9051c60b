/*
 * Shows a paged list of the user's vehicles, loading each page from the web API into one shared
 * list. onCreateView sets up swipe-to-refresh and the recycler. onResume and onRefresh restart at
 * page 1, while the scroll listener advances the page and asks for the next one. Every load goes
 * through callMyVehicleService, whose callback parses the response, updates totalCount and fills
 * arrMyCar. arrMyCar is passed to the adapter and then changed in place, so each change is
 * followed by notifyDataSetChanged.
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
import com.telvodex.adapter.MyCarsAdapter
import com.telvodex.model.MyCars
import com.telvodex.utils.LoadMoreScrollListener
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.RetrofitResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONObject

class MyCarsFragment : Fragment() ,SwipeRefreshLayout.OnRefreshListener {

    lateinit var rootView: View
    lateinit var currActivity: Activity
    lateinit var currContext: Context


    lateinit var adapterMycar: MyCarsAdapter

    private var isLoading: Boolean = false
    /**
     * Total reported by the server, compared with the list size to decide whether more pages
     * exist. It starts at 0, so load-more does nothing before the first response arrives.
     */
    private var totalCount: Int = 0
    private var arrMyCar = ArrayList<MyCars>()

    /**
     * One-based page sent with the next request. The callback reads it again when the response
     * arrives, to choose between stopping the refresh spinner and hiding the load-more footer.
     */
    private var page = 1
    private var isProgressbar = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView=inflater.inflate(R.layout.fragment_my_cars, container, false)

        currActivity = activity!!
        currContext = context!!

        rootView.findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener(this)
        setRecyclerView()
        return rootView
    }

    /**
     * The list is cleared and the adapter notified first, so old rows disappear at once. The
     * progress bar is turned off because the swipe spinner already shows activity.
     */
    override fun onRefresh() {
        arrMyCar.clear()
        adapterMycar.notifyDataSetChanged()
        page = 1
        isProgressbar = false
        callMyVehicleService()
    }

    fun setRecyclerView(){

        val linearLayoutManager = LinearLayoutManager(currActivity)
        rootView.findViewById<RecyclerView>(R.id.recycler).layoutManager = linearLayoutManager
        adapterMycar = MyCarsAdapter(currActivity,arrMyCar)
        rootView.findViewById<RecyclerView>(R.id.recycler).adapter = adapterMycar

        rootView.findViewById<RecyclerView>(R.id.recycler)
                .addOnScrollListener(object : LoadMoreScrollListener(linearLayoutManager) {
                    override fun onLoadMore(pages: Int, totalItemsCount: Int, view: RecyclerView?) {
                        // For example, with totalCount 25 and 10 rows loaded, page becomes 2 and
                        // is requested. Once 25 rows are held, scrolling requests nothing more.
                        if (!isLoading && arrMyCar.size < totalCount) {
                            page++
                            isProgressbar = false
                            callMyVehicleService()
                        }
                    }
                })
    }

    private fun callMyVehicleService(){
        val call = APIClient.getClient()
                .getMyVehicleList(page)
        // isProgressbar is passed as it stands at this moment, so later changes do not affect a
        // request already made.
        APIClient.getResponse(call, currActivity, this, isProgressbar, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    if(page==1) {
                        rootView.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing=false
                    }else{
                        rootView.findViewById<LinearLayout>(R.id.load_more).visibility=View.GONE
                    }

                    isLoading = false
                    var dataParant = JSONObject(response).optJSONObject("data")
                    var dataArray = dataParant.optJSONArray("data")

                    // The total is read as text and parsed, so a non-numeric value throws
                    // NumberFormatException inside the callback.
                    totalCount = dataParant.optString("total").toInt()
                    val type = object : TypeToken<ArrayList<MyCars>>() {}.type

                    if (dataArray != null && dataArray.length() > 0) {
                        // Page 1 replaces the list rather than appending to it, so a reload on
                        // resume does not duplicate rows already shown.
                        if (page == 1) {
                            arrMyCar.clear()
                        }
                        arrMyCar.addAll(Gson().fromJson(dataArray.toString(), type))

                        rootView.findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
                        adapterMycar.notifyDataSetChanged()

                    } else {
                        // An empty later page keeps the empty view hidden, because rows from
                        // earlier pages are still on screen.
                        if (page != 1) {
                            rootView.findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
                            rootView.findViewById<TextView>(R.id.tv_empty).text=currActivity.getString(R.string.data_not_found)
                            rootView.findViewById<ImageView>(R.id.ivDataNotFound).setImageResource(R.drawable.car_placeholder)
                            rootView.findViewById<TextView>(R.id.tv_empty).setTextColor(ContextCompat.getColor(currContext,R.color.colorTextHint))
                        }else{
                            // Only an empty first page shows the placeholder image and the
                            // not-found text.
                            rootView.findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
                            rootView.findViewById<TextView>(R.id.tv_empty).text=currActivity.getString(R.string.data_not_found)
                            rootView.findViewById<ImageView>(R.id.ivDataNotFound).setImageResource(R.drawable.car_placeholder)
                            rootView.findViewById<TextView>(R.id.tv_empty).setTextColor(ContextCompat.getColor(currContext,R.color.colorTextHint))
                        }
                    }

                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume from page 1, so the reload replaces the list. The progress bar
        // shows only until a refresh or load-more first sets isProgressbar to false.
        page = 1
        callMyVehicleService()
    }
}
