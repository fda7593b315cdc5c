package com.pridevio.cuotiben;

/** Automatically generated file. DO NOT MODIFY */
public final class R {

	
	public static final class dimen {

		public static final int chart_view_point=0x7f07000f;
		public static final int activite_list_indicator_height=0x7f070011;
		public static final int activity_horizontal_margin=0x7f070010;
		public static final int activity_vertical_margin=0x7f070012;
		public static final int b1_dimen=0x7f07001c;
		public static final int b1b_dimen=0x7f07001d;
		public static final int b2_dimen=0x7f07001e;
		public static final int b2a_dimen=0x7f07001f;
		public static final int b2b_dimen=0x7f070020;
		public static final int b2c_dimen=0x7f070021;
		public static final int b2d_dimen=0x7f070022;
		public static final int b2e_dimen=0x7f070023;
		public static final int b3_dimen=0x7f070024;
		public static final int b5a_dimen=0x7f070025;
		public static final int blue1_dimen=0x7f070026;
		public static final int blue1a_dimen=0x7f070027;
		public static final int blue1b_dimen=0x7f070028;
		public static final int blue1c_dimen=0x7f070029;
		public static final int blue1d_dimen=0x7f07002a;
		public static final int blue2a_dimen=0x7f07002b;
		public static final int blue3_dimen=0x7f07002c;
		public static final int blue3a_dimen=0x7f07002d;
		public static final int blue3b_dimen=0x7f07002e;
		public static final int blue4a_dimen=0x7f07002f;
		public static final int blue4c_dimen=0x7f070030;
		public static final int green1_dimen=0x7f070042;
		public static final int green2_dimen=0x7f070043;
		public static final int grey1_dimen=0x7f070044;
		public static final int grey1a_dimen=0x7f070045;
		public static final int grey1b_dimen=0x7f070046;
		public static final int grey1c_dimen=0x7f070047;
		public static final int grey1d_dimen=0x7f070048;
		public static final int grey2_dimen=0x7f070049;
		public static final int grey4_dimen=0x7f07004a;
		public static final int w1_dimen=0x7f07006d;
		public static final int w1a_dimen=0x7f07006e;
		public static final int w1b_dimen=0x7f07006f;
		public static final int w1c_dimen=0x7f070070;
		public static final int w1d_dimen=0x7f070071;
		public static final int w3_dimen=0x7f070072;
		public static final int w4c_dimen=0x7f070073;
		public static final int w6_dimen=0x7f070074;
		public static final int w6e_dimen=0x7f070075;
		public static final int w6f_dimen=0x7f070076;
		public static final int y1_dimen=0x7f070078;
		public static final int y3c_dimen=0x7f070079;

