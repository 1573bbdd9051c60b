/*
 * Drives the key handover screen (keyType 1) and the key return screen (keyType 2) for one
 * booking. A caller starts it through open. onCreate picks the visible rows and the submit button
 * by keyType, and every tap goes through onClick to pickers, choice dialogs or the image flow.
 * Pictures come from the camera or the gallery, pass through the crop screen and end up in
 * arrCarImage as multipart parts named by slot. The picker and dialog callbacks fill date, time,
 * tankLevel and geographicalScope. A submit tap first runs the matching validation, which reads
 * the visible texts, then sends the fields and parts through APIClient and finishes with RESULT_OK
 * carrying keyType.
 */
package com.telvodex.activities

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast

import com.telvodex.R
import com.telvodex.utils.PermissionUtility
import com.telvodex.utils.RegExp
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.RetrofitResponse
import com.squareup.picasso.Picasso
import com.theartofdev.edmodo.cropper.CropImage

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_key_hand_over.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

import com.telvodex.utils.AppUtils

/**
 * The activity is its own click listener, so a single onClick dispatches every registered view by
 * its id.
 */
class KeyHandOverActivity : LocalizeActivity(), View.OnClickListener {

    /**
     * The activity itself, used as the Context for dialogs, toasts, the crop screen and the
     * network calls.
     */
    private var currActivity: Activity = this
    private var currContext: Activity = currActivity
    /**
     * Request codes for the camera and gallery launches. onActivityResult tells these two results
     * apart by these values and separates them from the crop library's own request code.
     */
    private var REQUEST_CAMERA = 433
    private var RESULT_LOAD = 423
    /**
     * Hold the most recently cropped file and the part built from it; each crop result overwrites
     * both.
     */
    private var file: File? = null
    private var part: MultipartBody.Part? = null
    /**
     * Parts sent as the images of whichever request is submitted; both validations check its size.
     */
    private var arrCarImage = ArrayList<MultipartBody.Part>()
    /**
     * 1 for handover, 2 for receipt. It is read from the intent and put back into the result, so
     * the caller can tell which flow finished.
     */
    private var keyType = 0
    /**
     * Image slot 1 to 4 being filled. It stays 0 until an image row is tapped, then keeps the last
     * slot tapped.
     */
    private var imageClickFrom = 0
    /**
     * Sent as 1 or 0. It starts at 1, and llYes and llNo switch it.
     */
    private var is_driver_authorized = 1
    /**
     * Booking id sent with both calls; it stays 0 when the intent carries no bookingId.
     */
    private var id = 0
    /**
     * Request-format date and time set by the picker callbacks and empty until a pick. tvDate and
     * tvTime hold the display text, which is what validation checks.
     */
    private var date = ""
    private var time = ""
    /**
     * Tank choice index plus one (1 to 5), or 0 until a choice is made.
     */
    private var tankLevel = 0
    /**
     * Target of the camera capture. takePicture sets it, and when the camera returns, the crop
     * reads from this field rather than from the returned intent.
     */
    private lateinit var uri: Uri
    /**
     * 1 to 3 from openGeoDialog, or 0 until chosen; only the handover call sends it.
     */
    private var geographicalScope = 0
    /**
     * Copied from etMileage during validation, so it holds the current input only after a check
     * has run.
     */
    private var strMileage = ""
    private var fromDate = ""
    private var toDate = ""
    /**
     * Copied from the inputs by checkValKeyReceived and converted with toInt in the receipt call.
     */
    private var damageCharge = ""
    private var fuelCharge = ""

