/*
 * Shows a popup with a status text and one OK button, then posts a caller's Runnable through a
 * Handler after the user presses OK or cancels the popup. It records which one happened in the
 * result and cancelled flags, which stay readable afterwards. displayStatus does nothing when the
 * activity is already finishing, so the Runnable is then never run. displayStatus does not reset
 * _result or _cancel, so a reused instance keeps their earlier values.
 */
package com.tellania.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.tellania.android.free.R;

public class SyncStatusDialog {

	public static final int 		UNKNOWN = -1;
	public static final int			SUCCESS = 0;
	
	private int			_result = UNKNOWN;
	private boolean		_running = false;
	private View 		_view;
	/**
	 * Handler() binds to the constructing thread's looper, so the Runnable runs on that thread
	 * after the dialog callback returns.
	 */
	private final Handler _handler = new Handler();
	private boolean _cancel = false;

	public int getResult() {
		return _result;
	}
	
	public boolean isRunning() {
		return _running;
	}
	
	public boolean isDialogCancelled() {
		return _cancel;
	}
	
	public void displayStatus(Activity context, Runnable runnable, String statusText) {
		if(context.isFinishing() == false) {
			_running = true;

			_view = context.getLayoutInflater().inflate(R.layout.sync_msg_dlg, null);
			
			String title = "Synchronization Status";
			
			
			final TextView et = (TextView) _view.findViewById(R.id.sync_status);
			if(et != null)
				et.setText(statusText);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(_view);
			builder.setTitle(title);
			// Dismissing with back or an outside tap marks the dialog cancelled and still runs
			// the runnable.
			builder.setCancelable(true);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					_cancel = true;
					_running = false;
					_handler.post(runnable);
				}});

			// OK sets SUCCESS and clears the running flag before posting the Runnable.
			builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					_result = SUCCESS; 
					_running = false;
					_handler.post(runnable);
				}});

			builder.show();
		}
	}
}
