// Stand-in cloud (test side, never in the app): the app's HTTP API, answered from the stand-in's
// state in the app's envelope {"resultCode": ..., "content": ...}.
package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static standin.cloud.Json.list;
import static standin.cloud.Json.obj;

/**
 * One handler per path the app calls; the part after the path is the request's argument.
 */
class HttpApi {

    static final int OK = 0;
    /** An order report the store has no payment for. */
    static final int ORDER_NOT_PAID = 10091;
    static final int PASSWORD_WRONG = 10003;
    static final int ACCOUNT_NOT_EXIST = 10004;
    static final int TOO_MANY_FAILS = 10005;
    static final int SESSION_INVALID = 10006;
    static final int EMAIL_EXISTS = 10002;
    static final int ACCOUNT_UNVERIFIED = 10016;
    static final int ALREADY_VERIFIED = 10033;
    static final int WRONG_OLD_PASSWORD = 10005;
    static final int DELETE_WRONG_PASSWORD = 10080;
    static final int DELETE_HAS_DEVICES = 10081;

    interface Handler {
        Object handle(String arg, Map<String, String> form) throws IOException;
    }

    private final StandInCloud cloud;

    HttpApi(StandInCloud cloud) {
        this.cloud = cloud;
    }

    void register(HttpServer http) {
        route(http, "/login", (arg, form) -> login(form.get("email"), form.get("pwd")));
        route(http, "/register_v3", (arg, form) -> register(form.get("email"), form.get("pwd")));
        route(http, "/email_resend_account_activate/", (arg, form) -> resendVerification(arg));
        route(http, "/cfg/project_v5/1.0", (arg, form) ->
                ok(obj("ip", "127.0.0.1", "port", cloud.activationPort())));
        route(http, "/chat/sup_unread_count/", (arg, form) -> ok(obj("count", cloud.support.unread(arg))));
        // The support chat before login, by the app's id: its history after a message id, a text
        // sent, messages read.
        route(http, "/chat/sup_chat_list/", (arg, form) -> {
            String[] appAndAfter = arg.split("/");
            if (appAndAfter[0].isEmpty()) return fail(400, "No app id.");
            return ok(cloud.support.history(appAndAfter[0], appAndAfter.length > 1 ? Long.parseLong(appAndAfter[1]) : 0));
        });
        route(http, "/chat/sup_chat_publish", (arg, form) -> {
            String appId = form.getOrDefault("app_id", ""), text = form.getOrDefault("content", "");
            if (appId.isEmpty()) return fail(400, "No app id.");
            if (text.trim().isEmpty()) return fail(400, "The message is empty.");
            SupportChat.Message m = cloud.support.say(appId, 0, text);
            return ok(obj("ctime", m.ctime, "role", m.role, "content", obj("txt", m.text, "msg_id", m.id)));
        });
        route(http, "/chat/sup_read_message", (arg, form) -> {
            String appId = form.getOrDefault("app_id", "");
            if (appId.isEmpty()) return fail(400, "No app id.");
            Object ids = Json.readObject(form.getOrDefault("content", "{}")).get("msg_id");
            cloud.support.markRead(appId, ids instanceof List ? (List<?>) ids : list());
            return ok(obj());
        });
        // Temporary object-store keys for an app not logged in (the pre-login chat's pictures).
        route(http, "/sts/token_with_guest/", (arg, form) -> {
            if (form.getOrDefault("app_id", "").isEmpty()) return fail(400, "No app id.");
            return ok(stsToken());
        });
        route(http, "/app_feedback", (arg, form) -> withSession(form.get("session_id"), (account, rest) -> {
            String text = form.getOrDefault("content", "").trim();
            if (text.isEmpty()) return fail(400, "The feedback is empty.");
            int result = cloud.support.feedback(account.email, text);
            return result == OK ? ok(obj()) : fail(result, "Feedback was sent a moment ago.");
        }));
        route(http, "/app_upgrade/v3", (arg, form) -> ok(obj("version", cloud.latestAppVersion + "@android",
                "content", "Version " + cloud.latestAppVersion, "is_toast", 0, "is_force", 0)));
        route(http, "/check_session/", (arg, form) -> withSession(arg, (account, rest) -> ok(serverConfig(account))));
        route(http, "/list_v5/", (arg, form) -> withSession(arg, (account, rest) -> deviceList(account)));
        route(http, "/check_upgrade", (arg, form) -> withSession(form.get("session_id"), (account, rest) -> {
            List<Object> items = new ArrayList<>();
            synchronized (cloud) {
                for (String sn : form.getOrDefault("sns", "").split(",")) {
                    DeviceStandIn d = cloud.device(account, sn);
                    if (d != null && d.newFirmware != null) {
                        items.add(obj("device_sn", sn, "mcu_ver", d.mcu, "firmware_ver", d.newFirmware,
                                "download_url", DeviceStandIn.firmwareUrl(d.newFirmware), "is_force", 0));
                    } else if (d != null) {
                        items.add(obj("device_sn", sn));
                    }
                }
            }
            return ok(items);
        }));
        route(http, "/device_update_version_v2", (arg, form) -> withSession(form.get("session_id"), (account, rest) -> ok(obj())));
        route(http, "/chat_for_question_count_v4", (arg, form) -> withSession(form.get("session_id"), (account, rest) -> {
            List<Object> items = new ArrayList<>();
            synchronized (cloud) {
                // With the customer-service chat off there are no chat messages to count.
                if (cloud.chatService) for (String sn : form.getOrDefault("sns", "").split(",")) {
                    DeviceStandIn d = cloud.device(account, sn);
                    if (d != null) items.add(obj("device_sn", sn, "badge", list(d.badges[0] + cloud.chat().unread(sn, 0),
                            d.badges[1] + cloud.chat().unread(sn, 1), d.badges[2] + cloud.chat().unread(sn, 2),
                            d.badges[3] + cloud.chat().unread(sn, 3))));
                }
            }
            return ok(items);
        }));
        route(http, "/chat_for_feedback_count/", (arg, form) -> withSession(arg, (account, rest) -> ok(obj("count", 0))));
        route(http, "/device_set_order", (arg, form) -> withSession(form.get("session_id"), (account, rest) -> {
            Object order = Json.read(form.getOrDefault("order", "[]"));
            synchronized (cloud) {
                List<DeviceStandIn> devices = cloud.devices(account);
                List<DeviceStandIn> sorted = new ArrayList<>();
                for (Object item : (List<?>) order) {
                    Object sn = ((Map<?, ?>) item).get("deviceId");
                    DeviceStandIn d = cloud.device(account, String.valueOf(sn));
                    if (d != null && !sorted.contains(d)) sorted.add(d);
                }
                for (DeviceStandIn d : devices) if (!sorted.contains(d)) sorted.add(d);
                devices.clear();
                devices.addAll(sorted);
            }
            return ok(obj());
        }));
        route(http, "/set_led_time/", (arg, form) -> withSession(arg, (account, rest) -> {
            String[] snAndSeconds = rest.split("/");
            synchronized (cloud) {
                DeviceStandIn d = snAndSeconds.length == 2 ? cloud.device(account, snAndSeconds[0]) : null;
                if (d == null) return fail(404, "No such device.");
                d.ledSeconds = Integer.parseInt(snAndSeconds[1]);
                return ok(obj());
            }
        }));
        route(http, "/sts/token/", (arg, form) -> withSession(arg, (account, rest) -> ok(stsToken())));
        route(http, "/oss_days_status/", (arg, form) -> withDevice(arg + "/" + form.get("sn"), (account, d, rest) ->
                ok(dayStatus(d, Integer.parseInt(form.getOrDefault("days", "7"))))));
        route(http, "/oss_month_has_dates_v3/", (arg, form) -> withSession(arg, (account, rest) ->
                ok(monthDays(clipsOf(account, form.get("sns")), form.getOrDefault("month", "")))));
        route(http, "/oss_get_files_v8_android/", (arg, form) -> withSession(arg, (account, rest) ->
                ok(clipPage(clipsOf(account, form.get("sns")), form.getOrDefault("date", ""),
                        Integer.parseInt(form.getOrDefault("page", "1")), Integer.parseInt(form.getOrDefault("type", "0"))))));
        route(http, "/oss_del_file", (arg, form) -> withSession(form.get("session_id"), (account, rest) ->
                deleteClips(account, form.getOrDefault("files", ""))));
        route(http, "/oss_get_config/", (arg, form) -> withDevice(arg + "/" + form.get("sn"), (account, d, rest) ->
                ok(obj("oss_config", obj("ossFromId", StandInCloud.CLIP_ROLE, "endpoint", cloud.store().endpoint(),
                        "bucket", StandInCloud.CLIP_BUCKET)))));
        route(http, "/close_device_welcome/", (arg, form) -> withSession(arg, (account, rest) -> ok(obj())));
        route(http, "/app_update_property", (arg, form) -> withSession(form.get("session_id"), (account, rest) -> {
            synchronized (cloud) {
                DeviceStandIn d = cloud.device(account, form.get("sn"));
                if (d == null) return fail(404, "No such device.");
                // One property (key, value), or the detection settings (properties, a JSON object).
                if (form.containsKey("properties")) d.properties.putAll(Json.readObject(form.get("properties")));
                else d.properties.put(form.get("key"), form.get("value"));
                return ok(obj());
            }
        }));
        route(http, "/ota_flag_upgrading/", (arg, form) -> withSession(arg, (account, rest) -> {
            String[] snAndFlag = rest.split("/");
            synchronized (cloud) {
                DeviceStandIn d = snAndFlag.length == 2 ? cloud.device(account, snAndFlag[0]) : null;
                if (d == null) return fail(404, "No such device.");
                d.properties.put("upgrading", Integer.parseInt(snAndFlag[1]));
                return ok(obj());
            }
        }));
        route(http, "/device_select_version/", (arg, form) -> withDevice(arg, (account, d, rest) ->
                ok(d.newFirmware == null ? obj() : obj("firmware_ver", d.newFirmware, "mcu_ver", d.mcu))));
        route(http, "/ota_upgrade_v2/", (arg, form) -> withDevice(arg, (account, d, rest) -> {
            if (d.sdUpgradeFlag != 1) return fail(404, "This device does not record to an SD card.");
            return ok(obj("mcu_ver", d.mcu, "firmware_ver", d.cloudFirmware(), "download_url", DeviceStandIn.firmwareUrl(d.cloudFirmware())));
        }));
        route(http, "/device_property/", (arg, form) -> withDevice(arg, (account, d, rest) -> {
            Map<String, Object> properties = new java.util.LinkedHashMap<>(d.properties);
            properties.put("battery_level", d.info().get("battery_level"));
            return ok(obj("properties", properties));
        }));
        route(http, "/set_notification_v2/", (arg, form) -> withDevice(arg, (account, d, rest) -> {
            d.noticeType = Integer.parseInt(rest);
            return ok(obj());
        }));
        route(http, "/get_detection_area", (arg, form) -> withDevice(form.get("session_id") + "/" + form.get("sn"), (account, d, rest) ->
                ok(d.detectionZones == null ? obj() : obj("monitor_range", d.detectionZones))));
        route(http, "/detection_area", (arg, form) -> withDevice(form.get("session_id") + "/" + form.get("sn"), (account, d, rest) -> {
            if (!account.email.equals(d.owner)) return fail(404, "Only the owner sets the detection areas.");
            if (!"monitor_range".equals(form.get("key"))) return fail(400, "No such setting.");
            d.detectionZones = Json.read(form.getOrDefault("value", ""));
            return ok(obj());
        }));
        route(http, "/ota_get_state/", (arg, form) -> withDevice(arg, (account, d, rest) ->
                ok(obj("state", d.properties.getOrDefault("upgrading", 0)))));
        route(http, "/get_cur_cloud_storage/", (arg, form) -> withDevice(arg, (account, d, rest) -> {
            if (d.cloudServiceDays == 0) return fail(404, "The device has no cloud plan.");
            return ok(obj("info", d.cloudCycleDays + "-day cloud recording", "is_free", 0, "left_days", d.cloudDaysLeft(),
                    "cycle_days", d.cloudCycleDays, "service_days", d.cloudServiceDays, "queue", list()));
        }));
        // ---- cloud-storage plans and orders
        route(http, "/pay/cloud_product_list_v4/", (arg, form) -> withDevice(arg, (account, d, rest) -> planList(d)));
        route(http, "/pay/cloud_product_list/", (arg, form) -> withDevice(arg, (account, d, rest) -> {
            List<Object> purchase = new ArrayList<>();
            for (StandInCloud.Plan p : cloud.plans) {
                purchase.add(obj("title", p.title, "info", p.cycleDays + "-day recording history", "cycle_days", p.cycleDays,
                        "service_duration", p.serviceDays, "os_pay_id", p.productId, "price", p.price, "level", p.group));
            }
            Map<String, Object> current = d.currentService();
            current.put("queue", list());
            Map<String, Object> reply = ok(obj());
            reply.put("curr_service", current);
            reply.put("purchase", purchase);
            return reply;
        }));
        route(http, "/expand_item_click_event/", (arg, form) -> withDevice(form.get("session_id") + "/" + form.get("sn"),
                (account, d, rest) -> planList(d)));
        route(http, "/pay/cloud_product_sub_list/", (arg, form) -> withDevice(form.get("session_id") + "/" + form.get("sn"),
                (account, d, rest) -> {
                    List<Object> content = new ArrayList<>();
                    for (StandInCloud.Plan p : cloud.plans) {
                        if (p.productId.equals(form.get("os_pay_id"))) content.add(p.json());
                    }
                    return ok(content);
                }));
        for (String path : new String[]{"/pay/google_verify_receipt_v2", "/subscribepay/google_reported_order", "/google_subscribe_replenish_log"}) {
            route(http, path, (arg, form) -> withDevice(form.get("session_id") + "/" + form.get("sn"),
                    (account, d, rest) -> confirmOrder(d, form.get("purchase_token"), form.get("product_id"))));
        }
        route(http, "/check_order/", (arg, form) -> withDevice(arg, (account, d, rest) -> {
            List<Object> orders = new ArrayList<>();
            for (StandInCloud.PaidOrder o : cloud.paidOrders.values()) {
                if (o.confirmed && o.sn.equals(d.sn) && o.productId.equals(rest)) orders.add(obj("order_id", o.orderId));
            }
            return ok(orders);
        }));
        route(http, "/device_edit", (arg, form) -> withDevice(form.get("session_id") + "/" + form.get("sn"), (account, d, rest) -> {
            if (form.containsKey("timezone")) {
                if (!java.time.ZoneId.getAvailableZoneIds().contains(form.get("timezone"))) return fail(400, "No such time zone.");
                d.timezone = form.get("timezone");
            }
            if (form.containsKey("name")) {
                if (form.get("name").trim().isEmpty()) return fail(400, "The name is empty.");
                d.name = form.get("name").trim();
            }
            return ok(obj());
        }));
        route(http, "/device_wifi_register_result_v2", (arg, form) -> withSession(form.get("session_id"), (account, rest) -> {
            synchronized (cloud) {
                for (DeviceStandIn d : cloud.devices(account)) {
                    if (form.getOrDefault("request_id", "").equals(d.joinRequest)) {
                        int result = d.joinResult();
                        return result == OK ? ok(obj("sn", d.sn)) : fail(result, "The device has not joined the network.");
                    }
                }
            }
            return fail(404, "No such request.");
        }));
        route(http, "/email_share_list/", (arg, form) -> withDevice(arg, (account, d, rest) -> {
            List<Object> items = new ArrayList<>();
            for (Map.Entry<String, String> share : d.shares.entrySet()) items.add(obj("email", share.getKey(), "day", share.getValue()));
            return ok(items);
        }));
        route(http, "/email_device_share/", (arg, form) -> withDevice(arg + "/" + form.get("sn"), (account, d, rest) -> {
            if (!account.email.equals(d.owner)) return fail(404, "Only the owner shares the device.");
            int result = cloud.share(d, form.getOrDefault("email", ""));
            if (result != OK) return fail(result, "The device cannot be shared with this account.");
            cloud.push(form.get("email").toLowerCase(), obj("cmd", "web-email-share-device", "udid", d.sn));
            return ok(obj());
        }));
        route(http, "/email_share_del", (arg, form) -> withDevice(form.get("session_id") + "/" + form.get("sn"), (account, d, rest) -> {
            if (!account.email.equals(d.owner)) return fail(404, "Only the owner removes shares.");
            for (String email : form.getOrDefault("emails", "").split(",")) cloud.unshare(d, email.trim());
            return ok(obj());
        }));
        route(http, "/share_record/", (arg, form) -> withDevice(arg, (account, d, rest) -> {
            if (!account.email.equals(d.owner)) return fail(404, "Only the owner shares the device.");
            String key = cloud.shareKey(d);
            return key == null ? fail(StandInCloud.TOO_MANY_SHARES, "The device has too many shares.") : ok(obj("qrKey", key));
        }));
        route(http, "/device_transfer/", (arg, form) -> withDevice(arg + "/" + form.get("sn"), (account, d, rest) -> {
            if (!account.email.equals(d.owner)) return fail(404, "Only the owner transfers the device.");
            int result = cloud.transfer(d, form.getOrDefault("email", ""));
            return result == OK ? ok(obj()) : fail(result, "The device cannot go to this account.");
        }));
        route(http, "/device_register", (arg, form) -> withSession(form.get("session_id"), (account, rest) ->
                ok(obj("qrKey", cloud.deviceKey(account, form.getOrDefault("name", ""))))));
        route(http, "/device_list/", (arg, form) -> withSession(arg, (account, rest) -> ok(cloud.catalogue())));
        route(http, "/device_share_replenish", (arg, form) -> withSession(form.get("session_id"), (account, rest) -> {
            String key = form.getOrDefault("qrkey", "");
            if (!key.matches("[0-9a-f]{32}")) return fail(10082, "This is not a share key.");
            int result = cloud.acceptShareKey(account.email, key);
            if (result == OK) return ok(obj());
            return fail(result == StandInCloud.SHARE_KEY_EXPIRED ? StandInCloud.CANNOT_SHARE : result, "No device is shared with this key.");
        }));
        route(http, "/device_remove/", (arg, form) -> withDevice(arg, (account, d, rest) -> remove(account, d, "")));
        route(http, "/device_remove_v2", (arg, form) -> withDevice(form.get("session_id") + "/" + form.get("sn"),
                (account, d, rest) -> remove(account, d, form.get("reason"))));
        route(http, "/device_remove_v3", (arg, form) -> withDevice(form.get("session_id") + "/" + form.get("sn"),
                (account, d, rest) -> remove(account, d, form.get("reason") + ("1".equals(form.get("type")) ? ", recordings kept" : ""))));
        route(http, "/modify_pwd", (arg, form) -> withSession(form.get("session_id"), (account, rest) -> {
            synchronized (cloud) {
                if (!account.email.equalsIgnoreCase(form.get("email"))) return fail(400, "This is not your account.");
                if (!account.password.equals(form.get("old_pwd"))) return fail(WRONG_OLD_PASSWORD, "The old password is not correct.");
                account.password = form.get("new_pwd");
                return ok(obj());
            }
        }));
        route(http, "/send_mail_pwd/", (arg, form) -> {
            StandInCloud.Account account = cloud.account(arg);
            if (account == null) return fail(ACCOUNT_NOT_EXIST, "This email is not registered.");
            cloud.mailCode(account, cloud.resetCodes, "password reset");
            return ok(obj());
        });
        route(http, "/reset_password", (arg, form) -> {
            StandInCloud.Account account = cloud.account(form.get("email"));
            if (account == null) return fail(ACCOUNT_NOT_EXIST, "This email is not registered.");
            synchronized (cloud) {
                String code = cloud.resetCodes.get(account.email);
                if (code == null || !code.equals(form.get("code"))) return fail(400, "The code is not correct.");
                cloud.resetCodes.remove(account.email);
                account.password = form.get("pwd");
                account.failedLogins = 0;
                return ok(obj());
            }
        });
        route(http, "/account_cancel/", (arg, form) -> withSession(arg, (account, rest) -> {
            synchronized (cloud) {
                if (!account.password.equals(form.get("pwd"))) return fail(DELETE_WRONG_PASSWORD, "The password is not correct.");
                if (!cloud.devices(account).isEmpty()) return fail(DELETE_HAS_DEVICES, "Remove the devices first.");
                cloud.delete(account);
                return ok(obj());
            }
        }));
        route(http, "/verify_code/", (arg, form) -> {
            StandInCloud.Account account = cloud.account(arg);
            if (account == null) return fail(ACCOUNT_NOT_EXIST, "This account does not exist.");
            cloud.mailCode(account, cloud.activationCodes, "activation");
            return ok(obj());
        });
        route(http, "/mail_verify/", (arg, form) -> {
            String[] emailAndCode = arg.split("/");
            StandInCloud.Account account = emailAndCode.length == 2 ? cloud.account(emailAndCode[0]) : null;
            if (account == null) return fail(ACCOUNT_NOT_EXIST, "This account does not exist.");
            synchronized (cloud) {
                if (!emailAndCode[1].equals(cloud.activationCodes.get(account.email))) return fail(400, "The code is not correct.");
                cloud.activationCodes.remove(account.email);
                account.verified = true;
                return ok(obj());
            }
        });
        route(http, "/get_mute/", (arg, form) -> withSession(arg, (account, rest) -> ok(muteState(account))));
        route(http, "/mute/", (arg, form) -> withSession(arg, (account, rest) -> {
            cloud.mute(account.email, Long.parseLong(rest));
            return ok(muteState(account));
        }));
        route(http, "/increment_mute/", (arg, form) -> withSession(arg, (account, rest) -> {
            long minutes = Long.parseLong(rest);
            synchronized (cloud) {
                long from = Math.max(System.currentTimeMillis(), cloud.muteUntil.getOrDefault(account.email, 0L));
                cloud.muteUntil.put(account.email, from + minutes * 60_000);
            }
            return ok(muteState(account));
        }));
        route(http, "/testing/get_oversea_pack_with_qrcode/", (arg, form) -> withSession(arg, (account, rest) ->
                fail(404, "No product pack has this code.")));
        route(http, "/chat/list_with_screen_v4/", (arg, form) -> withDevice(arg + "/" + form.get("sn"), (account, d, rest) ->
                ok(obj("list", cloud.chat().page(d.sn, Integer.parseInt(form.getOrDefault("screen", "0")),
                        Integer.parseInt(form.getOrDefault("page", "1"))), "service_satisfaction_survey_enable",
                        cloud.chat().surveyOffered(d.sn) ? 1 : 0))));
        route(http, "/question_create", (arg, form) -> withDevice(form.get("session_id") + "/" + form.get("device_sn"), (account, d, rest) ->
                ok(obj("question_id", cloud.chat().openQuestion(account.email), "dev_firmware", d.firmware, "oem", d.model,
                        "dev_name", d.name))));
        route(http, "/chat_list/", (arg, form) -> withSession(arg, (account, rest) -> {
            String[] a = rest.split("/");
            long q = Long.parseLong(a[0]);
            synchronized (cloud.chat()) {
                if (a.length != 3 || !account.email.equals(cloud.chat().questionOwners.get(q))) return fail(404, "No such question.");
            }
            return ok(cloud.chat().questionPage(q, "1".equals(a[1]) ? "develop" : "service", Long.parseLong(a[2])));
        }));
        route(http, "/chat_feedback_detail/", (arg, form) -> withSession(arg, (account, rest) -> {
            String[] questionAndLast = rest.split("/");
            if (questionAndLast.length != 2 || Long.parseLong(questionAndLast[0]) != account.uid) return fail(404, "No such feedback chat.");
            return ok(cloud.chat().questionPage(account.uid, Long.parseLong(questionAndLast[1])));
        }));
        // A redeem code's card (code_sn_info: export_status 2 once redeemed) and its redeeming.
        route(http, "/chat/code_sn_info/", (arg, form) -> withSession(arg, (account, code) -> {
            String by;
            synchronized (cloud.chat()) {
                by = cloud.chat().redeemCodes.get(code);
            }
            if (by == null) return fail(10100, "No such code.");
            StandInCloud.Plan plan;
            synchronized (cloud) {
                plan = cloud.plan(cloud.redeemPlans.getOrDefault(code, ""));
            }
            return ok(obj("product_name", plan == null ? "" : plan.title, "title", "Redeem code " + code,
                    "export_status", by.isEmpty() ? 1 : 2, "img1", "", "img2", ""));
        }));
        // A redeem code (pay/redeem_code/SID/CODE/SN), redeemed once: the device gets the code's plan;
        // an unknown code is refused with 10100, a code already redeemed with 10079.
        route(http, "/pay/redeem_code/", (arg, form) -> withSession(arg, (account, rest) -> {
            String[] codeAndSn = rest.split("/");
            synchronized (cloud) {
                DeviceStandIn d = codeAndSn.length != 2 ? null : cloud.device(account, codeAndSn[1]);
                if (d == null) return fail(404, "No such device.");
                int result = cloud.chat().redeem(codeAndSn[0], codeAndSn[1]);
                if (result != OK) return fail(result, result == 10079 ? "The code was redeemed already." : "No such code.");
                StandInCloud.Plan plan = cloud.plan(cloud.redeemPlans.getOrDefault(codeAndSn[0], ""));
                if (plan != null) {
                    d.cloudCycleDays = plan.cycleDays;
                    d.cloudServiceDays += plan.serviceDays;
                }
                return ok(obj());
            }
        }));
        route(http, "/mute_tgmsg/", (arg, form) -> withSession(arg, (account, rest) -> {
            synchronized (cloud.chat()) {
                cloud.chat().promotion.put(account.email, Integer.parseInt(rest));
            }
            return ok(obj());
        }));
        route(http, "/chat/service_satisfaction_survey/", (arg, form) -> withSession(arg, (account, rest) -> {
            synchronized (cloud.chat()) {
                cloud.chat().surveys.add(form.get("id") + ":" + form.get("star") + ":" + form.get("solved"));
            }
            return ok(obj());
        }));
        route(http, "/chat/chat_home_ad/", (arg, form) -> withDevice(arg, (account, d, rest) ->
                ok(cloud.chat().page(d.sn, 2, rest.isEmpty() ? 1 : Integer.parseInt(rest)))));
        route(http, "/chat/publish_message_v2", (arg, form) -> {
            Map<String, Object> say = Json.readObject(form.getOrDefault("content", "{}"));
            return withDevice(form.get("session_id") + "/" + say.get("device_sn"), (account, d, rest) -> {
                ChatServer.ChatMessage m = cloud.chat().say(account.email, d.sn,
                        ((Number) say.get("screen")).intValue(), ChatServer.screenSayContent(say));
                return ok(obj("from", m.from, "role", m.role, "ctime", m.ctime, "content", ChatServer.echoContent(m)));
            });
        });
        route(http, "/chat/read_message_v2", (arg, form) -> {
            Map<String, Object> read = Json.readObject(form.getOrDefault("content", "{}"));
            return withDevice(form.get("session_id") + "/" + read.get("device_sn"), (account, d, rest) -> {
                cloud.chat().markRead(d.sn, (List<?>) read.get("msg_id"));
                return ok(obj());
            });
        });
        // The web pages the app opens: help, the web chat, the device's support page (H5, with its
        // bridge calls) and the pages chat links name.
        page(http, "/help_v2/", arg -> {
            String[] langAndApp = arg.split("/");
            String app = langAndApp.length > 1 ? langAndApp[1] : "";
            return html("Help", "<h1>" + esc(app) + " help</h1><p>Questions and answers about the app ("
                    + esc(langAndApp[0]) + ").</p>");
        });
        page(http, "/webim/index/", arg -> {
            String[] sidAndSn = arg.split("/");
            StandInCloud.Account account = cloud.sessionAccount(sidAndSn[0]);
            DeviceStandIn d = account == null || sidAndSn.length < 2 ? null : cloud.device(account, sidAndSn[1]);
            if (d == null) return html("Support", "<p>Please log in again.</p>");
            return html("Support", "<h1>Chat with support</h1><p>About " + esc(d.name) + " (" + esc(d.sn) + ")</p>");
        });
        page(http, "/h5/", this::supportPage);
        page(http, "/pages/", arg -> html(arg, "<h1>" + esc(arg) + "</h1>"));
        http.createContext("/verify_email", ex -> {
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> q = parseForm(query == null ? "" : query);
            boolean done = q.containsKey("token") && cloud.verify(q.get("token"));
            reply(ex, done ? 200 : 404, done ? "Your email is verified." : "This link is not valid.");
        });
    }

