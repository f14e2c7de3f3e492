// Stand-in for Google Play services' +1 button, which no reachable registry serves: a Button showing
// "+1" that opens the given page when pressed.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class PlusOneButton extends Button
{
	public PlusOneButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setText("+1");
	}

	/**
	 * Opens the URL in a viewer here; the real button starts Google's +1 flow instead.
	 */
	public void initialize(final String url, final int activityRequestCode)
	{
		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				((Activity)getContext()).startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), activityRequestCode);
			}
		});
	}
}
