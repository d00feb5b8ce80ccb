/*
 * Renders one list row per commodity. Each call to getView inflates a new row with no reuse. The
 * first line shows the description. The second joins the serial number, amount with unit, and load
 * number.
 */
package cz.melrorex.orderkiss.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.melrorex.orderkiss.R;
import cz.melrorex.orderkiss.objects.Commodity;

import java.util.List;

public class CommodityListAdapter extends ArrayAdapter<Commodity> {
    private final Context context;
    private final List<Commodity> itemsArrayList;

    public CommodityListAdapter(Context context, List<Commodity> itemsArrayList) {

        // Hands the same list to ArrayAdapter, which supplies the count; getView reads items from
        // the field by position.
        super(context, R.layout.row_komodita, itemsArrayList);

        this.context = context;
        this.itemsArrayList = itemsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.row_komodita, parent, false);

        Commodity commodity = itemsArrayList.get(position);

        TextView textView1 = (TextView) rowView.findViewById(R.id.row_komodita_t1);
        TextView textView2 = (TextView) rowView.findViewById(R.id.row_komodita_t2);
        // 3. Set the text for textView
        textView1.setText(commodity.getDescription());
        // Amount and unit are joined with no space: serial "12", amount 5, unit "kg", load "3"
        // gives "12>> 5kg, 3".
        textView2.setText(commodity.getSerialNumber()+">> "+commodity.getAmount()+commodity.getUnit()+", "+commodity.getLoadNumber());

        return rowView;
    }
}
