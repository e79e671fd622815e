/*
 * Stand-in for MobSDK's RHolder (com.mob, not available here): hands out the resource ids of the
 * consent dialog's theme and layout, which live in this app's resources
 * (res/values/authorize_dialog.xml, res/layout/authorize_dialog.xml).
 */
package com.mob;

import com.rallaria.fitness.R;

public class RHolder {
    private static final RHolder INSTANCE = new RHolder();

    public static RHolder getInstance() {
        return INSTANCE;
    }

    public int getDialogThemeId() {
        return R.style.AuthorizeDialog;
    }

    public int getDialogLayoutId() {
        return R.layout.authorize_dialog;
    }
}
