/*
 * Lists the documents required when adding a car, showing the Arabic or English name by session
 * locale and painting each row red when selected or white-bordered otherwise. A tap flips that
 * Documents object's isSelected flag in place and redraws the list. It then passes the same object
 * to AddYourCarActivity.populateReqDocument, so the activity and the adapter see one shared
 * selection state.
 */
package com.telvodex.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.telvodex.R
import com.telvodex.activities.AddYourCarActivity
import com.telvodex.model.Documents
import com.telvodex.utils.AppSession

import kotlinx.android.synthetic.main.row_add_car_required_documnets.view.*

import java.util.ArrayList

class AddCarDocumentsAdapter(
    private var curr_activity: Activity,
    private var arrDocuments: ArrayList<Documents>
) :
    RecyclerView.Adapter<AddCarDocumentsAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_add_car_required_documnets, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val document = arrDocuments[position]

        if (AppSession.getLocale() == "ar") {
            holder.itemView.tvDocumentsName.text = document.name

        } else {
            holder.itemView.tvDocumentsName.text = document.enName

        }

        // Both branches set a background, so a recycled row never keeps the previous item's
        // highlight.
        if (document.isSelected) {
            holder.itemView.tvDocumentsName.setBackgroundResource(R.drawable.btn_red_bg)
        } else {
            holder.itemView.tvDocumentsName.setBackgroundResource(R.drawable.btn_white_border_bg)
        }

    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {

                    // A holder whose item was removed or not yet laid out reports NO_POSITION
                    // (-1), and indexing the list with it would throw.
                    if (adapterPosition == RecyclerView.NO_POSITION) return
                    val documents = arrDocuments[adapterPosition]
                    documents.isSelected = !documents.isSelected

                    // This rebinds every row, running onBindViewHolder again so the flipped flag
                    // shows as the new background.
                    notifyDataSetChanged()
                    (curr_activity as AddYourCarActivity).populateReqDocument(documents)
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return arrDocuments.size
    }
}
