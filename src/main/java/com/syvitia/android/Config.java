/*
 * Holds the app's shared constants: server addresses built through at(), relative API paths,
 * numeric state codes, and many groups of string keys for notifications, intents, bundles,
 * preferences and server response codes. The address fields call at() in their initializers. Each
 * one is therefore computed once, when Config is first loaded, from whatever app.server holds at
 * that moment. The nested interfaces only act as namespaces: every field in them is implicitly
 * public, static and final, and those with literal values are compile-time constants that the
 * compiler copies into the classes using them. IS_CP, isTeacher and IS_SHOW_JZ are mutable public
 * static flags that any class can read or change.
 */
package com.syvitia.android;

// 接口配置
public class Config {

	/**
	 * 服务器地址的设置：系统属性 app.server（如 http://127.0.0.1:8080）设了时，代码里的每个服务器地址
	 * 都换成它的 scheme://host:port，路径不变；没设时就是代码写的地址。
	 */
	public static String at(String url) {
		// The property is read on every call. The address constants below, however, call at()
		// during class initialization, so they keep the value seen when Config was first loaded.
		// Setting app.server afterwards affects only later direct calls of at().
		String server = System.getProperty("app.server");
		// With no property set, every address is returned exactly as written, with its host and
		// port.
		if (server == null) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return (url.startsWith("ws") ? server.replaceFirst("^http", "ws") : server)
				+ (path < 0 ? "" : url.substring(path));
	}

	/*程序的名字*/
	public static final String APP_NAME = "CaiHongHome";

    /* HTTPS端口 服务器总的 */
    public static final String API_PORT = at("https://api.kindergarten-app.example/");

    /*家园小儿 家园 HTTPS 端口*/
    public static final String API_PORT_HOME = at("https://api.kindergarten-app.example/");

    /* HTTP 的 WebSocket 端口 */
    public static final String WS_PORT = at("ws://ws.kindergarten-app.example");
    /* 推送的路径 */
    public static final String WS_PUSH = "/push";

    /* 推送的接口 */
    public static final String API_PUSH = at("http://push.family-app.example/api/1114/cpns/fetch");

    /* HTTPS的API_PATH */
    public static final String API_VERSION = "api/1604/";
    //家园小儿API
    public static final String API_VERSION_H = "api/v1609/";
    /* HTTPS的API_KEY */
    public static final String API_KEY = "";

    /* HTTPS的API_TOKEN */
    public static final String API_TOKEN = "";

    //微信APP_ID
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    //QQ的APPID
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /* 默认为微博用户，都改为微信用户。微信用户为account */
    public static final String USERTYPE = "account";

    /* 微信关注成为会员的返回后所请求信息的链接地址 */
    public static final String URL_WIFI_SIGNED = at("http://signin.classroom-video.example:50299/cgi-bin/cht6");

    /* 电商接口  获取商店的URL*/
    public static final String API_URL_ESHOP=at("https://kindergarten-app.example/shop");

    /* 图片尺寸的后缀 */
    public static final String IMAGESIZE_100 = "_100.jpg";
    /**
     * Each suffix carries its own .jpg extension. Appending _150.jpg to a base name photo gives
     * photo_150.jpg, while appending it to photo.jpg gives photo.jpg_150.jpg.
     */
    public static final String IMAGESIZE_150 = "_150.jpg";
    public static final String IMAGESIZE_200 = "_200.jpg";
    public static final String IMAGESIZE_300 = "_300.jpg";


    /**
     * 表示这个应用，是否是CP 提供的 APP 。
     */
    public static boolean IS_CP=false;
    /**
     * 当老师端登录的时候，才赋值，isTeacher  = true ; 其他时候，为false .
     */
    public static boolean isTeacher = false;

    /**
     * 是否展示晋职的界面。默认是展示
     */
    public static boolean IS_SHOW_JZ = true;

    /**
     * 晋职相关的状态
     */
    public interface PublicChannelState {
        /**
         * The values 48–52 stay clear of SearchType (17–18), HomeWorkState (33–39), AddCameraState
         * (64–66), KindergartenMapState (69) and AppTipsState (1–5). Keep new codes outside those
         * ranges so a code from one group is never taken for another if they meet in one handler.
         */
        int STATE_PUBLICCHANNEL_GET_LIST = 48;
        /**
         * Each of these five codes has a same-named counterpart among the NOTIFY_PUBLICCHANNEL_*
         * strings and the BUNDLE_PUBLICCHANNEL_* keys further down. Nothing in this class ties the
         * three groups together, so they stay aligned only if each is edited alongside the others.
         */
        int STATE_PUBLICCHANNEL_POST_BLOG = 49;
        int STATE_PUBLICCHANNEL_POST_PRAISE = 50;
        int STATE_PUBLICCHANNEL_POST_COMMENT = 51;
        int STATE_PUBLICCHANNEL_DELETE_BLOG = 52;
    }

    /**
     * 作业相关的状态
     */
    public interface HomeWorkState {
        /**
         * The seven homework codes run without gaps from 33 to 39. As int compile-time constants
         * they can serve as switch case labels. Any groups mixed in one switch must have distinct
         * values, or compilation fails with a duplicate case label.
         */
        int STATE_HW_GET_ALLTASK = 33;
        int STATE_HW_GET_TASK = 34;
        int STATE_HW_GET_TASK_STATISTICS = 35;
        int STATE_HW_PUT_TASK_COMMENT = 36;
        int STATE_HW_POST_TASK_SOLUTION = 37;
        int STATE_HW_GET_TASK_SOLUTION = 38;
        int STATE_HW_PUT_SOLUTION_PRAISE = 39;
    }

    /**
     * String tags like these must be compared with equals. The == operator compares references,
     * and it only matches reliably when both sides are the same interned literal.
     */
    public interface MagicItemType {
        String TYPE_GROUPS = "groups";
        String TYPE_SETTINGS = "settings";
    }

    /**
     * Only the string value matters at runtime. Renaming a constant changes nothing there, but
     * changing its value breaks matches against data that still carries the old string.
     */
    public interface DeliveryKey {
        String DELIVERY_CHATMSG = "delivery_chatmsg";
        String DELIVERY_NOTICE = "delivery_notice";
    }

