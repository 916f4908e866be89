/*
 * Holds the app's user settings as a process-wide singleton backed by the SharedPreferences that
 * PreferenceUtils supplies for the application context. Settings come in two kinds: one group is
 * copied into fields by init and reaches storage only when saveAll writes those fields back in one
 * batch, while the rest are read straight from the preferences on each get and written with apply
 * on each set. init must have run, directly or through getInstance, before any instance method is
 * used, and calling init again replaces the instance and drops field changes that were never
 * saved. Beyond getters and setters, it holds the reward-time, low-reward cooldown and skip-count
 * checks that decide whether ads and reward prompts appear, and it keeps the password in Base64
 * form of bytes produced by Encryptor.
 */
package com.solleto.novel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solleto.novel.util.Base64;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.Encryptor;
import com.solleto.novel.util.NetworkUtil;
import com.solleto.novel.util.PreferenceUtils;
import com.solleto.novel.util.TimeUtil;

import java.security.Key;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The private constructor is called only from init, so every instance comes from there. The key
 * constants below are the literal names under which values sit in the preference file. Changing a
 * key's string value, rather than the constant's name, leaves data already stored under the old
 * string unreadable.
 */
public class PreferenceValues {
    public static final String KEY_REGIST_WITH_DL = "KEY_REGIST_WITH_DL";
    public static final String KEY_CONTROL_DATA_HAMELN = "KEY_CONTROL_DATA_HAMELN";
    public static final String KEY_NO_DL_READ = "KEY_NO_DL_READ";
    public static final String KEY_ENABLE_DEBUG_MENU = "KEY_ENABLE_DEBUG_MENU";
    public static final String KEY_ENABLE_AUTO_OFF_UPDATE_FOR_DELETED_NOVEL = "KEY_ENABLE_AUTO_OFF_UPDATE_FOR_DELETED_NOVEL";
    public static final String KEY_ENABLE_SKIP_SINGLE_PAGE_NOVEL = "KEY_ENABLE_SKIP_SINGLE_PAGE_NOVEL";
    /**
     * Holds the name of an AdmobPosition constant. init falls back to TOP when the stored text is
     * not a valid name, and saveAll writes it back with toString.
     */
    private static String KEY_ADMOB_POSITION = "KEY_ADMOB_POSITION";
    public static final String KEY_ADMOB_REWARD_SUCCESS_RUN = "KEY_ADMOB_REWARD_SUCCESS_RUN";
    /**
     * Holds the name of a FolderNum constant. Unlike the AdMob position, init converts it with
     * valueOf and no fallback, so an unknown stored name makes init throw.
     */
    private static final String KEY_FOLDER_NUM = "KEY_FOLDER_NUM";
    private static String KEY_DOWNLOAD_JOB = "KEY_DOWNLOAD_JOB";
    private static String KEY_AUTO_UPDATE_ENABLED = "KEY_AUTO_UPDATE_ENABLED";
    private static String KEY_AUTO_UPDATE_WITH_DOWNLOAD = "KEY_AUTO_UPDATE_WITH_DOWNLOAD";
    private static String KEY_AUTO_UPDATE_ALT = "KEY_AUTO_UPDATE_ALT";
    /**
     * Unlike KEY_AUTO_UPDATE_ALT, which is cached in a field and saved only by saveAll, this flag
     * is read and written directly by isAutoUpdateAlt3 and setAutoUpdateAlt3, so a change is
     * stored at once.
     */
    private static String KEY_AUTO_UPDATE_ALT3 = "KEY_AUTO_UPDATE_ALT3";
    private static String KEY_AUTO_UPDATE_HOUR = "KEY_AUTO_UPDATE_HOUR";
    private static String KEY_AUTO_UPDATE_MIN = "KEY_AUTO_UPDATE_MIN";
    private static String KEY_NOAD_FLG = "KEY_NOAD_FLG";
    private static String KEY_LAST_NCMB_SYNC_DATE = "KEY_LAST_NCMB_SYNC_DATE";
    private static String KEY_SUBS_FLG = "KEY_SUBS_FLG";
    /**
     * Backs cookieJson. Because saveAll uses putString, a null cookieJson removes this key from
     * the file instead of storing a value.
     */
    private static final String KEY_COOKIE_JSON = "KEY_COOKIE_JSON";
    /**
     * Backs the boxed disableNagaoshi field, loaded with a default of false.
     */
    private static final String KEY_NAGAOSHI = "KEY_NAGAOSHI";
    private static final String KEY_FLICK = "KEY_FLICK";

    private static final String KEY_FLICK_DIRECTION= "KEY_FLICK_DIRECTION";
    private static final String KEY_THEME= "KEY_THEME";
    private static final String KEY_FLICK_DISTANCE= "KEY_FLICK_DISTANCE";
    public static final String KEY_DREAM_NAME= "KEY_DREAM_NAME";
    public static final String KEY_TRIM_NOVEL_TITLE = "KEY_TRIM_NOVEL_TITLE";
    public static final String KEY_HIDE_TOOLBAR = "KEY_HIDE_TOOLBAR";
    public static final String KEY_FAST_SCROLL_EP = "KEY_FAST_SCROLL_EP";
    public static final String KEY_EXPLAIN_POST_NOTIFICATION_PERMISSION = "KEY_EXPLAIN_POST_NOTIFICATION_PERMISSION";
    public static final String KEY_PIXIV_LOGIN_LOST_MSG_FLG = "KEY_PIXIV_LOGIN_LOST_MSG_FLG";
    public static final String KEY_SEND_PIXIV_ERR = "KEY_SEND_PIXIV_ERR";
    public static final String KEY_KEEP_WAKEUP = "KEY_KEEP_WAKEUP";
    public static final String KEY_REMOVE_PIXIV_DESCRIPTION = "KEY_REMOVE_PIXIV_DESCRIPTION";

    public static final String KEY_REMOVE_NOVEL_INFO = "KEY_REMOVE_NOVEL_INFO";
    /**
     * Both this key and KEY_LAST_AUTO_UPD hold long values, and init loads them with -1 when they
     * are absent.
     */
    private static final String KEY_SCHEDULE_TIME= "KEY_SCHEDULE_TIME";
    private static final String KEY_LAST_AUTO_UPD= "KEY_LAST_AUTO_UPD";

    public static final String KEY_PIXIV_SERIES_TITLE = "KEY_PIXIV_SERIES_TITLE";
    public static final String KEY_EPISODE_VIEW_TIMEOUT = "KEY_EPISODE_VIEW_TIMEOUT";
    public static final String KEY_EPISODE_VIEW_WAIT = "KEY_EPISODE_VIEW_WAIT";

    public static final String KEY_ENABLE_WEBVIEW_DL_TIMEOUT_LONG = "KEY_ENABLE_WEBVIEW_DL_TIMEOUT_LONG";
    public static final String KEY_ENABLE_NAROU_API_FOR_OLD_DATA = "KEY_ENABLE_NAROU_API_FOR_OLD_DATA";


    public static final String KEY_ENABLE_SAFE_EP_VIEW = "KEY_ENABLE_SAFE_EP_VIEW";
    public static final String KEY_ENABLE_SAFE_EP_VIEW2 = "KEY_ENABLE_SAFE_EP_VIEW2";
    public static final String KEY_ENABLE_LIST_FAST_SCROLL = "KEY_ENABLE_LIST_FAST_SCROLL";
    public static final String KEY_ENABLE_DOUBLE_TASK = "KEY_ENABLE_DOUBLE_TASK";

    public static final String KEY_TATEGAKI_COLOR = "KEY_TATEGAKI_COLOR";
    public static final String KEY_TATEGAKI_FONT_SIZE = "KEY_TATEGAKI_FONT_SIZE";
    public static final String KEY_TATEGAKI_FONT = "KEY_TATEGAKI_FONT";
    public static final String KEY_TATEGAKI_LINE_SPACE = "KEY_TATEGAKI_LINE_SPACE";
    public static final String KEY_TATEGAKI_RUBY_SIZE = "KEY_TATEGAKI_RUBY_SIZE";
    public static final String KEY_TATEGAKI_MARGIN_V = "KEY_TATEGAKI_MARGIN_V";
    public static final String KEY_TATEGAKI_VIEW = "KEY_TATEGAKI_VIEW";

    public static final String KEY_SHOW_URL = "KEY_SHOW_URL";
    public static final String KEY_SHOW_UPDATE_DATE = "KEY_SHOW_UPDATE_DATE";
    public static final String KEY_SHOW_AUTHOR = "KEY_SHOW_AUTHOR";
    public static final String KEY_SHOW_URL_EP = "KEY_SHOW_URL_EP";
    public static final String KEY_SHOW_UPDATE_DATE_EP = "KEY_SHOW_UPDATE_DATE_EP";

    public static final String KEY_SHOW_TAGS_EP = "KEY_SHOW_TAGS_EP";
    public static final String KEY_SHOW_SERIES_EP = "KEY_SHOW_SERIES_EP";

    public static final String KEY_EP_LIST_COLOR = "KEY_EP_LIST_COLOR";
    public static final String KEY_EP_LIST_META_SIZE = "KEY_EP_LIST_META_SIZE";
    public static final String KEY_TTS_AUTO_NEXT = "KEY_TTS_AUTO_NEXT";

    public static final String KEY_SCROLL_MOVING_SIZE = "KEY_SCROLL_MOVING_SIZE";
    public static final String KEY_LAST_VIEW_PAGE = "KEY_LAST_VIEW_PAGE";

    /**
     * The stored strings carry _1 and _2 suffixes that the constant names do not share. The two
     * keys form the two cooldown slots used by canUseLowReward and setLowRewardCooldown, each
     * holding epoch milliseconds.
     */
    public static final String KEY_LOW_REWARD_COOLDOWN = "KEY_LOW_REWARD_COOLDOWN_1";
    public static final String KEY_LOW_REWARD_COOLDOWN2 = "KEY_LOW_REWARD_COOLDOWN_2";

    public static final String KEY_ENABLE_TOUCH_SCROLL = "KEY_ENABLE_TOUCH_SCROLL";

    public static final String KEY_SUGGEST_REWARD_CNT = "KEY_SUGGEST_REWARD_CNT";
    public static final String KEY_SUGGEST_FOR_REWARDED_USER = "KEY_SUGGEST_FOR_REWARDED_USER";

    public static final String KEY_REWARD_INTER_SKIP_CNT = "KEY_REWARD_INTER_SKIP_CNT";
    public static final String KEY_REWARD_INTER_SKIP_DT = "KEY_REWARD_INTER_SKIP_DT";

