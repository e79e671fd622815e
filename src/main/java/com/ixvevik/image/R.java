package com.ixvevik.image;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int fadeDuration = 2130968800;
        public static final int imageViewEx_asCircle = 2130968846;
        public static final int imageViewEx_borderColor = 2130968847;
        public static final int imageViewEx_borderWidth = 2130968848;
        public static final int imageViewEx_roundBottomLeft = 2130968849;
        public static final int imageViewEx_roundBottomRight = 2130968850;
        public static final int imageViewEx_roundCornerRadius = 2130968851;
        public static final int imageViewEx_roundTopLeft = 2130968852;
        public static final int imageViewEx_roundTopRight = 2130968853;
        public static final int placeholderImage = 2130968989;

        private attr() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689500;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] ImageViewEx = {2130968800, 2130968846, 2130968847, 2130968848, 2130968849, 2130968850, 2130968851, 2130968852, 2130968853, 2130968989};
        public static final int ImageViewEx_fadeDuration = 0;
        public static final int ImageViewEx_imageViewEx_asCircle = 1;
        public static final int ImageViewEx_imageViewEx_borderColor = 2;
        public static final int ImageViewEx_imageViewEx_borderWidth = 3;
        public static final int ImageViewEx_imageViewEx_roundBottomLeft = 4;
        public static final int ImageViewEx_imageViewEx_roundBottomRight = 5;
        public static final int ImageViewEx_imageViewEx_roundCornerRadius = 6;
        public static final int ImageViewEx_imageViewEx_roundTopLeft = 7;
        public static final int ImageViewEx_imageViewEx_roundTopRight = 8;
        public static final int ImageViewEx_placeholderImage = 9;

        private styleable() {
        }
    }
}
