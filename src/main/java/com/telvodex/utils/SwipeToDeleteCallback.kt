/*
 * Supplies an ItemTouchHelper callback that refuses moves and paints a full-row background under
 * each row while it is swiped. What a finished swipe does is left to the subclass's onSwiped.
 */
package com.telvodex.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

import com.telvodex.R

/**
 * Rows swipe left or right (no drag); a red band shows behind the row. Subclasses handle onSwiped.
 */
abstract class SwipeToDeleteCallback(context: Context) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
    /**
     * The colour is read once from colorTextRed when the callback is built.
     */
    private val paint = Paint().apply { color = ContextCompat.getColor(context, R.color.colorTextRed) }

    /**
     * Returning false refuses any move; with zero drag directions, no drag starts anyway.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        val v = viewHolder.itemView
        // Drawn over the row's whole bounds before super draws the row shifted by dX, so the band
        // shows in the strip the row uncovers.
        c.drawRect(v.left.toFloat(), v.top.toFloat(), v.right.toFloat(), v.bottom.toFloat(), paint)
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
