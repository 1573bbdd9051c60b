/*
 * Shows onboarding slides in a full-screen pager and then hands over to login. The slides come
 * from a list cached in preferences. When that list is missing or empty, it is fetched from the
 * server and saved, and setupViewpager runs again to rebuild the pager. A page listener tracks the
 * current position, so the back button is hidden on the first page and the next button opens the
 * login screen from the last page.
 */
package com.telvodex.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.view.WindowManager

import com.telvodex.R
import com.telvodex.adapter.ViewPagerAdapter
import com.telvodex.fragments.SliderFragment
import com.telvodex.model.Slider
import com.telvodex.utils.AppPreferences
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.RetrofitResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_welcome.*

import org.json.JSONObject

class SliderActivity : LocalizeActivity(), View.OnClickListener
{
    // Updated by the page listener; onClick compares it with lastPosition to decide between
    // advancing and opening login.
    private var currPosition: Int = 0
    private var lastPosition: Int = 0
    private var currActivity: Activity = this
    private var currContext: Context = this
    private lateinit var adapter: ViewPagerAdapter

    private var arrSlider = ArrayList<Slider>()


    companion object
    {
        fun open(currActivity: Activity)
        {
            val intent = Intent(currActivity, SliderActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            currActivity.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left)
        setContentView(R.layout.activity_welcome)

        setupViewpager()
        setListener()
    }

    private fun setupViewpager()
    {
        adapter = ViewPagerAdapter(supportFragmentManager)
        // With no cached slides, the pager is first built empty because the fetch below is
        // asynchronous; the response handler then calls this method again.
        if (AppPreferences.getInstance(currContext).getSliderList() != null && !AppPreferences.getInstance(currContext).getSliderList()!!.isEmpty())
        {
            arrSlider = AppPreferences.getInstance(currContext).getSliderList()!!
        }
        else
        {
            // The loop below runs immediately over the still-empty list and does not wait for this
            // call to finish.
            callSplashListService()
        }

        for (slider in arrSlider)
        {
            // One fragment per slide, with empty page titles.
            adapter.addFragment(SliderFragment.create(slider), "")
        }
        vpSlider.adapter = adapter

        vpSlider.addOnPageChangeListener(object : ViewPager.OnPageChangeListener
        {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
            {
                // onPageScrolled also fires while a page settles, so currPosition follows the page
                // at the left edge and the back button hides only on page 0.
                currPosition = position
                if (currPosition == 0)
                    btnBack.visibility = View.GONE
                else
                    btnBack.visibility = View.VISIBLE
            }

            override fun onPageSelected(position: Int)
            {
            }

            override fun onPageScrollStateChanged(state: Int)
            {
            }
        })

        // For example, three slides give lastPosition 2; an empty pager gives -1, which is
        // overwritten when the fetched list rebuilds the pager.
        lastPosition = adapter.count - 1
    }


    private fun setListener()
    {
        btnBack.setOnClickListener(this)
        btnNext.setOnClickListener(this)
    }

    override fun onClick(view: View?)
    {
        when (view!!.id)
        {
            R.id.btnBack ->
            {
                if (arrSlider.size > 0)
                    vpSlider.currentItem = vpSlider.currentItem - 1
            }
            R.id.btnNext ->
            {
                // With three slides, Next opens login from page 2 and advances the pager on pages
                // 0 and 1.
                if (currPosition == lastPosition)
                {
                    LoginActivity.open(currActivity)
                }
                else
                {
                    vpSlider.currentItem = vpSlider.currentItem + 1
                }
            }
        }
    }

    // Fetches the slide list from the "data.list" array of the response, and the parsed slides
    // replace the contents of arrSlider.
    private fun callSplashListService()
    {
        val call = APIClient.getClient().getSplashList()
        APIClient.getResponse(call, currActivity, null, true, object : RetrofitResponse
        {

            override fun onResponse(response: String?)
            {
                if (response != null)
                {
                    val jsonObject = JSONObject(response)
                    arrSlider.clear()
                    arrSlider.addAll(Gson().fromJson<ArrayList<Slider>>(jsonObject.getJSONObject("data").getJSONArray("list").toString(), object : TypeToken<ArrayList<Slider>>() {}.type))

                    // Saving first lets the recursive setupViewpager call pick up the list from
                    // preferences. An empty list is not fetched again, so the empty pager stays.
                    AppPreferences.getInstance(currActivity).saveSliderList(arrSlider)
                    if (arrSlider.isNotEmpty()) setupViewpager()
                }
            }
        })


    }
}
