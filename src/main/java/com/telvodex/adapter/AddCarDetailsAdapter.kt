/*
 * Displays a list of car attribute options, each row showing the Arabic name when the session
 * locale is "ar" and the English name otherwise. A tap hands the chosen option back to the hosting
 * AddYourCarActivity. The constructor's type value picks which of that activity's populate methods
 * receives it, so one adapter class serves the brand, model, variant and color lists. Both binding
 * and clicks read arrCar by position, so the list must not change without the adapter being
 * notified.
 */
package com.telvodex.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.telvodex.R
import com.telvodex.activities.AddYourCarActivity
import com.telvodex.model.AddCarDetails
import com.telvodex.utils.AppSession

import kotlinx.android.synthetic.main.row_add_car_details.view.*

import java.util.ArrayList

/**
 * Whenever type is 1 to 4, curr_activity must really be an AddYourCarActivity, because each click
 * casts it to that class; any other type value makes taps do nothing.
 */
class AddCarDetailsAdapter(
    private var curr_activity: Activity,
    private var arrCar: ArrayList<AddCarDetails>,
    var type: Int
) :
    RecyclerView.Adapter<AddCarDetailsAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.row_add_car_details, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val addCarDetails = arrCar[position]

        // Any locale other than "ar", including an unset one, falls through to enName.
        if (AppSession.getLocale() == "ar") {
            holder.itemView.tvName.text = addCarDetails.name
        } else {
            holder.itemView.tvName.text = addCarDetails.enName
        }

    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {

                    // type selects which field of the car is filled: 1 brand, 2 model, 3 variant, 4 color
                    when (type) {
                        1 -> {
                            // adapterPosition is read when the tap happens rather than captured at
                            // bind time, so a recycled holder always reports the row it currently
                            // shows.
                            val car = arrCar[adapterPosition]
                            (curr_activity as AddYourCarActivity).populateBrandName(car)
                        }

                        2 -> {
                            val car = arrCar[adapterPosition]
                            (curr_activity as AddYourCarActivity).populateModel(car)
                        }

                        3 -> {
                            val car = arrCar[adapterPosition]
                            (curr_activity as AddYourCarActivity).populateVariant(car)
                        }

                        4 -> {
                            val car = arrCar[adapterPosition]
                            (curr_activity as AddYourCarActivity).populateColor(car)
                        }
                    }

                }
            })
        }
    }

    override fun getItemCount(): Int {
        return arrCar.size
    }
}
