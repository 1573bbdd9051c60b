/*
 * Robolectric tests of the owner's profile screens, each against its own stub server started by
 * AppHost.start and shut down after the test. Each test signs in through TestSteps and opens the
 * profile from HomeActivity or opens EditProfileActivity. It then drives views by clicks and waits
 * for asynchronous loads and uploads with AppHost.await. Image changes go through the picker
 * dialog, then the gallery or camera, then the cropper, and are checked on both the server's owner
 * record and the stored user details. The FdImageDecoder shadow is registered for the whole class
 * so image URIs can be decoded under SDK 35.
 */
package com.telvodex

import android.app.Activity
import android.content.Intent
import android.graphics.ImageDecoder
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.telvodex.TestSteps.cacheCountries
import com.telvodex.TestSteps.camera
import com.telvodex.TestSteps.crop
import com.telvodex.TestSteps.home
import com.telvodex.TestSteps.pickImage
import com.telvodex.TestSteps.signIn
import com.telvodex.TestSteps.toast
import com.telvodex.activities.EditProfileActivity
import com.telvodex.utils.AppPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowImageDecoder
import java.io.FileDescriptor
import java.io.FileInputStream

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ProfileTest.FdImageDecoder::class])
class ProfileTest {
    /** SDK 35 opens a file for ImageDecoder (ImageView.setImageURI) through nCreate(fd, length, ..), which the legacy shadow lacks. */
    @Implements(ImageDecoder::class, isInAndroidSdk = false)
    class FdImageDecoder : ShadowImageDecoder() {
        companion object {
            @JvmStatic @Implementation
            fun nCreate(fd: FileDescriptor, length: Long, preferAnimation: Boolean, src: ImageDecoder.Source): ImageDecoder {
                // Reads the descriptor to its end into memory, then hands the buffer to the
                // shadow's byte-array creator with offset 0 and its full size, so decoding a file
                // goes the same way as decoding bytes.
                val bytes = FileInputStream(fd).readBytes()
                return ImageDecoder_nCreateByteArray(bytes, 0, bytes.size, src)
            }
        }
    }

    /**
     * A getter, so each read looks AppPreferences up again instead of holding one reference for
     * the whole test.
     */
    private val prefs get() = AppPreferences.getInstance(RuntimeEnvironment.getApplication())
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, which stop
     * closes.
     */
    private val server = AppHost.start()

    @After fun stop() = server.shutdown()

    @Test
    fun profileShowsOwnerAndUploadsCroppedImage() {
        signIn()
        cacheCountries(server)
        val home = home().get()
        home.findViewById<View>(R.id.llProfile).performClick()
        // The profile fills in after the click, so the name is awaited; the other fields are then
        // read directly.
        assertTrue(AppHost.await { home.findViewById<TextView>(R.id.tvName)?.text == "Sami Haddad" })
        assertEquals("+962 791234567", home.findViewById<TextView>(R.id.tvMobile).text.toString())
        assertEquals("sami@example.com", home.findViewById<TextView>(R.id.tvEmail).text.toString())
        assertEquals("9861234567", home.findViewById<TextView>(R.id.tvNationalID).text.toString())

        home.findViewById<View>(R.id.tvChangeProfile).performClick()
        pickImage(home)
        // The seeded owner's image is owner1.png, so any other name means the new upload has
        // reached the stored user details.
        assertTrue(AppHost.await { prefs.userDetails!!.profileImage != "owner1.png" })
        val name = server.owners[0].profileImage
        assertEquals(name, prefs.userDetails!!.profileImage)
        // PNG files begin with 0x89, so a first byte of 0xFF shows that the server holds the
        // cropper's output rather than the picked PNG itself.
        assertEquals(0xFF.toByte(), server.images[name]!![0])
    }

    @Test
    fun profileImageFromCamera() {
        signIn()
        val home = home().get()
        home.findViewById<View>(R.id.llProfile).performClick()
        assertTrue(AppHost.await { home.findViewById<View>(R.id.tvChangeProfile) != null })
        home.findViewById<View>(R.id.tvChangeProfile).performClick()
        // the camera writes its picture to the output URI
        val camera = camera(home)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        assertEquals("content", camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.scheme)
        // No data intent is passed: the picture already sits at the EXTRA_OUTPUT URI that camera
        // wrote to, and crop then runs the cropper that the activity started.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null)
        crop(home)
        assertTrue(AppHost.await { prefs.userDetails!!.profileImage != "owner1.png" })
        assertTrue(server.images.containsKey(server.owners[0].profileImage))
    }

