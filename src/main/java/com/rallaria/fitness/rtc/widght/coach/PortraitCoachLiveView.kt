/*
 * Works out the pixel sizes of a big and a small video tile from the screen size, the current
 * device orientation and the inherited `number`. Each of the four constructors runs the same
 * sizing code after its super call and writes the results into protected fields that subclasses
 * read. Portrait tiles are 3 wide by 4 high. Landscape tiles are 4 wide by 3 high and are rebuilt
 * from the screen height when isExceedScreen flags bigHeight * 3. A count of 15 or more leaves
 * every size at 0.
 */
package com.rallaria.fitness.rtc.widght.coach

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet

import com.rallaria.fitness.rtc.widght.MultiLiveView
import com.rallaria.fitness.utils.getScreenHeight
import com.rallaria.fitness.utils.getScreenWidth

open class PortraitCoachLiveView : MultiLiveView{

    constructor(context: Context?) : super(context){
        // The orientation is read once, at construction; a later rotation does not recompute these
        // sizes.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            // Example: on a 1080 px wide portrait screen with number 6, bigWidth = 360 and
            // bigHeight = 480, and small tiles are the same size; negative counts also take this
            // branch.
            if (number < 10) {
                bigWidth = (getScreenWidth(this.context) / 3F).toInt()
                bigHeight = (bigWidth * 4F / 3).toInt()

                smallWidth = bigWidth
                smallHeight = bigHeight
            } else if (number < 15) {
                smallWidth =  (getScreenWidth(this.context) / 4F).toInt()
                smallHeight =  (smallWidth * 4F / 3).toInt()
                bigWidth = (getScreenWidth(this.context)/3F).toInt()
                bigHeight = (bigWidth * 4F / 3).toInt()
            }
        } else {    //横屏
            if (number < 10) {
                // Example: on a 1920 px wide landscape screen, bigWidth = 640 and bigHeight = 480.
                bigWidth = (getScreenWidth(this.context) / 3F).toInt()
                bigHeight = (bigWidth * 3F / 4).toInt()
                // When isExceedScreen returns true for three big heights, the size is taken from
                // the height instead; with a 1080 px high screen, bigHeight = 360 and bigWidth =
                // 480, and the small tile copies that size.
                if (isExceedScreen(bigHeight * 3)) {
                    bigHeight = (getScreenHeight(this.context) / 3f).toInt()
                    bigWidth = (bigHeight * 4F / 3).toInt()
                }

                smallWidth = bigWidth
                smallHeight = bigHeight
            } else if (number < 15) {
                // Example: 1920 * 4 / 14 = 548.57, which truncates to bigWidth 548; then bigHeight
                // = 411, smallWidth = 411 and smallHeight = 308, so the small tile is three
                // quarters of the big one in each dimension.
                bigWidth =  (getScreenWidth(this.context)*4F/14).toInt()
                bigHeight =  (bigWidth*3F/4).toInt()
                smallWidth = (bigWidth*3F/4).toInt()
                smallHeight = (smallWidth*3F/4).toInt()
                // Fallback with a 1080 px high screen: big 480x360 (a third of the height) and
                // small 360x270 (a quarter of the height), both kept at 4:3.
                if (isExceedScreen(bigHeight * 3)) {
                    bigHeight = (getScreenHeight(this.context) / 3F).toInt()
                    bigWidth = (bigHeight * 4F / 3).toInt()
                    smallHeight =  (getScreenHeight(this.context)/4F).toInt()
                    smallWidth = (smallHeight * 4F / 3).toInt()
                }
            }
        }
    }

    /**
     * Same sizing block as the context-only constructor; any change to the sizing has to be copied
     * into all four constructors.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            if (number < 10) {
                bigWidth = (getScreenWidth(this.context) / 3F).toInt()
                bigHeight = (bigWidth * 4F / 3).toInt()

                smallWidth = bigWidth
                smallHeight = bigHeight
            } else if (number < 15) {
                smallWidth =  (getScreenWidth(this.context) / 4F).toInt()
                smallHeight =  (smallWidth * 4F / 3).toInt()
                bigWidth = (getScreenWidth(this.context)/3F).toInt()
                bigHeight = (bigWidth * 4F / 3).toInt()
            }
        } else {    //横屏
            if (number < 10) {
                bigWidth = (getScreenWidth(this.context) / 3F).toInt()
                bigHeight = (bigWidth * 3F / 4).toInt()
                if (isExceedScreen(bigHeight * 3)) {
                    bigHeight = (getScreenHeight(this.context) / 3f).toInt()
                    bigWidth = (bigHeight * 4F / 3).toInt()
                }

                smallWidth = bigWidth
                smallHeight = bigHeight
            } else if (number < 15) {
                bigWidth =  (getScreenWidth(this.context)*4F/14).toInt()
                bigHeight =  (bigWidth*3F/4).toInt()
                smallWidth = (bigWidth*3F/4).toInt()
                smallHeight = (smallWidth*3F/4).toInt()
                if (isExceedScreen(bigHeight * 3)) {
                    bigHeight = (getScreenHeight(this.context) / 3F).toInt()
                    bigWidth = (bigHeight * 4F / 3).toInt()
                    smallHeight =  (getScreenHeight(this.context)/4F).toInt()
                    smallWidth = (smallHeight * 4F / 3).toInt()
                }
            }
        }
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            if (number < 10) {
                bigWidth = (getScreenWidth(this.context) / 3F).toInt()
                bigHeight = (bigWidth * 4F / 3).toInt()

                smallWidth = bigWidth
                smallHeight = bigHeight
            } else if (number < 15) {
                smallWidth =  (getScreenWidth(this.context) / 4F).toInt()
                smallHeight =  (smallWidth * 4F / 3).toInt()
                bigWidth = (getScreenWidth(this.context)/3F).toInt()
                bigHeight = (bigWidth * 4F / 3).toInt()
            }
        } else {    //横屏
            if (number < 10) {
                bigWidth = (getScreenWidth(this.context) / 3F).toInt()
                bigHeight = (bigWidth * 3F / 4).toInt()
                if (isExceedScreen(bigHeight * 3)) {
                    bigHeight = (getScreenHeight(this.context) / 3f).toInt()
                    bigWidth = (bigHeight * 4F / 3).toInt()
                }

                smallWidth = bigWidth
                smallHeight = bigHeight
            } else if (number < 15) {
                bigWidth =  (getScreenWidth(this.context)*4F/14).toInt()
                bigHeight =  (bigWidth*3F/4).toInt()
                smallWidth = (bigWidth*3F/4).toInt()
                smallHeight = (smallWidth*3F/4).toInt()
                if (isExceedScreen(bigHeight * 3)) {
                    bigHeight = (getScreenHeight(this.context) / 3F).toInt()
                    bigWidth = (bigHeight * 4F / 3).toInt()
                    smallHeight =  (getScreenHeight(this.context)/4F).toInt()
                    smallWidth = (smallHeight * 4F / 3).toInt()
                }
            }
        }
    }

    /**
     * The parameter shadows the inherited property, so this.number reads the value as it stands
     * after super(context, number), not the raw argument.
     */
    constructor(context: Context?, number: Int) : super(context, number){
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            if (this.number < 10) {
                bigWidth = (getScreenWidth(this.context) / 3F).toInt()
                bigHeight = (bigWidth * 4F / 3).toInt()

                smallWidth = bigWidth
                smallHeight = bigHeight
            } else if (this.number < 15) {
                smallWidth =  (getScreenWidth(this.context) / 4F).toInt()
                smallHeight =  (smallWidth * 4F / 3).toInt()
                bigWidth = (getScreenWidth(this.context)/3F).toInt()
                bigHeight = (bigWidth * 4F / 3).toInt()
            }
        } else {    //横屏
            if (this.number < 10) {
                bigWidth = (getScreenWidth(this.context) / 3F).toInt()
                bigHeight = (bigWidth * 3F / 4).toInt()
                if (isExceedScreen(bigHeight * 3)) {
                    bigHeight = (getScreenHeight(this.context) / 3f).toInt()
                    bigWidth = (bigHeight * 4F / 3).toInt()
                }


                smallWidth = bigWidth
                smallHeight = bigHeight
            } else if (this.number < 15) {
                bigWidth =  (getScreenWidth(this.context)*4F/14).toInt()
                bigHeight =  (bigWidth*3F/4).toInt()
                smallWidth = (bigWidth*3F/4).toInt()
                smallHeight = (smallWidth*3F/4).toInt()
                if (isExceedScreen(bigHeight * 3)) {
                    bigHeight = (getScreenHeight(this.context) / 3F).toInt()
                    bigWidth = (bigHeight * 4F / 3).toInt()
                    smallHeight =  (getScreenHeight(this.context)/4F).toInt()
                    smallWidth = (smallHeight * 4F / 3).toInt()
                }
            }
        }
    }


    /**
     * Kotlin runs these initializers before each secondary constructor body, so the zeros are
     * overwritten by the sizing code except when number is 15 or more, where all four sizes stay
     * 0.
     */
    protected var bigWidth = 0
    protected var bigHeight = 0
    protected var smallWidth = 0
    protected var smallHeight = 0
}
