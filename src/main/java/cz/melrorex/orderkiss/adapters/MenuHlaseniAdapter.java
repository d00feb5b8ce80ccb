/*
 * Shows menu choices as grid tiles sized from the default display, two columns by five rows. It
 * reuses a recycled tile when one is passed in. A new tile is inflated and sized only when
 * convertView is null. Every call then restyles the tile's text view for its position. This covers
 * the blank "GRID_SPACE" cells, the enabled or disabled background, and the highlight color.
 */
package cz.melrorex.orderkiss.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.melrorex.orderkiss.R;
import cz.melrorex.orderkiss.objects.ActivityMenuChoice;

import java.util.ArrayList;

public class MenuHlaseniAdapter extends BaseAdapter {
    /**
     * The default shared preferences for the context, fetched once in the constructor.
     */
    SharedPreferences sharedPreferences;
    private ArrayList<ActivityMenuChoice> activityMenuChoices;
    private Context context;

    public MenuHlaseniAdapter(Context context, ArrayList<ActivityMenuChoice>activityMenuChoices) {
        this.context = context;
        this.activityMenuChoices = activityMenuChoices;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getCount() {
            // The count is the live size of the list held by reference, so caller changes apply on
            // the next layout pass.
            return activityMenuChoices.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridView;
        // A tile is built and sized only when no recycled view is passed in. A recycled view keeps
        // its size and is styled again for this position.
        if (convertView == null) {

            gridView = new View(context);

            // Inflated with no parent, so the root layout's own size is ignored and is set
            // explicitly below.
            gridView = layoutInflater.inflate(R.layout.menu_hlaseni_tile, null);

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point pointSize = new Point();
            display.getSize(pointSize);

            // tile size derived from the screen size: two columns, five rows
            int reqWidth=(pointSize.x/2)-60;
            // On a 1080 x 1920 display: width 1080/2 - 60 = 480, height 1920/5 - 22 = 362 pixels.
            int reqHeight=(pointSize.y/5)-22;

            // The inner layout gets the same size, so the tile's content fills the cell.
            RelativeLayout rl = (RelativeLayout) gridView.findViewById(R.id.stop_menu_tile_rl82);
            rl.getLayoutParams().height=reqHeight;
            rl.getLayoutParams().width=reqWidth;

            ViewGroup.LayoutParams layoutParams;
            layoutParams = new ViewGroup.LayoutParams(reqWidth,reqHeight);
            gridView.setLayoutParams(layoutParams);
            gridView.setLayoutParams(layoutParams);
        } else {
            gridView = convertView;
        }

        // Looked up on every call, recycled or not, because all styling below runs per position.
        TextView tv = (TextView) gridView.findViewById(R.id.menu_hlaseni_tile_content);

        // "GRID_SPACE" leaves a blank cell, because both the background and the text are made
        // fully transparent.
        if(activityMenuChoices.get(position).getText().equals("GRID_SPACE")) {
            // The earlier text of a recycled tile stays in place but is hidden by the transparent
            // text color.
            tv.setBackgroundColor(Color.TRANSPARENT);
            tv.setTextColor(Color.TRANSPARENT);
        } else {
            tv.setText(activityMenuChoices.get(position).getText());

            if (activityMenuChoices.get(position).isEnabled()) {
                // Both branches set a background, so a recycled tile does not keep the previous
                // position's style.
                tv.setBackgroundResource(R.drawable.style_menu_button_enabled);
            } else {
                tv.setBackgroundResource(R.drawable.style_menu_button_disabled);
            }

            // Only highlighted choices turn yellow; the others take the layout's text color.
            if (activityMenuChoices.get(position).isHighlighted()) {
                tv.setTextColor(Color.YELLOW);
            } else {
                // Setting the color explicitly matters for recycled tiles, which may still be
                // yellow or transparent from an earlier position.
                tv.setTextColor(context.getResources().getColor(R.color.text_light));
            }
        }

        return gridView;
    }
}
