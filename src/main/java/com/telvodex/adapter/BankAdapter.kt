/*
 * Lists banks by their localized name and reports the tapped bank to the hosting screen. When that
 * screen is a BankDetailActivity it receives the Bank through setBank; with any other activity a
 * tap is ignored.
 */
package com.telvodex.adapter

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.telvodex.R
import com.telvodex.activities.BankDetailActivity
import com.telvodex.model.Bank
import com.telvodex.utils.AppSession

import kotlinx.android.synthetic.main.row_bank.view.*

import java.util.ArrayList

class BankAdapter(
    var curr_activity: Activity,
    var fragment: Fragment?,
    private var arrAllList: ArrayList<Bank>
) :
    RecyclerView.Adapter<BankAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.row_bank, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val bank = arrAllList[position]

        if (AppSession.getLocale() == "ar") {
            // Each Bank must carry a non-null name for the current locale, since !! throws a
            // NullPointerException on null at bind time.
            holder.itemView.tvBank.text = bank.name!!
        } else {
            holder.itemView.tvBank.text = bank.enName!!
        }

    }

    override fun getItemCount(): Int {
        return arrAllList.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The bank is looked up by the holder's current adapterPosition, so the lookup
                    // follows recycling.
                    val bank = arrAllList[adapterPosition]

                    // The is-check guards the cast below, so hosting this adapter in another
                    // activity does not make a click fail.
                    if (curr_activity is BankDetailActivity) {
                        (curr_activity as BankDetailActivity).setBank(bank)
                    }
                }
            })
        }
    }

}