		public static final int analyse_report_subject_sub_item_column1_width=0x7f070000;
		public static final int analyse_report_subject_sub_item_column2_width=0x7f070001;
		public static final int analyse_report_subject_sub_item_column3_width=0x7f070002;
		public static final int analyse_report_subject_sub_item_column4_width=0x7f070003;
		public static final int dialog_list_item_height_spcial=0x7f070004;
		public static final int dock_bar_margin=0x7f070005;
		public static final int main_tab_height=0x7f070053;
		public static final int mosaic_height=0x7f070006;
		public static final int mosaic_line_width=0x7f070007;
		public static final int mosaic_margin_left=0x7f070008;
		public static final int mosaic_width=0x7f070009;
		public static final int qrCode_size=0x7f07000a;
		public static final int settings_item_height=0x7f07000b;
		public static final int topic_detail_item_height=0x7f07000c;
		public static final int topic_detail_item_width=0x7f07000d;
		public static final int username_text_size=0x7f07000e;
		public static final int analyse_report_subject_sub_item_text_size=0x7f070013;
		public static final int analyse_report_top_number_size=0x7f070014;
		public static final int analyse_report_top_text_size=0x7f070015;
		public static final int avatar_max_size=0x7f070016;
		public static final int avatar_notification_size=0x7f070017;
		public static final int avatar_size_default=0x7f070018;
		public static final int avatar_size_in_contact=0x7f070019;
		public static final int avatar_size_in_profile=0x7f07001a;
		public static final int avatar_size_in_session=0x7f07001b;
		public static final int bottom_component_margin_horizontal=0x7f070031;
		public static final int bottom_component_margin_vertical=0x7f070032;
		public static final int bubble_head_margin_horizontal=0x7f070033;
		public static final int bubble_layout_margin_side=0x7f070034;
		public static final int bubble_margin_top=0x7f070035;
		public static final int bubble_time_layout_margin_bottom=0x7f070036;
		public static final int bubble_time_layout_margin_top=0x7f070037;
		public static final int button_min_width=0x7f070038;
		public static final int common_icon_text_size=0x7f070039;
		public static final int contact_header_height=0x7f07003a;
		public static final int contact_header_width=0x7f07003b;
		public static final int contact_item_height=0x7f07003c;
		public static final int contact_margin_left=0x7f07003d;
		public static final int contact_margin_right=0x7f07003e;
		public static final int friend_map_bound_padding=0x7f07003f;
		public static final int friend_map_btn_height=0x7f070040;
		public static final int friend_request_list_margin_left=0x7f070041;
		public static final int header_footer_left_right_padding=0x7f07004b;
		public static final int header_footer_top_bottom_padding=0x7f07004c;
		public static final int indicator_corner_radius=0x7f07004d;
		public static final int indicator_internal_padding=0x7f07004e;
		public static final int indicator_right_padding=0x7f07004f;
		public static final int input_panel_image_margin_bottom=0x7f070050;
		public static final int input_panel_image_margin_top=0x7f070051;
		public static final int main_page_subject_margin_left=0x7f070052;
		public static final int margin_10=0x7f070054;
		public static final int margin_12=0x7f070055;
		public static final int margin_15=0x7f070056;
		public static final int margin_2=0x7f070057;
		public static final int margin_25=0x7f070058;
		public static final int margin_40=0x7f070059;
		public static final int margin_6=0x7f07005a;
		public static final int margin_left_learn_menu=0x7f07005b;
		public static final int max_text_bubble_width=0x7f07005c;
		public static final int message_bottom_function_viewpager_height=0x7f07005d;
		public static final int mic_course_frg_title_height=0x7f07005e;
		public static final int mic_course_titles_height=0x7f07005f;
		public static final int mic_course_titles_text_margin=0x7f070060;
		public static final int popmenu_width=0x7f070061;
		public static final int popmenu_yoff=0x7f070062;
		public static final int public_class_detail_header_img_width=0x7f070063;
		public static final int split_one_dip=0x7f070064;
		public static final int split_one_pixels=0x7f070065;
		public static final int text_size_12=0x7f070066;
		public static final int text_size_14=0x7f070067;
		public static final int text_size_16=0x7f070068;
		public static final int text_size_18=0x7f070069;
		public static final int text_size_20=0x7f07006a;
		public static final int text_tips_size=0x7f07006b;
		public static final int text_width=0x7f07006c;
		public static final int xiao_ou_loading_margin_bottom=0x7f070077;
	}

	public static final class drawable {
		public static final int woman=0x7f0204a8;
		public static final int xiangji=0x7f0204a9;
		public static final int xiao_ou_self_exam_result=0x7f0204aa;
		public static final int xiaoxue=0x7f0204ab;
		public static final int xingqubuluo=0x7f0204ac;
		public static final int xlistview_arrow=0x7f0204ad;
		public static final int xp=0x7f0204ae;
		public static final int xueshengonglue=0x7f0204af;
		public static final int yes_button=0x7f0204b0;
		public static final int yes_button_gray=0x7f0204b1;
		public static final int yuyin1=0x7f0204b2;
		public static final int yuyin2=0x7f0204b3;
		public static final int yuyin3=0x7f0204b4;
		public static final int zhongkao=0x7f0204b5;
		
	}


