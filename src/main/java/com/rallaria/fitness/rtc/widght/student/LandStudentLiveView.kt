/*
 * Computes pixel sizes for the big and small video tiles of a landscape multi-participant live
 * view, choosing a layout tier from the inherited participant count number. Every constructor
 * first lets MultiLiveView initialise, then runs the same four-tier calculation on the screen
 * size. Tiles keep a 4:3 width-to-height ratio, and a big tile is twice a small tile's width. When
 * isExceedScreen reports the stacked height as too tall, the sizes are recomputed from the screen
 * height instead. Results land in four protected fields for subclasses, and counts of 15 or more
 * leave every field at 0.
 */
package com.rallaria.fitness.rtc.widght.student

import android.content.Context
import android.util.AttributeSet

import com.rallaria.fitness.rtc.widght.MultiLiveView
import com.rallaria.fitness.utils.dip2px
import com.rallaria.fitness.utils.getScreenHeight
import com.rallaria.fitness.utils.getScreenWidth

/**
 * Open, with protected size fields, so subclasses can lay out tiles from the values computed in
 * these constructors.
 */
open class LandStudentLiveView : MultiLiveView {

    /**
     * Big-tile size in pixels; with fewer than three participants only this pair is set and the
     * small pair stays 0.
     */
    protected var bigWidth: Int = 0
    protected var bigHeight: Int = 0
    /**
     * Small-tile size in pixels, computed before the big size for counts from 3 to 14, so bigWidth
     * is exactly 2 * smallWidth there.
     */
    protected var smallWidth: Int = 0
    protected var smallHeight: Int = 0

    /**
     * Runs after the super constructor, so number and context already hold what MultiLiveView set.
     * The body is repeated in the other three constructors, so a change to the tiers must be made
     * in all four.
     */
    constructor(context: Context) : super(context) {
        // Any value below 3, including 0 or a negative count, takes the two-tile branch.
        if (number < 3) {
            // Two big tiles side by side with a 2 dp gap: on a 1920x1080 screen at 3x density,
            // (1920 - 6) / 2 = 957 wide and 957 * 3 / 4 = 717.75, truncated by toInt to 717 high.
            bigWidth = (getScreenWidth(this.context) - dip2px(this.context, 2f)) / 2
            bigHeight = (bigWidth * 3f / 4).toInt()
            // The fallback fits one tile into half the screen height and derives the width at 4:3,
            // so 540 high gives 720 wide.
            if (isExceedScreen(bigHeight)) {
                bigHeight = getScreenHeight(this.context) / 2
                bigWidth = (bigHeight * 4f / 3).toInt()
            }
        } else if (number < 7) {
            // Tier for 3 to 6: four small tiles across the width; at 1920 wide that gives 480x360
            // small and 960x720 big.
            smallWidth = (getScreenWidth(this.context) / 4f).toInt()
            smallHeight = (smallWidth * 3f / 4).toInt()
            bigWidth = (smallWidth * 2f).toInt()
            bigHeight = (bigWidth * 3f / 4).toInt()
            // Checked against four small rows (1440 in the example), but the fallback splits the
            // height into thirds: 1080 / 3 = 360 high and 480 wide, with a 960x720 big tile.
            if (isExceedScreen(smallHeight * 4)) {
                smallHeight = getScreenHeight(this.context) / 3
                smallWidth = (smallHeight * 4f / 3).toInt()
                bigWidth = (smallWidth * 2f).toInt()
                bigHeight = (bigWidth * 3f / 4).toInt()
            }
        } else if (number < 10) {
            // Tier for 7 to 9: five small columns, so a width of 1920 gives 384x288 small and
            // 768x576 big.
            smallWidth = (getScreenWidth(this.context) / 5f).toInt()
            smallHeight = (smallWidth * 3f / 4).toInt()
            bigWidth = (smallWidth * 2f).toInt()
            bigHeight = (bigWidth * 3f / 4).toInt()
            // Checked against three small rows (864 in the example); the fallback again uses a
            // third of the screen height, giving 480x360 small tiles.
            if (isExceedScreen(smallHeight * 3)) {
                smallHeight = getScreenHeight(this.context) / 3
                smallWidth = (smallHeight * 4f / 3).toInt()
                bigWidth = (smallWidth * 2f).toInt()
                bigHeight = (bigWidth * 3f / 4).toInt()
            }
        } else if (number < 15) {
            // Tier for 10 to 14: the same five-column base as the previous tier; only the row
            // check and the fallback differ.
            smallWidth = (getScreenWidth(this.context) / 5f).toInt()
            smallHeight = (smallWidth * 3f / 4).toInt()
            bigWidth = (smallWidth * 2f).toInt()
            bigHeight = (bigWidth * 3f / 4).toInt()
            // Checked against four rows (1152 in the example); the fallback uses a quarter of the
            // height, 1080 / 4 = 270 high and 360 wide, with a 720x540 big tile.
            if (isExceedScreen(smallHeight * 4)) {
                smallHeight = getScreenHeight(this.context) / 4
                smallWidth = (smallHeight * 4f / 3).toInt()
                bigWidth = (smallWidth * 2f).toInt()
                bigHeight = (bigWidth * 3f / 4).toInt()
            }
        }
    }