    /**
     * The stored string says REJECT although the constant says SKIP. Existing counts live under
     * the string, so the string must stay as it is even if the constant is renamed.
     */
    public static final String KEY_REWARD_SUGGEST_SKIP_CNT = "KEY_REWARD_SUGGEST_REJECT_CNT";
    public static final String KEY_REWARD_SUGGEST_SKIP_DT = "KEY_REWARD_SUGGEST_SKIP_DT";

    public static final String KEY_NAROU_CHECK_TIME_1 = "KEY_NAROU_CHECK_TIME_1";
    public static final String KEY_NAROU_CHECK_TIME_2 = "KEY_NAROU_CHECK_TIME_2";
    public static final String KEY_SHOW_NAROU_CHECK = "KEY_SHOW_NAROU_CHECK";
    public static final String KEY_SHOW_NAROU_X_CHECK = "KEY_SHOW_NAROU_X_CHECK";
    public static final String KEY_SHOW_TATEGAKI_HELP = "KEY_SHOW_TATEGAKI_HELP";

    public static final String KEY_ENABLE_INPUT_ACTIVITY = "KEY_ENABLE_INPUT_ACTIVITY";

    public static final String KEY_SINGLE_NOVEL_DL_WITH_UPDATED_PAGE = "KEY_SINGLE_NOVEL_DL_WITH_UPDATED_PAGE";

    public static final String KEY_NG_URL_LIST = "KEY_NG_URL_LIST";

    public static final String KEY_HAMELN_PERMISSION = "KEY_HAMELN_PERMISSION";
    public static final String KEY_ENABLE_CHECK_UPDATE_DATE = "KEY_ENABLE_CHECK_UPDATE_DATE";
    public static final String KEY_NAROU_OPEN_BROWSER = "KEY_NAROU_OPEN_BROWSER";
    public static final String KEY_DATA_FILE_DIR = "KEY_DATA_FILE_DIR";
    public static final String KEY_FONT_FILE = "KEY_FONT_FILE";
    public static final String KEY_FONT_DIR = "KEY_FONT_DIR";

    /**
     * getDbMode returns -1 when this key has never been written.
     */
    public static final String KEY_DB_MODE = "KEY_DB_MODE";
    public static final String KEY_DB_CONVERT_STATUS = "KEY_DB_CONVERT_STATUS";
    /**
     * The status codes share a pattern: the first digit is the phase (1 converting, 2 switching, 3
     * importing) and the second is the cause (1 no free space, 2 DB error, 3 DB error already
     * repaired, 4 cancelled). For example, "22" is a DB error while switching.
     */
    public static final String DB_CONVERT_STATUS_CONV_NO_SPACE = "11"; // 変換中空き容量不足
    public static final String DB_CONVERT_STATUS_CONV_DB_CRASH = "12"; // 変換中DBエラー
    public static final String DB_CONVERT_STATUS_CONV_DB_CRASH_REPAIRED = "13"; // 変換中DBエラーだが復旧済み
    public static final String DB_CONVERT_STATUS_CONV_CANCEL = "14"; // 変換中キャンセル
    public static final String DB_CONVERT_STATUS_CHANGE_NO_SPACE = "21"; // 切替中空き容量不足
    public static final String DB_CONVERT_STATUS_CHANGE_DB_CRASH = "22"; // 切替中DBエラー
    public static final String DB_CONVERT_STATUS_CHANGE_CANCEL = "24"; // 切替中キャンセル
    public static final String DB_CONVERT_STATUS_IMPORT_NO_SPACE = "31"; // インポート中空き容量不足

    public static String KEY_DB_CHECK_MODE = "KEY_DB_CHECK_MODE";
    public static final String KEY_LIST_ITEM_THIN = "KEY_LIST_ITEM_THIN";

    public static final String KEY_LAST_CHECK_VP = "KEY_LAST_CHECK_VP";

    public static final String KEY_JOB_RESULT_DL = "KEY_JOB_RESULT_DL";
    public static final String KEY_JOB_RESULT_UPDATE = "KEY_JOB_RESULT_UPDATE";
    public static final String KEY_JOB_RESULT_MULTI_DL = "KEY_JOB_RESULT_MULTI_DL";
    public static final String KEY_JOB_RESULT_MULTI_UPDATE = "KEY_JOB_RESULT_MULTI_UPDATE";

    public static final String KEY_SUPPORT_BILLING = "KEY_SUPPORT_BILLING";

    // ズーム対応
    public static final String KEY_SUPPORT_ZOOM = "KEY_SUPPORT_ZOOM";

    public static final String KEY_RESERVED_DIALOG_MSG = "KEY_RESERVED_DIALOG_MSG";
    /**
     * From here, several stored strings drop the KEY_ prefix (SHOW_UNREAD, MINIMUM_UPDATE,
     * SORT_OPTION and others). The strings, not the constant names, are what existing data is
     * stored under.
     */
    private static final String KEY_SHOW_UNREAD = "SHOW_UNREAD";
    private static final String KEY_MINIMUM_UPDATE = "MINIMUM_UPDATE";
    private static String KEY_USERNAME = "KEY_USERNAME";
    /**
     * This key stores the Base64 text of the encoded password bytes that setPassword produces,
     * never the plain password. getPassword reverses that encoding.
     */
    private static String KEY_PASSWORD = "KEY_PASSWORD";
    private static final String KEY_SORT_OPTION = "SORT_OPTION";
    private static final String KEY_VOLUME_KEY_SCROLL = "VOLUME_KEY_SCROLL";
    private static final String KEY_SCROLL_SAVE = "SCROLL_SAVE";
    private static final String KEY_UPDATE_BTN = "UPDATE_BTN";
    public static final String KEY_LAST_SHOW_IMPORTANT_MSG_ID = "KEY_LAST_SHOW_IMPORTANT_MSG_ID";
    public static final String KEY_IMPORTANT_MSG = "KEY_IMPORTANT_MSG";
    private static final String KEY_SHOW_SIZE = "SHOW_SIZE";
    private static String KEY_TWITTER_USER_ID = "KEY_TWITTER_USER_ID";
    private static String KEY_TWITTER_SCREENNAME = "KEY_TWITTER_SCREENNAME";
    private static String KEY_TWITTER_AUTHTOKEN = "KEY_TWITTER_AUTHTOKEN";
    private static String KEY_TWITTER_AUTHTOKEN_SECRET = "KEY_TWITTER_AUTHTOKEN_SECRET";
    /**
     * Holds rewardTime as epoch milliseconds. saveAll writes -1 when rewardTime is null, and init
     * treats any value of 0 or below as no reward time.
     */
    private static String KEY_REWARD_TIME = "KEY_REWARD_TIME";
    public static final String KEY_DISABLE_PIXIV_API = "KEY_DISABLE_PIXIV_API";
    public static final String KEY_DISABLE_NAV_BTN_ON_TOUCH = "KEY_DISABLE_NAV_BTN_ON_TOUCH";
    public static final String KEY_DOWNLOAD_COUNT = "KEY_DOWNLOAD_COUNT";
    public static final String KEY_PIXIV_EP_SPLIT = "KEY_PIXIV_EP_SPLIT";
    private static final String KEY_DISABLE_UPDATE_FOR_MULTI = "KEY_DISABLE_UPDATE_FOR_MULTI";
    public static final String KEY_RTN_EP_ID = "KEY_RTN_EP_ID";
    public static final String KEY_EP_LIST_SHOW_MIN = "KEY_EP_LIST_SHOW_MIN";
    public static final String KEY_SHOW_START_PAGE = "KEY_SHOW_START_PAGE";
    public static final String KEY_START_PAGE_URL = "KEY_START_PAGE_URL";
    public static final String KEY_PIXIV_LOGINED = "KEY_PIXIV_LOGINED";
    public static final String KEY_ENABLE_MOVE_EP_ON_VOLUME_SCROLL = "KEY_ENABLE_MOVE_EP_ON_VOLUME_SCROLL";
    public static final String KEY_LIMIT_AD_SRC = "KEY_LIMIT_AD_SRC";
    public static final String KEY_IGNORE_SDHC_WARN = "KEY_IGNORE_SDHC_WARN";
    public static final String KEY_IGNORE_NOT_FOUND_DATA_DIR = "KEY_IGNORE_NOT_FOUND_DATA_DIR";
    public static final String KEY_IGNORE_ALPHAPOLIS_FREE = "KEY_IGNORE_ALPHAPOLIS_FREE";
    public static final String KEY_FORCE_CERT = "KEY_FORCE_CERT";
    public static final String KEY_EINK_MODE = "KEY_EINK_MODE";
    public static final String KEY_LIST_TEXT_SIZE = "KEY_LIST_TEXT_SIZE";
    /**
     * These values are stored under KEY_EP_LIST_META_SIZE, and getEpListMetaSize defaults to
     * META_SIZE_DEFAULT.
     */
    public static final int META_SIZE_DEFAULT = 0;
    public static final int META_SIZE_LARGE = 1;
    /**
     * These color codes are stored under KEY_TATEGAKI_COLOR, and getTategakiColor defaults to
     * TATE_COLOR_DEFAULT (0).
     */
    public static final int TATE_COLOR_DEFAULT = 0;
    public static final int TATE_COLOR_WHITE = 1;
    public static final int TATE_COLOR_YELLOW = 2;
    public static final int TATE_COLOR_GREEN = 3;
    public static final int TATE_COLOR_BLACK = 4;
    /**
     * These sort codes are stored under SORT_OPTION. Across the declarations below, each of the
     * codes 1 through 11 is used exactly once, so no two sort orders collide even though they are
     * not declared in numeric order. init defaults to REGIST_ASC.
     */
    public static final int REGIST_ASC = 5;
    public static final int REGIST_DESC = 6;
    public static final int UPDATE_ASC = 7;
    public static final int UPDATE_DESC = 8;
    public static final int UNREAD_ASC = 9;
    public static final int UNREAD_DESC = 10;
    public static final int LAST_OPEN_DESC = 11;
    public static final int TITLE_ASC = 3;
    public static final int TITLE_DESC = 4;
    public static final int URL_ASC = 1;
    public static final int URL_DESC = 2;
    /**
     * The line-space, ruby-size and vertical-margin codes share the values 1 to 3 but are stored
     * under separate keys. Their getters default to the MEDIUM value 2. Only MEDIUM and LARGE are
     * declared for ruby size.
     */
    public static final int LINE_SPACE_SMALL = 1;
    public static final int LINE_SPACE_MEDIUM = 2;
    public static final int LINE_SPACE_LARGE = 3;
    public static final int RUBY_SIZE_MEDIUM = 2;
    public static final int RUBY_SIZE_LARGE = 3;
    public static final int MARGIN_V_SMALL = 1;
    public static final int MARGIN_V_MEDIUM = 2;
    public static final int MARGIN_V_LARGE = 3;

