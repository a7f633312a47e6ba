package com.dravivia.doorbell.widget.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupMenu;

import java.util.List;

/**
 * The long-press menu of a chat message: the actions in a popup at the message, at its start for
 * others' messages and at its end for one's own.
 */
public class ActionMenu {

    /** What the user picked: the message's view, its position and the action's index. */
    public interface ActionMenuListener {
        void onItemSelected(View contextView, int position, int itemPosition);

        boolean onItemLongClick(View adapterView, View view, int i);
    }

    private final Context context;

    public ActionMenu(Context context) {
        this.context = context;
    }

    public void show(View anchor, int position, float x, float y, List<String> items, boolean isOther,
                     ActionMenuListener listener) {
        PopupMenu popup = new PopupMenu(context, anchor, isOther ? Gravity.START : Gravity.END);
        for (int i = 0; i < items.size(); i++) {
            popup.getMenu().add(0, i, i, items.get(i));
        }
        popup.setOnMenuItemClickListener(item -> {
            listener.onItemSelected(anchor, position, item.getItemId());
            return true;
        });
        popup.show();
    }
}
