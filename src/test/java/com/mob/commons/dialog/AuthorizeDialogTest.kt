/*
 * Robolectric tests that show an AuthorizeDialog on a freshly set-up Activity and check its styled
 * views, then what each button does. Each OnDialogListener callback appends a word to choices, so
 * a test can assert which callback ran and that it ran once. Colours are read back from each
 * view's GradientDrawable background.
 */
package com.mob.commons.dialog

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.text.Spanned
import android.text.style.URLSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import com.rallaria.fitness.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** The consent dialog shown with options on a 1080x1920 px portrait screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
class AuthorizeDialogTest {
    private val choices = mutableListOf<String>()
    private lateinit var dialog: AuthorizeDialog

    private fun show(options: AuthorizeOptions) {
        // setup() takes the activity through create, start and resume, so it has a window the
        // dialog can be shown on.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        dialog = AuthorizeDialog(activity, options, object : OnDialogListener {
            override fun onAgree() { choices += "agree" }
            override fun onDisagree() { choices += "disagree" }
            override fun onError(t: Throwable) { choices += "error $t" }
        })
        dialog.show()
    }

    private fun styled() = AuthorizeOptions().apply {
        titleTextSize = 20
        title = "隐私政策"
        content = "请阅读<a href=\"https://privacy.example/p\">《隐私政策》</a>"
        acceptText = "同意并继续"
        rejectText = "暂不使用"
        backgroundColorRes = android.R.color.holo_blue_dark
        backgroundColor = "#123456"
        acceptColor = "#3F7EF7"
        rejectColor = "#DDDDDD"
    }

    private fun text(id: Int) = dialog.findViewById<TextView>(id)
    /**
     * Reads the default colour of the drawable's colour state list. The cast and !! fail if the
     * background is not a GradientDrawable with a colour set.
     */
    private fun color(view: View) = (view.background as GradientDrawable).color!!.defaultColor

    private fun assertStyled() {
        val title = text(R.id.mobcommon_authorize_dialog_title_tv)
        // 756 px is 70% of the screen's 1080 px width. It is measured on the title's parent, the
        // view that carries the dialog's background.
        assertEquals(756, (title.parent as View).layoutParams.width)
        // 20 sp times density 3 gives 60 px.
        assertEquals(60f, title.textSize)
        assertEquals("隐私政策", title.text.toString())
        val content = text(R.id.mobcommon_authorize_dialog_content_tv).text as Spanned
        assertEquals("请阅读《隐私政策》", content.toString())
        // The anchor tag is dropped from the shown text, but its href survives as exactly one
        // URLSpan.
        assertEquals("https://privacy.example/p", content.getSpans(0, content.length, URLSpan::class.java).single().url)
        assertEquals("同意并继续", text(R.id.mobcommon_authorize_dialog_accept_tv).text.toString())
        assertEquals("暂不使用", text(R.id.mobcommon_authorize_dialog_reject_tv).text.toString())
        // The colour is holo_blue_dark, not "#123456", because the resource id wins over the
        // colour string.
        assertEquals(0xFF0099CC.toInt(), color(title.parent as View))
        assertEquals(0xFF3F7EF7.toInt(), color(text(R.id.mobcommon_authorize_dialog_accept_tv)))
        assertEquals(0xFFDDDDDD.toInt(), color(text(R.id.mobcommon_authorize_dialog_reject_tv)))
    }

    @Test
    fun acceptClosesAndAgrees() {
        show(styled())
        assertStyled()
        // performClick runs the click listener at once, so the dialog state and choices can be
        // checked right after.
        text(R.id.mobcommon_authorize_dialog_accept_tv).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("agree"), choices)
    }

    @Test
    fun rejectClosesAndDisagrees() {
        show(styled())
        text(R.id.mobcommon_authorize_dialog_reject_tv).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("disagree"), choices)
    }

    @Test
    fun badColourIsLoggedAndLayoutColourStays() {
        show(styled().apply { acceptColor = "blue-ish" })
        // 0xFFFF6A00 is the layout's own accept colour. The reject colour is still applied, so one
        // bad string does not stop the rest.
        assertEquals(0xFFFF6A00.toInt(), color(text(R.id.mobcommon_authorize_dialog_accept_tv)))
        assertEquals(0xFFDDDDDD.toInt(), color(text(R.id.mobcommon_authorize_dialog_reject_tv)))
        // Exactly one error is logged under MobLog, carrying the IllegalArgumentException that
        // Color.parseColor throws on an unknown colour.
        val log = ShadowLog.getLogsForTag("MobLog").single()
        assertEquals(Log.ERROR to "Parse color failed", log.type to log.msg)
        assertEquals(IllegalArgumentException::class.java, log.throwable.javaClass)
    }
}
