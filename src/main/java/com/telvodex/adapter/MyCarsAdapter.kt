/*
 * Lists the user's cars as cards and lets each one be opened or deleted. Binding fills a card from
 * a MyCars entry: verified badge, photo, hire count, daily price, and a name in the session
 * locale. Tapping a card opens CarDetailsActivity with the car's id. Tapping the delete icon opens
 * a confirmation dialog; its yes button sends the delete request, and only a non-null response
 * removes the car from arrMyCar, refreshes the list and closes the dialog.
 */
package com.telvodex.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.telvodex.R
import com.telvodex.activities.CarDetailsActivity
import com.telvodex.model.MyCars
import com.telvodex.utils.AppSession
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.ApiUtils
import com.telvodex.webapi.RetrofitResponse
import com.telvodex.webapi.WebConstant
import com.squareup.picasso.Picasso
import java.util.ArrayList
import kotlinx.android.synthetic.main.car_delete_confirmation_dialog.view.*
import kotlinx.android.synthetic.main.row_my_cars.view.*
import com.telvodex.utils.AppUtils

class MyCarsAdapter(var curr_activity: Activity, private var arrMyCar: ArrayList<MyCars>) : RecyclerView.Adapter<MyCarsAdapter.MyViewHolder>() {

    /**
     * Builds the delete confirmation around the inflated layout. tv_no only dismisses the dialog,
     * and tv_yes hands the car and the dialog to callDeleteVehicle.
     */
    private fun openDialog(myCar: MyCars) {
        val dialogBuilder = AlertDialog.Builder(curr_activity)
        val deleteDialogView = curr_activity.layoutInflater.inflate(R.layout.car_delete_confirmation_dialog, null)
        dialogBuilder.setView(deleteDialogView)
        dialogBuilder.setCancelable(true)
        dialogBuilder.setView(deleteDialogView)
        val dialog = dialogBuilder.show()

        deleteDialogView.tv_yes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                callDeleteVehicle(myCar, dialog)
            }
        })

        deleteDialogView.tv_no.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.dismiss()
            }
        })
        // Stretches the dialog window to fill the screen and clears its background, so only the
        // inflated layout is drawn.
        val window = dialog.window!!
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.CENTER)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    private fun callDeleteVehicle(myCar: MyCars, dialog: AlertDialog) {
        val call = APIClient.getClient().getDeleteVehicle(ApiUtils.getDeleteVehicle(myCar.id))
        // A null response leaves the list unchanged and the dialog open, so the user can press yes
        // again or no.
        APIClient.getResponse(call, curr_activity, null, true, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    // Removes by object rather than by index, so the removed row is the car whose
                    // delete icon was tapped even if positions shifted during the request.
                    arrMyCar.remove(myCar)
                    notifyDataSetChanged()
                    dialog.dismiss()
                }
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_my_cars, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, i: Int) {
        val myCar = arrMyCar[i]

        // Only isVerified equal to 1 shows the badge; any other value hides it.
        if (myCar.isVerified == 1)
            holder.itemView.llVerified.visibility = View.VISIBLE
        else
            holder.itemView.llVerified.visibility = View.GONE

        // The URL is IMAGE_PATH_URL followed by the car's image value. The photo is resized to 500
        // by 340 and center-cropped, with car_placeholder shown while it loads.
        Picasso.get().load(WebConstant.IMAGE_PATH_URL + myCar.image).centerCrop(Gravity.CENTER).resize(500, 340).placeholder(R.drawable.car_placeholder).into(holder.itemView.ivVehicle)

        // A null or "0" count hides the line. For "3" the text is the hired_by string, a colon, 3,
        // a space and the people string.
        if (myCar.totalHired != null && myCar.totalHired != "0") {
            holder.itemView.tvHiredBy.visibility = View.VISIBLE
            holder.itemView.tvHiredBy.text = curr_activity.getString(R.string.hired_by) + ":" + myCar.totalHired + " " + curr_activity.getString(R.string.people)
        } else
            holder.itemView.tvHiredBy.visibility = View.GONE

        holder.itemView.tvBookingCost.text = AppSession.getCurrency() + " " + AppUtils.convertDoubleToString(myCar.price.toDouble()) + "/" + curr_activity.getString(R.string.day)
        holder.itemView.rbVehicle.rating = myCar.avgRating.toFloat()
        // Locale "ar" uses the name fields without the en prefix; any other locale uses the en
        // fields. The model year is appended in both cases.
        if (AppSession.getLocale() == "ar")
            holder.itemView.tvVehicleName.text = myCar.brandName + " " + myCar.modelName + " " + myCar.variant_name + " " + myCar.model_year
        else
            holder.itemView.tvVehicleName.text = myCar.enBrandName + " " + myCar.enModelName + " " + myCar.en_variant_name + " " + myCar.model_year
    }

    override fun getItemCount(): Int {
        return arrMyCar.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val carId = arrMyCar[adapterPosition].id
                    CarDetailsActivity.open(curr_activity, carId)
                }
            })

            itemView.ivDelete.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val myCar = arrMyCar[adapterPosition]
                    openDialog(myCar)
                }
            })
        }
    }
}
