/*
 * Shows a non-cancelable consent dialog whose layout comes from RHolder, sizes it to 70% of a
 * screen dimension, restyles it from AuthorizeOptions and reports the user's choice to an
 * OnDialogListener. The constructor computes the width and inflates the view. onCreate then
 * attaches that view, runs initViews, which finds the title, content and button views and calls
 * applyCustomStyle, and only after that runs bindClickListeners, because the listeners need the
 * views found. A failure in onCreate dismisses the dialog and reports through onError.
 */
package com.mob.commons.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mob.RHolder;
import com.mob.commons.dialog.resource.ResourceHelper;
import com.mob.tools.MobLog;
import com.mob.tools.utils.ReflectHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class AuthorizeDialog extends AlertDialog {
    /**
     * Callers supply these three fields and they are kept unchanged. options may be null, which
     * leaves the layout's default texts and colors.
     */
    private Context context;
    private OnDialogListener listener;
    private ViewGroup dialogView;
    /**
     * Width in pixels handed to the content layout params in onCreate; it is 0 when the screen
     * size cannot be read.
     */
    private int dialogWidth;
    private TextView titleView;
    private TextView rejectView;
    private TextView acceptView;
    private TextView contentView;
    private AuthorizeOptions options;

    public AuthorizeDialog(Context context, AuthorizeOptions options,
                           OnDialogListener listener) {
        super(context, RHolder.getInstance().getDialogThemeId());

        this.context = context;
        this.options = options;
        this.listener = listener;

        // Portrait takes 70% of the width and landscape 70% of the height, so the shorter side
        // sets the size when both are reported for the current orientation; a 1080-pixel short
        // side gives (int) (1080 * 0.7) = 756.
        int orientation = this.context
                .getResources()
                .getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialogWidth = (int) (getScreenHeight(this.context) * 0.7);
        } else {
            dialogWidth = (int) (getScreenWidth(this.context) * 0.7);
        }

        // Back presses and outside touches are ignored, so the dialog closes through the buttons
        // or the error path in onCreate.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Inflating without a parent leaves layout params unset here; onCreate supplies them with
        // the computed width.
        dialogView = (ViewGroup) inflater.inflate(
                RHolder.getInstance().getDialogLayoutId(), null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Wrap-content height with weight 0, so only the width is fixed.
            LinearLayout.LayoutParams dialogLayoutParams =
                    new LinearLayout.LayoutParams(dialogWidth,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 0);
            setContentView(dialogView, dialogLayoutParams);

            initViews();

            bindClickListeners();
        } catch (Throwable t) {
            MobLog.getInstance().d(t);
            dismiss();
            listener.onError(t);
        }
    }

    /**
     * The lookup expects the title at child 0, a ScrollView at child 2 and a LinearLayout of
     * buttons at child 4. A child of the wrong type throws ClassCastException up to onCreate.
     * getChildAt returns null for a missing index, and then the lookup falls back to the named id.
     */
    private void initViews() {
        //Init title
        titleView = (TextView) dialogView.getChildAt(0);
        if (titleView == null) {
            titleView = (TextView)
                    dialogView.findViewById(ResourceHelper.getIdRes(context, "mobcommon_authorize_dialog_title_tv"));
        }

        //Init content
        ScrollView scrollView = (ScrollView) dialogView.getChildAt(2);
        // If child 2 is missing, contentView stays null and the id lookup is never tried.
        if (scrollView != null) {
            contentView = (TextView) scrollView.getChildAt(0);
            if (contentView == null) {
                contentView = (TextView)
                        dialogView.findViewById(ResourceHelper.getIdRes(context, "mobcommon_authorize_dialog_content_tv"));
            }
        }
        if (contentView != null) {
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        //Init button
        LinearLayout buttonLayout = (LinearLayout) dialogView.getChildAt(4);
        // Reject is expected at button child 0 and accept at child 2.
        if (buttonLayout != null) {
            rejectView = (TextView) buttonLayout.getChildAt(0);
            if (rejectView == null) {
                rejectView = (TextView)
                        dialogView.findViewById(ResourceHelper.getIdRes(context, "mobcommon_authorize_dialog_reject_tv"));
            }

            acceptView = (TextView) buttonLayout.getChildAt(2);
            if (acceptView == null) {
                acceptView = (TextView)
                        dialogView.findViewById(ResourceHelper.getIdRes(context, "mobcommon_authorize_dialog_accept_tv"));
            }
        }

        applyCustomStyle();
    }

    private void applyCustomStyle() {
        // Every step runs inside one try, so the first exception stops the remaining
        // customizations. For example, a null contentView with non-empty content stops the accept
        // and reject changes as well.
        try {
            if (options != null) {
                //Customize size
                int titleSize = options.getTitleTextSize();
                if (titleSize > 0) {
                    titleView.setTextSize(titleSize);
                }

                //Customize title
                String title = options.getTitle();
                // Empty or null option values keep the layout's own text.
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }

                //Customize content
                String content = options.getContent();
                if (!TextUtils.isEmpty(content)) {
                    // Content is read as HTML, and contentView gets LinkMovementMethod in
                    // initViews, so links in it can be tapped.
                    Spanned spanned = Html.fromHtml(content);
                    if (spanned != null) {
                        contentView.setText(spanned);
                    }
                }

                //Customize agree button text
                String accept = options.getAcceptText();
                if (!TextUtils.isEmpty(accept)) {
                    acceptView.setText(accept);
                }

                //Customize disagree button text
                String reject = options.getRejectText();
                if (!TextUtils.isEmpty(reject)) {
                    rejectView.setText(reject);
                }

                //Customize background, accept color, reject color by color string
                GradientDrawable dialogBg = (GradientDrawable) dialogView.getBackground();
                if (dialogBg != null) {
                    int bgColor = ResourceHelper.getColor(options.getBackgroundColorRes());
                    if (bgColor != 0) {
                        dialogBg.setColor(bgColor);
                    } else {
                        String colorStr = options.getBackgroundColor();
                        if (!TextUtils.isEmpty(colorStr)) {
                            try {
                                dialogBg.setColor(Color.parseColor(colorStr));
                            } catch (Throwable t) {
                                MobLog.getInstance().e("Parse color failed", t);
                            }
                        }
                    }
                }

                GradientDrawable acceptBg = (GradientDrawable) acceptView.getBackground();
                if (acceptBg != null) {
                    int acceptColor = ResourceHelper.getColor(options.getAcceptColorRes());
                    if (acceptColor != 0) {
                        acceptBg.setColor(acceptColor);
                    } else {
                        String colorStr = options.getAcceptColor();
                        if (!TextUtils.isEmpty(colorStr)) {
                            try {
                                acceptBg.setColor(Color.parseColor(colorStr));
                            } catch (Throwable t) {
                                MobLog.getInstance().e("Parse color failed", t);
                            }
                        }
                    }
                }

                GradientDrawable rejectBg = (GradientDrawable) rejectView.getBackground();
                if (rejectBg != null) {
                    int rejectColor = ResourceHelper.getColor(options.getRejectColorRes());
                    if (rejectColor != 0) {
                        rejectBg.setColor(rejectColor);
                    } else {
                        String colorStr = options.getRejectColor();
                        if (!TextUtils.isEmpty(colorStr)) {
                            try {
                                rejectBg.setColor(Color.parseColor(colorStr));
                            } catch (Throwable t) {
                                MobLog.getInstance().e("Parse color failed", t);
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            MobLog.getInstance().e(t, "Customize auth dialog ui exception.");
        }
    }

    private void bindClickListeners() {
        acceptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isShowing check keeps dismiss from running on a dialog that is already
                // closed. Dismissal happens before the callback, so the listener runs with the
                // dialog already closing.
                if (isShowing()) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onAgree();
                }
                // The click is also passed to the Sensors Data auto-track helper after the
                // callback.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        rejectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowing()) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onDisagree();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Screen width
     */
    private int getScreenWidth(Context ctx) {
        return getScreenSize(ctx)[0];
    }

    /**
     * Screen height
     */
    private int getScreenHeight(Context ctx) {
        return getScreenSize(ctx)[1];
    }

    /**
     * Get screen width and height in pixels
     *
     * @return Screen width and height
     */
    private int[] getScreenSize(Context context) {
        // Both values stay 0 if the WindowManager cannot be obtained or the size query fails,
        // which makes dialogWidth 0.
        int screenWidth = 0;
        int screenHeight = 0;
        WindowManager wm = null;
        try {
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        } catch (Throwable t) {
            MobLog.getInstance().w(t, "get ScreenSize Exception");
        }

        if (wm == null) {
            return new int[]{screenWidth, screenHeight};
        }
        Display display = wm.getDefaultDisplay();
        // Before API 13 the display metrics give the size. From 13 on, getRealSize is called by
        // reflection, which includes areas such as system bars that getMetrics may exclude.
        if (Build.VERSION.SDK_INT < 13) {
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        } else {
            try {
                Point point = new Point();
                ReflectHelper.invokeInstanceMethod(display, "getRealSize", point);
                screenWidth = point.x;
                screenHeight = point.y;
            } catch (Throwable e) {
                MobLog.getInstance().w(e, "get SCreenSize Exception");
            }
        }
        return new int[]{screenWidth, screenHeight};
    }
}