    /* 体温和体重 */
    public interface Measurable {
        /**
         * The values are lower-case words, and equals is case-sensitive, so a string checked
         * against them must match case exactly.
         */
        String TEMPERATURE = "temperature";
        String WEIGHT = "weight";
    }

    /* 搜索学校界面从哪里启动的标识 */
    public interface SearchSchoolTag {
        String TAG_FROM_FIRST_REGIST = "first_regist";
        String TAG_FROM_KID_INFO = "kid_info";
    }

    /**
     * The values are activity class names written out as text. Renaming either activity class
     * leaves these strings unchanged.
     */
    public interface CameraTag {
        String CERTIFICATIONTAG = "CertificationMessageActivity";
        String NOTICETAG = "SendNoticeActivity";
    }

    /**
     * Within Config and its users, this TimeUnit is an interface of Chinese unit words, not
     * java.util.concurrent.TimeUnit. A file importing both must qualify one of them. Putting a
     * count before a unit gives text such as 3天 or 10分.
     */
    public interface TimeUnit {
        String DAY = "天";
        String HOUR = "小时";
        String MINUTES = "分";
        String SECOND = "秒";
    }

    /**
     * These keys are written to device storage. Changing a value after release leaves earlier
     * saved data under the old key, and a read under the new key returns the default that the
     * caller passes to the getter.
     */
    public interface SharedPreferenceKey {
        String CALENDAR_IS_FIRST_OPEN = "calendar_first_open";

        /*体重和体温是否选中的key*/
        String CAT_WEIGHT_IS_OPNE = "cat_weight";
        /**
         * The weight and temperature keys have distinct values, so each selection is stored and
         * read separately.
         */
        String CAT_TEMP_IS_OPNE = "cat_temp";

        String CH_FILTER_ALERT = "ch_filter_alter";
        String IS_FIRST_START = "is_first_start";
        String IS_TURNTO_PARENTING = "is_turnto_parenting";
    }

    /**
     * Each name selects its own preferences file, so the same key stored in caihong and in
     * homeworkarticle holds two independent values. SPFILENAME below names a third file,
     * sp_common.
     */
    public interface SharedPreferenceFileName {
        String CAIHONG = "caihong";
        String HOMEWORKARTICLE = "homeworkarticle";
    }
    
    public interface HomeworkCategory{
        String HABIT="习惯";
        String LIFE="爱生活";
        String OUTDOOR="大自然";
    }
    /**
     * The explicit public modifiers add nothing, since interface fields are always public static
     * final. MEDIAALBUM's value media_album is also the value of IntentKey.MEDIA_ALBUM and
     * BundleKey.MEDIA_ALBUM, so all three compare equal.
     */
    public interface CPTYPE {
        public String MEDIAALBUM = "media_album";
        public String ISSUE = "issue";
        public String ESR_HOMEWORK = "esr_homework";
    }


    /*启动创建宝宝界面，告诉它从哪里启动的标识*/
    public interface FromWhichKey{
        String  KEY_REGIST = "key_regist";
        String  KEY_SETTING = "key_setting";
    }

    public interface SearchType{
        int TYPE_BY_CLASSID =17;
        int TYPE_BY_SCHOOL = 18;
    }

    /**
     * 创建小孩信息的字段的key
     */
    public interface KidFlag {
        /**
         * The six values are distinct. If they are used as field names in one map or JSON object,
         * a repeated value would make one field overwrite another.
         */
        String KIDFLAG_BIRTH = "birth";
        String KIDFLAG_ETHNIC = "ethnic";
        String KIDFLAG_HEALTH = "health";
        String KIDFLAG_NICK = "nick";
        String KIDFLAG_NAME = "name";
        String KIDFLAG_RELATION = "relation";
    }


    /**
     * SharedPreferences 文件名
     */
    public interface SPFILENAME {
        String COMMON = "sp_common";
    }

    /**
     * 申请app tips state
     */
    public interface AppTipsState {
        /**
         * The states run from 1 to 5 with no 0, so an int field left at its default 0 matches none
         * of them until it is set. The explicit public static final modifiers mean the same as the
         * bare int fields in other interfaces.
         */
        public static final int STATE_IN_LOADING = 1;
        public static final int STATE_NETWORK_ERROR = 2;
        public static final int STATE_NO_DATA = 3;
        public static final int STATE_DISMISS = 4;
        public static final int STATE_SERVIER_ERROR = 5;
    }

    /**
     * 媒体类型
     */
    public interface MediaType {
        /**
         * photo and video name the two media kinds. DEFAULT_PAGE_SIMPLE is a third value, and a
         * test for either media kind is false for it.
         */
        String DEFAULT_PAGE_SIMPLE = "default_simple";
        String MEDIA_TYPE_PHOTO = "photo";
        String MEDIA_TYPE_VIDEO = "video";
    }

    /**
     * 宝宝相册种类界面的状态
     */
    public  interface AddCameraState{
        /**
         * The codes 64 to 66 are contiguous. The NOTIFY_CAMERA_* and BUNDLE_CAMERA_* strings below
         * list the same operations in the same add, delete, modify order.
         */
        public final int STATE_ADDCAMERA_ADD_CAMERA = 64;
        public final int STATE_ADDCAMERA_DELETE_CAMERA = 65;
        public final int STATE_ADDCAMERA_MODIFY_NAME = 66;
    }

    /**
     * This is a single numeric code. REQUEST below holds the string names that, by their names,
     * belong to the same map screen's initial load and load-more requests.
     */
    public interface KindergartenMapState {
        int KINDERGARTEN_MAP_ACTIVITY_INIT_DATA = 69;
    }

    public interface REQUEST{
        String KINDERGARTEN_MAP_ACTIVITY_INIT_DATA_REQUEST = "kindergarten_map_activity_init_data_request";
        String KINDERGARTEN_MAP_ACTIVITY_GET_MORE_DATA_REQUEST = "kindergarten_map_activity_get_more_data_request";
    }

