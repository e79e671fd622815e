/*
 * Builds a portrait grid of eight video tiles for a live session. The coach tile and the local
 * tile each take half the screen width, and six smaller tiles each take a third of the width, all
 * kept at a 3:4 width-to-height ratio. Each of the four constructors inflates the same layout and
 * repeats the same setup, so any change must be made in all four. The setup fills the inherited
 * fields mCoachVideo, mLocalVideo and mVideoViewList, labels each tile from numbers, and hides
 * list tiles beyond the count in number.
 */
package com.rallaria.fitness.rtc.widght.student

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.rallaria.fitness.R
import com.rallaria.fitness.rtc.widght.LiveVideoView
import com.rallaria.fitness.rtc.widght.MultiLiveView
import com.rallaria.fitness.utils.dip2px
import com.rallaria.fitness.utils.getScreenWidth

/**
 * Relies on MultiLiveView to have numbers, number, mVideoViewList, mCoachVideo and mLocalVideo
 * ready before any constructor body runs, since each body reads them right after inflating.
 */
class PortraitStudentLiveView8 : MultiLiveView {

	constructor(context: Context) : super(context) {
		// Inflating with this as the root attaches the layout's children to this view, which is
		// what lets the findViewById calls below find the live_window ids.
		LayoutInflater.from(getContext()).inflate(R.layout.view_student_live_view8, this)

		mCoachVideo = findViewById(R.id.live_window1)
		mCoachVideo.setFree(true)
		mCoachVideo.setNumber("教练")
		val coachParams = mCoachVideo.getLayoutParams()
		// Half the screen width minus a small margin. For example, a 1080 px screen with
		// dip2px(2f) giving 6 px yields 534 px wide, and the next line makes it 534 * 4 / 3 = 712
		// px tall.
		coachParams.width = (context.getScreenWidth() / 2f).toInt() - context.dip2px(2f)
		coachParams.height = (coachParams.width * 4 / 3f).toInt()
		mLocalVideo = findViewById<LiveVideoView>(R.id.live_window2)
		mLocalVideo.setFree(true)
		mLocalVideo.setUid(0)
		mLocalVideo.setName("")
		mLocalVideo.setNumber(numbers[0])

		val localParams = mLocalVideo.getLayoutParams()
		localParams.width = (context.getScreenWidth() / 2f).toInt() - context.dip2px(2f)
		localParams.height = (localParams.width * 4 / 3f).toInt()

		// The order of these adds sets each tile's index, and the loop below uses that index for
		// both its label and its visibility.
		mVideoViewList.add(findViewById<LiveVideoView>(R.id.live_window3))
		mVideoViewList.add(findViewById<LiveVideoView>(R.id.live_window4))
		mVideoViewList.add(findViewById<LiveVideoView>(R.id.live_window5))
		mVideoViewList.add(findViewById<LiveVideoView>(R.id.live_window6))
		mVideoViewList.add(findViewById<LiveVideoView>(R.id.live_window7))
		mVideoViewList.add(findViewById<LiveVideoView>(R.id.live_window8))

		mVideoViewList.forEach { liveVideoView ->
			liveVideoView.setFree(true)
			liveVideoView.setUid(0)
			liveVideoView.setName("等待中...")
			// numbers[0] goes to the local window, so the six list windows use numbers[1] to
			// numbers[6]. numbers needs at least 7 entries or this throws
			// IndexOutOfBoundsException. The index also assumes these six windows are the first
			// entries of mVideoViewList.
			liveVideoView.setNumber(numbers[mVideoViewList.indexOf(liveVideoView) + 1])
			val params = liveVideoView.getLayoutParams()
			// A third of the screen width minus a larger margin leaves room for three tiles per
			// row. For example, on a 1080 px screen with dip2px(4f) giving 12 px, this gives 360 -
			// 12 = 348 px wide and 348 * 4 / 3 = 464 px tall.
			params.width = (context.getScreenWidth() / 3f).toInt() - context.dip2px(4f)
			params.height = (params.width * 4 / 3f).toInt()
			// number counts the coach and local tiles too, so only number - 2 list tiles stay
			// visible. For example, with number = 5, indices 0 to 2 are shown and index 3 is
			// hidden because 3 + 2 >= 5. With number <= 2, all six are hidden, and with number >=
			// 8, all are shown. INVISIBLE rather than GONE keeps the hidden tiles' space, so the
			// grid does not shift.
			if (mVideoViewList.indexOf(liveVideoView) + 2 >= number) {
				liveVideoView.setVisibility(View.INVISIBLE)
			} else {
				liveVideoView.setVisibility(View.VISIBLE)
			}
		}


	}

