package com.torlavio.sdk.hw.report.thinking.data;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int mar_bg = 2131165476;
        public static final int mar_bg_land = 2131165477;
        public static final int mar_bg_logo = 2131165478;

        private drawable() {
        }
    }

    public static final class id {
        public static final int imageView = 2131296498;

        private id() {
        }
    }

    public static final class layout {
        public static final int mar_sdk_launch_activity = 2131492929;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int mar_icon_launcher = 2131623972;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820628;
        public static final int mar_app_name = 2131820714;

        private string() {
        }
    }
}