    /**
     * Layout-inflation constructor; its sizing body is the same as the first constructor's.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (number < 3) {
            bigWidth = (getScreenWidth(this.context) - dip2px(this.context, 2f)) / 2
            bigHeight = (bigWidth * 3f / 4).toInt()
            if (isExceedScreen(bigHeight)) {
                bigHeight = getScreenHeight(this.context) / 2
                bigWidth = (bigHeight * 4f / 3).toInt()
            }
        } else if (number < 7) {
            smallWidth = (getScreenWidth(this.context) / 4f).toInt()
            smallHeight = (smallWidth * 3f / 4).toInt()
            bigWidth = (smallWidth * 2f).toInt()
            bigHeight = (bigWidth * 3f / 4).toInt()
            if (isExceedScreen(smallHeight * 4)) {
                smallHeight = getScreenHeight(this.context) / 3
                smallWidth = (smallHeight * 4f / 3).toInt()
                bigWidth = (smallWidth * 2f).toInt()
                bigHeight = (bigWidth * 3f / 4).toInt()
            }
        } else if (number < 10) {
            smallWidth = (getScreenWidth(this.context) / 5f).toInt()
            smallHeight = (smallWidth * 3f / 4).toInt()
            bigWidth = (smallWidth * 2f).toInt()
            bigHeight = (bigWidth * 3f / 4).toInt()
            if (isExceedScreen(smallHeight * 3)) {
                smallHeight = getScreenHeight(this.context) / 3
                smallWidth = (smallHeight * 4f / 3).toInt()
                bigWidth = (smallWidth * 2f).toInt()
                bigHeight = (bigWidth * 3f / 4).toInt()
            }
        } else if (number < 15) {
            smallWidth = (getScreenWidth(this.context) / 5f).toInt()
            smallHeight = (smallWidth * 3f / 4).toInt()
            bigWidth = (smallWidth * 2f).toInt()
            bigHeight = (bigWidth * 3f / 4).toInt()
            if (isExceedScreen(smallHeight * 4)) {
                smallHeight = getScreenHeight(this.context) / 4
                smallWidth = (smallHeight * 4f / 3).toInt()
                bigWidth = (smallWidth * 2f).toInt()
                bigHeight = (bigWidth * 3f / 4).toInt()
            }
        }
    }

    /**
     * Styled-inflation constructor with the same sizing body.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (number < 3) {
            bigWidth = (getScreenWidth(this.context) - dip2px(this.context, 2f)) / 2
            bigHeight = (bigWidth * 3f / 4).toInt()
            if (isExceedScreen(bigHeight)) {
                bigHeight = getScreenHeight(this.context) / 2
                bigWidth = (bigHeight * 4f / 3).toInt()
            }
        } else if (number < 7) {
            smallWidth = (getScreenWidth(this.context) / 4f).toInt()
            smallHeight = (smallWidth * 3f / 4).toInt()
            bigWidth = (smallWidth * 2f).toInt()
            bigHeight = (bigWidth * 3f / 4).toInt()
            if (isExceedScreen(smallHeight * 4)) {
                smallHeight = getScreenHeight(this.context) / 3
                smallWidth = (smallHeight * 4f / 3).toInt()
                bigWidth = (smallWidth * 2f).toInt()
                bigHeight = (bigWidth * 3f / 4).toInt()
            }
        } else if (number < 10) {
            smallWidth = (getScreenWidth(this.context) / 5f).toInt()
            smallHeight = (smallWidth * 3f / 4).toInt()
            bigWidth = (smallWidth * 2f).toInt()
            bigHeight = (bigWidth * 3f / 4).toInt()
            if (isExceedScreen(smallHeight * 3)) {
                smallHeight = getScreenHeight(this.context) / 3
                smallWidth = (smallHeight * 4f / 3).toInt()
                bigWidth = (smallWidth * 2f).toInt()
                bigHeight = (bigWidth * 3f / 4).toInt()
            }
        } else if (number < 15) {
            smallWidth = (getScreenWidth(this.context) / 5f).toInt()
            smallHeight = (smallWidth * 3f / 4).toInt()
            bigWidth = (smallWidth * 2f).toInt()
            bigHeight = (bigWidth * 3f / 4).toInt()
            if (isExceedScreen(smallHeight * 4)) {
                smallHeight = getScreenHeight(this.context) / 4
                smallWidth = (smallHeight * 4f / 3).toInt()
                bigWidth = (smallWidth * 2f).toInt()
                bigHeight = (bigWidth * 3f / 4).toInt()
            }
        }
    }

    /**
     * The sizing matches the other constructors. this.number is used because number here names the
     * constructor parameter.
     */
    constructor(context: Context, number: Int) : super(context, number) {
        // A count of 15 or more matches no branch, leaving all four sizes at 0.
        if (this.number < 3) {
            bigWidth = (getScreenWidth(this.context) - dip2px(this.context, 2f)) / 2
            bigHeight = (bigWidth * 3f / 4).toInt()
            if (isExceedScreen(bigHeight)) {
                bigHeight = getScreenHeight(this.context) / 2
                bigWidth = (bigHeight * 4f / 3).toInt()
            }
        } else if (this.number < 7) {
            smallWidth = (getScreenWidth(this.context) / 4f).toInt()
            smallHeight = (smallWidth * 3f / 4).toInt()
            bigWidth = (smallWidth * 2f).toInt()
            bigHeight = (bigWidth * 3f / 4).toInt()
            if (isExceedScreen(smallHeight * 4)) {
                smallHeight = getScreenHeight(this.context) / 3
                smallWidth = (smallHeight * 4f / 3).toInt()
                bigWidth = (smallWidth * 2f).toInt()
                bigHeight = (bigWidth * 3f / 4).toInt()
            }
        } else if (this.number < 10) {
            smallWidth = (getScreenWidth(this.context) / 5f).toInt()
            smallHeight = (smallWidth * 3f / 4).toInt()
            bigWidth = (smallWidth * 2f).toInt()
            bigHeight = (bigWidth * 3f / 4).toInt()
            if (isExceedScreen(smallHeight * 3)) {
                smallHeight = getScreenHeight(this.context) / 3
                smallWidth = (smallHeight * 4f / 3).toInt()
                bigWidth = (smallWidth * 2f).toInt()
                bigHeight = (bigWidth * 3f / 4).toInt()
            }
        } else if (this.number < 15) {
            smallWidth = (getScreenWidth(this.context) / 5f).toInt()
            smallHeight = (smallWidth * 3f / 4).toInt()
            bigWidth = (smallWidth * 2f).toInt()
            bigHeight = (bigWidth * 3f / 4).toInt()
            if (isExceedScreen(smallHeight * 4)) {
                smallHeight = getScreenHeight(this.context) / 4
                smallWidth = (smallHeight * 4f / 3).toInt()
                bigWidth = (smallWidth * 2f).toInt()
                bigHeight = (bigWidth * 3f / 4).toInt()
            }
        }
    }
}