    /**
     * These are names passed between senders and listeners. Several values equal keys in other
     * interfaces: REFREH_MEDIA and BundleKey.REFREH_MEDIA are both refresh_media, and LOGIN_OUT
     * equals IntentKey.LOGINOUT. The mixed modifiers in this block change nothing, because every
     * interface field is public static final.
     */
    public interface NOTIFY {
        public String REFREH_MEDIA = "refresh_media";
        public String CACHE_CLEAR = "cache_clear";
        public String SEND_MESSAGE = "send_message_success";
        public String MESSAGE_REFRESH = "message_refresh";
        public String ALBUM_DISCUSS = "album_discuss";
        public String MESSAGE_REFRESH_DISCUSS = "message_refresh_discuss";

        public String POLLMESSAGE_REFRESH = "pollmessage_refresh";

        public String ALBUMWALL_REFRSSH = "albumwall_refresh";
        public String ALBUMWALL_REFRSSH_COMMENTCOUNT = "albumwall_refresh_commentcount";


        public String SWITCH_CLASSES = "switch_classes";
        public String MYBABY_REFRSSH = "mybaby_refresh";
        public String CROSS_PROCESS_SWITCHCLASS = "cross_process_switchclass";
        public String WHITCH_ACTIVITY = "whitch_activity";

        public String ACCOUNT_HAS_NO_CLASS = "account_has_no_class";
        public String SEND_ALBUM_DELETE_ALL_PHOTO = "send_album_delete_all_photo";

        public String PERMISSION_DENIED = "permission_denied";

        public String APPLYCLASS_CLOSEBEFORE = "applyclass_closebefore";

        public String LOGIN_CHECK = "login_check_repeat";

        public String SHARED_WEIXIN_FALSE = "shared_weixin_false";

        public String ACTIVE_SUCCESS = "active_success";
        public String PROFILE = "profile";

        public String PROFILE_WEIGHT = "profile_weight";

        /* auth */
        public String AUTH_LOGIN = "auth_login";
        public String AUTH_REQUESTAUTHCODE = "auth_request_authcode";
        public String AUTH_CHECK_AUTHCODE = "auth_check_authcode";

        /*创建小孩信息的上传key*/
        public String KIDINFO_UPLOAD = "kidinfo_upload";

        public String CHAT_GROUPS = "chat_groups";
        public String CLASS_KIDS = "class_kids";

        public String GET_CHAT_GROUPS_INFO = "get_chat_groups_info";
        public String GROUPCHAT_REFRESH = "groupchat_refresh";
        public String REMOVE_GROUP = "remove_group";
        public String UPDATE_GROUPS_SESSION = "update_groups_session";
        public String CHATSESSION_CLEAR_UNREADER = "chatsession_clear_unreader";
        public String PUSH_GROUPSCHAT = "push_groupschat";
        public String GROUPCHAT_MESSAGE = "groupchat_message";
        public String MAINTAB_CLEAR_GROUPSCHAT_UNREAD_TAG = "maintab_clear_groupschat_unread_tag";
        public String MAINTAB_UPDATE_PUSH_SETTING = "maintab_update_push_setting";

        public String REFRESH_HOMEWORK = "refresh_homework";
        public String SEND_ALLBUM = "send_allbum";
        public String ALBUM_UPLOAD_SUCCESS = "album_upload_success";

        public String CAMERA_EMPTY = "camera_empty";

        /* QA */
        public String QA_SEARCH = "qa_search";
        public String QA_DETAIL = "qa_detail";
        public String QA_DETAIL_GET = "qa_detail_get";
        public String QA_DETAIL_POST = "qa_detail_post";

        public String NOTIFY_DISCUSS = "notify_discuss";
        public String NOTIFY_DISCUSS_POST = "notify_discuss_post";

        public String SEARCH_SCHOOL = "search_school";

        /* 上传进度 */
        public String UPDATE_FILECHAT_UPLOADPERCENT = "update_filechat_uploadpercent";
        public String UPDATE_VIDEOALBUM_UPLOADPERCENT = "update_videoalbum_uploadpercent";


        /* password */
        public String PASSWORD_SETTING = "password_setting";
        public String RESET_PASSWORD_SETTING = "reset_password_setting";
        public static final String HAS_INVITED_SCHOOLS = "has_invited_schools";

        /* 切换班级，单点登录踢掉，需要通知老的用户退出界面 */
        public static final String LOGIN_OUT = "login_out";

        /* album */
        public static final String ALBUMWALL_UPDATE = "albumwall_update";
        public static final String ALBUMWALL_VIDEO_DELETE = "albumwall_video_delete";
        public static final String ADDLOCAL_ALBUM = "addlocal_album";
        public static final String MEDIA_UPLOAD_SUCCESS = "media_upload_success";
        public static final String ALBUM_SAVE = "album_save";
        /* collect */
        public String COLLECT_ALBUM = "collect_album";
        /**
         * COLLECT_VIDEO here is collection_video, while BundleKey.COLLECT_VIDEO is collect_video.
         * Unlike the two COLLECT_ALBUM constants, these same-named constants do not compare equal.
         */
        public String COLLECT_VIDEO = "collection_video";
        public String COLLECT_VIDEO_ID = "collection_video_id";

        /**
         * 老师分享通知
         */
        public final static String SHARED_ALBUM = "shared_album";
        public final static String SHARED_ALBUMWALL = "shared_album_wall";


        public final static String CREATE_CHILDREN_SUCCESS = "create_child_success";

        /*提交学校学校给服务器，提交成功*/
        public  static  final String COMMIT_SCHOOL_SUCCESS = "commit_school_success";

        /* 签名验证失败退出登录退出登录 */
        public static final String SIGNATURE_ERROR = "signature_error";

        /* 服务器修改用户名、权限等，退出登录 */
        public static final String NOTICE = "notice";

        /**
         * 注册的、创建好宝宝之后的通知
         */
        public static final String NOTIFY_ACCOUNT_APPLY = "notify_account_apply";
        /**
         * The NOTIFY_HW_* names follow HomeWorkState's operations and the BUNDLE_HW_* keys by name
         * only. They share no values with either, so pairing them is left to the code that uses
         * them.
         */
        public static final String NOTIFY_HW_GET_ALLTASK = "notify_hw_get_alltask";
        public static final String NOTIFY_HW_GET_TASK = "notify_hw_get_task";
        public static final String NOTIFY_HW_GET_TASK_STATISTICS = "notify_hw_get_task_statistics";
        public static final String NOTIFY_HW_GET_TASK_SOLUTION = "notify_hw_get_task_solution";
        public static final String NOTIFY_HW_POST_TASK_SOLUTION = "notify_hw_post_task_solution";
        public static final String NOTIFY_HW_PUT_TASK_SOLUTION_PRAISE = "notify_hw_put_task_solution_praise";
        public static final String NOTIFY_USER_NAME = "notify_user_name";
        public static final String NOTIFY_RESETPWD_CODE = "notify_auth_resetpwd_code";
        public static final String NOTIFY_RESETPWD_CODE_CHECK = "notify_auth_resetpwd_code_check";
        public static final String NOTIFY_MIGRATION_DATA = "notify_migration_data";

