package com.mellario.launcher3d.pbc.style.miui;

public final class R {
	public static final class array {
		public static final int sky_desktop_trans_entries = 2131296256;
	}

	public static final class attr {
		public static final int cellCountX = 2130771972;
		public static final int cellCountY = 2130771973;
		public static final int cellHeight = 2130771975;
		public static final int cellWidth = 2130771974;
		public static final int className = 2130772000;
		public static final int clingFocusedX = 2130771998;
		public static final int clingFocusedY = 2130771999;
		public static final int container = 2130772002;
		public static final int defaultScreen = 2130771971;
		public static final int direction = 2130771968;
		public static final int drawIdentifier = 2130771970;
		public static final int heightGap = 2130771977;
		public static final int icon = 2130772008;
		public static final int key = 2130772011;
		public static final int maxAppCellCountX = 2130771992;
		public static final int maxAppCellCountY = 2130771993;
		public static final int maxGap = 2130771978;
		public static final int packageName = 2130772001;
		public static final int pageLayoutHeightGap = 2130771984;
		public static final int pageLayoutPaddingBottom = 2130771986;
		public static final int pageLayoutPaddingLeft = 2130771987;
		public static final int pageLayoutPaddingRight = 2130771988;
		public static final int pageLayoutPaddingTop = 2130771985;
		public static final int pageLayoutWidthGap = 2130771983;
		public static final int pageSpacing = 2130771989;
		public static final int screen = 2130772003;
		public static final int scrollIndicatorPaddingLeft = 2130771990;
		public static final int scrollIndicatorPaddingRight = 2130771991;
		public static final int sourceImageViewId = 2130771982;
		public static final int sourceViewId = 2130771969;
		public static final int spanX = 2130772006;
		public static final int spanY = 2130772007;
		public static final int strokeColor = 2130771979;
		public static final int strokeTextColor = 2130771980;
		public static final int strokeWidth = 2130771981;
		public static final int title = 2130772009;
		public static final int uri = 2130772010;
		public static final int value = 2130772012;
		public static final int widgetCellHeightGap = 2130771995;
		public static final int widgetCellWidthGap = 2130771994;
		public static final int widgetCountX = 2130771996;
		public static final int widgetCountY = 2130771997;
		public static final int widthGap = 2130771976;
		public static final int x = 2130772004;
		public static final int y = 2130772005;
		public static final int unreadPackageName =2130772013;
		public static final int unreadClassName =2130772014;
		public static final int unreadKey =2130772015;
		public static final int unreadType =2130772016;
	}

	public static final class bool {
		public static final int hotseat_transpose_layout_with_orientation = 2131427328;
	}

	public static final class color {
		/** Text shadow color
		 */
		public static final int app_text_shadow_color = 2131099655;
		public static final int apphost_appbar_text_color = 2131099648;
		public static final int apphost_applist_widget_icon_text_color = 2131099649;
		public static final int appwidget_error_color = 0x7f060002;
		public static final int host_main_bar_text_color = 2131099656;
		public static final int host_main_bar_text_color_focus = 2131099657;
		public static final int item_background = 2131099651;
		public static final int menuback_normal = 2131099653;
		public static final int menuback_press = 2131099652;
		public static final int topback_press = 2131099654;
	}

	public static final class dimen {
		public static final int app_icon_size = 2131034150;
		/** Text shadow delta-x and delta-y in pixels*/
		public static final int app_text_shadow_dx = 2131034180;
		public static final int app_text_shadow_dy = 2131034181;

