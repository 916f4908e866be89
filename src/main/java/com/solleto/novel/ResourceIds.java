/*
 * Gives integer identifiers named names, grouped into nested holder classes named after Android
 * resource kinds, so other code can refer to an entry by a qualified name such as
 * ResourceIds.color.background instead of a bare number. Nothing here runs. The outer class and
 * every nested holder have only a private constructor and static fields, so no instances exist,
 * and the one shared mutable object is the array in styleable. Every int field is a compile-time
 * constant, which Java copies into each class that reads it, so a changed value reaches callers
 * only after they are recompiled.
 */
package com.solleto.novel;

/**
 * Being final with only a private constructor, the class can be neither subclassed nor
 * instantiated. It acts purely as a namespace, and callers reach each constant through a two-level
 * name like ResourceIds.id.toolbar.
 */
public final class ResourceIds {
    /**
     * As the only constructor, it is private. That also suppresses the public no-argument
     * constructor Java would otherwise add, so new ResourceIds() does not compile outside this
     * class.
     */
    private ResourceIds() {}

    /**
     * Holds flag identifiers. bool is not a Java keyword or primitive, so the lowercase class name
     * is legal. Its fields are int identifiers, not truth values, and Java rejects an int where a
     * boolean is expected.
     */
    public static final class bool {
        /**
         * Like every nested holder below, this one has only a private constructor, so the nested
         * class is never instantiated either. No object is needed anyway, since every field is
         * static.
         */
        private bool() {}
        /**
         * These two are neighbours, 2130968582 and 2130968583, and they are the smallest values in
         * the file. Each names a flag entry rather than holding the flag's state.
         */
        public static final int ga_autoActivityTracking = 2130968582;
        public static final int ga_reportUncaughtExceptions = 2130968583;
    }

    /**
     * Holds identifiers for color entries. Names mix snake_case (bottom_button_text) and camelCase
     * (colorPrimary, buttonSelected), and Java matches field names exactly, so each must be
     * written as declared. Several names here recur in other holders with different values.
     */
    public static final class color {
        private color() {}
        public static final int actionbar_button = 2131034139;
        public static final int background = 2131034142;
        /**
         * The value is not a color: 2131034147 identifies the entry named black and says nothing
         * about its shade, and the same holds for every field in this holder.
         */
        public static final int black = 2131034147;
        public static final int bottom_button_text = 2131034149;
        public static final int bottom_button_text_disabled = 2131034150;
        public static final int button = 2131034161;
        public static final int buttonSelected = 2131034162;
        public static final int button_text_color_selector = 2131034165;
        public static final int captionBar = 2131034168;
        public static final int clear = 2131034173;
        public static final int colorButtonStroke = 2131034174;
        public static final int colorButtonStrokeSelected = 2131034175;
        public static final int colorOnPrimary = 2131034176;
        public static final int colorOnSecondary = 2131034177;
        public static final int colorPrimary = 2131034178;
        public static final int colorSecondary = 2131034179;
        public static final int dark_accent = 2131034191;
        public static final int dark_bg = 2131034192;
        public static final int dark_txt = 2131034193;
        public static final int delete = 2131034194;
        public static final int error = 2131034237;
        public static final int gray = 2131034242;
        public static final int ic_launcher_background = 2131034245;
        public static final int launcher_color = 2131034246;
        public static final int listBadgeBackground = 2131034247;
        public static final int listBadgeText = 2131034248;
        public static final int listChildBackground = 2131034249;
        public static final int list_item = 2131034250;
        public static final int list_item_delete = 2131034251;
        public static final int list_item_read = 2131034252;
        /**
         * The novel_body_theme fields form uneven groups. black has bg, link and text. green,
         * white and yellow have only bg and text. A single common_link belongs to no one theme.
         * Java cannot choose a field from a built-up string such as green plus link without
         * reflection, and there is no green link field to find.
         */
        public static final int novel_body_theme_black_bg = 2131034909;
        public static final int novel_body_theme_black_link = 2131034910;
        public static final int novel_body_theme_black_text = 2131034911;
        public static final int novel_body_theme_common_link = 2131034912;
        public static final int novel_body_theme_green_bg = 2131034913;
        public static final int novel_body_theme_green_text = 2131034914;
        public static final int novel_body_theme_white_bg = 2131034915;
        public static final int novel_body_theme_white_text = 2131034916;
        public static final int novel_body_theme_yellow_bg = 2131034917;
        public static final int novel_body_theme_yellow_text = 2131034918;
        public static final int onButton = 2131034919;
        public static final int onButtonSelected = 2131034920;
        public static final int onCaptionBar = 2131034921;
        public static final int progressDark = 2131034931;
        public static final int read = 2131034932;
        /**
         * scrollbar is also declared in drawable, as 2131165487 against 2131034935 here. Each
         * lives in its own holder, so the unqualified name is ambiguous only when both are brought
         * in by static imports. Because both are plain int, picking the wrong holder compiles and
         * silently yields an id of the other kind.
         */
        public static final int scrollbar = 2131034935;
        /**
         * Here the variant is spelled scrollbarAlt, while drawable spells its variant
         * scrollbar_alt. Neither spelling exists in the other holder, so copying a name across
         * holders fails to compile rather than falling back.
         */
        public static final int scrollbarAlt = 2131034936;
        public static final int sheet_button_background = 2131034941;
        /**
         * text also appears in id as 2131231609. Only the holder prefix tells the two apart, and
         * passing the color one where a view id is expected compiles without complaint.
         */
        public static final int text = 2131034948;
        public static final int textNoCache = 2131034949;
        /**
         * webview_color also appears in drawable, with the value 2131165495 against 2131034952
         * here. Changing one leaves the other untouched.
         */
        public static final int webview_color = 2131034952;
        public static final int white_txt = 2131034953;
    }

