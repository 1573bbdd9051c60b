/*
 * Runs the registration screen: it gathers name, ID number, country, city, email, mobile, referral
 * code, password and a cropped ID-proof photo, checks them and posts them as one multipart sign-up
 * request. Countries come from the list cached in AppPreferences or from the country-list service.
 * Picking a country through selectCountry sets the dial code and flag and fetches that country's
 * cities, and populateCity records the city picked. The ID photo goes from the camera or gallery
 * through the cropper into onActivityResult, which builds the multipart part that checkValidation
 * requires. The Firebase token is requested at start and sent with the sign-up, and a response
 * carrying data opens the OTP screen.
 */
package com.telvodex.activities

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast

import com.telvodex.R
import com.telvodex.adapter.CityAdapter
import com.telvodex.adapter.CountryAdapter
import com.telvodex.model.City
import com.telvodex.model.Country
import com.telvodex.utils.AppPreferences
import com.telvodex.utils.AppSession
import com.telvodex.utils.PermissionUtility
import com.telvodex.utils.RegExp
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.ApiUtils
import com.telvodex.webapi.RetrofitResponse
import com.telvodex.webapi.WebConstant
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso
import com.theartofdev.edmodo.cropper.CropImage

import java.io.File
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_register.*
import kotlinx.android.synthetic.main.dialog_select_country.view.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

import com.telvodex.utils.AppUtils

class RegisterActivity : LocalizeActivity(), View.OnClickListener {
    /**
     * Set together once a cropped image comes back; a non-null part is what checkValidation
     * accepts as an uploaded ID photo, and callSignUpService force-unwraps it.
     */
    private var file: File? = null
    private var part: MultipartBody.Part? = null
    /**
     * Target the camera writes to; it is saved in onSaveInstanceState and restored in onCreate so
     * the camera result can still be cropped if the activity was recreated while the camera was
     * open.
     */
    private lateinit var uri: Uri
    private var currActivity: Activity = this@RegisterActivity
    private var currContext: Context = this@RegisterActivity
    /**
     * Stays 0 until populateCity runs; it is sent to the server as a string.
     */
    private var cityID = 0
    private var countriesList = ArrayList<Country>()
    private var arrCity = ArrayList<City>()
    /**
     * Starts at 962 and is overwritten by every selectCountry call.
     */
    private var selectedDialCode = 962
    private var dialog: AlertDialog? = null
    private var dialogCity: AlertDialog? = null
    private lateinit var country: Country
    /**
     * These request codes tell camera and gallery results apart in onActivityResult, so they must
     * differ from each other and from the cropper's request code.
     */
    private var REQUEST_CAMERA = 433
    private var RESULT_LOAD = 423
    /**
     * The str fields are filled only by checkValidation and read by callSignUpService, so
     * validation has to run before each sign-up call.
     */
    private var strName = ""
    private var strIDNo = ""
    private var strCountry = ""
    private var strCity = ""
    private var strEmail = ""
    private var strMobile = ""
    private var strReferalCode = ""
    private var strPassword = ""
    private var strCPassword = ""
    /**
     * 0 until a country is chosen; selectCountry sets it to the country's dial code.
     */
    private var dialCode = 0
    /**
     * Empty until the token callback succeeds; sign-up sends whatever value is held when the
     * button is pressed.
     */
    private var fcmID = ""
    /**
     * 0 means no country chosen yet; the city row refuses to open its dialog while it is 0.
     */
    private var countryID = 0

