/*
 * A LinearLayoutManager whose smooth scrolls bring the target item to the center of the
 * RecyclerView. smoothScrollToPosition builds a new CenterSmoothScroller on each call. That
 * scroller supplies the centering offset and a fixed speed that depends on screen density.
 */
package com.dravivia.doorbell.widget

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class CenterLayoutManager : LinearLayoutManager {
    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
            context,
            attrs,
            defStyleAttr,
            defStyleRes
    ) {
    }

    class CenterSmoothScroller(context: Context?) : LinearSmoothScroller(context) {
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // This returns milliseconds per pixel. At densityDpi 400, one pixel takes 0.25 ms, so
            // a 400 px scroll (one inch) takes 100 ms.
            return 100f / displayMetrics.densityDpi
        }

        // Offset that moves the view's center onto the center of the box.
        override fun calculateDtToFit(
                viewStart: Int,
                viewEnd: Int,
                boxStart: Int,
                boxEnd: Int,
                snapPreference: Int
        ): Int {
            // snapPreference is ignored. Example: box 0..1000 and view 100..300 give 500 − 200 =
            // 300, so the view moves 300 px toward the end.
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
        }
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
        val centerSmoothScroller = CenterSmoothScroller(recyclerView?.context)
        // The state argument is not used; only the position is passed to the scroller.
        centerSmoothScroller.targetPosition = position
        startSmoothScroll(centerSmoothScroller)
    }
}