    /**
     * Holds identifiers for dimension entries. Each value is an identifier, not a measurement:
     * list_item_height is 2131099829, a number far larger than any screen would be in pixels.
     * list_item_height_thin is the adjacent 2131099830, so a one-word slip in the name selects the
     * other entry without any compile error.
     */
    public static final class dimen {
        private dimen() {}
        public static final int activity_horizontal_margin = 2131099729;
        public static final int activity_vertical_margin = 2131099730;
        public static final int ad_height = 2131099731;
        public static final int ad_margin = 2131099732;
        public static final int ad_width = 2131099733;
        public static final int banner_margin = 2131099737;
        public static final int banner_margin_none = 2131099738;
        public static final int ep_list_v_margin = 2131099813;
        public static final int fab_margin = 2131099814;
        public static final int fontButtonTextSize = 2131099818;
        public static final int list_item_height = 2131099829;
        public static final int list_item_height_thin = 2131099830;
        public static final int novel_list_v_margin = 2131100470;
        public static final int send_text_height = 2131100479;
        public static final int text_margin = 2131100481;
    }

    /**
     * Holds identifiers for drawable entries. Many icon names share a pattern (an ic_baseline_
     * prefix, a word, a _24 suffix), but each is an independent constant. Nothing here derives one
     * name or value from another, so a new icon needs its own field.
     */
    public static final class drawable {
        private drawable() {}
        public static final int background_shadow = 2131165308;
        public static final int bg_selection_action = 2131165309;
        public static final int border_1 = 2131165310;
        public static final int children_count = 2131165319;
        public static final int ic_baseline_add_24 = 2131165356;
        public static final int ic_baseline_arrow_back_24 = 2131165357;
        public static final int ic_baseline_arrow_forward_24 = 2131165358;
        public static final int ic_baseline_arrow_right_24 = 2131165359;
        public static final int ic_baseline_bookmark_24 = 2131165360;
        public static final int ic_baseline_chevron_left_24 = 2131165361;
        public static final int ic_baseline_chevron_right_24 = 2131165362;
        public static final int ic_baseline_close_24 = 2131165363;
        public static final int ic_baseline_edit_24 = 2131165364;
        public static final int ic_baseline_home_24 = 2131165365;
        public static final int ic_baseline_menu_24 = 2131165366;
        public static final int ic_baseline_refresh_24 = 2131165367;
        public static final int ic_baseline_text_format_24 = 2131165368;
        public static final int ic_baseline_web_24 = 2131165369;
        public static final int ic_check_box_black_24dp = 2131165376;
        public static final int ic_check_box_outline_blank_black_24dp = 2131165377;
        public static final int ic_cloud_download_black_24dp = 2131165380;
        public static final int ic_do_not_disturb_red_24dp = 2131165381;
        public static final int ic_download = 2131165382;
        public static final int ic_folder_black_24dp = 2131165383;
        public static final int ic_folder_open_black_24dp = 2131165384;
        public static final int ic_launcher_foreground = 2131165387;
        public static final int ic_notification = 2131165395;
        public static final int ic_notification_alpha = 2131165396;
        public static final int ic_notify_app_v3 = 2131165397;
        public static final int ic_notify_cancel = 2131165398;
        public static final int ic_notify_download = 2131165399;
        public static final int ic_update = 2131165401;
        public static final int ic_update_download = 2131165402;
        public static final int ic_warning = 2131165403;
        public static final int image_not_found = 2131165404;
        public static final int img_text_pointer_head = 2131165405;
        public static final int img_text_pointer_tail = 2131165406;
        public static final int is_update = 2131165408;
        /**
         * This holder spells the variant scrollbar_alt at 2131165488, one above scrollbar. color
         * instead spells it scrollbarAlt.
         */
        public static final int scrollbar = 2131165487;
        public static final int scrollbar_alt = 2131165488;
        /**
         * unread also exists in id as 2131231669, against 2131165493 here. A call that expects a
         * view id will accept this drawable id, since both are int.
         */
        public static final int unread = 2131165493;
        public static final int webview_bg = 2131165494;
        public static final int webview_color = 2131165495;
    }

