/*
 * Shows car features as rows with a localized name, a red icon when selected and a background
 * picked by the hosting activity. In AddYourCarActivity, tapping a row flips isSelected on that
 * CarFeatures object, redraws every row and passes the object to populateCarFeature. The adapter
 * reads and changes the caller's own list objects, so selections are visible to the caller without
 * copying back.
 */
package com.telvodex.adapter

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.telvodex.R
import com.telvodex.activities.AddYourCarActivity
import com.telvodex.activities.CarDetailsActivity
import com.telvodex.model.CarFeatures
import com.telvodex.utils.AppSession

class CarFeaturesAdapter(private var curr_activity: Activity, private var arrFeatures: ArrayList<CarFeatures>) :
        RecyclerView.Adapter<CarFeaturesAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_car_features, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val carFeature = arrFeatures[position]

        // Only the exact locale "ar" shows name; any other value, null included, falls back to
        // enName.
        if (AppSession.locale == "ar")
            holder.itemView.findViewById<TextView>(R.id.tvFeatures).text = carFeature.name
        else
            holder.itemView.findViewById<TextView>(R.id.tvFeatures).text = carFeature.enName

        // Both branches set the icon on every bind, so a recycled row never keeps the previous
        // row's selection state.
        if (carFeature.isSelected)
            holder.itemView.findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.feature_default_red)
        else
            holder.itemView.findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.feature_default)

        // The background depends only on the host type: colorBgLightBlack for CarDetailsActivity,
        // colorBgBlack for any other activity.
        if (curr_activity is CarDetailsActivity)
            holder.itemView.findViewById<LinearLayout>(R.id.llRow).setBackgroundColor(ContextCompat.getColor(curr_activity, R.color.colorBgLightBlack))
        else
            holder.itemView.findViewById<LinearLayout>(R.id.llRow).setBackgroundColor(ContextCompat.getColor(curr_activity, R.color.colorBgBlack))
    }

    override fun getItemCount(): Int = arrFeatures.size

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (curr_activity is AddYourCarActivity) {
                        val objFeatures = arrFeatures[adapterPosition]
                        objFeatures.isSelected = !objFeatures.isSelected

                        // The full redraw runs before the activity is notified, so the toggled
                        // icon is already current when populateCarFeature runs.
                        notifyDataSetChanged()
                        (curr_activity as AddYourCarActivity).populateCarFeature(objFeatures)
                    }

                    if (curr_activity is CarDetailsActivity) {

                    }
                }
            })
        }
    }

}
