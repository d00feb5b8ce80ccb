/*
 * Shows the dialog_confirm_stop layout in a 500 by 240 pixel window that is closed by its OK
 * button, by an outside touch, or from elsewhere through requestHide. The latest instance is kept
 * in a static field so requestHide can finish it.
 */
package cz.melrorex.orderkiss.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import cz.melrorex.orderkiss.R;

public class DialogZadejteAktivitu extends Activity
{
	private static Context context;
	public static boolean isShowing = false;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm_stop);
		setFinishOnTouchOutside(true);
		context = this;

		final Button button = (Button) findViewById(R.id.uni_dialog_warning_ok);
		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		getWindow().setLayout(500, 240);

	}

	/**
	 * Finishes the stored instance only while it is marked as showing; any exception is swallowed,
	 * so callers can call this at any time.
	 */
	public static void requestHide()
	{
		try
		{
			if(isShowing && context!=null)
			{
				Activity mContext = (Activity) context;
				mContext.finish();
			}
		}
		catch (Exception ex)
		{

		}
	}


	@Override protected void onResume()
	{
		super.onResume();
		isShowing = true;
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();
		isShowing = false;
		// Lets the destroyed instance go, unless a newer one has taken its place.
		if (context == this) context = null;
	}
}
