package com.dralabex.map.share;

public final class R {
    public static final class color {
        public static final int twoshare_color = 2131100395;
        public static final int umeng_socialize_color_group = 2131100396;
        public static final int umeng_socialize_comments_bg = 2131100397;
        public static final int umeng_socialize_divider = 2131100398;
        public static final int umeng_socialize_edit_bg = 2131100399;
        public static final int umeng_socialize_grid_divider_line = 2131100400;
        public static final int umeng_socialize_list_item_bgcolor = 2131100401;
        public static final int umeng_socialize_list_item_textcolor = 2131100402;
        public static final int umeng_socialize_shareactivity = 2131100403;
        public static final int umeng_socialize_shareactivitydefault = 2131100404;
        public static final int umeng_socialize_text_friends_list = 2131100405;
        public static final int umeng_socialize_text_share_content = 2131100406;
        public static final int umeng_socialize_text_time = 2131100407;
        public static final int umeng_socialize_text_title = 2131100408;
        public static final int umeng_socialize_text_ucenter = 2131100409;
        public static final int umeng_socialize_ucenter_bg = 2131100410;
        public static final int umeng_socialize_web_bg = 2131100411;

        private color() {}
    }
    public static final class dimen {
        public static final int alphabet_size = 2131165268;
        public static final int share_cancel_height = 2131165816;
        public static final int share_item_height = 2131165817;
        public static final int umeng_socialize_pad_window_height = 2131165854;
        public static final int umeng_socialize_pad_window_width = 2131165855;

        private dimen() {}
    }
    public static final class drawable {
        public static final int bg_share_background = 2131230983;
        public static final int bg_share_paste = 2131230984;
        public static final int bg_share_weixintip = 2131230985;
        public static final int btn_home_selector = 2131231000;
        public static final int com_facebook_close = 2131231019;
        public static final int ic_cancel = 2131231242;
        public static final int instagram = 2131231624;
        public static final int instagram_icon_selector = 2131231625;
        public static final int instagram_press = 2131231626;
        public static final int pinterest = 2131231906;
        public static final int pinterest_icon_selector = 2131231907;
        public static final int pinterest_press = 2131231908;
        public static final int retry_btn_default = 2131231916;
        public static final int retry_btn_press = 2131231917;
        public static final int retry_btn_selector = 2131231918;
        public static final int select_more = 2131231925;
        public static final int selector_chat_group = 2131231985;
        public static final int selector_copy_latlng = 2131231986;
        public static final int selector_copy_link = 2131231987;
        public static final int selector_facebook = 2131232001;
        public static final int selector_qq = 2131232042;
        public static final int selector_sina = 2131232047;
        public static final int selector_twitter = 2131232052;
        public static final int selector_wechat = 2131232056;
        public static final int selector_wechat_moment = 2131232057;
        public static final int share_chat_group_normal = 2131232164;
        public static final int share_chat_group_pressed = 2131232165;
        public static final int share_copy_lat_lng_normal = 2131232166;
        public static final int share_copy_lat_lng_pressed = 2131232167;
        public static final int share_copy_link_normal = 2131232169;
        public static final int share_copy_link_pressed = 2131232170;
        public static final int share_facebook_normal = 2131232173;
        public static final int share_facebook_pressed = 2131232174;
        public static final int share_line = 2131232176;
        public static final int share_more_normal = 2131232179;
        public static final int share_more_pressed = 2131232180;
        public static final int share_qq_normal = 2131232181;
        public static final int share_qq_pressed = 2131232182;
        public static final int share_twitter_normal = 2131232186;
        public static final int share_twitter_pressed = 2131232187;
        public static final int share_wechat_moment_normal = 2131232190;
        public static final int share_wechat_moment_pressed = 2131232191;
        public static final int share_wechat_normal = 2131232192;
        public static final int share_wechat_pressed = 2131232193;
        public static final int share_weibo_normal = 2131232194;
        public static final int share_weibo_pressed = 2131232195;
        public static final int sharecopy_img = 2131232196;
        public static final int umeng_socialize_back_icon = 2131232327;
        public static final int umeng_socialize_btn_bg = 2131232329;
        public static final int umeng_socialize_copy = 2131232330;
        public static final int umeng_socialize_copyurl = 2131232331;
        public static final int umeng_socialize_delete = 2131232332;
        public static final int umeng_socialize_edit_bg = 2131232333;
        public static final int umeng_socialize_fav = 2131232334;
        public static final int umeng_socialize_fbmessage = 2131232335;
        public static final int umeng_socialize_instagram = 2131232336;
        public static final int umeng_socialize_menu_default = 2131232337;
        public static final int umeng_socialize_more = 2131232338;
        public static final int umeng_socialize_qq = 2131232339;
        public static final int umeng_socialize_qq_on = 2131232340;
        public static final int umeng_socialize_qq_on_pressed = 2131232341;
        public static final int umeng_socialize_qq_on_selector = 2131232342;
        public static final int umeng_socialize_qzone = 2131232343;
        public static final int umeng_socialize_qzone_on = 2131232344;
        public static final int umeng_socialize_qzone_on_pressed = 2131232345;
        public static final int umeng_socialize_qzone_on_selector = 2131232346;
        public static final int umeng_socialize_sina = 2131232350;
        public static final int umeng_socialize_sina_on = 2131232351;
        public static final int umeng_socialize_sina_on_pressed = 2131232352;
        public static final int umeng_socialize_sina_on_selector = 2131232353;
        public static final int umeng_socialize_twitter = 2131232354;
        public static final int umeng_socialize_wechat = 2131232355;
        public static final int umeng_socialize_wechat_pressed = 2131232356;
        public static final int umeng_socialize_wechat_selector = 2131232357;
        public static final int umeng_socialize_wxcircle = 2131232358;
        public static final int umeng_socialize_wxcircle_pressed = 2131232359;
        public static final int umeng_socialize_wxcircle_selector = 2131232360;
        public static final int weibosdk_common_shadow_top = 2131232367;
        public static final int weibosdk_empty_failed = 2131232368;

