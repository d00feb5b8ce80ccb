/*
 * Runs a refuelling report as a series of screens in one activity, each step replacing the content
 * view: an amount, a yes/no choice, then a payment method, and for some methods a separate
 * DialogDetailPlatby activity for payment details. The fields amount, full, paymentMethod and
 * paymentDetail are filled step by step and read together by send(). Unless preferences report a
 * block, onCreate sends a "TN" start message and blocks through BridgeConn. The flow ends by
 * sending either a KONEC message with the collected parameters or a ZRUSENI message, and both
 * endings unblock and finish.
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
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cz.melrorex.orderkiss.R;
import cz.melrorex.orderkiss.adapters.PaymentMethodAdapter;
import cz.melrorex.orderkiss.objects.PaymentDetail;
import cz.melrorex.orderkiss.objects.PaymentMethod;
import cz.melrorex.orderkiss.objects.WebFleetMessage;
import cz.melrorex.orderkiss.other.AuxiliaryClass;
import cz.melrorex.orderkiss.other.BridgeConn;
import cz.melrorex.orderkiss.other.DecimalDigitsInputFilter;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

public class DialogTankovani extends Activity
{
	/**
	 * Set in Step1 and sent by send() as parameter "L" through String.valueOf, so 40 becomes
	 * "40.0".
	 */
	float amount;
	/**
	 * Set by the Step2 buttons; send() turns it into "A" for true and "N" for false.
	 */
	boolean full;
	/**
	 * Filled only from the DialogDetailPlatby result in onActivityResult; send() reads it only
	 * when the method's dispatching message is "HOKA".
	 */
	PaymentDetail paymentDetail;
	PaymentMethod paymentMethod;

	PreferencesAsistent preferencesAsistent;

	/**
	 * Static, so it is shared by all instances. It is set true in onCreate, onStart and onResume
	 * and false in onPause, onStop and onDestroy, so it is true from start until the next pause.
	 */
	public static boolean isShowing = false;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Touching outside does not finish the activity, so the flow ends only through send() or
		// finallyStorno(), both of which unblock.
		setFinishOnTouchOutside(false);
		preferencesAsistent = new PreferencesAsistent(this);

		isShowing = true;
		// If the preferences already report a block, the start message and the block are skipped,
		// but the steps still begin at Step1.
		if (!preferencesAsistent.isBlocked())
		{
			BridgeConn.sendWebfleetMessage(this, new WebFleetMessage("TN", WebFleetMessage.EndType.ZACATEK));
			BridgeConn.blockActivity(this, getString(R.string.TANKOVANI), "TANKOVANI");
		}

		Step1();
	}

	private void Step1()
	{

		setContentView(R.layout.uni_dialog_smalltext);
		// Fixed window size in pixels; the later steps only swap the content view, so this size
		// stays in effect for them.
		getWindow().setLayout(921, 475);
		TextView title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
		TextView subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
		final EditText text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
		Button storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
		Button next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

		title.setText(getString(R.string.TANKOVANI));
		subtitle.setText(getString(R.string.POCET_LITRU));
		text.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(4, 2) });
		text.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
		// Focuses the field and asks for the soft keyboard, so the amount can be typed at once.
		requestShowKeyboard(text);

		next.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{

				// A lone decimal point, which the filter lets through, counts as empty.
				if (!text.getText().toString().replace(".", "").equalsIgnoreCase(""))
				{
					// Float.parseFloat accepts a trailing or leading point: "5." gives 5.0 and
					// ".5" gives 0.5.
					amount = Float.parseFloat(text.getText().toString());
					Step2();
				} else
				{
					Toast.makeText(DialogTankovani.this, getString(R.string.POCET_LITRU), Toast.LENGTH_SHORT).show();
				}
			}
		});
		storno.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				stornoDialog();
			}
		});

	}

	private void Step2()
	{
		// Replacing the content view drops the Step1 views, so only the value already stored in
		// amount carries over.
		setContentView(R.layout.uni_dialog_2but);
		TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
		TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
		Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
		Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
		Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

		title.setText(getString(R.string.TANKOVANI));
		subtitle.setText(getString(R.string.PLNA_NADRZ));
		positive.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				full = true;
				Step3();
			}
		});
		negative.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				full = false;
				Step3();
			}
		});
		storno.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				stornoDialog();
			}
		});

	}

	private void Step3()
	{
		setContentView(R.layout.uni_dialog_gridview);
		TextView title = (TextView) findViewById(R.id.uni_dialog_gridview_title);
		TextView subtitle = (TextView) findViewById(R.id.uni_dialog_gridview_subtitle);
		GridView gridView = (GridView) findViewById(R.id.uni_dialog_gridview_grid);
		Button storno = (Button) findViewById(R.id.uni_dialog_gridview_storno);

		title.setText(getString(R.string.TANKOVANI));
		subtitle.setText(getString(R.string.PLACENO_CIM));

		// The adapter gets its own list from getPaymentMethods; the click handler calls
		// getPaymentMethods again and indexes that result by position, so both calls must return
		// the methods in the same order.
		PaymentMethodAdapter paymentMethodAdapter = new PaymentMethodAdapter(this, AuxiliaryClass.getPaymentMethods(this));
		gridView.setAdapter(paymentMethodAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id)
			{
				final PaymentMethod selected = AuxiliaryClass.getPaymentMethods(DialogTankovani.this).get(position);
				paymentMethod = selected;
				// Methods that need details go to Step4 and finish from onActivityResult; the
				// others send at once with paymentDetail left unset.
				if (selected.isAdvancedQuarry())
				{
					Step4();
				} else
				{
					send();
				}
			}
		});

		storno.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				stornoDialog();
			}
		});

	}

	private void Step4()
	{

		// The cancel-confirmation text is passed on so the detail screen can ask the same
		// question; its result returns with request code 0.
		Intent intent = new Intent(this, DialogDetailPlatby.class);
		intent.putExtra("stornoText", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_HLASENI_TANKOVANI));
		startActivityForResult(intent, 0);
		// An empty layout replaces the grid while the detail activity is in front, so no earlier
		// step can be used behind it.
		setContentView(R.layout.uni_dialog_null);

	}

	private void stornoDialog()
	{
		// "ANO" closes the alert and cancels the whole report; "NE" only closes the alert and
		// leaves the current step as it was. Being cancelable, back or an outside touch dismisses
		// the alert the same way as "NE".
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.OPRAVDU_CHCETE_ZRUSIT_HLASENI_TANKOVANI));
		builder.setCancelable(true);
		builder.setPositiveButton("ANO", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
				finallyStorno();
			}
		});
		builder.setNegativeButton("NE", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void send()
	{
		// Parameters are added in order L, F, j and then, for "HOKA", J or P, D, A and C. For
		// example, 40 units, not full, and a method whose message is "X" give L="40.0", F="N",
		// j="X".
		WebFleetMessage webFleetMessage = new WebFleetMessage("TN", WebFleetMessage.EndType.KONEC);
		webFleetMessage.parameters.add(new WebFleetMessage.Parameter("L", String.valueOf(amount)));
		webFleetMessage.parameters.add(new WebFleetMessage.Parameter("F", full ? "A" : "N"));
		webFleetMessage.parameters.add(new WebFleetMessage.Parameter("j", paymentMethod.getDispatchingMessage()));

		if (paymentMethod.getDispatchingMessage().equalsIgnoreCase("HOKA"))
		{
			// A Visa card method adds "J"="VI"; any other detail method adds "P"="HO" instead.
			if (paymentDetail.getMethod() == PaymentDetail.Method.KARTOU_VISA)
			{
				webFleetMessage.parameters.add(new WebFleetMessage.Parameter("J", "VI"));
			} else
			{
				webFleetMessage.parameters.add(new WebFleetMessage.Parameter("P", "HO"));
			}
			webFleetMessage.parameters.add(new WebFleetMessage.Parameter("D", paymentDetail.getDocument()));
			webFleetMessage.parameters.add(new WebFleetMessage.Parameter("A", String.valueOf(paymentDetail.getPrice())));
			// The currency is sent as its enum constant name.
			webFleetMessage.parameters.add(new WebFleetMessage.Parameter("C", paymentDetail.getCurrency().name()));
		}

		BridgeConn.sendWebfleetMessage(this, webFleetMessage);

		// The block is released only after the final message is queued, then the activity
		// finishes.
		BridgeConn.unblockActivity(this);
		finish();
	}

	private void finallyStorno()
	{
		// Ends the report with a ZRUSENI message, then unblocks and finishes in the same order as
		// send().
		BridgeConn.sendWebfleetMessage(this, new WebFleetMessage("TN", WebFleetMessage.EndType.ZRUSENI));

		BridgeConn.unblockActivity(this);
		finish();
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with a serializable "data" extra completes the report; any other result
		// code, such as backing out of the detail screen, cancels the whole refuelling without
		// asking. The request code is not checked.
		if (resultCode == RESULT_OK)
		{
			paymentDetail = (PaymentDetail) data.getSerializableExtra("data");
			send();
		} else
		{
			finallyStorno();
		}
	}

	private void requestShowKeyboard(EditText editText)
	{
		editText.requestFocus();
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * The back key asks to cancel, as the storno button does, so that no way out leaves the
	 * refuelling open and the activity blocked.
	 */
	@Override public void onBackPressed()
	{
		stornoDialog();
	}

	@Override protected void onResume()
	{
		super.onResume();
		isShowing = true;
		// Logs the flag under the tag "SHOW" so lifecycle changes can be followed.
		Log.d("SHOW", ">>" + String.valueOf(isShowing));
	}

	@Override protected void onStart()
	{
		super.onStart();
		isShowing = true;
	}

	@Override protected void onStop()
	{
		super.onStop();
		isShowing = false;
		Log.d("SHOW", ">>" + String.valueOf(isShowing));
	}

	@Override protected void onPause()
	{
		super.onPause();
		isShowing = false;
		Log.d("SHOW", ">>" + String.valueOf(isShowing));
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();
		isShowing = false;
		Log.d("SHOW", ">>" + String.valueOf(isShowing));
	}

	@Override protected void onRestart()
	{
		super.onRestart();
	}
}
