/*
 * Robolectric test of the My Cars tab: paging, refresh, and deleting cars from the details screen
 * and from a list row. The test seeds ten cars for owner 1, so the first page holds ten rows and
 * scrolling to the end brings the total to twelve. Deletions are checked against the stub server's
 * car list. The list must reset to page one without duplicates once the screen resumes. CarUi
 * gives the steps rows that may be off screen.
 */
package com.telvodex

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.telvodex.CarUi.item
import com.telvodex.CarUi.row
import com.telvodex.TestSteps.home
import com.telvodex.TestSteps.signIn
import com.telvodex.activities.CarDetailsActivity
import com.telvodex.utils.AppSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.Car

/** UI steps shared by the car tests. */
internal object CarUi {
    /** The row at [pos], scrolling the list to it. */
    fun item(list: RecyclerView, pos: Int): View {
        // AppHost.pass(0) follows the scroll so the row can be laid out before the lookup.
        // findViewHolderForAdapterPosition returns null for a row not laid out, and the !! then
        // throws.
        list.scrollToPosition(pos)
        AppHost.pass(0)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Returns the text of view id in the row at pos, scrolling to it first.
     */
    fun row(list: RecyclerView, pos: Int, id: Int) = item(list, pos).findViewById<TextView>(id).text.toString()

    /** Opens picker [id] until its list has loaded, then taps row [pos]. */
    fun pick(add: Activity, id: Int, pos: Int) {
        // lateinit because the list is assigned inside the await lambda and read after it.
        lateinit var list: RecyclerView
        // Each try opens the picker again. If its list is not visible yet, the dialog is dismissed
        // so the next try opens a fresh one; the last, visible list is the one tapped.
        assertTrue(AppHost.await {
            add.findViewById<View>(id).performClick()
            val d = ShadowDialog.getLatestDialog()
            list = d.findViewById(R.id.recycler)
            (list.visibility == View.VISIBLE).also { if (!it) d.dismiss() }
        })
        item(list, pos).performClick()
    }

    /**
     * Taps each given position in order, scrolling to each first.
     */
    fun tap(list: RecyclerView, vararg pos: Int) = pos.forEach { item(list, it).performClick() }
}

@RunWith(RobolectricTestRunner::class)
class MyCarsTest {
    private val server = AppHost.start()

    @After fun stop() = server.shutdown()

    @Test
    fun myCarsPageRefreshAndDelete() {
        // This seeds ids 100 to 109 for owner 1 at price 20. The fifth argument cycles 13, 14, 15
        // with i % 3, and the year string runs 2010 to 2019, so row 0 is id 109.
        for (i in 0 until 10) server.cars.add(Car(100 + i, 1, 3, 5, 13 + i % 3, "${2010 + i}", 3, price = "20", images = listOf("car1a.png")))
        // With countryId 3 on the owner, rows are expected in AED even though the session currency
        // is set to JOD below.
        server.owners[0].countryId = 3
        signIn()
        // a restarted process starts from the default currency and reads the stored owner back
        AppSession.currency = "JOD"
        val homeRun = home()
        val home = homeRun.get()
        home.findViewById<View>(R.id.llMyCar).performClick()
        AppHost.pass(0)
        val fragment = home.supportFragmentManager.findFragmentById(R.id.container)!!
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.recycler)
        assertTrue(AppHost.await { list.adapter!!.itemCount == 10 })
        assertEquals("Nimbra Breeze Base 2019", row(list, 0, R.id.tvVehicleName))
        assertEquals("AED 20/day", row(list, 0, R.id.tvBookingCost))
        // scrolling to the end loads page 2
        list.scrollToPosition(9)
        // Scrolling to the last of the ten rows must load page 2, bringing the total to twelve.
        assertTrue(AppHost.await { list.adapter!!.itemCount == 12 })
        assertEquals("Zarin Dune Base 2021", row(list, 11, R.id.tvVehicleName))
        // a page-2 car deleted from its details: back on the list, page 1 again, each car once
        item(list, 11).performClick()
        // The details screen is built from the intent the row tap queued.
        val details = Robolectric.buildActivity(CarDetailsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        assertTrue(AppHost.await { details.findViewById<TextView>(R.id.tvTitle).text == "Zarin Dune Base 2021" })
        details.findViewById<View>(R.id.btnDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_yes).performClick()
        assertTrue(AppHost.await { details.isFinishing })
        // Pausing and resuming home stands for returning from details. The list must reload to ten
        // rows, all distinct, without the deleted car.
        homeRun.pause().resume()
        assertTrue(AppHost.await { list.adapter!!.itemCount == 10 })
        val names = (0 until 10).map { row(list, it, R.id.tvVehicleName) }
        assertTrue(names.distinct().size == 10 && "Zarin Dune Base 2021" !in names)
        (fragment as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(AppHost.await { list.adapter!!.itemCount == 10 })
        item(list, 0).findViewById<View>(R.id.ivDelete).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Before confirming, the dialog is showing and car 109 still exists on the server, so
        // deletion waits for yes.
        assertTrue(dialog.isShowing && server.cars.any { it.id == 109 })
        dialog.findViewById<View>(R.id.tv_yes).performClick()
        assertTrue(AppHost.await { server.cars.none { it.id == 109 } && list.adapter!!.itemCount == 9 })
        // With 109 gone, row 0 becomes id 108, the 2018 car.
        assertEquals("Nimbra Breeze Luxury 2018", row(list, 0, R.id.tvVehicleName))
    }
}
