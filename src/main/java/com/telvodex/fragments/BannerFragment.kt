/*
 * Shows one banner image in a fragment, loaded with Picasso from WebConstant.IMAGE_PATH_URL joined
 * with the banner path. Tapping it opens CarGalleryActivity with that banner and the whole banner
 * list. Instances come from create, which stores both values in the arguments Bundle. onCreateView
 * reads them back and throws if either key is absent.
 */
package com.telvodex.fragments

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.telvodex.R
import com.telvodex.activities.CarGalleryActivity
import com.telvodex.webapi.WebConstant
import com.squareup.picasso.Picasso

class BannerFragment : Fragment() {
    private var rootView: View? = null
    private var currActivity: Activity? = null
    private var banner: String = ""
    private var arrBanner: ArrayList<String> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.layout_banner, container, false)
        currActivity = activity!!
        // The value was stored with putSerializable, but it is a String, so getString reads it
        // back.
        banner = arguments!!.getString("banner")!!
        arrBanner = arguments!!.getStringArrayList("arrBanner")!!
        // The image is resized to 512x210 and center-cropped. The placeholder stays until loading
        // finishes.
        Picasso.get().load(WebConstant.IMAGE_PATH_URL + banner).centerCrop(Gravity.CENTER).resize(512, 210).placeholder(R.drawable.car_placeholder).into(rootView!!.findViewById<View>(R.id.ivBanner) as ImageView)
        // The tap passes the selected banner alongside the full list read from the arguments.
        rootView!!.findViewById<ImageView>(R.id.ivBanner).setOnClickListener { CarGalleryActivity.open(currActivity!!, banner,arrBanner) }

        return rootView


    }

    companion object {
        fun create(banner: String, arrBanner: ArrayList<String>): BannerFragment {
            val fragment = BannerFragment()
            val bundle = Bundle()
            bundle.putSerializable("banner", banner)
            bundle.putStringArrayList("arrBanner",arrBanner)
            fragment.arguments = bundle
            return fragment
        }
    }
}