		/** Text shadow radius in pixels*/
		public static final int app_text_shadow_radius = 2131034182;
		public static final int apphost_appbar_height = 2131034112;
		public static final int apphost_appbar_text_size = 2131034113;
		/** Most recent entity label text size.*/
		public static final int apphost_appbar_text_size_recent = 2131034126;
		/** APP/WIDGET group  AppBar  label text size.*/
		public static final int apphost_appbar_text_size_widget = 2131034114;
		/** AppList Entities' position of four posisions*/
		public static final int apphost_applist_bottom = 2131034118;
		/** AppList layout's gapX and gapY */
		public static final int apphost_applist_gapx = 2131034119;
		public static final int apphost_applist_gapy = 2131034120;
		public static final int apphost_applist_left = 2131034116;
		public static final int apphost_applist_right = 2131034117;
		public static final int apphost_applist_top = 2131034115;
		public static final int apphost_applist_widget_icon_bottom = 2131034125;
		/** AppHostLauncher's icon position of four positions,Apphost launcher's icon text label font size*/
		public static final int apphost_applist_widget_icon_left = 2131034123;
		public static final int apphost_applist_widget_icon_right = 2131034124;
		public static final int apphost_applist_widget_icon_text_size = 2131034121;
		public static final int apphost_applist_widget_icon_top = 2131034122;
		/** Cell Layout's paddings.*/
		public static final int cell_layout_leftpadding = 2131034130;
		public static final int cell_layout_rightpadding = 2131034131;
		/** Cell's width and height*/
		public static final int cell_width = 2131034136;
		public static final int cell_height = 2131034137;
		public static final int drag_border_width = 2131034129;
		/** Editing screen layout params bottom padding*/
		public static final int editingscreenbgbottompadding = 2131034176;
		/** Editing screen layout params left/right/top paddings*/
		public static final int editingscreenbgleftpadding = 2131034173;
		public static final int editingscreenbgrightpadding = 2131034174;
		public static final int editingscreenbgtoppadding = 2131034175;				
		/** Folder preview icon's relative offset x and y to top-left corner.*/
		public static final int folderIcon_C1P1X = 2131034153;
		public static final int folderIcon_C1P1Y = 2131034154;
		public static final int folderIcon_C2P1X = 2131034155;
		public static final int folderIcon_C2P1Y = 2131034156;
		public static final int folderIcon_C2P2X = 2131034157;
		public static final int folderIcon_C2P2Y = 2131034158;
		public static final int folderIcon_C3P1X = 2131034159;
		public static final int folderIcon_C3P1Y = 2131034160;
		public static final int folderIcon_C3P2X = 2131034161;
		public static final int folderIcon_C3P2Y = 2131034162;
		public static final int folderIcon_C3P3X = 2131034163;
		public static final int folderIcon_C3P3Y = 2131034164;
		public static final int folderIcon_C4P1X = 2131034165;
		public static final int folderIcon_C4P1Y = 2131034166;
		public static final int folderIcon_C4P2X = 2131034167;
		public static final int folderIcon_C4P2Y = 2131034168;
		public static final int folderIcon_C4P3X = 2131034169;
		public static final int folderIcon_C4P3Y = 2131034170;
		public static final int folderIcon_C4P4X = 2131034171;
		public static final int folderIcon_C4P4Y = 2131034172;
		/** Folder preview icon align mode, is horizontal centered align or horizontal right align.*/
		public static final int folderIcon_hCenterAlign = 2131034151;
		public static final int folderIcon_hRightAlign = 2131034152;
		/** Padding of folder content frame.*/
		public static final int folder_content_padding_bottom = 2131034144;
		public static final int folder_content_padding_left = 2131034141;
		public static final int folder_content_padding_right = 2131034142;
		public static final int folder_content_padding_top = 2131034143;
		/** Folder preview's strip size and paddings.*/
		public static final int folder_preview_padding = 2131034140;
		public static final int folder_preview_size = 2131034139;
		/** Width of fake folder scroll bar background.*/
		public static final int folder_scroll_bar_bg_width = 2131034149;
		/** Width of fake folder scroll bar.*/
		public static final int folder_scroll_bar_width = 2131034148;
		public static final int folder_title_bottom = 2131034147;
		/** Dynamic font size and padding bottom for fake folder.*/
		public static final int folder_title_font = 2131034146;
		/** Height of fake folder title.*/
		public static final int folder_title_height = 2131034145;
		/** Host view's height.*/
		public static final int host_height = 2131034183;		
		/** Two divider's width of main bar.*/
		public static final int host_main_bar_divider_width = 2131034185;
		/** Height of host view's main bar.*/
		public static final int host_main_bar_height = 2131034184;
		/** Host main bar's label font size*/
		public static final int host_main_bar_text_size = 2131034186;
		/** Host main content's view height*/
		public static final int host_main_content_height = 2131034187;
		/** Host stub bar's height*/
		public static final int host_stub_bar_height = 2131034189;
		/** Height of host stub's content height*/
		public static final int host_stub_content_height = 2131034190;
		/** Height of host stub's main view height*/
		public static final int host_stub_height = 2131034188;
		public static final int hotseat_allapp_button_margin_bottom = 2131034128;
		/** Hotseat's height*/
		public static final int hotseat_height = 2131034127;
		public static final int mplauncher_top_padding = 2131034177;
		/** Extra space between cells when dragging multiple icons.*/
		public static final int multi_drag_views_gap = 2131034135;
		/** Margin between preview item and icon text label of Pageable Widgets*/
		public static final int preview_item_icon_text_gap = 2131034178;
		/** Text label font size of preview item icon text label in Pageable Widget*/
		public static final int preview_item_icon_text_size = 2131034179;
		/** App/Widget tab title's font size.*/
		public static final int title_font_size = 2131034134;
		/** Tool bar title font size*/
		public static final int tool_bar_title_font_size = 2131034138;
		/** Cell's width and height in workspace in pixel.*/
		public static final int workspace_cell_height = 2131034133;
		public static final int workspace_cell_width = 2131034132;
	}