    @Test
    fun editProfileValidatesAndStoresUpdate() {
        signIn()
        cacheCountries(server)
        val homeCtl = home()
        val home = homeCtl.get()
        home.findViewById<View>(R.id.llProfile).performClick()
        AppHost.await { home.findViewById<View>(R.id.tvEdit) != null }
        home.findViewById<View>(R.id.tvEdit).performClick()
        // Home is paused and stopped as if the edit screen covered it. Restart and resume at the
        // end bring it back, and the new name and email it then shows prove that it rereads the
        // stored details.
        homeCtl.pause().stop()
        // The edit screen is built from the intent that home started, so it gets whatever extras
        // the edit button put there.
        val edit = Robolectric.buildActivity(EditProfileActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        assertEquals("+962", edit.findViewById<TextView>(R.id.tvDialCode).text.toString())
        edit.findViewById<EditText>(R.id.etName).setText("")
        edit.findViewById<View>(R.id.btnUpdate).performClick()
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.tvNameError).visibility)
        assertEquals(edit.getString(R.string.fullNameError), edit.findViewById<TextView>(R.id.tvNameError).text.toString())

        edit.findViewById<EditText>(R.id.etName).setText("Sami K. Haddad")
        edit.findViewById<EditText>(R.id.etEmail).setText("sami.k@example.com")
        edit.findViewById<EditText>(R.id.etNationalID).setText("9860001111")
        edit.findViewById<View>(R.id.llChangePhotoId).performClick()
        pickImage(edit)
        edit.findViewById<View>(R.id.btnUpdate).performClick()
        // Finishing is the signal awaited for the update; after it, the toast, the server and the
        // preferences are checked.
        assertTrue(AppHost.await { edit.isFinishing })
        assertEquals("Profile updated successfully.", toast())
        val o = server.owners[0]
        assertEquals(listOf("Sami K. Haddad", "sami.k@example.com", "9860001111"), listOf(o.name, o.email, o.idProofNo))
        assertTrue(o.idProofImage != "id1.png" && server.images.containsKey(o.idProofImage))
        val u = prefs.userDetails!!
        // Preferences keep the dial code without the plus that the screen shows, so it is compared
        // as 962.
        assertEquals(listOf(o.name, o.email, "962", o.idProofNo, o.idProofImage), listOf(u.name, u.email, u.dialCode, u.id_proof_no, u.id_proof_image))
        homeCtl.restart().resume()
        assertEquals("Sami K. Haddad", home.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("sami.k@example.com", home.findViewById<TextView>(R.id.tvEmail).text.toString())
    }

    @Test
    fun editProfileFetchesCountriesAndKeepsCameraPhotoWhenRecreated() {
        signIn()
        // No countries are cached in this test, so the dial code can only appear once the edit
        // screen has fetched them itself.
        val ctl = Robolectric.buildActivity(EditProfileActivity::class.java).setup()
        assertTrue(AppHost.await { ctl.get().findViewById<TextView>(R.id.tvDialCode).text.toString() == "+962" })
        ctl.get().findViewById<View>(R.id.llChangePhotoId).performClick()
        val shot = camera(ctl.get())
        // The screen is recreated after the camera starts, and the result goes to the new
        // instance, so the camera's output location has to outlive the first instance for crop to
        // find the picture.
        ctl.recreate()
        shadowOf(ctl.get()).receiveResult(shot, Activity.RESULT_OK, null)
        crop(ctl.get())
        ctl.get().findViewById<View>(R.id.btnUpdate).performClick()
        assertTrue(AppHost.await { server.owners[0].idProofImage != "id1.png" })
    }

    companion object {
        /** Opens the drawer on [home] and clicks [item]; returns the intent it started. */
        fun drawer(home: Activity, item: Int): Intent {
            // Reading nextStartedActivity consumes the intent, so later reads see only what
            // started after it.
            home.findViewById<View>(R.id.ivMenu).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(item).performClick()
            return shadowOf(home).nextStartedActivity
        }
    }
}
