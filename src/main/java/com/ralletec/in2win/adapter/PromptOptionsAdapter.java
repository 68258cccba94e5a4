package com.ralletec.in2win.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;

import java.util.List;

/**
 * Lists the option strings of a prompt, one row per option, with the row at the selected
 * position shown checked.
 */
public class PromptOptionsAdapter extends ArrayAdapter<String> {
    private int selected;

    /**
     * @param resource the row layout, e.g. android.R.layout.simple_list_item_single_choice,
     *                 whose root is a TextView.
     * @param selected the position shown checked; -1 checks no row.
     */
    public PromptOptionsAdapter(Context context, int resource, List<String> options, int selected) {
        super(context, resource, options);
        this.selected = selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // Rows are recycled, so every row is set, not only the selected one.
        if (row instanceof Checkable) {
            ((Checkable) row).setChecked(position == selected);
        }
        return row;
    }
}