	public static final class fraction {
		public static final int folderIcon_appIconScaleFactor = 2131492864;
		public static final int folderwightscalefactor = 2131492865;
	}

	public static final class integer {
		public static final int apphost_applist_countx_apps = 2131230720;
		public static final int apphost_applist_countx_widgets = 2131230722;
		public static final int apphost_applist_county_apps = 2131230721;
		public static final int apphost_applist_county_widgets = 2131230723;
		public static final int cell_count_x = 2131230729;
		public static final int cell_count_y = 2131230730;
		public static final int config_allAppsBatchLoadDelay = 2131230724;
		public static final int config_allAppsBatchSize = 2131230725;
		public static final int config_desktopHomeScreen = 2131230735;
		public static final int config_desktopScreens = 2131230734;
		public static final int folder_max_count_x = 2131230726;
		public static final int folder_max_count_y = 2131230727;
		public static final int folder_max_num_items = 2131230728;
		/** Index of hotseat's allApp button*/
		public static final int hotseat_all_apps_index = 2131230732;
		/** Content count of hotSeat view*/
		public static final int hotseat_cell_count = 2131230731;
		public static final int hotseat_item_scale_percentage = 2131230733;
	}
	public static final class drawable {
        public static final int anim_checkbox_focus=0x7f020000;
        public static final int anim_checkbox_nofocus=0x7f020001;
        public static final int appbar_divider=0x7f020002;
        public static final int bg=0x7f020003;
        public static final int checkbox_selector=0x7f020004;
        public static final int delete_zone_bg=0x7f020005;
        public static final int delete_zone_t0=0x7f020006;
        public static final int delete_zone_t1=0x7f020007;
        public static final int delete_zone_t2=0x7f020008;
        public static final int delete_zone_t3=0x7f020009;
        public static final int delete_zone_t4=0x7f02000a;
        public static final int delete_zone_t5=0x7f02000b;
        public static final int dismiss_folder_01=0x7f02000c;
        public static final int dismiss_folder_02=0x7f02000d;
        public static final int dismiss_folder_03=0x7f02000e;
        public static final int dismiss_folder_04=0x7f02000f;
        public static final int dismiss_folder_05=0x7f020010;
        public static final int dismiss_folder_06=0x7f020011;
        public static final int editing_delete_screen_n=0x7f020012;
        public static final int editing_delete_screen_p=0x7f020013;
        public static final int editing_new_screen_btn_n=0x7f020014;
        public static final int editing_new_screen_btn_p=0x7f020015;
        public static final int editing_screen_bg=0x7f020016;
        public static final int effect_circulatedoor=0x7f020017;
        public static final int effect_crisscross=0x7f020018;
        public static final int effect_cubic3d=0x7f020019;
        public static final int effect_default=0x7f02001a;
        public static final int effect_fadein=0x7f02001b;
        public static final int effect_fadeout=0x7f02001c;
        public static final int effect_fold=0x7f02001d;
        public static final int effect_inbox=0x7f02001e;
        public static final int effect_outbox=0x7f02001f;
        public static final int effect_random=0x7f020020;
        public static final int effect_squeeze=0x7f020021;
        public static final int effect_timecross=0x7f020022;
        public static final int effect_tornado=0x7f020023;
        public static final int effect_windmill=0x7f020024;
        public static final int folder_content_bg=0x7f020025;
        public static final int folder_icon_bg=0x7f020026;
        public static final int homescreen_blue_strong_holo=0x7f020027;
        public static final int homescreen_menu_noti_bg=0x7f020028;
        public static final int hotseat_dockbar_bg_normal=0x7f020029;
        public static final int hotseat_menu_btn_s3app=0x7f02002a;
        public static final int ic_launcher=0x7f02002b;
        public static final int icon_background=0x7f02002c;
        public static final int icon_border=0x7f02002d;
        public static final int icon_browser=0x7f02002e;
        public static final int icon_calculator=0x7f02002f;
        public static final int icon_calendar=0x7f020030;
        public static final int icon_camera=0x7f020031;
        public static final int icon_clock=0x7f020032;
        public static final int icon_contacts=0x7f020033;
        public static final int icon_downloadmanager=0x7f020034;
        public static final int icon_email=0x7f020035;
        public static final int icon_filemanager=0x7f020036;
        public static final int icon_gallery=0x7f020037;
        public static final int icon_mask=0x7f020038;
        public static final int icon_menu_theme=0x7f020039;
        public static final int icon_music=0x7f02003a;
        public static final int icon_normal=0x7f02003b;
        public static final int icon_phone=0x7f02003c;
        public static final int icon_radio=0x7f02003d;
        public static final int icon_recorder=0x7f02003e;
        public static final int icon_searchbox=0x7f02003f;
        public static final int icon_selection_s=0x7f020040;
        public static final int icon_settings=0x7f020041;
        public static final int icon_shadow=0x7f020042;
        public static final int icon_sms=0x7f020043;
        public static final int icon_video=0x7f020044;
        public static final int mainmenu_create_folder_textfield_activated=0x7f020045;
        public static final int mainmenu_create_folder_textfield_pressed=0x7f020046;
        public static final int menu_add=0x7f020047;
        public static final int menu_anim=0x7f020048;
        public static final int menu_back=0x7f020049;
        public static final int menu_bg=0x7f02004a;
        public static final int menu_grid_add=0x7f02004b;
        public static final int menu_grid_anim=0x7f02004c;
        public static final int menu_grid_bg=0x7f02004d;
        public static final int menu_grid_bg2=0x7f02004e;
        public static final int menu_grid_page=0x7f02004f;
        public static final int menu_grid_presse=0x7f020050;
        public static final int menu_grid_righttop_new_icon=0x7f020051;
        public static final int menu_grid_setting=0x7f020052;
        public static final int menu_grid_theme=0x7f020053;
        public static final int menu_grid_update=0x7f020054;
        public static final int menu_grid_wallpaper=0x7f020055;
        public static final int menu_item_bg=0x7f020056;
        public static final int menu_item_selector=0x7f020057;
        public static final int menu_left=0x7f020058;
        public static final int menu_page=0x7f020059;
        public static final int menu_right=0x7f02005a;
        public static final int menu_scroll_add=0x7f02005b;
        public static final int menu_scroll_anim=0x7f02005c;
        public static final int menu_scroll_page=0x7f02005d;
        public static final int menu_scroll_setting=0x7f02005e;
        public static final int menu_scroll_theme=0x7f02005f;
        public static final int menu_scroll_update=0x7f020060;
        public static final int menu_scroll_wallpaper=0x7f020061;
        public static final int menu_selector=0x7f020062;
        public static final int menu_setting=0x7f020063;
        public static final int menu_setting_normal=0x7f020064;
        public static final int menu_setting_press=0x7f020065;
        public static final int menu_theme=0x7f020066;
        public static final int menu_update=0x7f020067;
        public static final int menu_wallpaper=0x7f020068;
        public static final int menuback_selector=0x7f020069;
        public static final int mopo_acceleration_cricle=0x7f02006a;
        public static final int mopo_acceleration_mask=0x7f02006b;
        public static final int mpdialogbg=0x7f02006c;
        public static final int mpdialogrefuse=0x7f02006d;
        public static final int mpdialogrefusepress=0x7f02006e;
        public static final int mpdialogupdate=0x7f02006f;
        public static final int mpdialogupdatepress=0x7f020070;
        public static final int pageindicator=0x7f020071;
        public static final int pagemanager_bg=0x7f020072;
        public static final int pagemanager_delete_button=0x7f020073;
        public static final int pagemanager_delete_button_normal=0x7f020074;
        public static final int pagemanager_delete_button_press=0x7f020075;
        public static final int pagemanager_home=0x7f020076;
        public static final int pagemanager_home_navigation_bg=0x7f020077;
        public static final int pagemanager_home_navigation_bg_focus=0x7f020078;
        public static final int pagemanager_home_navigation_create=0x7f020079;
        public static final int pagemanager_home_navigation_create_press=0x7f02007a;
        public static final int pagemanager_home_none=0x7f02007b;
        public static final int panel_frame_bottom=0x7f02007c;
        public static final int panel_frame_left=0x7f02007d;
        public static final int panel_frame_right=0x7f02007e;
        public static final int panel_frame_top=0x7f02007f;
        public static final int panel_highlight=0x7f020080;
        public static final int preview_bg=0x7f020081;
        public static final int preview_main_add_folder=0x7f020082;
        public static final int preview_main_add_shortcut=0x7f020083;
        public static final int preview_main_add_widget=0x7f020084;
        public static final int preview_main_bar_bg_normal=0x7f020085;
        public static final int preview_main_bar_bg_selector=0x7f020086;
        public static final int preview_main_icon_selected=0x7f020087;
        public static final int preview_main_mop_acceleration=0x7f020088;
        public static final int preview_main_older_icon_bg=0x7f020089;
        public static final int preview_main_weather=0x7f02008a;
        public static final int preview_stub_bar_back=0x7f02008b;
        public static final int previewmenuworkspacebackground=0x7f02008c;
        public static final int tencent_mm=0x7f02008d;
        public static final int tencent_qq=0x7f02008e;
        public static final int theme_mask=0x7f02008f;
        public static final int title_bg=0x7f020090;
        public static final int top=0x7f020091;
        public static final int transparent_background=0x7f020099;
        public static final int white_list_button_bg9=0x7f020092;
        public static final int white_list_left_btn_press_n9=0x7f020093;
        public static final int white_list_left_button_n9=0x7f020094;
        public static final int white_list_right_btn_press_n9=0x7f020095;
        public static final int white_list_right_button_n9=0x7f020096;
        public static final int white_list_title_bg9=0x7f020097;
        public static final int workspace_cube_page=0x7f020098;
    }
    public static final class id {
        public static final int AnimateText=0x7f0a0007;
        public static final int animlist=0x7f0a0005;
        public static final int animtoptitle=0x7f0a0004;
        public static final int checkBox1=0x7f0a0006;
        public static final int horizontal=0x7f0a0001;
        public static final int imageview=0x7f0a0003;
        public static final int top_layout=0x7f0a0002;
        public static final int vertical=0x7f0a0000;
        public static final int workspace=0x7f0a0008;
        
    }
    public static final class layout {
        public static final int add_list_item=0x7f030000;
        public static final int animlist=0x7f030001;
        public static final int animlistitem=0x7f030002;
        public static final int workspace=0x7f030003;
        
    }
    public static final class string {
        public static final int action_settings=0x7f07000f;
        public static final int add=0x7f070022;
        public static final int alphabetical=0x7f070028;
        public static final int app_name=0x7f07000e;
        public static final int activity_not_found=0x7f07001c;
        public static final int apphost_appbar_text_content_app=0x7f070000;
        /** AppHost MainPage label content*/
        public static final int apphost_appbar_text_content_recent=0x7f070002;
        public static final int apphost_appbar_text_content_uninstall=0x7f070003;
        public static final int apphost_appbar_text_content_widget=0x7f070001;
        public static final int apporder=0x7f070027;
        public static final int apps_and_widgets=0x7f070015;
        public static final int cant_remove_system_app=0x7f07002f;
        public static final int chooser_wallpaper=0x7f07001a;
        public static final int completely_out_of_space=0x7f07003e;
        public static final int configure_wallpaper=0x7f07001b;
        public static final int default_tools_foldername=0x7f07005a;
        public static final int default_video_foldername=0x7f070059;
        public static final int desktopsettings=0x7f070038;
        public static final int desktopstyle=0x7f070039;
        public static final int dismissfoder=0x7f070045;
        public static final int editing_tips=0x7f07003d;
        public static final int effect_circulatedoor=0x7f070054;
        public static final int effect_crisscross=0x7f070053;
        public static final int effect_cubic3D=0x7f070052;
        public static final int effect_default=0x7f07004b;
        public static final int effect_fadein=0x7f07004e;
        public static final int effect_fadeout=0x7f070056;
        public static final int effect_fold=0x7f070055;
        public static final int effect_inbox=0x7f07004f;
        public static final int effect_outbox=0x7f070050;
        public static final int effect_random=0x7f07004c;
        public static final int effect_squeeze=0x7f07004d;
        public static final int effect_timecross=0x7f070058;
        public static final int effect_tornado=0x7f070051;
        public static final int effect_windmill=0x7f070057;
        public static final int featurelistsetting=0x7f07003a;
        public static final int gadget_error_text=0x7f070010;
        public static final int group_live_folders=0x7f070016;
        public static final int group_style=0x7f070019;
        public static final int group_wallpapers=0x7f070018;
        public static final int hint_applying=0x7f070049;
        public static final int hint_loading=0x7f070046;
        public static final int host_main_bar_text_content_add=0x7f070004;
        public static final int host_main_bar_text_content_effect=0x7f070007;
        /** Host Main page's bottom tab bar label*/
        public static final int host_main_bar_text_content_style=0x7f070008;
        public static final int host_main_bar_text_content_theme=0x7f070006;
        public static final int host_main_bar_text_content_wallpaper=0x7f070005;
        public static final int host_stub_content_text_folder=0x7f070009;        
        public static final int host_stub_content_text_mopo_acceleration=0x7f07000d;
        public static final int host_stub_content_text_mopo_weather=0x7f07000c;
        public static final int host_stub_content_text_shortcut=0x7f07000b;
        /** Host Stub's entries label.*/
        public static final int host_stub_content_text_widget=0x7f07000a;
        public static final int launchersettings=0x7f07002a;
        public static final int magicfont=0x7f07002c;
        public static final int manageanim=0x7f070021;
        public static final int manageapps=0x7f070020;
        public static final int managelocker=0x7f07003b;
        public static final int managetheme=0x7f070024;
        public static final int managetheme_menu=0x7f070025;
        public static final int menu_item_add_item=0x7f070014;
        public static final int miui_dialog_pick_system_shortcut=0x7f07003c;
        public static final int mopo_acceleration=0x7f07005b;
        public static final int mplauncher_managewallpaper=0x7f070026;
        public static final int mplauncher_update_self=0x7f07004a;
        public static final int newfolder=0x7f07002d;
        public static final int out_of_space=0x7f070012;
        public static final int page=0x7f070017;
        public static final int pagemanage=0x7f07001e;
        public static final int permdesc_install_shortcut=0x7f070031;
        public static final int permdesc_read_settings=0x7f070035;
        public static final int permdesc_uninstall_shortcut=0x7f070033;
        public static final int permdesc_write_settings=0x7f070037;
        public static final int permlab_install_shortcut=0x7f070030;
        public static final int permlab_read_settings=0x7f070034;
        public static final int permlab_uninstall_shortcut=0x7f070032;
        public static final int permlab_write_settings=0x7f070036;
        public static final int recentlyinstall=0x7f070029;
        public static final int renamefolder=0x7f07002e;
        public static final int scrollable_api_required=0x7f070013;
        public static final int share=0x7f07002b;
        public static final int shortcut_array_duplicate=0x7f070044;
        public static final int shortcut_array_install_failed=0x7f070043;
        public static final int shortcut_array_installed=0x7f070041;
        public static final int shortcut_duplicate=0x7f07003f;
        public static final int shortcut_install_failed=0x7f070042;
        public static final int shortcut_installed=0x7f070040;
        public static final int sky_version=0x7f070011;
        public static final int systemsettings=0x7f07001d;
        public static final int wallpaper=0x7f07001f;
        
