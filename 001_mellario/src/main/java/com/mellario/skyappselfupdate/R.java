package com.mellario.skyappselfupdate;

public final class R {
    public static final class drawable {
        public static final int download_background=0x7f02001f;
        public static final int download_state=0x7f020021;
        public static final int notification_background=0x7f020044;
        public static final int progress_indeterminate_horizontal=0x7f0200c0;
        public static final int sky_progress_horizontal=0x7f02005e;
    }
    public static final class id {
        public static final int sky_content=0x7f080041;
        public static final int sky_icon=0x7f08003d;
        public static final int sky_percent=0x7f080040;
        public static final int sky_progress=0x7f080042;
        public static final int sky_status_bar=0x7f08003c;
        public static final int sky_status_bar_info=0x7f08003e;
        public static final int sky_title=0x7f08003f;
    }
    public static final class layout {
        public static final int sky_status_bar=0x7f03001c;
        public static final int sky_status_bar_info=0x7f03001d;
    }
    public static final class string {
        public static final int notification_download_complete=0x7f060000;
        public static final int notification_download_failed=0x7f060001;
        public static final int notification_download_paused=0x7f060002;
        public static final int sky_download_percent=0x7f060003;
    }
    public static final class style {
        public static final int skynotification=0x7f070000;
        public static final int skynotification_content=0x7f070002;
        public static final int skynotification_percent=0x7f070003;
        public static final int skynotification_progress=0x7f070004;
        public static final int skynotification_title=0x7f070001;
    }
}
