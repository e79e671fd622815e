/*
 * Shows the consent dialog on the given activity with a title, HTML content, button texts and
 * colours set, and logs which OnDialogListener callback fires. The dialog is shown before it is
 * returned, so the caller gets it already open and can dismiss it.
 */
package com.mob.commons.dialog;

import android.app.Activity;
import android.util.Log;

/**
 * Example: shows the consent dialog with styled options and logs the choice.
 */
public class AuthorizeDialogExample {
    private static final String TAG = "AuthorizeDialogExample";

    public static AuthorizeDialog show(Activity activity) {
        AuthorizeOptions options = new AuthorizeOptions();
        options.setTitleTextSize(18);
        options.setTitle("隐私政策");
        options.setContent("请阅读并同意<a href=\"https://www.example.com/privacy\">《隐私政策》</a>后继续使用。");
        options.setAcceptText("同意并继续");
        options.setRejectText("暂不使用");
        // The background is given by resource id, while the two buttons are given only by colour
        // string.
        options.setBackgroundColorRes(android.R.color.white);
        options.setAcceptColor("#3F7EF7");
        options.setRejectColor("#DDDDDD");

        AuthorizeDialog dialog = new AuthorizeDialog(activity, options, new OnDialogListener() {
            @Override
            public void onAgree() {
                Log.i(TAG, "agreed");
            }

            @Override
            public void onDisagree() {
                Log.i(TAG, "disagreed");
            }

            @Override
            public void onError(Throwable t) {
                Log.e(TAG, "dialog failed", t);
            }
        });
        dialog.show();
        return dialog;
    }
}
