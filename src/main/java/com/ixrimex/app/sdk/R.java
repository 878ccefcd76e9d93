package com.ixrimex.app.sdk;

public final class R {

    public static final class anim {
        public static final int push_bottom_in = 2130968582;
        public static final int push_bottom_out = 2130968583;
        public static final int push_left_in = 2130968584;
        public static final int push_left_out = 2130968585;
        public static final int push_right_in = 2130968586;
        public static final int push_right_out = 2130968587;
        public static final int push_top_in = 2130968588;
        public static final int push_top_out = 2130968589;
        public static final int push_up_in = 2130968590;
        public static final int push_up_out = 2130968591;
    }

    public static final class color {
        public static final int backColor = 2131230733;
        public static final int bg = 2131230738;
        public static final int bg_bottomll = 2131230741;
        public static final int bg_calendar = 2131230740;
        public static final int bg_pay = 2131230739;
        public static final int black = 2131230720;
        public static final int black_black = 2131230749;
        public static final int blue = 2131230723;
        public static final int blue_laba = 2131230728;
        public static final int body_bg = 2131230757;
        public static final int button_bg_1 = 2131230750;
        public static final int button_bg_2 = 2131230751;
        public static final int button_bg_stroke = 2131230752;
        public static final int defaultTextColor = 2131230735;
        public static final int detail_bgColor = 2131230734;
        public static final int dim_blue_laba = 2131230729;
        public static final int dim_gray = 2131230737;
        public static final int dim_green = 2131230731;
        public static final int first_menu_bg_color = 2131230744;
        public static final int first_menu_bg_color_f = 2131230743;
        public static final int gray = 2131230721;
        public static final int gray_black = 2131230736;
        public static final int gray_light = 2131230724;
        public static final int green = 2131230730;
        public static final int image_bg_selected = 2131230753;
        public static final int item_bg = 2131230745;
        public static final int list_item_bg = 2131230746;
        public static final int list_item_bg_f = 2131230747;
        public static final int list_item_bg_n = 2131230748;
        public static final int orange = 2131230725;
        public static final int red = 2131230726;
        public static final int tab_tx_fcous = 2131230755;
        public static final int tab_tx_unfcous = 2131230754;
        public static final int talk_voice_close_bg = 2131230762;
        public static final int thme_gray = 2131230759;
        public static final int thme_green = 2131230758;
        public static final int thme_shallow_gray = 2131230760;
        public static final int thme_video_bg = 2131230761;
        public static final int title_bg = 2131230756;
        public static final int transcurent = 2131230742;
        public static final int transparent = 2131230732;
        public static final int white = 2131230722;
        public static final int yellow = 2131230727;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296256;
        public static final int activity_vertical_margin = 2131296257;
        public static final int button_margin = 2131296264;
        public static final int icon_img = 2131296263;
        public static final int img_height = 2131296258;
        public static final int img_height2 = 2131296262;
        public static final int img_width = 2131296259;
        public static final int img_width2 = 2131296261;
        public static final int list_padding = 2131296266;
        public static final int row_height = 2131296260;
        public static final int shadow_width = 2131296267;
        public static final int slidingmenu_offset = 2131296265;
    }

    public static final class drawable {
        public static final int back_icon = 2130837510;
        public static final int btn_icon_bg = 2130837513;
        public static final int button_bg = 2130837515;
        public static final int button_bg1 = 2130837516;
        public static final int button_bg2 = 2130837517;
        public static final int capture_icon = 2130837521;
        public static final int common_loading4 = 2130837553;
        public static final int common_loading4_0 = 2130837554;
        public static final int common_loading4_1 = 2130837555;
        public static final int common_loading4_10 = 2130837556;
        public static final int common_loading4_11 = 2130837557;
        public static final int common_loading4_2 = 2130837558;
        public static final int common_loading4_3 = 2130837559;
        public static final int common_loading4_4 = 2130837560;
        public static final int common_loading4_5 = 2130837561;
        public static final int common_loading4_6 = 2130837562;
        public static final int common_loading4_7 = 2130837563;
        public static final int common_loading4_8 = 2130837564;
        public static final int common_loading4_9 = 2130837565;
        public static final int huatong = 2130837616;
        public static final int ic_launcher = 2130837617;
        public static final int image_no = 2130837626;
        public static final int mediacontroller_bg = 2130837651;
        public static final int mediacontroller_pause01 = 2130837652;
        public static final int mediacontroller_pause02 = 2130837653;
        public static final int mediacontroller_pause_button = 2130837654;
        public static final int mediacontroller_play01 = 2130837655;
        public static final int mediacontroller_play02 = 2130837656;
        public static final int mediacontroller_play_button = 2130837657;
        public static final int mediacontroller_seekbar01 = 2130837658;
        public static final int mediacontroller_seekbar02 = 2130837659;
        public static final int play_icon = 2130837713;
        public static final int scrubber_control_disabled_holo = 2130837715;
        public static final int scrubber_control_focused_holo = 2130837716;
        public static final int scrubber_control_normal_holo = 2130837717;
        public static final int scrubber_control_pressed_holo = 2130837718;
        public static final int scrubber_control_selector_holo = 2130837719;
        public static final int scrubber_primary_holo = 2130837720;
        public static final int scrubber_progress_horizontal_holo_dark = 2130837721;
        public static final int scrubber_secondary_holo = 2130837722;
        public static final int scrubber_track_holo_dark = 2130837723;
        public static final int sound_open = 2130837741;
        public static final int talkback_124 = 2130837752;
    }

