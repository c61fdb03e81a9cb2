/*
 * Defines fixed strings for the server endpoints and web pages the app calls. Most request
 * constants resolve to one partner services address built from BASE_URL, so the URL by itself does
 * not tell those operations apart. The upload, agreement, invite and share constants instead spell
 * out their own host strings in full. Because the fields are static final strings built from
 * constant expressions, Java inlines them into calling classes, so a changed value takes effect
 * only after those callers are recompiled too.
 */
package com.dorrivik.xiangxianshangchengpartner.resource;

public class URLResources {

    /**
     * The private constructor blocks instantiation, so the class is used only through its static
     * fields.
     */
    private URLResources() {

    }

    //baseurl
    public static final String BASE_URL = "https://203.0.113.10";

    /**
     * This is built from its own literal host rather than from BASE_URL, so changing BASE_URL does
     * not move uploads; the two stay pointed at the same server only if both are edited.
     */
    public static final String UPLOAD_FILES_URL = "https://203.0.113.10" + "/fresh/api/addimgs";

    /**
     * Unlike the multi-file upload path, this single-file path has no /fresh prefix.
     */
    public static final String UPLOAD_FILE_URL = "https://203.0.113.10" + "/api/uploadFile";

    /**
     * This is BASE_URL followed by the partner services path. Every constant below that is
     * assigned SERVICE_URL holds this same string, so for example LOGIN.equals(CART) is true.
     */
    public static final String SERVICE_URL = BASE_URL + "/api/partner/services";

    /**
     * Apart from SERVICE_URL, this is the only constant derived from BASE_URL, and it uses the
     * common services path instead of the partner one.
     */
    public static final String SEND_SMS = BASE_URL + "/api/common/services";

    /**
     * Each of these names is an alias of SERVICE_URL. Pointing one operation elsewhere means
     * giving it its own string, because editing SERVICE_URL moves all the aliases together.
     */
    public static final String REGISTER = SERVICE_URL;

    public static final String HOME = SERVICE_URL;

    public static final String CLAZZ_GOODS = SERVICE_URL;

    public static final String MERCHANT_INFOR = SERVICE_URL;

    public static final String MERCHANT_CLAZZ = SERVICE_URL;

    public static final String GOODS_INFOR = SERVICE_URL;

    public static final String COLLECTION_OR_UNCOLLECTION = SERVICE_URL;

    public static final String MERCHANT_GOODS_CONTENT = SERVICE_URL;

    public static final String RESET_PAY_PASSWORD = SERVICE_URL;

    public static final String VERIFY = SERVICE_URL;

    public static final String BUY_GOODS = SERVICE_URL;

    public static final String CHANGE = SERVICE_URL;

    public static final String CHARGE = SERVICE_URL;

    public static final String BALANCE = SERVICE_URL;

    public static final String ARTICLE_LIST = SERVICE_URL;

    public static final String REFUND_ORDER = SERVICE_URL;

    public static final String ORDER_REASON = SERVICE_URL;

    public static final String DEFAULT_ADDRESS = SERVICE_URL;

    public static final String DELETE_ADDRESS = SERVICE_URL;

    public static final String MY_FOLLOW = SERVICE_URL;

    public static final String CANCLE_ORDER = SERVICE_URL;

    public static final String DELETE_ORDER = SERVICE_URL;

    public static final String RECEIVE_ORDER = SERVICE_URL;

    public static final String COMMENT_ORDER = SERVICE_URL;

    public static final String LOGIN = SERVICE_URL;

    public static final String ADDRESS = SERVICE_URL;

    public static final String ADD_EDIT_ADDRESS = SERVICE_URL;

    public static final String NORMAL_QUESTION = SERVICE_URL;

    public static final String RESET_LOGIN_PASSWORD = SERVICE_URL;

    public static final String FIRST_MENU = SERVICE_URL;

    public static final String SECOND_MENU = SERVICE_URL;

    public static final String MESSAGE_STATE = SERVICE_URL;

    public static final String PEOPLE = SERVICE_URL;

    public static final String MY_FANS = SERVICE_URL;

    public static final String FOLLOW = SERVICE_URL;

    public static final String HISTORY_LIST = SERVICE_URL;

    public static final String WALLET = SERVICE_URL;

    public static final String INVITATION_HISTORY = SERVICE_URL;

