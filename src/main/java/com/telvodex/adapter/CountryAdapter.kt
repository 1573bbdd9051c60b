/*
 * Shows a filterable list of countries, each with a flag, a dial code and a name chosen by
 * AppSession.locale, and hands the tapped Country to the hosting activity. filter rebuilds
 * arrCountry from the full list and refreshes the view. onBindViewHolder and the click listener
 * both index arrCountry, so they follow the latest filter result. Only the five activity types
 * handled in MyViewHolder receive a selection.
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
import com.telvodex.activities.ContactUsActivity
import com.telvodex.activities.EditProfileActivity
import com.telvodex.activities.ForgotPasswordActivity
import com.telvodex.activities.LoginActivity
import com.telvodex.activities.RegisterActivity
import com.telvodex.model.Country
import com.telvodex.utils.AppSession
import com.telvodex.webapi.WebConstant
import com.squareup.picasso.Picasso

import java.util.ArrayList
import java.util.Locale

/**
 * arrAllList always keeps the full list. arrCountry is the visible subset that binding and clicks
 * index into, so positions refer to the filtered list.
 */
class CountryAdapter(var curr_activity: Activity, var fragment: Fragment?, private val arrAllList: ArrayList<Country>) : RecyclerView.Adapter<CountryAdapter.MyViewHolder>() {

    internal var arrCountry = java.util.ArrayList<Country>()

    /**
     * Every country is visible until filter is first called.
     */
    init {
        arrCountry.clear()
        arrCountry.addAll(arrAllList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryAdapter.MyViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_country, parent,
                false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: CountryAdapter.MyViewHolder, position: Int) {
        val country = arrCountry[position]

        // A dial code of 0 hides both the flag and the code. The else branch makes them visible
        // again, because a recycled row may have been hidden by an earlier binding. The flag load
        // and the code text below still run for hidden rows.
        if (country.dialCode == 0) {
            holder.itemView.findViewById<ImageView>(R.id.ivFlag).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tvDialCode).visibility = View.GONE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.ivFlag).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvDialCode).visibility = View.VISIBLE
        }

        // Picasso resizes the flag to 60 wide by 100 high and shows R.drawable.flag until
        // FLAG_PATH_URL plus country.flag has loaded.
        Picasso.get().load(WebConstant.FLAG_PATH_URL + country.flag).resize(60,100).placeholder(R.drawable.flag).into(holder.itemView.findViewById<View>(R.id.ivFlag) as ImageView)

        // For dial code 971 this reads "+971 - ", placed before the country name.
        holder.itemView.findViewById<TextView>(R.id.tvDialCode).text = "+" + country.dialCode + " - "

        // Only the exact locale "en" shows enCountryName, and every other value falls back to
        // countryName.
        if (AppSession.locale == "en") {
            holder.itemView.findViewById<TextView>(R.id.tvCountry).text = country.enCountryName
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvCountry).text = country.countryName
        }
    }

    override fun getItemCount(): Int = arrCountry.size

    /**
     * Case-insensitive search, using the default locale, over countryName, enCountryName and the
     * dial code digits. For example, "97" matches dial code 971. An empty query restores the full list.
     * Every entry needs a non-null countryName, or the !! throws.
     */
    fun filter(charText: String) {
        var charText = charText
        charText = charText.toLowerCase(Locale.getDefault())
        arrCountry.clear()
        if (charText.length == 0) {
            arrCountry.addAll(arrAllList)
        } else {
            // Matches are collected in arrAllList order and then copied in, so the filtered list
            // keeps the source order.
            val tempArray = java.util.ArrayList<Country>()
            for (country in arrAllList) {
                // The dial code is compared as bare digits, so a query with a leading plus, such
                // as "+971", never passes the dial code test.
                if (country.countryName!!.toLowerCase(Locale.getDefault()).contains(charText) || country.enCountryName.toLowerCase(Locale.getDefault()).contains(charText) || country.dialCode.toString().contains(charText)) {
                    tempArray.add(country)
                }
            }
            for (i in tempArray) {
                arrCountry.add(i)
            }
        }
        // Positions in arrCountry can all change after a filter, so every visible row is rebound.
        notifyDataSetChanged()
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The listener is attached once per holder and reads adapterPosition when clicked, so
            // a recycled holder reports the country it currently shows.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Dispatch goes by the activity's runtime type, and an activity of any other
                    // type ignores the tap.
                    when (curr_activity) {
                        is RegisterActivity -> {
                            (curr_activity as RegisterActivity).selectCountry(arrCountry[adapterPosition])
                        }
                        is LoginActivity -> {
                            (curr_activity as LoginActivity).selectCountry(arrCountry[adapterPosition])
                        }
                        is EditProfileActivity -> {
                            (curr_activity as EditProfileActivity).selectCountry(arrCountry[adapterPosition])
                        }
                        is ForgotPasswordActivity -> {
                            (curr_activity as ForgotPasswordActivity).selectCountry(arrCountry[adapterPosition])
                        }
                        is ContactUsActivity -> {
                            (curr_activity as ContactUsActivity).selectCountry(arrCountry[adapterPosition])
                        }
                    }

                }
            })
        }
    }
}
