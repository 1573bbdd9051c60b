/*
 * Shows cities in a searchable picker that reuses a row layout with its flag and dial-code views
 * hidden. arrAllList keeps the full list, and arrCity is the working list. filter rebuilds arrCity
 * from arrAllList and refreshes the view. Every bind, count and click reads arrCity, so positions
 * always refer to the rows currently shown. In RegisterActivity, tapping a row hands the chosen
 * City to populateCity.
 */
package com.telvodex.adapter

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.telvodex.R
import com.telvodex.activities.RegisterActivity
import com.telvodex.model.City
import com.telvodex.utils.AppSession

import java.util.Locale

class CityAdapter(var curr_activity: Activity, var fragment: Fragment?, private var arrAllList: ArrayList<City>) :
        RecyclerView.Adapter<CityAdapter.MyViewHolder>() {

    /**
     * A separate list, so filtering never removes entries from arrAllList; both lists hold the
     * same City objects.
     */
    internal var arrCity = ArrayList<City>()

    init {
        this.arrCity.addAll(arrAllList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityAdapter.MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_country, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CityAdapter.MyViewHolder, position: Int) {
        val objCity = arrCity[position]

        // Hidden on every bind, so only the name shows even in recycled rows.
        holder.itemView.findViewById<ImageView>(R.id.ivFlag).visibility = View.GONE
        holder.itemView.findViewById<TextView>(R.id.tvDialCode).visibility = View.GONE

        if (AppSession.locale == "ar")
            holder.itemView.findViewById<TextView>(R.id.tvCountry).text = objCity.cityName
        else
            holder.itemView.findViewById<TextView>(R.id.tvCountry).text = objCity.enCityName
    }

    fun filter(charText: String) {
        var charText = charText
        // The query and both names are lowercased with the default locale, making this a
        // case-insensitive substring match: "AB" becomes "ab" and matches any name containing
        // "ab".
        charText = charText.toLowerCase(Locale.getDefault())
        arrCity.clear()
        // An empty query restores every city in its original order.
        if (charText.length == 0) {
            arrCity.addAll(arrAllList)
        } else {
            val tempArray = ArrayList<City>()
            for (city in arrAllList) {
                // Both cityName and enCityName are searched, whatever AppSession.locale is. A null
                // cityName throws here.
                val listData = city.cityName!!.toLowerCase(Locale.getDefault())
                if (listData.contains(charText) || city.enCityName.toLowerCase(Locale.getDefault()).contains(charText)) {
                    tempArray.add(city)
                }
            }
            // Matches are added in arrAllList order, so filtering never reorders cities.
            for (i in tempArray.indices) {
                arrCity.add(tempArray[i])
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = arrCity.size

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (curr_activity is RegisterActivity) {
                        // adapterPosition indexes the filtered list, so the city passed on is the
                        // one the user sees in that row.
                        val objCity = arrCity[adapterPosition]
                        (curr_activity as RegisterActivity).populateCity(objCity)

                    }
                }
            })
        }
    }
}
