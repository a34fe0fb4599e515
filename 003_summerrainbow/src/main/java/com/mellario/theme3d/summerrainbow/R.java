package com.mellario.theme3d.summerrainbow;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int folder_icon_bg=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int icon_browser=0x7f020002;
        public static final int icon_calculator=0x7f020003;
        public static final int icon_calendar=0x7f020004;
        public static final int icon_camera=0x7f020005;
        public static final int icon_clock=0x7f020006;
        public static final int icon_contacts=0x7f020007;
        public static final int icon_downloadmanager=0x7f020008;
        public static final int icon_email=0x7f020009;
        public static final int icon_filemanager=0x7f02000a;
        public static final int icon_gallery=0x7f02000b;
        public static final int icon_mask=0x7f02000c;
        public static final int icon_music=0x7f02000d;
        public static final int icon_phone=0x7f02000e;
        public static final int icon_radio=0x7f02000f;
        public static final int icon_recorder=0x7f020010;
        public static final int icon_searchbox=0x7f020011;
        public static final int icon_settings=0x7f020012;
        public static final int icon_sms=0x7f020013;
        public static final int icon_video=0x7f020014;
        public static final int pageindicator=0x7f020015;
    }
    public static final class string {
        public static final int name=0x7f030000;
    }
}