    companion object {
        /**
         * Starts the screen for a result with request code 111. The caller gets RESULT_OK with
         * keyType after a successful submit, or RESULT_CANCELED from the back icon.
         */
        fun open(
            currActivity: Activity,
            keyType: Int,
            bookingId: Int, fromDate: String, toDate: String
        ) {
            val intent = Intent(currActivity, KeyHandOverActivity::class.java)
            intent.putExtra("keyType", keyType)
            intent.putExtra("bookingId", bookingId)
            intent.putExtra("fromDate", fromDate)
            intent.putExtra("toDate", toDate)
            currActivity.startActivityForResult(intent, 111)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_key_hand_over)
        keyType = intent.getIntExtra("keyType", 0)
        val bookingId = intent.getIntExtra("bookingId", 0)
        fromDate = intent.getStringExtra("fromDate")
        toDate = intent.getStringExtra("toDate")
        // A missing or zero bookingId leaves id at 0.
        if (bookingId != 0) {
            id = bookingId
        }
        // keyType 1 shows the handover button, the separator view and the geographic row and hides
        // the charge inputs. keyType 2 shows the receive button with the damage and fuel inputs.
        // Any other value leaves the layout as inflated.
        when (keyType) {
            1 -> {
                tvDelegate.text = getString(R.string.driver_is_authorized)
                tvTitle.text = getString(R.string.keyHandover)
                btnHandover.visibility = View.VISIBLE
                btnReceived.visibility = View.GONE
                rlDrive.visibility = View.VISIBLE
                view.visibility = View.VISIBLE
                llGeo.visibility = View.VISIBLE
                llDamageCharge.visibility = View.GONE
                llFuelCharges.visibility = View.GONE
            }
            2 -> {
                tvDelegate.text = getString(R.string.delegate_cancelled)
                tvTitle.text = getString(R.string.key_received)
                btnReceived.visibility = View.VISIBLE
                btnHandover.visibility = View.GONE
                rlDrive.visibility = View.VISIBLE
                view.visibility = View.GONE
                llGeo.visibility = View.GONE
                llDamageCharge.visibility = View.VISIBLE
                llFuelCharges.visibility = View.VISIBLE
            }
        }
        // Listeners are attached after setContentView, because the synthetic view references
        // resolve against the content view.
        setListener()
    }

    private fun setListener() {
        ivBack.setOnClickListener(this)
        btnHandover.setOnClickListener(this)
        llYes.setOnClickListener(this)
        llNo.setOnClickListener(this)
        btnReceived.setOnClickListener(this)
        btnHandover.setOnClickListener(this)
        rlTime.setOnClickListener(this)
        rlDate.setOnClickListener(this)
        llImage1.setOnClickListener(this)
        llImage2.setOnClickListener(this)
        llImage3.setOnClickListener(this)
        llImage4.setOnClickListener(this)
        rlGeographical.setOnClickListener(this)
        rlTankLabel.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Each branch matches a view registered in setListener; a tap on any other view does
        // nothing.
        when (v!!.id) {

            ivBack.id -> {
                setResult(Activity.RESULT_CANCELED, Intent())
                finish()
            }

            llYes.id -> {
                is_driver_authorized = 1
                ivYes.setBackgroundResource(R.drawable.circle_fill_bg)
                ivNo.setBackgroundResource(R.drawable.circle_fill__gray_bg)
            }

            llNo.id -> {
                is_driver_authorized = 0
                ivYes.setBackgroundResource(R.drawable.circle_fill__gray_bg)
                ivNo.setBackgroundResource(R.drawable.circle_fill_bg)
            }

            rlTime.id -> openTimePicker()


            rlDate.id -> datePicker()

            // selectImage only shows a dialog, so imageClickFrom is already set before the user
            // picks a source and is in place when the crop result arrives.
            llImage1.id -> {
                selectImage()
                imageClickFrom = 1
            }

            llImage2.id -> {
                selectImage()
                imageClickFrom = 2
            }

            llImage3.id -> {
                selectImage()
                imageClickFrom = 3
            }

            llImage4.id -> {
                selectImage()
                imageClickFrom = 4
            }

            rlTankLabel.id -> openTankLabelDialog()

            // A request is sent only when every check passes; otherwise the form stays open with
            // its errors shown.
            btnHandover.id -> {
                if (checkValKeyHandOver()) {
                    callKeyHandoverService()
                }
            }

            rlGeographical.id -> openGeoDialog()

            btnReceived.id -> {
                if (checkValKeyReceived()) {
                    callKeyReceivedService()
                }
            }
        }
    }

