package com.torlavio.sdk.hw.helper.cocos;

public final class R {
    private R() {
    }

    public static final class drawable {

        private drawable() {
        }

        public static final int mar_bg = 2131165476;
        public static final int mar_bg_land = 2131165477;
        public static final int mar_bg_logo = 2131165478;
    }

    public static final class id {

        private id() {
        }

        public static final int imageView = 2131296498;
    }

    public static final class layout {

        private layout() {
        }

        public static final int mar_sdk_launch_activity = 2131492929;
    }

    public static final class mipmap {

        private mipmap() {
        }

        public static final int mar_icon_launcher = 2131623972;
    }

    public static final class string {

        private string() {
        }

        public static final int mar_app_name = 2131820714;
    }
}