        private drawable() {}
    }
    public static final class id {
        public static final int cancel = 2131296624;
        public static final int com_facebook_fragment_container = 2131296750;
        public static final int com_facebook_login_activity_progress_bar = 2131296751;
        public static final int content = 2131296785;
        public static final int content_view = 2131296797;
        public static final int copy_hint = 2131296806;
        public static final int img_close = 2131297191;
        public static final int ivPoster = 2131297301;
        public static final int line = 2131297505;
        public static final int paste_text = 2131297810;
        public static final int progress_bar_parent = 2131297920;
        public static final int root = 2131298071;
        public static final int rootview = 2131298077;
        public static final int share_img = 2131298218;
        public static final int share_item = 2131298219;
        public static final int share_rv = 2131298220;
        public static final int share_text_hint = 2131298221;
        public static final int title = 2131298464;
        public static final int umeng_back = 2131298850;
        public static final int umeng_del = 2131298851;
        public static final int umeng_image_edge = 2131298852;
        public static final int umeng_share_btn = 2131298853;
        public static final int umeng_share_icon = 2131298854;
        public static final int umeng_socialize_follow = 2131298855;
        public static final int umeng_socialize_follow_check = 2131298856;
        public static final int umeng_socialize_share_bottom_area = 2131298857;
        public static final int umeng_socialize_share_edittext = 2131298858;
        public static final int umeng_socialize_share_titlebar = 2131298859;
        public static final int umeng_socialize_share_word_num = 2131298860;
        public static final int umeng_socialize_titlebar = 2131298861;
        public static final int umeng_title = 2131298862;
        public static final int umeng_web_title = 2131298863;
        public static final int webView = 2131298968;
        public static final int weixin_friend_share = 2131298978;
        public static final int weixin_share = 2131298979;

