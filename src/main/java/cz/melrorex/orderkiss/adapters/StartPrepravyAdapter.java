/*
 * Fills one list row per TransportFolder with its base, its state, its order count, the two end
 * orders of its order list and an icon for its state. getView reads the folder at the given
 * position from the same list handed to the ArrayAdapter superclass. It takes the folder's orders
 * as ordered by AuxiliaryClass.sortCommands, reverses them and writes three text lines. Planned
 * arrival times go through the shared dateFormat field, and a dash placeholder stands in when a
 * time is missing.
 */
package cz.melrorex.orderkiss.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;

import cz.melrorex.orderkiss.R;
import cz.melrorex.orderkiss.objects.TransportFolder;
import cz.melrorex.orderkiss.other.AuxiliaryClass;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class StartPrepravyAdapter extends ArrayAdapter<TransportFolder> {
    /**
     * The pattern has no year. For example, 5 March 14:07 formats as "05.03. 14:07". It formats in
     * the Prague zone that the calendars below are set to.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd.MM. HH:mm");

    private final Context context;
    private final List<TransportFolder> itemsArrayList;

    public StartPrepravyAdapter(Context context, List<TransportFolder> itemsArrayList) {
        super(context, R.layout.tile_seznam_preprav, itemsArrayList);
        this.context = context;
        this.itemsArrayList = itemsArrayList;
        // Without this call the pattern would follow the device's default zone rather than Prague.
        dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Prague"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.tile_seznam_preprav, parent, false);
        TransportFolder temp;

        // The folder comes from the list given to the constructor, which is also the list the
        // superclass counts rows from.
        temp = itemsArrayList.get(position);
        ImageView icon = (ImageView) rowView.findViewById(R.id.zacatek_prepravy_tile_icon);
        TextView h1 = (TextView) rowView.findViewById(R.id.zacatek_prepravy_tile_h1);
        TextView h2 = (TextView) rowView.findViewById(R.id.zacatek_prepravy_tile_h2);
        TextView h3 = (TextView) rowView.findViewById(R.id.zacatek_prepravy_tile_h3);
        // Czech plural form of "order" depending on the count
        String nalez;
        // Example: 1 order gives "příkaz" and 3 orders give "příkazy", while 0 or 5 orders fall to
        // the last branch, "příkazů".
        if (temp.getOrders().size() == 1){
            nalez = "příkaz";
        }
        else if (temp.getOrders().size() >= 2 && temp.getOrders().size() <= 4){
            nalez = "příkazy";
        }
        else{
            nalez = "příkazů";
        }
        // The reversal flips whatever order sortCommands returns, so index 0 holds its last entry
        // and the last index holds its first; h2 and h3 show these two ends.
        ArrayList<Order> lista = AuxiliaryClass.sortCommands(temp.getOrders());
        Collections.reverse(lista);

        // Example: base "A", state "B" and three orders give "A - B, 3 příkazy".
        h1.setText(temp.getBase() + " - " + temp.getStav() + ", " + temp.getOrders().size() + " " + nalez);
        // With a single order only h2 is set, and h3 keeps whatever text the layout gives it.
        if(lista.size() == 1){
            String tempstring;
            if(lista.get(0).plannedArrival != null) {
                Calendar date = Calendar.getInstance();
                date.setTimeZone(TimeZone.getTimeZone("Europe/Prague"));
                // date.getTime() yields the same instant whatever the calendar zone, so the
                // printed time depends on dateFormat's zone.
                date.setTimeInMillis(lista.get(0).plannedArrival);
                tempstring = dateFormat.format(date.getTime());
            } else{
                // The placeholder has the same day, month and time slots as the date pattern.
                tempstring = "- - . - - . - -:- -";
            }
            h2.setText(tempstring + " " + lista.get(0).destinationDescription + ", " + lista.get(0).description);
        }
        else{
            String tempstring;
            if(lista.get(0).plannedArrival != null) {
                Calendar date = Calendar.getInstance();
                date.setTimeZone(TimeZone.getTimeZone("Europe/Prague"));
                date.setTimeInMillis(lista.get(0).plannedArrival);
                tempstring = dateFormat.format(date.getTime());
            } else{
                tempstring = "- - . - - . - -:- -";
            }
            h2.setText(tempstring + " " + lista.get(0).destinationDescription + ", " + lista.get(0).description);
            String tempstr2;
            // h3 takes the other end of the reversed list, read the same way as h2.
            if(lista.get(lista.size() - 1).plannedArrival != null) {
                Calendar date = Calendar.getInstance();
                date.setTimeZone(TimeZone.getTimeZone("Europe/Prague"));
                date.setTimeInMillis(lista.get(lista.size() - 1).plannedArrival);
                tempstr2 = dateFormat.format(date.getTime());
            } else{
                tempstr2 = "- - . - - . - -:- -";
            }
            h3.setText(tempstr2 + " " + lista.get(lista.size() - 1).destinationDescription + ", " + lista.get(lista.size() - 1).description);
        }

        // The state is compared case-insensitively with localized string resources, and the first
        // match picks the icon; a state that matches none of them leaves the icon from the layout.
        if (temp.getStav().equalsIgnoreCase(context.getResources().getString(R.string.NA_CESTE))) {
            icon.setImageResource(R.drawable.icb_start);
        } else if (temp.getStav().equalsIgnoreCase(context.getResources().getString(R.string.ZRUSENO))) {
            icon.setImageResource(R.drawable.icb_cancel2);
        } else if (temp.getStav().equalsIgnoreCase(context.getResources().getString(R.string.PRERUSENO))) {
            icon.setImageResource(R.drawable.icb_pause);
        } else if (temp.getStav().equalsIgnoreCase(context.getResources().getString(R.string.NEZACAL))) {
            icon.setImageResource(R.drawable.icb_not_started);
        } else if (temp.getStav().equalsIgnoreCase(context.getResources().getString(R.string.VYRIZENO))) {
            icon.setImageResource(R.drawable.icb_ok2);
        }

        return rowView;
    }
}