        /**
         * Supplement label for other common app.
         */
        public static final int tencent_mm=0x7f070048;
        public static final int tencent_qq=0x7f070047;
        public static final int uninstall=0x7f070023;
        public static final int widget_has_added=0x7f07005c;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0d0000;
        public static final int AppTheme=0x7f0d0001;
        public static final int Theme=0x7f0d0002;
    }
    public static final class styleable {
        public static final int[] AppsCustomizePagedView = {
        	0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b,
        	0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f
        };
        public static final int AppsCustomizePagedView_clingFocusedX = 6;
        public static final int AppsCustomizePagedView_clingFocusedY = 7;
        
        public static final int AppsCustomizePagedView_maxAppCellCountX = 0;
        public static final int AppsCustomizePagedView_maxAppCellCountY = 1;
        public static final int AppsCustomizePagedView_widgetCellHeightGap = 3;
        public static final int AppsCustomizePagedView_widgetCellWidthGap = 2;
        

        public static final int AppsCustomizePagedView_widgetCountX = 4;
        public static final int AppsCustomizePagedView_widgetCountY = 5;
        public static final int[] CellLayout = {
        	0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 
        	0x7f01000a
        };
        public static final int[] Cling = {
            0x7f010002   
        };
        public static final int Cling_drawIdentifier = 0;
        
