/*
 * Shows one vehicle's details, loaded by the id passed to open(), and lets the user delete that
 * vehicle. onCreate reads the id, sends the detail request, builds the banner pager and wires the
 * click listeners. The response handler parses the vehicle with Gson into carDetails, fills the
 * text views, and appends to the documents, features, banner and comment lists before rebuilding
 * each adapter. currPosition and lastPosition hold pager state for the Previous and Next buttons.
 * The delete dialog calls the delete service, which finishes the activity once a response arrives.
 */
package com.telvodex.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.telvodex.R
import com.telvodex.adapter.CarFeaturesAdapter
import com.telvodex.adapter.CommentsAdapter
import com.telvodex.adapter.DocumentsAdapter
import com.telvodex.adapter.ViewPagerAdapter
import com.telvodex.fragments.BannerFragment
import com.telvodex.model.CarDetails
import com.telvodex.model.CarFeatures
import com.telvodex.model.City
import com.telvodex.model.Comments
import com.telvodex.model.Documents
import com.telvodex.utils.AppPreferences
import com.telvodex.utils.AppSession
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.ApiUtils
import com.telvodex.webapi.RetrofitResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_car_details.*

import org.json.JSONObject

import com.telvodex.utils.AppUtils

class CarDetailsActivity : LocalizeActivity(), View.OnClickListener {

    /**
     * Points at this activity; used as the context for API calls, adapters, preferences and the
     * dialog.
     */
    private var currActivity: Activity = this@CarDetailsActivity

    /**
     * Holds the same object as currActivity; only the layout managers for documents and comments
     * use it.
     */
    private var currContext: Activity = currActivity
    private lateinit var bannerAdapter: ViewPagerAdapter
    private lateinit var commentsAdapter: CommentsAdapter
    private lateinit var carFeaturesAdapter: CarFeaturesAdapter
    private lateinit var documentsAdapter: DocumentsAdapter

    /**
     * Last page index reported by onPageScrolled; btnNext compares it against lastPosition.
     */
    private var currPosition = 0
    private var carId = 0
    /**
     * Set to the banner page count at the end of each setupBanner call.
     */
    private var lastPosition = 0

    private var arrBanner = ArrayList<String>()
    private var arrComments = ArrayList<Comments>()
    private var arrFeatures = ArrayList<CarFeatures>()
    private var carDetails = CarDetails()
    private var arrDocuments = ArrayList<Documents>()

    companion object {
        // Stores the id under the key "id", which onCreate reads back into carId.
        fun open(currActivity: Activity, id: Int) {
            val intent = Intent(currActivity, CarDetailsActivity::class.java)
            intent.putExtra("id", id)
            currActivity.startActivity(intent)
        }
    }