    private fun datePicker() {
        // The dialog opens on today's date, and minDate below stops earlier days from being
        // picked.
        val calendar = Calendar.getInstance()
        var year = calendar.get(Calendar.YEAR)
        var month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        var monthStr = ""
        var dateStr = ""
        val datePickerDialog = DatePickerDialog(
            currActivity,
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                val strDate: String
                // monthOfYear is zero-based, so index 2 becomes month 3, padded to "03"; a day of
                // 7 likewise becomes "07".
                val month = monthOfYear + 1

                if (month < 10)
                    monthStr = "0" + month
                else
                    monthStr = "" + month

                if (dayOfMonth < 10) {
                    dateStr = "0" + dayOfMonth
                } else {
                    dateStr = "" + dayOfMonth
                }

                // The displayed text and the request value share the yyyy-MM-dd shape.
                strDate = "$year-$monthStr-$dateStr"

                tvDate.text = strDate
                // The picked day is parsed and formatted in UTC, so the date sent is the day that
                // tvDate shows in any time zone.
                val simpleDateFormatCurr = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                simpleDateFormatCurr.timeZone = TimeZone.getTimeZone("UTC")
                val simpleDateFormatRequest = SimpleDateFormat("yyyy-MM-dd")
                simpleDateFormatRequest.timeZone = TimeZone.getTimeZone("UTC")
                val parsedDate: Date = simpleDateFormatCurr.parse(
                    "" + strDate + " " + "00:00:00"
                )
                date = simpleDateFormatRequest.format(
                    parsedDate
                )
                Log.e("DATE", date)
            }, year, month, day
        )
        // minDate is the current instant, so today stays selectable and every earlier day is
        // disabled.
        datePickerDialog.datePicker.minDate = calendar.timeInMillis
        datePickerDialog.show()
    }

    /**
     * Every check runs even after one fails, so all errors appear at once; ok only records whether
     * any check failed. It applies the same checks as the handover validation, with the damage and
     * fuel charges in place of the geographic area.
     */
    private fun checkValKeyReceived(): Boolean {
        val time = tvTime.text.toString()
        val date = tvDate.text.toString()
        strMileage = etMileage.text.toString()
        val tankLabel = tvTankLabel.text.toString()
        val damageCharge = etDamageCharge.text.toString()
        val fuelCharge = etFuelCharges.text.toString()
        // Stored for callKeyReceivedService, which converts them to Int.
        this.damageCharge = etDamageCharge.text.toString()
        this.fuelCharge = etFuelCharges.text.toString()
        var ok = true

        // Date and time are checked by their displayed text, which the pickers set in the same
        // callback as the date and time fields that are sent.
        if (RegExp.chkEmpty(time)) {
            tvTimeError.visibility = View.VISIBLE
            tvTimeError.text = getString(R.string.select_time)
            ok = false
        } else {
            tvTimeError.visibility = View.GONE
        }
        if (RegExp.chkEmpty(date)) {
            tvDateError.visibility = View.VISIBLE
            tvDateError.text = getString(R.string.select_date)
            ok = false
        } else {
            tvDateError.visibility = View.GONE
        }
        if (RegExp.chkEmpty(strMileage)) {
            tvMileageError.visibility = View.VISIBLE
            ok = false
        } else {
            tvMileageError.visibility = View.GONE
        }
        if (RegExp.chkEmpty(tankLabel)) {
            tvTankLabelError.visibility = View.VISIBLE
            tvTankLabelError.text = getString(R.string.select_tank_lavel)
            ok = false
        } else {
            tvTankLabelError.visibility = View.GONE
        }
        if (RegExp.chkEmpty(damageCharge)) {
            tvDamageError.visibility = View.VISIBLE
            tvDamageError.text = getString(R.string.damage_charges_required)
            ok = false
        } else {
            tvDamageError.visibility = View.GONE
        }
        if (RegExp.chkEmpty(fuelCharge)) {
            tvFuelError.visibility = View.VISIBLE
            tvFuelError.text = getString(R.string.fuel_charges_required)
            ok = false
        } else {
            tvFuelError.visibility = View.GONE
        }

        // Four images are required. A slot picked again replaces its part, so this counts the
        // slots that hold a picture.
        if (arrCarImage.size < 4) {
            Toast.makeText(
                currActivity,
                getString(R.string.upload_car_image),
                Toast.LENGTH_SHORT
            ).show()
            ok = false
        }

        return ok
    }

    /**
     * Mirrors checkValKeyReceived, with the geographic area in place of the two charges. It must
     * run before callKeyHandoverService because it fills strMileage.
     */
    private fun checkValKeyHandOver(): Boolean {
        val time = tvTime.text.toString()
        val date = tvDate.text.toString()
        strMileage = etMileage.text.toString()
        val tankLabel = tvTankLabel.text.toString()
        val geoArea = tvGeographical.text.toString()
        var ok = true

        if (RegExp.chkEmpty(time)) {
            tvTimeError.visibility = View.VISIBLE
            tvTimeError.text = getString(R.string.select_time)
            ok = false
        } else {
            tvTimeError.visibility = View.GONE
        }
        if (RegExp.chkEmpty(date)) {
            tvDateError.visibility = View.VISIBLE
            tvDateError.text = getString(R.string.select_date)
            ok = false
        } else {
            tvDateError.visibility = View.GONE
        }
        if (RegExp.chkEmpty(strMileage)) {
            tvMileageError.visibility = View.VISIBLE
            ok = false
        } else {
            tvMileageError.visibility = View.GONE
        }
        if (RegExp.chkEmpty(tankLabel)) {
            tvTankLabelError.visibility = View.VISIBLE
            tvTankLabelError.text = getString(R.string.select_tank_lavel)
            ok = false
        } else {
            tvTankLabelError.visibility = View.GONE
        }
        // tvGeographical is filled only by openGeoDialog, so passing here means a scope from 1 to
        // 3 was chosen.
        if (RegExp.chkEmpty(geoArea)) {
            tvGeoError.visibility = View.VISIBLE
            tvGeoError.text = getString(R.string.select_geo_area)
            ok = false
        } else {
            tvGeoError.visibility = View.GONE
        }
        if (arrCarImage.size < 4) {
            Toast.makeText(
                currActivity,
                getString(R.string.upload_car_image),
                Toast.LENGTH_SHORT
            ).show()
            ok = false
        }

        return ok
    }

    /**
     * Item 0 opens the camera and item 1 the gallery, and the dialog closes after either launch.
     * When the permission check returns false, this method shows nothing.
     */
    private fun selectImage() {

        if (PermissionUtility.checkCameraPermission(currActivity)) {
            val builder = AlertDialog.Builder(currActivity)
            val adapter =
                ArrayAdapter<String>(currActivity, android.R.layout.simple_spinner_dropdown_item)
            adapter.add(getString(R.string.camera))
            adapter.add(getString(R.string.gallery))

            builder.setAdapter(
                adapter
            ) { dialog, which ->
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
     * Builds a jpg path such as IMG_<yyyyMMdd_HHmmss>.jpg in a folder named after the app under
     * the shared Pictures directory; the image file itself is not created here. It returns null
     * when the folder is missing and cannot be made.
     */
    private fun getOutputMediaFile(): File? {

        val mediaStorageDir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            getString(R.string.app_name)
        )

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null
            }
        }

        // Create a media file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        return File(mediaStorageDir.path + File.separator + "IMG_" + timeStamp + ".jpg")
    }

    private fun takePicture() {
        try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val oututmediaFile = getOutputMediaFile()
            uri = Uri.fromFile(oututmediaFile)
            val photoURI: Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoURI = FileProvider.getUriForFile(
                    currActivity,
                    currActivity.applicationContext.packageName + ".provider",
                    oututmediaFile!!
                )
            } else {
                photoURI = Uri.fromFile(oututmediaFile)
            }
            uri = photoURI
            intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                uri
            ) //will pass uri of captured image to Intent
            // Assigning flags replaces any earlier ones, and the next line adds write access, so
            // the camera app can both read and write the content URI.
            intent.flags = (Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

            startActivityForResult(intent, REQUEST_CAMERA)
        } catch (e: Exception) {
            e.printStackTrace()
            AppUtils.showToast(currActivity, e.message ?: e.toString(), true)
        }
    }

    /**
     * Asks a picker for an image from external media; the chosen content URI comes back as the
     * result data. Failures are only logged.
     */
    private fun galleryIntent() {
        try {

            val i = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            startActivityForResult(i, RESULT_LOAD)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Camera and gallery results both lead to the crop screen, and the crop's own result then
     * builds the part. A cancelled camera or gallery result does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RESULT_LOAD) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // data.data is the picked image's URI. A padding ratio of 0 starts the crop window
                // over the whole image.
                CropImage.activity(data.data!!)
                    .setInitialCropWindowPaddingRatio(0f)
                    .start(currActivity)
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera wrote the photo to uri, so the crop reads from there.
                CropImage.activity(uri)
                    .setInitialCropWindowPaddingRatio(0f)
                    .start(currActivity)
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop result is turned back into a File and attached to the slot chosen by
            // imageClickFrom. Slot n becomes form field images[n-1], replacing the slot's earlier
            // part, and is previewed in ivImage n. Any other imageClickFrom value adds nothing.
            val result = CropImage.getActivityResult(data)
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val uri = result.uri

                    // The path of the crop result URI is used as the cropped file's location.
                    file = File(uri.path)
                    if (file != null) {
                        // imageClickFrom - 1 turns slot 1..4 into the index 0..3 that also appears
                        // in the part names.
                        AppUtils.removeImagePart(arrCarImage, imageClickFrom - 1)
                        when (imageClickFrom) {
                            1 -> {
                                // Slot 1 is sent as form field images[0] under the file's own name
                                // and previewed at 120x120 px, with the camera drawable shown
                                // while it loads.
                                val reqFile = RequestBody.create(MediaType.parse("image/*"), file)
                                part = MultipartBody.Part.createFormData(
                                    "images[0]",
                                    file!!.name,
                                    reqFile
                                )
                                arrCarImage.add(part!!)

                                val picasso = Picasso.get()
                                picasso.load(file!!)
                                    .resize(120, 120)
                                    .placeholder(R.drawable.camera)
                                    .into(ivImage1)
                            }
                            2 -> {
                                val reqFile = RequestBody.create(MediaType.parse("image/*"), file)
                                part = MultipartBody.Part.createFormData(
                                    "images[1]",
                                    file!!.name,
                                    reqFile
                                )
                                arrCarImage.add(part!!)

                                val picasso = Picasso.get()
                                picasso.load(file!!)
                                    .resize(120, 120)
                                    .placeholder(R.drawable.camera)
                                    .into(ivImage2)
                            }
                            3 -> {
                                val reqFile = RequestBody.create(MediaType.parse("image/*"), file)
                                part = MultipartBody.Part.createFormData(
                                    "images[2]",
                                    file!!.name,
                                    reqFile
                                )
                                arrCarImage.add(part!!)

                                val picasso = Picasso.get()
                                picasso.load(file!!)
                                    .resize(120, 120)
                                    .placeholder(R.drawable.camera)
                                    .into(ivImage3)
                            }
                            4 -> {
                                val reqFile = RequestBody.create(MediaType.parse("image/*"), file)
                                part = MultipartBody.Part.createFormData(
                                    "images[3]",
                                    file!!.name,
                                    reqFile
                                )
                                arrCarImage.add(part!!)

                                val picasso = Picasso.get()
                                picasso.load(file!!)
                                    .resize(120, 120)
                                    .placeholder(R.drawable.camera)
                                    .into(ivImage4)
                            }
                        }
                    }
                }
                // A crop failure shows the error's message, or its toString when the message is
                // null.
                CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> {
                    AppUtils.showToast(currActivity, result.error.message ?: result.error.toString(), true)
                }
            }
        }
    }

    private fun setImageURL(file: File, imageClickFrom: Int) {

        when (imageClickFrom) {
            1 -> {
                val reqFile = RequestBody.create(MediaType.parse("image/*"), file)
                part = MultipartBody.Part.createFormData(
                    "images[0]",
                    file.name,
                    reqFile
                )
                arrCarImage.add(part!!)
                ivImage1.setImageURI(Uri.fromFile(file))
                val picasso = Picasso.get()
                picasso.load(file)
                    .resize(120, 120)
                    .placeholder(R.drawable.camera)
                    .into(ivImage1)
            }
            2 -> {
                val reqFile = RequestBody.create(MediaType.parse("image/*"), file)
                part = MultipartBody.Part.createFormData(
                    "images[1]",
                    file.name,
                    reqFile
                )
                arrCarImage.add(part!!)
                ivImage2.setImageURI(Uri.fromFile(file))
                val picasso = Picasso.get()
                picasso.load(file)
                    .resize(120, 120)
                    .placeholder(R.drawable.camera)
                    .into(ivImage2)
            }
            3 -> {
                val reqFile = RequestBody.create(MediaType.parse("image/*"), file)
                part = MultipartBody.Part.createFormData(
                    "images[2]",
                    file.name,
                    reqFile
                )
                arrCarImage.add(part!!)
                ivImage3.setImageURI(Uri.fromFile(file))
                val picasso = Picasso.get()
                picasso.load(file)
                    .resize(120, 120)
                    .placeholder(R.drawable.camera)
                    .into(ivImage3)
            }
            4 -> {
                val reqFile = RequestBody.create(MediaType.parse("image/*"), file)
                part = MultipartBody.Part.createFormData(
                    "images[3]",
                    file.name,
                    reqFile
                )
                arrCarImage.add(part!!)
                ivImage4.setImageURI(Uri.fromFile(file))
                val picasso = Picasso.get()
                picasso.load(file)
                    .resize(120, 120)
                    .placeholder(R.drawable.camera)
                    .into(ivImage4)
            }
        }
    }

    private fun openTimePicker() {
        // The dialog opens on the current hour and minute in 24-hour mode.
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val min = calendar.get(Calendar.MINUTE)

        var minteStr = ""
        var hourStr = ""

        val timePickerDialog =
            TimePickerDialog(currActivity, TimePickerDialog.OnTimeSetListener { view, hour, min ->
                if (hour < 10)
                    hourStr = "0" + hour
                else
                    hourStr = "" + hour

                if (min < 10)
                    minteStr = "0" + min
                else
                    minteStr = "" + min
                val strTime: String =
                    hourStr + ":" + minteStr

                tvTime.text = strTime
                val myDate =
                    AppUtils.displayTimeFormat.parse("" + strTime)
                val strNewTime: String =
                    AppUtils.displayTimeFormat1.format(myDate.time)
                time = strNewTime
                Log.e("TIME:", time)

            }, hour, min, true)
        timePickerDialog.setTitle("Select Time")
        timePickerDialog.show()
    }

    private fun openTankLabelDialog() {
        // Choice indexes 0..4, from empty to full, are stored as 1..5; for example, half at index
        // 2 is sent as 3. tvTankLabel gets the matching text, which validation checks.
        val builder = AlertDialog.Builder(currActivity)
        val adapter = ArrayAdapter<String>(
            currActivity,
            android.R.layout.simple_spinner_dropdown_item
        )
        adapter.add(getString(R.string.empty))
        adapter.add(getString(R.string.quarter))
        adapter.add(getString(R.string.half))
        adapter.add(getString(R.string.third_quarter))
        adapter.add(getString(R.string.full))
        builder.setAdapter(adapter) { dialog, which ->
            when (which) {
                0 -> {
                    tankLevel = 1
                    tvTankLabel.text = getString(R.string.empty)
                    dialog.dismiss()
                }

                1 -> {
                    tankLevel = 2
                    tvTankLabel.text = getString(R.string.quarter)
                    dialog.dismiss()
                }

                2 -> {
                    tankLevel = 3
                    tvTankLabel.text = getString(R.string.half)
                    dialog.dismiss()
                }

                3 -> {
                    tankLevel = 4
                    tvTankLabel.text = getString(R.string.third_quarter)
                    dialog.dismiss()
                }

                4 -> {
                    tankLevel = 5
                    tvTankLabel.text = getString(R.string.full)
                    dialog.dismiss()
                }
            }
            dialog.dismiss()
        }
        builder.show()
    }

    private fun openGeoDialog() {
        // Town, country and abroad at indexes 0..2 are sent as 1..3, and tvGeographical shows the
        // chosen text.
        val builder = AlertDialog.Builder(currActivity)
        val adapter = ArrayAdapter<String>(
            currActivity,
            android.R.layout.simple_spinner_dropdown_item
        )
        adapter.add(getString(R.string.town))
        adapter.add(getString(R.string.country))
        adapter.add(getString(R.string.abroad))

        builder.setAdapter(adapter) { dialog, which ->
            when (which) {
                0 -> {
                    geographicalScope = 1
                    tvGeographical.text = getString(R.string.town)
                    dialog.dismiss()
                }

                1 -> {
                    geographicalScope = 2
                    tvGeographical.text = getString(R.string.country)
                    dialog.dismiss()
                }

                2 -> {
                    geographicalScope = 3
                    tvGeographical.text = getString(R.string.abroad)
                    dialog.dismiss()
                }
            }
            dialog.dismiss()
        }
        builder.show()
    }

    private fun callKeyReceivedService() {
        // Sends the booking id, date, time, mileage, tank level, both charges, driver
        // authorisation and image parts. It must follow checkValKeyReceived, which fills
        // strMileage, fuelCharge and damageCharge.
        val call = APIClient.getClient().keyReceived(
            id,
            date,
            time,
            strMileage,
            tankLevel,
            fuelCharge.toInt(),
            damageCharge.toInt(),
            is_driver_authorized,
            arrCarImage
        )
        APIClient.getResponse(
            call,
            currActivity,
            null,
            true,
            object : RetrofitResponse {
                // A null response leaves the screen open. Otherwise the body is parsed as JSON and
                // the screen closes with RESULT_OK and keyType.
                override fun onResponse(response: String?) {
                    response?.let {
                        val jsonObject = JSONObject(it)
                        val data = Intent()
                        data.putExtra("keyType", keyType)
                        setResult(Activity.RESULT_OK, data)
                        finish()
                    }
                }
            })
    }

    private fun callKeyHandoverService() {
        // Sends the handover fields plus geographicalScope, with no charges. strMileage comes from
        // checkValKeyHandOver, so that check must run first.
        val call = APIClient.getClient().keyHandOver(
            id,
            date,
            time,
            strMileage,
            tankLevel,
            is_driver_authorized,
            geographicalScope,
            arrCarImage
        )
        APIClient.getResponse(
            call,
            currActivity,
            null,
            true,
            object : RetrofitResponse {
                // As in the receipt call, only a non-null response finishes the screen and returns
                // keyType to the caller.
                override fun onResponse(response: String?) {
                    response?.let {
                        val jsonObject = JSONObject(it)
                        val data = Intent()
                        data.putExtra("keyType", keyType)
                        setResult(Activity.RESULT_OK, data)
                        finish()
                    }
                }
            })
    }
}