        /**
         * 相册种类相关的通知
         */
        public static final String NOTIFY_CAMERA_ADD = "notify_camera_add";
        /**
         * Listeners match by exact value, and this value is notify_camera_nodify. Comparing
         * against the constant, rather than a retyped literal, keeps both sides in step.
         */
        public static final String NOTIFY_CAMERA_DELETE = "notify_camera_delete";
        public static final String NOTIFY_CAMERA_MODIFY = "notify_camera_nodify";

        public static final String NOTIFY_THIRD_PARTY_LOGIN = "notify_third_party_login";
        public static final String NOTIFY_THIRD_PARTY_BIND_CODE = "notify_third_party_bind_code";

        public static final String NOTIFY_CERTIFICATION_POST = "notify_certification_post";
        public static final String NOTIFY_CERTIFICATION_GET = "notify_certification_get";


        /**
         * 晋职相关
         */
        public static final String NOTIFY_PUBLICCHANNEL_GET_LIST = "notify_publicchannel_get_list";
        /**
         * Five of these names mirror PublicChannelState's codes 48 to 52. PUBLISH_SUCCESS has no
         * numeric state counterpart there.
         */
        public static final String NOTIFY_PUBLICCHANNEL_POST_BLOG = "notify_publicchannel_post_blog";
        public static final String NOTIFY_PUBLICCHANNEL_POST_PRAISE = "notify_publicchannel_post_praise";
        public static final String NOTIFY_PUBLICCHANNEL_POST_COMMENT = "notify_publicchannel_post_comment";
        public static final String NOTIFY_PUBLICCHANNEL_DELETE_BLOG = "notify_publicchannel_delete_blog";
        public static final String NOTIFY_PUBLICCHANNEL_PUBLISH_SUCCESS = "notify_publicchannel_publish_success";
        /**
         * 晋职相关完毕
         */

        /**
         * 老师晋职中心跳转
         */
        public static  final  String  DISPLAY_AUDIOPANEL="display_audiopanel";
        /**
         * 老师晋职 内容专区 fragment
         */
        public static final String DISPLAY_AUDIOPANEL_FRAGMENT = "display_audiopanel_fragment";
    }

    /**
     * Extras are read back by exact string, and several values here are not simply their constant
     * names in lower case. Sender and receiver should therefore both refer to these constants
     * rather than to literals.
     */
    public interface IntentKey {
        public static final String VIDEO = "album_video";
        public static final String VIDEOPATH = "video_path";
        public static final String ALBUM = "album";
        public static final String IMAGE = "image";
        public static final String IMAGES = "images";
        public static final String ALLPICS = "allpics";
        public static final String ALBUM_SEND_FLAG = "album_send_flag";
        public static final String INFORMATION_DETAIL_URL = "information_detail_url";
        public static final String ARTICLE_CONTENT_URL = "article_content_url";
        public static final String SCHOOL_NAME = "school_name";


        public static final String ALBUM_COMMENT_MEDIA = "album_comment_media";
        public static final String ALBUM_COMMENT_TYPE = "album_comment_type";

        public static final String ISLOCALALBUM = "is_localalbum";
        public static final String ALBUM_POSITION = "album_position";
        public static final String ALBUM_TITLE = "album_title";
        public static final String ALBUM_MEDIA_VIDEO = "album_media_video";
        public static final String ALBUM_DESCRIBE = "album_describe";
        public static final String ALBUM_STATUS = "album_status";
        /**
         * This is the same string as BundleKey.CLASS_ID. Putting both into one Bundle stores a
         * single entry, and the later put replaces the earlier.
         */
        public static final String Class_ID = "class_id";

        public static final String GROUP_CLASS_ID = "group_class_id";

        /**
         * This equals BundleKey.GROUPSCHAT, so the two keys address the same slot in any Bundle or
         * extras map.
         */
        public static final String GROUPSCHAT = "groupschat";



        public static final String KID_ID = "kid_id";
        public static final String KID = "kid";
        public static final String KID_NAME = "kid_name";
        public static final String KID_PARENT_ROLE = "kid_parent_role";
        public static final String KID_FLAG = "kid_flag";


        public static final String GROUP_ID = "group_id";
        public static final String GROUP_NAME = "group_name";
        public static final String GROUP_P2P = "group_p2p";


        public static final String CAMERAINFO = "camerainfo";
        public static final String QA_ID = "qa_id";
        public static final String SEARCH_TYPE = "search_type";
        public static final String CAMERA_TAG = "camera_tag";
        /*创建,切换相关的key*/
        public static final String KID_AVATAR_URL = "kid_avatar_url";
        public static final String CLASSES_ID = "classes_id";
        public static final String RELATIONSHIP = "relationship";
        public static final String ISCANOPERATE = "is_canperate";
        public static final String CLASSES_NAME = "classed_name";
        public static final String SCHOOL_ID = "school_id";
        public static final String SCHOOL_LOG = "school_log";
        public static final String SENDNOTICE_INSERT_PICS = "sendnotice_insert_pics";
        public static final String SEARCH_SCHOOL_TAG = "search_shcool_tag";
        public static final String ALBUM_VIDEO_CAPTURE = "album_media_video_capture";
        public static final String ALBUM_VIDEO_PATH = "album_media_video_path";

        /*非本人界面「本人作品」点击进入*/
        public static final String PROFESSIONAL_MEDIAALBUM = "professional_mediaalbum";
        public static final String MEDIA_ALBUM = "media_album";
        /*点击详情昵称进入其他界面*/
        public static final String FROM_SETTING = "from_setting";