	public static final class color {
		public static final int Calendar_DayBgColor = 0x7f0b0000;
		public static final int Calendar_WeekBgColor = 0x7f0b0001;
		public static final int Calendar_WeekFontColor = 0x7f0b0002;
		public static final int GreyWhite = 0x7f0b0003;
		public static final int activityBGColor = 0x7f0b0004;
		public static final int analyse_report_column_chart = 0x7f0b0005;
		public static final int analyse_report_dark = 0x7f0b0006;
		public static final int analyse_report_item_bg = 0x7f0b0007;
		public static final int analyse_report_light = 0x7f0b0008;
		public static final int analyse_report_middle = 0x7f0b0009;
		public static final int analysis_menu_pressed_color = 0x7f0b000a;
		public static final int app_color = 0x7f0b000b;
		public static final int app_color_cuotibao = 0x7f0b000c;
		public static final int b1_color = 0x7f0b000d;
		public static final int b1b_color = 0x7f0b000e;
		public static final int b2_color = 0x7f0b000f;
		public static final int b2a_color = 0x7f0b0010;
		public static final int b2b_color = 0x7f0b0011;
		public static final int b2c_color = 0x7f0b0012;
		public static final int b2d_color = 0x7f0b0013;
		public static final int b2e_color = 0x7f0b0014;
		public static final int b3_color = 0x7f0b0015;
		public static final int b5_color = 0x7f0b0016;
		public static final int background_color = 0x7f0b0017;
		public static final int background_dark = 0x7f0b0018;
		public static final int background_tab_pressed = 0x7f0b0019;
		public static final int background_window = 0x7f0b001a;
		public static final int bar_color = 0x7f0b001b;
		public static final int bg_bottom = 0x7f0b001c;
		public static final int biology_color = 0x7f0b001d;
		public static final int black = 0x7f0b001e;
		public static final int black1 = 0x7f0b001f;
		public static final int black2 = 0x7f0b0020;
		public static final int black_2b = 0x7f0b0021;
		public static final int blue = 0x7f0b0022;
		public static final int blue1_color = 0x7f0b0023;
		public static final int blue1a_color = 0x7f0b0024;
		public static final int blue1b_color = 0x7f0b0025;
		public static final int blue1c_color = 0x7f0b0026;
		public static final int blue1d_color = 0x7f0b0027;
		public static final int blue2a_color = 0x7f0b0028;
		public static final int blue3_color = 0x7f0b0029;
		public static final int blue3a_color = 0x7f0b002a;
		public static final int blue3b_color = 0x7f0b002b;
		public static final int blue4_color = 0x7f0b002c;
		public static final int blue_light = 0x7f0b002d;
		public static final int bottom_menu_checked_color = 0x7f0b002e;
		public static final int calendar_top_bg = 0x7f0b002f;
		public static final int camera_bg = 0x7f0b0030;
		public static final int camera_bottom_press_bg = 0x7f0b0031;
		public static final int camera_progress = 0x7f0b0032;
		public static final int camera_progress_delete = 0x7f0b0033;
		public static final int camera_progress_overflow = 0x7f0b0034;
		public static final int camera_progress_split = 0x7f0b0035;
		public static final int camera_progress_three = 0x7f0b0036;
		public static final int camera_theme_selected_bgcolor = 0x7f0b0037;
		public static final int chemistry_color = 0x7f0b0038;
		public static final int chinese_color = 0x7f0b0039;
		public static final int color_1e1e1e = 0x7f0b003a;
		public static final int color_3ca6fb = 0x7f0b003b;
		public static final int color_aaaaaa_content_text = 0x7f0b003c;
		public static final int color_acacac = 0x7f0b003d;
		public static final int color_background = 0x7f0b003e;
		public static final int color_black_333333 = 0x7f0b003f;
		public static final int color_black_b3000000 = 0x7f0b0040;
		public static final int color_dedee1 = 0x7f0b0041;
		public static final int color_f2f2f2 = 0x7f0b0042;
		public static final int color_f8f8f8 = 0x7f0b0043;
		public static final int color_fea73d = 0x7f0b0044;
		public static final int color_ff4588 = 0x7f0b0045;
		public static final int color_ff4c4d = 0x7f0b0046;
		public static final int color_gray_cbd0d8 = 0x7f0b0047;
		public static final int color_gray_d9d9d9 = 0x7f0b0048;
		public static final int color_green_00d3a9 = 0x7f0b0049;
		public static final int color_green_disable = 0x7f0b004a;
		public static final int color_grey_555555 = 0x7f0b004b;
		public static final int color_grey_888888 = 0x7f0b004c;
		public static final int color_grey_999999 = 0x7f0b004d;
		public static final int color_grey_ababab = 0x7f0b004e;
		public static final int color_message_default_bg = 0x7f0b004f;
		public static final int color_network_bar_bg_ee4b62 = 0x7f0b0050;
		public static final int color_red_ccfa3c55 = 0x7f0b0051;
		public static final int color_split_line_cccccc = 0x7f0b0052;
		public static final int color_split_line_d9d9d9 = 0x7f0b0053;
		public static final int color_yellow_796413 = 0x7f0b0054;
		public static final int color_yellow_b39729 = 0x7f0b0055;
		public static final int commonReminder = 0x7f0b0056;
		public static final int common_background_color = 0x7f0b0057;
		public static final int common_item_pressed_background_color = 0x7f0b0058;
		public static final int contact_add_friend_uncheck = 0x7f0b0059;
		public static final int contact_letter_idx_bg = 0x7f0b005a;
		public static final int contact_list_hover = 0x7f0b005b;
		public static final int contacts_letters_color = 0x7f0b005c;
		public static final int contents_text = 0x7f0b005d;
		public static final int correctAnswerColor = 0x7f0b005e;
		public static final int cover_text_shadow = 0x7f0b005f;
		public static final int create_topic_item_text = 0x7f0b0060;
		public static final int cyan = 0x7f0b0061;
		public static final int dark_gray = 0x7f0b0062;
		public static final int darkgray = 0x7f0b0063;
		public static final int devider_line = 0x7f0b0064;
		public static final int disabled = 0x7f0b0065;
		public static final int divide_light = 0x7f0b0066;
		public static final int encode_view = 0x7f0b0067;
		public static final int english_color = 0x7f0b0068;
		public static final int general_bg = 0x7f0b0069;
		public static final int geography_color = 0x7f0b006a;
		public static final int gray = 0x7f0b006b;
		public static final int gray7 = 0x7f0b006c;
		public static final int green = 0x7f0b006d;
		public static final int green1_color = 0x7f0b006e;
		public static final int green2_color = 0x7f0b006f;
		public static final int green_light = 0x7f0b0070;
		public static final int greeny = 0x7f0b0071;
		public static final int grey = 0x7f0b0072;
		public static final int grey1_color = 0x7f0b0073;
		public static final int grey1a_color = 0x7f0b0074;
		public static final int grey1b_color = 0x7f0b0075;
		public static final int grey1c_color = 0x7f0b0076;
		public static final int grey1d_color = 0x7f0b0077;
		public static final int grey2_color = 0x7f0b0078;
		public static final int grey4_color = 0x7f0b0079;
		public static final int grey_0 = 0x7f0b007a;
		public static final int grey_1 = 0x7f0b007b;
		public static final int grey_2 = 0x7f0b007c;
		public static final int grey_3 = 0x7f0b007d;
		public static final int grey_4 = 0x7f0b007e;
		public static final int grey_5 = 0x7f0b007f;
		public static final int grey_6 = 0x7f0b0080;
		public static final int grey_7 = 0x7f0b0081;
		public static final int grey_color_item = 0x7f0b0082;
		public static final int grid_line = 0x7f0b0083;
		public static final int half_gray = 0x7f0b0084;
		public static final int half_white = 0x7f0b0085;
		public static final int help_color = 0x7f0b0086;
		public static final int histry_color = 0x7f0b0087;
		public static final int im_list_select_hover = 0x7f0b0088;
		public static final int input_panel_text_color_757572 = 0x7f0b0089;
		public static final int isHoliday_BgColor = 0x7f0b008a;
		public static final int isPresentMonth_FontColor = 0x7f0b008b;
		public static final int isToday_BgColor = 0x7f0b008c;
		public static final int light_black = 0x7f0b008d;
		public static final int light_gary = 0x7f0b008e;
		public static final int light_gray = 0x7f0b008f;
		public static final int light_gray_1 = 0x7f0b0090;
		public static final int light_orange = 0x7f0b0091;
		public static final int lightgray = 0x7f0b0092;
		public static final int link = 0x7f0b0093;
		public static final int listHintColor = 0x7f0b0094;
		public static final int listInfoColor = 0x7f0b0095;
		public static final int listTextColor = 0x7f0b0096;
		public static final int list_item_bg_normal = 0x7f0b0097;
		public static final int list_item_bg_pressed = 0x7f0b0098;
		public static final int list_view_divider_bg = 0x7f0b0099;
		public static final int login_font_color_01 = 0x7f0b009a;
		public static final int login_font_color_02 = 0x7f0b009b;
		public static final int magenta = 0x7f0b009c;
		public static final int main_tab_bg = 0x7f0b009d;
		public static final int math_color = 0x7f0b009e;
		public static final int new_color = 0x7f0b009f;
		public static final int number_one_color = 0x7f0b00a0;
		public static final int parent_topic_color = 0x7f0b00a1;
		public static final int physics_color = 0x7f0b00a2;
		public static final int pimple_border = 0x7f0b00a3;
		public static final int playback_indicator = 0x7f0b00a4;
		public static final int politics_color = 0x7f0b00a5;
		public static final int possible_result_points = 0x7f0b00a6;
		public static final int press_mask = 0x7f0b00a7;
		public static final int processTextColor = 0x7f0b00a8;
		public static final int progressTitleColor = 0x7f0b00a9;
		public static final int progressWrongEndColor = 0x7f0b00aa;
		public static final int progressWrongStartColor = 0x7f0b00ab;
		public static final int public_class_bg_and_divide_line_color = 0x7f0b00ac;
		public static final int public_class_normal = 0x7f0b00ad;
		public static final int public_class_pressed = 0x7f0b00ae;
		public static final int radiobutton_bottom_normal_color = 0x7f0b00af;
		public static final int radiobutton_bottom_selector_color = 0x7f0b00b0;
		public static final int radiobutton_bottom_topic_subject = 0x7f0b00b1;
		public static final int ranking_mask = 0x7f0b00b2;
		public static final int red = 0x7f0b00b3;
		public static final int register_qq_color = 0x7f0b00b4;
		public static final int register_text_color = 0x7f0b00b5;
		public static final int result_minor_text = 0x7f0b00b6;
		public static final int result_points = 0x7f0b00b7;
		public static final int result_text = 0x7f0b00b8;
		public static final int result_view = 0x7f0b00b9;
		public static final int selecte_topic_tips_color = 0x7f0b00ba;
		public static final int selected_topic_color = 0x7f0b00bb;
		public static final int selection_border = 0x7f0b00bc;
		public static final int silver = 0x7f0b00bd;
		public static final int spb_default_color = 0x7f0b00be;
		public static final int specialReminder = 0x7f0b00bf;
		public static final int split_line_grey_color_d9d9d9 = 0x7f0b00c0;
		public static final int status_text = 0x7f0b00c1;
		public static final int tabBackgroundColor = 0x7f0b00c2;
		public static final int tag_text_color = 0x7f0b00c3;
		public static final int test_color = 0x7f0b00c4;
		public static final int text_analyse_report_number = 0x7f0b00c5;
		public static final int text_analyse_report_top = 0x7f0b00c6;
		public static final int text_clear_color_96 = 0x7f0b00c7;
		public static final int text_gray2 = 0x7f0b00c8;
		public static final int textview_topic_answer = 0x7f0b00c9;
		public static final int timecode = 0x7f0b00ca;
		public static final int timecode_shadow = 0x7f0b00cb;
		public static final int tint = 0x7f0b00cc;
		public static final int title = 0x7f0b00cd;
		public static final int title_background_color = 0x7f0b00ce;
		public static final int transgray = 0x7f0b00cf;
		public static final int translucent_background_50 = 0x7f0b00d0;
		public static final int translucent_background_80 = 0x7f0b00d1;
		public static final int transparent = 0x7f0b00d2;
		public static final int transparent2 = 0x7f0b00d3;
		public static final int transparent_background = 0x7f0b00d4;
		public static final int transparent_black = 0x7f0b00d5;
		public static final int transparent_black_30 = 0x7f0b00d6;
		public static final int transparent_black_40 = 0x7f0b00d7;
		public static final int transparent_black_85 = 0x7f0b00d8;
		public static final int twitter_blue = 0x7f0b00d9;
		public static final int unPresentMonth_FontColor = 0x7f0b00da;
		public static final int viewfinder_laser = 0x7f0b00db;
		public static final int viewfinder_mask = 0x7f0b00dc;
		public static final int w1_color = 0x7f0b00dd;
		public static final int w1a_color = 0x7f0b00de;
		public static final int w1b_color = 0x7f0b00df;
		public static final int w1c_color = 0x7f0b00e0;
		public static final int w1d_color = 0x7f0b00e1;
		public static final int w3_color = 0x7f0b00e2;
		public static final int w6_color = 0x7f0b00e3;
		public static final int w6e_color = 0x7f0b00e4;
		public static final int w6f_color = 0x7f0b00e5;
		public static final int waveform_selected = 0x7f0b00e6;
		public static final int waveform_unselected = 0x7f0b00e7;
		public static final int waveform_unselected_bkgnd_overlay = 0x7f0b00e8;
		public static final int web_browser_bottom_bg = 0x7f0b00e9;
		public static final int welcome_bottom_divider = 0x7f0b00ea;
		public static final int white = 0x7f0b00eb;
		public static final int windows_color = 0x7f0b00ec;
		public static final int y1_color = 0x7f0b00ed;
		public static final int y3c_color = 0x7f0b00ee;
		public static final int yellow = 0x7f0b00ef;

	}

