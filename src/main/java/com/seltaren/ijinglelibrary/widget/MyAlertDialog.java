/*
 * Wraps one AlertDialog built for an activity and shows it with a given title and message and a
 * single close button that dismisses it.
 */
package com.seltaren.ijinglelibrary.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class MyAlertDialog
{
	AlertDialog alert;

	public MyAlertDialog(Activity mActivity)
	{
		alert = new AlertDialog.Builder(mActivity).create();
	}

	public void show(String title, String message)
	{
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setButton("close", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				alert.dismiss();
			}
		});
		alert.show();
	}
}