        public static final String ISRESETPWD = "isresetpassword";
        /**
         * This equals NOTIFY.LOGIN_OUT (login_out), so a check against either constant matches the
         * other.
         */
        public static final String LOGINOUT = "login_out";
        /*启动创建小孩界面从那里来*/
        public static final String START_CREATEKIDACTIVITY_FROM_WHICH = "from_which";

        public static final String NOTICE_ID = "notice_id";
        public static final String NOTICE_URL = "notice_url";


        /*启动宝宝信息界面tag*/
        public static final String START_KIDINFO_TAG = "start_kidinfo_tag";

        public static final String HOMEWORK = "homework";

        public static final String CAMERA_AVAILABLE_COUNT = "available_count";
        public static final String CAMERA_PHOTO_COUNT = "camera_photo_count";
        public static final String CAMERA_ALREADY_HAS_PHOTO = "camera_already_has_photo";
        public static final String MEDIAS = "medias";

        public static final String CURRENT_POSSITION = "current_possition";

        public static final String CURRENT_CHAT_IMAGE_POSITION = "current_chat_image_position";
    }

    /**
     * A Bundle maps each key string to one value. Two keys with equal strings, whether here or in
     * IntentKey, therefore read and write the same slot.
     */
    public interface BundleKey {
        public static final String UPLAOD_SUCCESS_ALBUMID = "upload_success_albumid";
        public static final String UPLAOD_SUCCESS_GLOBAL_ALBUMID = "upload_success_global_albumid";
        public static final String UPLAOD_SUCCESS_MEDIA = "uplaod_success_media";

        /*创建好宝宝后给返回的实例Kid*/
        public static final String CREATE_SUCCESS_KID = "create_success_kid";

        public static final String GROUPCHAT_UNREADS = "groupchat_unreads";
        public static final String REFRESH_FILECHAT_LIST = "refresh_filechat_list";
        public static final String REFRESH_VIDEOALBUM_LIST = "refresh_videoalbum_list";
        public static final String NOTIFYKEY = "notify";
        public static final String RESULTCODE = "result_code";

        public static final String WEBSOCKETSERVICE_HELPER = "websocketservice_helper";
        public static final String QA_REPLIES = "qa_replies";
        public static final String MESSAGE_REFRESH = "key_message_refresh";
        public static final String GROUPSCHAT = "groupschat";
        public static final String GROUPSCHAT_PUSH_DATAS = "groupschat_push_datas";
        public static final String GROUPS_ID = "groups_id";
        public static final String GROUP_MESSAGE = "group_message";
        public static final String NOTIFYKEY_DISCUSS = "notify_discuss";
        public static final String ALBUMSKEY = "albums";
        public static final String ALBUM_ID = "album_id";
        public static final String ALBUM_MEDIA = "album_media";
        /**
         * MEDIA_ALBUM shares media_album with IntentKey.MEDIA_ALBUM and CPTYPE.MEDIAALBUM.
         */
        public static final String MEDIA_ALBUM = "media_album";
        public static final String MEDIA_TRACK = "mediatrack";
        public static final String PROFILE = "account_profile";
        /**
         * This has the same value as NOTIFY.REFREH_MEDIA, so one string serves both as a
         * notification name and as a bundle key.
         */
        public static final String REFREH_MEDIA = "refresh_media";
        public static final String AUTHREULSTKEY = "authresult";
        public static final String CHAT_GROUPS_ID = "chat_groups_id";
        public static final String CHAT_GROUPS_INFO = "chat_groups_info";
        public static final String CHECK_REPEAT = "check_repeat";
        public static final String ALBUMBROWER_DELETE_MEDIA = "albumbrower_delete_media";
        public static final String PV_HOMEWORK = "pv_homework";
        public static final String MESSAGE_REFRESH_DISCUSS = "message_refresh_discuss";

        public static final String CHAT_GROUPS_KEY = "chat_groups_key";
        public static final String QA_SEARCH = "qa_search";
        public static final String QA_REPLIES_GET = "qa_replies_get";
        public static final String ALBUM_DISCUSS_KEY = "album_discuss";
        public static final String CLASS_ID = "class_id";
        public static final String PASSWORD_SET = "password_set";


        public static final String QA_REPLIES_POST = "qa_replies_post";
        public static final String SEARCH_SCHOOL = "search_school";
        public static final String CLASS_KIDS_KEY = "class_kids_key";
        public static final String SHARED_INFO = "shared_info";
        public static final String KID_WEIGHT = "kid_weight";

        /* collect */
        public static final String COLLECT_ALBUM = "collect_album";
        public static final String COLLECT_VIDEO = "collect_video";


        public static final String IS_FORCE_ANIMATION = "is_force_animation";

        public static final String IS_AUDIO_SAME = "is_audio_same";
        public static final String IS_DISPLAY_AUDIOPANEL = "is_display_audiopanel";
        public static final String IS_COMPLETED = "is_completed";

        /**
         * 注册的、创建好宝宝之后的action 。 bundlekey
         */
        public static final String BUNDLE_ACCOUNT_APPLY = "bundle_account_apply";
        /**
         * From BUNDLE_ACCOUNT_APPLY to the end of this interface, each value is its constant name
         * in lower case. The one exception is BUNDLE_PUBLICCHANNEL_POST_COMMIT, whose value ends
         * in comment.
         */
        public static final String BUNDLE_HW_GET_ALLTASK = "bundle_hw_get_alltask";
        public static final String BUNDLE_HW_GET_TASK_STATISTICS = "bundle_hw_get_task_statistics";
        public static final String BUNDLE_HW_GET_TASK_SOLUTION = "bundle_hw_get_task_solution";
        public static final String BUNDLE_HW_POST_TASK_SOLUTION = "bundle_hw_post_task_solution";
        public static final String BUNDLE_HW_PUT_TASK_SOLUTION_PRAISE = "bundle_hw_put_task_solution_praise";
        public static final String BUNDLE_USER_NAME = "bundle_user_name";
        public static final String BUNDLE_RESETPWD_CODE = "bundle_resetpwd_code";
        public static final String BUNDLE_RESETPWD_CODE_CHECK = "bundle_resetpwd_code_check";
        public static final String BUNDLE_MIGRATION_DATA = "bundle_migration_data";