    /**
     * Holds identifiers for views and menu items, and it is the largest holder. Many entries
     * differ only in letter case or an underscore, so a name typed from memory can compile and
     * still point at a different entry.
     */
    public static final class id {
        private id() {}
        /**
         * The action_ entries begin at 2131230772, but the run has gaps: action_back is 2131230774
         * while action_copy_url is 2131230784. Adding one to an id does not in general give the
         * next listed name.
         */
        public static final int action_add = 2131230772;
        public static final int action_add_novel = 2131230773;
        public static final int action_back = 2131230774;
        public static final int action_copy_url = 2131230784;
        public static final int action_download = 2131230786;
        public static final int action_forward = 2131230787;
        public static final int action_help = 2131230788;
        public static final int action_layout_settings = 2131230790;
        public static final int action_load_bookmark = 2131230791;
        public static final int action_load_bookmark_next = 2131230792;
        public static final int action_name_settings = 2131230798;
        public static final int action_narou_check = 2131230799;
        public static final int action_narou_x_check = 2131230800;
        public static final int action_open_browser = 2131230801;
        public static final int action_open_settings = 2131230802;
        public static final int action_open_start = 2131230803;
        public static final int action_report = 2131230804;
        public static final int action_save_bookmark = 2131230805;
        public static final int action_set_start = 2131230806;
        public static final int action_settings = 2131230807;
        public static final int action_update = 2131230809;
        public static final int action_update_and_dl = 2131230810;
        public static final int adBoxBottom = 2131230813;
        public static final int adBoxBottomCover = 2131230814;
        public static final int adBoxTop = 2131230815;
        public static final int adBoxTopCover = 2131230816;
        public static final int admob_position = 2131230820;
        public static final int app_bar_layout = 2131230831;
        public static final int author = 2131230835;
        public static final int autoUpdate = 2131230840;
        public static final int auto_next_page = 2131230841;
        public static final int bgcolor = 2131230850;
        public static final int bgcolorPicker = 2131230851;
        public static final int bizudg = 2131230852;
        public static final int bizudm = 2131230853;
        public static final int body = 2131230855;
        public static final int bottomContainer = 2131230857;
        public static final int bottomMenu = 2131230858;
        public static final int bottomMenuSearch = 2131230859;
        public static final int bottomMenuShadow = 2131230860;
        public static final int browser_error = 2131230870;
        public static final int browser_version_warning = 2131230871;
        public static final int btn_box = 2131230872;
        public static final int btn_cancel = 2131230873;
        public static final int btn_close = 2131230874;
        public static final int btn_confirm = 2131230875;
        public static final int btn_expand = 2131230876;
        public static final int btn_finish = 2131230877;
        public static final int btn_finish_box = 2131230878;
        public static final int btn_next = 2131230879;
        public static final int btn_online_box = 2131230880;
        public static final int btn_open_index = 2131230881;
        public static final int btn_play = 2131230882;
        public static final int btn_settings = 2131230883;
        public static final int button1 = 2131230885;
        public static final int button2 = 2131230886;
        public static final int button3 = 2131230887;
        public static final int button_navigation = 2131230891;
        public static final int button_next = 2131230892;
        public static final int button_prev = 2131230893;
        public static final int cancel = 2131230896;
        public static final int cancelSearchButton = 2131230897;
        public static final int cancel_btn = 2131230898;
        public static final int changeEpFileDir = 2131230909;
        public static final int changeToFixDb = 2131230910;
        public static final int chapterTitle = 2131230911;
        public static final int checkBillingData = 2131230912;
        public static final int checkDbAndFile = 2131230913;
        /**
         * checkbox sits one line below at 2131230915, and this check_box is 2131230914. The two
         * names differ only by the underscore, so the compiler cannot catch a swap.
         */
        public static final int check_box = 2131230914;
        public static final int checkbox = 2131230915;
        public static final int childrenCount = 2131230917;
        public static final int clear_narou_check_1 = 2131230921;
        public static final int clear_narou_check_2 = 2131230922;
        /**
         * color_1 through color_4 happen to be consecutive, 2131230930 to 2131230933, with
         * color_default next at 2131230934. Code that steps by one over them works only because
         * these particular values line up; nothing declares them as a range.
         */
        public static final int color_1 = 2131230930;
        public static final int color_2 = 2131230931;
        public static final int color_3 = 2131230932;
        public static final int color_4 = 2131230933;
        public static final int color_default = 2131230934;
        public static final int commonList = 2131230937;
        public static final int conditionText = 2131230939;
        public static final int confirmBtn = 2131230940;
        public static final int content = 2131230944;
        public static final int convertDbToFile = 2131230948;
        public static final int convertDbToFileRetry = 2131230949;
        public static final int convertDbToOld = 2131230950;
        public static final int copy = 2131230952;
        public static final int custom_text_icon = 2131230967;
        public static final int dbMode = 2131230971;
        public static final int debug_info = 2131230972;
        public static final int debug_info15 = 2131230973;
        public static final int debug_info2 = 2131230974;
        public static final int debug_info3 = 2131230975;
        public static final int debug_info4 = 2131230976;
        public static final int debug_pixiv_api_status = 2131230977;
        public static final int debug_pixiv_login_check = 2131230978;
        public static final int debug_removeCookie = 2131230979;
        public static final int debug_reset_disable_suggest = 2131230980;
        public static final int debug_send_last_ad = 2131230981;
        public static final int debug_send_last_ad_reward = 2131230982;
        public static final int debug_userid = 2131230983;
        public static final int deleteEpDataFile = 2131230988;
        public static final int deleteFixDb = 2131230989;
        public static final int delete_bizudg = 2131230990;
        public static final int delete_bizudm = 2131230991;
        public static final int delete_klee = 2131230992;
        public static final int delete_kosugimaru = 2131230993;
        public static final int delete_notog = 2131230994;
        public static final int delete_notom = 2131230995;
        public static final int delete_old_font_file = 2131230996;
        public static final int dialogMessage = 2131231004;
        public static final int dirType = 2131231007;
        public static final int disable_minimum_update = 2131231013;
        public static final int disable_nagaoshi = 2131231014;
        public static final int disable_nav_button_on_touch = 2131231015;
        public static final int disable_pixiv_api = 2131231016;
        /**
         * There is no divider4. divider5 is 2131231022, directly after divider3 at 2131231021, so
         * the digit in the name does not track the value.
         */
        public static final int divider0 = 2131231018;
        public static final int divider1 = 2131231019;
        public static final int divider2 = 2131231020;
        public static final int divider3 = 2131231021;
        public static final int divider5 = 2131231022;
        public static final int dream_name = 2131231031;
        public static final int edit_author = 2131231038;
        public static final int edit_group = 2131231039;
        public static final int edit_series = 2131231041;
        public static final int edit_tag = 2131231042;
        public static final int edit_title = 2131231044;
        public static final int enableSkipSinglePageNovel = 2131231047;
        public static final int enable_analytics_checkbox = 2131231048;
        public static final int enable_auto_off_update_for_deleted_novel = 2131231049;
        public static final int enable_auto_update_alt = 2131231050;
        public static final int enable_auto_update_alt2 = 2131231051;
        public static final int enable_autoupdate = 2131231052;
        public static final int enable_check_update_date = 2131231053;
        public static final int enable_dark_theme = 2131231054;
        public static final int enable_debug_menu = 2131231055;
        public static final int enable_disableUpdateForMulti = 2131231056;
        public static final int enable_double_task = 2131231057;
        public static final int enable_eink_mode = 2131231058;
        public static final int enable_fast_scroll_ep = 2131231059;
        public static final int enable_flick = 2131231060;
        public static final int enable_force_cert = 2131231061;
        public static final int enable_forest_get_wv = 2131231062;
        public static final int enable_hide_toolbar = 2131231063;
        public static final int enable_input_activity = 2131231064;
        public static final int enable_keep_wakeup = 2131231065;
        public static final int enable_limit_ad_src = 2131231066;
        public static final int enable_list_fast_scroll = 2131231067;
        public static final int enable_move_ep_on_volume_key_scroll = 2131231068;
        public static final int enable_narou_api_for_old_data = 2131231069;
        public static final int enable_narou_open_browser = 2131231070;
        public static final int enable_noDlRead = 2131231071;
        public static final int enable_regist_hameln = 2131231072;
        public static final int enable_safe_ep_view2 = 2131231073;
        public static final int enable_scroll_save = 2131231074;
        public static final int enable_send_pixiv_err = 2131231075;
        public static final int enable_show_image = 2131231076;
        public static final int enable_show_start_page = 2131231077;
        public static final int enable_single_novel_dl_with_updated_page = 2131231078;
        public static final int enable_tategaki_view = 2131231079;
        public static final int enable_touch_scroll = 2131231080;
        public static final int enable_trim_novel_title = 2131231081;
        public static final int enable_update_btn = 2131231082;
        public static final int enable_volume_key_scroll = 2131231083;
        public static final int enable_volume_key_scroll_reverse = 2131231084;
        public static final int enable_webview_dl_timeout_long = 2131231085;
        public static final int enable_zoom = 2131231086;
        public static final int ep_list_color = 2131231093;
        public static final int ep_list_meta_size = 2131231094;
        public static final int ep_list_show_min = 2131231095;
        public static final int episodeViewTimeout = 2131231096;
        public static final int episode_list = 2131231097;
        public static final int errorMessage = 2131231098;
        public static final int exContent = 2131231100;
        public static final int exportHtmlNarou = 2131231104;
        public static final int exportHtmlNarouSimple = 2131231105;
        public static final int fetchButton = 2131231107;
        public static final int findClose = 2131231112;
        public static final int findNext = 2131231113;
        public static final int findPrev = 2131231114;
        public static final int fixDb = 2131231120;
        public static final int fixLoadBkZip = 2131231121;
        public static final int fixNoUseData = 2131231122;
        public static final int fix_group_slash_to_div = 2131231123;
        public static final int fix_old_data_pixiv_series = 2131231124;
        public static final int fixedDbStatus = 2131231126;
        public static final int flick_direction = 2131231129;
        public static final int flick_distance = 2131231130;
        public static final int folder_num = 2131231133;
        public static final int font_setting_group = 2131231134;
        public static final int font_size_bar = 2131231135;
        public static final int fragment = 2131231137;
        public static final int fragment_container = 2131231138;
        public static final int full_cover = 2131231141;
        public static final int goBack = 2131231146;
        public static final int goNext = 2131231147;
        public static final int group = 2131231152;
        /**
         * group is 2131231152 and group1 to group5 follow as 2131231153 to 2131231157. group
         * itself is a separate entry, not group0.
         */
        public static final int group1 = 2131231153;
        public static final int group2 = 2131231154;
        public static final int group3 = 2131231155;
        public static final int group4 = 2131231156;
        public static final int group5 = 2131231157;
        public static final int help_timeout = 2131231162;
        public static final int icon = 2131231172;
        public static final int iconView = 2131231173;
        public static final int ignore_alphapolis_free = 2131231180;
        public static final int input_text = 2131231186;
        public static final int isUpdate = 2131231190;
        public static final int klee = 2131231196;
        public static final int kosugimaru = 2131231197;
        /**
         * In the label block, values climb in character-by-character name order, not by the number
         * in the name. label1 is 2131231198 and label100 is 2131231199, but label2 is 2131231210,
         * because 100 sorts before 2 as text.
         */
        public static final int label1 = 2131231198;
        public static final int label100 = 2131231199;
        public static final int label101 = 2131231200;
        public static final int label102 = 2131231201;
        public static final int label103 = 2131231202;
        public static final int label104 = 2131231203;
        public static final int label105 = 2131231204;
        public static final int label106 = 2131231205;
        public static final int label107 = 2131231206;
        public static final int label110 = 2131231207;
        public static final int label115 = 2131231208;
        public static final int label151 = 2131231209;
        public static final int label2 = 2131231210;
        public static final int label3 = 2131231211;
        public static final int label4 = 2131231212;
        public static final int label5 = 2131231213;
        public static final int label53 = 2131231214;
        public static final int label54 = 2131231215;
        public static final int label542 = 2131231216;
        public static final int label543 = 2131231217;
        public static final int label544 = 2131231218;
        public static final int label7 = 2131231219;
        public static final int label71 = 2131231220;
        public static final int label713 = 2131231221;
        public static final int label8 = 2131231222;
        public static final int label9 = 2131231223;
        /**
         * labelGroup (2131231224) and label_group (2131231235) are distinct entries that differ
         * only by case and an underscore.
         */
        public static final int labelGroup = 2131231224;
        public static final int label_author = 2131231225;
        public static final int label_autoupdate = 2131231226;
        public static final int label_bizudg = 2131231227;
        public static final int label_bizudm = 2131231228;
        public static final int label_distance = 2131231229;
        public static final int label_dream_name = 2131231230;
        public static final int label_enable_touch_scroll = 2131231231;
        public static final int label_episodeViewTimeout = 2131231232;
        public static final int label_episodeViewWait = 2131231233;
        public static final int label_episodeViewWait2 = 2131231234;
        public static final int label_group = 2131231235;
        public static final int label_klee = 2131231236;
        public static final int label_kosugimaru = 2131231237;
        public static final int label_narou_check = 2131231238;
        public static final int label_narou_check_1 = 2131231239;
        public static final int label_narou_check_2 = 2131231240;
        public static final int label_series = 2131231241;
        public static final int label_start_page_url = 2131231242;
        public static final int label_tag = 2131231243;
        public static final int label_title = 2131231244;
        public static final int label_url = 2131231245;
        public static final int line_height_bar = 2131231255;
        public static final int line_space_large = 2131231256;
        public static final int line_space_medium = 2131231257;
        public static final int line_space_small = 2131231258;
        public static final int linkcolor = 2131231261;
        public static final int linkcolorPicker = 2131231262;
        public static final int list = 2131231263;
        public static final int listTextSize = 2131231265;
        public static final int list_item_thin = 2131231267;
        /**
         * list_upd_btn (2131231268) and list_update_button (2131231269) are separate adjacent
         * entries. Either name compiles, so nothing flags using one for the other.
         */
        public static final int list_upd_btn = 2131231268;
        public static final int list_update_button = 2131231269;
        public static final int list_view = 2131231270;
        public static final int login = 2131231272;
        public static final int loginButton = 2131231273;
        /**
         * Three similar names hold three different values: loginUserName is 2131231274,
         * login_userName is 2131231276, and userName is 2131231681. string also has a userName,
         * 2131820893, of another kind.
         */
        public static final int loginUserName = 2131231274;
        public static final int login_password = 2131231275;
        public static final int login_userName = 2131231276;
        public static final int logoutButton = 2131231277;
        public static final int logoutLabel = 2131231278;
        public static final int mainLayout = 2131231281;
        public static final int margin_v_large = 2131231282;
        public static final int margin_v_medium = 2131231283;
        public static final int margin_v_small = 2131231284;
        public static final int metaInfo = 2131231311;
        public static final int msg = 2131231325;
        public static final int multi_fetch_btn = 2131231349;
        public static final int nameSetting = 2131231352;
        public static final int next = 2131231363;
        public static final int normal = 2131231367;
        public static final int notog = 2131231372;
        public static final int notom = 2131231373;
        public static final int novelList = 2131231374;
        public static final int numberCheck = 2131231376;
        /**
         * okButton (2131231381) and okbutton (2131231382) differ only in the case of one letter.
         * Java treats them as unrelated fields.
         */
        public static final int okButton = 2131231381;
        public static final int okbutton = 2131231382;
        public static final int online = 2131231385;
        public static final int openBrowser = 2131231386;
        public static final int openDetail = 2131231387;
        public static final int open_tts_option = 2131231404;
        public static final int overwrite_style_checkbox = 2131231408;
        public static final int page_1 = 2131231410;
        public static final int page_2 = 2131231411;
        public static final int page_slider = 2131231412;
        public static final int parent = 2131231414;
        public static final int parent_indicator = 2131231417;
        public static final int password = 2131231419;
        public static final int pickTime = 2131231425;
        public static final int pickTime_narou_check_1 = 2131231426;
        public static final int pickTime_narou_check_2 = 2131231427;
        public static final int pixiv_series_title = 2131231429;
        public static final int prev = 2131231438;
        public static final int progressBar = 2131231439;
        public static final int progressBarBody = 2131231440;
        public static final int progressBarLayout = 2131231441;
        public static final int progressBarMsg = 2131231442;
        public static final int progressCircle = 2131231443;
        public static final int progressCircleMsg = 2131231444;
        public static final int read = 2131231451;
        public static final int read_area = 2131231452;
        public static final int regist_with_dl = 2131231455;
        public static final int remove_header_checkbox = 2131231457;
        public static final int remove_novel_info = 2131231458;
        public static final int remove_pixiv_description = 2131231459;
        public static final int remove_pixiv_ep_split = 2131231460;
        public static final int resetDb = 2131231462;
        public static final int resetPasswordButton = 2131231463;
        public static final int resetPasswordLabel = 2131231464;
        public static final int reset_font = 2131231465;
        public static final int reset_userName = 2131231466;
        public static final int ruby_size_large = 2131231478;
        public static final int ruby_size_medium = 2131231479;
        public static final int scroll = 2131231485;
        public static final int scrollWait = 2131231489;
        public static final int scroll_moving_size = 2131231490;
        /**
         * scroll_view is 2131231491 and scrollview is 2131231493, with scroll at 2131231485. All
         * three are distinct entries that differ by an underscore or a suffix.
         */
        public static final int scroll_view = 2131231491;
        public static final int scrollview = 2131231493;
        public static final int search = 2131231494;
        public static final int search_fonts_help = 2131231500;
        /**
         * selectGroup (2131231508) and select_group (2131231510) are separate values that differ
         * only by case and an underscore.
         */
        public static final int selectGroup = 2131231508;
        public static final int select_group = 2131231510;
        public static final int select_pointer_head = 2131231511;
        public static final int select_pointer_tail = 2131231512;
        public static final int select_start_page = 2131231513;
        public static final int selected_area = 2131231515;
        public static final int selection_action = 2131231516;
        public static final int series = 2131231518;
        public static final int setUnread = 2131231519;
        public static final int set_font_label = 2131231520;
        public static final int setting_group1 = 2131231521;
        public static final int setting_group2 = 2131231522;
        public static final int settings = 2131231523;
        public static final int shadow = 2131231526;
        public static final int share = 2131231527;
        public static final int showAllButton = 2131231531;
        public static final int show_author = 2131231535;
        public static final int show_font_settings = 2131231536;
        public static final int show_menu = 2131231537;
        public static final int show_series_ep = 2131231538;
        public static final int show_size = 2131231539;
        public static final int show_tags_ep = 2131231540;
        public static final int show_unread = 2131231541;
        public static final int show_update_time = 2131231542;
        public static final int show_update_time_ep = 2131231543;
        public static final int show_url = 2131231544;
        public static final int show_url_ep = 2131231545;
        public static final int side_padding_bar = 2131231546;
        public static final int size = 2131231548;
        public static final int sizeGroup = 2131231549;
        public static final int spinner = 2131231565;
        public static final int start_page_url = 2131231580;
        public static final int sub_text = 2131231586;
        public static final int tag = 2131231592;
        public static final int tags = 2131231606;
        public static final int targetLinkText = 2131231607;
        public static final int tategaki_view = 2131231608;
        public static final int text = 2131231609;
        public static final int textOnlineMode = 2131231612;
        /**
         * textView, textView1 to textView5 and textViewErr run from 2131231617 to 2131231623. The
         * lowercase textview is a separate entry at 2131231636, and layout has its own textview
         * too.
         */
        public static final int textView = 2131231617;
        public static final int textView1 = 2131231618;
        public static final int textView2 = 2131231619;
        public static final int textView3 = 2131231620;
        public static final int textView4 = 2131231621;
        public static final int textView5 = 2131231622;
        public static final int textViewErr = 2131231623;
        public static final int textcolor = 2131231627;
        public static final int textcolorPicker = 2131231628;
        public static final int textview = 2131231636;
        public static final int tips = 2131231639;
        public static final int title = 2131231640;
        public static final int toolbar = 2131231644;
        public static final int toolbarBox1 = 2131231645;
        public static final int toolbarBox2 = 2131231646;
        public static final int unread = 2131231669;
        public static final int unreadBox = 2131231670;
        public static final int updateDate = 2131231672;
        public static final int url = 2131231673;
        public static final int use_bizudg = 2131231675;
        public static final int use_bizudm = 2131231676;
        public static final int use_klee = 2131231677;
        public static final int use_kosugimaru = 2131231678;
        public static final int use_notog = 2131231679;
        public static final int use_notom = 2131231680;
        public static final int userName = 2131231681;
        public static final int vacuum = 2131231683;
        public static final int vertical_padding_bar = 2131231686;
        public static final int view_pager = 2131231690;
        /**
         * webView (2131231700), webview (2131231701) and webviewBox (2131231702) are consecutive
         * but separate. The first two differ only in the case of the V.
         */
        public static final int webView = 2131231700;
        public static final int webview = 2131231701;
        public static final int webviewBox = 2131231702;
    }

