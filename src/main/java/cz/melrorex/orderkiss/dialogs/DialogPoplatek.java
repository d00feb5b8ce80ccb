/*
 * Reports a fee: the user picks a tax type from a grid, gives a free-text description when the
 * type is "JINY_POPLATEK", then enters payment details in DialogDetailPlatby, started for a
 * result. A RESULT_OK result carries a PaymentDetail in the "data" extra, which send combines with
 * the chosen tax into one "PL" WebFleet message before finishing. Any other result, or a confirmed
 * cancel, finishes without sending. Nothing here blocks or unblocks activities through BridgeConn.
 */
package cz.melrorex.orderkiss.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cz.melrorex.orderkiss.R;
import cz.melrorex.orderkiss.adapters.TaxAdapter;
import cz.melrorex.orderkiss.objects.PaymentDetail;
import cz.melrorex.orderkiss.objects.Tax;
import cz.melrorex.orderkiss.objects.WebFleetMessage;
import cz.melrorex.orderkiss.other.AuxiliaryClass;
import cz.melrorex.orderkiss.other.BridgeConn;

public class DialogPoplatek extends Activity {
    /**
     * Set by the grid click before Step1Desc or Step2 run, and read again in send.
     */
    Tax tax;
    /**
     * Filled only on the "JINY_POPLATEK" path, where send adds it as parameter "P".
     */
    String otherTax;
    /**
     * Assigned in onActivityResult just before send, which reads every field of it.
     */
    PaymentDetail paymentDetail;
    public static boolean isShowing = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Step1();
    }

    private void Step1() {
        setContentView(R.layout.uni_dialog_gridview);
        getWindow().setLayout(921, 475);
        final TextView title = (TextView) findViewById(R.id.uni_dialog_gridview_title);
        final TextView subtitle = (TextView) findViewById(R.id.uni_dialog_gridview_subtitle);
        final GridView gridView = (GridView) findViewById(R.id.uni_dialog_gridview_grid);
        final Button storno = (Button) findViewById(R.id.uni_dialog_gridview_storno);

        title.setText(getString(R.string.POPLATEK));
        subtitle.setText(getString(R.string.TYP_POPLATKU));

        // Grid items come from AuxiliaryClass.getTaxes.
        final TaxAdapter taxAdapter = new TaxAdapter(DialogPoplatek.this, AuxiliaryClass.getTaxes(DialogPoplatek.this));
        gridView.setAdapter(taxAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is fetched again and indexed by the clicked position, so getTaxes must
                // return the same order each time it is called.
                Tax selected = AuxiliaryClass.getTaxes(DialogPoplatek.this).get(position);
                tax = selected;
                if (selected.getDesignation().equalsIgnoreCase("JINY_POPLATEK")) {
                    Step1Desc();
                } else {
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

    private void Step1Desc() {
        setContentView(R.layout.uni_dialog_bigdescription);
        final TextView title = (TextView) findViewById(R.id.uni_dialog_bigdescription_title);
        final TextView subtitle = (TextView) findViewById(R.id.uni_dialog_bigdescription_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_bigdescription_text);
        final Button storno = (Button) findViewById(R.id.uni_dialog_bigdescription_storno);
        final Button next = (Button) findViewById(R.id.uni_dialog_bigdescription_next);

        title.setText(getString(R.string.POPLATEK));
        subtitle.setText(getString(R.string.JAKY_POPLATEK));
        // Description is capped at 100 characters; empty text shows a toast and keeps this step
        // open.
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        requestShowKeyboard(text);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!text.getText().toString().equalsIgnoreCase("")) {
                    otherTax = text.getText().toString();
                    Step2();
                } else {
                    Toast.makeText(DialogPoplatek.this, getString(R.string.ZADEJTE_TYP_POPLATKU), Toast.LENGTH_SHORT).show();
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

    private void Step2() {
        // The "stornoText" extra passes the cancel prompt to the details dialog; request code 0 is
        // the only request, so onActivityResult does not check it.
        Intent i = new Intent(DialogPoplatek.this, DialogDetailPlatby.class);
        i.putExtra("stornoText", getString(R.string.OPRAVDU_ZRUSIT_HLASENI_POPLATKU));
        startActivityForResult(i, 0);
        // Swaps in the uni_dialog_null layout, so the grid or description step with its buttons no
        // longer stands behind the details dialog.
        setContentView(R.layout.uni_dialog_null);
    }

    private void send() {
        // Example: "PARK" paid with KARTOU_VISA gives m=PK, J=VI, then D, A and C from the payment
        // detail; a designation outside these cases adds no "m" parameter.
        WebFleetMessage webFleetMessage = new WebFleetMessage("PL", WebFleetMessage.EndType.BEZ_VYZNAMU);
        switch (tax.getDesignation()) {
            case "OPRA":
                webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "OP"));
                break;
            case "MYTO":
                webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "MY"));
                break;
            case "PARK":
                webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "PK"));
                break;
            case "DALN/SILN":
                webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "DS"));
                break;
            case "VAHA":
                webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "VA"));
                break;
            case "POKU":
                webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "PO"));
                break;
            case "JINY_POPLATEK":
                webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "JP"));
                break;
        }
        if (tax.getDesignation().equalsIgnoreCase("JINY_POPLATEK")) {
            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("P", otherTax));
        }
        // The payment method goes under "J": "VI" for KARTOU_VISA, "HO" for anything else. "P"
        // stays the description of "JINY_POPLATEK".
        if (paymentDetail.getMethod() == PaymentDetail.Method.KARTOU_VISA) {
            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("J", "VI"));
        } else {
            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("J", "HO"));
        }
        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("D", paymentDetail.getDocument()));
        // The amount is sent as the text form of getPrice.
        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("A", String.valueOf(paymentDetail.getPrice())));
        // The currency goes out as its enum constant's name.
        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("C", paymentDetail.getCurrency().name()));
        BridgeConn.sendWebfleetMessage(DialogPoplatek.this, webFleetMessage);
        finish();
    }

    /**
     * Confirming cancel only finishes; no message was sent earlier in this report, so none is sent
     * now.
     */
    private void stornoDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(DialogPoplatek.this);
        builder1.setMessage(getString(R.string.OPRAVDU_ZRUSIT_HLASENI_POPLATKU));
        builder1.setCancelable(true);
        builder1.setPositiveButton(getString(R.string.ANO),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finallyStorno();
                    }
                });
        builder1.setNegativeButton(getString(R.string.NE),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Single exit for a confirmed cancel and for any result other than RESULT_OK.
     */
    private void finallyStorno() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the details dialog finishes without setting a result, the platform returns
        // RESULT_CANCELED, so this branch ends the report; data is read only on success.
        if (resultCode == RESULT_OK) {
            paymentDetail = (PaymentDetail) data.getSerializableExtra("data");
            send();
        } else {
            finallyStorno();
        }
    }

    private void requestShowKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Static flag shared by all instances: true after onStart/onResume, false after onPause,
        // onStop or onDestroy.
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
