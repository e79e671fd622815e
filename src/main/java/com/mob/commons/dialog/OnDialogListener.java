package com.mob.commons.dialog;

/**
 * Receives the choice made in an AuthorizeDialog, or the failure that closed it.
 */
public interface OnDialogListener {
    void onAgree();

    void onDisagree();

    void onError(Throwable t);
}
