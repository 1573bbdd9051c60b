/*
 * Shows a form where an owner describes a car for listing and sends it to the server as one
 * multipart request. onCreate starts the lookups for brands, colors, required documents, features
 * and cities (cities come from a preferences cache when present), then wires every clickable view,
 * the option lists and seven slider and text pairs. Adapters and dialogs report choices back
 * through the public populate methods, which keep IDs and ID lists in fields; the brand, model and
 * variant pickers form a chain in which each new pick clears the picks below it and fetches the
 * next list. Photos go through selectImage, the camera or gallery, cropping and reduceFile before
 * becoming multipart parts. Submission runs checkValidation, which also copies the form into
 * fields, and only then callAddCarService.
 */
package com.telvodex.activities

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.telvodex.R
import com.telvodex.adapter.AddCarDetailsAdapter
import com.telvodex.adapter.AddCarDocumentsAdapter
import com.telvodex.adapter.AddNonListedFeaturesAdapter
import com.telvodex.adapter.CarFeaturesAdapter
import com.telvodex.adapter.CityListAdapter
import com.telvodex.adapter.FuelTypeAdapter
import com.telvodex.model.AddCarDetails
import com.telvodex.model.CarFeatures
import com.telvodex.model.City
import com.telvodex.model.Documents
import com.telvodex.model.FuelType
import com.telvodex.utils.AppPreferences
import com.telvodex.utils.AppSession
import com.telvodex.utils.PermissionUtility
import com.telvodex.utils.RegExp
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.RetrofitResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso
import com.theartofdev.edmodo.cropper.CropImage

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_add_your_car.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

import com.telvodex.utils.AppUtils

/**
 * One object handles every click registered in setListener by branching on the view id in onClick.
 * It also implements the swipe-refresh callback, and onRefresh reloads the variant list for the
 * brand and model now chosen.
 */
