/*
 * Runs the report for attaching or detaching a trailer, chosen by the boolean intent extra
 * "ODPOJENI" (true means detaching, stored in isOdpojeni). On creation, if BridgeConn is not
 * already blocked, it sends a ZACATEK WebFleet message and blocks the activity under the matching
 * designation. When detaching with a non-empty "NAVESY1" preference set, Step0 first offers the
 * stored numbers in a list; every other path goes straight to Step1, which asks for the number.
 * Submitting updates "NAVESY1", unblocks, sends a KONEC message and finishes; confirming cancel
 * sends ZRUSENI, unblocks and finishes instead.
 */
package cz.melrorex.orderkiss.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import cz.melrorex.orderkiss.R;
import cz.melrorex.orderkiss.adapters.NavesAdapter;
import cz.melrorex.orderkiss.objects.WebFleetMessage;
import cz.melrorex.orderkiss.other.BridgeConn;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DialogNaves extends Activity {
    PreferencesAsistent preferencesAsistent;
    /**
     * Fixed once in onCreate from the intent; it picks the "ON"/"PN" message code, the titles and
     * whether Step1 adds the number to "NAVESY1" or removes it.
     */
    private boolean isOdpojeni = false;
    /**
     * Number picked in Step0; Step1 pre-fills its field with it, so it stays empty when Step0 is
     * skipped or the extra list entry is chosen.
     */
    String odpojovanyNaves = "";
    /**
     * Static, so it is shared by every instance: the lifecycle methods set it true on start/resume
     * and false on pause/stop/destroy, leaving it true only while an instance is between onResume
     * and onPause.
     */
    public static boolean isShowing = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        preferencesAsistent = new PreferencesAsistent(DialogNaves.this);
        isOdpojeni = getIntent().getBooleanExtra("ODPOJENI", false);

        if (!preferencesAsistent.isBlocked() || (preferencesAsistent.isBlocked() && preferencesAsistent.getBlockedDesignation().equals("PRIPOJENI_NAVESU") || preferencesAsistent.getBlockedDesignation().equals("ODPOJENI_NAVESU"))) {
            // Only this inner check decides sending: when a block already exists, no second
            // ZACATEK message is sent and no new block is made.
            if (!preferencesAsistent.isBlocked()) {
                BridgeConn.sendWebfleetMessage(DialogNaves.this, new WebFleetMessage((isOdpojeni) ? "ON" : "PN", WebFleetMessage.EndType.ZACATEK));
                BridgeConn.blockActivity(DialogNaves.this, getString((isOdpojeni) ? R.string.ODPOJENI : R.string.PRIPOJENI) + " " + getString(R.string.NAVESU), (isOdpojeni) ? "ODPOJENI_NAVESU" : "PRIPOJENI_NAVESU");
            }
        }
        if (isOdpojeni) {
            // A null default lets a missing key and an empty set both fall through to Step1
            // without the list.
            Set<String> set = preferencesAsistent.getSharedPreferences().getStringSet("NAVESY1", null);
            if (set != null) {
                // Copied into a new list because Step0 appends an entry, and the set returned by
                // SharedPreferences must not be modified.
                final ArrayList<String> connected = new ArrayList<>(set);
                if (connected.size() > 0) {
                    Step0(connected);
                } else {
                    Step1();
                }
            } else {
                Step1();
            }
        } else {
            Step1();
        }
    }

    private void Step0(final ArrayList<String> connected) {
        setContentView(R.layout.uni_dialog_onlylist);
        getWindow().setLayout(921, 475);
        final TextView title = (TextView) findViewById(R.id.uni_dialog_onlylist_title);
        final Button storno = (Button) findViewById(R.id.uni_dialog_onlylist_storno);
        final ListView list = (ListView) findViewById(R.id.uni_dialog_onlylist_list);

        // Appended last, so with two stored numbers it sits at position 2 and never shifts the
        // stored entries' positions.
        connected.add(getString(R.string.JINY_NAVES));
        NavesAdapter adapter = new NavesAdapter(DialogNaves.this, connected);
        list.setDividerHeight(5);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Matched by text, ignoring case; for this entry odpojovanyNaves keeps its value,
                // so Step1 opens with whatever it already holds (empty on first entry).
                if (connected.get(position).equalsIgnoreCase(getString(R.string.JINY_NAVES))) {
                    // Jiný návěs, než v seznamu výše

                } else {
                    odpojovanyNaves = connected.get(position);
                }
                // Step1 calls setContentView, which replaces this list layout entirely.
                Step1();
            }
        });
        list.setAdapter(adapter);
        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
        title.setText(getString(R.string.ODPOJENI_NAVESU));
    }

    /**
     * Shared by both modes: collects the number, writes the updated "NAVESY1" set and closes the
     * report with the KONEC message.
     */
    private void Step1() {
        setContentView(R.layout.uni_dialog_smallautocomplete);
        getWindow().setLayout(921, 475);
        final TextView title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
        final TextView subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
        final AutoCompleteTextView text = (AutoCompleteTextView) findViewById(R.id.uni_dialog_smalltext_text);
        final Button storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
        final Button next = (Button) findViewById(R.id.uni_dialog_smalltext_next);
        next.setText(getString(R.string.ODESLAT));

        title.setText(getString((isOdpojeni) ? R.string.ODPOJENI : R.string.PRIPOJENI) + " " + getString(R.string.NAVESU).toLowerCase());
        subtitle.setText(getString(R.string.ZADEJTE_CISLO_NAVESU));
        text.setText(odpojovanyNaves);
        // Typing is capped at 7 characters.
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
        requestShowKeyboard(text);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the raw text is tested for emptiness; the next step strips every space, so
                // "1A 234" becomes "1A234", and that cleaned value is what is stored and sent.
                if (!text.getText().toString().equalsIgnoreCase("")) {
                    text.setText(text.getText().toString().replace(" ", "").trim());
                    if (isOdpojeni) {
                        Set<String> set = preferencesAsistent.getSharedPreferences().getStringSet("NAVESY1", null);
                        if (set != null) {
                            // Search ignores case; because set entries are unique, indexOf finds
                            // the matching entry itself, and index stays -1 when the number is not
                            // stored.
                            int index = -1;
                            ArrayList<String> naves = new ArrayList<>(set);
                            for (String s : naves) {
                                if (s.equalsIgnoreCase(text.getText().toString())) {
                                    index = naves.indexOf(s);
                                }
                            }
                            // With no match the list is unchanged and the same contents are
                            // written back; with a null set nothing is written at all.
                            if (index != -1) {
                                try {
                                    naves.remove(index);
                                } catch (Exception ex) {
                                    Crashlytics.logException(ex);
                                }
                            }
                            // A new HashSet is written rather than editing the returned set; apply
                            // saves asynchronously.
                            Set<String> output = new HashSet<String>(naves);
                            preferencesAsistent.getSharedPreferences().edit().putStringSet("NAVESY1", output).apply();
                        }
                    } else {
                        ArrayList<String> output = new ArrayList<>();
                        Set<String> set = preferencesAsistent.getSharedPreferences().getStringSet("NAVESY1", null);
                        if (set != null) {
                            for (String s : set) {
                                output.add(s);
                            }
                        }
                        output.add(text.getText().toString());
                        // The HashSet drops an exact repeat, but a number differing only in case
                        // (for example "ab1" against "AB1") is kept as a second entry.
                        Set<String> outputSet = new HashSet<>(output);
                        preferencesAsistent.getSharedPreferences().edit().putStringSet("NAVESY1", outputSet).apply();
                    }

                    // The block is lifted before the KONEC message goes out, and the "n" parameter
                    // carries the cleaned number.
                    BridgeConn.unblockActivity(DialogNaves.this);
                    WebFleetMessage webFleetMessage = new WebFleetMessage((isOdpojeni) ? "ON" : "PN", WebFleetMessage.EndType.KONEC);
                    webFleetMessage.parameters.add(new WebFleetMessage.Parameter("n", text.getText().toString()));
                    BridgeConn.sendWebfleetMessage(DialogNaves.this, webFleetMessage);
                    finish();
                } else {
                    Toast.makeText(DialogNaves.this, getString(R.string.ZADEJTE_CISLO_NAVESU), Toast.LENGTH_SHORT).show();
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
     * Asks for confirmation; "yes" sends ZRUSENI, lifts the block and finishes, while "no", or
     * dismissing it since it is cancelable, leaves the current step open.
     */
    private void stornoDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(DialogNaves.this);
        builder1.setMessage(getString(R.string.OPRAVDU_ZRUSIT_AKTIVITU) + " " + getString((isOdpojeni) ? R.string.ODPOJENI_NAVESU : R.string.PRIPOJENI_NAVESU).toLowerCase());
        builder1.setCancelable(true);
        builder1.setPositiveButton(getString(R.string.ANO),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BridgeConn.sendWebfleetMessage(DialogNaves.this, new WebFleetMessage((isOdpojeni) ? "ON" : "PN", WebFleetMessage.EndType.ZRUSENI));
                        BridgeConn.unblockActivity(DialogNaves.this);
                        dialog.cancel();
                        finish();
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
     * Focus is requested first because the input method manager only shows the keyboard for the
     * focused view; SHOW_IMPLICIT is a request the system may decline.
     */
    private void requestShowKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The back key asks to cancel, as the storno button does, so that no way out leaves the
     * trailer report open and the activity blocked.
     */
    @Override
    public void onBackPressed() {
        stornoDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set in both onStart and onResume, and cleared in onPause, onStop and onDestroy.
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