	public static final class attr {
		public static final int rightPadding = 0x7f010000;

		public static final int tabBackgroundColor = 0x7f010001;

		/** border_color = 内部边框颜色 
         <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
         "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         "<code>#<i>aarrggbb</i></code>". 
         */
		public static final int border_color = 0x7f010003;

		/** 内边框宽度 */
		public static final int border_width = 0x7f010002;

		public static final int comboBoxHint = 0x7f010004;

		public static final int editTextHint = 0x7f010008;

		public static final int hintIcon = 0x7f01000a;

		public static final int hintSize = 0x7f010009;

		public static final int imputAble = 0x7f010007;

		public static final int select_icon = 0x7f010005;

		public static final int textSize = 0x7f010006;

		/** 指定圆形控件的内边框宽度 
         <p>Must be a dimension value, which is a floating point number appended with a
         unit such as <code>"<i>14.5</i>sp"</code>.
         Available units are: px (pixels), dp (density-independent pixels),
         sp (scaled pixels based on preferred font size), in (inches), and
         mm (millimeters). 
         */
		public static final int civ_border_width = 0x7f01000b;

		/** 指定圆形控件的内边框颜色 
         <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
         "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         "<code>#<i>aarrggbb</i></code>". 
         */
		public static final int civ_border_color = 0x7f01000c;