    /**
     * True means the next View More click expands the features grid; false means it collapses it.
     */
    var isViewMore = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_details)

        // A missing extra gives 0, and that 0 is then sent to both the detail and delete requests.
        carId = intent.getIntExtra("id", 0)

        callCarDetailsService()
        // Builds the pager from whatever arrBanner holds at this point; the response handler
        // rebuilds it after adding the vehicle images.
        setupBanner()
        setListener()
    }

    private fun callCarDetailsService() {
        val carDetail = APIClient.getClient().getCarDetail(carId)
        APIClient.getResponse(carDetail, currActivity, null, true, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    // The payload's "data" object carries both the "vehicle" record and the
                    // "comments" array, handled independently below.
                    val data = JSONObject(response).optJSONObject("data")

                    val vehicle = data.optJSONObject("vehicle")
                    val vehicleType = object : TypeToken<CarDetails>() {}.type
                    if (vehicle != null) {
                        // setData runs right after parsing, so every text view is filled before
                        // the lists and their adapters are built.
                        carDetails = Gson().fromJson<CarDetails>(vehicle.toString(), vehicleType)

                        setData()

                        // The lists are filled here by appending, and this handler runs once per
                        // onCreate, so each list ends up mirroring the record's arrays.
                        arrDocuments.addAll(carDetails.documents)
                        initDocumentsRecycler()

                        arrFeatures.addAll(carDetails.features)
                        initCarFeaturesRecycler()

                        arrBanner.addAll(carDetails.images)
                        setupBanner()
                    }

                    val comments = data.optJSONArray("comments")
                    val commentsType = object : TypeToken<ArrayList<Comments>>() {}.type
                    // The comments section shows only when the array exists and has at least one
                    // entry; otherwise it is hidden.
                    if (comments != null && comments.length() > 0) {
                        llComment.visibility = View.VISIBLE
                        arrComments.addAll(Gson().fromJson<ArrayList<Comments>>(comments.toString(), commentsType))
                        initCommentRecycler()
                    } else {
                        llComment.visibility = View.GONE
                    }
                }
            }
        })
    }

    /**
     * Fills the detail views from carDetails, picking localized or English fields by locale and
     * prefixing amounts with the user's stored currency.
     */
    private fun setData() {

        val userDetails = AppPreferences.getInstance(currActivity).userDetails
        // The !! throws if no user details are stored, so this screen requires saved user details.
        val currency = userDetails!!.currency

        // Only "ar" uses the localized fields; every other locale uses the en* fields.
        if (AppSession.getLocale() == "ar") {
            tvTitle.text = carDetails.brandName + " " + carDetails.modelName + " " + carDetails.variant_name + " " + carDetails.modelYear
            tvCarBrand.text = carDetails.brandName
            tvCategoryAndModelYear.text = carDetails.modelName + " " + carDetails.variant_name + " " + carDetails.modelYear
            tvDescription.text = carDetails.description
            tvColorName.text = carDetails.colorName

        } else {
            tvTitle.text = carDetails.enBrandName + " " + carDetails.enModelName + " " + carDetails.en_variant_name + " " + carDetails.modelYear
            tvCarBrand.text = carDetails.enBrandName
            tvCategoryAndModelYear.text = carDetails.enModelName + " " + carDetails.en_variant_name + " " + carDetails.modelYear
            tvDescription.text = carDetails.enDescription
            tvColorName.text = carDetails.enColorName
        }

        setCity(carDetails.cities)

        // The offer row needs both values; for example, percentage "10" and days "3" give "10%
        // <on> 3 <day_booking> ". If either is missing, the whole row is hidden.
        if (carDetails.offerPercentage != null && carDetails.offerDays != null) {
            tvOffer.text = carDetails.offerPercentage + "% " + currActivity.getString(R.string.on) + " " + carDetails.offerDays + " " + currActivity.getString(R.string.day_booking) + " "
        } else {
            llOffer.visibility = View.GONE
        }
        // Each numeric field is converted to Double and formatted by
        // AppUtils.convertDoubleToString before its unit or currency is attached.
        tvPerDayLimit.text = AppUtils.convertDoubleToString(carDetails.driveLimit.toDouble()) + " " + getString(R.string.km_per_day)
        tvAdditionalRates.text = currency + " " + AppUtils.convertDoubleToString(carDetails.additionalRate.toDouble())
        tvDelayCharges.text = currency + " " + AppUtils.convertDoubleToString(carDetails.delayCharge.toDouble())
        tvCurrency.text = currency + " "
        tvPrice.text = AppUtils.convertDoubleToString(carDetails.price.toDouble()) + "/ "
        tvMilage.text = AppUtils.convertDoubleToString(carDetails.milage.toDouble()) + " " + getString(R.string.km_l)
        tvTotalRun.text = AppUtils.convertDoubleToString(carDetails.totalRun.toDouble()) + " " + getString(R.string.km)
        etSecurityAmount.text = currency + " " + AppUtils.convertDoubleToString(carDetails.securityAmount.toDouble())

        // Reformats the server date string into the display pattern targetDateFormat1.
        tvInsuaranceExpirationDate.text = AppUtils.convertDateFormat(carDetails.insuaranceExpirationDate, AppUtils.serverDateFormat, AppUtils.targetDateFormat1)

        // The hired count is hidden when it is null or exactly the string "0".
        if (carDetails.totalHired != null && carDetails.totalHired != "0") {
            tvTotalHired.text = currActivity.getString(R.string.hired_by) + ": " + carDetails.totalHired + " " + currActivity.getString(R.string.people)
        } else {
            tvTotalHired.visibility = View.GONE
        }
        // Only the exact string "0.0" hides the rating bar; a value such as "0" still shows a zero
        // rating.
        if (carDetails.avgRating != null && carDetails.avgRating != "0.0") {
            ratingbar.rating = carDetails.avgRating.toFloat()
        } else {
            ratingbar.visibility = View.GONE
        }
        // Codes other than 1 or 2 leave the hire-type text as the layout set it; the gear and fuel
        // blocks below follow the same rule.
        if (carDetails.pickupType == 1) {
            tvHireType.text = getString(R.string.pick)
        } else if (carDetails.pickupType == 2) {
            tvHireType.text = getString(R.string.drop)
        }
        if (carDetails.engineType == 1) {
            tvGearType.text = getString(R.string.automatic)
        } else if (carDetails.engineType == 2) {
            tvGearType.text = getString(R.string.manual)
        }
        // Fuel codes 1 to 5 map to petrol, diesel, CNG, electricity and hybrid.
        if (carDetails.fuelType == 1) {
            tvFuelType.text = getString(R.string.petrol)
        } else if (carDetails.fuelType == 2) {
            tvFuelType.text = getString(R.string.diesel)
        } else if (carDetails.fuelType == 3) {
            tvFuelType.text = getString(R.string.cng)
        } else if (carDetails.fuelType == 4) {
            tvFuelType.text = getString(R.string.electricity)
        } else if (carDetails.fuelType == 5) {
            tvFuelType.text = getString(R.string.hybrid)
        }
    }

    /**
     * Joins the city names with commas; cities A and B build "A,B," and the trim below leaves
     * "A,B". An empty list leaves rlCity as the layout set it.
     */
    private fun setCity(arrCity: ArrayList<City>) {
        if (arrCity.size != 0 && arrCity !=null) {
            rlCity.visibility = View.VISIBLE
            var enCityName = ""
            var cityName = ""
            for (city in arrCity) {
                enCityName += city.enCityName + ","
                cityName += city.cityName + ","
            }
            // drop the trailing comma
            enCityName = enCityName.substring(0, enCityName.lastIndex)
            cityName = cityName.substring(0, cityName.lastIndex)
            // Only "en" gets English names here, so every other locale, not just "ar", gets
            // cityName.
            if (AppSession.getLocale() == "en") {
                tvCity.text = enCityName
            } else {
                tvCity.text = cityName
            }
        }
    }

    private fun initDocumentsRecycler() {

        // Documents scroll horizontally in a single row.
        val layoutManager = LinearLayoutManager(currContext, LinearLayoutManager.HORIZONTAL, false)
        rvDocuments.layoutManager = layoutManager
        documentsAdapter = DocumentsAdapter(currActivity, arrDocuments)
        rvDocuments.adapter = documentsAdapter

    }

    private fun initCarFeaturesRecycler() {

        // Three columns, so the 9-item threshold below equals three full rows.
        val layoutManager = GridLayoutManager(currActivity, 3)
        rvCarFeatures.layoutManager = layoutManager
        carFeaturesAdapter = CarFeaturesAdapter(currActivity, arrFeatures)
        rvCarFeatures.adapter = carFeaturesAdapter
        // Turning off nested scrolling lets the grid move with the outer scrolling view rather
        // than scroll on its own.
        rvCarFeatures.isNestedScrollingEnabled = false

        if (arrFeatures.size <= 9)
            btnViewMore.visibility = View.GONE
        else
            btnViewMore.visibility = View.VISIBLE
    }

    @SuppressLint("WrongConstant")
    private fun setupBanner() {
        // A new adapter on every call replaces all earlier pages, so calling this again after
        // images arrive does not duplicate them.
        bannerAdapter = ViewPagerAdapter(supportFragmentManager)

        if (AppSession.getLocale() == "ar") {
            // banners are shown in reverse order, starting from the last page
            val revImage = ArrayList<String>()
            // Images [a, b, c] become pages [c, b, a]; the pager then opens at index 2, which
            // shows a. Each fragment also receives the reversed list.
            for (i in (arrBanner.size - 1) downTo 0)
                revImage.add(arrBanner[i])

            for (url in revImage)
                bannerAdapter.addFragment(BannerFragment.create(url, revImage), "")

            vpBanner.adapter = bannerAdapter
            vpBanner.setCurrentItem(arrBanner.size - 1, true)
        } else {
            for (url in arrBanner)
                bannerAdapter.addFragment(BannerFragment.create(url, arrBanner), "")
            vpBanner.adapter = bannerAdapter
            vpBanner.setCurrentItem(0, true)
        }
        // setupBanner runs more than once, so the old listener is cleared to keep only one
        // attached.
        vpBanner.clearOnPageChangeListeners()
        vpBanner.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // With 3 pages, i = 0 hides Previous, and Next shows because 0 < 2. At i = 2, Previous
            // shows and Next hides. A single page hides both.
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {
                currPosition = i
                if (i == 0) {
                    btnPrevious.visibility = View.GONE
                    btnNext.visibility = View.GONE
                } else {
                    btnPrevious.visibility = View.VISIBLE
                }
                if (i < bannerAdapter.count - 1) {
                    btnNext.visibility = View.VISIBLE
                } else {
                    btnNext.visibility = View.GONE
                }
            }

            override fun onPageSelected(i: Int) {
            }

            override fun onPageScrollStateChanged(i: Int) {
            }
        })
        // The page count, not the last index: for 3 pages it is 3, while currPosition runs from 0
        // to 2.
        lastPosition = bannerAdapter.count
    }

    private fun initCommentRecycler() {
        val layoutManager = LinearLayoutManager(currContext)
        rvComments.layoutManager = layoutManager
        commentsAdapter = CommentsAdapter(currActivity, arrComments)
        rvComments.adapter = commentsAdapter
    }

    private fun setListener() {
        ivBack.setOnClickListener(this)
        btnPrevious.setOnClickListener(this)
        btnNext.setOnClickListener(this)
        btnDelete.setOnClickListener(this)
        btnViewMore.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The !! assumes a non-null view; every listener set in setListener passes its own view.
        when (v!!.id) {
            R.id.btnDelete -> openDialog()
            R.id.ivBack -> {
                onBackPressed()
            }
            R.id.btnViewMore -> {
                // The toggle acts only when there are more than 9 features. Expanding sets the
                // grid to wrap its content and rotates the arrow 180 degrees. Collapsing fixes the
                // height at 300 pixels and resets the rotation.
                if (arrFeatures.size > 9) {
                    if (isViewMore) {
                        isViewMore = false
                        btnViewMore.visibility = View.VISIBLE
                        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        rvCarFeatures.layoutParams = params
                        btnViewMore.rotation = 180f
                    } else {
                        isViewMore = true
                        btnViewMore.visibility = View.VISIBLE
                        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        params.height = 300
                        rvCarFeatures.layoutParams = params
                        btnViewMore.rotation = 0f
                    }
                } else {
                    btnViewMore.visibility = View.GONE
                }
            }
            R.id.btnPrevious -> {
                // Steps back one page from the pager's current item whenever any banner exists.
                if (arrBanner.size > 0) {
                    vpBanner.currentItem = vpBanner.currentItem - 1
                }
            }
            R.id.btnNext -> {
                // Steps forward one page while the last scrolled position is below the page count.
                if (currPosition < lastPosition) {
                    vpBanner.currentItem = vpBanner.currentItem + 1
                }
            }
        }
    }

    /**
     * Shows a confirmation dialog with a custom layout. Yes starts the delete request without
     * closing the dialog; No only dismisses it.
     */
    private fun openDialog() {
        val builder = AlertDialog.Builder(currActivity)
        val customLayout = currActivity.layoutInflater.inflate(R.layout.car_delete_confirmation_dialog, null)
        builder.setView(customLayout)
        builder.setCancelable(true)
        builder.setView(customLayout)
        val dialog = builder.show()
        val tvYes = customLayout.findViewById<TextView>(R.id.tv_yes)
        tvYes.setOnClickListener { deleteCarService() }
        val tvNo = customLayout.findViewById<TextView>(R.id.tv_no)
        tvNo.setOnClickListener { dialog.dismiss() }
        // The window exists only after show(), so the full-screen size and transparent background
        // are applied after that; the custom layout then draws its own backdrop.
        val window = dialog.window!!
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.CENTER)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    private fun deleteCarService() {
        // The id is carId from the Intent, so a delete works before or without the loaded record.
        val deleteVehicle = APIClient.getClient().getDeleteVehicle(ApiUtils.getDeleteVehicle(carId))
        // Any non-null response ends this screen, returning the user to the one that opened it.
        APIClient.getResponse(deleteVehicle, currActivity, null, true, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    // JSONObject throws on a body that is not valid JSON, so finish runs only
                    // after a parsable response.
                    JSONObject(response).optJSONObject("data")
                    currActivity.finish()
                }
            }
        })
    }

}
