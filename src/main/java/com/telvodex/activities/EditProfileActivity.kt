/*
 * Lets the signed-in user edit their name, email, mobile number with country dial code, national
 * ID number and ID photo, then sends the changes to the server and stores the updated user
 * locally. onCreate fills the form from the cached user and preselects the country whose dial code
 * matches. The country list comes from preferences, or from the server when none is cached. An ID
 * photo taken by camera or picked from the gallery goes through CropImage, and the cropped file is
 * kept as a multipart part until update. The update request is sent only after every field passes
 * validation, and a successful reply saves the user and closes the screen.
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
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import com.telvodex.R
import com.telvodex.adapter.CountryAdapter
import com.telvodex.model.Country
import com.telvodex.model.User
import com.telvodex.utils.AppPreferences
import com.telvodex.utils.PermissionUtility
import com.telvodex.utils.RegExp
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.RetrofitResponse
import com.telvodex.webapi.WebConstant
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso
import com.theartofdev.edmodo.cropper.CropImage

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_edit_profile.*
import kotlinx.android.synthetic.main.dialog_select_country.view.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

import com.telvodex.utils.AppUtils

/**
 * A single onClick handles every clickable view registered in setListener, dispatching on the view
 * id.
 */
class EditProfileActivity : LocalizeActivity(), View.OnClickListener {
    /**
     * Used as the context for dialogs, preferences, pickers and API calls throughout the class.
     */
    private var currActivity: Activity = this@EditProfileActivity
    private var currContext: Context? = this@EditProfileActivity
    private var dialog: AlertDialog? = null
    /**
     * Dial code of the country picked through selectCountry, and the value sent in the update. It
     * stays 0 if no country in the list matches the user's saved code and none is picked.
     */
    private var dialCode: Int = 0
    private var countriesList = ArrayList<Country>()
    private var strMobile: String = ""
    /**
     * Null until a crop succeeds in this session, and passed as is to updateUserProfile.
     */
    private var part: MultipartBody.Part? = null
    private var strEmail: String = ""
    private var strName: String = ""
    /**
     * The user's saved dial code, used only to preselect a country once the list is available.
     */
    private var myDialCode: Int = 0
    private var country: Country? = null
    /**
     * Replaced in onCreate by the cached user, then changed and saved again after a successful
     * update.
     */
    private var user = User()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        // The camera app may return to a recreated activity, and the REQUEST_CAMERA branch reads
        // uri. Restoring it here keeps that lateinit access from throwing.
        savedInstanceState?.getParcelable<Uri>("uri")?.let { uri = it }
        tvTitle.text = getString(R.string.editProfile)
        // The cast fails if preferences hold no User.
        user = AppPreferences.getInstance(currActivity).userDetails as User
        etName.setText(user.name)
        etEmail.setText(user.email)
        // toInt throws if the stored dial code is not a plain integer string.
        myDialCode = user.dialCode.toInt()
        etMobile.setText(user.mobile)
        etNationalID.setText(user.id_proof_no)
        Picasso.get().load(WebConstant.IMAGE_PATH_URL + user.id_proof_image).resize(60, 100)
                .placeholder(R.drawable.id_placeholder)
                .into(ivIdPhoto)
        // A cached list avoids a network round trip; otherwise the service call fills the list and
        // preselects the country later.
        if (null != AppPreferences.getInstance(currActivity).countryList) {
            countriesList.clear()
            // Replaces the list reference rather than filling it, so the clear above only empties
            // the old list.
            countriesList = AppPreferences.getInstance(currActivity).countryList!!
            setCountries(myDialCode)
        } else {
            callCountryListService()
        }
        setListener()
    }

    private fun setListener() {
        ivBack.setOnClickListener(this)
        btnUpdate.setOnClickListener(this)
        llDialCode.setOnClickListener(this)
        llChangePhotoId.setOnClickListener(this)
        etMobile.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A leading zero is not allowed in the mobile number
                if (count == 1) {
                    if (s.toString() == "0") {
                        etMobile.setText("")
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivBack -> onBackPressed()
            R.id.llDialCode -> openCountryDialog()
            R.id.llChangePhotoId -> selectImage()
            R.id.btnUpdate -> {
                // checkValidation also copies the trimmed fields into strName, strMobile and
                // strEmail, which callUpdateProfileService reads, so it must run first.
                if (checkValidation()) {
                    callUpdateProfileService()
                }
            }
        }
    }

    private fun selectImage() {
        // The chooser is shown only when checkCameraPermission returns true.
        if (PermissionUtility.checkCameraPermission(currActivity)) {
            val builder = AlertDialog.Builder(currActivity)
            val arrayAdapter =
                    ArrayAdapter<String>(currActivity, android.R.layout.simple_spinner_dropdown_item)
            arrayAdapter.add(getString(R.string.camera))
            arrayAdapter.add(getString(R.string.gallery))
            builder.setAdapter(arrayAdapter, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    // Position 0 is the camera because "camera" was added to the adapter first.
                    if (i == 0) {
                        takePicture()
                    } else {
                        galleryIntent()
                    }
                    di.dismiss()
                }
            })
            builder.show()
        }
    }

    /**
     * These codes tell the picker results apart in onActivityResult, next to CropImage's own
     * request code.
     */
    private val REQUEST_CAMERA = 430
    private val RESULT_LOAD = 420
    /**
     * Set only by takePicture or by restoring saved state, and read when the camera result
     * arrives.
     */
    private lateinit var uri: Uri

    /**
     * Builds a new JPEG path in an app-named folder under the public Pictures directory. It
     * returns null when that folder cannot be created. With the pattern yyyyMMdd_HHmmss, two
     * captures in the same second get the same name.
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

    private fun galleryIntent() {
        try {
            val i = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(i, RESULT_LOAD)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun takePicture() {
        try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val mediaFile = getOutputMediaFile()
            uri = Uri.fromFile(mediaFile)
            uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(currActivity, currActivity.applicationContext.getPackageName() + ".provider", mediaFile!!)
            } else {
                Uri.fromFile(mediaFile)
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            // Assigning flags replaces any earlier ones, and the next line adds write access so
            // the camera app can write into the uri.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivityForResult(intent, REQUEST_CAMERA)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure here, such as a null media file, is reported to the user as a toast.
            AppUtils.showToast(currActivity, e.message ?: e.toString(), true)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // uri is lateinit, so it is saved only once takePicture has set it.
        if (::uri.isInitialized) outState.putParcelable("uri", uri)
    }

    /**
     * Holds the cropped image file between the crop result and the multipart part built from it.
     */
    private var file: File? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Flow is gallery or camera first, then CropImage, then the crop result becomes the upload
        // part.
        if (requestCode == RESULT_LOAD) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Throws if the picker returns OK without a uri.
                    val resultUri = data.data!!
                    CropImage.activity(resultUri)
                            .setInitialCropWindowPaddingRatio(0f)
                            .start(currActivity)
                }
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera wrote to the EXTRA_OUTPUT uri, so the stored uri is cropped rather
                // than anything in data.
                CropImage.activity(uri)
                        .setInitialCropWindowPaddingRatio(0f)
                        .start(currActivity)
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop result is read before the result code is checked; when the crop is
            // cancelled nothing else happens.
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                file = File(resultUri.path)
                if (file != null) {
                    val fbody = RequestBody.create(MediaType.parse("image/*"), file!!)
                    // The part uses the form field name "id_proof_image" and the cropped file's
                    // own name.
                    part = MultipartBody.Part.createFormData("id_proof_image", file!!.name, fbody)
                    Picasso.get().load(file!!)
                            .resize(120, 120)
                            .placeholder(R.drawable.profile)
                            .into(ivIdPhoto)
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                AppUtils.showToast(currActivity, result.error.message ?: result.error.toString(), true)
            }
        }
    }

    /**
     * All three fields are checked without stopping at the first failure, so every error label is
     * updated in one pass. For example, an empty name and a malformed email show both errors and
     * return false. The national ID is not validated.
     */
    private fun checkValidation(): Boolean {
        var check = true
        strEmail = etEmail.text.toString().trim()
        strMobile = etMobile.text.toString().trim()
        strName = etName.text.toString().trim()
        if (RegExp.chkEmpty(strName)) {
            tvNameError.visibility = View.VISIBLE
            tvNameError.text = getString(R.string.fullNameError)
            check = false
        } else {
            tvNameError.visibility = View.GONE
        }
        // Empty mobile shows mobileError; otherwise the RegExp phone check decides between hiding
        // the label and showing mobile_invalid.
        if (RegExp.chkEmpty(strMobile)) {
            tvMobileError.visibility = View.VISIBLE
            tvMobileError.text = getString(R.string.mobileError)
            check = false
        } else if (RegExp.isValidPhone(strMobile)) {
            tvMobileError.visibility = View.GONE
        } else {
            tvMobileError.visibility = View.VISIBLE
            tvMobileError.text = getString(R.string.mobile_invalid)
            check = false
        }
        if (RegExp.chkEmpty(strEmail)) {
            tvEmailError.visibility = View.VISIBLE
            tvEmailError.text = getString(R.string.register_error_email)
            check = false
        } else if (RegExp.isValidEmail(strEmail)) {
            tvEmailError.visibility = View.GONE
        } else {
            tvEmailError.visibility = View.VISIBLE
            tvEmailError.text = getString(R.string.email_invalid)
            check = false
        }
        return check
    }

    /**
     * Closes the country dialog if it is open, then updates the stored country, the dial code
     * label, dialCode and the flag image.
     */
    fun selectCountry(country: Country) {
        this.country = country
        if (dialog != null && dialog!!.isShowing)
            dialog!!.dismiss()
        // A dial code of 44, for example, is shown as "+44".
        tvDialCode.setText("+" + country.dialCode.toString())
        dialCode = country.dialCode
        Picasso.get().load(WebConstant.FLAG_PATH_URL + country.flag)
                .resize(90, 90)
                .placeholder(R.drawable.flag)
                .into(ivFlag)
    }

    private fun openCountryDialog() {
        // Captured by the listener below. onTextChanged updates it before afterTextChanged runs,
        // so filter gets the current trimmed query.
        var terms: String = ""
        val builder = AlertDialog.Builder(currActivity)
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.dialog_select_country, null, false)
        builder.setView(dialogLayout)
        dialog = builder.create()
        dialog?.show()

        dialogLayout.rvDialog.layoutManager = LinearLayoutManager(currActivity)
        // The adapter receives the same list instance that the country service fills.
        val countryAdapter = CountryAdapter(currActivity, null, countriesList)
        dialogLayout.rvDialog.adapter = countryAdapter
        dialogLayout.etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                countryAdapter.filter(terms)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The trim predicate removes spaces and control characters at both ends.
                terms = s.toString().trim { it <= ' ' }
            }
        })
        // Tapping llMain closes the dialog without picking a country.
        dialogLayout.llMain.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog!!.dismiss()
            }
        })
        // Window settings are applied after show(), making the dialog full screen with a
        // transparent background.
        val window = dialog?.getWindow()!!
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.CENTER)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Calls selectCountry for each country with a matching dial code, so when several share a code
     * the last one wins. When none match, nothing is selected and dialCode is left unchanged.
     */
    private fun setCountries(myDialCode: Int) {
        val selectedCountries = countriesList.filter { it -> it.dialCode == myDialCode }
        for (country in selectedCountries) {
            selectCountry(country)
        }
    }

    /**
     * Parses the "data" array of the reply into Country objects, caches them in preferences, then
     * preselects the user's country. A reply that is not valid JSON makes JSONObject throw here.
     */
    private fun callCountryListService() {
        val call = APIClient.getClient().getCountryList()
        APIClient.getResponse(call, currActivity, null, false, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    val obj = JSONObject(response)
                    countriesList.clear()
                    val myItems = Gson()
                            .fromJson<ArrayList<Country>>(
                                    obj.getJSONArray("data").toString(),
                                    object : TypeToken<ArrayList<Country>>() {
                                    }.type
                            )
                    countriesList.clear()
                    countriesList.addAll(myItems)
                    AppPreferences.getInstance(currActivity).saveCountryList(countriesList)
                    setCountries(myDialCode)
                }
            }
        })
    }

    /**
     * Sends the values stored by checkValidation plus the selected dialCode; part is null when no
     * photo was cropped in this session.
     */
    private fun callUpdateProfileService() {
        val call =
                APIClient.getClient().updateUserProfile(
                        strName,
                        strEmail,
                        dialCode.toString(),
                        strMobile, etNationalID.text.toString().trim(),
                        part)
        APIClient.getResponse(call, currActivity, null, true, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    val obj = JSONObject(response)
                    val message = obj.getString("message")
                    AppUtils.showToast(currActivity, message, false)
                    // The local user is updated only after the server answers, from the current
                    // form contents.
                    user.name = etName.text.toString()
                    user.email = etEmail.text.toString()
                    user.mobile = etMobile.text.toString()
                    user.dialCode = dialCode.toString()
                    user.id_proof_no = etNationalID.text.toString().trim()
                    // id_proof_image is replaced only when the reply carries a data object;
                    // otherwise the previous image name is kept.
                    val objData = obj.optJSONObject("data")
                    if (null != objData) {
                        user.id_proof_image = objData.getString("id_proof_image")
                    }
                    AppPreferences.getInstance(currActivity).saveUserDetails(user)
                    // The screen closes only after a non-null reply; otherwise the form stays open
                    // with the user's edits.
                    finish()
                }
            }
        })
    }

    companion object {
        /**
         * Starts this screen from the given activity with no extras; all data comes from
         * preferences.
         */
        fun open(currActivity: Activity) {
            val intent = Intent(currActivity, EditProfileActivity::class.java)
            currActivity.startActivity(intent)
        }
    }
}
