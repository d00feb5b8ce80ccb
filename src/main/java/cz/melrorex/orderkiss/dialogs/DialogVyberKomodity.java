/*
 * Collects a commodity report from the user and returns it to the calling activity as a result.
 * The caller's extras set the title, the cancel-confirmation text, an order number and a code. If
 * saved item data for the order exists in the default SharedPreferences, a searchable list sorted
 * by serial number is shown; otherwise a free-text description is asked for. Both paths continue
 * to dodatecnyPopis, which asks for an extra description for three codes, then for a quantity, and
 * end() returns every collected value. Confirming cancel in any step returns RESULT_CANCELED.
 */
package cz.melrorex.orderkiss.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import cz.melrorex.orderkiss.R;
import cz.melrorex.orderkiss.adapters.CommodityListAdapter;
import cz.melrorex.orderkiss.objects.Commodities;
import cz.melrorex.orderkiss.objects.Commodity;
import cz.melrorex.orderkiss.other.AuxiliaryClass;
import cz.melrorex.orderkiss.other.DecimalDigitsInputFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DialogVyberKomodity extends Activity
{
	public static boolean isShowing = false;

	private String titleName;
	private String stornoText;
	private String orderNumber;
	private String code;

	/**
	 * Parsed in zadejteMnozstvi from the last screen and returned as "MNOZSTVI".
	 */
	Double mnozstvi;
	/**
	 * Set only on the free-text path; it stays null when a commodity is picked from the list.
	 */
	String popisKomodity;
	/**
	 * The list the current adapter was built from, so that a clicked position indexes the same
	 * items that are shown, including after filtering.
	 */
	ArrayList<Commodity> currentlyRendered = new ArrayList<>();
	/**
	 * Stays "" unless the code asks for an extra description.
	 */
	String popisProblemu = "";
	/**
	 * Serial number of the picked commodity; it stays -1 on the free-text path.
	 */
	int komodita = -1;

	public DialogVyberKomodity()
	{
		// These defaults are replaced in onCreate by the intent extras.
		this.titleName = "";
		this.orderNumber = "OTHER";
	}

	@Override protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(false);

		Intent incommingIntent = getIntent();
		titleName = incommingIntent.getStringExtra("TITLE_NAME");
		stornoText = incommingIntent.getStringExtra("STORNO_TEXT");
		orderNumber = incommingIntent.getStringExtra("ORDER_NUMBER");
		code = incommingIntent.getStringExtra("CODE");

		// The caller must supply ORDER_NUMBER and CODE, since equals and equalsIgnoreCase are
		// called on them. "OTHER" skips the saved data and goes straight to free text.
		if (orderNumber.equals("OTHER"))
		{
			popisZasilky();

		} else

		{
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			// "NOTHING" is the default returned when no data is saved for the order, which leads
			// to the free-text path.
			String data = sharedPref.getString("ORDERKISS-ITEMS-DATA:" + orderNumber, "NOTHING");
			if (data.equals("NOTHING"))
			{
				popisZasilky();
			} else
			{
				Gson gson = new Gson();

				Commodities orig = gson.fromJson(data, Commodities.class);

				// Sorts ascending by serial number by subtraction: serials 3, 1, 2 end up in the
				// order 1, 2, 3.
				Collections.sort(orig.getCommoditiesData(), new Comparator<Commodity>()
				{
					@Override public int compare(Commodity o1, Commodity o2)
					{
						return o1.getSerialNumber() - o2.getSerialNumber();
					}
				});

				ArrayList<Commodity> sortedComodities = orig.getCommoditiesData();
				// An empty saved list is handled like missing data, so the user can still describe
				// the commodity.
				if (sortedComodities.size() == 0)
				{
					popisZasilky();
				} else
				{
					vyberKomodity(sortedComodities);
				}

			}
		}
	}

	private void popisZasilky()
	{
		setContentView(R.layout.uni_dialog_bigdescription);
		getWindow().setLayout(921, 475);
		TextView title = (TextView) findViewById(R.id.uni_dialog_bigdescription_title);
		TextView subtitle = (TextView) findViewById(R.id.uni_dialog_bigdescription_subtitle);
		final EditText text = (EditText) findViewById(R.id.uni_dialog_bigdescription_text);
		Button storno = (Button) findViewById(R.id.uni_dialog_bigdescription_storno);
		Button next = (Button) findViewById(R.id.uni_dialog_bigdescription_next);

		title.setText(titleName);
		subtitle.setText(getString(R.string.POPIS_KOMODITY));
		// The description is limited to 50 characters.
		text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
		requestShowKeyboard(text);

		next.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{

				// Only a fully empty field is rejected; whitespace alone is accepted.
				if (!text.getText().toString().equalsIgnoreCase(""))
				{
					popisKomodity = text.getText().toString();
					dodatecnyPopis();
				} else
				{
					Toast.makeText(DialogVyberKomodity.this, getString(R.string.ZADEJTE_POPIS_KOMODITY), Toast.LENGTH_SHORT).show();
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

	private void vyberKomodity(final ArrayList<Commodity> data)
	{
		setContentView(R.layout.uni_dialog_listview);
		getWindow().setLayout(921, 475);
		final TextView title = (TextView) findViewById(R.id.uni_dialog_listview_title);
		final TextView caution = (TextView) findViewById(R.id.uni_dialog_listview_caution);
		Button storno = (Button) findViewById(R.id.uni_dialog_listview_storno);
		Button searchBtn = (Button) findViewById(R.id.uni_dialog_listview_searchbtn);
		Button newSearchBtn = (Button) findViewById(R.id.uni_dialog_listview_newsearch_btn);
		final EditText search = (EditText) findViewById(R.id.uni_dialog_listview_search);
		final ListView list = (ListView) findViewById(R.id.uni_dialog_listview_list);

		title.setText(getString(R.string.VYBER_KOMODITY));

		// A fade duration of zero keeps the scrollbar visible instead of letting it fade.
		list.setScrollBarFadeDuration(0);

		search.addTextChangedListener(new TextWatcher()
		{
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Runs on every keystroke: the list is filtered from the full data each time, not
				// from the previous result, and a new adapter replaces the old one.
				ArrayList<Commodity> filtred = AuxiliaryClass.searchCommodity(search.getText().toString(), data);
				currentlyRendered = filtred;
				list.setAdapter((new CommodityListAdapter(DialogVyberKomodity.this, filtred)));
				if (filtred.size() == 0)
				{
					// The caution text appears only when nothing matches; INVISIBLE keeps its
					// space so the layout does not shift.
					caution.setVisibility(View.VISIBLE);
				} else
				{
					caution.setVisibility(View.INVISIBLE);

				}
			}

			@Override public void afterTextChanged(Editable s)
			{

			}
		});
		searchBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Only hides the keyboard, because filtering has already happened as the text
				// changed.
				imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
			}
		});
		newSearchBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{

				// Setting the text fires onTextChanged, so the list is rebuilt through
				// searchCommodity with an empty query.
				search.setText("");
			}
		});

		// The first list shows all the data directly, without going through searchCommodity.
		currentlyRendered = data;
		list.setAdapter((new CommodityListAdapter(this, data)));

		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				if (currentlyRendered != null && position != -1 && currentlyRendered.size() >= position)
				{
					Commodity selected = currentlyRendered.get(position);
					// The result carries the commodity's serial number, not its position in the
					// list.
					komodita = selected.getSerialNumber();
					dodatecnyPopis();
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

	private void dodatecnyPopis()
	{
		// The codes are compared ignoring case, and each of the three gets its own prompt; any
		// other code goes straight to the quantity.
		if (code.equalsIgnoreCase("#VKP1"))
		{
			dotazDodatecnyPopis(getString(R.string.POPIS_POSKOZENI));
		} else if (code.equalsIgnoreCase("#VKD1"))
		{
			dotazDodatecnyPopis(getString(R.string.POPIS_NESROVNALOSTI));
		} else if (code.equalsIgnoreCase("#VKZ1"))
		{
			dotazDodatecnyPopis(getString(R.string.POPIS_ZAMENY));
		} else
		{
			zadejteMnozstvi();
		}

	}

	private void dotazDodatecnyPopis(final String subtitleText)
	{
		setContentView(R.layout.uni_dialog_bigdescription);

		TextView title = (TextView) findViewById(R.id.uni_dialog_bigdescription_title);
		TextView subtitle = (TextView) findViewById(R.id.uni_dialog_bigdescription_subtitle);
		final EditText text = (EditText) findViewById(R.id.uni_dialog_bigdescription_text);
		Button storno = (Button) findViewById(R.id.uni_dialog_bigdescription_storno);
		Button next = (Button) findViewById(R.id.uni_dialog_bigdescription_next);

		title.setText(titleName);
		subtitle.setText(subtitleText);
		// The extra description allows up to 100 characters, twice the commodity description.
		text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
		requestShowKeyboard(text);

		next.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{

				if (!text.getText().toString().equalsIgnoreCase(""))
				{
					popisProblemu = text.getText().toString();
					zadejteMnozstvi();
				} else
				{
					// The toast repeats the prompt in lower case after the ZADEJTE text.
					Toast.makeText(DialogVyberKomodity.this, getString(R.string.ZADEJTE) + " " + subtitleText.toLowerCase(), Toast.LENGTH_SHORT).show();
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

	private void zadejteMnozstvi()
	{
		setContentView(R.layout.uni_dialog_smalltext);
		TextView title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
		TextView subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
		final EditText text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
		Button storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
		Button next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

		title.setText(titleName);
		subtitle.setText(getString(R.string.JAKE_MNOZSTVI));
		text.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(5, 5) });
		text.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
		requestShowKeyboard(text);

		next.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{

				// A lone decimal point, which the filter lets through, counts as empty.
				if (!text.getText().toString().replace(".", "").equalsIgnoreCase(""))
				{
					// Double.valueOf parses inputs like "2.5" as 2.5 and "3." as 3.0.
					mnozstvi = Double.valueOf(text.getText().toString());
					end();
				} else
				{
					Toast.makeText(DialogVyberKomodity.this, getString(R.string.ZADEJTE_MNOZSTVI), Toast.LENGTH_SHORT).show();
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

	/**
	 * The caller gets all four extras together; which ones hold real data depends on the path
	 * taken, as the defaults above show.
	 */
	private void end()
	{
		Intent data = new Intent();
		data.putExtra("POPIS_KOMODITY", popisKomodity);
		data.putExtra("KOMODITA", komodita);
		data.putExtra("POPIS_PROBLEMU", popisProblemu);
		data.putExtra("MNOZSTVI", mnozstvi);
		setResult(RESULT_OK, data);
		finish();
	}

	private void finallyStorno()
	{
		Intent data = new Intent();
		// An empty intent is returned, so the caller gets no values on cancel.
		setResult(RESULT_CANCELED, data);
		finish();
	}

	private void stornoDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The confirmation text comes from the caller's STORNO_TEXT extra.
		builder.setMessage(stornoText);
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.ANO), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
				finallyStorno();
			}
		});
		builder.setNegativeButton(getString(R.string.NE), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void requestShowKeyboard(EditText editText)
	{
		editText.requestFocus();
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override protected void onResume()
	{
		super.onResume();
		// The flag is set on resume and cleared only on destroy, so it stays true while the
		// activity is paused or stopped.
		isShowing = true;
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();
		isShowing = false;
	}
}