    public static final class id {
        public static final int btn = 2131034204;
        public static final int btn2 = 2131034207;
        public static final int imageView1 = 2131034205;
        public static final int mediacontroller_file_name = 2131034283;
        public static final int mediacontroller_play_pause = 2131034279;
        public static final int mediacontroller_seekbar = 2131034282;
        public static final int mediacontroller_time_current = 2131034280;
        public static final int mediacontroller_time_total = 2131034281;
        public static final int textView1 = 2131034206;
    }

    public static final class integer {
        public static final int icon_w = 2131361793;
        public static final int num_cols = 2131361792;
    }

    public static final class layout {
        public static final int btn_back_view_bg = 2130903047;
        public static final int btn_capture_view_bg = 2130903048;
        public static final int mediacontroller = 2130903075;
    }

    public static final class string {
        public static final int UMAppUpdate = 2131165302;
        public static final int UMBreak_Network = 2131165294;
        public static final int UMDialog_InstallAPK = 2131165306;
        public static final int UMGprsCondition = 2131165300;
        public static final int UMIgnore = 2131165304;
        public static final int UMNewVersion = 2131165296;
        public static final int UMNotNow = 2131165303;
        public static final int UMTargetSize = 2131165299;
        public static final int UMToast_IsUpdating = 2131165305;
        public static final int UMUpdateCheck = 2131165307;
        public static final int UMUpdateContent = 2131165297;
        public static final int UMUpdateNow = 2131165301;
        public static final int UMUpdateSize = 2131165298;
        public static final int UMUpdateTitle = 2131165295;
        public static final int action_settings = 2131165193;
        public static final int add = 2131165270;
        public static final int befermin = 2131165267;
        public static final int caidanlan = 2131165243;
        public static final int carlist_text_hint = 2131165276;
        public static final int carvideo_total = 2131165195;
        public static final int cheliang_xinxi_bu_zhengque = 2131165207;
        public static final int dakai_shengyin = 2131165233;
        public static final int data_query_fail = 2131165277;
        public static final int del = 2131165271;
        public static final int denglu = 2131165240;
        public static final int ditu = 2131165221;
        public static final int duankouhao = 2131165253;
        public static final int fanhui = 2131165242;
        public static final int fuwuqi_shezhi = 2131165251;
        public static final int gps_chelianwang_guanli_xitong = 2131165197;
        public static final int guanbi_shengyin = 2131165234;
        public static final int hd = 2131165194;
        public static final int hello_world = 2131165278;
        public static final int home = 2131165246;
        public static final int ip_yuming = 2131165252;
        public static final int jijiang_tuichu = 2131165208;
        public static final int jizhu_mima = 2131165241;
        public static final int just = 2131165266;
        public static final int lixian = 2131165210;
        public static final int login_title = 2131165239;
        public static final int mima_buneng_kong = 2131165199;
        public static final int qing_charu_sd = 2131165215;
        public static final int qing_shuru_duankao = 2131165229;
        public static final int qing_shuru_mima = 2131165238;
        public static final int qing_shuru_zhanghao = 2131165237;
        public static final int qing_xuanze_dakai_shipin = 2131165214;
        public static final int qing_xuanze_tongdao = 2131165213;
        public static final int qing_xuanze_zuzijigou = 2131165224;
        public static final int qing_zai_shiping_jietu = 2131165216;
        public static final int qingjianchawangluo = 2131165265;
        public static final int qingshaohou = 2131165269;
        public static final int qita = 2131165244;
        public static final int queding = 2131165205;
        public static final int queding_yao_tuichu = 2131165204;
        public static final int quxiao = 2131165206;
        public static final int shebei_liebiao = 2131165245;
        public static final int shebei_xiaxian = 2131165219;
        public static final int shezhi = 2131165225;
        public static final int shezhi_baocun = 2131165230;
        public static final int shijian = 2131165222;
        public static final int shipin_zhuapai = 2131165235;
        public static final int shipingyuan_cuowu = 2131165220;
        public static final int shishi_shiping = 2131165212;
        public static final int sudu = 2131165223;
        public static final int suoyou = 2131165211;
        public static final int tab_dispatch = 2131165263;
        public static final int tab_image = 2131165261;
        public static final int tab_map = 2131165262;
        public static final int tab_talk = 2131165264;
        public static final int tab_video = 2131165260;
        public static final int tingzhi_shiping = 2131165232;
        public static final int tishi = 2131165203;
        public static final int today = 2131165268;
        public static final int tongdao = 2131165231;
        public static final int tupian_chakan = 2131165196;
        public static final int umeng_common_action_cancel = 2131165283;
        public static final int umeng_common_action_continue = 2131165282;
        public static final int umeng_common_action_info_exist = 2131165279;
        public static final int umeng_common_action_pause = 2131165281;
        public static final int umeng_common_download_failed = 2131165289;
        public static final int umeng_common_download_finish = 2131165290;
        public static final int umeng_common_download_notification_prefix = 2131165284;
        public static final int umeng_common_icon = 2131165293;
        public static final int umeng_common_info_interrupt = 2131165280;
        public static final int umeng_common_network_break_alert = 2131165288;
        public static final int umeng_common_patch_finish = 2131165291;
        public static final int umeng_common_pause_notification_prefix = 2131165285;
        public static final int umeng_common_silent_download_finish = 2131165292;
        public static final int umeng_common_start_download_notification = 2131165286;
        public static final int umeng_common_start_patch_notification = 2131165287;
        public static final int vitamio_videoview_error_button = 2131165272;
        public static final int vitamio_videoview_error_text_invalid_progressive_playback = 2131165274;
        public static final int vitamio_videoview_error_text_unknown = 2131165275;
        public static final int vitamio_videoview_error_title = 2131165273;
        public static final int wangluo_leixing = 2131165254;
        public static final int wangluo_leixing1 = 2131165226;
        public static final int wangluo_leixing2 = 2131165227;
        public static final int wangluo_leixing3 = 2131165228;
        public static final int weizhi = 2131165250;
        public static final int wu_tupian_xiala_shuaxin = 2131165248;
        public static final int wuxiao_yonghu = 2131165201;
        public static final int xlistview_footer_hint_loadall = 2131165192;
        public static final int xlistview_footer_hint_nodata = 2131165191;
        public static final int xlistview_footer_hint_normal = 2131165189;
        public static final int xlistview_footer_hint_ready = 2131165190;
        public static final int xlistview_header_hint_loading = 2131165187;
        public static final int xlistview_header_hint_normal = 2131165185;
        public static final int xlistview_header_hint_ready = 2131165186;
        public static final int xlistview_header_last_time = 2131165188;
        public static final int yi_baocun_dao = 2131165217;
        public static final int yonghu_youxiaoqi_guoqi = 2131165202;
        public static final int yonghuming_buneng_kong = 2131165198;
        public static final int yonghuming_mima_cuowu = 2131165200;
        public static final int yuntai_kongzhi = 2131165236;
        public static final int zaixian = 2131165209;
        public static final int zhengzai_shuaxin_tupian = 2131165247;
        public static final int zhuangtai = 2131165249;
        public static final int zhuapai_jiange = 2131165258;
        public static final int zhuapai_jiange_unit = 2131165259;
        public static final int zhuapai_shezhi = 2131165255;
        public static final int zhuapai_zhangshu = 2131165256;
        public static final int zhuapai_zhangshu_uint = 2131165257;
        public static final int zuoyou_huodong_tongdao = 2131165218;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099655;
        public static final int AppTheme = 2131099656;
        public static final int MediaController_SeekBar = 2131099657;
        public static final int MediaController_Text = 2131099658;
    }
}