    interface PageHandler {
        String handle(String arg) throws IOException;
    }

    /** A web page: the path's rest (decoded) gives the page's HTML. */
    private void page(HttpServer http, String path, PageHandler handler) {
        http.createContext(path, ex -> {
            String full = ex.getRequestURI().getPath();
            synchronized (cloud) {
                cloud.requests.add(full);
            }
            String body;
            try {
                body = handler.handle(full.length() > path.length() ? full.substring(path.length()) : "");
            } catch (RuntimeException e) {
                body = html("Error", "<p>" + esc(String.valueOf(e)) + "</p>");
            }
            StandInCloud.log(ex.getRequestMethod() + " " + full + " -> page");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>";
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The cloud plan the device's support page offers: 30 days kept, bought for 30 days. */
    static final int PLAN_CYCLE_DAYS = 30, PLAN_SERVICE_DAYS = 30, PLAN_TRIAL_DAYS = 7;
    static final String PLAN_PRODUCT = "cloud_30d", PLAN_PRICE = "4.99";

    /**
     * The device's support page (H5). The app writes its address as the keys and values one after
     * the other, no separator between them: screen=..token=..device_sn=..uesrname=..src=..lang=..deviceName=..
     * The page offers the cloud plan (a trial for a device that never had one) through the app's
     * bridge (android.toPurchase) and closes through android.finishActivity.
     */
    private String supportPage(String arg) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(
                "screen=(.*)token=(.*)device_sn=(.*)uesrname=(.*)src=(.*)lang=(.*)deviceName=(.*)").matcher(arg);
        if (!m.matches()) return html("Support", "<p>This page does not exist.</p>");
        StandInCloud.Account account = cloud.sessionAccount(m.group(2));
        if (account == null) return html("Support", "<p>Please log in again.</p>");
        DeviceStandIn d;
        synchronized (cloud) {
            d = cloud.device(account, m.group(3));
        }
        if (d == null) return html("Support", "<p>No such device.</p>");
        int trial = d.cloudServiceDays == 0 ? 1 : 0;
        String call = "android.toPurchase(" + PLAN_CYCLE_DAYS + "," + PLAN_SERVICE_DAYS + "," + (trial == 1 ? PLAN_TRIAL_DAYS : 0)
                + "," + trial + ",'" + PLAN_PRODUCT + "','" + PLAN_PRICE + "')";
        return html("Support", "<h1>" + esc(d.name) + "</h1>"
                + "<p>" + PLAN_CYCLE_DAYS + "-day cloud recording, " + PLAN_PRICE + (trial == 1 ? ", " + PLAN_TRIAL_DAYS + " days free" : "") + "</p>"
                + "<button onclick=\"" + call + "\">Buy</button>"
                + "<button onclick=\"android.finishActivity()\">Close</button>");
    }

    private void route(HttpServer http, String path, Handler handler) {
        http.createContext(path, ex -> {
            try {
                String full = ex.getRequestURI().getPath();
                synchronized (cloud) {
                    cloud.requests.add(full);
                }
                Integer refusal;
                synchronized (cloud) {
                    refusal = cloud.refused.get(path);
                }
                if (refusal != null) {
                    reply(ex, 200, Json.write(fail(refusal, "Refused.")));
                    return;
                }
                String arg = full.length() > path.length() ? full.substring(path.length()) : "";
                Map<String, String> form = parseForm(readBody(ex.getRequestBody()));
                Object answer = handler.handle(URLDecoder.decode(arg, "UTF-8"), form);
                StandInCloud.log(ex.getRequestMethod() + " " + full + " -> " + Json.write(answer));
                reply(ex, 200, Json.write(answer));
            } catch (RuntimeException e) {
                reply(ex, 500, Json.write(obj("resultCode", 500, "msg", String.valueOf(e))));
            }
        });
    }

    /** A temporary key of the object store for an hour. */
    private Map<String, Object> stsToken() {
        ObjectStore.Token t = cloud.store().issue(3600);
        return obj("AccessKeyId", t.keyId, "AccessKeySecret", t.secret, "SecurityToken", t.securityToken,
                "Expiration", java.time.Instant.ofEpochMilli(t.expires).toString().replaceAll("\\.\\d+", ""));
    }

    // ---- accounts

    private Object login(String email, String pwd) {
        StandInCloud.Account account = cloud.account(email);
        if (account == null) return fail(ACCOUNT_NOT_EXIST, "This account does not exist.");
        synchronized (cloud) {
            if (account.failedLogins >= StandInCloud.MAX_FAILED_LOGINS) {
                return fail(TOO_MANY_FAILS, "Too many failed logins.");
            }
            if (!account.password.equals(pwd)) {
                account.failedLogins++;
                return fail(PASSWORD_WRONG, "The password is not correct.");
            }
            account.failedLogins = 0;
        }
        if (!account.verified) return fail(ACCOUNT_UNVERIFIED, "The email has not been verified.");
        String sid = cloud.newSession(account);
        return ok(obj("session_id", sid, "username", account.email, "uid", account.uid, "master", 1, "chat_role", 0));
    }

    private Object register(String email, String pwd) {
        if (email == null || pwd == null || email.isEmpty() || pwd.isEmpty()) {
            return fail(400, "The email and the password are needed.");
        }
        if (cloud.account(email) != null) return fail(EMAIL_EXISTS, "This email is already registered.");
        StandInCloud.Account account = cloud.register(email, pwd);
        cloud.mailVerifyLink(account);
        return ok(obj());
    }

    private Object resendVerification(String email) {
        StandInCloud.Account account = cloud.account(email);
        if (account == null) return fail(ACCOUNT_NOT_EXIST, "This account does not exist.");
        if (account.verified) return fail(ALREADY_VERIFIED, "This account is already verified.");
        cloud.mailVerifyLink(account);
        return ok(obj("emails", list(account.email)));
    }

    // ---- session

    interface SessionHandler {
        Object handle(StandInCloud.Account account, String rest) throws IOException;
    }

    /** arg is "session" or "session/rest"; an unknown session gets the relogin code. */
    private Object withSession(String arg, SessionHandler handler) throws IOException {
        if (arg == null) arg = "";
        int slash = arg.indexOf('/');
        String sid = slash < 0 ? arg : arg.substring(0, slash);
        StandInCloud.Account account = cloud.sessionAccount(sid);
        if (account == null) return fail(SESSION_INVALID, "Please log in again.");
        return handler.handle(account, slash < 0 ? "" : arg.substring(slash + 1));
    }

    interface DeviceHandler {
        Object handle(StandInCloud.Account account, DeviceStandIn device, String rest) throws IOException;
    }

    /** arg is "session/sn" or "session/sn/rest": the account's device, or a failure. */
    private Object withDevice(String arg, DeviceHandler handler) throws IOException {
        return withSession(arg, (account, rest) -> {
            int slash = rest.indexOf('/');
            synchronized (cloud) {
                DeviceStandIn d = cloud.device(account, slash < 0 ? rest : rest.substring(0, slash));
                if (d == null) return fail(404, "No such device.");
                return handler.handle(account, d, slash < 0 ? "" : rest.substring(slash + 1));
            }
        });
    }

    private Object remove(StandInCloud.Account account, DeviceStandIn d, String reason) {
        if (account.email.equals(d.owner)) {
            for (String email : new ArrayList<>(d.shares.keySet())) cloud.unshare(d, email);
        } else {
            d.shares.remove(account.email);
        }
        cloud.devices(account).remove(d);
        StandInCloud.log("device " + d.sn + " deleted from " + account.email + " (reason " + reason + ")");
        return ok(obj());
    }

    /** The app connects to the chat socket only when chat_service_enabled is 1 (setChatService). */
    private Map<String, Object> serverConfig(StandInCloud.Account account) {
        Map<String, Object> config = obj(
                "cmd_servers", list(obj("ip", "127.0.0.1", "port", cloud.commands().plainPort(),
                        "ssl_port", cloud.commands().securePort())),
                "p2p_servers", list(obj("ip", "127.0.0.1", "port", cloud.relayPort())),
                "chat_servers", list(obj("ip", "127.0.0.1", "port", cloud.chat().port())),
                "uid", account.uid,
                "chat_service_enabled", cloud.chatService ? 1 : 0,
                "web_chat_enabled", cloud.webChat ? 1 : 0,
                "service_states", cloud.chatServiceStates(account.email),
                "use_kcp", 0,
                "enable_encryption", cloud.encryptCommands ? 1 : 0,
                "mute", muteState(account).get("mute"),
                "mute_time_diff", muteState(account).get("mute_time_diff"),
                "mute_tgmsg", promotion(account));
        if (cloud.latestApkVersion > 0) config.put("client_version", obj("apk_version", cloud.latestApkVersion));
        return config;
    }

    /** The account's promotion switch as the app last set it (mute_tgmsg: 0 on, 1 off). */
    private int promotion(StandInCloud.Account account) {
        synchronized (cloud.chat()) {
            return cloud.chat().promotion.getOrDefault(account.email, 0);
        }
    }

    /** Whether the notifications are muted and for how many seconds more. */
    private Map<String, Object> muteState(StandInCloud.Account account) {
        synchronized (cloud) {
            long left = Math.max(0, cloud.muteUntil.getOrDefault(account.email, 0L) - System.currentTimeMillis()) / 1000;
            return obj("mute", left > 0 ? 1 : 0, "mute_time_diff", left);
        }
    }

    /** The account's devices in their order, with the session's server config. */
    private Object deviceList(StandInCloud.Account account) {
        List<Object> list = new ArrayList<>();
        List<Object> ads = new ArrayList<>();
        synchronized (cloud) {
            List<DeviceStandIn> devices = cloud.devices(account);
            for (int i = 0; i < devices.size(); i++) {
                Map<String, Object> ad = cloud.chat().unreadPromotion(devices.get(i).sn);
                if (ad != null) ads.add(ad);
                Map<String, Object> device = devices.get(i).listJson(i, account.email);
                // where its recordings are kept
                device.put("endpoint", cloud.store().endpoint());
                device.put("bucket", StandInCloud.CLIP_BUCKET);
                device.put("ossFromId", StandInCloud.CLIP_ROLE);
                list.add(device);
            }
        }
        return ok(obj("list", list, "config", serverConfig(account), "ad_info", obj("message", ads),
                "notification_report", 0, "cloud_report", account.cloudReport ? 1 : 0));
    }

    // ---- recordings

    /** The recordings of the account's devices among the serials (comma-separated), newest first. */
    private List<Clip> clipsOf(StandInCloud.Account account, String sns) {
        List<Clip> clips = new ArrayList<>();
        synchronized (cloud) {
            for (String sn : (sns == null ? "" : sns).split(",")) {
                DeviceStandIn d = cloud.device(account, sn.trim());
                if (d != null) clips.addAll(d.clips);
            }
        }
        clips.sort((a, b) -> b.time.compareTo(a.time));
        return clips;
    }

    private boolean expired(Clip clip) {
        DeviceStandIn d = cloud.deviceBySn(clip.sn);
        return clip.expired || d == null || clip.time.plusDays(d.keepDays()).isBefore(java.time.LocalDateTime.now());
    }

    /** The last days up to today, oldest first: "[yyyyMMdd,count,1 when one was not answered]". */
    private List<Object> dayStatus(DeviceStandIn d, int days) {
        List<Object> list = new ArrayList<>();
        java.time.LocalDate today = java.time.LocalDate.now();
        for (int i = days - 1; i >= 0; i--) {
            String day = Clip.DAY.format(today.minusDays(i));
            int count = 0, missed = 0;
            for (Clip c : d.clips) {
                if (c.day().equals(day)) {
                    count++;
                    if (c.accept == 0) missed = 1;
                }
            }
            list.add("[" + day + "," + count + "," + missed + "]");
        }
        return list;
    }

    /** The days of the month ("yyyyMM") with recordings, and those whose recordings all expired. */
    private Map<String, Object> monthDays(List<Clip> clips, String month) {
        java.util.Set<String> normal = new java.util.TreeSet<>(), kept = new java.util.TreeSet<>();
        for (Clip c : clips) {
            if (!c.day().startsWith(month)) continue;
            normal.add(c.day());
            if (!expired(c)) kept.add(c.day());
        }
        List<Object> exp = new ArrayList<>();
        for (String day : normal) if (!kept.contains(day)) exp.add(day);
        return obj("exp", exp, "normal", new ArrayList<Object>(normal));
    }

    static final int PAGE_SIZE = 30;

    /** One page (from 1) of the day's ("yyyyMMdd") recordings of a kind: 0 all, 1 phone, 2 motion, 3 ring. */
    private Map<String, Object> clipPage(List<Clip> clips, String day, int page, int type) {
        String[] kinds = {null, "wifi", "pir", "ring"};
        List<Clip> shown = new ArrayList<>();
        for (Clip c : clips) {
            if (c.day().equals(day) && (type <= 0 || type >= kinds.length || kinds[type].equals(c.type))) shown.add(c);
        }
        List<Object> items = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < shown.size() && i < page * PAGE_SIZE; i++) {
            Clip c = shown.get(i);
            c.fetched = true;
            DeviceStandIn d = cloud.deviceBySn(c.sn);
            items.add(obj("deviceSn", c.sn, "deviceName", d == null ? "" : d.name, "fileName", c.fileName,
                    "length", cloud.store().get(StandInCloud.CLIP_BUCKET, c.fileName).length, "type", c.type,
                    "duration", c.durationMillis, "pk", c.pk, "bucket", StandInCloud.CLIP_BUCKET,
                    "endpoint", cloud.store().endpoint(), "accept", c.accept, "expire", expired(c) ? 1 : 0,
                    "is_vip", d != null && d.vip(), "ossFromId", StandInCloud.CLIP_ROLE));
        }
        return obj("item_count", shown.size(), "items", items, "trial_cloud_storage", list());
    }

    /** Deletes the recordings (their file names, comma-separated) of devices the account owns. */
    private Object deleteClips(StandInCloud.Account account, String files) {
        List<String> names = java.util.Arrays.asList(files.split(","));
        synchronized (cloud) {
            for (DeviceStandIn d : cloud.devices(account)) {
                for (Clip c : new ArrayList<>(d.clips)) {
                    if (!names.contains(c.fileName)) continue;
                    if (!account.email.equals(d.owner)) return fail(404, "Only the owner deletes recordings.");
                    d.clips.remove(c);
                    cloud.store().delete(StandInCloud.CLIP_BUCKET, c.fileName);
                    cloud.store().delete(StandInCloud.CLIP_BUCKET, c.coverName());
                }
            }
        }
        return ok(obj());
    }

    // ---- plans and orders

    /** The plans for the device with its current plan (curr_service beside content). */
    private Object planList(DeviceStandIn d) {
        List<Object> content = new ArrayList<>();
        for (StandInCloud.Plan p : cloud.plans) content.add(p.json());
        Map<String, Object> reply = ok(content);
        reply.put("curr_service", d.currentService());
        return reply;
    }

    /**
     * An order the app reports confirms only when the store was paid for it (storePaid) for this
     * device and product: the device then gets the plan. Anything else is refused.
     */
    private Object confirmOrder(DeviceStandIn d, String purchaseToken, String productId) {
        StandInCloud.PaidOrder order = purchaseToken == null ? null : cloud.paidOrders.get(purchaseToken);
        if (order == null || !order.sn.equals(d.sn) || !order.productId.equals(productId)) {
            StandInCloud.log("order of " + productId + " for " + d.sn + " refused: the store has no payment for it");
            return fail(ORDER_NOT_PAID, "The store has no payment for this order.");
        }
        if (!order.confirmed) {
            order.confirmed = true;
            StandInCloud.Plan plan = cloud.plan(productId);
            if (plan != null) {
                d.cloudCycleDays = plan.cycleDays;
                d.cloudServiceDays += plan.serviceDays;
                if (plan.subscribe == 1) d.subscribedProduct = productId;
            }
        }
        return ok(obj("order_id", order.orderId));
    }

    // ---- envelope and plumbing

    static Map<String, Object> ok(Object content) {
        return obj("resultCode", OK, "content", content);
    }

    static Map<String, Object> fail(int code, String msg) {
        return obj("resultCode", code, "msg", msg);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