		/** For CircleImageView: Optional overlay in border color 
         <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>". 
         */
		public static final int civ_border_overlay = 0x7f01000d;

		/** Fill in solid color of background (behind default image) 
         <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
         "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         "<code>#<i>aarrggbb</i></code>". 
         */
		public static final int civ_fill_color = 0x7f01000e;

		/** Default image: Used at load-time, as well as Preview 
         <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
            or to a theme attribute in the form "<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>". 
         */
		public static final int exiv_default_image_res = 0x7f01000f;

		public static final int iscycle =0x7f010031;
		public static final int wheeltime=0x7f010032;
		public static final int indicatorposition=0x7f010033;

		public static final int  pstsTabPaddingLeftRight = 0x7f010016;
		public static final int  pstsUnderlineHeight = 0x7f010014;
		public static final int  pstsIndicatorHeight = 0x7f010013;
		public static final int  pstsDividerColor = 0x7f010012;
		public static final int  pstsScrollOffset = 0x7f010017;
		public static final int  pstsIndicatorColor = 0x7f010010;
		public static final int  pstsDividerPadding = 0x7f010015;
		public static final int  pstsUnderlineColor = 0x7f010011;
		public static final int  pstsTabBackground = 0x7f010018;
		public static final int  pstsShouldExpand = 0x7f010019;
		public static final int  pstsTextAllCaps = 0x7f01001a;
		public static final int  pstsTextColor = 0x7f01001b;
		public static final int  pstsTextColorSelector = 0x7f01001c;
		public static final int  pstsTextMargin = 0x7f01001d;