    /**
     * Holds identifiers for layout entries. Some names also appear in id: layout.webview is
     * 2131427534 while id.webview is 2131231701, and layout.textview is 2131427529 while
     * id.textview is 2131231636. Passing one where the other is expected compiles, because both
     * are int.
     */
    public static final class layout {
        private layout() {}
        public static final int activity_browser = 2131427356;
        public static final int activity_episode = 2131427357;
        public static final int activity_episode_list = 2131427358;
        public static final int activity_fetch = 2131427359;
        public static final int activity_fix_db = 2131427360;
        public static final int activity_input_text = 2131427361;
        public static final int activity_login = 2131427362;
        public static final int activity_name_setting = 2131427363;
        public static final int activity_novel_detail = 2131427364;
        public static final int activity_novel_list = 2131427365;
        public static final int activity_result = 2131427366;
        /**
         * activity_safe_episode2 is its own field at 2131427368, one above activity_safe_episode.
         * The trailing 2 is simply part of the name.
         */
        public static final int activity_safe_episode = 2131427367;
        public static final int activity_safe_episode2 = 2131427368;
        public static final int activity_settings = 2131427369;
        public static final int activity_settings_background = 2131427370;
        public static final int activity_settings_debug = 2131427371;
        public static final int activity_settings_ep_list = 2131427372;
        public static final int activity_settings_list = 2131427373;
        public static final int activity_settings_novel_list = 2131427374;
        public static final int activity_settings_other = 2131427375;
        public static final int activity_settings_update = 2131427376;
        public static final int activity_tategaki = 2131427377;
        public static final int activity_test = 2131427378;
        public static final int common_edit_text = 2131427383;
        public static final int common_list = 2131427384;
        public static final int common_list_item = 2131427385;
        public static final int common_popup_menu = 2131427386;
        public static final int common_spinner = 2131427387;
        public static final int common_text = 2131427388;
        public static final int content_result = 2131427390;
        public static final int dialog_3button = 2131427416;
        public static final int dialog_input = 2131427417;
        public static final int dialog_input_group = 2131427418;
        public static final int dialog_menu_tts = 2131427419;
        public static final int dialog_request = 2131427420;
        public static final int dialog_request2 = 2131427421;
        public static final int dialog_small_text = 2131427422;
        public static final int fragment_item = 2131427424;
        public static final int fragment_result = 2131427425;
        public static final int fragment_tategaki_sheet = 2131427426;
        public static final int fragment_text_to_speech = 2131427427;
        public static final int list_item_episode = 2131427432;
        public static final int list_item_novel = 2131427433;
        public static final int list_item_novel_indented = 2131427434;
        public static final int list_item_novel_parent = 2131427435;
        public static final int menu_bookmark_load = 2131427456;
        public static final int menu_bookmark_load_next = 2131427457;
        public static final int menu_bookmark_save = 2131427458;
        public static final int menu_narou_check = 2131427459;
        public static final int menu_narou_x_check = 2131427460;
        public static final int result_dialog = 2131427519;
        public static final int settings_activity = 2131427523;
        public static final int singlechoice = 2131427524;
        public static final int spinner_dropdown = 2131427525;
        public static final int spinner_item = 2131427526;
        public static final int tategaki_fragment = 2131427528;
        public static final int textview = 2131427529;
        public static final int textview_alt = 2131427530;
        public static final int toolbar_shadow = 2131427532;
        public static final int toolbar_shadow_reverse = 2131427533;
        public static final int webview = 2131427534;
        public static final int webview_alt = 2131427535;
    }

