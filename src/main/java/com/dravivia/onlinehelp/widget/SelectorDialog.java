package com.dravivia.onlinehelp.widget;

import android.app.AlertDialog;
import android.content.Context;

import app.net.adapter.SelectorAdapter;

/**
 * The one "pick one of these" dialog of the question form: a title and the choices, the current
 * one checked; the pick goes to the listener, which closes it.
 */
public class SelectorDialog {

    private static final SelectorDialog INSTANCE = new SelectorDialog();
    private AlertDialog dialog;

    public static SelectorDialog getInstance() {
        return INSTANCE;
    }

    public void show(Context context, String title, String[] items, int index, SelectorAdapter.OnItemSelected listener) {
        dismiss();
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(new SelectorAdapter(context, items), index, (d, which) -> listener.onItemSelected(which))
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
