/*
 * Shows the stored user's details and images, and lets the user replace the profile picture with a
 * cropped photo from the camera or the gallery, which is then uploaded. Views are filled from
 * AppPreferences when the view is created and again on every start. A click on the picture or the
 * change label checks camera permission and opens a two-item picker. The chosen source returns
 * through onActivityResult, which sends the image to the cropper. The crop result is shown,
 * uploaded, and the returned image name is written back to preferences. The uri field links the
 * camera launch to its result and is kept in the saved state.
 */
package com.telvodex.fragments

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.telvodex.R
import com.telvodex.activities.EditProfileActivity
import com.telvodex.utils.AppPreferences
import com.telvodex.utils.PermissionUtility
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.RetrofitResponse
import com.telvodex.webapi.WebConstant
import com.github.siyamed.shapeimageview.RoundedImageView
import com.squareup.picasso.Picasso
import com.theartofdev.edmodo.cropper.CropImage
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import com.telvodex.utils.AppUtils

class ProfileFragment : Fragment(), View.OnClickListener {

    /**
     * Request codes that onActivityResult matches by equality, in order, so they must stay
     * distinct from each other and from CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE or the wrong
     * branch would take the result.
     */
    private var REQUEST_CAMERA: Int = 433
    private var RESULT_LOAD: Int = 423
    /**
     * Target the camera writes into; it is lateinit, so any read before takePicture sets it or the
     * saved state restores it throws.
     */
    private lateinit var uri: Uri
    /**
     * Holds the last cropped image and is replaced on each successful crop.
     */
    private var file: File? = null
    private lateinit var rootView: View
    private lateinit var currActivity: Activity
    /**
     * Only assigned on API 23 and above; on older devices it stays null.
     */
    private var currContext: Context? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false)
        // Restores the camera target when the fragment is recreated while another app is in front,
        // so the camera result can still be cropped.
        savedInstanceState?.getParcelable<Uri>("uri")?.let { uri = it }
        // Throws if the fragment is not attached when the view is created.
        currActivity = activity!!
        if (Build.VERSION.SDK_INT >= 23) {
            currContext = context!!
        }
        // When no user details are stored, the views keep whatever the layout defines.
        var userdata = AppPreferences.getInstance(currActivity).userDetails
        if (userdata != null) {
            rootView.findViewById<TextView>(R.id.tvName).text = userdata.name
            rootView.findViewById<TextView>(R.id.tvEmail).text = userdata.email
            rootView.findViewById<TextView>(R.id.tvNationalID).text = userdata.id_proof_no
            // The dial code and number are joined with a plus and a space, so dialCode "91" and
            // mobile "98765" display as "+91 98765".
            rootView.findViewById<TextView>(R.id.tvMobile).text = "+" + userdata.dialCode + " " + userdata.mobile
            // The stored value is a file name appended to IMAGE_PATH_URL; the placeholder shows
            // until the 140 by 140 image loads.
            Picasso.get()
                    .load(WebConstant.IMAGE_PATH_URL + userdata.profileImage)
                    .resize(140, 140)
                    .placeholder(R.drawable.profile)
                    .into(rootView.findViewById<RoundedImageView>(R.id.ivUserProfile))

            Picasso.get()
                    .load(WebConstant.IMAGE_PATH_URL + userdata.id_proof_image)
                    .resize(140, 140)
                    .placeholder(R.drawable.id_placeholder)
                    .into(rootView.findViewById<RoundedImageView>(R.id.ivIdPhoto))
        }
        setListener()
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // Repeats the binding from onCreateView so changes saved elsewhere, such as by the edit
        // screen or by the upload below, appear whenever the fragment starts again.
        var userdata = AppPreferences.getInstance(currActivity).userDetails
        if (userdata != null) {
            rootView.findViewById<TextView>(R.id.tvName).text = userdata.name
            rootView.findViewById<TextView>(R.id.tvEmail).text = userdata.email
            rootView.findViewById<TextView>(R.id.tvNationalID).text = userdata.id_proof_no
            rootView.findViewById<TextView>(R.id.tvMobile).text = "+" + userdata.dialCode + " " + userdata.mobile
            Picasso.get()
                    .load(WebConstant.IMAGE_PATH_URL + userdata.profileImage)
                    .resize(140, 140)
                    .placeholder(R.drawable.profile)
                    .into(rootView.findViewById<RoundedImageView>(R.id.ivUserProfile))

            Picasso.get()
                    .load(WebConstant.IMAGE_PATH_URL + userdata.id_proof_image)
                    .resize(140, 140)
                    .placeholder(R.drawable.id_placeholder)
                    .into(rootView.findViewById<RoundedImageView>(R.id.ivIdPhoto))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the uri only when it has been set, because reading an unset lateinit property
        // throws.
        if (::uri.isInitialized) outState.putParcelable("uri", uri)
    }

    private fun setListener() {
        // Only these three views route clicks here; the ID photo has no listener.
        rootView.findViewById<TextView>(R.id.tvEdit).setOnClickListener(this)
        rootView.findViewById<RoundedImageView>(R.id.ivUserProfile).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.tvChangeProfile).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Ids other than the three below fall through and are ignored.
        when (view!!.id) {

            R.id.tvEdit -> {
                EditProfileActivity.open(currActivity)
            }
            R.id.ivUserProfile -> {
                // When the permission check returns false, this click does nothing more here.
                if (PermissionUtility.checkCameraPermission(currActivity)) {
                    choosePicker()
                }
            }
            R.id.tvChangeProfile -> {
                if (PermissionUtility.checkCameraPermission(currActivity)) {
                    choosePicker()
                }
            }
        }

    }


    private fun choosePicker() {
        var builder = AlertDialog.Builder(currActivity)
        var arrayAdapter = ArrayAdapter<String>(currActivity, android.R.layout.simple_spinner_dropdown_item)
        arrayAdapter.add(getString(R.string.camera))
        arrayAdapter.add(getString(R.string.gallery))
        builder.setAdapter(arrayAdapter, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                // The index follows the adapter's add order, so 0 is camera and any other index
                // opens the gallery.
                if (which == 0) {
                    takePicture()
                } else {
                    galleryIntent()
                }
                dialog.dismiss()
            }

        })
        builder.show()
    }

    private fun takePicture() {
        try {
            var cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // This local shadows the file field; it is null when the pictures folder cannot be
            // created.
            var file = getOutputMediaFile()
            // Both branches below overwrite this value.
            uri = Uri.fromFile(file)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N, file URIs cannot be handed to other apps, so a content URI is
                // made through FileProvider, whose authority must match the package name plus
                // ".provider".
                uri = FileProvider.getUriForFile(
                        currActivity,
                        currActivity.applicationContext.packageName + ".provider",
                        file!!
                );
            } else {
                uri = Uri.fromFile(file);
            }

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            // Assigning flags replaces any existing ones; write permission is added next so the
            // camera app can write to the content URI.
            cameraIntent.flags = (Intent.FLAG_GRANT_READ_URI_PERMISSION)
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivityForResult(cameraIntent, REQUEST_CAMERA)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure while building or launching the intent ends here as a long toast.
            AppUtils.showToast(currActivity, e.message ?: e.toString(), true)
        }
    }

    private fun galleryIntent() {
        try {
            startActivityForResult(
                    Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    ), RESULT_LOAD
            )

        } catch (e: Exception) {
            // A gallery launch failure is only logged, with no message to the user.
            e.printStackTrace()
        }
    }

    private fun getOutputMediaFile(): File? {

        // The folder is named after the app inside the shared Pictures directory; if it is missing
        // and cannot be created, null is returned.
        val mediaStorageDir = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getString(R.string.app_name)
        )
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null
            }
        }
        // Names have one-second resolution, so two photos taken within the same second get the
        // same name and the later one replaces the earlier.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        return File(mediaStorageDir.path + File.separator + "IMG_" + timeStamp + ".jpg")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Gallery picks carry the image URI in data, and a missing URI throws at the non-null
        // assertion.
        if (requestCode == RESULT_LOAD) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                var imageUri = data.data!!
                // A padding ratio of 0 makes the first crop window cover the whole image; starting
                // with this fragment sends the crop result back to this onActivityResult.
                CropImage.activity(imageUri).setInitialCropWindowPaddingRatio(0f).start(currActivity, this)
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera writes to the uri passed as EXTRA_OUTPUT, so the crop starts from the
                // uri field set in takePicture rather than from data. That field must have been
                // set in takePicture, or restored with the fragment's saved state.
                CropImage.activity(uri).setInitialCropWindowPaddingRatio(0f).start(currActivity, this)
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Read before resultCode is checked because both the success and the error branch use
            // it.
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                // Treats the cropper's URI path as a local file path.
                file = File(resultUri.path)
                if (file != null) {
                    var requestFile = RequestBody.create(MediaType.parse("image/*"), file!!)
                    var body = MultipartBody.Part.createFormData("profile_image", file!!.getName(), requestFile)
                    // The cropped image is shown at once, then Picasso reloads it scaled to 512 by
                    // 512 into the same view, while the upload runs separately.
                    rootView.findViewById<RoundedImageView>(R.id.ivUserProfile).setImageURI(Uri.fromFile(file))

                    Picasso.get()
                            .load(file!!)
                            .resize(512, 512)
                            .placeholder(R.drawable.profile)
                            .into(rootView.findViewById<RoundedImageView>(R.id.ivUserProfile))

                    updateProfileImage(body)
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // Any other result code, such as a cancelled crop, is ignored without a message.
                AppUtils.showToast(currActivity, result.error.message ?: result.error.toString(), true)
            }
        }
    }

    private fun updateProfileImage(imagePart: MultipartBody.Part) {
        // Sends the multipart image to updateprofile_img and handles the reply in the callback
        // below.
        val apiService = APIClient.getClient()
        val call = apiService.updateprofile_img(imagePart)
        APIClient.getResponse(call, currActivity, null, true, object : RetrofitResponse {

            override fun onResponse(response: String?) {
                try {
                    if (response != null) {
                        // org.json's getJSONObject throws when "data" is missing, and nothing in
                        // this method catches that.
                        var json = JSONObject(response)

                        var userdata = json.getJSONObject("data")
                        if (userdata != null) {
                            var profile_img = userdata.getString("profile_image")
                            var user = AppPreferences.getInstance(currActivity).userDetails
                            // Throws if no user is stored; otherwise the new file name is saved so
                            // the next onStart loads the uploaded picture.
                            user!!.profileImage = profile_img
                            AppPreferences.getInstance(currActivity).saveUserDetails(user)
                        }
                    }
                } finally {
                }
            }

        })
    }

}
