/*
 * Holds the app's network and storage settings as mutable static fields: server hosts and ports,
 * local folder names, and many endpoint URLs, most of them built by appending a path to
 * apiV2BaseUrl when the class is first initialized. Static initializers run in text order, so each
 * host must be declared above the base URL made from it, and each base URL above the endpoints
 * that use it; assigning a host later changes none of the derived strings. Two lookups pick
 * between a default and an alternative host string by an integer code. getHttpClient lazily
 * creates one shared OkHttp client, and the two builder methods start fresh requests carrying the
 * app's identifying headers or JSON headers.
 */
package com.dravivia.doorbell.util;

import android.content.Context;
import android.os.Environment;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.widget.DeviceInfo;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ServerConfig {
    /**
     * Starts and ends with a slash, like the cache folder names further down, so it can be joined
     * between a parent path and a file name without adding separators.
     */
    public static String FILE_TEMP_DIRECTORY = "/AAA/";
    /**
     * Joins the external storage root, the DCIM folder name and LiveHome with the platform
     * separator and ends with one more, so a file name can be appended directly; a root of
     * /storage/emulated/0 gives /storage/emulated/0/DCIM/LiveHome/. It is evaluated once, when the
     * class loads.
     */
    public static String FILE_LIVE_HOME_SDCARD_DIRECTORY
            = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + Environment.DIRECTORY_DCIM
            + File.separator + "LiveHome" + File.separator;
    /**
     * Asks the platform for the public DCIM folder and appends /LiveHome/ with hard-coded slashes,
     * so this value also ends in a slash.
     */
    public static String FILE_LIVE_HOME_PUBLIC_DIRECTORY
            = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/LiveHome/";
    /** Same as FILE_LIVE_HOME_PUBLIC_DIRECTORY: where pictures the user saves go. */
    public static String liveHomePublicDir = FILE_LIVE_HOME_PUBLIC_DIRECTORY;
    /** The port on which a device in setup mode takes its Wi-Fi, at the address of its own Wi-Fi. */
    public static int deviceApPort = 8888;
    /** Same as FILE_LIVE_HOME_SDCARD_DIRECTORY: where a photo taken for the chat goes before Android 10. */
    public static String liveHomeSdcardDir = FILE_LIVE_HOME_SDCARD_DIRECTORY;
    /** Same as FILE_TEMP_DIRECTORY: scratch files under the app's folder. */
    public static String tempDir = FILE_TEMP_DIRECTORY;

    /**
     * Null until getHttpClient first runs, then that method's single shared instance; it is
     * package-private, so only classes in this package can reach it directly.
     */
    static OkHttpClient httpClient = null;

    /**
     * The default and alternative host pairs read by the two lookup methods below: hostForType
     * uses the pair without a 2 in its name, hostForKind the pair with it. No URL in this class is
     * built from them.
     */
    public static String liveHomeApiHostDefault = "";
    public static String liveHomeApi2HostDefault = "";
    public static String liveHomeApiHostAlt = "";
    public static String liveHomeApi2HostAlt = "";
    public static String liveHomeApi2HostBack1 = "";
    public static String liveHomeApi2HostBack2 = "";
    public static String liveHomeApi2HostBack3 = "";
    public static String liveHomeApi2HostBack4 = "";
    /**
     * Region endpoint and bucket name are kept as separate strings; this class never joins them
     * into a URL.
     */
    public static String oss_region ="oss-us-west-1.aliyuncs.com";
    public static String oss_bucket="usw-cloud-chat";
    /** Where the support chat's pictures are read: the chat bucket's public address, before the object key. */
    public static String chatImageUrl = "https://chat-images.example/";

    /**
     * Video and chat servers are held as a bare host plus a separate port, not as URLs like the
     * API fields below.
     */
    public static  String videoServerHost = "203.0.113.10";
    public static int videoServerPort = 17051;
    public static String chatServerHost = "203.0.113.20";
    public static int chatServerPort = 9003;

    /**
     * Plain HTTP with an explicit port; apiBaseUrl adds the trailing slash, but no endpoint field
     * in this class is built from apiBaseUrl.
     */
    public static String apiHost = "http://api.cloudhost.example:8100";

    public static String apiBaseUrl = apiHost + "/";

    /**
     * Base for nearly every endpoint field below; because it is https, getHttpClient takes its
     * second branch.
     */
    public static String apiV2Host = "https://api.v2.cloudhost.example";

    /**
     * Ends in a slash, so each endpoint appends a path with no leading slash: apiV2BaseUrl +
     * "login" is apiV2Host followed by /login. Since fields are evaluated in text order, this must
     * stay above every field that uses it.
     */
    public static String apiV2BaseUrl = apiV2Host + "/";

    /**
     * Folder names are relative, with a slash at both ends, so callers can put them between a
     * parent path and a file name.
     */
    public static String msgCoverDir="/msg_cover/";
    public static String liveViewCoverDir="/live_view_cover/";
    public static String msgIrdDir= "/msg_idr/";
    /**
     * Holds the same string as msgIrdDir at class initialization; reassigning either field later
     * does not change the other.
     */
    public static String msgIdrDir = msgIrdDir;
    public static String pcmCacheDir= "/pcm_cache/";
    public static String videoCacheDir= "/video_cache/";
    public static String bellCacheDir= "/bell_cahce/";
    public static String logDir= "/VendorLog/";

    /**
     * Absolute links not derived from apiHost or apiV2Host, so changing those hosts does not move
     * them.
     */
    public static String deviceShareLinkUrl = "https://api.cloudhost.example/device/5b72b6b30a2511.19187805";
    public static String appDownloadUrl = "http://www.appdownload.example/download";

    // PATH: register
    public static String registerUrl = apiV2BaseUrl + "register";

    // PATH: login
    public static String loginUrl = apiV2BaseUrl + "login";

    // PATH: device_register
    public static String deviceRegisterUrl = apiV2BaseUrl + "device_register";

    // PATH: device_share_replenish
    public static String deviceShareReplenishUrl = apiV2BaseUrl + "device_share_replenish";

    // PATH: device
    public static String deviceUrl = apiV2BaseUrl + "device/";

    // PATH: device_list
    public static String deviceListUrl = apiV2BaseUrl + "device_list/";

    // PATH: list
    public static String listUrl = apiV2BaseUrl + "list/";

    //PATH : list_v2
    public static String listV2Url = apiV2BaseUrl + "list_v2/";

    //PATH : list_v3
    public static String listV3Url = apiV2BaseUrl + "list_v3/";

    //PATH : list_v4
    public static String listV4Url = apiV2BaseUrl + "list_v4/";

    //PATH : list_v5
    public static String listV5Url = apiV2BaseUrl + "list_v5/";

    // PATH: device/{0}
    public static String deviceDetailUrl = apiV2BaseUrl + "device/";

    // PATH: device_remove/{0}
    public static String deviceRemoveUrl = apiV2BaseUrl + "device_remove/";

    // PATH: device_remove_v2
    public static String deviceRemoveV2Url = apiV2BaseUrl + "device_remove_v2";

    // PATH: device_remove_v3
    public static String deviceRemoveV3Url = apiV2BaseUrl + "device_remove_v3";

    // PATH: device_ignore_v2/{0}
    public static String deviceIgnoreUrl = apiV2BaseUrl + "device_ignore_v2/";

    // PATH: device_wifi_register_result
    public static String deviceWifiRegisterResultUrl = apiV2BaseUrl + "device_wifi_register_result/";

    // PATH: device_wifi_register_result_v2
    public static String deviceWifiRegisterResultV2Url = apiV2BaseUrl + "device_wifi_register_result_v2";

    // PATH: set_notification_v2/{0}
    public static String setNotificationUrl = apiV2BaseUrl + "set_notification_v2/";

    // PATH: device_set_order
    public static String deviceSetOrderUrl = apiV2BaseUrl + "device_set_order";

    // PATH: device_apply_upgrade_cloud
    public static String deviceApplyUpgradeCloudUrl = apiV2BaseUrl + "device_apply_upgrade_cloud/";

    // PATH: ota_upgrade_v2/{0}
    public static String otaUpgradeUrl = apiV2BaseUrl + "ota_upgrade_v2/";

    // PATH: ota_flag_upgrading/
    public static String otaFlagUpgradingUrl = apiV2BaseUrl + "ota_flag_upgrading/";

    // PATH: ota_get_state/
    public static String otaGetStateUrl = apiV2BaseUrl + "ota_get_state/";

    // PATH: device_select_version/{0}
    public static String deviceSelectVersionUrl = apiV2BaseUrl + "device_select_version/";

    // PATH: email_device_share/{0}
    public static String emailDeviceShareUrl = apiV2BaseUrl + "email_device_share/";

    // PATH : mute_tgmsg
    public static String muteTgMsgUrl = apiV2BaseUrl + "mute_tgmsg/";

    // PATH: email_share_list/
    public static String emailShareListUrl = apiV2BaseUrl + "email_share_list/";

    // PATH: email_share_del/
    public static String emailShareDelUrl = apiV2BaseUrl + "email_share_del/";

    // PATH: device_transfer/{0}
    public static String deviceTransferUrl = apiV2BaseUrl + "device_transfer/";

    // PATH: device_edit
    public static String deviceEditUrl = apiV2BaseUrl + "device_edit";

    // PATH: send_mail_pwd/{0}
    public static String sendMailPwdUrl = apiV2BaseUrl + "send_mail_pwd/";

    // PATH: verify_code/{0}
    public static String verifyCodeUrl = apiV2BaseUrl + "verify_code/";

    // PATH: mail_verify/{0}
    public static String mailVerifyUrl = apiV2BaseUrl + "mail_verify/";

    // PATH: modify_pwd
    public static String modifyPwdUrl = apiV2BaseUrl + "modify_pwd";

    // PATH: reset_password
    public static String resetPasswordUrl = apiV2BaseUrl + "reset_password";

    // PATH: share_record/{0}
    public static String shareRecordUrl = apiV2BaseUrl + "share_record/";

    // PATH: check_session/{0}
    public static String checkSessionUrl = apiV2BaseUrl + "check_session/";

    // PATH: oss_get_files_v4/{0}
    public static String ossFilesV4Url = apiV2BaseUrl + "oss_get_files_v4/";

    /**
     * Like the v4 field above, ends in a slash so a path segment can be appended after it.
     */
    public static String ossFilesV5Url = apiV2BaseUrl + "oss_get_files_v5/";

    public static String ossFilesV6Url = apiV2BaseUrl + "oss_get_files_v6/";

    public static String ossFilesV7Url = apiV2BaseUrl + "oss_get_files_v7/";

    public static String ossFilesV8Url = apiV2BaseUrl + "oss_get_files_v8/";

    /**
     * Same oss_get_files family with an Android suffix; it also ends in a slash for a trailing
     * segment.
     */
    public static String ossFilesV8AndroidUrl = apiV2BaseUrl + "oss_get_files_v8_android/";

    // PATH: oss_get_files_v2/{0}
    public static String ossFilesV2Url = apiV2BaseUrl + "oss_get_files_v2/";

    // PATH: oss_get_files_v3/{0}
    public static String ossFilesV3Url = apiV2BaseUrl + "oss_get_files_v3/";

    // PATH: oss_del_file
    public static String ossDelFileUrl = apiV2BaseUrl + "oss_del_file";

    // PATH: oss_month_has_dates_v2/{0}
    public static String ossMonthHasDatesV2Url = apiV2BaseUrl + "oss_month_has_dates_v2/";

    // PATH: oss_days_status/{0}
    public static String ossDaysStatusUrl = apiV2BaseUrl + "oss_days_status/";

    // PATH: oss_month_has_dates_v3/{0}
    public static String ossMonthHasDatesV3Url = apiV2BaseUrl + "oss_month_has_dates_v3/";

    // PATH: device_property/{0}
    public static String devicePropertyUrl = apiV2BaseUrl + "device_property/";

    // PATH: help_v2/{0}
    public static String helpUrl = apiV2BaseUrl + "help_v2/";

    // PATH: device_share_remove/
    public static String deviceShareRemoveUrl = apiV2BaseUrl + "device_share_remove/";

    // PATH: oss_find/
    public static String ossFindUrl = apiV2BaseUrl + "oss_find/";

    // PATH: oss_get_config/
    public static String ossGetConfigUrl = apiV2BaseUrl + "oss_get_config/";

    // PATH: app_push_token/
    public static String appPushTokenUrl = apiV2BaseUrl + "app_push_token/";

    // PATH: set_app_token
    public static String setAppTokenUrl = apiV2BaseUrl + "set_app_token";

    // PATH: app_feedback
    public static String appFeedbackUrl = apiV2BaseUrl + "app_feedback";

    // PATH: log_app_err
    public static String logAppErrUrl = apiV2BaseUrl + "log_app_err";

    // PATH: livehome.html
    public static String liveHomeHtmlUrl = apiV2BaseUrl + "livehome.html";

    /**
     * No trailing slash, so it is used as is; fields that do end in a slash take a segment after
     * them, as the {0} in the path notes above shows.
     */
    public static String installAgreementUrl = apiV2BaseUrl + "install_agreement";

    public static String installAgreementV2Url = apiV2BaseUrl  + "install_agreement_v2";

    public static String privacyAgreementUrl = apiV2BaseUrl + "privacy_agreement";

    public static String questionCreateUrl = apiV2BaseUrl + "question_create";

    public static String questionSaveUrl = apiV2BaseUrl + "question_save";

    /**
     * The user and service question lists differ only in the middle word; both end in a slash for
     * a trailing segment.
     */
    public static String questionUserListUrl = apiV2BaseUrl + "question_user_list/";

    public static String questionServiceListUrl = apiV2BaseUrl + "question_service_list/";

    public static String chatListUrl = apiV2BaseUrl + "chat_list/";

    /**
     * Four versions of the question count endpoint sit side by side as separate fields; each is
     * its own path and none is derived from another.
     */
    public static String chatForQuestionCountUrl = apiV2BaseUrl + "chat_for_question_count";

    public static String chatForQuestionCountV2Url = apiV2BaseUrl + "chat_for_question_count_v2";

    public static String chatForQuestionCountV3Url = apiV2BaseUrl + "chat_for_question_count_v3";

    public static String chatForQuestionCountV4Url = apiV2BaseUrl + "chat_for_question_count_v4";

    public static String questionObtainUrl = apiV2BaseUrl + "question_obtain";

    public static String removeRecordUrl = apiV2BaseUrl  + "remove_record";

    public static String chatFeedbackDetailUrl = apiV2BaseUrl + "chat_feedback_detail/";

    /**
     * Here the version is a fixed path segment, app_upgrade/v3, not a suffix of the name as in the
     * other versioned fields.
     */
    public static String appUpgradeUrl = apiV2BaseUrl + "app_upgrade/v3";

    public static String unreadEventsCleanUrl = apiV2BaseUrl + "unread_events_clean/";

    public static String registerV2Url = apiV2BaseUrl + "register_v2";

    public static String registerV3Url = apiV2BaseUrl + "register_v3";

    public static String  emailResendActivateUrl = apiV2BaseUrl + "email_resend_account_activate/";

    public static String emailDeliverUrl = apiV2BaseUrl + "email_deliver";

    public static String appUpdatePropertyUrl = apiV2BaseUrl + "app_update_property";

    public static String deviceUpdateVersionV2Url = apiV2BaseUrl + "device_update_version_v2";

    public static String ossLastV2Url = apiV2BaseUrl + "oss_last_v2";

    public static String ossLastV3Url = apiV2BaseUrl + "oss_last_v3";

    /**
     * Pay endpoints put a pay/ folder between the base and the name; the order status and product
     * list fields end in a slash for a trailing segment.
     */
    public static String cloudStorageResultUrl = apiV2BaseUrl + "pay/cloud_storage_result";

    public static String cloudStorageOrderStatusUrl = apiV2BaseUrl+"pay/cloud_storage_order_sta/";

    public static String googleVerifyReceiptV2Url = apiV2BaseUrl+"pay/google_verify_receipt_v2";

    public static String cloudProductListUrl=apiV2BaseUrl+"pay/cloud_product_list/";

    public static String cloudProductListV2Url=apiV2BaseUrl+"pay/cloud_product_list_v2/";

    public static String cloudProductListV3Url=apiV2BaseUrl+"pay/cloud_product_list_v3/";

    public static String cloudProductListV4Url=apiV2BaseUrl+"pay/cloud_product_list_v4/";

    public static String cloudProductSubscribeListUrl=apiV2BaseUrl+"pay/cloud_product_subscribe_list/";

    public static String cloudProductSubscribeListV2Url=apiV2BaseUrl+"pay/cloud_product_subscribe_list_v2/";

    public static String popupProductUrl=apiV2BaseUrl+"popup_product/";

    public static String cloudProductSubscribeWithCondUrl=apiV2BaseUrl+"pay/cloud_product_subscribe_with_cond/";

    public static String cloudProductSubscribeWithCondV2Url=apiV2BaseUrl+"pay/cloud_product_subscribe_with_cond_v2/";

    public static String currentCloudStorageUrl = apiV2BaseUrl+"get_cur_cloud_storage/";

    /**
     * v4 ends in a slash for a trailing segment, while v5 already carries a fixed final segment,
     * 1.0.
     */
    public static String projectConfigV4Url = apiV2BaseUrl+"cfg/project_v4/";

    public static String projectConfigV5Url = apiV2BaseUrl+"cfg/project_v5/1.0";

    public static String netImageUrl = apiV2BaseUrl + "cfg/net_image";

    public static String netImageV2Url = apiV2BaseUrl + "cfg/net_image_v2";

    public static String netImageV3Url = apiV2BaseUrl + "cfg/net_image_v3";

    public static String redeemCodeUrl = apiV2BaseUrl+"pay/redeem_code/";

    public static String muteUrl = apiV2BaseUrl + "mute/";

    public static String getMuteUrl = apiV2BaseUrl + "get_mute/";

    public static String incrementMuteUrl = apiV2BaseUrl + "increment_mute/";

    public static String cloudProductSubListUrl = apiV2BaseUrl+"pay/cloud_product_sub_list/";

    /**
     * Uses a subscribepay/ folder, not the pay/ folder of the other payment fields.
     */
    public static String googleReportedOrderUrl = apiV2BaseUrl+"subscribepay/google_reported_order";

    public static String googleSubscribeReplenishLogUrl = apiV2BaseUrl+"google_subscribe_replenish_log";

    public static String checkUpgradeUrl = apiV2BaseUrl+"check_upgrade";

    public static String chatForFeedbackCountUrl = apiV2BaseUrl + "chat_for_feedback_count/";

    /**
     * Reads DoorbellApplication.appName once, when this class is initialized, and appends .html; a
     * later change to appName does not update this URL.
     */
    public static String appHelpHtmlUrl = apiV2BaseUrl +DoorbellApplication.appName+".html";

    public static String cashCardConfigUrl = apiV2BaseUrl  + "cloud_storage/cash_card_config/";

    public static String codeSnInfoUrl = apiV2BaseUrl + "chat/code_sn_info/";

    public static String accountCancelUrl = apiV2BaseUrl + "account_cancel/";

    public static String webImIndexUrl = apiV2BaseUrl + "webim/index/";

    public static String chatListWithScreenUrl = apiV2BaseUrl + "chat/list_with_screen/";

    /**
     * Each list_with_screen version is a separate path, and all of them end in a slash for a
     * trailing segment.
     */
    public static String chatListWithScreenV2Url = apiV2BaseUrl + "chat/list_with_screen_v2/";

    public static String chatListWithScreenV3Url = apiV2BaseUrl + "chat/list_with_screen_v3/";

    //PATH: chat/list_with_screen_v4/{0}
    public static String chatListWithScreenV4Url = apiV2BaseUrl + "chat/list_with_screen_v4/";

    //PATH: chat/read_message
    public static String readMessageUrl = apiV2BaseUrl + "chat/read_message";

    //PATH: chat/read_message_v2
    public static String readMessageV2Url = apiV2BaseUrl + "chat/read_message_v2";

    //PATH : chat/publish_message
    public static String publishMessageUrl = apiV2BaseUrl + "chat/publish_message";

    //PATH : chat/publish_message_v2
    public static String publishMessageV2Url = apiV2BaseUrl + "chat/publish_message_v2";

    // PATH : chat/sup_chat_publish
    public static String supChatPublishUrl = apiV2BaseUrl + "chat/sup_chat_publish";

    // PATH : chat/sup_chat_list/
    public static String supChatListUrl = apiV2BaseUrl + "chat/sup_chat_list/";

    // PATH : chat/sup_read_message
    public static String supReadMessageUrl = apiV2BaseUrl + "chat/sup_read_message";

    // PATH : chat/sup_unread_count/
    public static String supUnreadCountUrl = apiV2BaseUrl + "chat/sup_unread_count/";

    // PATH : chat/chat_home_ad/
    public static String chatHomeAdUrl = apiV2BaseUrl + "chat/chat_home_ad/";

    // PATH: close_device_welcome/{0}
    public static String closeDeviceWelcomeUrl = apiV2BaseUrl + "close_device_welcome/";

    // PATH: set_led_time/{0}
    public static String setLedTimeUrl = apiV2BaseUrl + "set_led_time/";

    // PATH : chat/service_satisfaction_survey/
    public static String serviceSatisfactionSurveyUrl = apiV2BaseUrl + "chat/service_satisfaction_survey/";

    // PATH: detection_area
    public static String detectionAreaUrl = apiV2BaseUrl+"detection_area";

    // PATH: get_detection_area
    public static String getDetectionAreaUrl = apiV2BaseUrl+"get_detection_area";

    public static String wxPayAppBuyUrl = apiV2BaseUrl + "wxpay/app_buy/";

    public static String qaUrl = apiV2BaseUrl + "qa/";

    //PATH:app_score/
    public static String appScoreUrl = apiV2BaseUrl + "app_score/";

    //PATH:get_cloud_sub_sale/
    public static String getCloudSubSaleUrl = apiV2BaseUrl + "get_cloud_sub_sale/";

    // PATH:expand_item_click_event/
    public static String expandItemClickEventUrl = apiV2BaseUrl + "expand_item_click_event/";

    /**
     * Sits under a testing/ folder, apart from the other endpoints, and ends in a slash for a
     * trailing segment.
     */
    public static String testOverseaPackUrl = apiV2BaseUrl + "testing/get_oversea_pack_with_qrcode/";

    public static String checkOrderUrl = apiV2BaseUrl+"check_order/";
    /**
     * An absolute address on a separate storage host, not built from apiV2BaseUrl.
     */
    public static String testImageUrl ="https://objectstorage.storage.example/test/hike/append_333.jpg";
    /**
     * The plain and guest token paths are separate endpoints; both end in a slash for an appended
     * segment.
     */
    public static String stsTokenUrl = apiV2BaseUrl+"sts/token/";
    public static String stsTokenWithGuestUrl = apiV2BaseUrl+"sts/token_with_guest/";

    // Paths whose replies DoorbellServerApi hands to the caller even when resultCode is not 0
    public static final String SERVER_LOGIN = "login";
    /**
     * Each constant equals the path tail of one endpoint field above, slash included, so
     * url.endsWith(SERVER_LOGIN) is true for loginUrl and url.endsWith(SERVER_REDEEM_CODE) for
     * redeemCodeUrl. Unlike the URL fields these are final, so they cannot drift at run time.
     */
    public static final String SERVER_REGISTER_V3 = "register_v3";
    public static final String SERVER_MODIFY_PWD = "modify_pwd";
    public static final String APP_FEEDBACK = "app_feedback";
    public static final String ONLINE_HELP_REMOVE_RECORD = "remove_record";
    public static final String SERVER_RESET_PASSWORD = "reset_password";
    public static final String SERVER_REDEEM_CODE = "pay/redeem_code/";
    public static final String SERVER_ACTIVATE_V2 = "email_resend_account_activate/";
    public static final String SERVER_DEVICE_TO_SHARE = "share_record/";
    public static final String SERVER_DEVICE_WIFI_REGISTER_RESULT_V2 = "device_wifi_register_result_v2";
    public static final String SERVER_DEVICE_SHARE_REPLENISH = "device_share_replenish";
    public static final String SERVER_DEVICE_TO_SHARE_BY_EMAIL = "email_device_share/";
    public static final String SERVER_SEND_EMAIL_FOR_LOST_PWD = "send_mail_pwd/";
    public static final String SERVER_DEVICE_TO_ACCOUNT_LOGOUT = "account_cancel/";

    /**
     * Returns liveHomeApiHostAlt only when type is exactly 9 and liveHomeApiHostDefault for any
     * other value, 0 and negatives included. The fields are read at call time, so hosts assigned
     * after class load are seen.
     */
    public static String hostForType(int type) {
        String liveHomeApiHost = liveHomeApiHostDefault;
        if (type == 9) {
            liveHomeApiHost = liveHomeApiHostAlt;
        }
        return liveHomeApiHost;
    }

    /**
     * Same choice as hostForType over the liveHomeApi2Host pair: kind 9 gives liveHomeApi2HostAlt,
     * while kind 8 or 10 gives liveHomeApi2HostDefault.
     */
    public static String hostForKind(int kind) {
        String liveHomeApi2Host = liveHomeApi2HostDefault;
        if (kind == 9) {
            liveHomeApi2Host = liveHomeApi2HostAlt;
        }
        return liveHomeApi2Host;
    }

    public static int testPort = 10006;
    public static int testPortAlt = 10010;

    /** Temporary object-storage credentials (STS) from the server. */
    public static String accessKeyId = "";
    public static String accessKeySecret = "";
    public static String securityToken = "";
    /** The same credentials as the history screens and their cover threads set and read them. */
    public static String primaryHostAlt = "";
    public static String secondaryHostAlt = "";
    public static String tertiaryHost = "";

    /**
     * These have no initializer, so cachedDeviceKey starts as null and lastErrorCode as 0 until
     * other code assigns them.
     */
    public  static String cachedDeviceKey;
    public  static int lastErrorCode;

    /**
     * Builds the client on the first call and returns that same instance afterwards. The base URL
     * check runs only then, so a later change to apiV2BaseUrl or a different context does not
     * rebuild it. Both branches set 10-second read, write and connect timeouts.
     */
    public static OkHttpClient getHttpClient(Context paramContext) {
        if (httpClient == null) {
            if (!apiV2BaseUrl.contains("https://")) {
                httpClient = new OkHttpClient.Builder()
                        .readTimeout(10L, TimeUnit.SECONDS)
                        .writeTimeout(10L, TimeUnit.SECONDS)
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .build();
            } else {
                // Uses the platform trust store and default hostname verification
                httpClient = new OkHttpClient.Builder()
                        .readTimeout(10L, TimeUnit.SECONDS)
                        .writeTimeout(10L, TimeUnit.SECONDS)
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .build();
            }
        }
        return httpClient;
    }

    /**
     * Set once by the static block below, which runs after every field initializer above it
     * because static code runs in text order.
     */
    static String deviceModel;
    static String deviceBuildInfo;

    static {
        // DeviceInfo is queried a single time. deviceBuildInfo joins manufacturer, Android version
        // and SDK version with underscores, so M, 10 and 29 give M_10_29.
        deviceModel = DeviceInfo.getDeviceModel();
        deviceBuildInfo = DeviceInfo.getManufacturer() + "_" + DeviceInfo.getAndroidVersion() + "_"
                + DeviceInfo.getSdkVersion();
    }

    /**
     * Returns a new builder on each call, so headers never pile up across requests; the caller
     * still has to set a URL before build(), or OkHttp throws.
     */
    public static Request.Builder buildAppHeaders() {
        int m = DoorbellApplication.deviceFlag ? 1 : 0;
        // Joins four parts with underscores, with deviceFlag turned into 1 or 0: model X, flag
        // true, deviceBuildInfo M_10_29 and suffix S give X_1_M_10_29_S.
        String systemVersion = deviceModel + "_" + m + "_" + deviceBuildInfo + "_" + DoorbellApplication.systemVersionSuffix;
        Request.Builder builder = new Request.Builder()
                .addHeader("AppName", DoorbellApplication.appName)
                .addHeader("AppLang", FileUtils.getLanguage())
                .addHeader("AppVersion", DoorbellApplication.appVersion)
                .addHeader("SystemVersion", systemVersion)
                .addHeader("AppID", DoorbellApplication.getAppId())
                .addHeader("OS","2");
        // Logged on every call, not only the first.
        Logger.log("SystemVersion", systemVersion);
        return builder;
    }

    /**
     * Also a fresh builder, but without any of the headers from buildAppHeaders; a request that
     * needs both sets must add them itself.
     */
    public static Request.Builder buildJsonHeaders() {
        return new Request.Builder()
                .addHeader("Accept", "application/json")
                .addHeader("WxPay", "1");
    }
}
