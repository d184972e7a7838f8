/*
 * Collects the string keys the app shares: the SharedPreferences file name, the entry keys MyApp
 * uses for the login session and user profile, a set of TAG_ keys, and a mutable static order id.
 * Stored preference values are found by these exact strings. Changing one means values already
 * saved under the old name are no longer read.
 */
package com.branonor.gzdj.app.constant;

public final class Constants {
    public static final String PASSWORD = "password";
    public static final String USERNAME = "username";
    public static final String AUTO_LOGIN = "auto_login";

    public static final String FILE_PATH = "path";
    public static final String TAG_USER_BEAN = "user";
    /**
     * Name of the private preferences file opened in MyApp.onCreate; every MyApp getter reads from
     * it.
     */
    public static final String SHARE_PREFERENCES_KEY = "gzdj_key";
    public static final String TOKEN = "token";
    public static final String USER_CODE = "user_code";
    public static final String ORG_ID = "org_id";
    public static final String ORG_TYPE = "org_type";
    public static final String ORG_NAME = "org_name";
    public static final String ORG_CODE = "org_code";
    public static final String USER_TYPE = "userType";
    public static final String VOLUNTEER_TYPE = "volunteerType";
    public static final String HEAD_IMG = "head_img";
    public static final String ACCOUNT = "account";
    public static final String USER_ID = "user_id";
    /**
     * Same text as HEAD_IMG, so both names address one stored entry, the one MyApp.getAvatar
     * reads.
     */
    public static final String USER_AVATAR = "head_img";

    public static final String TAG_TITLE = "title";
    public static final String TAG_CONTENT = "content";
    public static final String TAG_IMAGE = "image";
    public static final String TAG_VIDEO_URL = "video_url";
    public static final String TAG_PAIRING = "pairing";
    public static final String TAG_URL = "url";
    public static final String TAG_SHAREABLE = "shareable";
    public static final String TAG_REPORT = "report";
    public static final String TAG_FINISH = "finish";
    public static final String TAG_ACK_URL = "ack_url";
    public static final String TAG_VIDEO_OP = "video_op";
    public static final String TAG_VIDEO_NAME = "video_name";
    public static final String TAG_BBS_OP = "bbs_op";
    public static final String TAG_BBS_TYPE = "bbs_type";
    public static final String TAG_BBS_POSITION = "bbs_position";
    public static final String TAG_ACT_ID = "actid";
    public static final String TAG_POST_ID = "post_id";
    public static final String TAG_DOC_ID = "doc_id";
    public static final String TAG_TEST_URL = "test_url";
    /**
     * Not final, unlike the rest: a single static value shared by the whole process, null until
     * assigned.
     */
    public static String orderId;
}