        public static final int CellLayout_cellWidth = 0;
        public static final int CellLayout_cellHeight = 1;
        public static final int CellLayout_widthGap = 2;
        public static final int CellLayout_heightGap = 3;
        public static final int CellLayout_maxGap = 4;
        public static final int[] CustomClingText = {};
        public static final int[] CustomClingTitleText = {};
        public static final int[] DrawableStateProxyView = {
        	0x7f010001
        };
        public static final int DrawableStateProxyView_sourceViewId = 0;
        public static final int[] Extra = {
        	0x7f01002b, 0x7f01002c
        };
        public static final int Extra_key = 0;
        public static final int Extra_value = 1;
        public static final int[] Favorite = {
        	0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023,
            0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027,
            0x7f010028, 0x7f010029, 0x7f01002a
        };
        public static final int Favorite_className = 0;
        public static final int Favorite_container = 2;
        public static final int Favorite_icon = 8;
        public static final int Favorite_packageName = 1;
        public static final int Favorite_screen = 3;
        public static final int Favorite_spanX = 6;
        public static final int Favorite_spanY = 7;
        public static final int Favorite_title = 9;
        public static final int Favorite_uri = 10;
        public static final int Favorite_x = 4;
        public static final int Favorite_y = 5;
        
        public static final int[] UnreadShortcut = {
        	0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030
        };
        public static final int UnreadShortcut_unreadClassName=1;
        public static final int UnreadShortcut_unreadPackageName=0;
        public static final int UnreadShortcut_unreadKey=2;
        public static final int UnreadShortcut_unreadType=3;
        
        
        public static final int[] HandleView = {
        	0x7f010000
        };
        public static final int HandleView_direction = 0;
        public static final int[] HolographicLinearLayout = {
        	0x7f01000e
        };
        
