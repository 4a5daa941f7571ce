/*
 * Holds the string keys used as request parameter and header names, grouped into nested interfaces
 * by API area. It has only compile-time constants and no behaviour; nested interfaces are
 * implicitly static and their fields implicitly public static final. Some groups extend
 * AUTH_REQUEST and so inherit its keys.
 */
package com.syvitia.android.net;

public interface ApiParams {
    // Header Key values
    String SIGNATURE = "sig";
    /**
     * The two header names here differ from SIGNATURE just above, which is the parameter key "sig"
     * rather than a header.
     */
    String HEADERSIGN = "KS-Sig";
    String HEADERCLASS = "KS-Class";

	/**
	 * Has the same value "d" as Stats.DEVICEID, so either constant fills the same key.
	 */
	String DEVICEID = "d";
	/**
	 * Inside AUTH_LOGIN the nested UUID ("uuid") hides this outer one ("u"), so an unqualified
	 * UUID there means "uuid".
	 */
	String UUID = "u";
	
	String CLIENTID = "c";
	String USER_ID = "user_id";
	String APIVERSION = "api-version";

	interface HttpRequest {
		String CONNECTION_TIMEOUT = "connection_timeout";
		String SO_TIMEOUT = "so_timeout";
		String IS_WHOLEURL = "is_wholeurl";
	}

	interface AUTH_REQUEST {
		String MOBILE = "mobile";
		String RP = "rp";
	}

	/**
	 * Extending AUTH_REQUEST gives this group MOBILE and RP as well, so AUTH_TOKEN.MOBILE resolves
	 * to "mobile".
	 */
	interface AUTH_TOKEN extends AUTH_REQUEST {
		String CODE = "code";

		String DEVICE = "device";
		String OS = "os";
	}

	/**
	 * Also inherits MOBILE and RP; DEVICE and OS are declared again here with the same values as
	 * in AUTH_TOKEN, not shared through the parent.
	 */
	interface AUTH_LOGIN extends AUTH_REQUEST {
		String DEVICE = "device";
		String OS = "os";

		String UUID = "uuid";
		String DEVICE_ID = "device_id";

		String PASSWORD = "password";
	}

	interface NOTIFY {
		String NEW = "new";
		String OLD = "old";
	}

	/**
	 * Unlike NOTIFY, these keys carry an "album_" prefix, so the two groups cannot be swapped.
	 */
	interface AlbumWall {
		String NEW = "album_new";
		String OLD = "album_old";
	}

	interface INVITED_SCHOOLS {
		String MOBILE = "mobile";
	}

	interface PROFILE_AVATAR_UPLOAD {
		String AVATAR = "avatar";
		String TIMESTAMP = "timestamp";
	}
	
	interface PROFILE_SETTING {
		String GROUP_CHAT_PUSH_SET = "group_chat_push_sw";
		String GROUP_KID_CHAT_PUSH_SET = "kid_chat_push_sw";
	}

	interface PROFILE {
		String NAME = "name";
	}

	interface NOTIFY_DISCUSS {
		String MESSAGE_ID = "message_id";

		String DISCUSSION_ID = "discussion_id";
		String CONTENT = "content";
	}

	interface ALBUM_DISCUSS {
		String DISCUSSION_ID = "discussion_id";
		/**
		 * The constant name is MEDIA_ID but the key sent is "g_media_id", the same value as
		 * ALBUM_MEDIA_DELETE.G_MEDIA_ID and SETKID.G_MEDIA_ID.
		 */
		String MEDIA_ID = "g_media_id";
		String CONTENT = "content";

		String TYPE = "type";
	}

	interface ALBUM_MEDIA_DELETE {
		String MEDIA_TYPE = "media_type";
		String G_MEDIA_ID = "g_media_id";
		String G_ALBUM_ID = "g_album_id";
	}

	interface MEDIA_UPLOAD {
		String KID_ID = "kid_id";
		/**
		 * The kid avatar goes under the key "image", not "avatar" as in PROFILE_AVATAR_UPLOAD.
		 */
		String KID_AVATAR = "image";
		String TYPE = "type";
		String TEXT = "text";
		String FILE = "file";
		String CLIENT_ALBUM_ID = "client_album_id";
		String CLIENT_MEDIA_ID = "client_media_id";
		String CLIENT_CREATE_AT = "client_created_at";
		
