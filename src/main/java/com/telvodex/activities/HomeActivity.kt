/*
 * HomeActivity is a bottom-tab screen that swaps one fragment at a time into R.id.container and
 * keeps the tab icons and labels in step with it. changeTabDrawable first greys every tab, then
 * highlights the chosen one, and replaces the fragment only when that tab's NotShown flag says it
 * is not already displayed. onCreate must inflate the layout before anything else, because every
 * view reference depends on it; it then picks the tab, checks for a Play Store update, reads the
 * intent extras and attaches the click listeners. The other paths are a full-screen drawer dialog,
 * a language dialog that restarts this activity, a logout call that clears the stored session, and
 * a double-press back handler.
 */
package com.telvodex.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.telvodex.R
import com.telvodex.adapter.ViewPagerAdapter
import com.telvodex.fragments.HomeFragment
import com.telvodex.fragments.MyCarsFragment
import com.telvodex.fragments.ProfileFragment
import com.telvodex.fragments.RequestsFragment
import com.telvodex.model.Notifications
import com.telvodex.model.User
import com.telvodex.utils.AppPreferences
import com.telvodex.utils.AppSession
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.ApiUtils
import com.telvodex.webapi.RetrofitResponse
import com.telvodex.webapi.WebConstant
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.drawer_items.view.*
import kotlinx.android.synthetic.main.language_confirmation_dialog.view.*

import org.json.JSONObject

/**
 * Handles clicks for the tab bar and header icons itself, so one onClick dispatches on view id.
 */
class HomeActivity : LocalizeActivity(), View.OnClickListener {
    lateinit var adapter: ViewPagerAdapter
    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is true
     * leaves the screen.
     */
    var doubleBackToExitPressedOnce = false
    private val currActivity: Activity = this
    /**
     * Filled only by languageChangeDialog, which must run before any read; openDrawerMenu uses a
     * local variable of the same name instead.
     */
    private lateinit var dialogView: View
    // true while the matching tab is not the one currently shown
    private var homeNotShown = true
    /**
     * Passed to both startUpdateFlowForResult calls so the update flow's result can be told apart
     * from other activity results.
     */
    private val REQUEST_CODE_UPDATE = 987
    /**
     * At most one of the four NotShown flags is false at a time, because each tab branch sets its
     * own flag to false and the other three to true.
     */
    private var myCarsNotShown = true
    private var requestsNotShown = true
    private var profileNotShown = true
    /**
     * Created in updateAppFromPlayStore during onCreate; onResume relies on the lifecycle running
     * onCreate first, or this lateinit read would throw.
     */
    private lateinit var appUpdateManager: AppUpdateManager