    // 小さい文字
    public static final int LIST_TEXT_SIZE_EXTRA_SMALL = 8;
    // 小さめの文字
    public static final int LIST_TEXT_SIZE_SMALL = 9;
    // 普通の文字
    public static final int LIST_TEXT_SIZE_NORMAL = 10;

    /**
     * Two codes for a color style setting; no accessor in this class reads or writes them.
     */
    public static final int COLOR_STYLE_DEFAULT = 0;
    public static final int COLOR_STYLE_KEEP = 1;

    /**
     * Set by init and returned by getInstance. A later init call overwrites it, so callers that
     * kept the old instance keep reading its stale fields.
     */
    private static PreferenceValues singleInstance;

    /**
     * The single preferences object behind every direct getter and setter, and the target of
     * saveAll.
     */
    private SharedPreferences preferences;

    /**
     * The username is cached as given. The password field holds the encoded Base64 text, not the
     * plain text, and getPassword decodes it on every call.
     */
    private String username = null;
    private String password = null;
    /**
     * Most fields from here down mirror stored values. init loads them, their setters change only
     * memory, and saveAll writes them back, so a setter call that is not followed by saveAll is
     * lost at the next init.
     */
    private AdmobPosition admobPosition;
    private boolean enableAutoUpdate;
    private boolean enableAutoUpdateWithDownload;
    private int autoUpdateHour;
    private int autoUpdateMin;
    private boolean enableDownloadJob;
    /**
     * The initializer is overwritten by init, which loads KEY_FAST_SCROLL_EP with a default of
     * false.
     */
    private boolean enableFastScrollEp = false;
    private String cookieJson;
    private FolderNum folderNum;
    private int sortOption;
    /**
     * Kept as a String rather than a boolean; init defaults it to "0".
     */
    private String enableVolumeKeyScroll;
    private boolean scrollSave;
    private boolean updateBtn;
    /**
     * init defaults this to 1 when MINIMUM_UPDATE is absent.
     */
    private int minimumUpdate;

    /**
     * The four Twitter values are loaded by init but are not part of saveAll's batch.
     */
    private String twitterUserId = null;
    private String twitterScreenName = null;
    private String twitterAuthToken = null;
    private String twitterAuthTokenSecret = null;
    /**
     * Null means there is no valid reward time. init also sets it to null when the stored time
     * lies too far ahead.
     */
    private Date rewardTime = null;
    private boolean hideToolbar;
    private Theme theme;
    private boolean enableKeepWakeup;

    /**
     * Boxed Boolean fields (this one, enableFlick and the three billing flags) are unboxed by
     * saveAll's putBoolean calls, and the billing flags also by isShowAd. A null set through their
     * setters makes those calls throw NullPointerException.
     */
    private Boolean disableNagaoshi = false;
    private boolean removeNovelInfo;
    private boolean removePixivDescription;

    /**
     * Starts null but is always replaced in init by KEY_FLICK with a default of false.
     */
    private Boolean enableFlick = null;
    private boolean flickDirection;
    private int flickDistance;
    /**
     * Both timestamps default to -1 when the key is absent; the shown code only stores and returns
     * them.
     */
    private long scheduleTime;
    private long lastAutoUpdate;
    private String dreamName;
    private boolean enableAutoUpdateAlt;

    /**
     * Together with rewardTime, these three flags decide isShowAd: any one of them being true
     * suppresses ads.
     */
    private Boolean subsFlg = false;
    private Boolean noadFlg = false;
    private Boolean supportBilling = false;

    /**
     * Public and mutable directly. init loads it with a default of true and saveAll persists it.
     */
    public boolean disableUpdateForMulti;

    /**
     * Defaults to LIST_TEXT_SIZE_NORMAL (10) in init.
     */
    private int listTextSize;

    /**
     * The first three flags have no _ep suffix and the rest do. init defaults both URL flags to
     * true and every other flag here to false.
     */
    private boolean showUrl;
    private boolean showUpdateDate;
    private boolean showAuthor;
    private boolean showUrl_ep;
    private boolean showUpdateDate_ep;
    private boolean showTags_ep;
    private boolean showSeries_ep;

    /**
     * Stored by constant name. Renaming a constant makes init's Theme.valueOf throw on data saved
     * under the old name.
     */
    public enum Theme {
        LIGHT,
        DARK
    }

    /**
     * Stored by constant name through saveAll's toString, and read back in init with valueOf and
     * no fallback.
     */
    public enum FolderNum {
        FOLDER_NUM_UNREAD,
        FOLDER_NUM_NOVELS
    }

    /**
     * Stored by constant name. init catches a bad stored name and uses TOP instead.
     */
    public enum AdmobPosition {
        TOP,
        BOTTOM
    }

    private PreferenceValues(SharedPreferences pref) {
        preferences = pref;
    }

    /**
     * Builds a new singleton and fills every cached field from storage. Missing keys take the
     * defaults given inline. It returns the same object that getInstance hands out afterwards.
     */
    public static PreferenceValues init(Context context) {
        // The application context is passed to PreferenceUtils, so the singleton keeps no
        // reference to whatever shorter-lived Context the caller supplied.
        SharedPreferences preferences = PreferenceUtils.getPreferences(context.getApplicationContext());
        // The static reference is replaced before loading, so an exception thrown later in this
        // method (for example from FolderNum.valueOf) leaves a partly filled instance in place.
        singleInstance = new PreferenceValues(preferences);
        singleInstance.username = preferences.getString(KEY_USERNAME, null);
        singleInstance.password = preferences.getString(KEY_PASSWORD, null);
        singleInstance.twitterUserId = preferences.getString(KEY_TWITTER_USER_ID, null);
        singleInstance.twitterScreenName = preferences.getString(KEY_TWITTER_SCREENNAME, null);
        singleInstance.twitterAuthToken = preferences.getString(KEY_TWITTER_AUTHTOKEN, null);
        singleInstance.twitterAuthTokenSecret = preferences.getString(KEY_TWITTER_AUTHTOKEN_SECRET, null);
        // getString falls back to "TOP" only when the key is missing. A stored string that is not
        // a constant name makes valueOf throw IllegalArgumentException, and this catch turns that
        // into TOP.
        try {
            singleInstance.setAdmobPosition(AdmobPosition.valueOf(preferences.getString(KEY_ADMOB_POSITION, AdmobPosition.TOP.toString())));
        } catch (Exception e) {
            singleInstance.setAdmobPosition(AdmobPosition.TOP);
        }

        singleInstance.enableAutoUpdate = preferences.getBoolean(KEY_AUTO_UPDATE_ENABLED, false);
        singleInstance.enableAutoUpdateWithDownload = preferences.getBoolean(KEY_AUTO_UPDATE_WITH_DOWNLOAD, true);
        // The default auto-update time is 5:00, with hour 5 and minute 0.
        singleInstance.autoUpdateHour = preferences.getInt(KEY_AUTO_UPDATE_HOUR, 5);
        singleInstance.autoUpdateMin = preferences.getInt(KEY_AUTO_UPDATE_MIN, 0);

        singleInstance.enableDownloadJob = preferences.getBoolean(KEY_DOWNLOAD_JOB, false);

        singleInstance.cookieJson = preferences.getString(KEY_COOKIE_JSON, null);
        singleInstance.sortOption = preferences.getInt(KEY_SORT_OPTION, REGIST_ASC);
        singleInstance.enableVolumeKeyScroll = preferences.getString(KEY_VOLUME_KEY_SCROLL, "0");
        singleInstance.scrollSave = preferences.getBoolean(KEY_SCROLL_SAVE, true);
        singleInstance.updateBtn = preferences.getBoolean(KEY_UPDATE_BTN, false);
        singleInstance.minimumUpdate = preferences.getInt(KEY_MINIMUM_UPDATE, 1);
        // -1 marks no reward time. Because the check below is "greater than 0", a stored 0 is
        // treated as absent too.
        long rewardTimeMillis = preferences.getLong(KEY_REWARD_TIME, -1);
        if (rewardTimeMillis > 0) {
            singleInstance.rewardTime = new Date(rewardTimeMillis);
            // 未来すぎる場合は無効化
            Calendar cal = Calendar.getInstance();
            // The cutoff is now plus 61 hours. For example, loading at 10:00 Monday gives a cutoff
            // of 23:00 Wednesday, so a stored reward time of 00:00 Thursday is discarded while
            // 22:00 Wednesday is kept.
            cal.add(Calendar.HOUR_OF_DAY, 61);
            if (cal.getTime().before(singleInstance.rewardTime)) {
                // 未来すぎる
                Log.d("reward", "未来過ぎた");
                // The debug report is sent before the field is cleared, so it still carries the
                // rejected time.
                Map<String, Object> data = DevelopUtil.getDebugParamBase(context);
                data.put("desc", "未来過ぎた");
                data.put("rewardTime", singleInstance.rewardTime);
                DevelopUtil.sendDebugData(context, "debug/rewardInvalid1", data);
                // Only the in-memory copy is cleared. Storage keeps the rejected time until
                // saveAll writes -1, so until then each init repeats this check and report.
                singleInstance.rewardTime = null;
            }
        }

        singleInstance.subsFlg = preferences.getBoolean(KEY_SUBS_FLG, false);
        singleInstance.noadFlg = preferences.getBoolean(KEY_NOAD_FLG, false);
        singleInstance.supportBilling = preferences.getBoolean(KEY_SUPPORT_BILLING, false);
        singleInstance.disableUpdateForMulti = preferences.getBoolean(KEY_DISABLE_UPDATE_FOR_MULTI, true);

        // No try/catch here, so an unknown stored name throws out of init. The default is
        // FOLDER_NUM_UNREAD when the key is absent.
        singleInstance.folderNum = FolderNum.valueOf(preferences.getString(KEY_FOLDER_NUM, String.valueOf(FolderNum.FOLDER_NUM_UNREAD)));
        singleInstance.disableNagaoshi = preferences.getBoolean(KEY_NAGAOSHI , false);
        singleInstance.enableFlick = preferences.getBoolean(KEY_FLICK, false);
        singleInstance.setFlickDirection(preferences.getBoolean(KEY_FLICK_DIRECTION, false));
        // The theme uses the same valueOf conversion without a fallback. LIGHT is used when the
        // key is missing.
        singleInstance.setTheme(Theme.valueOf(preferences.getString(KEY_THEME, String.valueOf(Theme.LIGHT))));
        // The default flick distance is 150.
        singleInstance.setFlickDistance(preferences.getInt(KEY_FLICK_DISTANCE, 150));
        singleInstance.setScheduleTime(preferences.getLong(KEY_SCHEDULE_TIME,-1));
        singleInstance.setLastAutoUpdate(preferences.getLong(KEY_LAST_AUTO_UPD,-1));
        singleInstance.setEnableAutoUpdateAlt(preferences.getBoolean(KEY_AUTO_UPDATE_ALT, false));
        // dreamName defaults to the empty string, not null, so saveAll's putString keeps the key
        // present.
        singleInstance.dreamName = preferences.getString(KEY_DREAM_NAME , "");
        singleInstance.hideToolbar = preferences.getBoolean(KEY_HIDE_TOOLBAR , false);
        singleInstance.enableFastScrollEp = preferences.getBoolean(KEY_FAST_SCROLL_EP, false);
        singleInstance.showUrl = preferences.getBoolean(KEY_SHOW_URL, true);
        singleInstance.showUpdateDate = preferences.getBoolean(KEY_SHOW_UPDATE_DATE, false);
        singleInstance.showAuthor = preferences.getBoolean(KEY_SHOW_AUTHOR, false);
        singleInstance.showUrl_ep = preferences.getBoolean(KEY_SHOW_URL_EP, true);
        singleInstance.showUpdateDate_ep = preferences.getBoolean(KEY_SHOW_UPDATE_DATE_EP, false);
        singleInstance.showTags_ep = preferences.getBoolean(KEY_SHOW_TAGS_EP, false);
        singleInstance.showSeries_ep = preferences.getBoolean(KEY_SHOW_SERIES_EP, false);
        singleInstance.enableKeepWakeup = preferences.getBoolean(KEY_KEEP_WAKEUP, false);
        singleInstance.removePixivDescription = preferences.getBoolean(KEY_REMOVE_PIXIV_DESCRIPTION, false);
        singleInstance.removeNovelInfo = preferences.getBoolean(KEY_REMOVE_NOVEL_INFO, false);
        singleInstance.listTextSize = preferences.getInt(KEY_LIST_TEXT_SIZE, LIST_TEXT_SIZE_NORMAL);

        return singleInstance;
    }

