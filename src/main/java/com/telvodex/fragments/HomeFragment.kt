/*
 * Shows a dashboard screen. On each resume it fetches dashboard data from the server, parses the
 * response's "data" object with Gson, and fills in booking counts, earnings and a six-bar monthly
 * chart. onCreateView must run first, because it sets rootView, currActivity and currContext,
 * which the service callback and the click handler use. The label, barData and arrMonth lists are
 * fields reused across refreshes, so each refresh clears them before refilling. Two buttons go
 * through onClick to open the bookings screen or an app store listing.
 */
package com.telvodex.fragments

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telvodex.R
import com.telvodex.activities.TotalBookingActivity
import com.telvodex.content.DummyContent
import com.telvodex.model.Dashboard
import com.telvodex.model.Months
import com.telvodex.utils.AppPreferences
import com.telvodex.utils.AppSession
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.RetrofitResponse
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.utils.ColorTemplate
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import com.telvodex.utils.AppUtils

class HomeFragment : Fragment(), View.OnClickListener {
    /**
     * Replaced by each parsed response; the freshly parsed object is also passed straight to
     * setDashboardDetails.
     */
    private var dashboard = Dashboard()

    lateinit var currActivity: Activity

    lateinit var currContext: Context

    lateinit var rootView: View

    /**
     * X-axis labels for the chart; the label at index i belongs to the BarEntry whose x index is
     * i.
     */
    private val label = ArrayList<String>()
    private val barData = ArrayList<BarEntry>()
    /**
     * Month table from DummyContent, used to map a server date's English month name to its display
     * name.
     */
    private val arrMonth = ArrayList<Months>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_home, container, false)

        // The !! throws if the fragment is not attached; these fields are set here, before
        // onResume starts the service that reads them.
        currActivity = activity!!
        currContext = context!!

        setListener()

        return rootView
    }

    override fun onResume() {
        super.onResume()

        // Fetching in onResume refreshes the figures every time the screen returns to the
        // foreground, not only when it is first created.
        callDashBoardService()
    }

    private fun callDashBoardService() {
        val service = APIClient.getClient().getDashboardDetails()

        APIClient.getResponse(service, currActivity, this, true, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                response?.let {
                    // Only the "data" object of the response is mapped onto Dashboard.
                    val jsonObj = JSONObject(it).optJSONObject("data")

                    dashboard = Gson().fromJson<Dashboard>(jsonObj.toString(),
                            object : TypeToken<Dashboard>() {}.type)

                    setDashboardDetails(dashboard)
                }

            }
        })

    }

    private fun setDashboardDetails(dashboard: Dashboard) {
        // Clearing before addAll stops the table from growing on repeated resumes, which would
        // give single() below duplicate matches and make it throw.
        arrMonth.clear()
        arrMonth.addAll(DummyContent.month())

        // Currency comes from the stored user details, not from the dashboard response; the !!
        // throws if no user details are saved.
        val currency = AppPreferences.getInstance(currContext).getUserDetails()!!.currency

        rootView.findViewById<TextView>(R.id.tvOngoing).setText(dashboard.bookings.ongoing)
        rootView.findViewById<TextView>(R.id.tvCanceled).setText(dashboard.bookings.cancelled)
        rootView.findViewById<TextView>(R.id.tvCompleted).setText(dashboard.bookings.completed)
        rootView.findViewById<TextView>(R.id.tvCurrency).setText(currency.toString())
        rootView.findViewById<TextView>(R.id.tvTotalEarning).setText(dashboard.totalEarning)
        rootView.findViewById<TextView>(R.id.tvCurrency1).setText(currency.toString())
        // referralEarning is converted to Double and formatted by AppUtils before display.
        rootView.findViewById<TextView>(R.id.tvRefEarning).setText(AppUtils.convertDoubleToString(dashboard.referralEarning.toDouble()).toString())

        // Graph stats are listed in reverse of the chart's left-to-right order
        val month5Name = AppUtils.convertDateFormat(dashboard.graphStats.dates[5], AppUtils.serverGraphMonthFormat, AppUtils.targetGraphMonthFormat)
        // Each server date is reformatted from the server graph format to the target month format,
        // and the result is matched against Months.enName below.
        val month4Name = AppUtils.convertDateFormat(dashboard.graphStats.dates[4], AppUtils.serverGraphMonthFormat, AppUtils.targetGraphMonthFormat)
        val month3Name = AppUtils.convertDateFormat(dashboard.graphStats.dates[3], AppUtils.serverGraphMonthFormat, AppUtils.targetGraphMonthFormat)
        val month2Name = AppUtils.convertDateFormat(dashboard.graphStats.dates[2], AppUtils.serverGraphMonthFormat, AppUtils.targetGraphMonthFormat)
        val month1Name = AppUtils.convertDateFormat(dashboard.graphStats.dates[1], AppUtils.serverGraphMonthFormat, AppUtils.targetGraphMonthFormat)
        val month0Name = AppUtils.convertDateFormat(dashboard.graphStats.dates[0], AppUtils.serverGraphMonthFormat, AppUtils.targetGraphMonthFormat)

        // single throws if no entry, or more than one entry, in arrMonth has this English name, so
        // the target format must produce exactly the enName values from DummyContent.
        val month5 = arrMonth.single { it.enName == month5Name }
        val month4 = arrMonth.single { it.enName == month4Name }
        val month3 = arrMonth.single { it.enName == month3Name }
        val month2 = arrMonth.single { it.enName == month2Name }
        val month1 = arrMonth.single { it.enName == month1Name }
        val month0 = arrMonth.single { it.enName == month0Name }


        // Clears the previous values so old bars are not kept when the chart is refilled.
        if (rootView.findViewById<BarChart>(R.id.barChart).data != null) {
            rootView.findViewById<BarChart>(R.id.barChart).data.clearValues()
        }
        // The bars rise over 5000 ms. Scaling and pinch zoom are turned off so the six bars stay
        // fixed.
        rootView.findViewById<BarChart>(R.id.barChart).animateY(5000)
        rootView.findViewById<BarChart>(R.id.barChart).invalidate()
        rootView.findViewById<BarChart>(R.id.barChart).setScaleEnabled(false)
        rootView.findViewById<BarChart>(R.id.barChart).setPinchZoom(false)

        label.clear()

        // Label language follows AppSession.locale: "en" uses enName, and any other value uses the
        // localized name.
        if (AppSession.locale == "en") {
            label.add(month5.enName)
            label.add(month4.enName)
            label.add(month3.enName)
            label.add(month2.enName)
            label.add(month1.enName)
            label.add(month0.enName)
        } else {
            label.add(month5.name)
            label.add(month4.name)
            label.add(month3.name)
            label.add(month2.name)
            label.add(month1.name)
            label.add(month0.name)
        }

        barData.clear()

        // BarEntry takes the value, then the x index. figures[5] goes to index 0, matching
        // month5's label at label index 0, and figures[0] goes to index 5 with month0. Each bar
        // therefore lines up with its month.
        barData.add(BarEntry(dashboard.graphStats.figures[5].toFloat(), 0))
        barData.add(BarEntry(dashboard.graphStats.figures[4].toFloat(), 1))
        barData.add(BarEntry(dashboard.graphStats.figures[3].toFloat(), 2))
        barData.add(BarEntry(dashboard.graphStats.figures[2].toFloat(), 3))
        barData.add(BarEntry(dashboard.graphStats.figures[1].toFloat(), 4))
        barData.add(BarEntry(dashboard.graphStats.figures[0].toFloat(), 5))


        // The legend text for the data set comes from a string resource.
        val barDataSet = BarDataSet(barData, getString(R.string.amount_in_sar))
        barDataSet.setColors(ColorTemplate.COLORFUL_COLORS)

        // Pairs the six labels with the data set; entry indexes 0 to 5 refer to these label
        // positions.
        val barData = BarData(label, barDataSet)
        rootView.findViewById<BarChart>(R.id.barChart).data = barData
        rootView.findViewById<BarChart>(R.id.barChart).setDrawBarShadow(false)
        rootView.findViewById<BarChart>(R.id.barChart).setDrawHighlightArrow(false)
        rootView.findViewById<BarChart>(R.id.barChart).setDrawValueAboveBar(true)
        rootView.findViewById<BarChart>(R.id.barChart).setDescription("")

        rootView.findViewById<BarChart>(R.id.barChart).setDrawGridBackground(false)
        rootView.findViewById<BarChart>(R.id.barChart).setDrawMarkerViews(false)

        val rightAxis = rootView.findViewById<BarChart>(R.id.barChart).axisRight
        // Hides the right axis so values are shown on one axis only.
        rightAxis.isEnabled = false
        rightAxis.setGranularityEnabled(true)
        rightAxis.isForceLabelsEnabled()
        rightAxis.setDrawGridLines(true)

        val xAxis = rootView.findViewById<BarChart>(R.id.barChart).xAxis
        xAxis.setDrawGridLines(true)
        // Month labels are drawn under the bars.
        xAxis.position = XAxis.XAxisPosition.BOTTOM

    }

    private fun setListener() {
        rootView.findViewById<TextView>(R.id.btnBookings).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.btnDownloadApp).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Listeners are set only on the two buttons in setListener, so v is one of those two
        // views.
        when (v!!.id) {
            R.id.btnBookings -> TotalBookingActivity.open(currActivity)

            R.id.btnDownloadApp -> {
                try {
                    // First tries the store app's URI. If no activity can handle it,
                    // ActivityNotFoundException triggers the web page for the same listing.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.everideuser")))
                } catch (e: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.everideuser")))
                }

            }
        }
    }
}
