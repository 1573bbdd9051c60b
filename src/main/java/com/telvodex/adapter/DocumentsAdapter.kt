/*
 * Lists required document names, one per row_required_documnets view, and picks name or enName for
 * each row from AppSession.locale at bind time.
 */
package com.telvodex.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.telvodex.R
import com.telvodex.model.Documents
import com.telvodex.utils.AppSession

import java.util.ArrayList

class DocumentsAdapter(private val curr_activity: Activity, private val arrDocuments: ArrayList<Documents>) : RecyclerView.Adapter<DocumentsAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentsAdapter.MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_required_documnets, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: DocumentsAdapter.MyViewHolder, position: Int) {
        val document = arrDocuments[position]

        // Only the exact locale "ar" shows document.name. Any other value, including "en", shows
        // enName, which is the reverse of CountryAdapter's "en" check.
        if (AppSession.locale == "ar") {
            holder.itemView.findViewById<TextView>(R.id.tvDocumentsName).text = document.name
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvDocumentsName).text = document.enName
        }
    }

    override fun getItemCount(): Int {
        return arrDocuments.size
    }

    /**
     * The holder keeps no view references, so the name TextView is looked up on every bind.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
