/*
 * Shows a list of image file names as ViewPager pages and loads each image from the image base URL
 * with Picasso. instantiateItem inflates a slidingimages_layout page, starts the image load, adds
 * the page to the container and returns the page view itself as the key object. isViewFromObject
 * matches pages by that equality, and destroyItem removes the same view. State saving stores
 * nothing.
 */
package com.telvodex.adapter

import android.content.Context
import android.os.Parcelable
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.telvodex.R
import com.telvodex.webapi.WebConstant
import com.squareup.picasso.Picasso

class SlidingImage_Adapter(
    private val context: Context,
    private val imageModelArrayList: ArrayList<String>
) : PagerAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        return imageModelArrayList.size
    }

    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        val imageLayout = inflater.inflate(R.layout.slidingimages_layout, view, false)

        val imageView = imageLayout!!.findViewById<View>(R.id.image) as ImageView
        Picasso.get().load(WebConstant.IMAGE_PATH_URL + imageModelArrayList[position])
            .placeholder(R.drawable.placeholder_banner)
            .into(imageView)
        // The page is inserted at child index 0 of the container rather than appended.
        view.addView(imageLayout, 0)
        return imageLayout
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    /**
     * This is left empty because saveState returns null, so there is never any state to restore.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {

    }

    override fun saveState(): Parcelable? {
        return null
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

}
