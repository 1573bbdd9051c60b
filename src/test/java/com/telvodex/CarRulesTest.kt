/*
 * Exercises the add-car form: seek bars and amount fields that mirror each other within bounds,
 * validation errors on submit, and pickers that clear the pickers that depend on them. A last test
 * checks the search filters of the city and country adapters on their own. open() signs in, builds
 * the form and waits until the city list holds 4 rows, since the validation test taps a city.
 */
package com.telvodex

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import com.telvodex.activities.AddYourCarActivity
import com.telvodex.adapter.CityAdapter
import com.telvodex.adapter.CountryAdapter
import com.telvodex.model.City
import com.telvodex.model.Country
import com.telvodex.CarUi.pick
import com.telvodex.CarUi.tap
import com.telvodex.TestSteps.signIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CarRulesTest {
    private val server = AppHost.start()

    @After
    fun stop() = server.shutdown()

    private fun open(): AddYourCarActivity {
        signIn()
        val add = Robolectric.buildActivity(AddYourCarActivity::class.java).setup().get()
        // The city list fills from the host, so the form is returned only once all 4 cities are
        // in.
        assertTrue(AppHost.await { add.findViewById<RecyclerView>(R.id.rvcity).adapter!!.itemCount == 4 })
        return add
    }

    @Test
    fun seekBarsAndFieldsKeepInStepWithinBounds() {
        val add = open()
        fun t(id: Int) = add.findViewById<TextView>(id).text.toString()
        val price = add.findViewById<EditText>(R.id.etPerDayPrice)
        val bar = add.findViewById<SeekBar>(R.id.sbPricePerDay)
        // The per-day price range runs from 0 to 5000.
        assertEquals("JOD 0 JOD 5000", t(R.id.tvPerDayMinPrice) + " " + t(R.id.tvPerDayMaxPrice))
        price.setText("120")
        // Typing a price moves the bar to the same value, and moving the bar writes its value into
        // the field.
        assertEquals(120, bar.progress)
        bar.progress = 300
        assertEquals("300", price.text.toString())
        // 6000 is above the 5000 maximum, so both the bar and the field reset to 0 and an
        // invalid-value toast appears.
        price.setText("6000")
        assertEquals("0 0", "${bar.progress} ${price.text}")
        assertEquals(add.getString(R.string.invalid_value), ShadowToast.getTextOfLatestToast())
        price.setText("45")
        // Emptying the field sets the bar back to 0.
        price.setText("")
        assertEquals(0, bar.progress)
        // bars with a floor start at it and fall back to it
        assertEquals("5000 5000 5 5", "${t(R.id.etSecurityAmount)} ${add.findViewById<SeekBar>(R.id.sbSecutityAmount).progress} ${t(R.id.etDriveLimit)} ${add.findViewById<SeekBar>(R.id.sbDriverPerDayLimit).progress}")
        add.findViewById<EditText>(R.id.etDriveLimit).setText("300")
        // 300 is taken, but 2000 is not; the field falls back to the floor 5, not to the previous
        // 300.
        add.findViewById<EditText>(R.id.etDriveLimit).setText("2000")
        assertEquals("5", t(R.id.etDriveLimit))
        // The total-run bar accepts 500000 and writes it into its field.
        add.findViewById<SeekBar>(R.id.sbTotalRun).progress = 500000
        assertEquals("500000", t(R.id.etTotalRun))
    }

    @Test
    fun addCarValidation() {
        val add = open()
        fun click(id: Int) = add.findViewById<View>(id).performClick()
        fun shown(vararg ids: Int) = ids.map { add.findViewById<View>(it).visibility == View.VISIBLE }
        // Model cannot be picked before a brand, and variant not before a brand and a model; both
        // are refused by toast.
        click(R.id.rlModel)
        assertEquals(add.getString(R.string.select_brand_name_first), ShadowToast.getTextOfLatestToast())
        click(R.id.rlVarient)
        assertEquals(add.getString(R.string.select_brand_name_and_model_first), ShadowToast.getTextOfLatestToast())
        val insurance = intArrayOf(R.id.tvInsurancePhotoError, R.id.tvLicensePhotoError, R.id.tvExpDateError)
        val rest = intArrayOf(R.id.tvBrandNameError, R.id.tvModelError, R.id.tvVarientError, R.id.tvColorError, R.id.tvProductionError, R.id.tvCarNameError,
            R.id.tvDescriptionError, R.id.tvAddressError, R.id.tvcityErrors, R.id.tvFuelTypeError, R.id.tvPickTypeError)
        // Choosing no insurance hides the policy photo and expiry date sections.
        click(R.id.llNo)
        assertEquals(listOf(false, false), shown(R.id.llUploadPolicyPhoto, R.id.rlInsuranceExpDate))
        // an emptied amount field is read as its bar's value
        add.findViewById<EditText>(R.id.etPerDayPrice).setText("")
        click(R.id.btnListYourCar)
        // All 11 general errors show; the three insurance errors stay hidden while "No" is chosen,
        // and the gear type error is hidden too.
        assertEquals(List(11) { true } + List(3) { false } + false, shown(*rest, *insurance, R.id.tvGearTypeError))
        assertEquals(add.getString(R.string.select_city), add.findViewById<TextView>(R.id.tvcityErrors).text)
        // Choosing "Yes" brings back the insurance fields, so their errors show on the next
        // submit.
        click(R.id.llYes)
        add.findViewById<EditText>(R.id.etCarName).setText("My car")
        // A description of a single space still counts as empty; its error shows on the next
        // submit.
        add.findViewById<EditText>(R.id.etDescription).setText(" ")
        click(R.id.btnPick)
        // Picks the first fuel type and the second city, so their errors clear.
        tap(add.findViewById(R.id.rvFuelType), 0)
        tap(add.findViewById(R.id.rvcity), 1)
        // a changed variant clears the colour, a changed model the variant, a changed brand the model and variant
        pick(add, R.id.rlBrandName, 1)
        pick(add, R.id.rlModel, 1)
        pick(add, R.id.rlColor, 0)
        pick(add, R.id.rlVarient, 1)
        // Changing the model after the variant and colour were set clears both, so only the
        // variant and colour errors show.
        pick(add, R.id.rlModel, 0)
        click(R.id.btnListYourCar)
        assertEquals(listOf(false, true, true), shown(R.id.tvModelError, R.id.tvVarientError, R.id.tvColorError))
        pick(add, R.id.rlVarient, 0)
        // Picking a variant and then changing the brand clears the model and the variant again.
        pick(add, R.id.rlBrandName, 0)
        click(R.id.btnListYourCar)
        assertEquals(List(5) { false }, shown(R.id.tvBrandNameError, R.id.tvCarNameError, R.id.tvcityErrors, R.id.tvFuelTypeError, R.id.tvPickTypeError))
        // Model, variant, description and the three insurance errors still show, and the policy
        // photo error asks for the insurance photo.
        assertEquals(List(6) { true }, shown(R.id.tvModelError, R.id.tvVarientError, R.id.tvDescriptionError, *insurance))
        assertEquals(add.getString(R.string.upload_policy_insuarnce_photo), add.findViewById<TextView>(R.id.tvInsurancePhotoError).text)
    }

    @Test
    fun cityAndCountryFilters() {
        // A plain activity serves only as the adapters' context.
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun city(name: String, en: String) = City().apply { cityName = name; enCityName = en }
        val cities = CityAdapter(act, null, arrayListOf(city("عمّان", "Amman"), city("إربد", "Irbid"), city("Al Salt", "Salt")))
        fun c(q: String) = cities.apply { filter(q) }.arrCity.map { it.enCityName }
        // Filtering matches the Arabic name by prefix, "SALT" matches "Salt" regardless of case,
        // and "irb" matches the English name; an empty query restores all 3 cities.
        assertEquals(listOf("Irbid"), c("إرب"))
        assertEquals(listOf("Salt"), c("SALT"))
        assertEquals(listOf("Irbid"), c("irb"))
        assertEquals(listOf<String>(), c("x"))
        assertEquals(3, c("").size)
        fun country(name: String, en: String, dial: Int) = Country().apply { countryName = name; enCountryName = en; dialCode = dial }
        val countries = CountryAdapter(act, null, arrayListOf(country("الأردن", "Jordan", 962), country("الإمارات", "UAE", 971), country("مصر", "Egypt", 20)))
        fun k(q: String) = countries.apply { filter(q) }.arrCountry.map { it.enCountryName }
        // The country filter also matches dial codes as text: "97" matches only 971, and "9"
        // matches 962 and 971 but not 20.
        assertEquals(listOf("UAE"), k("97"))
        assertEquals(listOf("Jordan", "UAE"), k("9"))
        assertEquals(listOf("Egypt"), k("مصر"))
        assertEquals(3, k("").size)
        // The adapter's item count follows the filtered list, which holds all 3 countries after
        // the empty query.
        assertEquals(3, countries.itemCount)
    }
}