        /** The view id of the image view to take a bitmap snapshot of
         */
        public static final int HolographicLinearLayout_sourceImageViewId = 0;
        public static final int[] Hotseat = {
        	0x7f010004, 0x7f010005
        };
        public static final int Hotseat_cellCountX = 0;
        public static final int Hotseat_cellCountY = 1;
        public static final int[] PagedView = {
        	0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012,
            0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016,
            0x7f010017
        };
        public static final int PagedView_pageLayoutHeightGap = 1;
        public static final int PagedView_pageLayoutPaddingBottom = 3;
        public static final int PagedView_pageLayoutPaddingLeft = 4;
        public static final int PagedView_pageLayoutPaddingRight = 5;
        public static final int PagedView_pageLayoutPaddingTop = 2;
        public static final int PagedView_pageLayoutWidthGap = 0;
        public static final int PagedView_pageSpacing = 6;
        public static final int PagedView_scrollIndicatorPaddingLeft = 7;
        public static final int PagedView_scrollIndicatorPaddingRight = 8;
        public static final int[] StrokedTextView = {
        	0x7f01000b, 0x7f01000c, 0x7f01000d
        };
        
        public static final int StrokedTextView_strokeColor = 0;
        public static final int StrokedTextView_strokeTextColor = 1;
        public static final int StrokedTextView_strokeWidth = 2;
        public static final int[] Workspace = {
        	0x7f010003, 0x7f010004, 0x7f010005
        };
        public static final int Workspace_cellCountX = 1;
        public static final int Workspace_cellCountY = 2;
        
        public static final int Workspace_defaultScreen = 0;
    }
    public static final class xml {
        public static final int default_workspace = 0x7f040000;
        
    }
}
