/*
 * Wraps the popup in widget.menu.ActionMenu. The nested class makes one inner menu per instance.
 * On each show it passes its arguments through and turns the inner listener into an
 * OnMenuItemListener, so item selections and long clicks reach callers under this interface's
 * names.
 */
package com.dravivia.doorbell.widget;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * The chat's long-press menu under the name the question chat's adapter uses: the same popup as
 * widget.menu.ActionMenu, with its listener under the names OnMenuItemListener gives.
 */
public class ActionMenuHost {

    public static class ActionMenu {

        public interface OnMenuItemListener {
            /**
             * The arguments arrive in the inner listener's order: its position becomes
             * itemPosition and its itemPosition becomes index, so the names change meaning between
             * the two interfaces.
             */
            void onMenuItemClick(View contextView, int itemPosition, int index);

            boolean onMenuItemLongClick(View adapterView, View view, int index);
        }

        private final com.dravivia.doorbell.widget.menu.ActionMenu menu;

        public ActionMenu(Context context) {
            menu = new com.dravivia.doorbell.widget.menu.ActionMenu(context);
        }

        public void show(View anchor, int position, float x, float y, List<String> items, boolean isOther,
                         OnMenuItemListener listener) {
            // A new adapter is made on every show and captures listener, which must be non-null by
            // the time an item is chosen.
            menu.show(anchor, position, x, y, items, isOther, new com.dravivia.doorbell.widget.menu.ActionMenu.ActionMenuListener() {
                @Override
                public void onItemSelected(View contextView, int position, int itemPosition) {
                    listener.onMenuItemClick(contextView, position, itemPosition);
                }

                @Override
                public boolean onItemLongClick(View adapterView, View view, int i) {
                    // The long-click result goes back to the inner menu unchanged.
                    return listener.onMenuItemLongClick(adapterView, view, i);
                }
            });
        }
    }
}
