/*
 * Shows cities as toggleable rows. A tap flips isSelected on that City, redraws all rows and
 * reports the City to AddYourCarActivity.populateCity. A tap changes only its own City, so any
 * number of cities can be selected at once. The list is the caller's own, so selection changes are
 * visible to the caller.
 */
package com.telvodex.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.telvodex.R
import com.telvodex.activities.AddYourCarActivity
import com.telvodex.model.City
import com.telvodex.utils.AppSession

class CityListAdapter(private var curr_activity: Activity, private var arrCities: ArrayList<City>) :
        RecyclerView.Adapter<CityListAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityListAdapter.MyViewHolder {
        // The document-row layout is reused here; its tvDocumentsName view carries the city name.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_add_car_required_documnets, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CityListAdapter.MyViewHolder, position: Int) {
        val objCity = arrCities[position]
        if (AppSession.locale == "ar")
            holder.itemView.findViewById<TextView>(R.id.tvDocumentsName).text = objCity.cityName
        else
            holder.itemView.findViewById<TextView>(R.id.tvDocumentsName).text = objCity.enCityName

        // Red marks a selected city and a white border an unselected one; both are set on every
        // bind because rows are recycled.
        if (objCity.isSelected)
            holder.itemView.findViewById<TextView>(R.id.tvDocumentsName).setBackgroundResource(R.drawable.btn_red_bg)
        else
            holder.itemView.findViewById<TextView>(R.id.tvDocumentsName).setBackgroundResource(R.drawable.btn_white_border_bg)
    }

    override fun getItemCount(): Int = arrCities.size

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val objCity = arrCities[adapterPosition]
                    objCity.isSelected = !objCity.isSelected
                    // The cast below requires the host activity to be an AddYourCarActivity, and
                    // the redraw happens before that activity is told of the change.
                    notifyDataSetChanged()
                    (curr_activity as AddYourCarActivity).populateCity(objCity)
                }
            })
        }
    }
}
