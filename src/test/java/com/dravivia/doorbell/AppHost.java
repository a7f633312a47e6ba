package com.dravivia.doorbell;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import standin.cloud.DeviceStandIn;
import standin.cloud.StandInCloud;

/**
 * The README's start command: runs the app in the Robolectric host against the stand-in cloud,
 * takes the steps given in -Dsteps (separated by ";"), and after each prints the screen's texts
 * and saves a PNG of it under target/screens. Surefire runs it only when asked (-Dtest=AppHost).
 *
 * Steps: tap:ID, type:ID=TEXT, back, wait:SECONDS, home (the user leaves the app and comes back), openmail:EMAIL (the user opens the link last
 * mailed to EMAIL); before the app starts: account:EMAIL=PASSWORD (an account that already exists
 * on the stand-in), device:EMAIL=SERIAL,NAME,MODEL (a device the account already holds) and
 * ble:MODEL (a new doorbell in Bluetooth setup mode in the phone's reach), jpeg:SERIAL (its live
 * view streams JPEG pictures), pantilt:SERIAL (the device list gives it as pan-tilt), oem:SERIAL=BRAND
 * (the device list gives its brand), led:SERIAL (the device has an LED light), ad:SERIAL=TEXT (an
 * unread promotion message about the device), cloudreport:EMAIL (the server asks that account's app for its
 * cloud logs), newapp:VERSIONCODE (the server offers a newer app), mute:EMAIL=MINUTES (the account is muted on the server), plan:SERIAL=DAYS (its cloud plan's days left), chat:on (the
 * server config turns the customer-service chat on), webchat:on (it turns the web customer service
 * on: a card's customer-service entry opens the device's H5 page). The push
 * hosts:
 * push:SERIAL=ACTION (FCM delivers a notification about the device and the user taps it),
 * vivo:SERIAL=ACTION (the user taps a vivo notification), mipush:REGID (Xiaomi registers the app),
 * support:TEXT (before the app starts: support has answered in this phone's chat before login).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        StandInCloud cloud = new StandInCloud();
        cloud.start();
        Phone.pointAt(cloud);
        String[] steps = System.getProperty("steps", "").split(";");
        Map<String, DeviceStandIn> devices = new HashMap<>();
        Map<String, StandInCloud.Account> accounts = new HashMap<>();
        for (String step : steps) {
            if (step.startsWith("account:")) {
                String[] a = step.substring(8).split("=", 2);
                accounts.put(a[0], cloud.addVerifiedAccount(a[0], a[1]));
            } else if (step.startsWith("cloudreport:")) {
                accounts.get(step.substring(12)).cloudReport = true;
            } else if (step.startsWith("newapp:")) {
                cloud.latestApkVersion = Integer.parseInt(step.substring(7));
            } else if (step.startsWith("device:")) {
                String[] a = step.substring(7).split("=", 2);
                String[] d = a[1].split(",");
                DeviceStandIn device = cloud.addDeviceQuietly(a[0], d[0], d[1], d[2]);
                if (d.length > 3) device.state = Integer.parseInt(d[3]);
                devices.put(d[0], device);
            } else if (step.startsWith("firmware:")) {
                String[] a = step.substring(9).split("=", 2);
                devices.get(a[0]).newFirmware = a[1];
            } else if (step.startsWith("jpeg:")) {
                devices.get(step.substring(5)).jpegStream = true;
            } else if (step.startsWith("pantilt:")) {
                devices.get(step.substring(8)).properties.put("pantilt_device_enabled", 1);
            } else if (step.startsWith("mute:")) {
                // mute:EMAIL=MINUTES - the account's notifications are muted on the server that long
                String[] a = step.substring(5).split("=", 2);
                cloud.mute(a[0], Long.parseLong(a[1]));
            } else if (step.startsWith("ad:")) {
                // ad:SERIAL=TEXT - the server holds an unread promotion message about the device
                String[] a = step.substring(3).split("=", 2);
                cloud.agentReply(a[0], 2, a[1]);
            } else if (step.startsWith("plan:")) {
                // plan:SERIAL=DAYS - the device has a cloud plan with that many days left
                String[] a = step.substring(5).split("=", 2);
                DeviceStandIn device = devices.get(a[0]);
                device.cloudCycleDays = 7;
                device.cloudServiceDays = Integer.parseInt(a[1]);
                device.planStart = System.currentTimeMillis();
            } else if (step.startsWith("led:")) {
                devices.get(step.substring(4)).led = true;
            } else if (step.startsWith("oem:")) {
                String[] a = step.substring(4).split("=", 2);
                devices.get(a[0]).oem = a[1];
            } else if (step.startsWith("ble:")) {
                cloud.bluetoothDoorbell(step.substring(4));
            } else if (step.startsWith("support:")) {
                cloud.supportReply(DoorbellApplication.getAppId(), step.substring(8));
            } else if (step.equals("chat:on")) {
                cloud.setChatService(true);
            } else if (step.equals("webchat:on")) {
                cloud.setWebChat(true);
            } else if (step.startsWith("clip:")) {
                // clip:SERIAL=ring|pir|wifi[,HH:mm] - the device recorded a clip in the cloud today
                String[] a = step.substring(5).split("=", 2);
                String[] c = a[1].split(",");
                java.time.LocalTime at = c.length > 1 ? java.time.LocalTime.parse(c[1]) : java.time.LocalTime.now();
                cloud.recordClip(a[0], c[0], java.time.LocalDate.now().atTime(at));
            } else if (step.equals("playstore")) {
                Phone.installPlayStore();
            } else if (step.startsWith("plantab:")) {
                devices.get(step.substring(8)).cloudSubEntry = 1;
            } else if (step.startsWith("sdcard:")) {
                // sdcard:SERIAL[=ring|pir|wifi,HH:mm] - the device records to its SD card (that recording, today)
                String[] a = step.substring(7).split("=", 2);
                DeviceStandIn device = devices.get(a[0]);
                device.mode = 3;
                device.sdUpgradeFlag = 1;
                if (a.length > 1) {
                    String[] c = a[1].split(",");
                    cloud.recordToSdCard(a[0], c[0], java.time.LocalDate.now().atTime(java.time.LocalTime.parse(c[1])));
                }
            }
        }
        Phone phone = Phone.launch();
        show(phone, 0, "launch");
        int n = 1;
        for (String step : steps) {
            step = step.trim();
            if (step.isEmpty() || step.startsWith("account:") || step.startsWith("device:")
                    || step.startsWith("firmware:") || step.startsWith("sdcard:") || step.startsWith("ble:") || step.startsWith("jpeg:")
                    || step.startsWith("pantilt:") || step.startsWith("led:") || step.startsWith("ad:") || step.startsWith("mute:") || step.startsWith("cloudreport:") || step.startsWith("newapp:") || step.startsWith("plan:") || step.startsWith("oem:") || step.equals("chat:on") || step.equals("webchat:on") || step.startsWith("clip:")
                    || step.startsWith("plantab:") || step.equals("playstore") || step.startsWith("support:")) continue;
            if (step.startsWith("tap:")) {
                phone.tap(step.substring(4));
            } else if (step.startsWith("type:")) {
                String[] a = step.substring(5).split("=", 2);
                phone.type(a[0], a[1]);
            } else if (step.equals("back")) {
                phone.back();
            } else if (step.startsWith("wait:")) {
                // The time passes for the stand-in too: the phone runs that long, its clock following.
                phone.waitFor(() -> false, Duration.ofSeconds(Long.parseLong(step.substring(5))));
                phone.settle();
            } else if (step.equals("home")) {
                phone.toBackground();
                phone.toForeground();
            } else if (step.startsWith("reads:")) {
                cloud.deviceReads(phone.qrCodeText("mQRCode_img"), step.substring(6));
                phone.settle();
            } else if (step.startsWith("ring:")) {
                String[] a = step.substring(5).split("=", 2);
                cloud.ring(a[0], a[1]);
                phone.settle();
            } else if (step.startsWith("push:")) {
                String[] a = step.substring(5).split("=", 2);
                Push.fcm(a[0], a[1]);
                phone.settle();
            } else if (step.startsWith("vivo:")) {
                String[] a = step.substring(5).split("=", 2);
                Push.vivoClick(a[0], a[1]);
                phone.settle();
            } else if (step.startsWith("mipush:")) {
                Push.miRegistered(step.substring(7));
                phone.settle();
            } else if (step.startsWith("dialog:")) {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                dialog.getButton(step.endsWith("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                phone.settle();
            } else if (step.startsWith("openmail:")) {
                String link = cloud.lastMailLink(step.substring(9));
                System.out.println("[user] opens " + link + ": " + (link != null && cloud.openLink(link)));
                phone.settle();
            } else if (step.startsWith("drag:")) {
                String[] a = step.substring(5).split("[=,]");
                com.dravivia.doorbell.widget.DeviceTouchCallback.ItemSwipeListener rows = (com.dravivia.doorbell.widget.DeviceTouchCallback.ItemSwipeListener)
                        ((androidx.recyclerview.widget.RecyclerView) phone.find(a[0])).getAdapter();
                rows.onMove(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                rows.onItemMoveFinished();
                phone.settle();
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            show(phone, n++, step);
        }
        phone.close();
        cloud.stop();
    }

    private static void show(Phone phone, int n, String step) throws Exception {
        System.out.println("=== " + n + ". " + step + " -> " + (phone.top() == null ? "no screen" : phone.top().getClass().getSimpleName()));
        for (String text : phone.visibleTexts()) {
            System.out.println("    " + text);
        }
        if (phone.top() != null) {
            File png = new File("target/screens", String.format("%02d.png", n));
            phone.screenshot(png);
            System.out.println("    screenshot: " + png.getPath());
        }
    }
}