        private id() {}
    }
    public static final class layout {
        public static final int com_facebook_activity_layout = 2131492993;
        public static final int com_facebook_login_fragment = 2131492994;
        public static final int dialog_sharecontent = 2131493100;
        public static final int dialog_shareplugin = 2131493101;
        public static final int dialog_sharescreen = 2131493102;
        public static final int item_share_plugin = 2131493455;
        public static final int umeng_socialize_oauth_dialog = 2131493643;
        public static final int umeng_socialize_share = 2131493644;

        private layout() {}
    }
    public static final class string {
        public static final int auth_cancel = 2131820634;
        public static final int auth_failed = 2131820635;
        public static final int authorizing_error = 2131820636;
        public static final int authorizing_failed = 2131820637;
        public static final int authorizing_success = 2131820638;
        public static final int com_facebook_image_download_unknown_error = 2131820808;
        public static final int com_facebook_internet_permission_error_message = 2131820809;
        public static final int com_facebook_internet_permission_error_title = 2131820810;
        public static final int com_facebook_like_button_liked = 2131820811;
        public static final int com_facebook_like_button_not_liked = 2131820812;
        public static final int com_facebook_loading = 2131820813;
        public static final int com_facebook_loginview_cancel_action = 2131820814;
        public static final int com_facebook_loginview_log_in_button = 2131820815;
        public static final int com_facebook_loginview_log_in_button_long = 2131820816;
        public static final int com_facebook_loginview_log_out_action = 2131820817;
        public static final int com_facebook_loginview_log_out_button = 2131820818;
        public static final int com_facebook_loginview_logged_in_as = 2131820819;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131820820;
        public static final int com_facebook_send_button_text = 2131820821;
        public static final int com_facebook_share_button_text = 2131820822;
        public static final int com_facebook_tooltip_default = 2131820823;
        public static final int copied = 2131820935;
        public static final int copy_latlng = 2131820937;
        public static final int copy_link = 2131820938;
        public static final int copy_share_content = 2131820939;
        public static final int facebook = 2131821083;
        public static final int instagram = 2131821172;
        public static final int more = 2131821429;
        public static final int not_install_facebook = 2131821494;
        public static final int not_install_instagram = 2131821495;
        public static final int not_install_pinterest = 2131821496;
        public static final int not_install_qq = 2131821497;
        public static final int not_install_twitter = 2131821498;
        public static final int not_install_wechat = 2131821499;
        public static final int not_install_weibo = 2131821500;
        public static final int pinterest = 2131821621;
        public static final int qq = 2131821638;
        public static final int qqzone = 2131821639;
        public static final int screenshot_share = 2131821678;
        public static final int share = 2131821794;
        public static final int share_content_title = 2131821795;
        public static final int share_net_error_message = 2131821801;
        public static final int share_paste = 2131821802;
        public static final int share_weixin_friend = 2131821809;
        public static final int share_weixin_moment = 2131821810;
        public static final int sharing_error = 2131821811;
        public static final int sharing_failed = 2131821812;
        public static final int sharing_success = 2131821813;
        public static final int stop_authorizing = 2131821844;
        public static final int stop_sharing = 2131821845;
        public static final int twitter = 2131821889;
        public static final int umeng_example_home_btn_plus = 2131821890;
        public static final int umeng_socialize_cancel_btn_str = 2131821891;
        public static final int umeng_socialize_content_hint = 2131821892;
        public static final int umeng_socialize_female = 2131821893;
        public static final int umeng_socialize_mail = 2131821894;
        public static final int umeng_socialize_male = 2131821895;
        public static final int umeng_socialize_send_btn_str = 2131821896;
        public static final int umeng_socialize_share = 2131821897;
        public static final int umeng_socialize_sina = 2131821904;
        public static final int umeng_socialize_sms = 2131821905;
        public static final int umeng_socialize_text_add_custom_platform = 2131821906;
        public static final int umeng_socialize_text_alipay_key = 2131821907;
        public static final int umeng_socialize_text_dingding_key = 2131821908;
        public static final int umeng_socialize_text_douban_key = 2131821909;
        public static final int umeng_socialize_text_dropbox_key = 2131821910;
        public static final int umeng_socialize_text_evernote_key = 2131821911;
        public static final int umeng_socialize_text_facebook_key = 2131821912;
        public static final int umeng_socialize_text_facebookmessager_key = 2131821913;
        public static final int umeng_socialize_text_flickr_key = 2131821914;
        public static final int umeng_socialize_text_foursquare_key = 2131821915;
        public static final int umeng_socialize_text_googleplus_key = 2131821916;
        public static final int umeng_socialize_text_instagram_key = 2131821917;
        public static final int umeng_socialize_text_kakao_key = 2131821918;
        public static final int umeng_socialize_text_laiwangdynamic_key = 2131821919;
        public static final int umeng_socialize_text_line_key = 2131821920;
        public static final int umeng_socialize_text_linkedin_key = 2131821921;
        public static final int umeng_socialize_text_more_key = 2131821922;
        public static final int umeng_socialize_text_pinterest_key = 2131821923;
        public static final int umeng_socialize_text_pocket_key = 2131821924;
        public static final int umeng_socialize_text_qq_key = 2131821925;
        public static final int umeng_socialize_text_qq_zone_key = 2131821926;
        public static final int umeng_socialize_text_renren_key = 2131821927;
        public static final int umeng_socialize_text_sina_key = 2131821928;
        public static final int umeng_socialize_text_tencent_key = 2131821929;
        public static final int umeng_socialize_text_tumblr_key = 2131821930;
        public static final int umeng_socialize_text_twitter_key = 2131821931;
        public static final int umeng_socialize_text_vkontakte_key = 2131821932;
        public static final int umeng_socialize_text_waitting_share = 2131821933;
        public static final int umeng_socialize_text_weixin_circle_key = 2131821934;
        public static final int umeng_socialize_text_weixin_fav_key = 2131821935;
        public static final int umeng_socialize_text_weixin_key = 2131821936;
        public static final int umeng_socialize_text_wenxin_fav = 2131821937;
        public static final int umeng_socialize_text_whatsapp_key = 2131821938;
        public static final int umeng_socialize_text_ydnote_key = 2131821939;
        public static final int umeng_socialize_text_yixin_key = 2131821940;
        public static final int umeng_socialize_text_yixincircle_key = 2131821941;
        public static final int wechat = 2131822014;
        public static final int wechat_circle = 2131822019;
        public static final int wechat_mini_pro_no_install = 2131822020;
        public static final int wechat_share_no_install = 2131822021;
        public static final int weibo = 2131822022;

        private string() {}
    }
    public static final class style {
        public static final int ACPLDialog = 2131886080;
        public static final int DialogTransparentBG = 2131886393;
        public static final int DialogTransparentTwoShare = 2131886394;
        public static final int Theme_UMDefault = 2131886820;
        public static final int Theme_UMDialog = 2131886821;
        public static final int TransparentDialog_Color = 2131886937;
        public static final int umeng_socialize_action_bar_item_im = 2131887319;
        public static final int umeng_socialize_action_bar_item_tv = 2131887320;
        public static final int umeng_socialize_action_bar_itemlayout = 2131887321;
        public static final int umeng_socialize_divider = 2131887322;
        public static final int umeng_socialize_edit_padding = 2131887323;
        public static final int umeng_socialize_list_item = 2131887324;
        public static final int umeng_socialize_popup_dialog = 2131887325;

        private style() {}
    }
    public static final class xml {
        public static final int filepaths = 2132017154;

        private xml() {}
    }
}
