/*
 * Stand-in for outside code: the constants of the push service SDK (com.baidu.android.pushservice).
 * Every broadcast action and extra the stand-in uses is named here, and only here.
 *
 * The SDK talks to the app's PushMessageReceiver by broadcasts sent to the app's package:
 * - ACTION_RECEIVE: the answer of an SDK call. EXTRA_METHOD names the call (METHOD_BIND ...),
 *   EXTRA_ERROR_CODE is 0 on success, EXTRA_REQUEST_ID and the call's own extras follow.
 * - ACTION_MESSAGE: a pushed pass-through message in EXTRA_PUSH_MESSAGE_STRING, its custom
 *   content (may be absent) in EXTRA_CUSTOM_CONTENT.
 * - ACTION_NOTIFICATION_ARRIVED / ACTION_NOTIFICATION_CLICK: EXTRA_NOTIFICATION_TITLE,
 *   EXTRA_NOTIFICATION_CONTENT, EXTRA_CUSTOM_CONTENT.
 */
package com.baidu.android.pushservice;

public class PushConstants {

    /** loginType of PushManager.startWork: the value is an api key. */
    public static final int LOGIN_TYPE_API_KEY = 0;

    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.action.notification.ARRIVED";
    public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    public static final String EXTRA_METHOD = "method";
    public static final String METHOD_BIND = "method_bind";
    public static final String METHOD_UNBIND = "method_unbind";
    public static final String METHOD_SET_TAGS = "method_set_tags";
    public static final String METHOD_DEL_TAGS = "method_del_tags";
    public static final String METHOD_LIST_TAGS = "method_listtags";

    /** int. */
    public static final String EXTRA_ERROR_CODE = "error_msg";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    /** ArrayList&lt;String&gt; extras of the tag calls. */
    public static final String EXTRA_SUCCESS_TAGS = "success_tags";
    public static final String EXTRA_FAIL_TAGS = "fail_tags";
    public static final String EXTRA_TAGS = "tags";

    public static final String EXTRA_PUSH_MESSAGE_STRING = "message_string";
    public static final String EXTRA_CUSTOM_CONTENT = "extra_extra_custom_content";
    public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
    public static final String EXTRA_NOTIFICATION_CONTENT = "notification_content";
}