    companion object {
        fun open(currActivity: Activity) {
            val intent = Intent(currActivity, RegisterActivity::class.java)
            // With CLEAR_TOP, an instance already in the task is brought forward and the
            // activities above it are finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            currActivity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        // Only restored when a uri was saved, i.e. after takePicture had run before recreation.
        savedInstanceState?.getParcelable<Uri>("uri")?.let { uri = it }
        tvTitle.text = getString(R.string.register)
        // The cached list is used when present, and a default country is then selected; otherwise
        // the list is fetched from the server.
        if (AppPreferences.getInstance(currActivity).countryList != null) {
            countriesList.clear()
            countriesList = AppPreferences.getInstance(currActivity).countryList!!
            setCountries()

        } else {
            callCountryListService()
        }
        // The token request is asynchronous, so fcmID may still be empty for a short time after
        // the screen opens.
        getFcmToken()
        setListener()

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Guarded because uri is lateinit and only assigned by takePicture; reading it earlier
        // would throw.
        if (::uri.isInitialized) outState.putParcelable("uri", uri)
    }

    /**
     * On failure the task's exception is logged and fcmID keeps its empty value; on success the
     * token goes both into fcmID and into the KEY_FCM_TOKEN preference.
     */
    private fun getFcmToken() {
        val instance = FirebaseInstanceId.getInstance()
        instance.instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
            override fun onComplete(task: Task<InstanceIdResult>) {
                if (task.isSuccessful() == false) {
                    Log.w("", "getInstanceId failed", task.getException())
                    return
                }
                var result = task.result
                var token = result?.token
                if (token != null) {
                    fcmID = token
                    AppPreferences.getInstance(applicationContext).saveInPreference(
                        AppPreferences.KEY_FCM_TOKEN,
                        token
                    )
                } else {
                    throw NullPointerException()
                }
            }


        })
    }

    /**
     * Every clickable view routes to onClick below, which switches on the view id.
     */
    private fun setListener() {
        ivBack.setOnClickListener(this)
        btnSignIn.setOnClickListener(this)
        btnSignUp.setOnClickListener(this)
        tvTerms.setOnClickListener(this)
        tvPrivacyPolicy.setOnClickListener(this)
        tvEng.setOnClickListener(this)
        tvAR.setOnClickListener(this)
        llDialCode.setOnClickListener(this)
        rlCountry.setOnClickListener(this)
        rlCity.setOnClickListener(this)
        llUploadIDPhoto.setOnClickListener(this)
        etMobile.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Clears the field when one typed character leaves it exactly "0", so a number cannot
            // start with zero: typing 0 into an empty field empties it, while typing 0 after "7"
            // gives "70" and stays. The setText call fires this again with count 0, so it does not
            // loop.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (count == 1) {
                    if (s.toString().equals("0")) {
                        etMobile.setText("")
                    }
                }

            }
        })
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivBack -> {
                onBackPressed()
            }
            R.id.btnSignIn -> {
                LoginActivity.open(currActivity)
            }
            R.id.btnSignUp -> {
                // Sign-up is only sent when every check passes, which also fills the str fields it
                // sends.
                if (checkValidation())
                    callSignUpService()
            }
            R.id.tvTerms -> {
                CMSActivity.open(currActivity, 2)
            }
            R.id.tvPrivacyPolicy -> {
                CMSActivity.open(currActivity, 3)
            }
            R.id.llUploadIDPhoto -> {
                selectImage()
            }
            // The country row and the dial-code box open the same country dialog, since one choice
            // sets both.
            R.id.rlCountry,
            R.id.llDialCode -> {
                openCountryDialog()
            }

            R.id.rlCity -> {
                // Cities are fetched per country, so the city list is empty until a country is
                // picked.
                if (countryID != 0)
                    openCityDialog()
                else
                    Toast.makeText(currContext, getString(R.string.select_country_first), Toast.LENGTH_SHORT).show()
            }


        }
    }

    /**
     * The chooser only appears when PermissionUtility.checkCameraPermission returns true;
     * otherwise this method does nothing further.
     */
    private fun selectImage() {
        if (PermissionUtility.checkCameraPermission(currActivity)) {

            val builder = AlertDialog.Builder(currActivity)
            val arrayAdapter = ArrayAdapter<String>(
                currActivity,
                android.R.layout.simple_spinner_dropdown_item
            )
            arrayAdapter.add(getString(R.string.camera))
            arrayAdapter.add(getString(R.string.gallery))
            builder.setAdapter(arrayAdapter, object : DialogInterface.OnClickListener {
                override fun onClick(p0: DialogInterface?, p1: Int) {
                    // Index 0 is the first item added, camera; any other index is the gallery.
                    if (p1 == 0) {
                        takePicture()
                    } else {
                        galleryIntent()
                    }
                    p0?.dismiss()
                }

            })
            builder.show()
        }
    }

    /**
     * Builds, but does not create, a path such as Pictures/<app_name>/IMG_yyyyMMdd_HHmmss.jpg
     * under public external storage; it returns null only when the folder is missing and cannot be
     * made. Two captures within the same second get the same name.
     */
    private fun getOutputMediaFile(): File? {
        val mediaStorageDir = File(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            ), getString(R.string.app_name)
        )
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null
            }

        }

        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        return File(mediaStorageDir.path + File.separator + "IMG_" + timeStamp + ".jpg")
    }

    private fun takePicture() {
        try {
            val mediaFile: File?
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            mediaFile = getOutputMediaFile()
            uri = Uri.fromFile(mediaFile)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  // N is Android 7.0 (Nougat)

                uri = FileProvider.getUriForFile(
                    currActivity,
                    currActivity.applicationContext.packageName + ".provider",
                    mediaFile!!
                )
            } else {

                uri = Uri.fromFile(mediaFile)
            }
            // The camera writes the full image to uri. The field keeps it because onActivityResult
            // reads it back for cropping. Any exception here, including a null file, is logged
            // and shown, and the camera does not start.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            // Assigning flags replaces any earlier ones; the read and write grants let the camera
            // app open the content URI.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivityForResult(intent, REQUEST_CAMERA)
        } catch (ex: Exception) {
            ex.printStackTrace()
            AppUtils.showToast(currActivity, ex.message ?: ex.toString(), true)
        }

    }


    /**
     * The picked image's URI comes back under RESULT_LOAD; a failure to start the picker is only
     * printed.
     */
    private fun galleryIntent() {
        try {
            val i = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(i, RESULT_LOAD)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }


    /**
     * Both the gallery and camera paths feed the cropper, and the cropped image comes back here
     * under the cropper's own request code, where the upload part is built.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RESULT_LOAD) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val uri = data.data
                if (uri != null) {
                    // A padding ratio of 0 makes the initial crop window cover the whole image.
                    CropImage.activity(uri)
                        .setInitialCropWindowPaddingRatio(0f)
                        .start(currActivity)
                } else
                    throw NullPointerException()
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                // The camera image is read from the uri field that takePicture set, not from data.
                CropImage.activity(uri)
                    .setInitialCropWindowPaddingRatio(0f)
                    .start(currActivity)
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            // A cancelled crop matches neither branch, so a photo chosen earlier stays in file and
            // part.
            if (resultCode == Activity.RESULT_OK) {
                val uri: Uri = result.uri
                val path = uri.path
                file = File(path)
                if (file != null) {
                    val type = MediaType.parse("image/*")
                    val file_body = RequestBody.create(type, file!!)
                    part = MultipartBody.Part.createFormData("id_proof_image", file!!.getName(), file_body);

                    // Shows a 120 by 120 preview of the cropped file, with the profile drawable
                    // until it loads.
                    Picasso.get().load(file!!).resize(120, 120)
                        .placeholder(R.drawable.profile).into(ivIdPhoto)
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                AppUtils.showToast(currActivity, result.error.message ?: result.error.toString(), true)
            }
        }
    }


    /**
     * Every check runs even after an earlier one fails, so each error label is shown or hidden in
     * a single pass and isValid ends false if any check failed. Country and city are checked by
     * the text shown in tvCountry and tvCity, not by their ids.
     */
    private fun checkValidation(): Boolean {
        var isValid = true

        strName = etName.text.toString().trim()
        strIDNo = etIDNo.text.toString().trim()
        strCountry = tvCountry.text.toString().trim()
        strCity = tvCity.text.toString().trim()
        strEmail = etEmail.text.toString().trim()
        strMobile = etMobile.text.toString().trim()
        strReferalCode = etReferalCode.text.toString().trim()
        // Passwords are trimmed, so leading and trailing spaces are dropped before they are
        // compared and sent.
        strPassword = etPassword.text.toString().trim()
        strCPassword = etRePassword.text.toString().trim()
        strMobile = etMobile.text.toString().trim()

        if (RegExp.chkEmpty(strName)) {
            tvNameError.visibility = View.VISIBLE
            isValid = false
        } else {
            tvNameError.visibility = View.GONE
        }
        if (RegExp.chkEmpty(strIDNo)) {
            tvIDNoError.visibility = View.VISIBLE
            isValid = false
        } else {
            tvIDNoError.visibility = View.GONE
        }
        if (RegExp.chkEmpty(strCountry)) {
            tvCountryError.visibility = View.VISIBLE
            tvCountryError.text = getString(R.string.select_country)
            isValid = false
        } else {
            tvCountryError.visibility = View.GONE
        }
        if (RegExp.chkEmpty(strEmail)) {
            tvEmailError.visibility = View.VISIBLE
            tvEmailError.text = getString(R.string.register_error_email)
            isValid = false
        } else if (RegExp.isValidEmail(strEmail)) {
            tvEmailError.visibility = View.GONE
        } else {
            tvEmailError.visibility = View.VISIBLE
            tvEmailError.text = getString(R.string.email_invalid)
            isValid = false
        }

        if (RegExp.chkEmpty(strCity)) {
            tvCityError.visibility = View.VISIBLE
            tvCityError.text = getString(R.string.select_city)
            isValid = false
        } else {
            tvCityError.visibility = View.GONE
        }

        if (RegExp.chkEmpty(strMobile)) {
            tvMobileError.visibility = View.VISIBLE
            tvMobileError.text = getString(R.string.mobileError)
            isValid = false
        } else if (RegExp.isValidPhone(strMobile)) {
            tvMobileError.visibility = View.GONE
        } else {
            tvMobileError.visibility = View.VISIBLE
            tvMobileError.text = getString(R.string.mobile_invalid)
            isValid = false
        }

        if (RegExp.chkEmpty(strPassword)) {
            tvPasswordError.visibility = View.VISIBLE
            tvPasswordError.text = getString(R.string.passwordError)
            isValid = false
        } else if (RegExp.isValidPASSWORD(strPassword)) {
            tvPasswordError.visibility = View.GONE
        } else {
            tvPasswordError.visibility = View.VISIBLE
            tvPasswordError.text = getString(R.string.password_invalid)
            isValid = false
        }

        if (RegExp.chkEmpty((strCPassword))) {
            tvRePasswordError.text = getString(R.string.confirm_pass_error)
            tvRePasswordError.visibility = View.VISIBLE
            isValid = false
        } else if (strPassword != strCPassword) {
            tvRePasswordError.text = getString(R.string.password_match_error)
            tvRePasswordError.visibility = View.VISIBLE
            isValid = false
        } else {
            tvRePasswordError.visibility = View.GONE
        }

        // The photo counts as uploaded only once a crop has produced the multipart part.
        if (part == null) {
            tvPhotoError.visibility = View.VISIBLE
            tvPhotoError.text = getString(R.string.upload_your_id_proof)
            isValid = false
        } else {
            tvPhotoError.visibility = View.GONE
        }

        if (!checkbox.isChecked) {
            tvTermsError.visibility = View.VISIBLE
            tvTermsError.text = getString(R.string.accept_our_terms)
            isValid = false
        } else {
            tvTermsError.visibility = View.GONE
        }

        return isValid
    }

    /**
     * Sends strCPassword, which checkValidation has already required to equal strPassword; ids and
     * the dial code go as strings, and part!! relies on the photo check having passed.
     */
    private fun callSignUpService() {
        val call = APIClient.getClient().signUpUser(
            strName,
            strEmail,
            dialCode.toString(),
            strMobile,
            countryID.toString(),
            cityID.toString(),
            strReferalCode,
            strIDNo,
            strCPassword,
            fcmID,
            AppSession.getDeviceId(),
            AppSession.getDeviceType(),
            part!!
        )
        // getString throws JSONException when a key is missing. userID.toInt()
        // throws NumberFormatException for a non-numeric id. The server's dial_code and mobile are
        // passed on to the OTP screen.
        APIClient.getResponse(call, currActivity, null, true, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    val jsonObject = JSONObject(response)
                    val message = jsonObject.getString("message")
                    // Without a data object only the server's message is shown and the screen
                    // stays open.
                    val data = jsonObject.optJSONObject("data")
                    if (data != null) {
                        val userID = data.getString("id")
                        val dialCode = data.getString("dial_code")
                        val phone = data.getString("mobile")
                        OTPActivity.open(
                            currActivity,
                            userID.toInt(), dialCode, phone, true
                        )
                        AppUtils.showToast(currActivity, message, false)
                    } else {
                        AppUtils.showToast(currActivity, message, false)
                    }
                }
            }
        })
    }

    /**
     * Builds a fresh dialog on each call and keeps it in dialog so that selectCountry can dismiss
     * it after a pick.
     */
    private fun openCountryDialog() {
        val alertDialogBuilder =
            AlertDialog.Builder(currActivity)
        val view =
            layoutInflater.inflate(R.layout.dialog_select_country, null, false)
        alertDialogBuilder.setView(view)
        dialog = alertDialogBuilder.create()
        dialog!!.show()
        view.rvDialog.layoutManager = LinearLayoutManager(currActivity)
        val countryAdapter = CountryAdapter(currActivity, null, countriesList)
        view.rvDialog.adapter = countryAdapter

        var searchString = ""
        // onTextChanged stores the trimmed query and afterTextChanged applies it; Android calls
        // them in that order, so the filter always sees the current text. The trim drops spaces
        // and control characters at both ends.
        view.etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                countryAdapter.filter(searchString)
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                var query = p0!!.toString()
                query = query.trim { it <= ' ' }
                searchString = query

            }
        })
        // Tapping the layout's llMain view closes the dialog without a choice.
        view.llMain.setOnClickListener {
            if (dialog != null) {
                dialog!!.dismiss()
            } else
                throw NullPointerException()
        }
        // The window is sized after show(): full screen with a transparent background, so only the
        // inflated layout is visible.
        var window = dialog!!.window
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window.setGravity(Gravity.CENTER)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } else
            throw NullPointerException()

    }

    /**
     * Reuses the country dialog layout with a CityAdapter over arrCity, the last city list
     * fetched, and keeps the dialog in dialogCity so populateCity can dismiss it.
     */
    private fun openCityDialog() {
        val alertDialogBuilder =
            AlertDialog.Builder(currActivity)
        val view =
            layoutInflater.inflate(R.layout.dialog_select_country, null, false)
        alertDialogBuilder.setView(view)
        dialogCity = alertDialogBuilder.create()
        dialogCity!!.show()
        view.rvDialog.layoutManager = LinearLayoutManager(currActivity)
        val cityAdapter = CityAdapter(currActivity, null, arrCity)
        view.rvDialog.adapter = cityAdapter

        var searchString = ""
        view.etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                cityAdapter.filter(searchString)
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                var query = p0!!.toString()
                query = query.trim { it <= ' ' }
                searchString = query

            }
        })
        view.llMain.setOnClickListener {
            if (dialogCity != null) {
                dialogCity!!.dismiss()
            } else
                throw NullPointerException()
        }
        var window = dialogCity!!.window
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window.setGravity(Gravity.CENTER)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } else
            throw NullPointerException()

    }

    /**
     * Sets the country and id, closes the dialog, loads the flag from FLAG_PATH_URL plus the flag
     * name at 60 by 100, and shows the dial code with a plus sign, so 966 shows as "+966". The
     * name shown is countryName when the locale is "ar" and enCountryName otherwise.
     */
    fun selectCountry(country: Country) {
        this.country = country
        this.countryID = country.id
        if (dialog != null && dialog!!.isShowing)
            dialog!!.dismiss()
        Picasso.get()
            .load(WebConstant.FLAG_PATH_URL + country.flag)
            .resize(60, 100)
            .placeholder(R.drawable.flag)
            .into(ivFlag)
        tvDialCode.text = "+" + country.dialCode
        selectedDialCode = country.dialCode
        if (AppSession.getLocale().equals("ar")) {
            tvCountry.text = country.countryName
        } else {
            tvCountry.text = country.enCountryName
        }
        dialCode = country.dialCode

        // Clears the city text and list so a city from the previous country cannot remain
        // selected, then fetches the new country's cities.
        tvCity.text = ""
        arrCity.clear()
        callCityService(country.id)
    }


    //get City List
    private fun callCityService(countryID: Int) {
        val call = APIClient.getClient().getCityList(ApiUtils.getCityList(countryID))
        APIClient.getResponse(call, currActivity, null, true, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    val jsonData = JSONObject(response).optJSONObject("data")
                    val listType: Type = object : TypeToken<ArrayList<City?>?>() {}.type
                    val jsonArray: JSONArray = jsonData.optJSONArray("data")
                    val result: ArrayList<City> = Gson().fromJson(jsonArray.toString(), listType)

                    if (result != null && result.size > 0) {
                        arrCity.clear()
                        arrCity.addAll(result)
                    }
                    AppPreferences.getInstance(currContext).saveCityList(result)

                }
            }
        })
    }

    /**
     * Passes each country whose dial code is 966 to selectCountry, so the last match becomes the
     * default; with one matching entry, that entry is selected and its cities fetched. It then
     * requests cities again for the country field.
     */
    private fun setCountries() {
        val arrCountry = ArrayList<Country>()
        for (country in countriesList) {
            if (country.dialCode == 966)
                arrCountry.add(country)
        }
        for (country in arrCountry) {
            selectCountry(country)
        }
        callCityService(country.id)
    }

    /**
     * Replaces countriesList with the server's "data" array and caches it, so later onCreate calls
     * take the cached path.
     */
    private fun callCountryListService() {
        val call = APIClient.getClient().getCountryList()
        APIClient.getResponse(call, currActivity, null, false, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    val jsonObject = JSONObject(response)
                    val jsonArray = jsonObject.getJSONArray("data")
                    countriesList.clear()
                    val listType: Type = object : TypeToken<ArrayList<Country?>?>() {}.type
                    val result: ArrayList<Country> = Gson().fromJson(jsonArray.toString(), listType)
                    countriesList.clear()
                    countriesList.addAll(result)
                    AppPreferences.getInstance(currActivity).saveCountryList(countriesList)
                }
            }
        })
    }

    /**
     * Records the city id used by sign-up, closes the city dialog and shows cityName for the "ar"
     * locale or enCityName otherwise.
     */
    fun populateCity(city: City) {
        this.cityID = city.id
        if (dialogCity != null && dialogCity!!.isShowing)
            dialogCity!!.dismiss()
        if (AppSession.getLocale().equals("ar")) {
            tvCity.text = city.cityName
        } else {
            tvCity.text = city.enCityName
        }
    }


}
