/*
 * Full-screen image gallery. The launcher passes the tapped banner and the full list of banner
 * strings, and a ViewPager backed by SlidingImage_Adapter pages through them, starting at the
 * tapped one. getExtra must run before initAdapter, because both the adapter's list and the start
 * page come from those extras.
 */
package com.telvodex.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.telvodex.R
import com.telvodex.adapter.SlidingImage_Adapter
import com.telvodex.utils.AppSession

import kotlinx.android.synthetic.main.activity_car_gallery.*

class CarGalleryActivity : LocalizeActivity(), View.OnClickListener {
    private var currActivity: Activity = this
    // All banner strings from the launching intent, in the launcher's order.
    private var arrBanner: ArrayList<String>? = null
    // The banner that was tapped; its position in the list picks the first page shown.
    private var banner: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_car_gallery)

        setListener()
        getExtra()
        initAdapter()
    }

    private fun setListener() {
        ib_close.setOnClickListener(this)
    }

    private fun getExtra() {
        if (intent != null) {
            banner = intent?.getStringExtra("banner")
            arrBanner = intent?.getStringArrayListExtra("arrBanner")
        }
    }

    private fun initAdapter() {


        // For the "ar" locale the pages are fed in reverse, so the original order reads right to
        // left.
        if(AppSession.getLocale().equals("ar")){
            // right-to-left: show the images in reverse order, starting from the last one
            val list: ArrayList<String> = ArrayList()
            for (i in arrBanner!!.size - 1 downTo 0)
                list.add(arrBanner!!.get(i))

            viewPager.adapter = SlidingImage_Adapter(currActivity, list)

            // indexOf is taken on the reversed list. For [a, b, c] the list becomes [c, b, a], so
            // tapping a opens page 2 and tapping c opens page 0. indexOf gives -1 if banner is not
            // in the list.
            viewPager.setCurrentItem(list.indexOf(banner), true)
        }else{
            viewPager.adapter = SlidingImage_Adapter(currActivity, arrBanner!!)

            viewPager.setCurrentItem(arrBanner!!.indexOf(banner), true)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ib_close -> finish()
        }
    }

    companion object {
        /**
         * The keys used here must match the ones getExtra reads.
         */
        fun open(currActivity: Activity, banner: String, arrBanner: ArrayList<String>) {
            val intent = Intent(currActivity, CarGalleryActivity::class.java)
            intent.putExtra("banner", banner)
            intent.putStringArrayListExtra("arrBanner", arrBanner)
            currActivity.startActivity(intent)
        }
    }
}