    /**
     * Lazily creates the singleton on first use. After that, the context argument is ignored.
     */
    public static PreferenceValues getInstance(Context context) {
        if (PreferenceValues.singleInstance == null) {
            return init(context);
        }
        return PreferenceValues.singleInstance;
    }

    public Boolean getDisableNagaoshi() {
        return disableNagaoshi;
    }

    public void setDisableNagaoshi(Boolean disableNagaoshi) {
        this.disableNagaoshi = disableNagaoshi;
    }

    public boolean isEnableKeepWakeup() {
        return enableKeepWakeup;
    }

    public void setEnableKeepWakeup(boolean enableKeepWakeup) {
        this.enableKeepWakeup = enableKeepWakeup;
    }

    public boolean isRemoveNovelInfo() {
        return removeNovelInfo;
    }

    public void setRemoveNovelInfo(boolean removeNovelInfo) {
        this.removeNovelInfo = removeNovelInfo;
    }

    public boolean isRemovePixivDescription() {
        return removePixivDescription;
    }

    public void setRemovePixivDescription(boolean removePixivDescription) {
        this.removePixivDescription = removePixivDescription;
    }

    /**
     * Read from preferences on every call rather than cached, defaulting to false.
     */
    public boolean getShowSize() {
        return preferences.getBoolean(KEY_SHOW_SIZE, false);
    }

    /**
     * Writes immediately with apply. It uses preferences.edit(), which is the same thing getEdit
     * returns.
     */
    public void setShowSize(boolean showSize) {
        preferences.edit().putBoolean(KEY_SHOW_SIZE, showSize).apply();
    }

    public AdmobPosition getAdmobPosition() {
        return admobPosition;
    }

    /**
     * Memory only; init also calls this to set the loaded value. The value reaches storage only
     * through saveAll.
     */
    public void setAdmobPosition(AdmobPosition admobPosition) {
        this.admobPosition = admobPosition;
    }

    public boolean isEnableAutoUpdate() {
        return enableAutoUpdate;
    }

    public void setEnableAutoUpdate(boolean enableAutoUpdate) {
        this.enableAutoUpdate = enableAutoUpdate;
    }

    public boolean isEnableAutoUpdateAlt() {
        return enableAutoUpdateAlt;
    }

    public void setEnableAutoUpdateAlt(boolean enableAutoUpdateAlt) {
        this.enableAutoUpdateAlt = enableAutoUpdateAlt;
    }

    public boolean isEnableAutoUpdateWithDownload() {
        return enableAutoUpdateWithDownload;
    }

    public void setEnableAutoUpdateWithDownload(boolean enableAutoUpdateWithDownload) {
        this.enableAutoUpdateWithDownload = enableAutoUpdateWithDownload;
    }

    /**
     * Direct preference read, defaulting to false; it is independent of the cached
     * enableAutoUpdateAlt flag.
     */
    public boolean isAutoUpdateAlt3() {
        return preferences.getBoolean(KEY_AUTO_UPDATE_ALT3, false);
    }

    public void setAutoUpdateAlt3(boolean autoUpdateAlt3) {
        getEdit().putBoolean(KEY_AUTO_UPDATE_ALT3, autoUpdateAlt3).apply();
    }

    public int getAutoUpdateHour() {
        return autoUpdateHour;
    }

    public void setAutoUpdateHour(int autoUpdateHour) {
        this.autoUpdateHour = autoUpdateHour;
    }

    public int getAutoUpdateMin() {
        return autoUpdateMin;
    }

    public void setAutoUpdateMin(int autoUpdateMin) {
        this.autoUpdateMin = autoUpdateMin;
    }

    public boolean isEnableDownloadJob() {
        return false;
    }

    public void setEnableDownloadJob(boolean enableDownloadJob) {
        this.enableDownloadJob = enableDownloadJob;
    }

    public String getCookieJson() {
        return cookieJson;
    }

    public void setCookieJson(String cookieJson) {
        this.cookieJson = cookieJson;
    }

    public FolderNum getFolderNum() {
        return folderNum;
    }

    public void setFolderNum(FolderNum folderNum) {
        this.folderNum = folderNum;
    }

    /**
     * Defaults to true when the key has never been written. The matching setter is named
     * setKeyShowUnread.
     */
    public boolean getShowUnread() {
        return preferences.getBoolean(KEY_SHOW_UNREAD, true);
    }

    public void setKeyShowUnread(boolean showUnread) {
        getEdit().putBoolean(KEY_SHOW_UNREAD, showUnread).apply();
    }

    public int getSortOption() {
        return sortOption;
    }

    public void setSortOption(int sortOption) {
        this.sortOption = sortOption;
    }

    public String getEnableVolumeKeyScroll() {
        return enableVolumeKeyScroll;
    }

    public void setEnableVolumeKeyScroll(String enableVolumeKeyScroll) {
        this.enableVolumeKeyScroll = enableVolumeKeyScroll;
    }

    public boolean isScrollSave() {
        return scrollSave;
    }

    public void setScrollSave(boolean scrollSave) {
        this.scrollSave = scrollSave;
    }

    public boolean isUpdateBtn() {
        return updateBtn;
    }

    public void setUpdateBtn(boolean updateBtn) {
        this.updateBtn = updateBtn;
    }


    public int getMinimumUpdate() {
        return minimumUpdate;
    }

    public void setMinimumUpdate(int minimumUpdate) {
        this.minimumUpdate = minimumUpdate;
    }

    /**
     * Unlike the other cached setters, this one also writes the value to storage at once with
     * apply, so saveAll is not needed for the username.
     */
    public void setUsername(String username) {
        this.username = username;
        preferences.edit().putString(KEY_USERNAME, username).apply();
    }

    /**
     * Rebuilds the key through Encryptor.makeKey1(128), decodes the stored Base64 text and passes
     * the bytes to Encryptor.decode1. The result is correct only when makeKey1 yields the same key
     * that setPassword used. Bytes are turned back into text with the platform default charset,
     * matching setPassword's getBytes.
     */
    public String getPassword() {
        if (password == null) {
            return null;
        }
        Key key = Encryptor.makeKey1(128);
        byte[] enc = Base64.decode(password);
        byte[] dec = Encryptor.decode1(enc, key);
        return new String(dec);
    }

    /**
     * Stores Base64 text of Encryptor.encode1 applied to the password bytes in the platform
     * default charset. A null argument clears only the in-memory copy; the stored KEY_PASSWORD
     * entry is left as it was, so the next init loads it again.
     */
    public void setPassword(String password) {
        if (password == null) {
            this.password = null;
            return;
        }
        Key key = Encryptor.makeKey1(128);
        this.password = Base64.encode(Encryptor.encode1(password.getBytes(), key));

        // commit writes synchronously and returns a success flag, which is ignored here. Most
        // other writes in this class use the asynchronous apply.
        preferences.edit().putString(KEY_PASSWORD, this.password).commit();
    }

    public String getTwitterUserId() {
        return twitterUserId;
    }

    public String getTwitterScreenName() {
        return twitterScreenName;
    }

    public String getTwitterAuthToken() {
        return twitterAuthToken;
    }

    public String getTwitterAuthTokenSecret() {
        return twitterAuthTokenSecret;
    }

    /**
     * アプリをアンインストールするまで一意のIDを返す
     */
    public String getInstanceId() {
        // Uses the literal key "instanceId". On the first call a random UUID is created and
        // stored, and every later call returns that stored value until the app's data is removed.
        String instanceId = preferences.getString("instanceId", null);
        if (instanceId == null) {
            instanceId = UUID.randomUUID().toString();
            preferences.edit().putString("instanceId", instanceId).apply();
        }
        return instanceId;
    }

    // 広告サービスの閲覧可否日時
    public Date getRewardTime() {
        // May be null, either because nothing was ever stored or because init discarded a time
        // more than 61 hours ahead.
        return rewardTime;
    }

    /**
     * Memory only. saveAll stores the time as epoch milliseconds, or -1 for null.
     */
    public void setRewardTime(Date rewardTime) {
        this.rewardTime = rewardTime;
    }

    /**
     * True only while the reward time is strictly later than the current clock time. A null time
     * gives false.
     */
    public boolean isRewardTime() {
        if (rewardTime == null) {
            return false;
        }
        Date now = new Date();
        return rewardTime.after(now);
    }

    /**
     * True when the reward time is later than seven days ago, which covers any future time too. A
     * reward that ended 6 days ago gives true; one that ended 8 days ago gives false.
     */
    public boolean hasRewardLog() {
        if (rewardTime == null) {
            return false;
        }
        Date limit = new Date(new Date().getTime() - TimeUnit.DAYS.toMillis(7));
        return rewardTime.after(limit);
    }

    /**
     * Compares the reward time with the date that TimeUtil.getOffsetDateByMinute derives from now
     * and 1080 minutes (18 hours). A null time gives false.
     */
    public boolean hasRewardTimeGtOneDay() {
        if (rewardTime == null) {
            return false;
        }
        return TimeUtil.getOffsetDateByMinute(new Date(), 1080L).before(rewardTime);
    }

