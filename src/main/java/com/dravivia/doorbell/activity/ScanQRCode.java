/*
 * Runs a QR scanning screen with two ways in: a live camera scan driven by the barcode library's
 * CaptureManager, and decoding a QR code from an image the user picks. The image path runs
 * selectPhoto (permission check, then a GET_CONTENT picker), then onActivityResult, which uses
 * getPathFromUri to turn the returned Uri into a file path and decodeSampledBitmap to load a
 * downsampled bitmap. toYuvBytes then builds a luminance buffer that zxing's MultiFormatReader
 * decodes. The decoded text is passed through decodeScanResult and returned to the caller under
 * photoRequestExtra before the activity finishes. The capture manager must receive every resume,
 * pause, destroy and state-save call the activity gets, and the torch button reads torchOn, which
 * only the barcode view's torch callbacks change.
 */
package com.dravivia.doorbell.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.PermissionUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class ScanQRCode extends BaseActivity implements DecoratedBarcodeView.TorchListener {

    /**
     * Created in onCreate after the views are bound; every lifecycle override below forwards to
     * it, so it must exist before onResume runs.
     */
    private CaptureManager barcodeManager;
    /**
     * Mirrors the torch state as reported by onTorchOn and onTorchOff, not by button clicks, so
     * swichLight toggles from the last state the barcode view reported.
     */
    private boolean torchOn = false;
    @BindView(2131296756)
    DecoratedBarcodeView mDBV;
    @BindView(2131297923)
    TextView mTips;
    /**
     * Request code for the image picker; onActivityResult ignores results that carry any other
     * code.
     */
    public static int photoRequestCode = 18;
    /**
     * Extra key under which the decoded text from a picked image is returned to the caller.
     */
    public static String photoRequestExtra = "req_code_for_photo_extra";

    /** * 计算inSampleSize,用于压缩图片 */
    private static int decodeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        int width = options.outHeight;
        int height = options.outWidth;
        // Starts at 1 (no downsampling) and only grows by doubling, so the result is always a
        // power of two, which is the form BitmapFactory uses for inSampleSize.
        int inSampleSize = 1;

        // Only images larger than the target on some side are downsampled; anything at or under
        // 130x130 keeps inSampleSize 1.
        if (width > reqHeight || height > reqWidth) {
            // 取实际宽高的一半
            int widthRadio = width / 2;
            // Example: a 1040x1040 image gives halves of 520, and the loop doubles while 520/n is
            // at least 130 on both sides: 1→2→4→8, then 520/8 = 65 stops it, so 8 is returned and
            // the image decodes to 130x130.
            int heightRadio = height / 2;
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            while (widthRadio / inSampleSize >= reqHeight && heightRadio / inSampleSize >= reqWidth) {
                inSampleSize = inSampleSize * 2;
            }
        }
        return inSampleSize;
    }

    /** * 压缩图片 */
    public static Bitmap decodeSampledBitmap(String pathName) {

        // Decodes the file twice: first a bounds-only pass to read the image size, then a real
        // decode using the inSampleSize chosen for a 130x130 target. If the path is null or the
        // file can't be decoded, the second decode returns null and the final log call throws
        // NullPointerException, which onActivityResult's catch turns into the cannot-recognize
        // toast.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns
        // null, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
        // The size estimate assumes 4 bytes per pixel, and integer division reports anything under
        // 1 MB as 0M.
        Log.e(">>%", "onActivityResult: 未压缩之前图片的宽：" + options.outWidth + "--未压缩之前图片的高：" + options.outHeight + "--未压缩之前图片大小:" + (options.outWidth * options.outHeight * 4) / 1024 / 1024 + "M");

        //调用上面定义的方法计算inSampleSize
        options.inSampleSize = decodeSampleSize(options, 130, 130);

        Log.e(">>%", "onActivityResult: inSampleSize:" + options.inSampleSize);

        //使用获取到的inSampleSize再次解析图片
        options.inJustDecodeBounds = false;
        // inJustDecodeBounds must be cleared first, or this call would again return only bounds
        // and a null bitmap.
        bitmap = BitmapFactory.decodeFile(pathName, options);

        Log.e(">>%", "onActivityResult: 图片的宽：" + bitmap.getWidth() + "--图片的高：" + bitmap.getHeight() + "--图片大小:" + (bitmap.getWidth() * bitmap.getHeight() * 4) / 1024 / 1024 + "M");

        return bitmap;
    }

    /**
     * 通过 _data 列查询文件路径
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Queries the single _data column for the row that uri plus the optional selection
        // matches, and returns the value from the first row. Returns null when the provider gives
        // no cursor, no rows, or throws; the exception is swallowed, and the finally block closes
        // the cursor on every path.
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {
                column
        };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Get a file path from a Uri. This will get the the path for Storage Access
     * Framework Documents, as well as the _data field for the MediaStore and
     * other file-based ContentProviders.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // KitKat and later use the document-aware resolver; older releases treat every Uri as a
        // plain content Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            return getPathFromDocumentUri(context, uri);
        else // 4.4以前
            return getPathFromContentUri(context, uri);
    }

    /**
     * 4.4及4.4以后获取路径
     */
    private static String getPathFromDocumentUri(Context context, Uri uri) {
        // Handles three kinds of Uri: document Uris from the media or downloads providers,
        // ordinary content Uris, and file Uris. Every other case returns null, including document
        // Uris from any other authority.
        String filePath = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            Uri contentUri = null;
            String selection = null;
            String[] selectionArgs = null;
            if (isMediaDocument(uri)) {
                // Media document ids have the form type:id, so "image:42" yields "42" as the
                // MediaStore _ID. An id with no colon throws ArrayIndexOutOfBoundsException, which
                // reaches onActivityResult's catch.
                String id = docId.split(":")[1];
                selection = MediaStore.Images.Media._ID + "=?";
                selectionArgs = new String[]{id};
                // Always queries the images table, whatever type prefix the id carries.
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                filePath = getDataColumn(context, contentUri, selection, selectionArgs);
            } else if (isDownloadsDocument(uri)) {
                // Downloads document ids are parsed as a numeric row id; a non-numeric id throws
                // NumberFormatException up to the caller.
                contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                filePath = getDataColumn(context, contentUri, null, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme()))
            filePath = getDataColumn(context, uri, null, null);
        else if ("file".equals(uri.getScheme()))
            filePath = uri.getPath();
        return filePath;
    }

    /**
     * Depends on the provider exposing the _data column for this Uri; otherwise getDataColumn
     * returns null.
     */
    private static String getPathFromContentUri(Context context, Uri uri) {
        String filePath = getDataColumn(context, uri, null, null);
        return filePath;
    }

    /**
     * Used in onCreate to hide the torch button when the package manager reports no camera flash.
     */
    private boolean hasCameraFlash() {
        Context context = this.getApplicationContext();
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    @OnClick(R.id.close)
    public void closed() {
        finish();
    }

    /**
     * A result whose characters all fit in ISO-8859-1 is turned back into those bytes and re-read
     * as GB2312; pure ASCII comes out unchanged, because GB2312 keeps ASCII bytes as they are. A
     * result with any character outside that range is returned untouched. If a charset is
     * unsupported, the catch falls through and returns iso8859 at its initial value.
     */
    private String decodeScanResult(String stringExtra) {
        String iso8859 = "";
        try {
            // 能按 ISO-8859-1 编码的结果按 GB2312 重新解码，否则原样返回
            Charset charset = Charset.forName("ISO-8859-1");
            CharsetEncoder encoder = charset.newEncoder();
            if (encoder.canEncode(stringExtra)) {
                iso8859 = new String(stringExtra.getBytes("ISO-8859-1"), "GB2312");
                Log.i("1234      ISO8859-1", iso8859);
                return iso8859;
            }
            Log.i("1234      stringExtra", stringExtra);
            return stringExtra;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return iso8859;
    }

    @Override
    public void onTorchOff() {
        torchOn = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's result is handled; a result with no data or no Uri is ignored without
        // a message.
        if (photoRequestCode == requestCode && data != null && data.getData() != null) {

            Bitmap bitmap = null;

            Uri uri = data.getData();
            ContentResolver cr = getContentResolver();
            try {
                // Path lookup and decoding share one try block, so an exception from either leaves
                // bitmap null and shows the toast below.
                String path = getPathFromUri(this, uri);
                bitmap = decodeSampledBitmap(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                Toast.makeText(this, R.string.text_add_doorbell_cannot_recognize_qr, Toast.LENGTH_LONG).show();
            } else {
                // The reader needs luminance rather than ARGB, so the bitmap is converted to a
                // buffer whose first width*height bytes are Y values.
                byte[] yuvBytes = toYuvBytes(bitmap);
                // The crop rectangle covers the whole image (left 0, top 0, full width and
                // height); false means no horizontal flip.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuvBytes, bitmap.getWidth(), bitmap.getHeight(), 0, 0, bitmap.getWidth(), bitmap.getHeight(), false);
                // HybridBinarizer picks thresholds per local block rather than one global
                // threshold, which copes better with uneven lighting in photos.
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                MultiFormatReader reader = new MultiFormatReader();

                try {
                    // With no hints, decode tries every format MultiFormatReader supports, not
                    // only QR; NotFoundException means no barcode was found.
                    String strQR = reader.decode(binaryBitmap).getText();
                    String s = decodeScanResult(strQR);
                    Intent intent = new Intent();
                    intent.putExtra(photoRequestExtra, s);
                    // The decoded text goes back under photoRequestExtra with the fixed result
                    // code 49374, so the caller must match that code rather than RESULT_OK.
                    setResult(49374, intent);
                    finish();
                } catch (NotFoundException e) {
                    Toast.makeText(this, R.string.text_add_doorbell_cannot_recognize_qr, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean fromMePage = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must be called before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        // From Lollipop on, the layout extends under transparent status and navigation bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // setStatusBarColor and setNavigationBarColor take effect only with this flag set and
            // the translucent flags cleared, as done above.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_scan_qr_code);
        ButterKnife.bind(this);
        // When the caller passes isMePage=true, mTips is left unchanged; otherwise it is filled
        // from a format string.
        fromMePage = getIntent().getBooleanExtra("isMePage", false);
        mDBV.setTorchListener(this);
        if (! fromMePage) {
            // The scan tip string is a format pattern, and its placeholder receives the
            // deviceName_text string.
            mTips.setText(String.format(this.getResources().getString(R.string.text_add_doorbell_scan_qr_tip).toString(),this.getResources().getString(R.string.deviceName_text)));
        }
        if (!hasCameraFlash()) {
            // swichLight is only set by ButterKnife.bind above, so this check must come after
            // binding.
            swichLight.setVisibility(View.GONE);
        }
//camera
        mDBV.setStatusText("");
        // Built only after binding, because it takes the bound barcode view.
        barcodeManager = new CaptureManager(this, mDBV);
        // Reads scan options from the launching intent and restores capture state from
        // savedInstanceState.
        barcodeManager.initializeFromIntent(getIntent(), savedInstanceState);
        // Starts decoding from the camera. The result of this path goes through CaptureManager and
        // does not pass through onActivityResult.
        barcodeManager.decode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwarded so the capture manager shuts down together with the activity.
        barcodeManager.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets first chance at each key press; default handling runs only if it
        // doesn't consume the key.
        return mDBV.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing and resuming the capture manager stops and restarts the camera preview along
        // with the activity.
        barcodeManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeManager.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        barcodeManager.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Both onSaveInstanceState overloads forward only the plain Bundle to the capture manager.
        barcodeManager.onSaveInstanceState(outState);
    }

    @Override
    public void onTorchOn() {
        torchOn = true;
    }

    @BindView(2131296548)
    ImageButton swichLight;
    @OnClick(R.id.sw_light)
    public void swichLight() {
        // If the torch was last reported on, this shows the close icon and turns it off; otherwise
        // it shows the open icon and turns it on.
        if (torchOn) {
            swichLight.setBackground(getResources().getDrawable(R.mipmap.icon_close_flashlight));
            mDBV.setTorchOff();
        } else {
            swichLight.setBackground(getResources().getDrawable(R.mipmap.icon_open_flashlight));
            mDBV.setTorchOn();
        }
    }

    @OnClick(R.id.select_photo)
    public void selectPhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Before Marshmallow, permissions are granted at install time, so only newer releases
            // check at runtime. When the permission is missing, a request is made and this call
            // returns without opening the picker.
            if (PermissionUtil.Companion.needsPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionUtil.Companion.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return;
            }
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // crop and return-data are only passed to whichever picker handles the intent;
        // onActivityResult reads nothing but the Uri from data.getData().
        intent.putExtra("crop", true);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, photoRequestCode);

    }

    /**
     * 将bitmap像素转换成YUV byte[]，只填充Y平面，其余部分保持为0
     */
    public byte[] toYuvBytes(Bitmap bitmap) {
        // Allocates a YUV 4:2:0-sized buffer (width*height*3/2) but fills only the first
        // width*height bytes with luma. The rest stays zero, and PlanarYUVLuminanceSource reads
        // only the Y plane inside its crop area.
        int inputWidth = bitmap.getWidth();
        int inputHeight = bitmap.getHeight();
        int[] argb = new int[inputWidth * inputHeight];
        bitmap.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);
        byte[] yuv = new byte[inputWidth * inputHeight * 3 / 2];
        int Y, U, V;
        int R, G, B;
        for (int j = 0; j < inputHeight; j++) {
            for (int i = 0; i < inputWidth; i++) {
                int argbIndex = j * inputWidth + i;
                // Alpha is masked off, so transparent pixels are read by their RGB value alone.
                int rgb = argb[argbIndex] & 0xffffff;
                B = rgb & 0xff;
                G = (rgb >> 8) & 0xff;
                R = (rgb >> 16) & 0xff;
                // Studio-range luma: white (255,255,255) gives (220*255 + 128) >> 8 = 56228 >> 8 =
                // 219, plus 16 = 235; black gives 0 + 16 = 16.
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * B - 74 * G + 112 * R + 128) >> 8) + 128;
                V = ((112 * B - 94 * G - 18 * R + 128) >> 8) + 128;
                // Stored at the same index as the source pixel, so each row keeps the bitmap's
                // width as its stride, matching the width passed as dataWidth to the luminance
                // source.
                yuv[argbIndex] = (byte) ((Y < 16) ? 16 : ((Y > 255) ? 255 : Y));
            }
        }
        return yuv;
    }
}
