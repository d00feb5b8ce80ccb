package cz.melrorex.orderkiss.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.melrorex.orderkiss.R;
import cz.melrorex.orderkiss.objects.PaymentMethod;

import java.util.ArrayList;

/**
 * Grid adapter showing payment methods as tiles of a quarter of the screen each way, with an
 * optional logo.
 */
public class PaymentMethodAdapter extends BaseAdapter {
    private ArrayList<PaymentMethod> paymentMethods;
    private Context context;
    SharedPreferences sharedPreferences;

    public PaymentMethodAdapter(Context context, ArrayList<PaymentMethod> paymentMethods) {
        this.context = context;
        this.paymentMethods = paymentMethods;
    }

    @Override
    public int getCount() {
        return paymentMethods.size();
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
        LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridView;
        // A tile is built and sized only when no recycled view is passed in. A recycled view keeps
        // its size and is filled again for this position's method.
        if (convertView == null) {
            gridView = new View(context);

            gridView = layoutInflater.inflate(R.layout.payment_method_tile, null);

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point pointSize = new Point();
            display.getSize(pointSize);

            // tile size derived from the screen size: four columns, four rows
            int reqWidth=(pointSize.x/4)-40;
            // Integer division: a 1080 x 1920 screen gives 1080/4-40 = 230 by 1920/4-50 = 430
            // pixels.
            int reqHeight=(pointSize.y/4)-50;

            RelativeLayout rl = (RelativeLayout) gridView.findViewById(R.id.payment_method_tile_rlin);
            rl.getLayoutParams().height=reqHeight;
            rl.getLayoutParams().width=reqWidth;

            ViewGroup.LayoutParams layoutParams;
            layoutParams = new ViewGroup.LayoutParams(reqWidth,reqHeight);
            gridView.setLayoutParams(layoutParams);
            gridView.setLayoutParams(layoutParams);
        } else {
            gridView = convertView;
        }

        ImageView imageView = (ImageView) gridView.findViewById(R.id.payment_method_logo);
        TextView smallTv = (TextView) gridView.findViewById(R.id.payment_method_smalltext);
        TextView bigTv = (TextView) gridView.findViewById(R.id.payment_method_bigtext);

        // with a logo the description goes small below it, otherwise it is shown big
        if(paymentMethods.get(position).getLogo()!=-1) {
            // A logo of -1 means none; any other value is used as a drawable resource id.
            // Whichever text view is not filled is emptied, as the layout leaves it.
            imageView.setImageResource(paymentMethods.get(position).getLogo());
            smallTv.setText(paymentMethods.get(position).getDescription());
            bigTv.setText("");
        } else {
            imageView.setImageDrawable(null);
            smallTv.setText("");
            bigTv.setText(paymentMethods.get(position).getDescription());
        }

        return gridView;
    }
}