class AddYourCarActivity : LocalizeActivity(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Both fields hold this same activity cast to Activity. They are used the same way as the
     * context for adapters, dialogs, toasts, preferences and API calls.
     */
    private var currActivity = this@AddYourCarActivity as Activity
    private var currContext = this@AddYourCarActivity as Activity
    /**
     * These adapters are assigned only in the init recycler methods. cityAdapter exists only once
     * a city list is on hand, either from the cache in onCreate or from the city response, so
     * nothing may touch it earlier.
     */
    private lateinit var documentsAdapter: AddCarDocumentsAdapter
    private lateinit var carFeaturesAdapter: CarFeaturesAdapter
    private lateinit var nonFeaturesAdapter: AddNonListedFeaturesAdapter
    private lateinit var fuelTypeAdapter: FuelTypeAdapter
    private lateinit var cityAdapter: CityListAdapter

    /**
     * Holds the most recent cropped image. reduceFile rewrites it in place before it is wrapped in
     * a multipart part.
     */
    private var file: File? = null
    /**
     * This is the camera output location. takePicture sets it, and the camera branch of
     * onActivityResult reads it back so the cropper opens the same file the camera wrote. It must
     * therefore be set before a REQUEST_FROM_CAMERA result arrives.
     */
    private lateinit var uri: Uri
    /**
     * part is a scratch holder for the newest image part. insurancePhotoPart and licensePhotoPart
     * keep theirs until replaced. Null means no photo has been chosen, and checkValidation rejects
     * null for both while has_full_insurance is 1.
     */
    private var part: MultipartBody.Part? = null
    private var insurancePhotoPart: MultipartBody.Part? = null
    private var licensePhotoPart: MultipartBody.Part? = null
    /**
     * The documents adapter receives this same list object. Responses clear and refill it rather
     * than assign a new list, so the object never changes.
     */
    private var arrDocuments: ArrayList<Documents> = ArrayList()
    private var arrCarFeatures: ArrayList<CarFeatures> = ArrayList()
    /**
     * These four lists back the brand, model, variant and color pickers in
     * openDialogAddCarDetails. Each is filled by its own service call, and an empty list makes the
     * picker show the data-not-found view instead of rows.
     */
    private var arrBandName: ArrayList<AddCarDetails> = ArrayList()
    private var arrModel: ArrayList<AddCarDetails> = ArrayList()
    private var arrVariants: ArrayList<AddCarDetails> = ArrayList()
    private var arrColor: ArrayList<AddCarDetails> = ArrayList()
    private var dialog: android.support.v7.app.AlertDialog? = null
    private var dialogAlert: android.support.v7.app.AlertDialog? = null
    private var arrFuelType: ArrayList<FuelType> = ArrayList()
    private var arrNonListedFeatures: ArrayList<CarFeatures> = ArrayList()
    /**
     * Set from the stored user in onCreate before the seek bars are set up, because the price,
     * deposit, extra-rate and delay-charge labels put it in front of their numbers.
     */
    private var currency = ""
    /**
     * For brand, model, variant and color, 0 means nothing chosen. checkValidation treats 0 as
     * missing, and the populate methods reset the dependent IDs to 0.
     */
    private var brandID: Int = 0
    private var modelID: Int = 0
    private var variantsID: Int = 0
    private var colorID: Int = 0
    private var modelYear = 0
    /**
     * Stays 0 until btnPick (1) or btnDrop (2) is tapped. checkValidation rejects 0.
     */
    private var pickup_type = 0
    /**
     * The numbers from price through delayCharge are copied from the text fields, or from the
     * slider when the text is not a whole number, inside checkValidation just before sending.
     */
    private var price: Int = 0
    private var totalRun: Int = 0
    private var mileage: Int = 0
    private var securityAmount: Int = 0
    private var driveLimit: Int = 1
    private var additionalRate: Int = 0
    private var delayCharge: Int = 0
    /**
     * Holds the day-month-year text chosen in datePicker, for example 07-03 followed by the year.
     */
    private var insuranceExpirationDate = ""
    /**
     * Starts at 1, matching the yes choice whose policy photo and expiry date rows are visible.
     * llNo sets it to 0 and hides those rows.
     */
    private var has_full_insurance: Int = 1
    /**
     * Sent as the page number of the variant request. onRefresh resets it to 1, and no code in
     * this class raises it.
     */
    private var page = 1
    /**
     * Stays 0 until a photo slot is first tapped.
     */
    private var imageClickFrom = 0
    private var isLoading: Boolean = false
    private var strFeatures = ""
    /**
     * onActivityResult tells results apart by these request codes. They must differ from each
     * other, from REQUEST_CODE_MAP and from CropImage's request code, or a result would land in
     * the wrong branch.
     */
    private var REQUEST_FROM_CAMERA: Int = 433
    private var RESULT_LOAD_GALLERY: Int = 423
    private var dialogView: View? = null
    /**
     * Stays 0 until populateFuelType stores one of the IDs 1 to 5 that initFuelTypeRecycler
     * builds.
     */
    private var fuelType: Int = 0
    /**
     * Starts at 1, the automatic choice. selectedEngine sets only 1 or 2.
     */
    private var engineType: Int = 1
    private var carName = ""
    private var strDecription = ""
    private var strAddress = ""
    private var strCity = ""
    /**
     * These stay 0.0 until the map screen returns a result with coordinates.
     */
    private var pickup_lat = 0.0
    private var pickup_long = 0.0
    /**
     * The three ID lists are sent with the car. populate methods rebuild them from the isSelected
     * flags. A newly added non-listed feature also appends its ID to arrCarFeatureID.
     */
    private var arrDocumentID: ArrayList<Int> = ArrayList()
    private var arrCarFeatureID: ArrayList<Int> = ArrayList()
    private var arrCitiesID: ArrayList<Int> = ArrayList()
    private val REQUEST_CODE_MAP = 101
    private var arrCity: ArrayList<City> = ArrayList()
    /**
     * Starts false, so the first location tap asks PermissionUtility instead of opening the map.
     */
    private var mLocationPermissionGranted: Boolean = false
    private var selected = ""
    /**
     * While true, the feature grid is at its collapsed height and the next View More tap expands
     * it.
     */
    var isViewMore = true
    /**
     * Holds the car photo parts sent to addCar as one list. Slots 1 to 4 add parts named images[0]
     * to images[3].
     */
    var arrCarImage = ArrayList<MultipartBody.Part>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_your_car)

        tvTitle.text = getString(R.string.add_your_car)

        // The stored user may be absent. In that case currency keeps its starting value, and
        // callCityService receives whatever toString gives for the missing country id.
        val user = AppPreferences.getInstance(currActivity).userDetails
        if (user != null) currency = user.currency

        // These requests are asynchronous. Their lists fill after onCreate returns, which is why
        // the feature and document responses rebuild their recyclers over the same lists.
        callAddBrandNameService()
        callAddColorService()
        callVehicleDocumentService()
        callVehicleFeatureService()
        // A cached city list skips the network call. Otherwise the response both saves the list to
        // preferences and builds the recycler.
        if (AppPreferences.getInstance(currContext).cityList != null) {

            arrCity.clear()
            arrCity.addAll(AppPreferences.getInstance(currContext).cityList!!)
            initCityRecycler()

        } else {
            callCityService(user?.countryId.toString())
        }

        // initCarFeaturesRecycler and then initCarNonListedFeaturesRecycler both put an adapter on
        // rvCarFeatures. The second call leaves the non-listed adapter there until the feature
        // response calls initCarFeaturesRecycler again.
        setListener()
        initDocumentsRecycler()
        initCarFeaturesRecycler()
        initCarNonListedFeaturesRecycler()
        initFuelTypeRecycler()
        // The seek bars must be set up after currency is read, because their labels include it.
        setSeekBarPerDayPrice()
        setSeekBarTotalRun()
        setSeekBarMileage()
        setSeekBarSecurityAmount()
        setSeekBarDriveLimit()
        setSeekBarAdditionalRate()
        setSeekBarDelayCharge()

    }

    /**
     * Starts the variant list again from page 1 for the current brand and model. The list is
     * cleared now, and the response clears it again before refilling.
     */
    override fun onRefresh() {
        arrVariants.clear()
        page = 1
        callAddVariantsService(brandID, modelID)
    }

    /**
     * Ties the price slider (0 to 5000) to its text field in both directions. Dragging to 350
     * writes "350"; typing 1200 moves the slider to 1200. The text field gets no starting value,
     * so an untouched field falls back to the slider's progress 0 in checkValidation.
     */
    private fun setSeekBarPerDayPrice() {
        val min = 0
        val max = 5000
        sbPricePerDay.max = max
        tvPerDayMinPrice.text = currency + " " + min
        tvPerDayMaxPrice.text = currency + " " + max
        sbPricePerDay.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Writing the text fires the watcher below, which sets the same progress again.
                // SeekBar does not report an unchanged progress, so the two listeners settle after
                // one round.
                if (progress < min) {
                    etPerDayPrice.setText((min + progress).toString())
                } else if (min <= progress && max >= progress) {
                    etPerDayPrice.setText(progress.toString())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        // Runs after every edit, whether from typing or from the slider. Empty text puts the
        // slider at min. A number outside min to max resets the slider to min and shows a toast.
        // The cursor is moved to the end so slider updates do not leave it at the start.
        etPerDayPrice.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (p0!!.isNotEmpty()) {
                    val data = Integer.parseInt(p0.toString())
                    etPerDayPrice.setSelection(etPerDayPrice.length())
                    if (min > data || max < data) {
                        sbPricePerDay.progress = min
                        Toast.makeText(currContext, getString(R.string.invalid_value), Toast.LENGTH_SHORT).show()
                    } else sbPricePerDay.progress = data
                } else sbPricePerDay.progress = min
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
    }

    /**
     * Links the total-distance slider to its text field in both directions, over 0 to 500000 with
     * km labels. Typing 120000 moves the slider there; typing 600000 is above max, so the slider
     * returns to 0 and the invalid-value toast appears.
     */
    private fun setSeekBarTotalRun() {
        val min = 0
        val max = 500000
        sbTotalRun.max = max
        tvTotalMinRun.text = min.toString() + " " + getString(R.string.km)
        tvTotalMaxRun.text = max.toString() + " " + getString(R.string.km)
        sbTotalRun.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (progress < min) {
                    etTotalRun.setText((min + progress).toString())
                } else if (min <= progress && max >= progress) {
                    etTotalRun.setText(progress.toString())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        etTotalRun.addTextChangedListener(object : TextWatcher {
            // Same rules as the price field: empty text sets progress to min, and a value outside
            // the range resets to min with a toast. Only values from 0 to 500000 reach the slider.
            override fun afterTextChanged(p0: Editable?) {
                if (p0!!.isNotEmpty()) {
                    val data = Integer.parseInt(p0.toString())
                    etTotalRun.setSelection(etTotalRun.length())
                    if (min > data || max < data) {
                        sbTotalRun.progress = min
                        Toast.makeText(currContext, getString(R.string.invalid_value), Toast.LENGTH_SHORT).show()
                    } else sbTotalRun.progress = data
                } else sbTotalRun.progress = min
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
    }

    /**
     * Links the mileage slider to its text field in both directions, over 0 to 50, with labels
     * built from the km_per_hr string. Typing 60 is above max, so the slider resets to 0 and a
     * toast shows.
     */
    private fun setSeekBarMileage() {
        val min = 0
        val max = 50
        sbMileage.max = max
        tvMinMileage.text = min.toString() + " " + getString(R.string.km_per_hr)
        tvMaxMileage.text = max.toString() + " " + getString(R.string.km_per_hr)
        sbMileage.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (progress < min) {
                    etMileage.setText((min + progress).toString())
                } else if (min <= progress && max >= progress) {
                    etMileage.setText(progress.toString())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        etMileage.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (p0!!.isNotEmpty()) {
                    val data = Integer.parseInt(p0.toString())
                    etMileage.setSelection(etMileage.length())
                    if (min > data || max < data) {
                        sbMileage.progress = min
                        Toast.makeText(currContext, getString(R.string.invalid_value), Toast.LENGTH_SHORT).show()
                    } else sbMileage.progress = data
                } else sbMileage.progress = min
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
    }

    /**
     * Links the security deposit slider to its field over 5000 to 150000. The progress and text
     * are set to 5000 before the listeners are attached, so neither listener fires for the start
     * values and the field shows 5000.
     */
    private fun setSeekBarSecurityAmount() {
        val min = 5000
        val max = 150000
        sbSecutityAmount.max = max
        sbSecutityAmount.progress = min
        etSecurityAmount.setText(min.toString())
        tvMinAmount.text = currency + " " + min + " "
        tvMaxAmount.text = currency + " " + max
        sbSecutityAmount.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The progress bar itself starts at 0, so progress below min is possible. It is
                // shifted up by min: progress 1200 writes 6200, and the watcher then moves the
                // slider to 6200.
                if (progress < min) {
                    etSecurityAmount.setText((min + progress).toString())
                } else if (min <= progress && max >= progress) {
                    etSecurityAmount.setText(progress.toString())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        etSecurityAmount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (p0!!.isNotEmpty()) {
                    val data = Integer.parseInt(p0.toString())
                    etSecurityAmount.setSelection(etSecurityAmount.length())
                    if (min > data || max < data) {
                        sbSecutityAmount.progress = min
                        Toast.makeText(currContext, getString(R.string.invalid_value), Toast.LENGTH_SHORT).show()
                    } else sbSecutityAmount.progress = data
                } else sbSecutityAmount.progress = min
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
    }

    /**
     * Links the daily drive limit slider to its field over 5 to 1000 km per day, starting at 5 in
     * both. The progress is set before max, so it relies on the default max being at least 5.
     */
    private fun setSeekBarDriveLimit() {
        val min = 5
        val max = 1000
        etDriveLimit.setText(min.toString())
        sbDriverPerDayLimit.progress = min
        sbDriverPerDayLimit.max = max
        tvDriverDayMin.text = min.toString() + " " + getString(R.string.km_per_day) + " "
        tvDriverDayMax.text = max.toString() + " " + getString(R.string.km_per_day)
        sbDriverPerDayLimit.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress 0 to 4 lies below min and is shifted up by min. Dragging to 3 writes
                // "8", and the watcher then sets progress 8.
                if (progress < min) {
                    etDriveLimit.setText((min + progress).toString())
                } else if (min <= progress && max >= progress) {
                    etDriveLimit.setText(progress.toString())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        etDriveLimit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (p0!!.isNotEmpty()) {
                    val data = Integer.parseInt(p0.toString())
                    etDriveLimit.setSelection(etDriveLimit.length())
                    if (min > data || max < data) {
                        sbDriverPerDayLimit.progress = min
                        Toast.makeText(currContext, getString(R.string.invalid_value), Toast.LENGTH_SHORT).show()
                    } else sbDriverPerDayLimit.progress = data
                } else sbDriverPerDayLimit.progress = min
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
    }

    /**
     * Links the additional rate slider to its field over 5 to 5000, with currency labels built by
     * string templates. It starts at 5, and progress below 5 is shifted by min just like the drive
     * limit.
     */
    private fun setSeekBarAdditionalRate() {
        val min = 5
        val max = 5000
        etAdditionalRate.setText(min.toString())
        sbAddDayLimit.progress = min
        sbAddDayLimit.max = max
        tvMinAddRate.text = "$currency $min"
        tvMaxAddRate.text = "$currency $max"

        sbAddDayLimit.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (progress < min) {
                    etAdditionalRate.setText((min + progress).toString())
                } else if (min <= progress && max >= progress) {
                    etAdditionalRate.setText(progress.toString())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        etAdditionalRate.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (p0!!.isNotEmpty()) {
                    val data = Integer.parseInt(p0.toString())
                    etAdditionalRate.setSelection(etAdditionalRate.length())
                    if (min > data || max < data) {
                        sbAddDayLimit.progress = min
                        Toast.makeText(currContext, getString(R.string.invalid_value), Toast.LENGTH_SHORT).show()
                    } else sbAddDayLimit.progress = data
                } else sbAddDayLimit.progress = min
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
    }

    /**
     * Links the delay charge slider to its field over 0 to 5000, with per-hour labels. The field
     * has no starting text, so checkValidation uses progress 0 until the user acts.
     */
    private fun setSeekBarDelayCharge() {
        val min = 0
        val max = 5000
        sbDelayCharge.max = max
        tvMinDelayCharge.text = "$currency $min/hr"
        tvMaxDelayCharge.text = "$currency $max/hr"
        sbDelayCharge.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (progress < min) {
                    etDelayCharge.setText((min + progress).toString())
                } else if (min <= progress && max >= progress) {
                    etDelayCharge.setText(progress.toString())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        etDelayCharge.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (p0!!.isNotEmpty()) {
                    val data = Integer.parseInt(p0.toString())
                    etDelayCharge.setSelection(etDelayCharge.length())
                    if (min > data || max < data) {
                        sbDelayCharge.progress = min
                        Toast.makeText(currContext, getString(R.string.invalid_value), Toast.LENGTH_SHORT).show()
                    } else sbDelayCharge.progress = data
                } else sbDelayCharge.progress = min
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })

    }

    /**
     * Builds a fresh horizontal adapter over arrDocuments each time it runs. It runs in onCreate
     * with an empty list and again when the document response arrives.
     */
    private fun initDocumentsRecycler() {
        val horizontalLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(currContext, LinearLayoutManager.HORIZONTAL, false)
        rvRequiredDocument.layoutManager = horizontalLayoutManager
        documentsAdapter = AddCarDocumentsAdapter(currActivity, arrDocuments)
        rvRequiredDocument.adapter = documentsAdapter
    }

    /**
     * Builds a horizontal city list over arrCity. The adapter reports selection changes through
     * populateCity.
     */
    private fun initCityRecycler() {
        val horizontalLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(currContext, LinearLayoutManager.HORIZONTAL, false)
        rvcity.layoutManager = horizontalLayoutManager
        cityAdapter = CityListAdapter(currActivity, arrCity)
        rvcity.adapter = cityAdapter
    }

    /**
     * The five fuel types are built here with IDs 1 to 5 rather than fetched. The list is cleared
     * first so repeated calls do not add duplicates.
     */
    private fun initFuelTypeRecycler() {
        val horizontalLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(currContext, LinearLayoutManager.HORIZONTAL, false)
        rvFuelType.layoutManager = horizontalLayoutManager
        arrFuelType.clear()
        val obj1 = FuelType()
        obj1.id = 1
        obj1.name = getString(R.string.petrol)
        val obj2 = FuelType()
        obj2.id = 2
        obj2.name = getString(R.string.diesel)
        val obj3 = FuelType()
        obj3.id = 3
        obj3.name = getString(R.string.cng)
        val obj4 = FuelType()
        obj4.id = 4
        obj4.name = getString(R.string.electricity)
        val obj5 = FuelType()
        obj5.id = 5
        obj5.name = getString(R.string.hybrid)

        arrFuelType.add(obj1)
        arrFuelType.add(obj2)
        arrFuelType.add(obj3)
        arrFuelType.add(obj4)
        arrFuelType.add(obj5)

        fuelTypeAdapter = FuelTypeAdapter(currActivity, arrFuelType)
        rvFuelType.adapter = fuelTypeAdapter
    }

    /**
     * A three-column grid with its own scrolling turned off, so it scrolls with the page. View
     * More appears only when there are more than 9 features, three full rows: 9 hides it, 10 shows
     * it. In onCreate the list is still empty, so the button starts hidden.
     */
    private fun initCarFeaturesRecycler() {
        val linearLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(currActivity, 3)
        rvCarFeatures.layoutManager = linearLayoutManager
        carFeaturesAdapter = CarFeaturesAdapter(currActivity, arrCarFeatures)
        rvCarFeatures.adapter = carFeaturesAdapter
        rvCarFeatures.isNestedScrollingEnabled = false
        if (arrCarFeatures.size <= 9) {
            btnViewMore.visibility = View.GONE
        } else {
            btnViewMore.visibility = View.VISIBLE
        }
    }

    /**
     * Puts a three-column adapter over arrNonListedFeatures on the same rvCarFeatures, replacing
     * any adapter already there.
     */
    private fun initCarNonListedFeaturesRecycler() {
        val linearLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(currActivity, 3)
        rvCarFeatures.layoutManager = linearLayoutManager
        nonFeaturesAdapter = AddNonListedFeaturesAdapter(currActivity, arrNonListedFeatures)
        rvCarFeatures.adapter = nonFeaturesAdapter
        nonFeaturesAdapter.notifyDataSetChanged()
    }

    /**
     * Every view registered here is handled in onClick. llLocation and etAddress both lead to the
     * map.
     */
    private fun setListener() {
        rlBrandName.setOnClickListener(this)
        rlModel.setOnClickListener(this)
        rlVarient.setOnClickListener(this)
        rlProductionYear.setOnClickListener(this)
        rlColor.setOnClickListener(this)
        rlInsuranceExpDate.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        llYes.setOnClickListener(this)
        llNo.setOnClickListener(this)
        llUploadPolicyPhoto.setOnClickListener(this)
        btnPick.setOnClickListener(this)
        btnDrop.setOnClickListener(this)
        btnAutomatic.setOnClickListener(this)
        btnManual.setOnClickListener(this)
        ivAddNonListedFeatures.setOnClickListener(this)
        llCarPhoto1.setOnClickListener(this)
        llCarPhoto2.setOnClickListener(this)
        llCarPhoto3.setOnClickListener(this)
        llCarPhoto4.setOnClickListener(this)
        btnListYourCar.setOnClickListener(this)
        ivDelete1.setOnClickListener(this)
        ivDelete2.setOnClickListener(this)
        ivDelete3.setOnClickListener(this)
        ivDelete4.setOnClickListener(this)
        btnViewMore.setOnClickListener(this)
        llLocation.setOnClickListener(this)
        etAddress.setOnClickListener(this)
        llLicenseImage.setOnClickListener(this)

    }


    override fun onClick(v: View?) {
        // Dispatches on the id of the clicked view. Ids not listed are ignored.
        when (v!!.id) {

            R.id.btnListYourCar -> {
                // Validation runs first and also copies the form into the fields that the add-car
                // request reads.
                if (checkValidation()) callAddCarService()
            }

            R.id.rlBrandName -> openDialogAddCarDetails(arrBandName, 1)

            R.id.rlModel -> {
                // Models are offered only once a brand is chosen. populateBrandName resets
                // modelID, so a new brand forces a new model pick.
                if (brandID != 0) {
                    openDialogAddCarDetails(arrModel, 2)
                } else {
                    Toast.makeText(currActivity, getString(R.string.select_brand_name_first), Toast.LENGTH_SHORT).show()
                }

            }

            R.id.rlVarient -> {
                // Variants need both a brand and a model. Both IDs are reset to 0 when a higher
                // level changes.
                if (brandID != 0 && modelID != 0) {
                    openDialogAddCarDetails(arrVariants, 3)
                } else {
                    Toast.makeText(currActivity, getString(R.string.select_brand_name_and_model_first), Toast.LENGTH_SHORT).show()
                }
            }

            R.id.rlColor -> openDialogAddCarDetails(arrColor, 4)

            R.id.rlProductionYear -> chooseYearOnly()

            R.id.rlInsuranceExpDate -> datePicker()

            R.id.ivBack -> finish()

            // Selecting yes shows the policy photo and expiry date rows again, and checkValidation
            // then requires the policy photo, the license photo and the date.
            R.id.llYes -> {
                ivYes.setBackgroundResource(R.drawable.circle_fill_bg)
                ivNo.setBackgroundResource(R.drawable.circle_fill__gray_bg)
                has_full_insurance = 1
                llUploadPolicyPhoto.visibility = View.VISIBLE
                rlInsuranceExpDate.visibility = View.VISIBLE
            }

            // Selecting no hides the policy rows. checkValidation then skips the insurance checks
            // and clears the policy part and date before sending.
            R.id.llNo -> {
                has_full_insurance = 0
                ivNo.setBackgroundResource(R.drawable.circle_fill_bg)
                ivYes.setBackgroundResource(R.drawable.circle_fill__gray_bg)
                llUploadPolicyPhoto.visibility = View.GONE
                rlInsuranceExpDate.visibility = View.GONE
            }

            R.id.llUploadPolicyPhoto -> {
                selectImage()
                imageClickFrom = 5
            }

            R.id.btnPick -> {
                selectedPickupType(1)
            }

            R.id.btnDrop -> {
                selectedPickupType(2)

            }

            R.id.btnAutomatic -> selectedEngine(1)

            R.id.btnManual -> selectedEngine(2)

            R.id.ivAddNonListedFeatures -> openAddNonListedFeatures()

            R.id.llCarPhoto1 -> {
                selectImage()
                imageClickFrom = 1
            }

            R.id.llCarPhoto2 -> {
                selectImage()
                imageClickFrom = 2
            }

            R.id.llCarPhoto3 -> {
                selectImage()
                imageClickFrom = 3
            }

            R.id.llCarPhoto4 -> {
                selectImage()
                imageClickFrom = 4
            }

            R.id.ivDelete1 -> {
                // Removes the part at list index 0 and puts the slot back to its add icon. Nothing
                // happens when no car image has been added.
                if (arrCarImage.size > 0) {
                    AppUtils.removeImagePart(arrCarImage, 0)
                    ivDelete1.visibility = View.GONE
                    ivAdd1.visibility = View.VISIBLE
                    ivCar1.setImageResource(0)
                }
            }

            R.id.ivDelete2 -> {
                if (arrCarImage.size > 0) {
                    AppUtils.removeImagePart(arrCarImage, 1)
                    ivDelete2.visibility = View.GONE
                    ivAdd2.visibility = View.VISIBLE
                    ivCar2.setImageResource(0)
                }
            }

            R.id.ivDelete3 -> {
                if (arrCarImage.size > 0) {
                    AppUtils.removeImagePart(arrCarImage, 2)
                    ivDelete3.visibility = View.GONE
                    ivAdd3.visibility = View.VISIBLE
                    ivCar3.setImageResource(0)
                }
            }

            R.id.ivDelete4 -> {
                if (arrCarImage.size > 0) {
                    AppUtils.removeImagePart(arrCarImage, 3)
                    ivDelete4.visibility = View.GONE
                    ivAdd4.visibility = View.VISIBLE
                    ivCar4.setImageResource(0)
                }
            }

            R.id.btnViewMore -> {
                // Toggles the feature grid between its full wrap-content height and a fixed 300
                // pixel height. The button is rotated 180 degrees while the grid is expanded. With
                // 9 or fewer features, the button is simply hidden.
                if (arrCarFeatures.size > 9) {
                    if (isViewMore) {
                        isViewMore = false
                        btnViewMore.visibility = View.VISIBLE
                        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        rvCarFeatures.layoutParams = params
                        btnViewMore.rotation = 180F

                    } else {
                        isViewMore = true
                        btnViewMore.visibility = View.VISIBLE
                        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        params.height = 300
                        rvCarFeatures.layoutParams = params
                        btnViewMore.rotation = 0F
                    }

                } else {
                    btnViewMore.visibility = View.GONE
                }
            }

            R.id.llLocation -> {
                // Opens the map for a result only after permission has been recorded. Otherwise
                // the PermissionUtility result is stored, and a grant can also open the map
                // through onRequestPermissionsResult.
                if (mLocationPermissionGranted) {
                    MapsActivity.open(currActivity, REQUEST_CODE_MAP)
                } else {
                    mLocationPermissionGranted = PermissionUtility.checkLocationPermission(currActivity)
                }
            }

            R.id.etAddress -> {
                if (mLocationPermissionGranted) {
                    MapsActivity.open(currActivity, REQUEST_CODE_MAP)
                } else {
                    mLocationPermissionGranted = PermissionUtility.checkLocationPermission(currActivity)
                }

            }

            R.id.llLicenseImage -> {
                selectImage()
                imageClickFrom = 6
            }

        }
    }

    /**
     * Resets both gear buttons to the plain border, then highlights the chosen one. This keeps
     * exactly one highlighted after 1 or 2.
     */
    private fun selectedEngine(position: Int) {

        btnAutomatic.setBackgroundResource(R.drawable.btn_white_border_bg)
        btnManual.setBackgroundResource(R.drawable.btn_white_border_bg)

        when (position) {

            1 -> {
                btnAutomatic.setBackgroundResource(R.drawable.btn_red_bg)
                engineType = 1
            }

            2 -> {
                btnManual.setBackgroundResource(R.drawable.btn_red_bg)
                engineType = 2
            }
        }
    }

    /**
     * Resets both buttons and then highlights the chosen one, as selectedEngine does, storing 1
     * for pick or 2 for drop in pickup_type.
     */
    private fun selectedPickupType(position: Int) {

        btnPick.setBackgroundResource(R.drawable.btn_white_border_bg)
        btnDrop.setBackgroundResource(R.drawable.btn_white_border_bg)

        when (position) {
            1 -> {
                btnPick.setBackgroundResource(R.drawable.btn_red_bg)
                pickup_type = 1
            }
            2 -> {
                btnDrop.setBackgroundResource(R.drawable.btn_red_bg)
                pickup_type = 2
            }
        }
    }

    //region :: Validations ::

    private fun checkValidation(): Boolean {
        // Runs every check instead of stopping at the first failure, so all errors show at once.
        // Each check hides its error when it passes. The result is true only when no check failed.
        var isValidate = true

        // Text that is not a whole number, including empty text, falls back to the slider. An
        // empty price field with the slider at 0 gives price 0.
        price = etPerDayPrice.text.toString().toIntOrNull() ?: sbPricePerDay.progress
        totalRun = etTotalRun.text.toString().toIntOrNull() ?: sbTotalRun.progress
        mileage = etMileage.text.toString().toIntOrNull() ?: sbMileage.progress
        securityAmount = etSecurityAmount.text.toString().toIntOrNull() ?: sbSecutityAmount.progress
        driveLimit = etDriveLimit.text.toString().toIntOrNull() ?: sbDriverPerDayLimit.progress
        additionalRate = etAdditionalRate.text.toString().toIntOrNull() ?: sbAddDayLimit.progress
        delayCharge = etDelayCharge.text.toString().toIntOrNull() ?: sbDelayCharge.progress
        carName = etCarName.text.toString().trim()
        insuranceExpirationDate = tvExpDate.text.toString().trim()
        strDecription = etDescription.text.toString().trim()
        strAddress = etAddress.text.toString().trim()

        when {

            brandID == 0 -> {
                isValidate = false
                tvBrandNameError.visibility = View.VISIBLE
                tvBrandNameError.text = getString(R.string.select_brand_name)
            }
            else -> tvBrandNameError.visibility = View.GONE
        }
        when {

            // At least one city must be selected. arrCitiesID is rebuilt by populateCity from the
            // isSelected flags.
            arrCitiesID.size == 0 -> {
                isValidate = false
                tvcityErrors.visibility = View.VISIBLE
                tvcityErrors.text = getString(R.string.select_city)
            }
            else -> tvcityErrors.visibility = View.GONE
        }
        when {
            modelID == 0 -> {
                isValidate = false
                tvModelError.visibility = View.VISIBLE
                tvModelError.text = getString(R.string.select_model)
            }
            else -> tvModelError.visibility = View.GONE
        }
        when {
            variantsID == 0 -> {
                isValidate = false
                tvVarientError.visibility = View.VISIBLE
                tvVarientError.text = getString(R.string.select_variant)
            }
            else -> tvVarientError.visibility = View.GONE
        }
        when {
            colorID == 0 -> {
                isValidate = false
                tvColorError.visibility = View.VISIBLE
                tvColorError.text = getString(R.string.select_color)
            }
            else -> tvColorError.visibility = View.GONE
        }
        when {
            modelYear == 0 -> {
                isValidate = false
                tvProductionError.visibility = View.VISIBLE
                tvProductionError.text = getString(R.string.select_production_year)
            }
            else -> tvProductionError.visibility = View.GONE
        }
        when {
            // Car name, description and address are trimmed above and then tested with
            // RegExp.chkEmpty. Their error views have no text set here.
            RegExp.chkEmpty(carName) -> {
                isValidate = false
                tvCarNameError.visibility = View.VISIBLE
            }
            else -> tvCarNameError.visibility = View.GONE
        }
        when {
            RegExp.chkEmpty(strDecription) -> {
                isValidate = false
                tvDescriptionError.visibility = View.VISIBLE
            }
            else -> tvDescriptionError.visibility = View.GONE
        }
        when {
            RegExp.chkEmpty(strAddress) -> {
                isValidate = false
                tvAddressError.visibility = View.VISIBLE
            }
            else -> tvAddressError.visibility = View.GONE
        }

        // The policy photo, license photo and expiry date are required only while
        // has_full_insurance is 1.
        if (has_full_insurance == 1) {
            when {
                insurancePhotoPart == null -> {
                    isValidate = false
                    tvInsurancePhotoError.visibility = View.VISIBLE
                    tvInsurancePhotoError.text = getString(R.string.upload_policy_insuarnce_photo)
                }
                else -> tvInsurancePhotoError.visibility = View.GONE
            }
            when {
                licensePhotoPart == null -> {
                    isValidate = false
                    tvLicensePhotoError.visibility = View.VISIBLE
                    tvLicensePhotoError.text = getString(R.string.license_image_is_required)
                }
                else -> tvLicensePhotoError.visibility = View.GONE
            }

            when {
                RegExp.chkEmpty(insuranceExpirationDate) -> {
                    isValidate = false
                    tvExpDateError.visibility = View.VISIBLE
                    tvExpDateError.text = getString(R.string.select_expiry_date)
                }
                else -> tvExpDateError.visibility = View.GONE
            }

        } else {
            // Drops the policy part and the date so they are not sent when the car has no full
            // insurance. licensePhotoPart is kept as chosen.
            insurancePhotoPart = null
            insuranceExpirationDate = ""
        }

        when {
            fuelType == 0 -> {
                isValidate = false
                tvFuelTypeError.visibility = View.VISIBLE
                tvFuelTypeError.text = getString(R.string.select_fuel_type)
            }
            else -> tvFuelTypeError.visibility = View.GONE
        }

        when {
            pickup_type == 0 -> {
                isValidate = false
                tvPickTypeError.visibility = View.VISIBLE
                tvPickTypeError.text = getString(R.string.select_pick_type)
            }
            else -> tvPickTypeError.visibility = View.GONE
        }

        when {
            engineType == 0 -> {
                isValidate = false
                tvGearTypeError.visibility = View.VISIBLE
                tvGearTypeError.text = getString(R.string.select_Gear_type)
            }
            else -> tvGearTypeError.visibility = View.GONE
        }

        return isValidate
    }

    //endregion

    private fun openAddNonListedFeatures() {
        // Shows a full-screen dialog with a transparent window. Tapping the outer llMain1 area or
        // the close button dismisses it. btnAddNow requires non-blank text and leaves the dialog
        // open until the feature service responds and dismisses it.
        val builder = android.support.v7.app.AlertDialog.Builder(currActivity)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_add_non_listed_features, null, false)
        builder.setView(dialogView)
        dialog = builder.create()
        dialog!!.show()

        dialogView.findViewById<TextView>(R.id.btnAddNow).setOnClickListener {

            strFeatures = dialogView.findViewById<EditText>(R.id.etNonListedFeatures1).text.toString()

            if (strFeatures.isNotEmpty() && !strFeatures.isBlank()) {

                callAddNonListedFeaturesService(strFeatures)

            } else {
                Toast.makeText(currActivity, "Text is empty", Toast.LENGTH_SHORT).show()
            }

        }

        dialogView.findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            dialog!!.dismiss()
        }

        dialogView.findViewById<RelativeLayout>(R.id.llMain1).setOnClickListener {
            dialog!!.dismiss()
        }

        val window = dialog?.window!!
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.CENTER)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun callAddCarService() {
        // Converts the stored expiry text from AppUtils.displayDateFormat to
        // AppUtils.displayDateFormat1 before sending.
        val strExpDate = AppUtils.convertDateFormat(insuranceExpirationDate, AppUtils.displayDateFormat, AppUtils.displayDateFormat1)
        // Sends every ID, number, text and image part gathered by checkValidation and the populate
        // methods in one request. The insurance and license parts may be null when not required.
        val service = APIClient.getClient().addCar(brandID, modelID, variantsID, modelYear.toString(), colorID, carName, has_full_insurance,
                insurancePhotoPart, strExpDate, pickup_type, price.toString(), totalRun.toString(), mileage.toString(),
                securityAmount.toString(), arrDocumentID, arrCarFeatureID,arrCitiesID, driveLimit.toString(),
                additionalRate.toString(), delayCharge.toString(), strDecription, strAddress,
                pickup_lat, pickup_long, fuelType, engineType, arrCarImage, licensePhotoPart)

        APIClient.getResponse(service, currActivity, null, true, object : RetrofitResponse {
            // On any non-null response, opens HomeActivity with the value 1 and finishes this
            // screen.
            override fun onResponse(responseObject: String?) {
                responseObject?.let {
                    val responseJsonObj = JSONObject(it)
                    responseJsonObj.optString("message")
                    HomeActivity.open(currActivity, 1)
                    currActivity.finish()


                }
            }
        })
    }

    //region :: Dialog Features ::

    private fun callAddNonListedFeaturesService(strFeatures: String) {
        // Creates the feature on the server. On success, adds it to the feature grid as already
        // selected and appends its ID so it is sent with the car.
        val service = APIClient.getClient().getAddFeaturesList(strFeatures)

        APIClient.getResponse(service, currActivity, null, true, object : RetrofitResponse {
            override fun onResponse(responseObject: String?) {
                responseObject?.let {
                    val responseJsonObj = JSONObject(it).optJSONObject("data")
                    val response = responseJsonObj.opt("id")
                    val obj = CarFeatures()
                    // The new feature's ID is read from data.id in the response. The typed text is
                    // stored as name under the Arabic locale and as enName otherwise, matching the
                    // field the pickers display for that locale.
                    obj.id = Integer.parseInt(response.toString())
                    if (AppSession.getLocale() == "ar") {
                        obj.name = strFeatures
                    } else {
                        obj.enName = strFeatures
                    }
                    obj.isSelected = true
                    arrCarFeatures.add(obj)
                    arrCarFeatureID.add(obj.id)

                    // Closes the add dialog and rebuilds the grid, so the View More visibility is
                    // recomputed for the new count. Because the feature is flagged selected, later
                    // populateCarFeature rebuilds keep its ID.
                    dialog!!.dismiss()
                    carFeaturesAdapter.notifyDataSetChanged()
                    initCarFeaturesRecycler()
                }
            }
        })
    }

    /**
     * Each call inflates a new view and dialog and overwrites dialogView and dialogAlert. The
     * populate methods dismiss through dialogAlert, which always refers to the newest picker. from
     * is passed unchanged to AddCarDetailsAdapter; onClick passes 1 for brands, 2 for models, 3
     * for variants and 4 for colors.
     */
    private fun openDialogAddCarDetails(arrayList: ArrayList<AddCarDetails>, from: Int) {
        val builder = android.support.v7.app.AlertDialog.Builder(currActivity)
        val inflater = layoutInflater
        dialogView = inflater.inflate(R.layout.dialog_add_car_details, null, false)
        builder.setView(dialogView)
        dialogAlert = builder.create()
        dialogAlert?.show()

        if (!arrayList.isEmpty()) {

            dialogView!!.findViewById<RecyclerView>(R.id.recycler).visibility = View.VISIBLE
            dialogView!!.findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
            dialogView!!.findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(currActivity)
            val adapter = AddCarDetailsAdapter(currActivity, arrayList, from)
            dialogView!!.findViewById<RecyclerView>(R.id.recycler).adapter = adapter

        } else {

            dialogView!!.findViewById<RecyclerView>(R.id.recycler).visibility = View.GONE
            dialogView!!.findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
            dialogView!!.findViewById<TextView>(R.id.tv_empty).text = getString(R.string.data_not_found)
            dialogView!!.findViewById<ImageView>(R.id.ivDataNotFound).setImageResource(R.drawable.car_placeholder)
        }


        // Tapping the outer llMain area of the full-screen picker closes it without a choice.
        dialogView!!.findViewById<RelativeLayout>(R.id.llMain).setOnClickListener {
            dialogAlert!!.dismiss()
        }

        val window = dialogAlert?.window!!
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.CENTER)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Public so the picker adapter can report a brand. It clears the model and variant labels and
     * IDs so an old model cannot be sent with a new brand, then fetches the brand's models.
     * arrModel is replaced only when that response arrives.
     */
    fun populateBrandName(brandName: AddCarDetails) {
        tvModel.text = ""
        tvVarient.text = ""
        modelID = 0
        variantsID = 0
        brandID = 0
        brandID = brandName.id

        if (dialogAlert != null && dialogAlert!!.isShowing) dialogAlert?.dismiss()

        // Under the Arabic locale the label shows name; otherwise it shows enName. The other
        // populate methods follow the same rule.
        if (AppSession.getLocale() == "ar") {
            tvBrandName.text = brandName.name
        } else {
            tvBrandName.text = brandName.enName
        }
        callAddModelService(brandID)
    }

    /**
     * Clears the variant choice and list, stores the model, and fetches the variants for the
     * current brandID and this model at the current page.
     */
    fun populateModel(model: AddCarDetails) {
        tvVarient.text = ""
        arrVariants.clear()
        variantsID = 0
        modelID = 0
        modelID = model.id

        if (dialogAlert != null && dialogAlert!!.isShowing) dialogAlert?.dismiss()

        if (AppSession.getLocale() == "ar") {
            tvModel.text = model.name
        } else {
            tvModel.text = model.enName
        }
        callAddVariantsService(brandID, modelID)
    }

    /**
     * Clears the color choice and list and fetches the colors again. The color request takes no
     * variant argument.
     */
    fun populateVariant(variant: AddCarDetails) {

        arrColor.clear()
        tvColor.text = ""
        colorID = 0
        variantsID = 0
        variantsID = variant.id

        if (dialogAlert != null && dialogAlert!!.isShowing) dialogAlert?.dismiss()

        if (AppSession.getLocale() == "ar") {
            tvVarient.text = variant.name
        } else {
            tvVarient.text = variant.enName
        }
        callAddColorService()
    }

    /**
     * Stores the chosen color ID and label. No dependent choices need resetting.
     */
    fun populateColor(color: AddCarDetails) {
        colorID = 0
        colorID = color.id

        if (dialogAlert != null && dialogAlert!!.isShowing) dialogAlert?.dismiss()

        if (AppSession.getLocale() == "ar") {
            tvColor.text = color.name
        } else {
            tvColor.text = color.enName
        }
    }

    /**
     * Offers the current year and the 20 before it, 21 values in all, without wrapping. It starts
     * on the current year. Set writes the picked year to the label and to modelYear; Cancel leaves
     * both unchanged.
     */
    private fun chooseYearOnly() {
        val year = Calendar.getInstance().get(Calendar.YEAR)
        val dialog = Dialog(currActivity)
        dialog.setContentView(R.layout.yeardialog)
        val np = dialog.findViewById<NumberPicker>(R.id.numberPicker1) as NumberPicker
        np.maxValue = year
        np.minValue = year - 20
        np.wrapSelectorWheel = false
        np.value = year
        np.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        dialog.findViewById<View>(R.id.btnSet).setOnClickListener {
            tvProductionYear.text = np.value.toString()
            modelYear = Integer.parseInt(np.value.toString())
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.btnCancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    //endregion

    //region :: Populate Fuel Type ::
    fun populateFuelType(type: FuelType) {
        // Stores the ID, 1 to 5, of the fuel type reported by FuelTypeAdapter.
        fuelType = type.id
    }
    //endregion


    //region :: Car images ::

    private fun selectImage() {
        // Shows the chooser only when PermissionUtility reports camera permission. The first
        // entry, at index 0, opens the camera and any other opens the gallery.
        if (PermissionUtility.checkCameraPermission(currActivity)) {
            val builder = android.support.v7.app.AlertDialog.Builder(currActivity)
            val adapter = ArrayAdapter<String>(currActivity, android.R.layout.simple_spinner_dropdown_item)
            adapter.add(getString(R.string.camera))
            adapter.add(getString(R.string.gallery))
            builder.setAdapter(adapter) { dialog, which ->
                if (which == 0) {
                    takePicture()
                } else {
                    galleryIntent()
                }
                dialog.dismiss()
            }
            builder.show()
        }
    }

    /**
     * Builds a path under the shared Pictures folder, in a subfolder named after the app, with a
     * name such as IMG_yyyyMMdd_HHmmss.jpg. It returns null only when the folder cannot be
     * created. The file itself is not created here.
     */
    private fun getOutputMediaFile(): File? {
        val mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name))
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null
            }
        }
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val mImageName = "IMG_$timeStamp.jpg"
        return File(mediaStorageDir.path + File.separator + mImageName)
    }

    private fun takePicture() {
        try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val file = getOutputMediaFile()
            // A null from getOutputMediaFile makes this line throw before the camera starts. The
            // catch below shows the error in a toast.
            uri = Uri.fromFile(file)
            // From Android N on, the camera receives a content URI from FileProvider under the
            // authority packageName plus ".provider". Older versions receive the plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(currActivity, currActivity.applicationContext.packageName + ".provider", file!!)
            } else {
                uri = Uri.fromFile(file)
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri) // set the image file
            // The assignment replaces any earlier flags with read permission, and addFlags then
            // adds write permission so the camera app can write the file behind the URI.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivityForResult(intent, REQUEST_FROM_CAMERA)
        } catch (e: Exception) {
            e.printStackTrace()
            AppUtils.showToast(currActivity, e.message ?: e.toString(), true)
        }

    }

    private fun galleryIntent() {
        try {
            startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RESULT_LOAD_GALLERY)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Routes results by request code. Gallery and camera images both go through the cropper, and
     * only the cropper's result turns an image into an upload part.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RESULT_LOAD_GALLERY) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    val selectedImage = data.data
                    // Starts cropping the picked gallery image with no initial padding around the
                    // crop window. The crop result returns under CropImage's own request code.
                    CropImage.activity(selectedImage!!)
                            .setInitialCropWindowPaddingRatio(0f)
                            .start(currActivity)
                }
            }
        } else if (requestCode == REQUEST_CODE_MAP) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The map screen returns the address text and the coordinates. Missing
                    // coordinates default to 0.0.
                    etAddress.text = data.getStringExtra("address")!!
                    pickup_lat = data.getDoubleExtra("latitude", 0.0)
                    pickup_long = data.getDoubleExtra("longitude", 0.0)
                }
            }
        } else if (requestCode == REQUEST_FROM_CAMERA) {
            if (resultCode == RESULT_OK) {
                // Crops the file the camera wrote at uri.
                CropImage.activity(uri)
                        .setInitialCropWindowPaddingRatio(0f)
                        .start(currActivity)
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Reads the crop result. A successful crop becomes an upload part; a crop error shows
            // its message in a toast.
            val result = CropImage.getActivityResult(data)
            if (resultCode == RESULT_OK) {
                val resultUri = result.uri
                val path = resultUri.path
                file = File(path)
                if (file != null) {
                    file = reduceFile(file!!)
                    // imageClickFrom tells which slot this crop belongs to: 1 to 4 are car photos,
                    // 5 is the insurance policy and 6 is the license. onClick sets it right after
                    // selectImage() only opens a chooser, so it is always set before any result
                    // comes back. A car photo picked again replaces the part its slot held.
                    AppUtils.removeImagePart(arrCarImage, imageClickFrom - 1)
                    // Slots 1 to 4 add a part to arrCarImage; slots 5 and 6 store the policy and
                    // license parts. Every slot previews the image at 120 by 120.
                    when (imageClickFrom) {
                        1 -> {
                            val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
                            part = MultipartBody.Part.createFormData("images[0]", file!!.name, requestBody)
                            arrCarImage.add(part!!)
                            ivAdd1.visibility = View.GONE
                            ivDelete1.visibility = View.VISIBLE
                            Picasso.get().load(file!!).resize(120, 120).placeholder(R.drawable.profile).into(ivCar1)
                        }
                        2 -> {
                            val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
                            part = MultipartBody.Part.createFormData("images[1]", file!!.name, requestBody)
                            arrCarImage.add(part!!)
                            ivAdd2.visibility = View.GONE
                            ivDelete2.visibility = View.VISIBLE
                            Picasso.get().load(file!!).resize(120, 120).placeholder(R.drawable.profile).into(ivCar2)
                        }
                        3 -> {
                            val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
                            part = MultipartBody.Part.createFormData("images[2]", file!!.name, requestBody)
                            arrCarImage.add(part!!)
                            ivAdd3.visibility = View.GONE
                            ivDelete3.visibility = View.VISIBLE
                            Picasso.get().load(file!!).resize(120, 120).placeholder(R.drawable.profile).into(ivCar3)
                        }
                        4 -> {
                            val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
                            part = MultipartBody.Part.createFormData("images[3]", file!!.name, requestBody)
                            arrCarImage.add(part!!)
                            ivAdd4.visibility = View.GONE
                            ivDelete4.visibility = View.VISIBLE
                            Picasso.get().load(file!!).resize(120, 120).placeholder(R.drawable.profile).into(ivCar4)
                        }
                        5 -> {
                            val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
                            part = MultipartBody.Part.createFormData("policy_insurance_image", file!!.name, requestBody)
                            insurancePhotoPart = part
                            ivUploadPolicyPhoto.visibility = View.GONE
                            ivPolicyPhoto.visibility = View.VISIBLE
                            Picasso.get().load(file!!).resize(120, 120).placeholder(R.drawable.profile).into(ivPolicyPhoto)
                        }
                        6 -> {
                            val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
                            part = MultipartBody.Part.createFormData("license_image", file!!.name, requestBody)
                            licensePhotoPart = part

                            Picasso.get()
                                    .load(file!!)
                                    .resize(120, 120)
                                    .placeholder(R.drawable.id_placeholder)
                                    .into(ivLicensePhoto)

                        }

                    }
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                AppUtils.showToast(currActivity, result.error.message ?: result.error.toString(), true)
            }
        }
    }

    /**
     * Draws the decoded image onto a white ARGB_8888 canvas, so transparent pixels turn white. The
     * result is saved as JPEG at quality 80 over f. The only caller passes the field file, so
     * file?.path names the same image as f.
     */
    private fun reduceFile(f: File): File {
        val bitmap = BitmapFactory.decodeFile(file?.path)

        val image = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(image)
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(bitmap, 0f, 0f, null)

        val fos = FileOutputStream(f)
        image.compress(Bitmap.CompressFormat.JPEG, 80, fos)
        fos.close()

        return f
    }

    //endregion

    //region :: Choose Date ::

    private fun datePicker() {
        // Opens a date picker on today's date and stores the result as day-month-year.
        // DatePickerDialog gives months counting from 0, so monthOfYear 2 becomes 03, and day 7
        // becomes 07.
        val cal = Calendar.getInstance()
        val myear = cal.get(Calendar.YEAR)
        val mmonth = cal.get(Calendar.MONTH)
        val mday = cal.get(Calendar.DAY_OF_MONTH)
        var day = ""
        var month = ""
        DatePickerDialog(currActivity, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->

            if ((monthOfYear + 1) < 10) {
                month = "0" + (monthOfYear + 1)
            } else {
                month = "" + (monthOfYear + 1)
            }

            if (dayOfMonth < 10) {
                day = "0" + dayOfMonth
            } else {
                day = "" + dayOfMonth
            }

            val selectedDate = "$day-$month-$year"
            tvExpDate.text = selectedDate
            insuranceExpirationDate = selectedDate

        }, myear, mmonth, mday).show()
    }

    //endregion

    //region :: Populate Car Features ::

    fun populateCarFeature(features: CarFeatures) {
        // The argument is not read. The whole ID list is rebuilt from every item's isSelected flag
        // in list order, so deselected items drop out and no duplicates build up. Features 1 and 3
        // selected out of 1, 2, 3 give [1, 3].
        arrCarFeatureID.clear()
        arrCarFeatures.forEach {
            if (it.isSelected) {
                arrCarFeatureID.add(it.id)
            }
        }
    }

    //endregion

    //region :: Populate Required Document ::

    fun populateReqDocument(documents: Documents) {
        // Rebuilds arrDocumentID from the documents whose isSelected flag is set, ignoring the
        // argument, as populateCarFeature does.
        arrDocumentID.clear()
        arrDocuments.forEach {
            if (it.isSelected) {
                arrDocumentID.add(it.id)
            }
        }
    }

    /**
     * Rebuilds arrCitiesID from the selected cities, ignoring the argument. checkValidation
     * requires the result to be non-empty.
     */
    fun populateCity(city: City) {
        arrCitiesID.clear()
        arrCity.forEach {
            if (it.isSelected) {
                arrCitiesID.add(it.id)
            }
        }
    }

    //endregion

    //region :: Location Permission ::

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // The location permission request. The map opens unless the results
            // are empty (an interrupted request) or the first result is denied.
            PermissionUtility.REQUEST_LOCATION_PERMISSION -> {
                if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_DENIED) {
                    MapsActivity.open(currActivity, REQUEST_CODE_MAP)
                }
            }
        }
    }

    //endregion

    //region :: Calling Api ::

    private fun callAddBrandNameService() {
        // Fetches brands with data as a top-level array. An empty or missing array leaves the
        // current brand list unchanged.
        val service = APIClient.getClient().getBrandNameList()

        APIClient.getResponse(service, currActivity, null, false, object : RetrofitResponse {
            override fun onResponse(responseObject: String?) {
                responseObject?.let {
                    val responseJsonObj = JSONObject(it)
                    val arrayData = responseJsonObj.optJSONArray("data")
                    val listType = object : TypeToken<ArrayList<AddCarDetails>>() {}.type

                    if (arrayData != null && arrayData.length() > 0) {

                        val arrSubCategoryList = Gson().fromJson<ArrayList<AddCarDetails>>(arrayData.toString(), listType)
                        arrBandName.clear()
                        arrBandName.addAll(arrSubCategoryList)
                    }
                }
            }
        })
    }

    private fun callCityService(country_id: String) {

        // Fetches cities for the given country from a nested data.data array. The list is saved to
        // preferences and the recycler is rebuilt, even when the response holds no cities.
        val service = APIClient.getClient().getCitiseList(country_id)

        APIClient.getResponse(service, currActivity, null, true, object : RetrofitResponse {
            override fun onResponse(response: String?) {

                if (response != null) {

                    val responseJsonObj = JSONObject(response).optJSONObject("data")

                    val objType = object : TypeToken<ArrayList<City>>() {

                    }.type
                    val arrayData = responseJsonObj.optJSONArray("data")
                    val cityList = Gson().fromJson<ArrayList<City>>(arrayData.toString(), objType)

                    if (cityList != null && cityList.size > 0) {

                        arrCity.clear()
                        arrCity.addAll(cityList)
                    }

                    AppPreferences.getInstance(currContext).saveCityList(cityList)
                    initCityRecycler()
                }

            }

        })

    }

    private fun callAddColorService() {
        // Fetches colors from a nested data.data array. An empty array leaves the current list
        // unchanged, so after populateVariant's clear the picker shows data not found.
        val service = APIClient.getClient().getColorList()

        APIClient.getResponse(service, currActivity, null, false, object : RetrofitResponse {
            override fun onResponse(responseObject: String?) {
                responseObject?.let {
                    val responseJsonObj = JSONObject(it).optJSONObject("data")
                    val arrayData = responseJsonObj.optJSONArray("data")
                    val listType = object : TypeToken<ArrayList<AddCarDetails>>() {}.type

                    if (arrayData != null && arrayData.length() > 0) {

                        val arrSubCategoryList = Gson().fromJson<ArrayList<AddCarDetails>>(arrayData.toString(), listType)
                        arrColor.clear()
                        arrColor.addAll(arrSubCategoryList)
                    }
                }
            }
        })
    }

    private fun callAddModelService(brandID: Int) {
        // Clears arrModel before parsing, so a brand with no models leaves an empty list and the
        // picker shows data not found.
        val service = APIClient.getClient().getModelList(brandID)

        APIClient.getResponse(service, currActivity, null, true, object : RetrofitResponse {
            override fun onResponse(responseObject: String?) {
                responseObject?.let {
                    arrModel.clear()
                    val responseJsonObj = JSONObject(it)
                    val arrayData = responseJsonObj.optJSONArray("data")
                    val listType = object : TypeToken<ArrayList<AddCarDetails>>() {}.type

                    if (arrayData != null && arrayData.length() > 0) {

                        val arrSubCategoryList = Gson().fromJson<ArrayList<AddCarDetails>>(arrayData.toString(), listType)
                        arrModel.addAll(arrSubCategoryList)
                    }
                }
            }
        })
    }

    private fun callAddVariantsService(brandID: Int, modelID: Int) {
        // Requests variants for the brand, model and current page from a nested data.data array.
        // The list is cleared first, so it holds only the latest page.
        val service = APIClient.getClient().getVariantsList(brandID, modelID, page)

        APIClient.getResponse(service, currActivity, null, true, object : RetrofitResponse {
            override fun onResponse(responseObject: String?) {
                responseObject?.let {

                    arrVariants.clear()
                    val responseJsonObj = JSONObject(it).optJSONObject("data")
                    val arrayData = responseJsonObj.optJSONArray("data")
                    val listType = object : TypeToken<ArrayList<AddCarDetails>>() {}.type

                    if (arrayData != null && arrayData.length() > 0) {

                        val arrSubCategoryList = Gson().fromJson<ArrayList<AddCarDetails>>(arrayData.toString(), listType)
                        arrVariants.addAll(arrSubCategoryList)
                    }
                }
            }
        })
    }

    private fun callVehicleDocumentService() {

        // Fetches the required document types. A non-empty response replaces arrDocuments and
        // rebuilds the horizontal list.
        val service = APIClient.getClient().getVehiclesDocumentList()

        APIClient.getResponse(service, currActivity, null, true, object : RetrofitResponse {
            override fun onResponse(responseObject: String?) {
                responseObject?.let {

                    val responseJsonObj = JSONObject(it)
                    val arrDocument = responseJsonObj.optJSONArray("data")
                    val listType = object : TypeToken<ArrayList<Documents>>() {}.type

                    if (arrDocument != null && arrDocument.length() > 0) {

                        val arrSubCategoryList = Gson().fromJson<ArrayList<Documents>>(arrDocument.toString(), listType)
                        arrDocuments.clear()
                        arrDocuments.addAll(arrSubCategoryList)
                        initDocumentsRecycler()
                    }
                }
            }
        })
    }

    private fun callVehicleFeatureService() {

        // Fetches the listed features. A non-empty response replaces arrCarFeatures and rebuilds
        // the grid, which also sets the View More visibility and puts the feature adapter back on
        // rvCarFeatures.
        val service = APIClient.getClient().getVehiclesFeatureList()

        APIClient.getResponse(service, currActivity, null, true, object : RetrofitResponse {
            override fun onResponse(responseObject: String?) {
                responseObject?.let {

                    val responseJsonObj = JSONObject(it)
                    val arrFeatures = responseJsonObj.optJSONArray("data")
                    val listType = object : TypeToken<ArrayList<CarFeatures>>() {}.type

                    if (arrFeatures != null && arrFeatures.length() > 0) {

                        val arrSubCategoryList = Gson().fromJson<ArrayList<CarFeatures>>(arrFeatures.toString(), listType)
                        arrCarFeatures.clear()
                        arrCarFeatures.addAll(arrSubCategoryList)
                        initCarFeaturesRecycler()
                    }
                }
            }
        })
    }

    //endregion
    companion object {
        /**
         * Starts this screen from the given activity with no extras.
         */
        fun open(currActivity: Activity) {
            currActivity.startActivity(Intent(currActivity, AddYourCarActivity::class.java))
        }

    }
}
