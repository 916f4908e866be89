package com.solleto.novel;

/**
 * Ad network ids. The real ids are not part of this source; these are placeholders in each id's
 * format. The *_TEST units are Google's published sample units.
 */
public class Constants {
    // AdMob banner units
    public static final String ADMOB_MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000001";
    public static final String ADMOB_MY_AD_UNIT_ID_NO_PUBNATIVE = "ca-app-pub-0000000000000000/0000000002";
    public static final String ADMOB_MY_AD_UNIT_ID_IN_LIST = "ca-app-pub-0000000000000000/0000000003";
    public static final String ADMOB_BANNER_EP_LIST = "ca-app-pub-0000000000000000/0000000004";
    public static final String ADMOB_BANNER_HIGH = "ca-app-pub-0000000000000000/0000000005";
    public static final String ADMOB_BANNER_SUPER_HIGH = "ca-app-pub-0000000000000000/0000000006";

    // AdMob interstitial units
    public static final String ADMOB_INTER = "ca-app-pub-0000000000000000/0000000011";
    public static final String ADMOB_INTER_LIMITED = "ca-app-pub-0000000000000000/0000000012";
    public static final String ADMOB_INTER_TEST = "ca-app-pub-3940256099942544/1033173712";

    // AdMob rewarded units
    public static final String ADMOB_REWARD = "ca-app-pub-0000000000000000/0000000021";
    public static final String ADMOB_REWARD_HIGH_CPM = "ca-app-pub-0000000000000000/0000000022";
    public static final String ADMOB_REWARD_HIGH_HIGH_CPM = "ca-app-pub-0000000000000000/0000000023";
    public static final String ADMOB_REWARD_LIMITED = "ca-app-pub-0000000000000000/0000000024";
    public static final String ADMOB_REWARD_APS2 = "ca-app-pub-0000000000000000/0000000025";
    public static final String ADMOB_REWARD_INTER = "ca-app-pub-0000000000000000/0000000026";
    public static final String ADMOB_REWARD_TEST = "ca-app-pub-3940256099942544/5224354917";

    // Amazon APS
    public static final String AMAZON_APS_APP_ID = "00000000000000000000000000000000";
    public static final String AMAZON_APS_BANNER_UUID = "00000000-0000-0000-0000-000000000001";
    public static final String AMAZON_APS_INTER_UUID = "00000000-0000-0000-0000-000000000002";
    public static final String AMAZON_APS_REWARD_UUID = "00000000-0000-0000-0000-000000000003";

    // PubNative HyBid
    public static final String PUBNATIVE_APP_KEY = "00000000000000000000000000000000";

    /**
     * Comma-separated AdMob test device ids.
     */
    public static final String TEST_DEVICE_IDS = "00000000000000000000000000000000";
}
