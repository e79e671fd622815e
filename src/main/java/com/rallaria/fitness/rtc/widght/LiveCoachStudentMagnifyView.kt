/*
 * Shows one student's video enlarged on a white `RelativeLayout`. `show` makes the view visible
 * and, when given a surface, swaps it into `container_student`. A null surface only reveals the
 * view with whatever it already holds.
 */
package com.rallaria.fitness.rtc.widght

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.SurfaceView
import android.widget.RelativeLayout
import com.rallaria.fitness.R
import kotlinx.android.synthetic.main.view_coach_magnify_student.view.*

class LiveCoachStudentMagnifyView : RelativeLayout {
    constructor(context: Context) : super(context) {
        setBackgroundColor(Color.WHITE)
        LayoutInflater.from(context).inflate(R.layout.view_coach_magnify_student, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setBackgroundColor(Color.WHITE)
        LayoutInflater.from(context).inflate(R.layout.view_coach_magnify_student, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setBackgroundColor(Color.WHITE)
        LayoutInflater.from(context).inflate(R.layout.view_coach_magnify_student, this)
    }

    fun show(surfaceView: SurfaceView?){
        visibility = VISIBLE
        // Clearing first keeps at most one surface in the container. The surface must not already
        // belong to another parent, or `addView` throws.
        surfaceView?.let {surface->
            container_student.removeAllViews()
            container_student.addView(surface)
        }
    }
}
