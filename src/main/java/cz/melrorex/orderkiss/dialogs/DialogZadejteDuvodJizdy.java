/*
 * An activity shown as a dialog that either offers a choice of drive or, when the launching
 * intent's "isAnyActivityDialogShowing" extra is true, only shows a short notice with an OK
 * button. onCreate picks one of the two layouts and wires its buttons. Each button finishes the
 * activity, and the two drive buttons first start ZacatekPrepravy or DialogJinaJizda. The static
 * isShowing flag is raised in onResume and cleared in onDestroy, so other code can check whether
 * an instance is alive.
 */
package cz.melrorex.orderkiss.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cz.melrorex.orderkiss.R;
import cz.melrorex.orderkiss.ZacatekPrepravy;

public class DialogZadejteDuvodJizdy extends Activity {

    /**
     * Shared by all instances. It stays true from the first onResume until onDestroy, including
     * while the dialog is paused or covered, and a second instance's onDestroy clears it for both.
     */
    public static boolean isShowing = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Touching outside the window finishes the activity the same way as the cancel button.
        setFinishOnTouchOutside(true);

        Log.d("OrderKISSShowDialog", "AAA - SHOWING");

        // Pokud je zobrazen jiný dialog aktivity, zobrazí se pouze malé upozornění.
        if (getIntent().getBooleanExtra("isAnyActivityDialogShowing", false)) {
            smallDialog();
        } else {
            fullDialog();
        }

    }

    private void fullDialog() {

        Log.d("OrderKISSShowDialog", "AAA - FULL");

        setContentView(R.layout.dialog_vystraha_preprava);

        // Window.setLayout takes pixels, not dp, so the visible size changes with screen density.
        getWindow().setLayout(921, 475);

        Button planovana = (Button) findViewById(R.id.dialog_vystraha_preprava);
        Button neplanovana = (Button) findViewById(R.id.dialog_vystraha_jina_jizda);
        Button zrusit = (Button) findViewById(R.id.dialog_vystraha_preprava_storno);

        planovana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Spustí aktivitu pro zahájení objednané přepravy.
                Intent i = new Intent(DialogZadejteDuvodJizdy.this, ZacatekPrepravy.class);
                // Starting the new activity before finish() keeps this dialog off the back stack,
                // so pressing back in the next screen does not return here.
                DialogZadejteDuvodJizdy.this.startActivity(i);

                // Ukončí tento dialog.
                DialogZadejteDuvodJizdy.this.finish();
            }
        });

        neplanovana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Spustí aktivitu pro zahájení ostatní jízdy.
                Intent i = new Intent(DialogZadejteDuvodJizdy.this, DialogJinaJizda.class);
                DialogZadejteDuvodJizdy.this.startActivity(i);

                // Ukončí tento dialog.
                DialogZadejteDuvodJizdy.this.finish();
            }
        });

        zrusit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ukončí tento dialog.
                DialogZadejteDuvodJizdy.this.finish();
            }
        });

    }

    private void smallDialog() {

        Log.d("OrderKISSShowDialog", "AAA - SMALL");

        // Reuses the dialog_confirm_stop layout; only its title and OK button are used, and the
        // title text is replaced below.
        setContentView(R.layout.dialog_confirm_stop);
        getWindow().setLayout(500, 240);

        TextView title = (TextView) findViewById(R.id.uni_dialog_warning_title);
        Button ok = (Button) findViewById(R.id.uni_dialog_warning_ok);

        title.setText(getString(R.string.PO_UKONCENI_DIALOGU_NASTAVTE));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ukončí tento dialog.
                DialogZadejteDuvodJizdy.this.finish();
            }
        });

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