    /**
     * Eight days in the past, so isRewardTime and hasRewardLog both return false.
     */
    public void debugSetRewardEnd() {
        setRewardTime(new Date(new Date().getTime() - TimeUnit.DAYS.toMillis(8)));
    }

    /**
     * Six days in the past, so isRewardTime is false but hasRewardLog is still true.
     */
    public void debugSetRewardLog() {
        setRewardTime(new Date(new Date().getTime() - TimeUnit.DAYS.toMillis(6)));
    }

    /**
     * One hour ahead, so isRewardTime becomes true. Like setRewardTime, this is memory only until
     * saveAll.
     */
    public void debugSetRewardLong() {
        setRewardTime(new Date(new Date().getTime() + TimeUnit.HOURS.toMillis(1)));
    }

    /**
     * Sets the end to the given number of seconds from now. A zero or negative value gives a time
     * that isRewardTime already treats as ended.
     */
    public void debugSetRewardShort(int seconds) {
        setRewardTime(new Date(new Date().getTime() + TimeUnit.SECONDS.toMillis(seconds)));
    }

    public Boolean getSubsFlg() {
        return subsFlg;
    }

    public void setSubsFlg(Boolean subsFlg) {
        this.subsFlg = subsFlg;
    }

    public Boolean getNoadFlg() {
        return noadFlg;
    }

    public void setNoadFlg(Boolean noadFlg) {
        this.noadFlg = noadFlg;
    }

    public Boolean getSupportBilling() {
        return supportBilling;
    }

    public void setSupportBilling(Boolean supportBilling) {
        this.supportBilling = supportBilling;
    }

    /**
     * Shows ads only when all four conditions are false: no subscription, no running reward, no
     * no-ad flag and no billing support. Each Boolean getter is unboxed, so none of these flags
     * may be null.
     */
    public Boolean isShowAd() {
        return !getSubsFlg() && !isRewardTime() && !getNoadFlg() && !getSupportBilling();
    }

    public boolean getSendPixivErr() {
        return preferences.getBoolean(KEY_SEND_PIXIV_ERR, false);
    }

    public void setSendPixivErr(boolean sendPixivErr) {
        getEdit().putBoolean(KEY_SEND_PIXIV_ERR, sendPixivErr).apply();
    }

    // 小説ダウンロード時のWebView待機時間
    public boolean getEnableWebViewDlTimeoutLong() {
        return preferences.getBoolean(KEY_ENABLE_WEBVIEW_DL_TIMEOUT_LONG, false);
    }

    /**
     * apply updates the in-memory preferences before returning, so the follow-up call reads the
     * new value and switches the NetworkUtil timeout mode straight away.
     */
    public void setEnableWebViewDlTimeoutLong(boolean enableWebViewDlTimeoutLong) {
        getEdit().putBoolean(KEY_ENABLE_WEBVIEW_DL_TIMEOUT_LONG, enableWebViewDlTimeoutLong).apply();
        applyEnableWebViewDlTimeoutLong();
    }

    public boolean getEnableSafeEpView() {
        return preferences.getBoolean(KEY_ENABLE_SAFE_EP_VIEW, false);
    }

    public void setEnableSafeEpView(boolean enableSafeEpView) {
        getEdit().putBoolean(KEY_ENABLE_SAFE_EP_VIEW, enableSafeEpView).apply();
    }

    public boolean getEnableSafeEpView2() {
        return preferences.getBoolean(KEY_ENABLE_SAFE_EP_VIEW2, false);
    }

    public void setEnableSafeEpView2(boolean enableSafeEpView2) {
        getEdit().putBoolean(KEY_ENABLE_SAFE_EP_VIEW2, enableSafeEpView2).apply();
    }

    public void setControlDataHameln(boolean isControlDataHameln) {
        getEdit().putBoolean(KEY_CONTROL_DATA_HAMELN, isControlDataHameln).apply();
    }

    public boolean getControlDataHameln() {
        // This is one of the few direct flags that default to true when never written.
        return preferences.getBoolean(KEY_CONTROL_DATA_HAMELN, true);
    }

    public boolean getHamelnPermission() {
        return preferences.getBoolean(KEY_HAMELN_PERMISSION, false);
    }

    public void setHamelnPermission(boolean hamelnPermission) {
        getEdit().putBoolean(KEY_HAMELN_PERMISSION, hamelnPermission).apply();
    }

    public boolean getEpisodeListShowMin() {
        return preferences.getBoolean(KEY_EP_LIST_SHOW_MIN, false);
    }

    public void setEpisodeListShowMin(boolean episodeListShowMin) {
        getEdit().putBoolean(KEY_EP_LIST_SHOW_MIN, episodeListShowMin).apply();
    }

    public int getListTextSize() {
        return listTextSize;
    }

    public void setListTextSize(int listTextSize) {
        this.listTextSize = listTextSize;
    }

    /**
     * Reads the stored flag and pushes the matching WebView download timeout mode into
     * NetworkUtil. It is called by the setter and can also be called on its own to reapply the
     * stored choice.
     */
    public void applyEnableWebViewDlTimeoutLong() {
        if (getEnableWebViewDlTimeoutLong()) {
            Log.d("test129", "webview timeout long");
            NetworkUtil.SetWebViewDlTimeoutLong();
        } else {
            Log.d("test129", "webview timeout short");
            NetworkUtil.SetWebViewDlTimeoutNormal();
        }
    }

    // クールダウン記録が無いか18時間以上前なら利用可能
    private boolean checkLowReward(Date cooldownTime) {
        // The cutoff is the date TimeUtil.getOffsetDateByHour gives for now and -18. For a
        // cooldown stamped at 08:00, a check at 01:00 the next day (17 hours later) returns false,
        // and one at 03:00 (19 hours later) returns true. The log texts say 12 but the offset used
        // is -18.
        if (cooldownTime != null) {
            Date limit = TimeUtil.getOffsetDateByHour(new Date(), -18);
            if (cooldownTime.before(limit)) {
                Log.d("LowReward", "over 12");
                return true;
            } else {
                Log.d("LowReward", "in 12");
                return false;
            }
        } else {
            Log.d("LowReward", "no data");
            return true;
        }
    }

    private Date getLowRewardCooldown() {
        // -1 marks an empty slot, so a slot that was never written or was cleared by
        // removeLowReward yields null and counts as usable.
        long time = preferences.getLong(KEY_LOW_REWARD_COOLDOWN, -1);
        if (time == -1) {
            return null;
        }
        return new Date(time);
    }

    private Date getLowRewardCooldown2() {
        long time = preferences.getLong(KEY_LOW_REWARD_COOLDOWN2, -1);
        if (time == -1) {
            return null;
        }
        return new Date(time);
    }

    /**
     * There are two cooldown slots, so the low reward stays available until both slots hold a
     * stamp younger than the 18-hour window.
     */
    public boolean canUseLowReward() {
        return checkLowReward(getLowRewardCooldown()) || checkLowReward(getLowRewardCooldown2());
    }

    /**
     * Fills slot 1 when it is free or expired, otherwise slot 2. For example, with both slots
     * empty, a first use at 08:00 goes to slot 1. A second use at 10:00 finds slot 1 busy and goes
     * to slot 2, after which canUseLowReward is false until slot 1 expires. The date must not be
     * null.
     */
    public void setLowRewardCooldown(Date date) {
        if (checkLowReward(getLowRewardCooldown())) {
            Log.d("LowReward", "set 1");
            getEdit().putLong(KEY_LOW_REWARD_COOLDOWN, date.getTime()).apply();
        } else {
            Log.d("LowReward", "set 2");
            getEdit().putLong(KEY_LOW_REWARD_COOLDOWN2, date.getTime()).apply();
        }
    }

    public void removeLowReward() {
        // Both slots are removed through one editor and a single apply, so they are cleared
        // together.
        getEdit().remove(KEY_LOW_REWARD_COOLDOWN).remove(KEY_LOW_REWARD_COOLDOWN2).apply();
    }

    /**
     * 0 when never set. The value -1 is the marker that isSuggestRewardDisabled checks for.
     */
    private int getSuggestRewardCnt() {
        return preferences.getInt(KEY_SUGGEST_REWARD_CNT, 0);
    }

    public void setSuggestRewardCnt(int suggestRewardCnt) {
        getEdit().putInt(KEY_SUGGEST_REWARD_CNT, suggestRewardCnt).apply();
    }

    public boolean isSuggestRewardDisabled() {
        // Only the exact value -1 disables suggestions; any other count, including other negative
        // values, leaves them enabled.
        return getSuggestRewardCnt() == -1;
    }

    public boolean getSuggestForRewardedUser() {
        return preferences.getBoolean(KEY_SUGGEST_FOR_REWARDED_USER, false);
    }

    public void setSuggestForRewardedUser(boolean suggestForRewardedUser) {
        Log.d("ireward", "リワイン　積極提案　" + suggestForRewardedUser);
        getEdit().putBoolean(KEY_SUGGEST_FOR_REWARDED_USER, suggestForRewardedUser).apply();
    }

    public long getRewardInterSkippedCnt() {
        return preferences.getLong(KEY_REWARD_INTER_SKIP_CNT, 0);
    }

    public void setRewardInterSkippedCnt(long count) {
        Log.d("RewardInter", "setRewardInterSkippedCnt " + count);
        getEdit().putLong(KEY_REWARD_INTER_SKIP_CNT, count).apply();
    }

    /**
     * This is a read-then-write and not atomic. It works for back-to-back calls on one thread
     * because apply updates memory at once, but concurrent calls can lose an increment.
     */
    public void incrementRewardInterSkippedCnt() {
        setRewardInterSkippedCnt(getRewardInterSkippedCnt() + 1);
    }

    public Date getRewardInterSkippedDate() {
        long time = preferences.getLong(KEY_REWARD_INTER_SKIP_DT, -1);
        if (time == -1) {
            return null;
        }
        return new Date(time);
    }

    /**
     * Takes epoch milliseconds. A stored -1 would be read back by getRewardInterSkippedDate as no
     * date.
     */
    public void setRewardInterSkippedDate(long time) {
        Log.d("suggest", "setRewardInterSkippedDate " + time);
        getEdit().putLong(KEY_REWARD_INTER_SKIP_DT, time).apply();
    }

    public void removeRewardInterSkippedDate() {
        Log.d("suggest", "removeRewardInterSkippedDate");
        getEdit().remove(KEY_REWARD_INTER_SKIP_DT).apply();
    }

    public long getRewardSuggestSkippedCnt() {
        return preferences.getLong(KEY_REWARD_SUGGEST_SKIP_CNT, 0);
    }

    public void setRewardSuggestSkippedCnt(long count) {
        Log.d("RewardSuggest", "setRewardSuggestSkippedCnt " + count);
        getEdit().putLong(KEY_REWARD_SUGGEST_SKIP_CNT, count).apply();
    }