    public static final String FEEDBACK = SERVICE_URL;

    public static final String YOUHUIQUAN = SERVICE_URL;

    public static final String TEJIA_GOODS = SERVICE_URL;

    public static final String XIANSHI_GOODS = SERVICE_URL;

    public static final String COLLECTION = SERVICE_URL;

    public static final String ORDER = SERVICE_URL;

    public static final String TICKET_ENABLE = SERVICE_URL;

    public static final String TICKET_UNABLE = SERVICE_URL;

    public static final String MESSAGE_HISTORY = SERVICE_URL;

    public static final String INVITE_FRIEND = SERVICE_URL;

    public static final String VERSION_UPDATE = SERVICE_URL;

    /**
     * These page addresses use plain http on a separate host and differ only in the id query
     * parameter. The id values are not in the same order as the constants are declared, so check
     * each one before reusing it.
     */
    public static final String ABOUT_US = "http://203.0.113.20/fresh/a/agreement/agreement/disPlayDetail?id=2";

    public static final String AGREEMENT = "http://203.0.113.20/fresh/a/agreement/agreement/disPlayDetail?id=7";

    public static final String JIESUAN = "http://203.0.113.20/fresh/a/agreement/agreement/disPlayDetail?id=1";

    public static final String SERVICE = "http://203.0.113.20/fresh/a/agreement/agreement/disPlayDetail?id=3";

    public static final String SIGN = "http://203.0.113.20/fresh/a/agreement/agreement/disPlayDetail?id=4";

    public static final String VIP = "http://203.0.113.20/fresh/a/agreement/agreement/disPlayDetail?id=6";

    public static final String QUAN = "http://203.0.113.20/fresh/a/agreement/agreement/disPlayDetail?id=8";

    public static final String QUESTION = "http://203.0.113.20/fresh/a/agreement/agreement/disPlayDetail?id=9";

    public static final String TRADE = "http://203.0.113.20/fresh/a/agreement/agreement/disPlayDetail?id=10";

    public static final String ACTIVITY = "http://203.0.113.20/fresh/a/agreement/agreement/disPlayDetail?id=5";

    /**
     * Password recovery and verification-code requests go through the partner SERVICE_URL, while
     * SEND_SMS points at the common path.
     */
    public static final String FORGET_PASSWORD = SERVICE_URL;

    public static final String GET_VERIFY_CODE = SERVICE_URL;

    public static final String LOGIN_BY_THIRD_PARTY = SERVICE_URL;

    public static final String BIND_PHONE = SERVICE_URL;

    public static final String UPDATE_USER_NICKNAME = SERVICE_URL;

    public static final String UPDATE_USER_AGE = SERVICE_URL;

    public static final String UPDATE_USER_GENDER = SERVICE_URL;

    public static final String UPDATE_USER_NOTE = SERVICE_URL;

    public static final String UPDATE_USER_ICON = SERVICE_URL;

    public static final String UPDATE_SIGNATURE = SERVICE_URL;

    public static final String COMMENT = SERVICE_URL;

    public static final String COMMENT_LIST = SERVICE_URL;

    public static final String GOOD_OR_UNGOOD = SERVICE_URL;

    public static final String REPORT = SERVICE_URL;

    public static final String UPDATE_PASSWORD = SERVICE_URL;

    public static final String GET_QUESTION = SERVICE_URL;

    public static final String MESSAGE_UPDATE = SERVICE_URL;

    /**
     * The string ends in an empty inviterId parameter, so callers append the inviter's id
     * directly. The parameter sits after the # fragment, so by the URL standard a browser does not
     * send it to the server in the request.
     */
    public static final String INVITATE_URL = "http://app.partner-invite.example/#/?inviterId=";

    public static final String UPDATE_PHONE_NUMBER = SERVICE_URL;

    public static final String UPDATE_USER_PHONENUMBER = SERVICE_URL;

    public static final String CHECK_PHONE = SERVICE_URL;

    public static final String UPDATE_USER_INFORMATION = SERVICE_URL;

    /**
     * The trailing slash after the index route expects one more path segment to be appended, not a
     * query string.
     */
    public static final String SHARE_URL_MERCHANT = "https://m.partner-share.example/dist_regist/#/index/";

    public static final String UPDATE_USER_PASSWORD = SERVICE_URL;

    public static final String BALANCE_PAY = SERVICE_URL;