    /**
     * Holds identifiers for menu entries. episode_list here is 2131558402, while id.episode_list
     * is 2131231097, so the holder decides which kind of entry a call receives.
     */
    public static final class menu {
        private menu() {}
        public static final int browser = 2131558400;
        public static final int episode = 2131558401;
        public static final int episode_list = 2131558402;
        public static final int menu_safe_episode = 2131558403;
        public static final int novel_list = 2131558404;
        public static final int tategaki = 2131558405;
        public static final int tategaki_bottom_navigation_menu = 2131558406;
    }

    /**
     * Holds the two launcher icon ids. ic_launcher_round is 2131623938, one above ic_launcher.
     */
    public static final class mipmap {
        private mipmap() {}
        public static final int ic_launcher = 2131623937;
        public static final int ic_launcher_round = 2131623938;
    }

    /**
     * Holds identifiers for raw entries. Each value names a raw entry and does not contain its
     * data.
     */
    public static final class raw {
        private raw() {}
        /**
         * The spelling licence in the first two names differs from license in the next four. Every
         * name must be written exactly as declared, and a mismatch fails to compile rather than
         * reaching a similar field.
         */
        public static final int licence_ipa = 2131755036;
        public static final int licence_noto = 2131755037;
        public static final int license_alice = 2131755038;
        public static final int license_freetype = 2131755039;
        public static final int license_ipafont = 2131755040;
        public static final int license_notices = 2131755041;
        public static final int puri = 2131755049;
        public static final int sample = 2131755050;
    }

