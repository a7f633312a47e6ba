package app.net.adapter;

import android.content.Context;

import android.widget.ArrayAdapter;

/**
 * The rows of a one-choice list (SelectorDialog): the choices' labels.
 */
public class SelectorAdapter extends ArrayAdapter<String> {

    /** The choice the user picked, by its position. */
    public interface OnItemSelected {
        void onItemSelected(int index);
    }

    public SelectorAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_list_item_single_choice, items);
    }
}
