package com.dravivia.doorbell.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.util.ServerConfig;

/**
 * Tells of a newer app version and leads to its download page. With force set, the dialog
 * cannot be put off.
 */
public class UpdateDialog {

    public static void show(Activity activity, String title, String content, int force) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(force == 0)
                .setPositiveButton(R.string.update_now, (d, which) ->
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ServerConfig.appDownloadUrl))));
        if (force == 0) {
            builder.setNegativeButton(R.string.update_later, null);
        }
        builder.show();
    }
}
