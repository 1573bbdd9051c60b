/*
 * Shows car features as a plain list of names, choosing the Arabic name when the session locale is
 * "ar" and the English name otherwise. Rows are inflated from row_car_features and bound by
 * position from arrFeatures. The adapter keeps no selection state of its own.
 */
package com.telvodex.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.telvodex.R
import com.telvodex.model.CarFeatures
import com.telvodex.utils.AppSession

import kotlinx.android.synthetic.main.row_car_features.view.*

import java.util.ArrayList

class AddNonListedFeaturesAdapter(
    private var curr_activity: Activity,
    private var arrFeatures: ArrayList<CarFeatures>
) :
    RecyclerView.Adapter<AddNonListedFeaturesAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.row_car_features, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val carFeatures = arrFeatures[position]

        // A locale other than "ar", including none, shows enName.
        if (AppSession.getLocale() == "ar") {
            holder.itemView.tvFeatures.text = carFeatures.name
        } else {
            holder.itemView.tvFeatures.text = carFeatures.enName
        }
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {

                }
            })
        }
    }

    override fun getItemCount(): Int {
        // The count follows arrFeatures directly, so an empty list shows no rows and later changes
        // to the list appear only after a notify call.
        return arrFeatures.size
    }
}
