package com.fenrozo.android.krop;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int krop_aspectX = 2130969125;
        public static final int krop_aspectY = 2130969126;
        public static final int krop_offset = 2130969127;
        public static final int krop_overlayColor = 2130969128;
        public static final int krop_shape = 2130969129;

        private attr() {
        }
    }

    public static final class id {
        public static final int oval = 2131362677;
        public static final int rect = 2131362780;

        private id() {
        }
    }

    public static final class styleable {
        public static final int[] KropView = {2130969125, 2130969126, 2130969127, 2130969128, 2130969129};
        public static final int KropView_krop_aspectX = 0;
        public static final int KropView_krop_aspectY = 1;
        public static final int KropView_krop_offset = 2;
        public static final int KropView_krop_overlayColor = 3;
        public static final int KropView_krop_shape = 4;

        private styleable() {
        }
    }
}