	/**
	 * This is the constructor used for XML inflation. It runs the same setup as the one-argument
	 * constructor, with number taken from whatever the superclass holds.
	 */
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		LayoutInflater.from(getContext()).inflate(R.layout.view_student_live_view8, this)

		mCoachVideo = findViewById(R.id.live_window1)
		mCoachVideo.setFree(true)
		mCoachVideo.setNumber("教练")
		val coachParams = mCoachVideo.getLayoutParams()
		coachParams.width = (context.getScreenWidth() / 2f).toInt() - context.dip2px(2f)
		coachParams.height = (coachParams.width * 4 / 3f).toInt()
		mLocalVideo = findViewById<LiveVideoView>(R.id.live_window2)
		mLocalVideo.setFree(true)
		mLocalVideo.setUid(0)
		mLocalVideo.setName("")
		mLocalVideo.setNumber(numbers[0])

		val localParams = mLocalVideo.getLayoutParams()
		localParams.width = (context.getScreenWidth() / 2f).toInt() - context.dip2px(2f)
		localParams.height = (localParams.width * 4 / 3f).toInt()

		mVideoViewList.add(findViewById<LiveVideoView>(R.id.live_window3))
		mVideoViewList.add(findViewById<LiveVideoView>(R.id.live_window4))
		mVideoViewList.add(findViewById<LiveVideoView>(R.id.live_window5))
		mVideoViewList.add(findViewById<LiveVideoView>(R.id.live_window6))
		mVideoViewList.add(findViewById<LiveVideoView>(R.id.live_window7))
		mVideoViewList.add(findViewById<LiveVideoView>(R.id.live_window8))