        /**
         * 创建相册相关的 bundlekey
         */
        public static final String BUNDLE_CAMERA_ADD = "bundle_camera_add";
        public static final String BUNDLE_CAMERA_DELETE = "bundle_camera_delete";
        public static final String BUNDLE_CAMERA_MODIFY = "bundle_camera_modify";

        public static final String BUNDLE_THIRD_LOGIN = "bundle_third_login";
        public static final String BUNDLE_THIRD_BIND_DATA = "bundle_third_bind_data";

        /**
         * 晋职相关
         */
        public static final String BUNDLE_PUBLICCHANNEL_GET_LIST = "bundle_publicchannel_get_list";
        public static final String BUNDLE_PUBLICCHANNEL_POST_BLOG = "bundle_publicchannel_post_blog";
        public static final String BUNDLE_PUBLICCHANNEL_POST_PRAISE = "bundle_publicchannel_post_praise";
        public static final String BUNDLE_PUBLICCHANNEL_POST_COMMIT = "bundle_publicchannel_post_comment";
        public static final String BUNDLE_PUBLICCHANNEL_DELETE_BLOG = "bundle_publicchannel_delete_blog";

        /**
         * 老师请求过来的
         */
        public static final String BUNDLE_CERTIFICATION_POST="bundle_certification_post";
        public static final String BUNDLE_CERTIFICATION_GET="bundle_certification_get";

    }

    /**
     * Values repeat across features. QA_SEARCH, ALBUM_NEW, NOTIFY_NEW, ALBUM_DISCUSS_GET,
     * POST_REPLES and SHARE_ALBUM_QQ are all 1048582, and their partners are all 1048583. A code
     * therefore identifies an action only together with the screen that sent it, and two constants
     * sharing a value cannot both be case labels in one switch.
     */
    public interface RequestAction {
        /* QA 搜索请求 */
        public static final int QA_SEARCH = 1048582;
        public static final int QA_SEARCH_NEXTPAGE = 1048583;
        public static final int ALBUM_NEW = 1048582;
        public static final int ALBUM_OLD = 1048583;
        /**
         * GET_MESSAGE has the same value as SHARE_ALBUM_WEIXIN, and POST_MESSAGE has the same
         * value as SHARE_ALBUM_FRENDS.
         */
        public static final int GET_MESSAGE = 1048584;

        public static  final int POST_MESSAGE  =  1048585;

        public static final int NOTIFY_NEW = 1048582;
        public static final int NOTIFY_OLD = 1048583;
        public static final int ALBUM_DISCUSS_GET = 1048582;
        public static final int ALBUM_DISCUSS_POST = 1048583;
        /**
         * Here the GET constant takes 1048583 and the POST takes 1048582. This is the reverse of
         * ALBUM_DISCUSS_GET and ALBUM_DISCUSS_POST, so the two pairs cannot be mapped onto each
         * other by value.
         */
        public static final int GET_REPLES = 1048583;
        public static final int POST_REPLES = 1048582;
        public static final int SHARE_ALBUM_QQ = 1048582;
        public static final int SHARE_ALBUM_QZONE = 1048583;

        public static final int SHARE_ALBUM_WEIXIN = 1048584;
        public static final int SHARE_ALBUM_FRENDS = 1048585;

    }


    /**
     * Every code is the letter e followed by four digits, and e0000 is RESPONSE_CODE_OK. The codes
     * are strings, so a received code must be compared with equals; == compares references and can
     * fail for strings parsed from a response.
     */
    public interface ServerResponseCode {
        /**
         * 注册申请code
         */
        //该手机号已被注册
        public static final String RESPONSE_CODE_MOBILE_ACTIVITED = "e2001";
        //该手机号未被注册
        public static final String RESPONSE_CODE_MOBILE_NOT_FOUND = "e2000";
        //动态密码不正确
        public static final String RESPONSE_CODE_INVALID_ACTIVATION_CODE = "e2002";
        //号码不可用
        public static final String RESPONSE_CODE_MOBILE_NOT_AVAILABLE = "e2003";

        //登录密码不正确
        public static final String RESPONSE_CODE_INVALID_PASSWORD = "e2004";


        public static final String RESPONSE_CODE_ACCOUNT_NOT_FOUND = "e1009";

        /**
         * The declarations are not in numeric order (for example, e1008 comes before e1005).
         * Finding whether a code is already taken means scanning the whole interface.
         */
        public static final String RESPONSE_CODE_OK = "e0000";
        public static final String RESPONSE_CODE_INVALID_KS_SIGNATURE = "e1000";
        public static final String RESPONSE_CODE_GENERIC_ERROR = "e1001";
        public static final String RESPONSE_CODE_SERVER_ERROR = "e1002";
        //黑名单
        public static final String RESPONSE_CODE_ACCOUNT_DISABLED = "e1003";
        public static final String RESPONSE_CODE_KID_NOT_FOUND = "e1004";

        public static final String RESPONSE_CODE_INVALID_RESPONSE = "e1008";
        public static final String RESPONSE_CODE_NOT_RELATED_TO_KID = "e1005";
        public static final String RESPONSE_CODE_NOT_FOUND = "e1007";
        public static final String RESPONSE_CODE_PERMISSION_DENIED = "e1006";
        public static final String RESPONSE_CODE_MESSAGE_NOT_AVAILABLE = "e2007";
        public static final String RESPONSE_CODE_NO_MORE_MESSAGE = "e2006";
        /**
         * 友约班级无动态
         */
        public static final String RESPONSE_CODE_NO_MORE_STATUSES = "e2008";
        public static final String RESPONSE_CODE_NOT_CHAT_GROUPS = "e2013";
        public static final String RESPONSE_CODE_CHAT_GROUP_NOT_FOUND = "e2014";
        public static final String RESPONSE_CODE_NOT_JOINED_CHAT_GROUP = "e2015";

        /**
         * 删除照片错误码
         */
        public static final String RESPONSE_CODE_PHOTO_FORMAT_NOT_RECOGNIZED = "e2010";
        public static final String RESPONSE_CODE_PHOTO_NOT_AVAILABLE = "e2011";
        public static final String RESPONSE_CODE_ALBUM_NOT_FOUND = "e2012";

        /**
         * 名片相关错误码
         */
        public static final String RESPONSE_CODE_HAS_COLLECTED = "e2016";

