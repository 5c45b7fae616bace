/*
 * Shows a dialog for entering a press wager on one hole. The label is the presses resource string
 * followed by the hole number, and the edit field starts out holding the given wager text. OK
 * copies the field into _wager and sets SUCCESS, while Cancel or back set _cancel. Each path
 * clears _running and posts the caller's runnable, which then reads getResult, getWager and
 * isDialogCancelled.
 */
package com.tellania.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellania.android.free.R;

public class PressesDialog {
	private int _result = UNKNOWN;
	/**
	 * Changed only when OK is pressed, so after Cancel or back it keeps its earlier value, which
	 * starts as empty.
	 */
	private String _wager = "";
	private boolean _running = false;
	private final Handler _handler = new Handler();
	private boolean _cancel = false;
	private View _view;
	
	public static final int UNKNOWN = -1;
	public static final int SUCCESS = 0;

	public int getResult() {
		return _result;
	}
	
	public String getWager() {
		return _wager;
	}
	
	public boolean isRunning() {
		return _running;
	}
	
	public boolean isDialogCancelled() {
		return _cancel;
	}
	
	public void setupPresses(Activity context, Runnable runnable, int holeIndex, String wagerText) {
		_running = true;

		LayoutInflater factory = context.getLayoutInflater();
		_view = factory.inflate(R.layout.presses_dlg, null);
		
		Resources res = context.getResources();
		String pressesStr = res.getString(R.string.presses_label);
		// The number is appended exactly as given, with no space or offset; holeIndex 5 produces
		// the label text followed by "5".
		pressesStr += String.valueOf(holeIndex);
		TextView tv = (TextView) _view.findViewById(R.id.presses_label);
		if(tv != null) {
			tv.setText(pressesStr);
		}
		
		EditText et = (EditText) _view.findViewById(R.id.wager_value);
		if(et != null) {
			et.setText(wagerText);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(_view);
		builder.setTitle(R.string.game_points_title);
		// Dismissing with the back key is handled like Cancel: _running is cleared and
		// runnable is posted.
		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							// The Cancel button clears _running before it calls dialog.cancel(),
							// so this guard stops the runnable from being posted twice.
							if(_running) {
								_result = UNKNOWN;
								_running = false;
								_cancel = true;
								_handler.post(runnable);
							}
						}
		});

		builder.setPositiveButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							_result = SUCCESS;
							EditText et = (EditText) _view.findViewById(R.id.wager_value);
							if(et != null) {
								_wager = et.getText().toString();
							}
							_running = false;
							_handler.post(runnable);
						}
		});
		builder.setNegativeButton(R.string.button_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							_result = UNKNOWN;
							_running = false;
							_cancel = true;
							_handler.post(runnable);
							dialog.cancel();
						}
		});
		builder.show();
	}
	
}
