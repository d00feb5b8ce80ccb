/*
 * Records a service visit as a multi-screen flow inside one activity, reporting its start,
 * completion or cancellation as "SR" WebFleet messages. Unless preferences already report a block,
 * onCreate sends the start message and blocks the app through BridgeConn. Step1 then asks for the
 * service name, and Step2 asks whether the service is finished, looping through Step2Wait until it
 * is. Step3 picks the payment; HOTOVE_VISA detours through DialogDetailPlatby, whose result comes
 * back in onActivityResult. The exits through send() and finallyStorno both unblock and finish,
 * and the back key leads to the same storno confirmation.
 */
package cz.melrorex.orderkiss.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import cz.melrorex.orderkiss.objects.PaymentDetail;
import cz.melrorex.orderkiss.objects.WebFleetMessage;
import cz.melrorex.orderkiss.objects.WebFleetMessage.Parameter;
import cz.melrorex.orderkiss.other.BridgeConn;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

public class DialogServis extends Activity {
    /**
     * Set true in onStart and onResume and false in onPause, onStop and onDestroy. Being static,
     * it is shared by every instance of this activity.
     */
    public static boolean isShowing = false;
    /**
     * Assigned only in onActivityResult. send() reads it only when platba is HOTOVE_VISA, which is
     * the one payment that reaches send() through that callback.
     */
    PaymentDetail paymentDetail;
    /**
     * Chosen in Step3 before send() or Step4 runs. send() switches on it, so it must be set first.
     */
    Platba platba;
    /**
     * Holds the non-empty text accepted in Step1 and goes into the "S" parameter.
     */
    String nazevServisu = "";
    PreferencesAsistent preferencesAsistent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A touch outside the window does not finish the activity, so the flow ends only through
        // send() or finallyStorno.
        this.setFinishOnTouchOutside(false);
        preferencesAsistent = new PreferencesAsistent(this);
        // When preferences already report a block, neither the ZACATEK message nor the block
        // request is repeated; the screens still start again at Step1.
        if(!preferencesAsistent.isBlocked()){
        BridgeConn.sendWebfleetMessage(DialogServis.this, new WebFleetMessage("SR", WebFleetMessage.EndType.ZACATEK));
        BridgeConn.blockActivity(this, getString(R.string.SERVIS), "SERVIS");}
        Step1();
    }

    private void Step1() {
        setContentView(R.layout.uni_dialog_bigdescription);
        getWindow().setLayout(921, 475);
        //ini
        TextView title = (TextView) this.findViewById(R.id.uni_dialog_bigdescription_title);
        TextView subtitle = (TextView) this.findViewById(R.id.uni_dialog_bigdescription_subtitle);
        EditText editText = (EditText) this.findViewById(R.id.uni_dialog_bigdescription_text);
        Button buttonStorno = (Button) this.findViewById(R.id.uni_dialog_bigdescription_storno);
        Button buttonNext = (Button) this.findViewById(R.id.uni_dialog_bigdescription_next);
        //texty
        title.setText(getString(R.string.SERVIS));
        subtitle.setText(getString(R.string.NAZEV_SERVISU));
        //filter
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        //showKeyboard
        requestShowKeyboard(editText);
        //onClick
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is refused; text made only of spaces is accepted as
                // a name.
                if (!editText.getText().toString().equalsIgnoreCase("")){
                    nazevServisu = editText.getText().toString();
                    Step2();
                }
                else {
                    Toast.makeText(DialogServis.this, getString(R.string.ZADEJTE_NAZEV_SERVISU), Toast.LENGTH_SHORT).show();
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

    private void Step2() {
        setContentView(R.layout.uni_dialog_2but);
        getWindow().setLayout(921, 475);
        //ini
        TextView title = (TextView) this.findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) this.findViewById(R.id.uni_dialog_2but_subtitle);
        Button buttonPositive = (Button) this.findViewById(R.id.uni_dialog_2but_positive_button);
        Button buttonNegative = (Button) this.findViewById(R.id.uni_dialog_2but_negative_button);
        Button buttonStorno = (Button) this.findViewById(R.id.uni_dialog_2but_storno);
        //texty
        title.setText(getString(R.string.SERVIS));
        subtitle.setText(getString(R.string.SERVIS_DOKONCEN));
        //onClick
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Step3();
            }
        });
        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Step2Wait();
            }
        });
        buttonStorno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    private void Step2Wait() {
        setContentView(R.layout.uni_dialog_2but);
        getWindow().setLayout(921, 475);
        //ini
        TextView title = (TextView) this.findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) this.findViewById(R.id.uni_dialog_2but_subtitle);
        Button buttonPositive = (Button) this.findViewById(R.id.uni_dialog_2but_positive_button);
        Button buttonNegative = (Button) this.findViewById(R.id.uni_dialog_2but_negative_button);
        Button buttonStorno = (Button) this.findViewById(R.id.uni_dialog_2but_storno);
        //texty
        title.setText(getString(R.string.SERVIS));
        subtitle.setText(getString(R.string.DOKONCI_SERVIS));
        buttonPositive.setText(getString(R.string.OK));
        // INVISIBLE hides the second button but keeps its space in the layout, leaving only OK and
        // storno active on this screen.
        buttonNegative.setVisibility(View.INVISIBLE);
        //onClick
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Step2();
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
        // The three-button layout is used without a window size call in this step.
        setContentView(R.layout.uni_dialog_3but);
        //ini
        TextView title = (TextView) this.findViewById(R.id.uni_dialog_3but_title);
        TextView subtitle = (TextView) this.findViewById(R.id.uni_dialog_3but_subtitle);
        Button buttonFirst = (Button) this.findViewById(R.id.uni_dialog_3but_first);
        Button buttonSecond = (Button) this.findViewById(R.id.uni_dialog_3but_second);
        Button buttonThird = (Button) this.findViewById(R.id.uni_dialog_3but_third);
        Button buttonStorno = (Button) this.findViewById(R.id.uni_dialog_3but_storno);
        //texty
        title.setText(getString(R.string.SERVIS));
        subtitle.setText(getString(R.string.PLATBA_ZA_SERVIS));
        buttonFirst.setText(getString(R.string.CSADUH));
        buttonSecond.setText(getString(R.string.FAKTUROU));
        buttonThird.setText(getString(R.string.HOTOVE_VISA));
        //onClick
        buttonFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ulož, odešli
                platba = Platba.CSAD_UHERSKE_HRADISTE;
                // This choice and FAKTURA go straight to send() with paymentDetail still unset,
                // which works because send() reads it only for HOTOVE_VISA.
                send();
            }
        });
        buttonSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ulož, odešli
                platba = Platba.FAKTURA;
                send();
            }
        });
        buttonThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ulož, další dialog
                platba = Platba.HOTOVE_VISA;
                // Only this payment needs details, so send() waits for onActivityResult.
                Step4();
            }
        });
        buttonStorno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    private void Step4() {
        Intent intent = new Intent(this, DialogDetailPlatby.class);
        // The detail activity gets the same cancel question this dialog's own storno shows.
        intent.putExtra("stornoText", getString(R.string.OPRAVDU_ZRUSIT_HLASENI_SERVIS));
        startActivityForResult(intent, 0);
        // Replaces the payment buttons with the uni_dialog_null layout, so the Step3 screen is no
        // longer shown while the detail activity runs.
        setContentView(R.layout.uni_dialog_null);
    }

    private void send() {
        // The message ends with EndType.KONEC, where onCreate used ZACATEK and finallyStorno uses
        // ZRUSENI.
        WebFleetMessage webFleetMessage = new WebFleetMessage("SR", WebFleetMessage.EndType.KONEC);
        webFleetMessage.parameters.add(new Parameter("S", nazevServisu));
        // Each Platba constant maps to one "j" code; FAKTURA, for example, adds j=JinaFA. There is
        // no default branch because all three constants are covered.
        switch (platba) {
            case HOTOVE_VISA:
                webFleetMessage.parameters.add(new Parameter("j", "HoKa"));
                break;
            case CSAD_UHERSKE_HRADISTE:
                webFleetMessage.parameters.add(new Parameter("j", "CSADUH"));
                break;
            case FAKTURA:
                webFleetMessage.parameters.add(new Parameter("j", "JinaFA"));
                break;
        }
        // HOTOVE_VISA adds J=VI when the method is KARTOU_VISA and P=HO for any other method. It
        // then adds D (the document), A (the price as String.valueOf renders it) and C (the
        // currency constant's name()).
        if (platba == Platba.HOTOVE_VISA) {
            if (paymentDetail.getMethod() == PaymentDetail.Method.KARTOU_VISA) {
                webFleetMessage.parameters.add(new Parameter("J", "VI"));
            } else {
                webFleetMessage.parameters.add(new Parameter("P", "HO"));
            }
            webFleetMessage.parameters.add(new Parameter("D", paymentDetail.getDocument()));
            webFleetMessage.parameters.add(new Parameter("A", String.valueOf(paymentDetail.getPrice())));
            webFleetMessage.parameters.add(new Parameter("C", paymentDetail.getCurrency().name()));
        }
        BridgeConn.sendWebfleetMessage(this, webFleetMessage);
        // The activity is unblocked only after the message is handed over, and then it finishes.
        BridgeConn.unblockActivity(this);
        finish();
    }

    private void stornoDialog(){

        // ANO ends the whole report through finallyStorno, while NE only dismisses the alert and
        // keeps the current step. With setCancelable(true), back or a touch outside also acts as
        // NE.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(getString(R.string.OPRAVDU_ZRUSIT_HLASENI_SERVIS));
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
    private void finallyStorno() {
        // Reports the SR with EndType.ZRUSENI, then unblocks and finishes, mirroring the end of
        // send().
        BridgeConn.sendWebfleetMessage(this, new WebFleetMessage("SR", WebFleetMessage.EndType.ZRUSENI));
        BridgeConn.unblockActivity(this);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode decides, and 0 is the only request code started here. Any result other
        // than RESULT_OK, such as leaving the detail activity with back, cancels the whole service
        // report without asking again.
        if(resultCode == RESULT_OK){
            // The detail arrives as a Serializable under the "data" key and is stored before
            // send() reads it for the HOTOVE_VISA parameters.
            paymentDetail = (PaymentDetail) data.getSerializableExtra("data");
            send();
        }else
            finallyStorno();
    }

    //metody pro zapnutí klávesnice
    private void requestShowKeyboard(EditText editText){
        // Focus comes first so showSoftInput has a focused target. SHOW_IMPLICIT is a soft request
        // the input method may decline.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
    /**
     * The back key asks to cancel, as the storno button does, so that no way out leaves the report
     * open and the activity blocked.
     */
    @Override
    public void onBackPressed() {
        stornoDialog();
    }
    //ohlídání stavu okna - isShowing/ neboli je nebo není v popředí
    @Override
    protected void onResume() {
        // Both onStart and onResume set the flag, so it turns true as soon as the activity becomes
        // visible.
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
        // Pause, stop and destroy all clear the flag, so it drops as soon as the activity leaves
        // the foreground.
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

    /**
     * The three payment choices offered in Step3. send() maps each one to its "j" code, and only
     * HOTOVE_VISA adds detail parameters.
     */
    private enum Platba {
        CSAD_UHERSKE_HRADISTE, FAKTURA, HOTOVE_VISA
    }
}
