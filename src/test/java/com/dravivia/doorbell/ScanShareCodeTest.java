/*
 * Adds a shared device by scanning a share code from a saved picture, as a second account. The
 * test gets the owner's share key from the cloud and draws it as a QR code holding {"qrkey": key}
 * in the middle of a white PNG in the cache directory. It then logs in as another user and taps
 * through the add-device menu to ScanQRCode and its photo picker. It answers the picker with the
 * file's Uri, then expects a success dialog, the share recorded on the cloud's device, and, after
 * OK, one card with the owner's device name.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dravivia.doorbell.activity.AddDevicesByAr;
import com.dravivia.doorbell.activity.ScanQRCode;
import com.dravivia.doorbell.fragment.MainDeviceListFrag;
import com.dravivia.doorbell.util.QRCodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.cloud.DeviceStandIn;

/** A share code scanned from a picture on the add-device menu adds the shared device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanShareCodeTest extends StandInTest {

    @Test
    public void aShareCodeScannedFromAPictureAddsTheSharedDevice() throws Exception {
        cloud.addVerifiedAccount("owner@example.com", "secret1");
        DeviceStandIn frontDoor = cloud.addDeviceQuietly("owner@example.com", "SN0001", "Front door", "ARG1");
        // The key the cloud accepts for sharing this device; only it goes into the code's JSON.
        String key = cloud.shareKeyFor(frontDoor);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A photo of the code: the code with the white screen around it.
            Bitmap photo = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
            android.graphics.Canvas canvas = new android.graphics.Canvas(photo);
            canvas.drawColor(android.graphics.Color.WHITE);
            canvas.drawBitmap(QRCodeUtils.createQRCodeBitmap("{\"qrkey\":\"" + key + "\"}", 400), 40, 40, null);
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Granted before the scan screens open, so no permission prompt comes up during the taps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        phone = Phone.loggedIn(cloud, "friend@example.com", "secret2");
        phone.tap("add_device_views");
        assertTrue(phone.top() instanceof AddDevicesByAr);
        phone.tap("btn_right");
        assertTrue(phone.top() instanceof ScanQRCode);
        phone.tap("select_photo");
        // Takes the picker intent the app started for a result and answers it with RESULT_OK and
        // the file's Uri, as a gallery app would.
        Intent pick = shadowOf(phone.top()).getNextStartedActivityForResult().intent;
        shadowOf(phone.top()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // Both must hold: the scan screen has closed back to AddDevicesByAr and a dialog has been
        // raised there.
        assertTrue(phone.waitFor(() -> phone.top() instanceof AddDevicesByAr && ShadowAlertDialog.getLatestAlertDialog() != null));
        assertTrue(phone.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.string_result_ok)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString())));
        // The cloud records the share before OK is tapped; the tap then leads back to a device
        // list with one card.
        assertTrue(frontDoor.shares.containsKey("friend@example.com"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(phone.waitFor(() -> MainDeviceListFrag.getDeviceAdapter() != null
                && MainDeviceListFrag.getDeviceAdapter().getItemCount() == 1));
        // The shared device keeps the owner's name, looked up by serial in DoorbellApplication.
        assertEquals("Front door", DoorbellApplication.getDeviceBySn("SN0001").getName());
    }
}
