/*
 * Shows fuel types as a single-choice list and reports the chosen one to the hosting screen. A tap
 * stores the row's position in selectedPosition and redraws every row. Binding then paints the
 * selected row red and the others with a white border, and passes the selected FuelType to
 * AddYourCarActivity.populateFuelType.
 */
package com.telvodex.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telvodex.R
import com.telvodex.activities.AddYourCarActivity
import com.telvodex.model.FuelType
import java.util.ArrayList
import kotlinx.android.synthetic.main.row_add_car_required_documnets.view.*

class FuelTypeAdapter(private val curr_activity: Activity, private var arrFuelType: ArrayList<FuelType>) : RecyclerView.Adapter<FuelTypeAdapter.MyViewHolder>() {
    // -1 means no row is chosen yet, so every row starts with the white-border background.
    var selectedPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_add_car_required_documnets, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, i: Int) {
        val fuelType = arrFuelType[i]
        holder.itemView.tvDocumentsName.text = fuelType.name

        // This branch runs on every bind of the selected row, so populateFuelType can be called
        // again whenever that row is rebound, not only once per tap. The cast requires the adapter
        // to be built with an AddYourCarActivity.
        if (selectedPosition == i) {
            holder.itemView.tvDocumentsName.setBackgroundResource(R.drawable.btn_red_bg)
            (curr_activity as AddYourCarActivity).populateFuelType(fuelType)
        } else {
            holder.itemView.tvDocumentsName.setBackgroundResource(R.drawable.btn_white_border_bg)
        }
    }

    override fun getItemCount(): Int {
        return arrFuelType.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val fuelType = arrFuelType[adapterPosition]
                    selectedPosition = adapterPosition

                    // Rebinding all rows both clears the previous highlight and fires the callback
                    // for the new one.
                    notifyDataSetChanged()
                }
            })
        }
    }
}