        /**
         * 创建小孩返回的异常码
         */
        public static final String RESPONSE_CODE_NO_SPACE = "e2009";
        public  static final  String RESPONSE_CODE_ACCOUNT_HAS_NO_CLASS = "e2024";/* 离开班级后没有班级了，服务器拒绝操作 */

        public  static  final  String RESPONSE_CODE_GROUPSCHAT_DENY = "e2025";//不可以直接跟老师聊天


        public  static final  String RESPONSE_CODE_FILTER_WORD_EXISTS = "e2026";

    }


    /**
     * These are relative request paths. Those starting with api/v1609/ spell out the same text as
     * API_VERSION_H instead of building on it, so changing API_VERSION_H alters none of them.
     * Others, such as albums or chat_groups, carry no version segment. Only API_QA_RELIES begins
     * with a slash.
     */
    public interface API {


    	/**
    	 * 手机或者微信登陆之后第一次，签发token
    	 */
    	public static final String API_AUTH_TOKEN = "api/v1609/users/token";

        public  static final String API_USRE_NAME ="api/v1609/profile/set_name";
        public static final String API_REQUEST = "api/v1609/users/register";
        public static final String API_LOGIN = "api/v1609/users/login";

        public static final String API_AUTH_LOGOUT = "api/v1609/users/logout";
        public static final String API_RESETPWD = "api/v1609/users/sms_code";//获取重置密码验证码。
        public static final String API_RESETPWD_CHECK = "api/v1609/users/sms_code_check";//校验验证码

        //第三方绑定
        /* 第三方登录 */
        public static final String API_BINDING_OTHER = "api/v1609/user_tokens/binding";
        public static final String API_BINDING_OTHER_LOGIN = "api/v1609/user_tokens/user_bind";
        public static final String API_LOGIN_OTHER = "api/v1609/user_tokens/login";
        public static final String API_CODE_OTHER = "api/v1609/user_tokens/sms_code";
        public static final String API_CODE_OTHER_LOGIN = "api/v1609/user_tokens/token_sms_code";
        public static final String API_UNBINDING_OTHER = "api/v1609/user_tokens/unbinding";
        public static final String API_CHECK_DELETE_NOTICE = "api/v1609/messages/fresh_delete_message";

        public static final String API_CHECK_CHARGE_TYPE = "api/v1609/users/check_charge_type"; /* 查看是不是家人收费用户 */

        public static final String API_LOGIN_CHECK = "api/v1609/users/check";

        /* 登陆完成获取到的数据可以直接用的 接口 */

        public static final String API_KIDS = "api/v1609/albums";
        /**
         * Its value ends in albums. It equals API_ALBUMS below with the api/v1609/ prefix added.
         */
        public static final String API_PROFILE = "api/v1609/profile/info";
        public static final String API_NOTIFY = "api/v1609/messages";         // 消息列表
        public static final String API_ALBUMS = "albums";
        public static final String API_SCHOOL_CLASSES = "school/classes";
        public static final String API_CLASS_LIST_NEW = "api/v1609/schools/classes"; /* 获取学校下面所有的班级列表（附带的是老师列表 */
        public static final String API_KIDS_CREATERELATON = "kids";                  /* 创建关系 调用创建关系接口来直接切换班级 */
        public static final String API_SCHOOL_REGISTER = "school/register";			//申请加入学校
        public static final String API_SCHOOL_REQUEST="school/request";				//请求入学校申请列表

        public static final String API_SCHOOL_SERACH = "school/search";                 //根据学校名称搜索学校
        public static final String API_APPLY_CLASS_NEW = "api/v1609/kids/school/register";                      //申请加入班级
        public static final String API_QA = "api/v1609/qa";
        public static final String API_QA_REPORT = "qa/report";
        public static final String API_NOTIFY_MESSAGE = "notification/message";


        /**
         * 家长发布照片的 API .
         */
        public final static String API_SET_KID = "album/set_kid";



        public static final String API_ALBUM_DISCUSS = "album/discussions"; //相册评论
        public static final String API_MESSAGES_REFRESH = "messages/refresh"; // 消息清除

        /**
         * This is the only path here with a leading slash. Appended to API_QA it gives
         * api/v1609/qa/replies, but joined to a base ending in a slash it would give two slashes
         * in a row.
         */
        public static final String API_QA_RELIES = "/replies";
        public static final String API_ALBUM_PUBLISH_NEW = "album/publish_new";              //发布相册


        public static final String API_ALBUM_PUBLISH = "album/publish";             //发布相册
        public static final String API_SHARED_ALBUM = "share/album";                  //分享相册
        public static final String API_NOTIFY_DISCUSS = "messages/discussions";         //被评论消息列表
        public static final String API_MEDIA_UPLOAD = "album/upload";                  //媒体上传
        public static final String API_CLASS_KISDS = "class/kids";                      //班级下的宝贝列表
        public static final String API_ALBUM_MEDIA_DELETE = "album/media/delete";     //媒体删除
        public static final String API_CHAT_GROUPS = "chat_groups";                   //聊天组
        public static final String API_CHAT_GROUPS_INFO = "chat_groups/info";           //聊天组信息
        public static final String API_CHAT_GROUPS_MSG = "chat_groups/chats";          //聊天组消息列表
        /**
         * This is the same string as API_CHAT_GROUPS_MSG, so the two constants cannot be told
         * apart by value. Listing and posting are distinguished by how the request is made, not by
         * this path.
         */
        public static final String API_CHAT_GROUPS_POST_MSG = "chat_groups/chats";    //消息提交
        public static final String API_CHAT_GROUPS_APPROVE = "chat_groups/approve";
        public static final String API_CHAT_GROUPS_ALERT = "chat_groups/filter_chat_alert";
        public static final String API_CHAT_GROUPS_FILTER_WORD = "chat_groups/filter_word";
        public static final String API_CHAT_GROUPS_FILTER_WORDS = "chat_groups/filter_words";
        public static final String API_CHAT_GROUPS_DEL_FILTERWORD = "chat_groups/del_filterword";
        public static final String API_QA_SEARCH = "api/v1609/qa/search";                       //qa检索
        public static final String API_PROFILE_AVATAR = "api/v1609/profile/set_avatar";                //更改用户头像
        public static final String API_KIDS_SET_AVATAR = "kids/set_avatar";             //更改宝贝头像

