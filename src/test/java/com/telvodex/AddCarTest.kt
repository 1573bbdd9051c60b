/*
 * Drives a full car listing end to end under Robolectric against the server AppHost starts. The
 * test signs in, opens the add-car screen from home, fills every field, attaches photos, submits,
 * then opens the car list. Along the way it checks validation, the map picker round trip, photo
 * slot handling and the exact values the server stores. Conditions that depend on server replies
 * are waited on with AppHost.await.
 */
package com.telvodex

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.SeekBar
import android.widget.TextView
import com.telvodex.activities.AddYourCarActivity
import com.telvodex.activities.HomeActivity
import com.telvodex.activities.MapsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.telvodex.CarUi.pick
import com.telvodex.CarUi.row
import com.telvodex.CarUi.tap
import com.telvodex.TestSteps.home
import com.telvodex.TestSteps.pickImage
import com.telvodex.TestSteps.signIn
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AddCarTest {
    /**
     * A fresh server is started for each test instance, and stop() shuts it down after each test.
     */
    private val server = AppHost.start()
    private lateinit var add: AddYourCarActivity

    @After fun stop() = server.shutdown()

    /**
     * Looks up views on the add-car screen, with the view type taken from the call site.
     */
    private fun <T : View> v(id: Int): T = add.findViewById(id)

    /**
     * Clicking a slot starts the image pick, and pickImage completes it on the same activity.
     */
    private fun photo(slot: Int) {
        v<View>(slot).performClick()
        pickImage(add)
    }

    @Test
    fun listCarReachesServerAndMyCars() {
        signIn()
        val home = home().get()
        home.findViewById<View>(R.id.iVListYourCar).performClick()
        // The add-car screen is built from the intent home started, so it gets the same extras a
        // real launch would.
        add = Robolectric.buildActivity(AddYourCarActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // Waits for the server's cities, features and required documents. The selections below use
        // row positions in these lists.
        assertTrue(AppHost.await { v<RecyclerView>(R.id.rvcity).adapter!!.itemCount == 4 && v<RecyclerView>(R.id.rvCarFeatures).adapter!!.itemCount == 6 })
        assertTrue(AppHost.await { v<RecyclerView>(R.id.rvRequiredDocument).adapter!!.itemCount == 4 })
        v<View>(R.id.btnListYourCar).performClick()
        // Submitting the empty form shows the brand error.
        assertEquals(add.getString(R.string.select_brand_name), v<TextView>(R.id.tvBrandNameError).text)

        // pick opens a picker and chooses the given row. The chosen ids show up in the posted car
        // as brandId 2, modelId 4, variantId 11 and colorId 4.
        pick(add, R.id.rlBrandName, 1)
        pick(add, R.id.rlModel, 1)
        pick(add, R.id.rlVarient, 1)
        pick(add, R.id.rlColor, 3)
        // Derived from the current year, so the test does not depend on when it runs.
        val year = Calendar.getInstance().get(Calendar.YEAR) - 2
        v<View>(R.id.rlProductionYear).performClick()
        // Sets the number picker directly and confirms with btnSet.
        ShadowDialog.getLatestDialog().run { findViewById<NumberPicker>(R.id.numberPicker1).value = year; findViewById<View>(R.id.btnSet).performClick() }
        assertEquals("Orvane Glide Sport Red $year", listOf(R.id.tvBrandName, R.id.tvModel, R.id.tvVarient, R.id.tvColor, R.id.tvProductionYear).joinToString(" ") { v<TextView>(it).text })
        v<EditText>(R.id.etCarName).setText("Glide for rent")
        tap(v(R.id.rvFuelType), 1)
        v<View>(R.id.btnManual).performClick()
        v<View>(R.id.btnDrop).performClick()
        v<EditText>(R.id.etPerDayPrice).setText("120")
        v<SeekBar>(R.id.sbTotalRun).progress = 42000
        v<EditText>(R.id.etMileage).setText("14")
        v<EditText>(R.id.etSecurityAmount).setText("7500")
        v<SeekBar>(R.id.sbDriverPerDayLimit).progress = 300
        v<EditText>(R.id.etAdditionalRate).setText("25")
        v<EditText>(R.id.etDelayCharge).setText("10")
        // Typing 120 in the price field moves sbPricePerDay to 120.
        assertEquals(120, v<SeekBar>(R.id.sbPricePerDay).progress)
        // Moving the seek bars writes their values into the matching text fields.
        assertEquals("42000 300", v<TextView>(R.id.etTotalRun).text.toString() + " " + v<TextView>(R.id.etDriveLimit).text)
        // Document rows 0 and 2 become documentIds [1, 3] in the posted car, and city rows 0 and 2
        // likewise give cityIds [1, 3].
        tap(v(R.id.rvRequiredDocument), 0, 2)
        // Feature rows 1 and 4 give ids 2 and 5. The posted featureIds [2, 5, 7] also include the
        // feature added below.
        tap(v(R.id.rvCarFeatures), 1, 4)
        tap(v(R.id.rvcity), 0, 2)
        v<View>(R.id.ivAddNonListedFeatures).performClick()
        ShadowDialog.getLatestDialog().run { findViewById<EditText>(R.id.etNonListedFeatures1).setText("Roof rack"); findViewById<View>(R.id.btnAddNow).performClick() }
        // The new feature is appended as row 6, making seven rows.
        assertTrue(AppHost.await { v<RecyclerView>(R.id.rvCarFeatures).adapter!!.itemCount == 7 })
        assertEquals("Roof rack", row(v(R.id.rvCarFeatures), 6, R.id.tvFeatures))

        val lm = add.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPSTracker in MapsActivity reads this GPS fix. The expected address is the "lat, lng"
        // fallback, so no geocoder address is produced here.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.95; longitude = 35.91 })
        v<View>(R.id.llLocation).performClick()
        v<View>(R.id.llLocation).performClick()
        // The map screen is built from the for-result intent, and its result is handed back to the
        // add-car screen by hand.
        val mapIntent = shadowOf(add).nextStartedActivityForResult.intent
        val map = Robolectric.buildActivity(MapsActivity::class.java, mapIntent).setup().get()
        map.findViewById<View>(R.id.btnConfirm).performClick()
        shadowOf(add).receiveResult(mapIntent, shadowOf(map).resultCode, shadowOf(map).resultIntent)
        assertEquals("31.95, 35.91", v<TextView>(R.id.etAddress).text.toString())

        v<View>(R.id.llYes).performClick()
        photo(R.id.llUploadPolicyPhoto)
        v<View>(R.id.rlInsuranceExpDate).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run { updateDate(2027, 4, 9); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        AppHost.pass(0)
        // DatePickerDialog months start at 0, so month 4 is May: shown as "09-05-2027" and posted
        // as 2027-05-09.
        assertEquals("09-05-2027", v<TextView>(R.id.tvExpDate).text)
        // photos added out of order: each delete removes its own slot's photo
        photo(R.id.llCarPhoto2)
        photo(R.id.llCarPhoto1)
        v<View>(R.id.ivDelete1).performClick()
        // After deleting slot 1, the one part left is still named images[1].
        assertTrue(add.arrCarImage.single().headers().toString().contains("name=\"images[1]\""))
        v<View>(R.id.ivDelete2).performClick()
        assertTrue(add.arrCarImage.isEmpty())
        photo(R.id.llCarPhoto1)
        photo(R.id.llCarPhoto2)
        // Picking slot 2 again replaces its photo rather than adding one, so the car posts 2
        // images.
        photo(R.id.llCarPhoto2)
        photo(R.id.llLicenseImage)
        // Once slot 2 holds a photo, its add icon is hidden.
        assertEquals(View.GONE, v<View>(R.id.ivAdd2).visibility)
        v<EditText>(R.id.etDescription).setText("Family car with roof rack")
        val before = server.cars.size
        v<View>(R.id.btnListYourCar).performClick()
        // Waits until the server holds one more car and the add screen is finishing.
        assertTrue(AppHost.await { server.cars.size == before + 1 && add.isFinishing })
        val c = server.cars.last()
        // Puts every posted field in one string in template order, so a mismatch shows which value
        // moved.
        assertEquals("2 4 11 4 $year Glide for rent 1 2027-05-09 2 120 42000 14 7500 [1, 3] [2, 5, 7] [1, 3] 300 25 10 Family car with roof rack 31.95, 35.91 31.95 35.91 2 2 2",
            with(c) { "$brandId $modelId $variantId $colorId $modelYear $name $hasFullInsurance $insuranceExpirationDate $pickupType $price $totalRun $milage $securityAmount $documentIds $featureIds $cityIds $driveLimit $additionalRate $delayCharge $description $pickupLocation $pickupLatitude $pickupLongitude $fuelType $engineType ${images.size}" })
        // The policy and licence photos are sent apart from the car images.
        assertTrue(c.policyImage.isNotEmpty() && c.licenseImage.isNotEmpty())
        // The added feature is also created on the server.
        assertTrue(server.features.any { it.asJsonObject["name"].asString == "Roof rack" })

        // Finishing the add screen started HomeActivity; the list checked is in the fragment
        // inside R.id.container.
        val home2 = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(add).nextStartedActivity).setup().get()
        val cars = home2.supportFragmentManager.findFragmentById(R.id.container)!!.view!!.findViewById<RecyclerView>(R.id.recycler)
        // Three cars, with the new one first, named from brand, model, variant and year.
        assertTrue(AppHost.await { cars.adapter!!.itemCount == 3 })
        assertEquals("Orvane Glide Sport $year", row(cars, 0, R.id.tvVehicleName))
    }
}