    companion object {
        /**
         * The clear-task flags make the new HomeActivity the only activity in the task; an
         * "addcar" value of 1 opens the My Cars tab and any other value opens Home.
         */
        fun open(currActivity: Activity, callActivity: Int) {
            val intent = Intent(currActivity, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra("addcar", callActivity)
            currActivity.startActivity(intent)
            currActivity.overridePendingTransition(
                R.anim.slide_in_right,
                R.anim.slide_out_right
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Shows Home first; getExtra then calls changeTabDrawable again. With "addcar" 0 the
        // second call finds homeNotShown false and only recolors the tab, while with 1 it swaps in
        // MyCarsFragment.
        changeTabDrawable(1)
        // The icon shows the language the user can switch to, so an English session shows the
        // Arabic icon.
        if (AppSession.isLocaleEnglish)
            ivLang.setImageResource(R.drawable.ar)
        else
            ivLang.setImageResource(R.drawable.en)
        updateAppFromPlayStore()
        getExtra()
        setListeners()
    }

    private fun getExtra() {
        // The cast is nullable, so a missing "notification_data" extra gives null and skips the
        // notification branch.
        val notifications = intent.getSerializableExtra("notification_data") as Notifications?
        if (notifications != null) {
            // Only notification type 0 opens NotificationActivity on top of this screen; other
            // types just show the default tab.
            if (notifications.notificationType == 0) {
                val intent = Intent(currActivity, NotificationActivity::class.java)
                startActivity(intent)
            }
        }

        if (intent.getIntExtra("addcar", 0) == 1) {
            changeTabDrawable(2)
        } else {
            changeTabDrawable(1)
        }
    }

    /**
     * Tabs are numbered 1, 2, 4 and 5, and the list-your-car button in between opens an activity
     * instead of a tab. Any other number leaves every tab greyed and the fragment unchanged.
     */
    private fun changeTabDrawable(selectedTab: Int) {
        ivHome.setImageResource(R.drawable.home)
        ivMyCar.setImageResource(R.drawable.fevo)
        ivBooking.setImageResource(R.drawable.booking)
        ivProfile.setImageResource(R.drawable.profile2)
        ivProfile.setColorFilter(ContextCompat.getColor(currActivity, R.color.colorLightText))
        tvHome.setTextColor(ContextCompat.getColor(currActivity, R.color.colorLightText))
        tvMyCar.setTextColor(ContextCompat.getColor(currActivity, R.color.colorLightText))
        tvListYourCar.setTextColor(ContextCompat.getColor(currActivity, R.color.colorLightText))
        tvBooking.setTextColor(ContextCompat.getColor(currActivity, R.color.colorLightText))
        tvProfile.setTextColor(ContextCompat.getColor(currActivity, R.color.colorLightText))
        when (selectedTab) {
            1 -> {
                // When Home is already displayed, the else branch only restores the highlight that
                // the reset above removed, so repeat taps do not recreate the fragment.
                if (homeNotShown) {
                    homeNotShown = false
                    myCarsNotShown = true
                    requestsNotShown = true
                    profileNotShown = true
                    changeFragment("", HomeFragment())
                    tvTitle.text = getString(R.string.home)
                    ivHome.setImageResource(R.drawable.home2)
                    tvHome.setTextColor(ContextCompat.getColor(currActivity, R.color.colorTextRed))
                } else {
                    tvHome.setTextColor(ContextCompat.getColor(currActivity, R.color.colorTextRed))
                    ivHome.setImageResource(R.drawable.home2)
                }
            }
            2 -> {
                if (myCarsNotShown) {
                    homeNotShown = true
                    myCarsNotShown = false
                    requestsNotShown = true
                    profileNotShown = true
                    changeFragment("", MyCarsFragment())
                    tvTitle.text = getString(R.string.myCars)
                    ivMyCar.setImageResource(R.drawable.fevo2)
                    tvMyCar.setTextColor(ContextCompat.getColor(currActivity, R.color.colorTextRed))
                } else {
                    tvMyCar.setTextColor(ContextCompat.getColor(currActivity, R.color.colorTextRed))
                    ivMyCar.setImageResource(R.drawable.fevo2)
                }

            }
            4 -> {
                if (requestsNotShown) {
                    homeNotShown = true
                    myCarsNotShown = true
                    requestsNotShown = false
                    profileNotShown = true
                    changeFragment("", RequestsFragment())
                    tvTitle.text = getString(R.string.requests)
                    ivBooking.setImageResource(R.drawable.booking2)
                    tvBooking.setTextColor(ContextCompat.getColor(currActivity, R.color.colorTextRed))
                } else {
                    tvBooking.setTextColor(ContextCompat.getColor(currActivity, R.color.colorTextRed))
                    ivBooking.setImageResource(R.drawable.booking2)
                }

            }
            5 -> {
                if (profileNotShown) {
                    homeNotShown = true
                    myCarsNotShown = true
                    requestsNotShown = true
                    profileNotShown = false
                    changeFragment("", ProfileFragment())
                    // Profile keeps the same drawable whether selected or not and shows its
                    // selected state through the red color filter instead.
                    ivProfile.setColorFilter(ContextCompat.getColor(currActivity, R.color.colorTextRed))
                    tvTitle.text = getString(R.string.profile)
                    ivProfile.setImageResource(R.drawable.profile2)
                    tvProfile.setTextColor(ContextCompat.getColor(currActivity, R.color.colorTextRed))
                } else {
                    tvProfile.setTextColor(ContextCompat.getColor(currActivity, R.color.colorTextRed))
                    ivProfile.setColorFilter(ContextCompat.getColor(currActivity, R.color.colorTextRed))
                    ivProfile.setImageResource(R.drawable.profile2)
                }
            }
        }
    }

    private fun setListeners() {
        llHome.setOnClickListener(this)
        llMyCar.setOnClickListener(this)
        iVListYourCar.setOnClickListener(this)

        llRequests.setOnClickListener(this)
        llProfile.setOnClickListener(this)
        ivMenu.setOnClickListener(this)
        ivNotification.setOnClickListener(this)
        ivLang.setOnClickListener(this)
    }

    /**
     * The string argument is ignored. commit() schedules the replace, so the new fragment is
     * attached asynchronously rather than before this call returns.
     */
    fun changeFragment(s: String, fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    /**
     * Builds the side menu as a full-screen dialog with a black background instead of a drawer
     * layout.
     */
    @SuppressLint("InflateParams")
    private fun openDrawerMenu() {
        val builder = AlertDialog.Builder(currActivity)
        val inflater = currActivity.layoutInflater
        val dialogView = inflater.inflate(R.layout.drawer_items, null)
        builder.setView(dialogView)// Pass our custom layout here
        builder.setCancelable(true)
        // show() builds and displays the dialog from the builder's current settings, so the view
        // must already be set at this point.
        val dialog = builder.show()
        builder.setView(dialogView)// Pass our custom layout here

        // With no saved user, the name and photo stay at their layout defaults, and tapping the
        // profile row only closes the menu.
        val user: User? = AppPreferences.getInstance(currActivity).userDetails

        if (user != null) {
            dialogView.tvUserName.text = user.name

            // The stored profile image name is appended to the base image URL and scaled to 100 by
            // 100, with a placeholder shown while loading.
            Picasso.get().load(WebConstant.IMAGE_PATH_URL + user.profileImage)
                .resize(100, 100)
                .placeholder(R.drawable.profile).into(dialogView.ivUser)
        }


        val clickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                // Dismissing first means every tapped row, including the close icon that has no
                // branch below, closes the menu.
                dialog.dismiss()
                when (v.id) {
                    R.id.rlNotifications -> {
                        NotificationActivity.open(currActivity)

                    }
                    R.id.rlBankDetails -> {
                        BankDetailActivity.open(currActivity)
                        dialog.dismiss()
                    }
                    R.id.rlChangePass -> {
                        ChangePasswordActivity.open(currActivity)


                    }
                    R.id.rlContactUs -> {
                        ContactUsActivity.open(currActivity)
                    }
                    R.id.rlLogout -> {
                        callLogoutService()
                    }
                    R.id.rlPrivacy -> {
                        // CMSActivity receives 3 for privacy, 2 for terms and 1 for about us.
                        CMSActivity.open(currActivity, 3)

                    }
                    R.id.rlTermsNContions -> {
                        CMSActivity.open(currActivity, 2)
                    }
                    R.id.rlAboutUs -> {
                        CMSActivity.open(currActivity, 1)
                    }
                    R.id.rlReferAndEarn -> {
                        ReferAndEarnActivity.open(currActivity)
                    }
                    R.id.llUserProfile -> {
                        if (user != null) {
                            // Switches to the Profile tab in this activity instead of opening a
                            // new screen.
                            changeTabDrawable(5)
                            dialog.dismiss()
                        }
                    }
                }
            }
        }
        dialogView.ivMenuClose.setOnClickListener(clickListener)
        dialogView.rlAboutUs.setOnClickListener(clickListener)
        dialogView.rlPrivacy.setOnClickListener(clickListener)
        dialogView.rlChangePass.setOnClickListener(clickListener)
        dialogView.rlContactUs.setOnClickListener(clickListener)
        dialogView.rlReferAndEarn.setOnClickListener(clickListener)
        dialogView.rlNotifications.setOnClickListener(clickListener)
        dialogView.rlTermsNContions.setOnClickListener(clickListener)
        dialogView.rlLogout.setOnClickListener(clickListener)
        dialogView.rlBankDetails.setOnClickListener(clickListener)
        dialogView.llUserProfile.setOnClickListener(clickListener)
        // The dialog has already been shown, so its window exists when it is read here.
        val window = dialog.window!!
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        window.setGravity(Gravity.FILL)

        window.setBackgroundDrawable(ContextCompat.getDrawable(currActivity, R.color.colorBgBlack))
    }

    override fun onClick(view: View?) {
        // The !! throws if a null view is ever passed.
        when (view!!.id) {
            R.id.llHome -> {
                changeTabDrawable(1)
            }
            R.id.llMyCar -> {
                changeTabDrawable(2)
            }
            // Opens the add-car screen and greys every tab without changing the NotShown flags. If
            // Home was displayed, a later tap on Home therefore takes the else branch and only
            // recolors the tab, leaving the existing fragment in place.
            R.id.iVListYourCar -> {
                AddYourCarActivity.open(currActivity)
                tvListYourCar.setTextColor(ContextCompat.getColor(currActivity, R.color.colorTextRed))
                tvHome.setTextColor(ContextCompat.getColor(currActivity, R.color.colorLightText))
                tvMyCar.setTextColor(ContextCompat.getColor(currActivity, R.color.colorLightText))
                tvBooking.setTextColor(ContextCompat.getColor(currActivity, R.color.colorLightText))
                tvProfile.setTextColor(ContextCompat.getColor(currActivity, R.color.colorLightText))
                ivHome.setImageResource(R.drawable.home)
                ivMyCar.setImageResource(R.drawable.fevo)
                ivBooking.setImageResource(R.drawable.booking)
                ivProfile.setImageResource(R.drawable.profile2)
                ivProfile.setColorFilter(ContextCompat.getColor(currActivity, R.color.colorLightText))
            }
            R.id.llRequests -> {
                changeTabDrawable(4)
            }
            R.id.llProfile -> {
                changeTabDrawable(5)
            }
            R.id.ivMenu -> {
                openDrawerMenu()
            }
            R.id.ivNotification -> {
                NotificationActivity.open(currActivity)
            }
            R.id.ivLang -> {
                languageChangeDialog()
            }
        }
    }

    /**
     * Assigns the dialogView field, so the click listeners below read this dialog's radio buttons.
     */
    private fun languageChangeDialog() {
        val builder = android.support.v7.app.AlertDialog.Builder(currActivity)
        val inflater = currActivity.layoutInflater
        dialogView = inflater.inflate(R.layout.language_confirmation_dialog, null)
        builder.setView(dialogView)
        builder.setCancelable(true)
        builder.setView(dialogView) // Pass our custom layout here
        val dialog = builder.show()
        // Any locale other than "en" is treated as Arabic when presetting the radio buttons.
        if (AppSession.locale == "en") {
            ivLang.setImageResource(R.drawable.ar)
            dialogView.rbEnglish.isChecked = true
            dialogView.rbArabic.isChecked = false
        } else {
            ivLang.setImageResource(R.drawable.en)
            dialogView.rbEnglish.isChecked = false
            dialogView.rbArabic.isChecked = true
        }
        dialogView.rbArabic.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Saves the choice, updates the session, then reopens HomeActivity with a cleared
                // task and finishes this one, so the new instance is created under the chosen
                // locale.
                AppPreferences.getInstance(currActivity).saveInPreference("language", "ar")
                dialogView.rbArabic.isChecked = true
                AppSession.locale = "ar"
                AppSession.isLocaleEnglish = false
                open(currActivity, 0)
                dialog.dismiss()
                finish()
            }
        })
        dialogView.rbEnglish.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppPreferences.getInstance(currActivity).saveInPreference("language", "en")
                dialogView.rbEnglish.isChecked = true
                AppSession.locale = "en"
                AppSession.isLocaleEnglish = true
                open(currActivity, 0)
                dialog.dismiss()
                finish()
            }
        })
        val window = dialog.window!!
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The window fills the screen with a transparent background, so only the dialog layout's
        // own content is visible, centered.
        window.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)

        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }


    /**
     * Sends the device id to the logout endpoint, and only a response body leads to clearing local
     * data and returning to login.
     */
    private fun callLogoutService() {
        val apiInterface = APIClient.getClient()
        val logoutCall = apiInterface.logout(ApiUtils.getLogoutPram(AppSession.deviceId))
        APIClient.getResponse(logoutCall, currActivity, null, true, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                // A null response skips the block, so the stored user, token and city list stay in
                // place.
                response?.let {
                    // getString throws JSONException if "message" is missing, so the clearing and
                    // navigation below would not run for such a response.
                    JSONObject(response).getString("message")
                    AppPreferences.getInstance(currActivity).clearUserDetails()
                    AppPreferences.getInstance(currActivity).clearUserToken()
                    AppPreferences.getInstance(currActivity).clearCityList()
                    // Clears the in-memory token as well, since clearing preferences alone leaves
                    // AppSession holding the old value.
                    AppSession.userToken = ""
                    LoginActivity.open(currActivity)
                    currActivity.finish()
                }
            }
        })

    }

    /**
     * On the first press it switches to Home and arms the flag. For example, a press at 0 s shows
     * Home, and a second press at 1.5 s exits. If the second press comes at 2.5 s instead, the
     * flag has already been reset and it only shows Home again.
     */
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }
        doubleBackToExitPressedOnce = true
        changeTabDrawable(1)
        // The Handler is created on the main thread, so the reset runs there after 2000 ms.
        Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
    }

    /**
     * The update check is asynchronous. An update starts only when the Play Store reports one
     * available and allows the immediate type, which shows a full-screen flow.
     */
    private fun updateAppFromPlayStore() {
        appUpdateManager = AppUpdateManagerFactory.create(currActivity)
        appUpdateManager.appUpdateInfo.addOnSuccessListener(object : OnSuccessListener<AppUpdateInfo> {
            override fun onSuccess(appUpdateInfo: AppUpdateInfo) {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                ) {

                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo, AppUpdateType.IMMEDIATE,
                        currActivity,
                        REQUEST_CODE_UPDATE
                    )

                }
            }

        })
        val listener = object : InstallStateUpdatedListener {
            override fun onStateUpdate(state: InstallState?) {

            }
        }
        appUpdateManager.registerListener(listener)
        appUpdateManager.unregisterListener(listener)
    }

    override fun onResume() {
        super.onResume()
        appUpdateManager.appUpdateInfo.addOnSuccessListener(object : OnSuccessListener<AppUpdateInfo> {
            override fun onSuccess(appUpdateInfo: AppUpdateInfo) {
                // If an immediate update was started and the user left the app, returning here
                // resumes that flow, so the screen cannot be used until the update finishes.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo, AppUpdateType.IMMEDIATE,
                        currActivity,
                        REQUEST_CODE_UPDATE
                    )
                }
            }
        })
    }
}