		/**
		 * A drawable to use as the background of the Refreshable View
		 */
		public static final int ptrRefreshableViewBackground = 0x7f01001e;

		public static final int ptrHeaderBackground = 0x7f01001f;

		 public static final int ptrHeaderTextColor =0x7f010020;

		public static final int ptrHeaderSubTextColor = 0x7f010021;

		/**
		 * <p>
		 * Define the display mode which PullToRefresh starts in.
		 * </p>
		 */
		public static final int ptrMode = 0x7f010022;

		public static final int ptrShowIndicator = 0x7f010023;

		/**
		 * A drawable to over-ride the one that is selected by default. <br/>
		 * <br/>
		 * You can use the more-specific attributes
		 * {@link R.attr#ptrDrawableStart} and {@link R.attr#ptrDrawableEnd} if
		 * you want to change the drawable for the current Scroll Direction.
		 */
		public static final int ptrDrawable = 0x7f010024;

		public static final int ptrDrawableStart = 0x7f010025;
		public static final int ptrDrawableEnd = 0x7f010026;

		/**
		 * Whether Android's built-in Over Scroll should be utilised for Pull to
		 * Refresh.
		 */
		public static final int ptrOverScroll = 0x7f010027;

		public static final int ptrHeaderTextAppearance = 0x7f010028;
		public static final int ptrSubHeaderTextAppearance = 0x7f010029;

		public static final int ptrAnimationStyle = 0x7f01002a;
		public static final int ptrScrollingWhileRefreshingEnabled =0x7f01002b;

		public static final int ptrListViewExtrasEnabled =0x7f01002c;

		/**
		 * Whether the Drawable should be continually rotated as you pull. This only
		 * takes effect when using the 'Rotate' Animation Style.
		 */
		public static final int ptrRotateDrawableWhilePulling =0x7f01002d;

		public static final int ptrAdapterViewBackground =0x7f01002e;
		public static final int ptrDrawableTop = 0x7f01002f;
		public static final int ptrDrawableBottom = 0x7f010030;

		public static final int trangle_subject_text_size=0x7f010034;
		public static final int trangle_subject_text_color=0x7f010035;
		public static final int trangle_width=0x7f010036;
	}
}