    public void incrementRewardSuggestSkippedCnt() {
        setRewardSuggestSkippedCnt(getRewardSuggestSkippedCnt() + 1);
    }

    public Date getRewardSuggestSkippedDate() {
        long time = preferences.getLong(KEY_REWARD_SUGGEST_SKIP_DT, -1);
        if (time == -1) {
            return null;
        }
        return new Date(time);
    }

    public void setRewardSuggestSkippedDate(long time) {
        Log.d("suggest", "setRewardSuggestSkippedDate " + time);
        getEdit().putLong(KEY_REWARD_SUGGEST_SKIP_DT, time).apply();
    }

    public void removeRewardSuggestSkippedDate() {
        Log.d("suggest", "removeRewardSuggestSkippedDate");
        getEdit().remove(KEY_REWARD_SUGGEST_SKIP_DT).apply();
    }

    /**
     * Three or more skips marks the user as a skip user. The counts only go up through the
     * increment methods, or are replaced through their setters.
     */
    public boolean isRewardInterSkipUser() {
        return getRewardInterSkippedCnt() >= 3;
    }

    public boolean isRewardSuggestSkipUser() {
        return getRewardSuggestSkippedCnt() >= 3;
    }

    /**
     * The checks run in a fixed order. The rewarded-user flag overrides everything, then three or
     * more skips blocks, then a recent skip date blocks. So a user who skipped three times still
     * gets the prompt if the rewarded-user flag is set.
     */
    public boolean isEnabledRewardInter() {
        if (getSuggestForRewardedUser()) {
            return true;
        }
        if (isRewardInterSkipUser()) {
            Log.d("ireward", "リワイン3回拒否");
            return false;
        }
        Date skippedDate = getRewardInterSkippedDate();
        // A skip date later than the cutoff that TimeUtil.getOffsetDateByDay computes from now and
        // -2 keeps the feature paused. A null date never blocks.
        if (skippedDate != null && skippedDate.after(TimeUtil.getOffsetDateByDay(new Date(), -2L))) {
            Log.d("ireward", "リワイン中止中");
            return false;
        }
        return true;
    }

    /**
     * The "never show again" marker is checked before the skip count. Unlike isEnabledRewardInter,
     * there is no date-based pause and no override here.
     */
    public boolean isEnabledRewardSuggest() {
        if (isSuggestRewardDisabled()) {
            Log.d("suggest", "二度と表示しないに設定されている");
            return false;
        }
        if (isRewardSuggestSkipUser()) {
            Log.d("suggest", "リワード提案3回拒否");
            return false;
        }
        return true;
    }

    public boolean isAdmobRewardSuccessRun() {
        return preferences.getBoolean(KEY_ADMOB_REWARD_SUCCESS_RUN, false);
    }

    public void setAdmobRewardSuccessRun(boolean admobRewardSuccessRun) {
        getEdit().putBoolean(KEY_ADMOB_REWARD_SUCCESS_RUN, admobRewardSuccessRun).apply();
    }

    public String getTategakiFont() {
        // Null when no font has been chosen, unlike getFontFile, which defaults to the empty
        // string.
        return preferences.getString(KEY_TATEGAKI_FONT, null);
    }

    public void setTategakiFont(String tategakiFont) {
        getEdit().putString(KEY_TATEGAKI_FONT, tategakiFont).apply();
    }

    public int getTategakiColor() {
        return preferences.getInt(KEY_TATEGAKI_COLOR, TATE_COLOR_DEFAULT);
    }

    public void setTategakiColor(int tategakiColor) {
        getEdit().putInt(KEY_TATEGAKI_COLOR, tategakiColor).apply();
    }

    public int getTategakiFontSize() {
        // The default vertical-text font size is 20.
        return preferences.getInt(KEY_TATEGAKI_FONT_SIZE, 20);
    }

    public void setTategakiFontSize(int tategakiFontSize) {
        getEdit().putInt(KEY_TATEGAKI_FONT_SIZE, tategakiFontSize).apply();
    }

    public int getTategakiLineSpace() {
        return preferences.getInt(KEY_TATEGAKI_LINE_SPACE, LINE_SPACE_MEDIUM);
    }

    public void setTategakiLineSpace(int tategakiLineSpace) {
        getEdit().putInt(KEY_TATEGAKI_LINE_SPACE, tategakiLineSpace).apply();
    }

    public int getTategakiMarginV() {
        return preferences.getInt(KEY_TATEGAKI_MARGIN_V, MARGIN_V_MEDIUM);
    }

    public void setTategakiMarginV(int tategakiMarginV) {
        getEdit().putInt(KEY_TATEGAKI_MARGIN_V, tategakiMarginV).apply();
    }

    public int getTategakiRubySize() {
        return preferences.getInt(KEY_TATEGAKI_RUBY_SIZE, RUBY_SIZE_MEDIUM);
    }

    public void setTategakiRubySize(int tategakiRubySize) {
        getEdit().putInt(KEY_TATEGAKI_RUBY_SIZE, tategakiRubySize).apply();
    }

    public int getEnableTategakiView() {
        // Stored as an int rather than a boolean, defaulting to 0.
        return preferences.getInt(KEY_TATEGAKI_VIEW, 0);
    }

    public void setEnableTategakiView(int enableTategakiView) {
        getEdit().putInt(KEY_TATEGAKI_VIEW, enableTategakiView).apply();
    }

    public boolean getShowTategakiHelp() {
        return preferences.getBoolean(KEY_SHOW_TATEGAKI_HELP, true);
    }

    public void setShowTategakiHelp(boolean showTategakiHelp) {
        getEdit().putBoolean(KEY_SHOW_TATEGAKI_HELP, showTategakiHelp).apply();
    }

    public String getFontFile() {
        return preferences.getString(KEY_FONT_FILE, "");
    }

    public void setFontFile(String fontFile) {
        preferences.edit().putString(KEY_FONT_FILE, fontFile).apply();
    }

    public String getFontDir() {
        return preferences.getString(KEY_FONT_DIR, "");
    }

    public void setFontDir(String fontDir) {
        preferences.edit().putString(KEY_FONT_DIR, fontDir).apply();
    }

    public int getPixivEpSplit() {
        return preferences.getInt(KEY_PIXIV_EP_SPLIT, 0);
    }

    public void setPixivEpSplit(int pixivEpSplit) {
        getEdit().putInt(KEY_PIXIV_EP_SPLIT, pixivEpSplit).apply();
    }

    public int getPixivLoginLostMsgFlg() {
        return preferences.getInt(KEY_PIXIV_LOGIN_LOST_MSG_FLG, 0);
    }

    public void setPixivLoginLostMsgFlg(int pixivLoginLostMsgFlg) {
        getEdit().putInt(KEY_PIXIV_LOGIN_LOST_MSG_FLG, pixivLoginLostMsgFlg).apply();
    }

    public String getPixivSeriesTitle() {
        // Kept as a String, with "0" as the default.
        return preferences.getString(KEY_PIXIV_SERIES_TITLE, "0");
    }

    public void setPixivSeriesTitle(String pixivSeriesTitle) {
        getEdit().putString(KEY_PIXIV_SERIES_TITLE, pixivSeriesTitle).apply();
    }

    public boolean isPixivLogined() {
        return preferences.getBoolean(KEY_PIXIV_LOGINED, false);
    }

    public void setPixivLogined(boolean pixivLogined) {
        getEdit().putBoolean(KEY_PIXIV_LOGINED, pixivLogined).apply();
    }

    public boolean getDisablePixivApi() {
        return preferences.getBoolean(KEY_DISABLE_PIXIV_API, false);
    }

    public void setDisablePixivApi(boolean disablePixivApi) {
        getEdit().putBoolean(KEY_DISABLE_PIXIV_API, disablePixivApi).apply();
    }

    public boolean getEnableMoveEpOnVolumeScoll() {
        return preferences.getBoolean(KEY_ENABLE_MOVE_EP_ON_VOLUME_SCROLL, false);
    }

    public void setEnableMoveEpOnVolumeScoll(boolean enableMoveEpOnVolumeScroll) {
        getEdit().putBoolean(KEY_ENABLE_MOVE_EP_ON_VOLUME_SCROLL, enableMoveEpOnVolumeScroll).apply();
    }

    public boolean isEnableFastScrollEp() {
        return enableFastScrollEp;
    }

    public void setEnableFastScrollEp(boolean enableFastScrollEp) {
        this.enableFastScrollEp = enableFastScrollEp;
    }

    public boolean isLimitAdSrc() {
        return preferences.getBoolean(KEY_LIMIT_AD_SRC, false);
    }

    public void setLimitAdSrc(boolean limitAdSrc) {
        getEdit().putBoolean(KEY_LIMIT_AD_SRC, limitAdSrc).apply();
    }

    public boolean getIgnoreNotFoundDataDir() {
        return preferences.getBoolean(KEY_IGNORE_NOT_FOUND_DATA_DIR, false);
    }

    public void setIgnoreNotFoundDataDir(boolean ignoreNotFoundDataDir) {
        getEdit().putBoolean(KEY_IGNORE_NOT_FOUND_DATA_DIR, ignoreNotFoundDataDir).apply();
    }

    public boolean isIgnoreAlphapolisFree() {
        return preferences.getBoolean(KEY_IGNORE_ALPHAPOLIS_FREE, false);
    }

    public void setIgnoreAlphapolisFree(boolean ignoreAlphapolisFree) {
        getEdit().putBoolean(KEY_IGNORE_ALPHAPOLIS_FREE, ignoreAlphapolisFree).apply();
    }

    public boolean getForceCert() {
        return preferences.getBoolean(KEY_FORCE_CERT, false);
    }

    public void setForceCert(boolean isForceCert) {
        // Besides storing the flag, this also copies it into the static
        // WebNovelApplication.isForceCert. Writing the key by any other route leaves that static
        // value unchanged.
        getEdit().putBoolean(KEY_FORCE_CERT, isForceCert).apply();
        WebNovelApplication.isForceCert = isForceCert;
    }

    public Boolean getEnableFlick() {
        // A boxed Boolean; saveAll unboxes it, so it must not be set to null.
        return enableFlick;
    }

    public void setEnableFlick(Boolean enableFlick) {
        this.enableFlick = enableFlick;
    }

    public boolean isFlickDirection() {
        return flickDirection;
    }

    public void setFlickDirection(boolean flickDirection) {
        this.flickDirection = flickDirection;
    }

    public int getFlickDistance() {
        return flickDistance;
    }

    public void setFlickDistance(int flickDistance) {
        this.flickDistance = flickDistance;
    }

