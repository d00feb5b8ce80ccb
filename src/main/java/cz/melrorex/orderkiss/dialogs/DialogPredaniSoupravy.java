/*
 * Runs a multi-screen questionnaire inside one activity that records a vehicle-set handover and
 * sends it as one "PS" WebFleetMessage. Each step method swaps in a new content view and wires its
 * buttons. On a valid answer it stores the value in a field and calls the next step, so the fields
 * fill in the fixed order Step1 to Step15. Some yes/no steps branch into a free-text Specification
 * screen before rejoining the chain. The last step calls sendResult, which turns the fields into
 * lettered parameters, hands the message to BridgeConn and finishes; the storno button on every
 * screen opens stornoDialog instead, which can send a cancellation message. The static isShowing
 * flag follows the activity lifecycle.
 */
package cz.melrorex.orderkiss.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import cz.melrorex.orderkiss.R;
import cz.melrorex.orderkiss.objects.WebFleetMessage;
import cz.melrorex.orderkiss.other.BridgeConn;
import cz.melrorex.orderkiss.other.DecimalDigitsInputFilter;

/**
 * Answers are kept in instance fields rather than read from views, because each step's
 * setContentView throws away the previous screen's widgets. The fields are read together only
 * once, in sendResult, after the last step.
 */
public class DialogPredaniSoupravy extends Activity{

    /**
     * Names captured in Step1. Either one may stay empty, and sendResult leaves an empty one out
     * of the message entirely.
     */
    String predavajiciData = "";
    String prebirajiciData = "";
    /**
     * Set by Step2 and sent as c, with "A" for the positive button and "N" for the negative one.
     */
    boolean cistota;
    /**
     * Set by Step3 and sent as h; neither answer changes which step comes next.
     */
    boolean vybava1;
    /**
     * Set by Step4 and sent as v. A false value routes through Step4Specification first.
     */
    boolean vybava2;
    /**
     * Written only on the Step4 negative path, and Step4Specification refuses empty text. So
     * whenever vybava2 is false this holds typed text, and otherwise it keeps the "" default and
     * is never sent.
     */
    String chybiVybava2 = "";
    /**
     * Set by Step5 and sent as d. Its missing-items text goes out as D only when this is false.
     */
    boolean dokladyJizda;
    String chybiDokladyJizda = "";
    /**
     * Set by Step7 and sent as s, with its missing-items text as S when false.
     */
    boolean dokladyEurolicence;
    String chybiDokladyEurolicence = "";
    /**
     * Set by Step8. Unlike the other branching answers, true is the case that collects text; that
     * text is sent as K.
     */
    boolean komentarKZavadam;
    String komentarKZavadamPopis = "";
    /**
     * Counts from Step9 to Step12 are parsed from the numeric text fields. They stay 0 until their
     * step runs and are sent as decimal strings under z, u, r and p.
     */
    int zabranyProtiPohybu;
    int upinaciPasy;
    int podkladaciRohy;
    int protiskluzovePodlozky;
    /**
     * Set by Step13. False comes from the relabelled negative button and is encoded as "NA" rather
     * than "N".
     */
    boolean rezervniKolo;
    boolean tycAZebrik;
    /**
     * Set by Step15. When false, the missing-items text from Step15Specification is sent as N.
     */
    boolean dokladyKNakladu;
    String chybiDokladyKNakladu ="";
    /**
     * Set by Step6 and sent as t, placed in the message before the Step7 answer s.
     */
    boolean tankovaciKarty;