    /**
     * Holds identifiers for text entries, not the text itself. For example, "" +
     * ResourceIds.string.app_name yields the string 2131820583, not a name.
     */
    public static final class string {
        private string() {}
        /**
         * These names begin with a capital letter, unlike most fields. The three variants
         * (NewNovelRegistMsg, NewNovelRegistMsg2, NewNovelRegistMsgOnline) are separate
         * consecutive values from 2131820544 to 2131820546.
         */
        public static final int NewNovelRegistMsg = 2131820544;
        public static final int NewNovelRegistMsg2 = 2131820545;
        public static final int NewNovelRegistMsgOnline = 2131820546;
        public static final int acra_dialog_comment_prompt = 2131820574;
        public static final int acra_dialog_text = 2131820575;
        public static final int acra_dialog_title = 2131820576;
        public static final int action_menu = 2131820577;
        public static final int action_settings = 2131820578;
        public static final int add = 2131820580;
        public static final int analytics_msg = 2131820581;
        public static final int app_name = 2131820583;
        public static final int browser_warn_chrome = 2131820592;
        public static final int browser_warn_webview = 2131820593;
        /**
         * cancel also appears in id as 2131230896, against 2131820601 here. id further has
         * cancel_btn and cancelSearchButton, none of which equals this value.
         */
        public static final int cancel = 2131820601;
        public static final int cant_start_by_busy = 2131820602;
        public static final int cant_start_by_busy_no_allow = 2131820603;
        public static final int cant_start_by_sd_card_losg = 2131820604;
        public static final int close = 2131820609;
        public static final int com_google_firebase_crashlytics_mapping_file_id = 2131820611;
        public static final int common = 2131820612;
        public static final int confirm = 2131820631;
        public static final int dataload_failed = 2131820643;
        public static final int db_crashed = 2131820644;
        public static final int default_web_client_id = 2131820645;
        public static final int diskspace_low = 2131820646;
        public static final int download = 2131820647;
        public static final int download_job_text = 2131820648;
        public static final int edit_group_tips = 2131820649;
        public static final int enable_regist_permission = 2131820650;
        public static final int enable_update_btn = 2131820651;
        public static final int error_url = 2131820654;
        public static final int expand_area = 2131820655;
        public static final int fetch = 2131820665;
        public static final int finishSelect = 2131820666;
        public static final int firebase_database_url = 2131820667;
        public static final int folder = 2131820668;
        public static final int font = 2131820669;
        public static final int font_bizudg = 2131820670;
        public static final int font_bizudm = 2131820671;
        public static final int font_klee = 2131820672;
        public static final int font_kosugimaru = 2131820673;
        public static final int font_notog = 2131820674;
        public static final int font_notom = 2131820675;
        public static final int font_size = 2131820676;
        public static final int ga_trackingId = 2131820677;
        public static final int gcm_defaultSenderId = 2131820678;
        public static final int google_api_key = 2131820679;
        public static final int google_app_id = 2131820680;
        public static final int google_crash_reporting_api_key = 2131820681;
        public static final int google_storage_bucket = 2131820682;
        public static final int help_button = 2131820683;
        public static final int help_timeout = 2131820684;
        public static final int internalStorage = 2131820687;
        public static final int kaiseki = 2131820689;
        public static final int large = 2131820690;
        public static final int limit_select_text_error = 2131820692;
        public static final int line_space = 2131820693;
        public static final int login = 2131820695;
        public static final int logout = 2131820696;
        public static final int mailaddress = 2131820713;
        public static final int margin_vertical = 2131820714;
        public static final int medium = 2131820737;
        public static final int messages_header = 2131820738;
        public static final int msg_overwriteDescription = 2131820739;
        public static final int msg_scroll_save = 2131820740;
        public static final int msg_volumeKeyScrollDescription = 2131820741;
        public static final int multi_fetch = 2131820804;
        public static final int multi_update = 2131820805;
        public static final int multi_update_and_download = 2131820806;
        public static final int need_regist_permission_hameln = 2131820811;
        /**
         * next and prev here (2131820812 and 2131820852) share names with id.next and id.prev
         * (2131231363 and 2131231438). A call that expects view ids will still accept these text
         * ids.
         */
        public static final int next = 2131820812;
        public static final int noWebView = 2131820813;
        public static final int no_connection = 2131820814;
        public static final int no_login = 2131820815;
        public static final int no_login_pixiv = 2131820816;
        public static final int no_regist_no_list_url = 2131820817;
        public static final int no_regist_no_read_url = 2131820818;
        public static final int no_regist_url = 2131820819;
        public static final int no_regist_url_exist = 2131820820;
        public static final int not_found_file_open = 2131820821;
        public static final int not_found_msg = 2131820822;
        public static final int not_found_or_not_mypixiv = 2131820823;
        public static final int numberCheckMsg = 2131820831;
        public static final int ok = 2131820840;
        public static final int page_color = 2131820841;
        public static final int password = 2131820842;
        public static final int permission_denied = 2131820848;
        public static final int pixiv_minimum_update_btn_text = 2131820849;
        public static final int play = 2131820850;
        public static final int prev = 2131820852;
        public static final int project_id = 2131820853;
        public static final int read = 2131820854;
        public static final int resetPasswordButton = 2131820855;
        public static final int right_flick_back = 2131820856;
        public static final int right_flick_forward = 2131820857;
        public static final int ruby_size = 2131820858;
        public static final int save = 2131820866;
        public static final int sd_card = 2131820867;
        public static final int security = 2131820872;
        public static final int setting_browser_font_size = 2131820873;
        public static final int signup = 2131820876;
        public static final int small = 2131820878;
        public static final int stop = 2131820880;
        public static final int tate_font_gothic = 2131820882;
        public static final int tate_font_mincho = 2131820883;
        public static final int textSize = 2131820884;
        public static final int title_activity_browser_settings = 2131820885;
        public static final int title_activity_result = 2131820886;
        public static final int twitterAuth = 2131820887;
        public static final int updateBadge = 2131820889;
        public static final int updateMsg = 2131820890;
        public static final int update_list = 2131820891;
        public static final int update_list_single = 2131820892;
        public static final int userName = 2131820893;
        public static final int word_settings = 2131820897;
        public static final int write_bk_crashed = 2131820898;
        public static final int write_html_crashed = 2131820899;
    }

