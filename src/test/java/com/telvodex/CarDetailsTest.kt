/*
 * Follows a car from the owner's My Car list into its details screen, its gallery and its
 * deletion, and then checks that a car with no offer hides the offer row. The home controller is
 * kept so home can be paused and resumed, which reloads the car list after the delete. Screens
 * started by taps are rebuilt from the shadow's next started intent. Expected values are the
 * host's car data.
 */
package com.telvodex

import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.telvodex.activities.CarDetailsActivity
import com.telvodex.activities.CarGalleryActivity
import com.telvodex.CarUi.item
import com.telvodex.CarUi.row
import com.telvodex.TestSteps.home
import com.telvodex.TestSteps.signIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CarDetailsTest {
    private val server = AppHost.start()

    @After fun stop() = server.shutdown()

    /**
     * Reads one text view from every row of a list through CarUi.row, in adapter order.
     */
    private fun texts(list: RecyclerView, id: Int) = (0 until list.adapter!!.itemCount).map { row(list, it, id) }

    @Test
    fun detailsGalleryAndDelete() {
        signIn()
        val homeRun = home()
        val home = homeRun.get()
        home.findViewById<View>(R.id.llMyCar).performClick()
        // Lets the fragment transaction run, so the container fragment has a view to search.
        AppHost.pass(0)
        val cars = home.supportFragmentManager.findFragmentById(R.id.container)!!.view!!.findViewById<RecyclerView>(R.id.recycler)
        assertTrue(AppHost.await { cars.adapter!!.itemCount == 2 })
        // Row 1 is the car titled "Zarin Dune Base 2021".
        item(cars, 1).performClick()
        val details = Robolectric.buildActivity(CarDetailsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val title = details.findViewById<TextView>(R.id.tvTitle)
        assertTrue(AppHost.await { title.text == "Zarin Dune Base 2021" })
        // The car's cities are joined by a comma with no space.
        assertEquals("Amman,Irbid", details.findViewById<TextView>(R.id.tvCity).text)
        assertEquals("Jun 30 2027", details.findViewById<TextView>(R.id.tvInsuaranceExpirationDate).text)
        assertEquals(listOf("Air conditioning", "Navigation", "Bluetooth"), texts(details.findViewById(R.id.rvCarFeatures), R.id.tvFeatures))
        assertEquals(listOf("Driving licence", "National ID"), texts(details.findViewById(R.id.rvDocuments), R.id.tvDocumentsName))
        assertEquals(listOf("Great car", "Good", "Nice owner"), texts(details.findViewById(R.id.rvComments), R.id.tvTitle))
        // The offer text ends with a space.
        assertTrue(AppHost.texts(details).containsAll(listOf("Hired by: 3 people", "10% on 7 day booking ", "JOD 100", "Pick-up", "Automatic", "Petrol", "White")))

        val banner = details.findViewById<ViewPager>(R.id.vpBanner)
        assertEquals(2, banner.adapter!!.count)
        // Moving to page 1 and letting work run makes that page's fragment the one with
        // userVisibleHint set, so its banner is the one tapped.
        banner.currentItem = 1
        AppHost.pass(0)
        details.supportFragmentManager.fragments.first { it.userVisibleHint }.view!!.findViewById<View>(R.id.ivBanner).performClick()
        val gallery = Robolectric.buildActivity(CarGalleryActivity::class.java, shadowOf(details).nextStartedActivity).setup().get()
        val pager = gallery.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(2, pager.adapter!!.count)
        // The gallery opens on the page that was tapped in the banner.
        assertEquals(1, pager.currentItem)

        details.findViewById<View>(R.id.btnDelete).performClick()
        // Confirms the delete in the dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_yes).performClick()
        assertTrue(AppHost.await { details.isFinishing })
        // The host no longer holds a car with id 1.
        assertTrue(server.cars.none { it.id == 1 })
        // Pausing and resuming home reloads the list, which now holds one car.
        homeRun.pause().resume()
        assertTrue(AppHost.await { cars.adapter!!.itemCount == 1 })
        assertEquals("Orvane Metro Sport 2020", row(cars, 0, R.id.tvVehicleName))
        // a car with no offer set shows no offer row
        server.cars.first { it.id == 2 }.apply { offerDays = ""; offerPercentage = "" }
        // The remaining car is opened again after its offer values were emptied on the host.
        item(cars, 0).performClick()
        val plain = Robolectric.buildActivity(CarDetailsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        assertTrue(AppHost.await { plain.findViewById<TextView>(R.id.tvTitle).text == "Orvane Metro Sport 2020" })
        assertEquals(View.GONE, plain.findViewById<View>(R.id.llOffer).visibility)
    }
}
