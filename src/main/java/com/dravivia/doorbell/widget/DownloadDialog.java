package com.dravivia.doorbell.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.adapter.DownloadListAdapter;

/**
 * The batch download's dialog: the clips being saved, each with its percentage, and a button that
 * stops the batch. One at a time; the caller updates the rows through its adapter and closes it.
 */
public class DownloadDialog {

    /** The user stopped the batch. */
    public interface Listener {
        void onCancel();
    }

    /** The user stopped the batch (the JPEG clips' screen). */
    public interface Callback {
        void onDismiss();
    }

    private static Dialog dialog;

    public static void show(Activity activity, DownloadListAdapter adapter, Listener listener) {
        dismiss();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_download_list, null);
        RecyclerView list = view.findViewById(R.id.download_list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        Button stop = view.findViewById(R.id.download_cancel);
        stop.setOnClickListener(v -> listener.onCancel());
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void show(Activity activity, DownloadListAdapter adapter, Callback callback) {
        show(activity, adapter, (Listener) callback::onDismiss);
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public static boolean isActive() {
        return dialog != null && dialog.isShowing();
    }

    public static boolean isShowing() {
        return isActive();
    }
}