    public static final String GET_USER_INFO = SERVICE_URL;

    public static final String COMPLETE_USER_INFOR = SERVICE_URL;

    public static final String ORDER_GOODS = SERVICE_URL;

    public static final String SEARCH = SERVICE_URL;

    public static final String CHANGE_USER_INFOR = SERVICE_URL;

    public static final String CHANGE_CART = SERVICE_URL;

    public static final String DELETE_CART = SERVICE_URL;

    public static final String CART = SERVICE_URL;

    public static final String NEAR_MERCHANT = SERVICE_URL;

    public static final String GOODS_COMMENT_LIST = SERVICE_URL;

    public static final String MINE = SERVICE_URL;

    public static final String MERCHANT_GOODS_CLAZZ = SERVICE_URL;

    public static final String KEFU = SERVICE_URL;

    public static final String SEARCH_HISTORY = SERVICE_URL;

    public static final String CLEAR_SEARCH_HISTORY = SERVICE_URL;

    public static final String FOLLOW_OR_UNFOLLOW = SERVICE_URL;

    public static final String CLEAR_MESSAGE = SERVICE_URL;

    public static final String SEARCH_MESSAGE = SERVICE_URL;

    /**
     * This string ends in "?", so appended parameters must not begin with another "?".
     * SHARE_URL_LEADER holds the same text, but it is a separate constant and can be changed
     * without affecting this one.
     */
    public static final String SHARE_URL = "https://m.partner-share.example/dist_regist/?" ;

    //团长分享URL
    public static final String SHARE_URL_LEADER = "https://m.partner-share.example/dist_regist/?";

    /**
     * Both the regular order detail and the score order detail resolve to SERVICE_URL.
     */
    public static final String ORDER_INFOR = SERVICE_URL;
    public static final String SCORE_ORDER_INFOR = SERVICE_URL;

    public static final String GET_YOUHUIQUAN_PASTDUE = SERVICE_URL;

    public static final String SCORE_MERCHANT = SERVICE_URL;

    public static final String SCORE_ORDER = SERVICE_URL;

    public static final String SCORE_GOODS = SERVICE_URL;

    public static final String GET_MESSAGE = SERVICE_URL;

    public static final String GET_MESSAGE_COMMENT = SERVICE_URL;

    public static final String GET_MESSAGE_CONTENT = SERVICE_URL;

    public static final String GET_MY_COMMENT_MESSAGE = SERVICE_URL;

    public static final String GET_MY_GOOD_MESSAGE = SERVICE_URL;

    public static final String GET_SEARCH_HISTORY = SERVICE_URL;

    public static final String GET_COMMENT_LIST = SERVICE_URL;

    public static final String GET_COMMENT_REPLY = SERVICE_URL;

    public static final String GET_MY_COMMENT_LIST = SERVICE_URL;

    /**
     * Charge options, red packets and other users' info are also aliases of SERVICE_URL, like the
     * entries above.
     */
    public static final String CHARGE_SET_MENU = SERVICE_URL;

    public static final String GET_RED_PACKET = SERVICE_URL;

    public static final String GET_OTHERS_INFO = SERVICE_URL;

    public static final String COLLECTION_HISTORY = SERVICE_URL;

    public static final String MERCHANT_TICKET = SERVICE_URL;

    public static final String GET_MERCHANT_TICKET = SERVICE_URL;

    public static final String ADD_MERCHANT = SERVICE_URL;

    public static final String SCORE_HISTORY = SERVICE_URL;

    public static final String VERIFY_ID = SERVICE_URL;

    /**
     * GET_USER_AGREEMENT and GET_ABOUT_US are service endpoints, unlike AGREEMENT and ABOUT_US,
     * which point at the agreement page host, so pick the constant that fits whether the caller
     * wants data or a page.
     */
    public static final String GET_USER_AGREEMENT = SERVICE_URL;

    public static final String GET_ABOUT_US = SERVICE_URL;

    public static final String GET_YOUHUIQUAN_USED = SERVICE_URL;

    public static final String GET_YOUHUIQUAN_UNUSED = SERVICE_URL;

    /**
     * The last alias in the class; any new operation added here should follow the same pattern of
     * assigning SERVICE_URL or giving its own string.
     */
    public static final String GET_USER_INVITE_CODE = SERVICE_URL;

}
