/*
 * Walks the user through payment details as a chain of screens inside one activity, where each
 * step replaces the content view: payment method, then document number, then amount, then
 * currency. Each answer is written into the shared returnData object. A currency choice ends the
 * activity with RESULT_OK and that object under the "data" extra. The currency list comes from the
 * comma-separated "CURR" preference, which defaults to "CZK,EUR", and its length selects either a
 * two-button or a four-button screen. Every screen's cancel button opens a confirmation worded by
 * the "stornoText" intent extra, and its yes button ends the activity with RESULT_CANCELED.
 */
package cz.melrorex.orderkiss.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatro.navui.api.util.Log;

import cz.melrorex.orderkiss.R;
import cz.melrorex.orderkiss.objects.PaymentDetail;
import cz.melrorex.orderkiss.other.DecimalDigitsInputFilter;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

public class DialogDetailPlatby extends Activity {

    /**
     * Static, so it is shared by all instances and can be read without one; it is true from
     * onStart or onResume until the next onPause, onStop or onDestroy.
     */
    public static boolean isShowing = false;
    PreferencesAsistent preferencesAsistent;
    /**
     * Filled across the steps: the method in Step1, the document in Step2, the price in Step3 and
     * the currency in Step4 or Step4b.
     */
    PaymentDetail returnData = new PaymentDetail();
    String stornoText;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the window are ignored instead of finishing the activity.
        this.setFinishOnTouchOutside(false);
        // Read once here and used as the message of every cancel confirmation.
        stornoText = getIntent().getStringExtra("stornoText");
        preferencesAsistent = new PreferencesAsistent(this);
        Step1();
    }

    /**
     * First screen; either method button stores its choice before switching to Step2.
     */
    private void Step1(){
        setContentView(R.layout.uni_dialog_2but);
        // Fixed window size in pixels, set again by each later screen except Step2, which keeps
        // whatever size is already in effect.
        getWindow().setLayout(921, 475);

        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);

        Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getResources().getString(R.string.DETAIL_PLATBY));
        subtitle.setText(getResources().getString(R.string.PLACENO_CIM));

        positive.setText(getResources().getString(R.string.KARTOU_VISA));
        negative.setText(getResources().getString(R.string.HOTOVE));

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData.setMethod(PaymentDetail.Method.KARTOU_VISA);
                Step2();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData.setMethod(PaymentDetail.Method.HOTOVE);
                Step2();
            }
        });
        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    /**
     * Document number screen: input is capped at 50 characters, and the next button rejects an
     * empty value with a toast.
     */
    private void Step2(){
        setContentView(R.layout.uni_dialog_bigdescription);

        TextView title = (TextView) findViewById(R.id.uni_dialog_bigdescription_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_bigdescription_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_bigdescription_text);

        Button storno = (Button) findViewById(R.id.uni_dialog_bigdescription_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_bigdescription_next);

        title.setText(getResources().getString(R.string.DETAIL_PLATBY));
        subtitle.setText(getResources().getString(R.string.CISLO_DOKUMENTU));

        // setFilters replaces the whole filter array, so any filters the layout declared for this
        // field are dropped.
        text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
        requestShowKeyboard(text);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!text.getText().toString().equalsIgnoreCase("")){
                    returnData.setDocument(text.getText().toString());
                    Step3();
                }
                else
                    Toast.makeText(DialogDetailPlatby.this, getResources().getString(R.string.ZADEJTE_CISLO_DOKUMENTU),
                            Toast.LENGTH_SHORT).show();
            }
        });

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });

    }

    /**
     * Amount screen, limited by DecimalDigitsInputFilter and given a decimal number keyboard.
     */
    private void Step3(){
        setContentView(R.layout.uni_dialog_smalltext);
        getWindow().setLayout(921, 475);

        TextView title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);

        Button storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

        title.setText(getResources().getString(R.string.DETAIL_PLATBY));
        subtitle.setText(getResources().getString(R.string.CASTKA));

        text.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(6, 2)});
        text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        requestShowKeyboard(text);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A lone decimal point, which the filter lets through, counts as empty.
                if(!text.getText().toString().replace(".", "").equalsIgnoreCase("")){
                    // Example: "12.5" stores 12.5.
                    returnData.setPrice(Double.valueOf(text.getText().toString()));
                    // Example: the default "CZK,EUR" splits into two entries and goes to Step4,
                    // while "CZK,EUR,USD" gives three entries and goes to Step4b.
                    if(preferencesAsistent.getSharedPreferences().getString("CURR", "CZK,EUR").split(",").length <= 2){
                        Step4();
                    }
                    else{
                        Step4b();
                    }
                }
                else
                    text.setError(getResources().getString(R.string.ZADEJTE_CASTKU));
            }
        });

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });

    }

    /**
     * Two-button currency screen; each enabled button converts its label through StringToCurrency
     * and returns the result at once.
     */
    private void Step4(){
        setContentView(R.layout.uni_dialog_2but);
        getWindow().setLayout(921, 475);

        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);

        Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getResources().getString(R.string.DETAIL_PLATBY));
        subtitle.setText(getResources().getString(R.string.MENA));

        // The preference is read again here rather than handed over from Step3, so this screen
        // shows its value at build time.
        final String options[] = preferencesAsistent.getSharedPreferences().getString("CURR", "CZK,EUR").split(",");

        if(options.length >= 1){
            positive.setText(options[0]);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnData.setCurrency(returnData.StringToCurrency(options[0]));
                    returnData();
                }
            });
        }
        else{
            // A button with no matching entry is disabled and blanked, so it cannot set a
            // currency.
            positive.setEnabled(false);
            positive.setText("");
        }
        if(options.length >= 2){
            negative.setText(options[1]);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnData.setCurrency(returnData.StringToCurrency(options[1]));
                    returnData();
                }
            });
        }
        else{
            negative.setEnabled(false);
            negative.setText("");
        }

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }
    /**
     * Four-button currency screen for lists longer than two entries; a fifth or later entry gets
     * no button.
     */
    private void Step4b(){
        setContentView(R.layout.uni_dialog_4but);
        getWindow().setLayout(921, 475);

        TextView title = (TextView) findViewById(R.id.uni_dialog_4but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_4but_subtitle);

        Button btn1 = (Button) findViewById(R.id.uni_dialog_4but_btn1);
        Button btn2 = (Button) findViewById(R.id.uni_dialog_4but_btn2);
        Button btn3 = (Button) findViewById(R.id.uni_dialog_4but_btn3);
        Button btn4 = (Button) findViewById(R.id.uni_dialog_4but_btn4);

        Button storno = (Button) findViewById(R.id.uni_dialog_4but_storno);

        title.setText(getResources().getString(R.string.DETAIL_PLATBY));
        subtitle.setText(getResources().getString(R.string.MENA));

        final String options[] = preferencesAsistent.getSharedPreferences().getString("CURR", "CZK,EUR").split(",");
        // Logs the raw preference string that the buttons are built from.
        Log.v("DialogPlatby", preferencesAsistent.getSharedPreferences().getString("CURR", "CZK,EUR"));
        // Only reached with more than two currencies, so the first three exist
        btn1.setText(options[0]);
        btn2.setText(options[1]);
        btn3.setText(options[2]);

        // Example: "CZK,EUR,USD" has three entries, so btn4 is disabled and keeps the text the
        // layout gives it.
        if(options.length >= 4){
            btn4.setText(options[3]);
            btn4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnData.setCurrency(returnData.StringToCurrency(options[3]));
                    returnData();
                }
            });
        }
        else{
            btn4.setEnabled(false);
        }
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData.setCurrency(returnData.StringToCurrency(options[0]));
                returnData();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData.setCurrency(returnData.StringToCurrency(options[1]));
                returnData();
            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData.setCurrency(returnData.StringToCurrency(options[2]));
                returnData();
            }
        });

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    /**
     * Confirmation opened by every screen's cancel button; the wizard stays on its current screen
     * unless yes is chosen.
     */
    private void stornoDialog(){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(stornoText);
        // Cancelable, so the back key just closes the confirmation and the current step stays.
        builder1.setCancelable(true);

        builder1.setPositiveButton(
                getResources().getString(R.string.ANO),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // The result carries an empty intent, so the caller gets no payment data.
                        Intent data = new Intent();
                        setResult(RESULT_CANCELED, data);
                        finish();
                    }
                });
        builder1.setNegativeButton(
                getResources().getString(R.string.NE),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * The field takes focus first so the soft keyboard opens for it; SHOW_IMPLICIT marks the
     * request as not made by the user.
     */
    private void requestShowKeyboard(EditText text) {
        text.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Ends the wizard: the accumulated PaymentDetail goes into the intent, and finish delivers it
     * with RESULT_OK to the caller.
     */
    private void returnData(){
        Intent data = new Intent();
        data.putExtra("data", returnData);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowing = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isShowing = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isShowing = false;
    }

    @Override
    protected void onPause() {
        // The flag is cleared already on pause, so a dialog still partly visible behind another
        // window counts as not showing.
        super.onPause();
        isShowing = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }
}
