/*
 * Renders message rows with a freshly inflated view per call. Each row shows the send time in the
 * Europe/Prague zone, a dot and bold text while unread, and at most 34 characters of the text.
 * Outgoing messages get a fixed text color on both date and text. Every rendered row also writes a
 * debug line to Logcat and to the Crashlytics log.
 */
package cz.melrorex.orderkiss.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import cz.melrorex.orderkiss.R;
import cz.melrorex.orderkiss.objects.Message;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

    public class MessageListAdapter extends ArrayAdapter<Message> {
    /**
     * Prints day, month and time with no year, in the Prague zone that the calendar below is set
     * to. One SimpleDateFormat is shared by all rows, and that class is not thread-safe, so rows
     * must be rendered on one thread.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd.MM. HH:mm");
    private final Context context;
    /**
     * The same list is given to ArrayAdapter; getView reads it by position.
     */
    private final List<Message> itemsArrayList;

    public MessageListAdapter(Context context, List<Message> itemsArrayList) {

        super(context, R.layout.message_row, itemsArrayList);

        this.context = context;
        this.itemsArrayList = itemsArrayList;
        // The zone is set on the shared formatter here. Without it, dates would print in the
        // device's default zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Prague"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.message_row, parent, false);

        // 3. Get the date, unread marker and text views from the rowView
        Message textMessage = itemsArrayList.get(position);
        TextView dat = (TextView) rowView.findViewById(R.id.message_row_date);
        ImageView isDot = (ImageView) rowView.findViewById(R.id.message_row_show);
        TextView message = (TextView) rowView.findViewById(R.id.message_row_text);

        // format() uses the formatter's own zone; the calendar only turns the millisecond send
        // time into a Date.
        Calendar cal = Calendar.getInstance();
        TimeZone tz = TimeZone.getTimeZone("Europe/Prague");
        cal.setTimeZone(tz);
        // getSendTime() is taken as milliseconds since the epoch.
        cal.setTimeInMillis(textMessage.getSendTime());
        dat.setText(dateFormat.format(cal.getTime()));
        // The dot and bold apply only to unread messages. Read rows keep the layout defaults,
        // because each row is freshly inflated.
        if(!textMessage.isReaded()) {
            isDot.setVisibility(View.VISIBLE);
            message.setTypeface(null, Typeface.BOLD);
        }
        // A 50-character message shows its first 34 characters plus "...", 37 in all; a text of
        // exactly 34 is shown whole. getMessage() must not be null.
        if (textMessage.getMessage().length()> 34) {
            String text = textMessage.getMessage();
            text = text.substring(0, 34);
            text = text + "...";
            message.setText(text);
        } else{
            message.setText(textMessage.getMessage());
        }

            // Applies when isIncomming() is false: the date and the text both get the same fixed
            // color.
            if(!textMessage.isIncomming()){
            dat.setTextColor(Color.parseColor("#13ad16"));
            message.setTextColor(Color.parseColor("#13ad16"));
        }

        // Each rendered row writes one line to Logcat and one to the Crashlytics log, so scrolling
        // a long list produces many entries.
        Log.d("PallaSoftwareDebug", "Returning message");
        Crashlytics.log(Log.DEBUG, "MessageClient.java writeMessages", "Rendering items....");

        return rowView;
    }
}
