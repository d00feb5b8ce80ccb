/*
 * Shows a notice that names the blocked activity stored in PreferencesAsistent; the OK button or a
 * touch outside the window closes it.
 */
package cz.melrorex.orderkiss.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cz.melrorex.orderkiss.R;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

public class DialogDokonceteAktivitu extends Activity {
    /**
     * Set true in onResume and cleared only in onDestroy, so unlike the payment dialog it stays
     * true through pause and stop.
     */
    public static boolean isShowing = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dokoncete_aktivitu);
        setFinishOnTouchOutside(true);

        final PreferencesAsistent preferencesAsistent = new PreferencesAsistent(this);

        Button ok = (Button) findViewById(R.id.dialog_dokoncete_aktivitu_btnok);
        TextView title = (TextView) findViewById(R.id.dialog_dokoncete_aktivitu_title);
        // The localized prompt and the blocked activity's name are joined with a single space.
        title.setText(getResources().getString(R.string.ZASTAVTE_DOKONCETE_AKTIVITU) + " " + preferencesAsistent.getBlockedActivity());
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Fixed window size in pixels for the notice.
        getWindow().setLayout(900, 350);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowing = true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }
}