        public static final String API_APP_STATS = "app_stats";
        public static final String API_LOG = "app_log";
        public static final String API_PROFILE_MEASURABLE = "profile/measurable";       /* 体温和体重单位设置 */
        public static final String API_PUBLISH_SCOPE = "profile/publish_scope";         /** 发相册或声音范围设置 **/
        /**
         * Like the homework, certification-get, schools and PublicChannel paths, this ends in a
         * slash, so a further segment can be appended directly. Appending education gives exactly
         * the value of API_CAMERA_EDUCATION.
         */
        public static final String API_CAMERA_ADD = "CameraService/v1/cameras/";         //创建新的相册种类（不是动态相册，是种类）
        public static final String API_CAMERA_LIST = "cameras";                             //相册种类列表
        public static final String API_CAMERA_STREAM = "cameras/stream";                    //动态相册
        /**
        *雲端即時選課地址
         */
        public static final String API_PAY_MONEY_SELECT_LIST = "api/v1609/products";  /* 获取要支付的课程列表 */
        public static final String API_PAY_MONEY_SELECT_BUY = "api/v1609/alipay/create_order";/* 客户要购买免费支付数据发送 */
        public static final String API_PAY_SELECT_RESULT_REQUEST = "api/v1609/alipay/notify";/* 获取支付宝支付结果 */
        public static final String API_ORDER_BILL = "api/v1609/trades";/* 訂單記錄 */
        /**
         * 雲端即時選課地址-END
         */



        public static final String API_SET_PASSWORD = "api/v1609/profile/set_password";
        public static final String API_SYSTEM_MESSAGE_LIST = "api/v1609/info/getinfo";       /* 系统消息 */
        public static final String API_SYSTEM_MESSAGE_COMPARE = "api/v1609/info/list";       /* 系统消息版本 */
        public static final String API_CAMERA_EDUCATION = "CameraService/v1/cameras/education"; //GET 获取教育相机, POST添加教育相机,


        /**
         * 口令入学的接口
         */
        public static final String API_KINDERGARTEN_CAMERA_INIT = "api/v1609/schools/";                 //根据口令入学
        public static final String API_KINDERGARTEN_CAMERA_PERMISSION = "api/v1609/cameras/valid_time_expired";                 //相机权限以及有效期
        /**
         * The map paths share the api/v1609/schools/ prefix held by API_KINDERGARTEN_CAMERA_INIT.
         * That constant followed by near equals this value.
         */
        public static final String API_KINDERGARTEN_MAP_INIT="api/v1609/schools/near";
        public static final String API_KINDERGARTEN_MAP_SEARCH = "api/v1609/schools/near_search";


        public static final String API_PROFILE_SETTING = "profile/settings"; /*昵称和个人介绍设置*/
        public static final String API_PROFILE_WEIGHT = "profile/weight";  /**体重列表*/


        public static final String API_UPLOAD_IGTID = "profile/getui_id"; //上传个推id(个推安全保护)
        public static final String API_DEVICE_TOKEN_UPDATE = "api/v1609/avos/device_token";/*上传AVOS google GCM 对应的 token*/
        public static final String API_CREATELEAVE = "profile/leave"; //请假
        /**
         * The query path is the create path profile/leave with the api/v1609/ prefix in front; the
         * two differ only by that prefix.
         */
        public static final String API_QUERYLEAVE = "api/v1609/profile/leave"; //查询请假
        public static final String API_DELETELEAVE = "profile/delete_leave"; //删除请假
        public static final String API_APK_UPDATA = "api/v1609/version/check";/*app版本更新检查*/
        public static final String API_MIGRATION_DATA = "api/v1609/profile/welcome_to_chbb"; /*查询是不是迁移过来的用户*/

        /**
         * 作业相关
         */
        public static final String API_HOMEWORK_TASKS = "homework/v1/parent/tasks/";/*作业的列表*/
        /**
         * The three homework paths share homework/v1/parent/ and each ends in a slash, so a
         * further segment can follow. None of them carries the api/v1609/ prefix.
         */
        public static final String API_HOMEWORK_TASKS_STATISTICS = "homework/v1/parent/statistics/";/*作业的列表统计数据*/
        public static final String API_HOMEWORK_TASKA_SOLUTION = "homework/v1/parent/solutions/";/*作答*/

        /**
         * 手机绑定的搜索确认信息/第一次手机登陆
         */
        public static final String API_SCHOOL_INVITED_SCHOOLS="school/invited_schools"; /* 家長邀請加入的學校列表 */

        public static final String API_KIDS_ADD_PARENT="kids/invite";					//邀请加入新的宝贝关系
        public static final String API_KIDS_UNCONFIRMED = "kids/unconfirmed"; /*未被确认的宝贝列表*/
        public static final String API_ACCOUNT_APPLY = "api/v1609/users/account/apply"; //账号申请
        public static final  String API_KIDS_CONFIRMED = "kids/confirmed";

        /**
         * 老师认证
         */
        public static final String API_CERTIFICATION_POST = "api/v1609/users/seller/apply";
        /**
         * This path ends in a slash while API_CERTIFICATION_POST does not. Only the GET path can
         * take an appended segment without a separator being added.
         */
        public static final String API_CERTIFICATION_GET = "api/v1609/users/seller/profile/";

        /**
         * 晋职
         */
        public static final  String API_PUBLICCHANNEL="PublicChannel/v1/blogs/";  //Public

        /**
         * 家长切换班级，刷新绑定老师的环信Token使用到的。
         */
        public static final String API_LIVE_TEACHER="CameraService/v1/teacher_cameras"; //教育切换班级用到：切换班級获取新班级的老师Ids

        /**
         * 切换班级跳转学习分享,和Item界面
         */
        public static final String  API_CP  ="api/v1609/cp";

        /*app 内部跳转的， webUrl链接中：增加流量*/
        public static final String API_CP_ADD_PV  ="cp/add_pv";

        /**
         * 康乐育智-内容专区
         */
        public static final String API_CP_KLYZ = "api/v1609/cp/training_plans"; /*康乐育智-内容专区 */

        /**
         * 康乐育智-专家课堂
         */
        public static final String API_CP_ZJKT = "api/v1609/cp/expert_clases"; /*康乐育智-专家课堂*/


    }
}
