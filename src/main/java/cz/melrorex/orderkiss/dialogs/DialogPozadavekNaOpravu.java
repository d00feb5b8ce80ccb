/*
 * Walks the user through a repair request in up to three screens, each swapped into the same
 * activity with setContentView, then sends one WebFleet message and closes. Step1 picks the
 * request type and stores it in typ. The "VO" choice goes on to Step2 for a fault code, while "NA"
 * skips straight to Step3. Step3 takes the fault description, and send() builds a "PO" message
 * from the fields the steps filled in. Every storno button, on any screen, opens the same
 * confirmation before finishing, and the public static isShowing flag follows the activity
 * lifecycle.
 */
package cz.melrorex.orderkiss.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cz.melrorex.orderkiss.R;
import cz.melrorex.orderkiss.objects.WebFleetMessage;
import cz.melrorex.orderkiss.objects.WebFleetMessage.Parameter;
import cz.melrorex.orderkiss.other.BridgeConn;

public class DialogPozadavekNaOpravu extends Activity {
    /**
     * Set true in onStart and onResume and cleared in onPause, onStop and onDestroy, so it is true
     * roughly from onStart until onPause. Being static, it is one flag shared by every instance of
     * this activity.
     */
    public static boolean isShowing = false;

    /**
     * Filled in step by step: typ by Step1, kodZavady by Step2 (on the "VO" path only, so it stays
     * null for "NA"), and popisZavady by Step3. send() reads all three.
     */
    String typ, kodZavady = null, popisZavady;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every create starts at Step1, so a recreated activity is a new instance with empty
        // fields and shows the first screen again.
        Step1();
    }

    private void Step1() {
        setContentView(R.layout.uni_dialog_2but);
        // Fixed window size in raw pixels, 921 by 475. Step2 sets the same size, while Step3 sets
        // none.
        getWindow().setLayout(921, 475);
        //ini
        TextView title = (TextView) this.findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) this.findViewById(R.id.uni_dialog_2but_subtitle);
        Button buttonPositive = (Button) this.findViewById(R.id.uni_dialog_2but_positive_button);
        Button buttonNegative = (Button) this.findViewById(R.id.uni_dialog_2but_negative_button);
        Button buttonStorno = (Button) this.findViewById(R.id.uni_dialog_2but_storno);
        //texty
        title.setText(getString(R.string.POZADAVEK_NA_OPRAVU));
        buttonPositive.setText(getString(R.string.VOZIDLO));
        buttonNegative.setText(getString(R.string.NAVES_PRIVES));
        //onClick
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ulož, dále
                typ = "VO";
                Step2();
            }
        });
        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ulož, dále
                typ = "NA";
                Step3();
            }
        });
        buttonStorno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    private void Step2() {
        setContentView(R.layout.uni_dialog_smalltext);
        getWindow().setLayout(921, 475);
        //ini
        TextView title = (TextView) this.findViewById(R.id.uni_dialog_smalltext_title);
        TextView subtitle = (TextView) this.findViewById(R.id.uni_dialog_smalltext_subtitle);
        EditText editText = (EditText) this.findViewById(R.id.uni_dialog_smalltext_text);
        Button buttonStorno = (Button) this.findViewById(R.id.uni_dialog_smalltext_storno);
        Button buttonNext = (Button) this.findViewById(R.id.uni_dialog_smalltext_next);
        //texty
        title.setText(getResources().getString(R.string.POZADAVEK_NA_OPRAVU));
        subtitle.setText(getResources().getString(R.string.KOD_ZAVADY));
        //filter
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        //showKeyboard
        requestShowKeyboard(editText);
        //onClick
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is refused; text made only of spaces passes.
                // Comparing with "" this way acts as a plain emptiness check.
                if (!editText.getText().toString().equalsIgnoreCase("")) {
                    //ulož, další dialog
                    Step3();
                    kodZavady = editText.getText().toString();
                } else {
                    Toast.makeText(DialogPozadavekNaOpravu.this, getString(R.string.ZADEJTE_KOD_ZAVADY), Toast.LENGTH_SHORT).show();
                }
            }
        });
        buttonStorno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    private void Step3() {
        // Unlike Step1 and Step2, this step sets no window size.
        setContentView(R.layout.uni_dialog_bigdescription);
        //ini
        TextView title = (TextView) this.findViewById(R.id.uni_dialog_bigdescription_title);
        TextView subtitle = (TextView) this.findViewById(R.id.uni_dialog_bigdescription_subtitle);
        EditText editText = (EditText) this.findViewById(R.id.uni_dialog_bigdescription_text);
        Button buttonStorno = (Button) this.findViewById(R.id.uni_dialog_bigdescription_storno);
        Button buttonNext = (Button) this.findViewById(R.id.uni_dialog_bigdescription_next);
        //texty
        title.setText(getResources().getString(R.string.POZADAVEK_NA_OPRAVU));
        subtitle.setText(getResources().getString(R.string.POPIS_ZAVADY));
        //filter
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});
        //showKeyboard
        requestShowKeyboard(editText);
        //onClick
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editText.getText().toString().equalsIgnoreCase("")) {
                    //ulož, odešli
                    popisZavady = editText.getText().toString();
                    send();
                } else {
                    Toast.makeText(DialogPozadavekNaOpravu.this, getResources().getString(R.string.ZADEJTE_POPIS_ZAVADY), Toast.LENGTH_SHORT).show();
                }
            }
        });
        buttonStorno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    /**
     * Builds a message with parameters "m", "z" (only when typ is "VO") and "P". For example, a
     * "NA" request with description "brzdy" carries m=NA and P=brzdy, and has no "z".
     */
    private void send() {

        WebFleetMessage webFleetMessage = new WebFleetMessage("PO", WebFleetMessage.EndType.BEZ_VYZNAMU);
        webFleetMessage.parameters.add(new Parameter("m", typ));
        if (typ.equalsIgnoreCase("VO"))
            webFleetMessage.parameters.add(new Parameter("z", kodZavady));
        webFleetMessage.parameters.add(new Parameter("P", popisZavady));
        BridgeConn.sendWebfleetMessage(this, webFleetMessage);
        // Finishes right after handing the message to BridgeConn; nothing here waits for a reply.
        finish();

    }

    /**
     * Asks for confirmation. ANO cancels the alert and finishes through finallyStorno, while NE
     * only dismisses it and leaves the current step on screen. With setCancelable(true), back or a
     * touch outside also dismisses it, just as NE does.
     */
    private void stornoDialog(){

            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage(getString(R.string.ZRUSIT_HLASENI_POZADAVKU_NA_OPRAVU));
            builder1.setCancelable(true);
            builder1.setPositiveButton(
                    getString(R.string.ANO),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finallyStorno();
                        }
                    });
            builder1.setNegativeButton(
                    getString(R.string.NE),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert11 = builder1.create();
            alert11.show();
    }
    /**
     * Only finishes the activity; in this dialog a cancelled request sends nothing.
     */
    private void finallyStorno() {
        finish();
    }
    //metody pro zapnutí klávesnice
    private void requestShowKeyboard(EditText editText){
        // Focus must come first, because showSoftInput targets the view that has focus.
        // SHOW_IMPLICIT is a soft request that the input method may decline.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
    //ohlídání stavu okna - isShowing/ neboli je nebo není v popředí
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
        super.onPause();
        isShowing = false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }
}
