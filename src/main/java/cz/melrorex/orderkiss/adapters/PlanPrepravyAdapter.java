/*
 * Renders transport orders as list tiles. Each tile shows the order's type label, a state label
 * and icon, the planned arrival with destination, and the tail of the order number with its
 * description. Tapping a tile's icon starts that order through the hosting PlanPrepravy activity,
 * but only if canStart is true or the stored usecase is "E". Otherwise a toast explains that the
 * order cannot be started. Every call inflates a fresh tile.
 */
package cz.melrorex.orderkiss.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;

import cz.melrorex.orderkiss.PlanPrepravy;
import cz.melrorex.orderkiss.R;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class PlanPrepravyAdapter extends ArrayAdapter<Order> {
    private final Context context;
    private final ArrayList<Order> itemsArrayList;
    /**
     * Fixed at construction and shared by every row; together with the usecase it decides whether
     * an icon tap may start an order.
     */
    boolean canStart;
    /**
     * Built in the constructor from the same context; its getUsecase() value is checked on each
     * icon tap.
     */
    PreferencesAsistent preferencesAsistent;

    /**
     * No zone is set, so planned arrivals print in the device's default zone; one formatter is
     * shared by all rows, and SimpleDateFormat is not thread-safe.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd.MM HH:mm");

    public PlanPrepravyAdapter(Context context, ArrayList<Order> itemsArrayList, final boolean canStart) {

        super(context, R.layout.plan_prepravy_tile, itemsArrayList);

        this.context = context;
        this.itemsArrayList = itemsArrayList;
        this.canStart = canStart;

        preferencesAsistent = new PreferencesAsistent(this.context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.plan_prepravy_tile, parent, false);

        // 3. Get the icon, type, status and line views from the rowView
        final Order order = itemsArrayList.get(position);

        ImageView imgView = (ImageView) rowView.findViewById(R.id.plan_prepravy_tile_icon);
        TextView label1 = (TextView) rowView.findViewById(R.id.plan_prepravy_tile_type);
        TextView label2 = (TextView) rowView.findViewById(R.id.plan_prepravy_tile_status);
        TextView textView1 = (TextView) rowView.findViewById(R.id.plan_prepravy_tile_line1);
        TextView textView2 = (TextView) rowView.findViewById(R.id.plan_prepravy_tile_line2);

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getUsecase() must not be null. The context must be a PlanPrepravy activity, or
                // the cast below throws when the icon is tapped.
                if (canStart || preferencesAsistent.getUsecase().equals("E")) {
                    ((PlanPrepravy) context).startCommand(order);
                }

                else {
                    Toast.makeText(context,
                            context.getResources().getString(R.string.PREPRAVU_NELZE_ZAHAJIT),
                            Toast.LENGTH_LONG).show();
                }
            }
        });


        // A type not covered by these cases leaves the label as the layout sets it; a null type
        // makes the switch throw.
        switch(order.type) {
            case PICKUP:
                label1.setText(context.getResources().getString(R.string.NAKLADKA).toUpperCase());
                break;
            case DELIVERY:
                label1.setText(context.getResources().getString(R.string.VYKLADKA).toUpperCase());
                break;
            case SERVICE:
                label1.setText("Jiná jízda");
                break;
            case UNKNOWN:
                label1.setText("----");
                break;
        }

        // ACTIVE and RESUMED share NA_CESTE with the start icon. ACCEPTED, RECEIVED and UNKNOWN
        // show NEZACAL, with UNKNOWN using the pause icon. DELETED, REJECTED and CANCELLED all
        // show ZRUSENO.
        switch(order.orderState.technicalOrderState) {
            case ACTIVE:
                label2.setText(context.getResources().getString(R.string.NA_CESTE));
                imgView.setImageResource(R.drawable.icb_start);
                break;
            case RESUMED:
                label2.setText(context.getResources().getString(R.string.NA_CESTE));
                  imgView.setImageResource(R.drawable.icb_start);
                break;
            case SUSPENDED:
                label2.setText(context.getResources().getString(R.string.PRERUSENO));
                imgView.setImageResource(R.drawable.icb_pause);
                break;
            case ACCEPTED:
                label2.setText(context.getResources().getString(R.string.NEZACAL));
                imgView.setImageResource(R.drawable.icb_not_started);
                break;
            case RECEIVED:
                label2.setText(context.getResources().getString(R.string.NEZACAL));
                imgView.setImageResource(R.drawable.icb_not_started);
                break;
            case UNKNOWN:
                label2.setText(context.getResources().getString(R.string.NEZACAL));
                imgView.setImageResource(R.drawable.icb_pause);
                break;
            case FINISHED:
                label2.setText(context.getResources().getString(R.string.VYRIZENO));
                imgView.setImageResource(R.drawable.icb_ok2);
                break;
            case DELETED:
                label2.setText(context.getResources().getString(R.string.ZRUSENO));
                imgView.setImageResource(R.drawable.icb_cancel2);
                break;
            case REJECTED:
                label2.setText(context.getResources().getString(R.string.ZRUSENO));
                imgView.setImageResource(R.drawable.icb_cancel2);
                break;
            case CANCELLED:
                label2.setText(context.getResources().getString(R.string.ZRUSENO));
                imgView.setImageResource(R.drawable.icb_cancel2);
                break;
        }

        // Runs after the state switch, so STARTED_WORK overrides whatever icon the state chose;
        // moving it above the switch would let the switch overwrite it.
        if(order.orderState.functionalOrderState == FunctionalOrderState.STARTED_WORK){
            imgView.setImageResource(R.drawable.icb_working);
        }

        String stopTime;
        // plannedArrival is taken as epoch milliseconds; a null value falls back to the dash
        // placeholder below.
        if (order.plannedArrival != null) {
            stopTime = dateFormat.format(new Date(order.plannedArrival));
        }
        else {
            stopTime = "- - . - - . - -:- -";
        }
        Calendar cal = Calendar.getInstance();
        TimeZone tz = TimeZone.getTimeZone("Europe/Prague");
        cal.setTimeZone(tz);
        cal.setTimeInMillis(order.receivedTime);
        textView1.setText(stopTime + " " + order.destinationDescription);

        // 4. Show only the part of the order number after the last '-'
        textView2.setText((order.number.substring(order.number.lastIndexOf('-')+ 1))+
                " - "+
                order.description);

        // Writes one Logcat debug line for each rendered row.
        Log.d("PallaSoftwareDebug", "Rendering list item");

        return rowView;
    }
}
