package com.rallaria.fitness.rtc.widght

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * Full-screen "3, 2, 1" before a class starts, one second a step; then it hides itself and calls
 * finishCount() on the listener set at that moment, so setListener may come after the start.
 */
class CountDownView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    interface CountDownListener {
        fun finishCount()
    }

    private var mListener: CountDownListener? = null

    fun setListener(listener: CountDownListener) {
        mListener = listener
    }

    fun startCountDownAnimation() {
        visibility = VISIBLE
        text = "3"
        for (step in 1..3) {
            postDelayed({
                if (step < 3) {
                    text = "${3 - step}"
                } else {
                    visibility = GONE
                    mListener?.finishCount()
                }
            }, step * 1000L)
        }
    }
}
