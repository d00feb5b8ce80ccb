/*
 * Shows a list of plain strings, one per row. A new row_dialog_naves view is inflated on every
 * getView call, and its single text view is set to the string at that position.
 */
package cz.melrorex.orderkiss.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.melrorex.orderkiss.R;

import java.util.ArrayList;

public class NavesAdapter extends ArrayAdapter<String> {
    private final Context context;
    /**
     * The same list is handed to ArrayAdapter, which takes the count from it; getView reads the
     * string by position from this field.
     */
    private final ArrayList<String> itemsArrayList;

    public NavesAdapter(Context context, ArrayList<String> itemsArrayList) {

        super(context, R.layout.plan_prepravy_tile, itemsArrayList);

        this.context = context;
        this.itemsArrayList = itemsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.row_dialog_naves, parent, false);

        // 3. Get the content view from the rowView
        TextView textView = (TextView) rowView.findViewById(R.id.row_dialog_naves_content);
        // 4. Set the text for textView
        textView.setText(itemsArrayList.get(position));

        return rowView;
    }
}