    public Theme getTheme() {
        return theme;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public long getScheduleTime() {
        return scheduleTime;
    }

    public void setScheduleTime(long scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public long getLastAutoUpdate() {
        return lastAutoUpdate;
    }

    public void setLastAutoUpdate(long lastAutoUpdate) {
        this.lastAutoUpdate = lastAutoUpdate;
    }

    public String getDreamName() {
        return dreamName;
    }

    public void setDreamName(String dreamName) {
        this.dreamName = dreamName;
    }

    public boolean isHideToolbar() {
        return hideToolbar;
    }

    public void setHideToolbar(boolean hideToolbar) {
        this.hideToolbar = hideToolbar;
    }

    public boolean isShowUrl() {
        return showUrl;
    }

    public void setShowUrl(boolean showUrl) {
        this.showUrl = showUrl;
    }

    public boolean isShowUpdateDate() {
        return showUpdateDate;
    }

    public void setShowUpdateDate(boolean showUpdateDate) {
        this.showUpdateDate = showUpdateDate;
    }

    public boolean isShowAuthor() {
        return showAuthor;
    }

    public void setShowAuthor(boolean showAuthor) {
        this.showAuthor = showAuthor;
    }

    public boolean isShowUrl_ep() {
        return showUrl_ep;
    }

    public void setShowUrl_ep(boolean showUrl_ep) {
        this.showUrl_ep = showUrl_ep;
    }

    public boolean isShowUpdateDate_ep() {
        return showUpdateDate_ep;
    }

    public void setShowUpdateDate_ep(boolean showUpdateDate_ep) {
        this.showUpdateDate_ep = showUpdateDate_ep;
    }

    public boolean isShowTags_ep() {
        return showTags_ep;
    }

    public void setShowTags_ep(boolean showTags_ep) {
        this.showTags_ep = showTags_ep;
    }

    public boolean isShowSeries_ep() {
        return showSeries_ep;
    }

    public void setShowSeries_ep(boolean showSeries_ep) {
        this.showSeries_ep = showSeries_ep;
    }

    /**
     * This exposes the shared preferences. A write made through it to a key that backs a cached
     * field does not update that field, and the next saveAll overwrites it with the field's value.
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    public SharedPreferences.Editor getEdit() {
        // Returns a fresh Editor on each call, so chained changes must be made on the same
        // returned editor and ended with apply or commit.
        return preferences.edit();
    }

    public String getDataFileDir() {
        return preferences.getString(KEY_DATA_FILE_DIR, null);
    }

    public void setDataFileDir(String dataFileDir) {
        getEdit().putString(KEY_DATA_FILE_DIR, dataFileDir).apply();
    }

    public String getDbConvertStatus() {
        // The empty string means no status is recorded; otherwise it holds one of the
        // DB_CONVERT_STATUS codes.
        return preferences.getString(KEY_DB_CONVERT_STATUS, "");
    }

    public void setDbConvertStatus(String dbConvertStatus) {
        // The status is also set as the Crashlytics custom key "db_conv_sts", so crash reports
        // carry the latest conversion state.
        getEdit().putString(KEY_DB_CONVERT_STATUS, dbConvertStatus).apply();
        FirebaseCrashlytics.getInstance().setCustomKey("db_conv_sts", dbConvertStatus);
    }

    public int getDbMode() {
        // -1 means no DB mode has been chosen yet.
        return preferences.getInt(KEY_DB_MODE, -1);
    }

    public void setDbMode(int dbMode) {
        getEdit().putInt(KEY_DB_MODE, dbMode).apply();
    }

    public String getDlResultInfo() {
        // Each of the four job-result strings defaults to the empty string when no result has been
        // stored.
        return preferences.getString(KEY_JOB_RESULT_DL, "");
    }

    public void setDlResultInfo(String dlResultInfo) {
        getEdit().putString(KEY_JOB_RESULT_DL, dlResultInfo).apply();
    }

    public String getUpdateResultInfo() {
        return preferences.getString(KEY_JOB_RESULT_UPDATE, "");
    }

    public void setUpdateResultInfo(String updateResultInfo) {
        getEdit().putString(KEY_JOB_RESULT_UPDATE, updateResultInfo).apply();
    }

    public String getMultiDlResultInfo() {
        return preferences.getString(KEY_JOB_RESULT_MULTI_DL, "");
    }

    public void setMultiDlResultInfo(String multiDlResultInfo) {
        getEdit().putString(KEY_JOB_RESULT_MULTI_DL, multiDlResultInfo).apply();
    }

    public String getMultiUpdateResultInfo() {
        return preferences.getString(KEY_JOB_RESULT_MULTI_UPDATE, "");
    }

    public void setMultiUpdateResultInfo(String multiUpdateResultInfo) {
        getEdit().putString(KEY_JOB_RESULT_MULTI_UPDATE, multiUpdateResultInfo).apply();
    }

    public long getDownloadCount() {
        // Stored as a long, starting at 0.
        return preferences.getLong(KEY_DOWNLOAD_COUNT, 0);
    }

    public void setDownloadCount(long downloadCount) {
        getEdit().putLong(KEY_DOWNLOAD_COUNT, downloadCount).apply();
    }

    public boolean getEnableCheckUpdateDate() {
        return preferences.getBoolean(KEY_ENABLE_CHECK_UPDATE_DATE, false);
    }

    public void setEnableCheckUpdateDate(boolean enableCheckUpdateDate) {
        getEdit().putBoolean(KEY_ENABLE_CHECK_UPDATE_DATE, enableCheckUpdateDate).apply();
    }

    public boolean getEnableDebugMenu() {
        return preferences.getBoolean(KEY_ENABLE_DEBUG_MENU, false);
    }

    public void setEnableDebugMenu(boolean enableDebugMenu) {
        getEdit().putBoolean(KEY_ENABLE_DEBUG_MENU, enableDebugMenu).apply();
    }

    public boolean getEnableDoubleTask() {
        return preferences.getBoolean(KEY_ENABLE_DOUBLE_TASK, false);
    }

    public void setEnableDoubleTask(boolean enableDoubleTask) {
        getEdit().putBoolean(KEY_ENABLE_DOUBLE_TASK, enableDoubleTask).apply();
    }

    public boolean getEnableListFastScroll() {
        return preferences.getBoolean(KEY_ENABLE_LIST_FAST_SCROLL, true);
    }

    public void setEnableListFastScroll(boolean enableListFastScroll) {
        getEdit().putBoolean(KEY_ENABLE_LIST_FAST_SCROLL, enableListFastScroll).apply();
    }

    public boolean getEnableNarouAPIForOldData() {
        return preferences.getBoolean(KEY_ENABLE_NAROU_API_FOR_OLD_DATA, false);
    }

    public void setEnableNarouAPIForOldData(boolean enableNarouApiForOldData) {
        getEdit().putBoolean(KEY_ENABLE_NAROU_API_FOR_OLD_DATA, enableNarouApiForOldData).apply();
    }

    public int getEpListColor() {
        return preferences.getInt(KEY_EP_LIST_COLOR, 0);
    }

    public void setEpListColor(int epListColor) {
        getEdit().putInt(KEY_EP_LIST_COLOR, epListColor).apply();
    }

    public int getEpListMetaSize() {
        return preferences.getInt(KEY_EP_LIST_META_SIZE, META_SIZE_DEFAULT);
    }

    public void setEpListMetaSize(int epListMetaSize) {
        getEdit().putInt(KEY_EP_LIST_META_SIZE, epListMetaSize).apply();
    }

    public int getEpisodeViewTimeout() {
        // Both values are plain ints with defaults of 20 and 100; their units are decided by
        // whatever code uses them.
        return preferences.getInt(KEY_EPISODE_VIEW_TIMEOUT, 20);
    }

    public void setEpisodeViewTimeout(int episodeViewTimeout) {
        getEdit().putInt(KEY_EPISODE_VIEW_TIMEOUT, episodeViewTimeout).apply();
    }

    public int getEpisodeViewWait() {
        return preferences.getInt(KEY_EPISODE_VIEW_WAIT, 100);
    }

    public void setEpisodeViewWait(int episodeViewWait) {
        getEdit().putInt(KEY_EPISODE_VIEW_WAIT, episodeViewWait).apply();
    }

    public boolean getExplainPostNotificationPermission() {
        return preferences.getBoolean(KEY_EXPLAIN_POST_NOTIFICATION_PERMISSION, true);
    }

    public void setExplainPostNotificationPermission(boolean explainPostNotificationPermission) {
        getEdit().putBoolean(KEY_EXPLAIN_POST_NOTIFICATION_PERMISSION, explainPostNotificationPermission).apply();
    }

    public String getImportantMsg() {
        return preferences.getString(KEY_IMPORTANT_MSG, "");
    }

    public void setImportantMsg(String importantMsg) {
        getEdit().putString(KEY_IMPORTANT_MSG, importantMsg).apply();
    }

    public String getLastShowImportantMsgId() {
        return preferences.getString(KEY_LAST_SHOW_IMPORTANT_MSG_ID, "");
    }

    public void setLastShowImportantMsgId(String lastShowImportantMsgId) {
        getEdit().putString(KEY_LAST_SHOW_IMPORTANT_MSG_ID, lastShowImportantMsgId).apply();
    }

    public Date getLastCheckVP() {
        // -1 marks "never checked" and is returned as null.
        long time = preferences.getLong(KEY_LAST_CHECK_VP, -1);
        if (time == -1) {
            return null;
        }
        return new Date(time);
    }

    public void setLastCheckVP(Date date) {
        // The date must not be null, because getTime is called on it directly.
        getEdit().putLong(KEY_LAST_CHECK_VP, date.getTime()).apply();
    }

    public String getNarouCheckTime1() {
        return preferences.getString(KEY_NAROU_CHECK_TIME_1, null);
    }

    public void setNarouCheckTime1(String narouCheckTime1) {
        getEdit().putString(KEY_NAROU_CHECK_TIME_1, narouCheckTime1).apply();
    }

    public String getNarouCheckTime2() {
        return preferences.getString(KEY_NAROU_CHECK_TIME_2, null);
    }

    public void setNarouCheckTime2(String narouCheckTime2) {
        getEdit().putString(KEY_NAROU_CHECK_TIME_2, narouCheckTime2).apply();
    }

    public boolean getNarouOpenBrowser() {
        return preferences.getBoolean(KEY_NAROU_OPEN_BROWSER, false);
    }

    public void setNarouOpenBrowser(boolean narouOpenBrowser) {
        getEdit().putBoolean(KEY_NAROU_OPEN_BROWSER, narouOpenBrowser).apply();
    }

    public Set<String> getNgUrlList() {
        // The returned set may be the instance held by SharedPreferences itself. It should be
        // copied before modifying, and the edited copy passed to setNgUrlList.
        return preferences.getStringSet(KEY_NG_URL_LIST, new HashSet<>());
    }

    public void setNgUrlList(Set<String> ngUrlList) {
        getEdit().putStringSet(KEY_NG_URL_LIST, ngUrlList).apply();
    }

    public boolean getNoDlRead() {
        return preferences.getBoolean(KEY_NO_DL_READ, false);
    }

    public void setNoDlRead(boolean noDlRead) {
        getEdit().putBoolean(KEY_NO_DL_READ, noDlRead).apply();
    }

    public int getNovelCount() {
        // Uses the literal key "PREF_NOVEL_COUNT", which has no constant, and -1 means no count
        // has been stored.
        return preferences.getInt("PREF_NOVEL_COUNT", -1);
    }

    public void setNovelCount(int novelCount) {
        preferences.edit().putInt("PREF_NOVEL_COUNT", novelCount).apply();
    }

    public void setCrashReason(String crashReason) {
        preferences.edit().putString("PREF_CRASH_REASON_MSG", crashReason).apply();
    }

    public boolean getRegistWithDl() {
        return preferences.getBoolean(KEY_REGIST_WITH_DL, false);
    }

    public void setRegistWithDl(boolean registWithDl) {
        getEdit().putBoolean(KEY_REGIST_WITH_DL, registWithDl).apply();
    }

    public String getReservedDialogMsg() {
        return preferences.getString(KEY_RESERVED_DIALOG_MSG, null);
    }

    public void setReservedDialogMsg(String reservedDialogMsg) {
        getEdit().putString(KEY_RESERVED_DIALOG_MSG, reservedDialogMsg).apply();
    }

    public int getScrollMovingSize() {
        return preferences.getInt(KEY_SCROLL_MOVING_SIZE, 80);
    }

    public void setScrollMovingSize(int scrollMovingSize) {
        getEdit().putInt(KEY_SCROLL_MOVING_SIZE, scrollMovingSize).apply();
    }

    public boolean getShowNarouCheck() {
        return preferences.getBoolean(KEY_SHOW_NAROU_CHECK, false);
    }

    public void setShowNarouCheck(boolean showNarouCheck) {
        getEdit().putBoolean(KEY_SHOW_NAROU_CHECK, showNarouCheck).apply();
    }

    public boolean getShowNarouXCheck() {
        return preferences.getBoolean(KEY_SHOW_NAROU_X_CHECK, false);
    }

    public void setShowNarouXCheck(boolean showNarouXCheck) {
        getEdit().putBoolean(KEY_SHOW_NAROU_X_CHECK, showNarouXCheck).apply();
    }

    public boolean getShowStartPage() {
        return preferences.getBoolean(KEY_SHOW_START_PAGE, false);
    }

    public void setShowStartPage(boolean showStartPage) {
        getEdit().putBoolean(KEY_SHOW_START_PAGE, showStartPage).apply();
    }

    public String getStartPageUrl() {
        // Falls back to a fixed web search start page when the user has not set one.
        return preferences.getString(KEY_START_PAGE_URL, "https://www.google.co.jp/");
    }

    public void setStartPageUrl(String startPageUrl) {
        getEdit().putString(KEY_START_PAGE_URL, startPageUrl).apply();
    }

    public boolean getSingleNovelDlWithUpdatedPage() {
        return preferences.getBoolean(KEY_SINGLE_NOVEL_DL_WITH_UPDATED_PAGE, false);
    }

    public void setSingleNovelDlWithUpdatedPage(boolean singleNovelDlWithUpdatedPage) {
        getEdit().putBoolean(KEY_SINGLE_NOVEL_DL_WITH_UPDATED_PAGE, singleNovelDlWithUpdatedPage).apply();
    }

    public boolean getSupportZoom() {
        return preferences.getBoolean(KEY_SUPPORT_ZOOM, false);
    }

    public void setSupportZoom(boolean supportZoom) {
        getEdit().putBoolean(KEY_SUPPORT_ZOOM, supportZoom).apply();
    }

    public boolean getTTSAutoNext() {
        return preferences.getBoolean(KEY_TTS_AUTO_NEXT, false);
    }

    public void setTTSAutoNext(boolean ttsAutoNext) {
        getEdit().putBoolean(KEY_TTS_AUTO_NEXT, ttsAutoNext).apply();
    }

    public boolean getTrimNovelTitle() {
        return preferences.getBoolean(KEY_TRIM_NOVEL_TITLE, false);
    }

    public void setTrimNovelTitle(boolean trimNovelTitle) {
        getEdit().putBoolean(KEY_TRIM_NOVEL_TITLE, trimNovelTitle).apply();
    }

    public boolean isDisableNavButtonOnTouch() {
        return preferences.getBoolean(KEY_DISABLE_NAV_BTN_ON_TOUCH, false);
    }

    public void setDisableNavButtonOnTouch(boolean disableNavButtonOnTouch) {
        getEdit().putBoolean(KEY_DISABLE_NAV_BTN_ON_TOUCH, disableNavButtonOnTouch).apply();
    }

    public boolean isEInkMode() {
        return preferences.getBoolean(KEY_EINK_MODE, false);
    }

    public void setEInkMode(boolean eInkMode) {
        getEdit().putBoolean(KEY_EINK_MODE, eInkMode).apply();
    }

    public boolean isEnableAutoOffUpdateForDeletedNovel() {
        return false;
    }

    public void setEnableAutoOffUpdateForDeletedNovel(boolean enableAutoOffUpdateForDeletedNovel) {
        getEdit().putBoolean(KEY_ENABLE_AUTO_OFF_UPDATE_FOR_DELETED_NOVEL, enableAutoOffUpdateForDeletedNovel).apply();
    }

    public boolean isEnableInputActivity() {
        return preferences.getBoolean(KEY_ENABLE_INPUT_ACTIVITY, false);
    }

    public void setEnableInputActivity(boolean enableInputActivity) {
        getEdit().putBoolean(KEY_ENABLE_INPUT_ACTIVITY, enableInputActivity).apply();
    }

    public boolean isEnableSkipSinglePageNovel() {
        return preferences.getBoolean(KEY_ENABLE_SKIP_SINGLE_PAGE_NOVEL, false);
    }

    public void setEnableSkipSinglePageNovel(boolean enableSkipSinglePageNovel) {
        getEdit().putBoolean(KEY_ENABLE_SKIP_SINGLE_PAGE_NOVEL, enableSkipSinglePageNovel).apply();
    }

    public boolean isEnableTouchScroll() {
        return preferences.getBoolean(KEY_ENABLE_TOUCH_SCROLL, false);
    }

    public void setEnableTouchScroll(boolean enableTouchScroll) {
        getEdit().putBoolean(KEY_ENABLE_TOUCH_SCROLL, enableTouchScroll).apply();
    }

    public void saveAll() {
        // One editor collects every cached field and is applied once at the end. A null
        // admobPosition, folderNum or theme, or a null boxed flag, throws before apply, so nothing
        // from the batch is written. The username, password and Twitter fields are not part of
        // this batch.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_ADMOB_POSITION, admobPosition.toString());
        editor.putBoolean(KEY_AUTO_UPDATE_ENABLED, enableAutoUpdate);
        editor.putBoolean(KEY_AUTO_UPDATE_WITH_DOWNLOAD, enableAutoUpdateWithDownload);
        editor.putInt(KEY_AUTO_UPDATE_HOUR, autoUpdateHour);
        editor.putInt(KEY_AUTO_UPDATE_MIN, autoUpdateMin);
        editor.putBoolean(KEY_DOWNLOAD_JOB, enableDownloadJob);
        editor.putString(KEY_COOKIE_JSON, cookieJson);
        editor.putInt(KEY_SORT_OPTION, sortOption);
        editor.putString(KEY_VOLUME_KEY_SCROLL, enableVolumeKeyScroll);
        editor.putBoolean(KEY_SCROLL_SAVE, scrollSave);
        editor.putBoolean(KEY_UPDATE_BTN, updateBtn);
        editor.putInt(KEY_MINIMUM_UPDATE, minimumUpdate);
        editor.putBoolean(KEY_DISABLE_UPDATE_FOR_MULTI, disableUpdateForMulti);
        // A null reward time is stored as -1, which init reads back as "no reward time".
        if (rewardTime != null) {
            editor.putLong(KEY_REWARD_TIME, rewardTime.getTime());
        } else {
            editor.putLong(KEY_REWARD_TIME, -1);
        }
        editor.putBoolean(KEY_SUBS_FLG, subsFlg);
        editor.putBoolean(KEY_NOAD_FLG, noadFlg);
        editor.putBoolean(KEY_SUPPORT_BILLING, supportBilling);
        // Enums are saved by constant name, the same form that init's valueOf calls expect.
        editor.putString(KEY_FOLDER_NUM, folderNum.toString());
        editor.putBoolean(KEY_NAGAOSHI, disableNagaoshi);
        editor.putBoolean(KEY_FLICK, enableFlick);
        editor.putBoolean(KEY_FLICK_DIRECTION, isFlickDirection());
        editor.putString(KEY_THEME, getTheme().toString());
        editor.putInt(KEY_FLICK_DISTANCE, getFlickDistance());
        editor.putLong(KEY_SCHEDULE_TIME, getScheduleTime());
        editor.putLong(KEY_LAST_AUTO_UPD, getLastAutoUpdate());
        editor.putBoolean(KEY_AUTO_UPDATE_ALT, enableAutoUpdateAlt);
        editor.putString(KEY_DREAM_NAME, dreamName);
        editor.putBoolean(KEY_HIDE_TOOLBAR, hideToolbar);
        editor.putBoolean(KEY_FAST_SCROLL_EP, enableFastScrollEp);
        editor.putBoolean(KEY_SHOW_URL, showUrl);
        editor.putBoolean(KEY_SHOW_UPDATE_DATE, showUpdateDate);
        editor.putBoolean(KEY_SHOW_AUTHOR, showAuthor);
        editor.putBoolean(KEY_SHOW_URL_EP, showUrl_ep);
        editor.putBoolean(KEY_SHOW_UPDATE_DATE_EP, showUpdateDate_ep);
        editor.putBoolean(KEY_SHOW_TAGS_EP, showTags_ep);
        editor.putBoolean(KEY_SHOW_SERIES_EP, showSeries_ep);
        editor.putBoolean(KEY_KEEP_WAKEUP, enableKeepWakeup);
        editor.putBoolean(KEY_REMOVE_PIXIV_DESCRIPTION, removePixivDescription);
        editor.putBoolean(KEY_REMOVE_NOVEL_INFO, removeNovelInfo);
        editor.putInt(KEY_LIST_TEXT_SIZE, listTextSize);
        // apply writes to disk in the background after memory is updated, so this method returns
        // before the file is written.
        editor.apply();
    }
}
