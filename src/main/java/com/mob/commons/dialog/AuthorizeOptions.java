/*
 * Holds the texts and colours an AuthorizeDialog is styled with, as plain fields with getters and
 * setters. The setters check nothing, so a bad colour string is only met when the dialog reads it.
 * Each of the three colours is a pair of a resource id and a string, and the id wins when both are
 * set.
 */
package com.mob.commons.dialog;

/**
 * Styling for an AuthorizeDialog. Unset values (0, null or empty) keep the layout's own. Each
 * colour is taken from its resource id when set, else from its colour string.
 */
public class AuthorizeOptions {
    private int titleTextSize;
    private String title;
    private String content;
    private String acceptText;
    private String rejectText;
    /**
     * This field wins over backgroundColor when non-zero. For example, with holo_blue_dark and
     * "#123456" both set, the dialog's background is 0xFF0099CC.
     */
    private int backgroundColorRes;
    private String backgroundColor;
    private int acceptColorRes;
    private String acceptColor;
    private int rejectColorRes;
    private String rejectColor;

    /** Title size in sp. */
    public int getTitleTextSize() {
        return titleTextSize;
    }

    /**
     * At 20 sp on an xxhdpi screen (density 3, font scale 1), the title's text size is 60 px.
     */
    public void setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** HTML content. */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAcceptText() {
        return acceptText;
    }

    public void setAcceptText(String acceptText) {
        this.acceptText = acceptText;
    }

    public String getRejectText() {
        return rejectText;
    }

    public void setRejectText(String rejectText) {
        this.rejectText = rejectText;
    }

    public int getBackgroundColorRes() {
        return backgroundColorRes;
    }

    public void setBackgroundColorRes(int backgroundColorRes) {
        this.backgroundColorRes = backgroundColorRes;
    }

    /** A colour string as Color.parseColor reads it, e.g. "#FFFFFF". */
    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getAcceptColorRes() {
        return acceptColorRes;
    }

    public void setAcceptColorRes(int acceptColorRes) {
        this.acceptColorRes = acceptColorRes;
    }

    public String getAcceptColor() {
        return acceptColor;
    }

    /**
     * A string Color.parseColor rejects, such as "blue-ish", leaves the layout's own accept colour
     * in place. The dialog does not fail, and the other colours are still applied.
     */
    public void setAcceptColor(String acceptColor) {
        this.acceptColor = acceptColor;
    }

    public int getRejectColorRes() {
        return rejectColorRes;
    }

    public void setRejectColorRes(int rejectColorRes) {
        this.rejectColorRes = rejectColorRes;
    }

    public String getRejectColor() {
        return rejectColor;
    }

    public void setRejectColor(String rejectColor) {
        this.rejectColor = rejectColor;
    }
}
