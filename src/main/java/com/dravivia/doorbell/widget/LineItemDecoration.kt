package com.dravivia.doorbell.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView

/**
 * A gap of the given pixels below every row of a list with a thin line of the given colour in it.
 */
class LineItemDecoration(context: Context, colorRes: Int, space: Int) : SpaceItemDecoration(space) {
    private val paint = Paint().apply { color = context.resources.getColor(colorRes, null) }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val y = child.bottom.toFloat()
            c.drawRect(child.left.toFloat(), y, child.right.toFloat(), y + 1f, paint)
        }
    }
}
