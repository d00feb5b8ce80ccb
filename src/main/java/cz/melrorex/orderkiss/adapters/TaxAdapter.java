/*
 * Supplies one fixed-size text tile per Tax for a grid. Each getView call inflates a fresh tile,
 * sizes it from the default display, and sets the fee's text on a menu-button background. getCount
 * follows the list passed to the constructor, so that list must not be null.
 */
package cz.melrorex.orderkiss.adapters;

import android.content.Context;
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
import cz.melrorex.orderkiss.objects.Tax;

import java.util.ArrayList;

/**
 * Grid adapter for the fee types of DialogPoplatek, one menu tile per fee. The tiles are sized
 * like the payment method tiles of the same dialog grid.
 */
public class TaxAdapter extends BaseAdapter {
    private ArrayList<Tax> taxes;
    private Context context;

    public TaxAdapter(Context context, ArrayList<Tax> taxes) {
        this.taxes = taxes;
        this.context = context;
    }

    @Override
    public int getCount() {
        return taxes.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridView = layoutInflater.inflate(R.layout.activity_title, null);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point pointSize = new Point();
        display.getSize(pointSize);

        // tile size derived from the screen size: four columns, four rows
        int reqWidth = (pointSize.x / 4) - 40;
        // Worked numbers: a 1080 x 1920 display gives 1080 / 4 - 40 = 230 pixels wide and 1920 / 4
        // - 50 = 430 high.
        int reqHeight = (pointSize.y / 4) - 50;

        RelativeLayout rl = (RelativeLayout) gridView.findViewById(R.id.stop_menu_tile_rl8);
        // The inner layout is resized too, so the tile's content fills the computed size rather
        // than keeping its layout defaults.
        rl.getLayoutParams().height = reqHeight;
        rl.getLayoutParams().width = reqWidth;

        // Inflating with a null parent drops the root's layout params, so the tile's size has to
        // be set here for the grid to use it.
        gridView.setLayoutParams(new ViewGroup.LayoutParams(reqWidth, reqHeight));

        TextView tv = (TextView) gridView.findViewById(R.id.stop_menu_tile_content);
        tv.setText(taxes.get(position).getText());
        tv.setBackgroundResource(R.drawable.style_menu_button_enabled);

        return gridView;
    }
}