    /**
     * Holds identifiers for style entries. Here, listing order does not follow value order.
     */
    public static final class style {
        private style() {}
        public static final int AdBoxStyle = 2131886080;
        public static final int AlertDialogTheme_EInk = 2131886083;
        public static final int AppTheme = 2131886093;
        public static final int AppTheme_AppBarOverlay = 2131886094;
        /**
         * AppTheme_EInk is 2131886097 but is listed before AppTheme_NoActionBar (2131886095) and
         * AppTheme_PopupOverlay (2131886096). Code must not assume the next line holds the next
         * value.
         */
        public static final int AppTheme_EInk = 2131886097;
        public static final int AppTheme_NoActionBar = 2131886095;
        public static final int AppTheme_PopupOverlay = 2131886096;
        public static final int BottomNavigationButton = 2131886375;
        public static final int ButtonStyle = 2131886376;
        public static final int ButtonStyleAtDialogView = 2131886377;
        public static final int ButtonStyleImportant = 2131886378;
        public static final int ButtonStyleSelected = 2131886379;
        public static final int ButtonStyle_EInk = 2131886380;
        public static final int ColorSelectButtonStyle = 2131886384;
        public static final int DialogButtonStyle_EInk = 2131886385;
        public static final int ImageButtonStyle = 2131886386;
        public static final int LabelStyle = 2131886387;
        public static final int PageSlider = 2131886409;
        public static final int SelectionActionButtonBar = 2131886472;
        public static final int SelectionActionButtonStyle = 2131886473;
        public static final int SheetButtonStyle = 2131886536;
        public static final int TextStyle = 2131886657;
        public static final int ToolbarTextAppearance = 2131886878;
    }

    /**
     * Holds the only non-int field in the file. Because it is an array, it is not a compile-time
     * constant and is not copied into callers.
     */
    public static final class styleable {
        private styleable() {}
        /**
         * final fixes only the reference, not the contents. The array has length zero, so
         * customAttribute.length is 0 and customAttribute[0] throws
         * ArrayIndexOutOfBoundsException. The array is created when styleable is first
         * initialized, and every reader shares that one instance.
         */
        public static final int[] customAttribute = {  };
    }

    /**
     * Holds identifiers for xml entries. Its values are the largest in the file, with
     * root_preferences at 2132017156. That is still below Integer.MAX_VALUE (2147483647), so every
     * constant here is a positive int, and none is zero.
     */
    public static final class xml {
        private xml() {}
        /**
         * remote_config_defaults (2132017155) and root_preferences (2132017156) are adjacent. Each
         * names a separate xml entry rather than any content.
         */
        public static final int remote_config_defaults = 2132017155;
        public static final int root_preferences = 2132017156;
    }
}