		mVideoViewList.forEach { liveVideoView ->
			liveVideoView.setFree(true)
			liveVideoView.setUid(0)
			liveVideoView.setName("等待中...")
			liveVideoView.setNumber(numbers[mVideoViewList.indexOf(liveVideoView) + 1])
			val params = liveVideoView.getLayoutParams()
			params.width = (context.getScreenWidth() / 3f).toInt() - context.dip2px(4f)
			params.height = (params.width * 4 / 3f).toInt()
			if (mVideoViewList.indexOf(liveVideoView) + 2 >= number) {
				liveVideoView.setVisibility(View.INVISIBLE)
			} else {
				liveVideoView.setVisibility(View.VISIBLE)
			}
		}
	}

	/**
	 * This is the styled variant. Only the super call differs, and the body repeats the shared
	 * setup.
	 */
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		LayoutInflater.from(getContext()).inflate(R.layout.view_student_live_view8, this)

		mCoachVideo = findViewById(R.id.live_window1)
		mCoachVideo.setFree(true)
		mCoachVideo.setNumber("教练")
		val coachParams = mCoachVideo.getLayoutParams()
		coachParams.width = (context.getScreenWidth() / 2f).toInt() - context.dip2px(2f)
		coachParams.height = (coachParams.width * 4 / 3f).toInt()
		mLocalVideo = findViewById<LiveVideoView>(R.id.live_window2)
		mLocalVideo.setFree(true)
		mLocalVideo.setUid(0)
		mLocalVideo.setName("")
		mLocalVideo.setNumber(numbers[0])

		val localParams = mLocalVideo.getLayoutParams()
		localParams.width = (context.getScreenWidth() / 2f).toInt() - context.dip2px(2f)
		localParams.height = (localParams.width * 4 / 3f).toInt()

		mVideoViewList.add(findViewById<LiveVideoView>(R.id.live_window3))
		mVideoViewList.add(findViewById<LiveVideoView>(R.id.live_window4))
		mVideoViewList.add(findViewById<LiveVideoView>(R.id.live_window5))
		mVideoViewList.add(findViewById<LiveVideoView>(R.id.live_window6))
		mVideoViewList.add(findViewById<LiveVideoView>(R.id.live_window7))
		mVideoViewList.add(findViewById<LiveVideoView>(R.id.live_window8))

		mVideoViewList.forEach { liveVideoView ->
			liveVideoView.setFree(true)
			liveVideoView.setUid(0)
			liveVideoView.setName("等待中...")
			liveVideoView.setNumber(numbers[mVideoViewList.indexOf(liveVideoView) + 1])
			val params = liveVideoView.getLayoutParams()
			params.width = (context.getScreenWidth() / 3f).toInt() - context.dip2px(4f)
			params.height = (params.width * 4 / 3f).toInt()
			if (mVideoViewList.indexOf(liveVideoView) + 2 >= number) {
				liveVideoView.setVisibility(View.INVISIBLE)
			} else {
				liveVideoView.setVisibility(View.VISIBLE)
			}
		}

	}

	/**
	 * number is passed to the superclass. The visibility check in this body reads the field
	 * this.number rather than the parameter.
	 */
	constructor(context: Context, number: Int) : super(context, number) {
		LayoutInflater.from(getContext()).inflate(R.layout.view_student_live_view8, this)

		mCoachVideo = findViewById(R.id.live_window1)
		mCoachVideo.setFree(true)
		mCoachVideo.setNumber("教练")
		val coachParams = mCoachVideo.getLayoutParams()
		coachParams.width = (context.getScreenWidth() / 2f).toInt() - context.dip2px(2f)
		coachParams.height = (coachParams.width * 4 / 3f).toInt()
		mLocalVideo = findViewById<LiveVideoView>(R.id.live_window2)
		mLocalVideo.setFree(true)
		mLocalVideo.setUid(0)
		mLocalVideo.setName("")
		mLocalVideo.setNumber(numbers[0])

		val localParams = mLocalVideo.getLayoutParams()
		localParams.width = (context.getScreenWidth() / 2f).toInt() - context.dip2px(2f)
		localParams.height = (localParams.width * 4 / 3f).toInt()

		mVideoViewList.add(findViewById<LiveVideoView>(R.id.live_window3))
		mVideoViewList.add(findViewById<LiveVideoView>(R.id.live_window4))
		mVideoViewList.add(findViewById<LiveVideoView>(R.id.live_window5))
		mVideoViewList.add(findViewById<LiveVideoView>(R.id.live_window6))
		mVideoViewList.add(findViewById<LiveVideoView>(R.id.live_window7))
		mVideoViewList.add(findViewById<LiveVideoView>(R.id.live_window8))

		mVideoViewList.forEach { liveVideoView ->
			liveVideoView.setFree(true)
			liveVideoView.setUid(0)
			liveVideoView.setName("等待中...")
			liveVideoView.setNumber(numbers[mVideoViewList.indexOf(liveVideoView) + 1])
			val params = liveVideoView.getLayoutParams()
			params.width = (context.getScreenWidth() / 3f).toInt() - context.dip2px(4f)
			params.height = (params.width * 4 / 3f).toInt()
			// this.number names the inherited field explicitly, because inside this constructor a
			// bare number would resolve to the constructor parameter.
			if (mVideoViewList.indexOf(liveVideoView) + 2 >= this.number) {
				liveVideoView.setVisibility(View.INVISIBLE)
			} else {
				liveVideoView.setVisibility(View.VISIBLE)
			}
		}
	}

}
