package com.ixvevik.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The avatar view of the live screens' layouts, which Glide loads into; it shows its image as a
 * plain ImageView does.
 */
public class ImageViewEx extends ImageView {

    public ImageViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