		String SCOPE = "scope";
		String TITLE = "title";
	}

	interface ALBUM_PUBLISH {
		String G_ALBUM_ID = "g_album_id";
	}
	
	interface GROUP_CHAT{
		String GROUP_ID = "cgroup_id";
		String MESSAGE = "message";
		String OPTION = "option";
		String IMAGE = "image";
		String OLD = "old";
		String NEW = "new";
		String G_CHAT_ID = "g_chat_id";
	}
	
	interface CHECK_UPDATE{
		String VERSION = "ver";
	}
	interface PASSWORD_SET{
		String NAME = "name";
		String PASSWORD = "password";
	}
	interface SETKID{
		String G_MEDIA_ID = "g_media_id";
		String T = "t";
		String TYPE = "type";
	}
	interface GTID_UPLOAD{
		String GTUI_ID = "gtid";
	}

	interface CREATE_CHILD {
		String NAME = "name";
		String NICK = "nick";
		String GENDER = "gender";
		String ETHNIC = "ethnic";
		String ROLE = "role";
		String HEALTH = "health";
		String BIRTHDAY = "birth";
		String KID_ID = "kid_id";
		String OPTIONAL = "kid_id";
		
		String INVITE_ROLE = "invite_role";
		String INVITE_MOBILE = "invite_mobile";
	}
	
	interface CONFIRMED {
		String CONFIRMID = "confirm_ids";
	}

	interface JoinSchool {
		/**
		 * Uses the short key "q", the same value as QA.SEARCH_Q.
		 */
		String SEARCH = "q";
		String CLASSED_ID = "class_id";
		String KID_ID = "kid_id";
		String SCHOOL_ID = "school_id";
	}

	interface Stats {
		String DEVICEID = "d";
		String APP_VERSION = "app_version";
		String DEVICE_OS = "device_os";
		String DEVICE_MODEL = "device_model";
	}

	interface Push {
		String TOKEN = "token";
		String TIMESTAMP = "timestamp";
	}

	interface CP {
		String ID = "id";
		String LAST_ID = "last_id";
		String LAST_TIME ="last_time";
		String TYPE ="type";
		String MEDIA_TYPE = "media_type";
		String HOMEWORK_CATEGORY = "category";
	}
	
	interface QA {
		String TEXT = "text";
		String TITLE = "title";
		String USER_ID = "user_id";
		String KID_ID = "kid_id";
		String LAST_ID = "last_id";
		String QA_POST_ID = "qa_post_id";
		String PAGE_NUMBER = "page";
		String SEARCH_Q = "q";
		String OWNED = "owned";
	}
	
	interface ChatGroupsInfo{
		String CGROUP_ID = "cgroup_id";
	}
	
	interface LEAVE{
		String LEAVEID = "leave_id";
		String CLASSID = "clase_id";
		String KID_ID = "kid_id";
		/**
		 * Month and year are sent as "m" and "y", the same keys as in ProfileMeasurable.
		 */
		String MONTH = "m";
		String YEAR = "y";
		String DATE ="date";
	}
	
	interface GROUP_CHAT_FILTER{
		String NAME = "name";
		String FILTER_WORD_ID = "filter_word_id";
	}
	
	interface ShraedAlbum{
		String ALBUM_ID = "album_id";
		String SITE = "site";
	}
	
	interface Cameras{
		String CAMERA_ID = "camera_id";
		String TIME = "time";
	}

    interface ProfileMeasurable{
        String MONTH = "m";
        String TYPE = "type";
        String KID_ID = "kid_id";
        String VALUE = "value";
        String YEAR = "y";
    }


	interface WebSocket{
		/**
		 * These keys are camelCase, unlike the snake_case keys in the other groups, so they must
		 * be copied exactly.
		 */
		String GROUPID = "groupId";
		String UID = "uid";
		String USERTYPE = "userType";
	}

	interface SchoolRequest{
		String SCHOOL_NAME = "school_name";
		String CONTACT_NAME = "contact_name";
		String PHONE_NUMBER ="phone_number";
		String ADDRESS = "address";
	}
}
