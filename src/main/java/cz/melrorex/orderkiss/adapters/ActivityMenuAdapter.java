/*
 * Turns a list of menu choices into grid tiles. Each tile is sized from the default display: half
 * its width less 60 pixels by a fifth of its height less 22. getView inflates a fresh tile on
 * every call and does not reuse convertView. The tile then shows the choice's text, with a
 * background chosen by enabled state and yellow text when highlighted. Only getCount and getView
 * expose the list. getItem and getItemId return fixed values.
 */
package cz.melrorex.orderkiss.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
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

public class ActivityMenuAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so changes to the caller's list show up once the grid asks
     * again.
     */
    private ArrayList<ActivityMenuChoice> activityMenuChoices;
    private Context context;

    public ActivityMenuAdapter(Context context, ArrayList<ActivityMenuChoice> activityMenuChoices)
    {
        this.activityMenuChoices = activityMenuChoices;
        this.context = context;
    }

    @Override
    public int getCount() {
        return activityMenuChoices.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives null for every position, so choice data must be read from the list the adapter was
        // built with.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActivityMenuChoice current = activityMenuChoices.get(position);
        LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridView = new View(context);
        // Inflated without a parent, so the layout's root size is not applied; the size is set
        // explicitly below.
        gridView = layoutInflater.inflate(R.layout.activity_title, null);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point pointSize = new Point();
        display.getSize(pointSize);

        // tile size derived from the screen size: two columns, five rows
        int reqWidth=(pointSize.x/2)-60;
        // On a 1080 x 1920 display this gives a width of 1080/2 - 60 = 480 and a height of 1920/5
        // - 22 = 362 pixels.
        int reqHeight=(pointSize.y/5)-22;

        // The inner RelativeLayout gets the same size as the root, so the tile's content fills the
        // whole cell.
        RelativeLayout rl = (RelativeLayout) gridView.findViewById(R.id.stop_menu_tile_rl8);
        rl.getLayoutParams().height=reqHeight;
        rl.getLayoutParams().width=reqWidth;

        ViewGroup.LayoutParams layoutParams;
        layoutParams = new ViewGroup.LayoutParams(reqWidth,reqHeight);
        gridView.setLayoutParams(layoutParams);
        gridView.setLayoutParams(layoutParams);

        TextView tv = (TextView) gridView.findViewById(R.id.stop_menu_tile_content);

        // "GRID_SPACE" leaves an empty cell. Both colors are transparent, so neither background
        // nor text shows.
        if(current.getText().equals("GRID_SPACE")) {
            tv.setBackgroundColor(Color.TRANSPARENT);
            tv.setTextColor(Color.TRANSPARENT);
        } else {
            tv.setText(current.getText());

            if (current.isEnabled()) {
                tv.setBackgroundResource(R.drawable.style_menu_button_enabled);
            } else {
                tv.setBackgroundResource(R.drawable.style_menu_button_disabled);
            }

            // Non-highlighted choices keep the layout's own text color, because every tile here is
            // freshly inflated.
            if (current.isHighlighted()) {
                tv.setTextColor(Color.YELLOW);
            }
        }

        return gridView;
    }
}