    /**
     * The flag is static, so it can be read without a reference to the activity and is shared by
     * every instance. It holds the result of whichever lifecycle callback ran last.
     */
    public static boolean isShowing = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only Step1 is started here. Every later screen is reached from a button handler, so
        // answers are always collected in the chain's order.
        Step1();
        // If a touch outside the window could end the activity, the flow would close without
        // sendResult and without the cancellation message from stornoDialog.
        setFinishOnTouchOutside(false);            //dialog na touch outside nezmizi
    }

    /**
     * First screen, which asks for the names of the two people in the handover. It is the only
     * step that sets the window size.
     */
    private void Step1(){

        setContentView(R.layout.uni_dialog_2text);
        // The window size is given in pixels and set once. Later steps call setContentView again
        // but never touch the window size.
        this.getWindow().setLayout(921,475);

        final TextView title = (TextView) findViewById(R.id.uni_dialog_2text_title);
        final TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2text_subtitle);
        Button storno = (Button) findViewById(R.id.uni_dialog_2text_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_2text_next);
        final EditText predavajici = (EditText) findViewById(R.id.uni_dialog_2text_firstbox);
        final EditText prebirajici = (EditText) findViewById(R.id.uni_dialog_2text_secondbox);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.ZADEJTE_JEDNO_JMENO));
        // Caps each name at 50 characters, which bounds the text that sendResult can place under a
        // and b.
        predavajici.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        prebirajici.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        predavajici.setHint(getString(R.string.PREDAVAJICI));
        prebirajici.setHint(getString(R.string.PREBIRAJICI));

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves on when at least one box has text. The equalsIgnoreCase check against ""
                // is only a no-text test, so a name made of spaces counts as entered. For example,
                // giver filled and taker empty passes, and later only a is sent.
                if (predavajici.getText().toString().equalsIgnoreCase("") &&
                        prebirajici.getText().toString().equalsIgnoreCase("")){
                    Toast.makeText(DialogPredaniSoupravy.this, getString(R.string.ZADEJTE_JEDNO_JMENO),Toast.LENGTH_SHORT).show();
                }
                else {
                    // Both values are stored even if one is empty. The emptiness check is repeated
                    // in sendResult to decide which names to send.
                    predavajiciData = predavajici.getText().toString();
                    prebirajiciData = prebirajici.getText().toString();
                    Step2();
                }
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
     * Yes/no screen whose two buttons both lead to Step3, so the answer only changes the c
     * parameter. The uni_dialog_2but views must be looked up again after each setContentView,
     * because references from the earlier screen belong to a discarded view tree.
     */
    private void Step2(){

        setContentView(R.layout.uni_dialog_2but);

        final TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        final TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        final Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        final Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.KABINA_RIDICE));

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cistota = true;
                Step3();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cistota = false;
                Step3();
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
     * Same pattern as Step2, writing vybava1. Neither button branches.
     */
    private void Step3(){

        setContentView(R.layout.uni_dialog_2but);

        final TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        final TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        final Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        final Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.VYBAVA_HP));

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vybava1 = true;
                Step4();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vybava1 = false;
                Step4();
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
     * First branching step. Positive goes straight to Step5, and negative first asks in
     * Step4Specification what is missing.
     */
    private void Step4(){
        setContentView(R.layout.uni_dialog_2but);

        final TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        final TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        final Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        final Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.VYBAVA_ADR));

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vybava2 = true;
                Step5();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vybava2 = false;
                Step4Specification();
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
     * Free-text screen for the missing items behind a negative Step4 answer. Step5Specification,
     * Step7Specification and Step15Specification are near-identical copies that differ only in the
     * field they write and the step they call next.
     */
    private void Step4Specification(){
        setContentView(R.layout.uni_dialog_bigdescription);

        final TextView title = (TextView) findViewById(R.id.uni_dialog_bigdescription_title);
        final TextView subtitle = (TextView) findViewById(R.id.uni_dialog_bigdescription_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_bigdescription_text);
        Button storno = (Button) findViewById(R.id.uni_dialog_bigdescription_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_bigdescription_next);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString((R.string.CO_CHYBI)));
        // The 80-character limit applies to every missing-items screen.
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
        // Focus and keyboard are requested right after the new view is set, so the user can type
        // without tapping the field first.
        requestShowKeyboard(text);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text keeps the user on this screen and shows a Toast. That is what
                // guarantees V carries text whenever vybava2 is false.
                if (!text.getText().toString().equalsIgnoreCase("")) {
                    chybiVybava2 = text.getText().toString();
                    Step5();
                }
                else
                    Toast.makeText(DialogPredaniSoupravy.this, getString(R.string.ZADEJTE_CO_CHYBI),Toast.LENGTH_SHORT).show();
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
     * Branching step for the driving documents. Negative goes through Step5Specification, and both
     * paths reach Step6.
     */
    private void Step5(){

        setContentView(R.layout.uni_dialog_2but);

        final TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        final TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        final Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        final Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.DOKLADY_NEZBYTNE_PRO_JIZDU));

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dokladyJizda = true;
                Step6();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dokladyJizda = false;
                Step5Specification();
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
     * Copy of Step4Specification that writes chybiDokladyJizda and continues to Step6.
     */
    private void Step5Specification(){
        setContentView(R.layout.uni_dialog_bigdescription);

        final TextView title = (TextView) findViewById(R.id.uni_dialog_bigdescription_title);
        final TextView subtitle = (TextView) findViewById(R.id.uni_dialog_bigdescription_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_bigdescription_text);
        Button storno = (Button) findViewById(R.id.uni_dialog_bigdescription_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_bigdescription_next);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString((R.string.CO_CHYBI)));
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
        requestShowKeyboard(text);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty answer blocks progress here as well, so D is only ever sent with typed
                // text.
                if (!text.getText().toString().equalsIgnoreCase("")) {
                    chybiDokladyJizda = text.getText().toString();
                    Step6();
                }
                else
                    Toast.makeText(DialogPredaniSoupravy.this, getString(R.string.ZADEJTE_CO_CHYBI),Toast.LENGTH_SHORT).show();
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
     * Both answers go on to Step7; only the t parameter depends on this choice.
     */
    private void Step6(){
        setContentView(R.layout.uni_dialog_2but);

        final TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        final TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        final Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        final Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.JSOU_TANKOVACI_KARTY));

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tankovaciKarty = true;
                Step7();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tankovaciKarty = false;
                Step7();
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
     * Branching step whose answer is stored in dokladyEurolicence. Negative goes through
     * Step7Specification, and both paths reach Step8.
     */
    private void Step7(){
        setContentView(R.layout.uni_dialog_2but);

        final TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        final TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        final Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        final Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.JE_PLATNA_TECHNICKA));

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dokladyEurolicence = true;
                Step8();
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dokladyEurolicence = false;
                Step7Specification();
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
     * Copy of Step4Specification that writes chybiDokladyEurolicence and continues to Step8.
     */
    private void Step7Specification(){
        setContentView(R.layout.uni_dialog_bigdescription);

        final TextView title = (TextView) findViewById(R.id.uni_dialog_bigdescription_title);
        final TextView subtitle = (TextView) findViewById(R.id.uni_dialog_bigdescription_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_bigdescription_text);
        Button storno = (Button) findViewById(R.id.uni_dialog_bigdescription_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_bigdescription_next);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString((R.string.CO_CHYBI)));
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
        requestShowKeyboard(text);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!text.getText().toString().equalsIgnoreCase("")) {
                    chybiDokladyEurolicence = text.getText().toString();
                    Step8();
                }
                else
                    Toast.makeText(DialogPredaniSoupravy.this, getString(R.string.ZADEJTE_CO_CHYBI),Toast.LENGTH_SHORT).show();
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
     * The branch is reversed relative to Step4, Step5, Step7 and Step15. The positive answer asks
     * for text in Step8Specification, and the negative one goes straight to Step9.
     */
    private void Step8(){
        setContentView(R.layout.uni_dialog_2but);

        final TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        final TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        final Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        final Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.KOMENTAR_K_ZAVADAM));

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                komentarKZavadam = true;
                Step8Specification();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                komentarKZavadam = false;
                Step9();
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
     * Collects the description for a positive Step8 answer. It shows its own Toast text when left
     * empty.
     */
    private void Step8Specification(){
        setContentView(R.layout.uni_dialog_bigdescription);

        final TextView title = (TextView) findViewById(R.id.uni_dialog_bigdescription_title);
        final TextView subtitle = (TextView) findViewById(R.id.uni_dialog_bigdescription_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_bigdescription_text);
        Button storno = (Button) findViewById(R.id.uni_dialog_bigdescription_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_bigdescription_next);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString((R.string.POPIS)));
        // Allows 100 characters, more than the 80 used for missing-items text.
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        requestShowKeyboard(text);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!text.getText().toString().equalsIgnoreCase("")) {
                    komentarKZavadamPopis = text.getText().toString();
                    Step9();
                }
                else
                    Toast.makeText(DialogPredaniSoupravy.this, getString(R.string.ZADEJTE_KOMENTAR_K_ZAVADAM),Toast.LENGTH_SHORT).show();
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
     * First of four numeric screens, Step9 to Step12. They share the uni_dialog_smalltext layout
     * and differ only in subtitle, target field and Toast.
     */
    private void Step9(){
        setContentView(R.layout.uni_dialog_smalltext);

        final TextView title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
        final TextView subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
        Button storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.ZABRANY_PROTI_POHYBU));
        // The custom filter is constructed with 2 and 0, and the input type below is numeric.
        // Together they limit what text can reach parseInt in the handler.
        text.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(2, 0)});
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
        requestShowKeyboard(text);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!text.getText().toString().equalsIgnoreCase("")){
                    // Parses the typed text as a base-10 int. For example, "12" stores 12, which
                    // sendResult turns back into "12" under z.
                    zabranyProtiPohybu = Integer.parseInt(text.getText().toString());
                    Step10();
                }
                else
                    Toast.makeText(DialogPredaniSoupravy.this, getString(R.string.ZADEJTE_ZABRANY_PROTI_POHYBU), Toast.LENGTH_SHORT).show();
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
     * Numeric screen for upinaciPasy, which feeds parameter u.
     */
    private void Step10(){
        setContentView(R.layout.uni_dialog_smalltext);

        final TextView title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
        final TextView subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
        Button storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.UPINACI_PASY));
        text.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(2, 0)});
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
        requestShowKeyboard(text);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!text.getText().toString().equalsIgnoreCase("")){
                    upinaciPasy = Integer.parseInt(text.getText().toString());
                    Step11();
                }
                else
                    Toast.makeText(DialogPredaniSoupravy.this, getString(R.string.POCET_UPINACICH_PASU), Toast.LENGTH_SHORT).show();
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
     * Numeric screen for podkladaciRohy, which feeds parameter r.
     */
    private void Step11(){
        setContentView(R.layout.uni_dialog_smalltext);

        final TextView title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
        final TextView subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
        Button storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.PODKLADACI_ROHY));
        text.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(2, 0)});
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
        requestShowKeyboard(text);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!text.getText().toString().equalsIgnoreCase("")){
                    podkladaciRohy = Integer.parseInt(text.getText().toString());
                    Step12();
                }
                else
                    Toast.makeText(DialogPredaniSoupravy.this, getString(R.string.ZADEJTE_POCET_PODKLADACICH_ROHU), Toast.LENGTH_SHORT).show();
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
     * Last numeric screen, for protiskluzovePodlozky, which feeds parameter p before the chain
     * returns to yes/no questions.
     */
    private void Step12(){
        setContentView(R.layout.uni_dialog_smalltext);

        final TextView title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
        final TextView subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
        Button storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.PROTISKLUZOVE_PODLOZKY));
        text.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(2, 0)});
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
        requestShowKeyboard(text);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!text.getText().toString().equalsIgnoreCase("")){
                    protiskluzovePodlozky = Integer.parseInt(text.getText().toString());
                    Step13();
                }
                else
                    Toast.makeText(DialogPredaniSoupravy.this, getString(R.string.ZADEJTE_POCET_PROTISKLUZOVYCH_PODLOZEK), Toast.LENGTH_SHORT).show();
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
     * Yes/no screen whose two answers both lead to Step14.
     */
    private void Step13(){
        setContentView(R.layout.uni_dialog_2but);

        final TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        final TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        final Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        final Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.REZERVNI_KOLO_TAHAC));
        // This is the only step that relabels a button, replacing the layout's negative text. The
        // choice made with that button is later encoded as "NA".
        negative.setText(getString(R.string.POUZE_NAVES));

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rezervniKolo = true;
                Step14();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rezervniKolo = false;
                Step14();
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
     * Both answers go on to Step15; only parameter y depends on this choice.
     */
    private void Step14(){
        setContentView(R.layout.uni_dialog_2but);

        final TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        final TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        final Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        final Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.TYC_PLACHTA_ZEBRIK));

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tycAZebrik = true;
                Step15();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tycAZebrik = false;
                Step15();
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
     * Final question. Positive sends the report directly, and negative first collects the missing
     * documents in Step15Specification, which then sends it.
     */
    private void Step15(){
        setContentView(R.layout.uni_dialog_2but);

        final TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        final TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        final Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        final Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.DOKLADY_K_NAKLADU));

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dokladyKNakladu = true;
                sendResult();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dokladyKNakladu = false;
                Step15Specification();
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
     * Copy of Step4Specification that writes chybiDokladyKNakladu and ends the chain by calling
     * sendResult instead of another step.
     */
    private void Step15Specification(){
        setContentView(R.layout.uni_dialog_bigdescription);

        final TextView title = (TextView) findViewById(R.id.uni_dialog_bigdescription_title);
        final TextView subtitle = (TextView) findViewById(R.id.uni_dialog_bigdescription_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_bigdescription_text);
        Button storno = (Button) findViewById(R.id.uni_dialog_bigdescription_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_bigdescription_next);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString((R.string.CO_CHYBI)));
        // Here the keyboard is requested before the length filter is installed. The order has no
        // effect, because the field is still empty and the filter acts on text entered afterwards.
        requestShowKeyboard(text);
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!text.getText().toString().equalsIgnoreCase("")) {
                    chybiDokladyKNakladu = text.getText().toString();
                    // The text is stored before sending, so N carries typed text whenever
                    // dokladyKNakladu is false.
                    sendResult();
                }
                else
                    Toast.makeText(DialogPredaniSoupravy.this, getString(R.string.ZADEJTE_CO_CHYBI),Toast.LENGTH_SHORT).show();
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
     * Builds the report from the fields in a fixed parameter order, then sends it and closes the
     * activity. Each lowercase key carries an A/N answer, and its uppercase partner carries the
     * matching text only in the case that collected it. Example: only the giver named, every
     * yes/no positive except Step8, and counts 1, 2, 3, 4 give a, c=A, h=A, v=A, d=A, t=A, s=A,
     * k=N, z=1, u=2, r=3, p=4, e=A, y=A, n=A, which is 15 parameters.
     */
    private void sendResult(){

        // KONEC ends a finished report. stornoDialog builds the same "PS" type with ZRUSENI
        // instead and no parameters.
        WebFleetMessage message = new WebFleetMessage("PS", WebFleetMessage.EndType.KONEC);
        // Names are added only when non-empty. Step1 guaranteed that at least one of a and b is
        // present.
        if (!predavajiciData.equalsIgnoreCase(""))
            message.parameters.add(new WebFleetMessage.Parameter("a", predavajiciData));
        if(!prebirajiciData.equalsIgnoreCase(""))
            message.parameters.add(new WebFleetMessage.Parameter("b", prebirajiciData));
        // Booleans are encoded as "A" for the positive answer and "N" for the negative one.
        message.parameters.add(new WebFleetMessage.Parameter("c", cistota ? "A" : "N"));
        message.parameters.add(new WebFleetMessage.Parameter("h", vybava1 ? "A" : "N"));
        message.parameters.add(new WebFleetMessage.Parameter("v", vybava2 ? "A" : "N"));
        // V follows v only when the equipment answer was negative, which is exactly when
        // Step4Specification filled chybiVybava2.
        if (!vybava2 )
            message.parameters.add(new WebFleetMessage.Parameter("V", chybiVybava2));
        message.parameters.add(new WebFleetMessage.Parameter("d", dokladyJizda ? "A" : "N"));
        if (!dokladyJizda)
            message.parameters.add(new WebFleetMessage.Parameter("D", chybiDokladyJizda));
        // The tank-card answer t is placed before s, matching the order in which Step6 and Step7
        // asked them.
        message.parameters.add(new WebFleetMessage.Parameter("t", tankovaciKarty ? "A" : "N"));
        message.parameters.add(new WebFleetMessage.Parameter("s", dokladyEurolicence ? "A" : "N"));
        if (!dokladyEurolicence )
            message.parameters.add(new WebFleetMessage.Parameter("S", chybiDokladyEurolicence));
        message.parameters.add(new WebFleetMessage.Parameter("k", komentarKZavadam ? "A" : "N"));
        // This pair is inverted compared with the others: K is added when k is "A", because Step8
        // collected text on the positive answer.
        if (komentarKZavadam )
            message.parameters.add(new WebFleetMessage.Parameter("K", komentarKZavadamPopis));
        // Counts are sent as plain decimal strings. A step that never ran cannot reach this point,
        // so every count was set by its screen.
        message.parameters.add(new WebFleetMessage.Parameter("z", String.valueOf(zabranyProtiPohybu)));
        message.parameters.add(new WebFleetMessage.Parameter("u", String.valueOf(upinaciPasy)));
        message.parameters.add(new WebFleetMessage.Parameter("r", String.valueOf(podkladaciRohy)));
        message.parameters.add(new WebFleetMessage.Parameter("p", String.valueOf(protiskluzovePodlozky)));
        // The only boolean with a two-letter negative, "NA", matching the relabelled button in
        // Step13.
        message.parameters.add(new WebFleetMessage.Parameter("e", rezervniKolo ? "A" : "NA"));
        message.parameters.add(new WebFleetMessage.Parameter("y", tycAZebrik ? "A" : "N"));
        message.parameters.add(new WebFleetMessage.Parameter("n", dokladyKNakladu ? "A" : "N"));
        if (!dokladyKNakladu)
            message.parameters.add(new WebFleetMessage.Parameter("N", chybiDokladyKNakladu));

        // The message is handed to BridgeConn with this activity as context before finish().
        // Nothing here waits for or checks the outcome of the send.
        BridgeConn.sendWebfleetMessage(this, message);
        // Finishing ends the flow, so one completed pass through the chain produces exactly one
        // report.
        this.finish();
    }

    /**
     * Confirmation shown by the storno button on every screen. Only the positive choice ends the
     * flow.
     */
    private void stornoDialog(){

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(getString(R.string.ZRUSIT_HLASENI_PREDANI_SOUPRAVY));
        // Being cancelable means back or a touch outside closes the confirmation without either
        // button. That leaves the current step exactly as it was, just like NE.
        builder1.setCancelable(true);

        builder1.setPositiveButton(
                getString(R.string.ANO),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // The cancellation message carries no parameters, so any answers gathered
                        // so far are dropped. The activity finishes right after it.
                        BridgeConn.sendWebfleetMessage(DialogPredaniSoupravy.this, new WebFleetMessage("PS", WebFleetMessage.EndType.ZRUSENI));
                        DialogPredaniSoupravy.this.finish();
                    }
                });
        builder1.setNegativeButton(
                getString(R.string.NE),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only closes the confirmation. The step underneath keeps its views, typed
                        // text and handlers.
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Shared by every text step. Focus must be requested first because the soft keyboard attaches
     * to the focused field.
     */
    private void requestShowKeyboard(EditText editText){
        //otevreni klavy
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is only a request, and the input method may decline it, for example when a
        // hardware keyboard is present.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * onStart and onResume both set the flag, so it is true once the activity is visible.
     */
    @Override
    protected void onResume(){
        super.onResume();
        isShowing = true;
    }
    @Override
    protected void onStart(){
        super.onStart();
        // This is set again here because onStart precedes onResume, so the flag is already true
        // during that gap.
        isShowing = true;
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Cleared when the activity is no longer visible.
        isShowing = false;
    }
    @Override
    protected void onPause(){
        super.onPause();
        // Cleared on pause as well, so the flag is false whenever the activity is not in the
        // foreground, even while it may still be partly visible.
        isShowing = false;
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Cleared again on destroy, so the flag cannot stay true after the activity has finished.
        isShowing = false;
    }
}
