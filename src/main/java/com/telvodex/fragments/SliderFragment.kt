/*
 * Shows one slide, with an image and a heading and text chosen by the app locale. create() stores
 * the Slider in the fragment arguments, and onCreateView reads it back from there to fill the
 * views.
 */
package com.telvodex.fragments

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.telvodex.R
import com.telvodex.model.Slider
import com.telvodex.utils.AppSession
import com.telvodex.webapi.WebConstant
import com.squareup.picasso.Picasso

class SliderFragment : Fragment() {

    private lateinit var currActivity: Activity
    private lateinit var rootView: View
    private lateinit var slider: Slider

    companion object {
        fun create(slider: Slider): SliderFragment {
            val fragment = SliderFragment()
            val bundle = Bundle()
            // The slide travels in the arguments bundle so the fragment can be recreated with it.
            bundle.putSerializable("slider", slider)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_slider, container, false)
        currActivity = activity!!

        // Throws unless the fragment was built through create(), which sets this argument.
        slider = arguments!!.getSerializable("slider") as Slider

        // The image URL is the fixed base path followed by the slide's image value.
        Picasso.get()
                .load(WebConstant.IMAGE_PATH_URL + slider.image)
                .into(rootView.findViewById<ImageView>(R.id.ivSlider))

        // Only the locale "ar" uses title and content; every other locale uses the enTitle and
        // enContent fields.
        if (AppSession.locale == "ar") {
            rootView.findViewById<TextView>(R.id.tvSliderHeading).text = slider.title
            rootView.findViewById<TextView>(R.id.tvSliderDesc).text = slider.content
        } else {
            rootView.findViewById<TextView>(R.id.tvSliderHeading).text = slider.enTitle
            rootView.findViewById<TextView>(R.id.tvSliderDesc).text = slider.enContent
        }

        return rootView
    }

}
