/*
 * Runs a synchronization from a screen with three removal checkboxes. It drives a SyncDatabase and
 * shows its notifications in a progress bar, status, warning and error texts, and the Start and
 * Cancel buttons. A Start click resets the texts and progress, then start() reads the checkboxes,
 * builds the SyncDatabase with onSyncNotify as its callback and calls sync(). onSyncNotify
 * switches on the notification type, and several outcomes open a SyncStatusDialog. Dismissing that
 * dialog runs onSyncStatusDismissed, which closes the screen only after a completed sync. The
 * shared _stop flag is cleared on Start, set by Cancel or a failed start, and suppresses warnings
 * and errors while set.
 */
package com.tellania.android;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellania.android.free.R;
import com.tellania.gui.IgolfGlobals;
import com.tellania.gui.L10n;

public class SyncActivity extends Activity {
	
	private Button _start, _cancel;
	/**
	 * True until Start is clicked and again after Cancel or a failed start; completion and the
	 * other outcomes leave it as it is.
	 */
	private boolean _stop;
	/**
	 * Replaced on every start(); onSyncNotify reads the notification data back from it.
	 */
	private SyncDatabase _syncDB = null;
	private ProgressBar _progress = null;
	private TextView _statusMsg = null;
	private TextView _warningMsg = null;
	private TextView _errorMsg = null;
	/**
	 * Created on first need and reused for every later status popup.
	 */
	private SyncStatusDialog _statusDlg = null;
	/**
	 * Set only by the completed notification, so dismissing the status dialog closes the activity
	 * only after a successful sync.
	 */
	private boolean _statusMsgSuccess = false;
	
	
	public void onCreate (Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
 
	    setContentView(R.layout.sync_screen);
	    
    //intialise variables
    
    _stop = true;
    _statusMsgSuccess = false;
    
    _start = (Button)findViewById(R.id.start_sync);
    // Must follow the lookup above, since setStartBtnEnabled dereferences _start to tint its
    // background green.
    setStartBtnEnabled(true);
    _start.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {      	

        // Clearing the flag lets Cancel act and lets this run's warnings and errors be shown.
        _stop = false;
        
        if(_start != null)
        	setStartBtnEnabled(false);
      	
          if(_statusMsg != null)
          	_statusMsg.setText(R.string.sync_click_start);
        
          if(_warningMsg != null)
            	_warningMsg.setText("");

          if(_errorMsg != null)
          	_errorMsg.setText("");
          
          if(_progress != null)
        	  _progress.setProgress(0);
          
          //start synchronizing
          start();
        
      }      
    });

    _cancel = (Button)findViewById(R.id.cancel_sync);
    setCancelBtnEnabled(false);
    _cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        
        // Cancel acts once per run; later clicks find _stop already true and do nothing.
        if(!_stop) {
        	
        	_stop = true;
        	
        	if(_syncDB != null)
        		_syncDB.cancelSync();	
        }
      }
    });
	
    _progress = (ProgressBar)findViewById(R.id.progress_bar);
    // A maximum of 100 lets getPercentComplete values be applied directly, so 40 fills 40% of the
    // bar.
    _progress.setMax(100);
	    
	//customize progress bar color
    setProgressBarColor();
	    
    _statusMsg = (TextView)findViewById(R.id.sync_status);
    if(_statusMsg != null )
    	_statusMsg.setText(R.string.sync_click_start);
    
    _warningMsg = (TextView)findViewById(R.id.sync_warning);
    
    _errorMsg = (TextView)findViewById(R.id.sync_error);
	    
	}//on create()
	
	public void start() {
		try{
			
			// Each option stays false when its checkbox is absent from the layout.
			boolean removePlayers = false;
			boolean removeCourses = false;
			boolean removeRounds = false;
	
			CheckBox chkBoxRemPlayers = (CheckBox)findViewById(R.id.remove_players);
			if(chkBoxRemPlayers != null)
				removePlayers = chkBoxRemPlayers.isChecked();
	    
			CheckBox chkBoxRemCourses = (CheckBox)findViewById(R.id.remove_courses);
			if(chkBoxRemCourses != null)
				removeCourses = chkBoxRemCourses.isChecked();
	    
			CheckBox chkBoxRemRounds = (CheckBox)findViewById(R.id.remove_rounds);
			if(chkBoxRemRounds != null)
				removeRounds = chkBoxRemRounds.isChecked();
	    
			//enable cancel button
			setCancelBtnEnabled(true);
	          
			//intialise sync
			_syncDB = new SyncDatabase (this, removePlayers, removeCourses, removeRounds, false, onSyncNotify);
			// Progress and results come back through onSyncNotify, not through this call's return.
			_syncDB.sync();
	      
		}catch(Exception exc){
			// Any exception while building or starting the sync restores the idle button state and
			// shows the exception text in the error view.
			_stop = true;
			setStartBtnEnabled(true);
			setCancelBtnEnabled(false);
			if(_errorMsg != null)
				_errorMsg.setText(exc.toString());
		}
	}
	
	/**
	 * Handles one notification per run, choosing by the type reported by _syncDB; unlisted types
	 * are ignored. Completed, no desktop, wrong desktop, terminated and cancelled all restore
	 * Start and disable Cancel, and all but cancelled also show the status popup.
	 */
	public final Runnable onSyncNotify = new Runnable() {
	    
		@Override
	    public void run() {
	    	
	    	int notify = _syncDB.getNotificationType();
	    	
	    	switch(notify) {
	          case 2: // progress
	          {
	        	  _progress.setProgress(_syncDB.getPercentComplete());
	          }
	          break;
	          
	          case 6: // status message
	          {
	        	  if(_statusMsg != null)
	        	  	_statusMsg.setText(_syncDB.getStatusMessage());
	          }
	          break;
	          
	          case 1: // completed
	          {
	      		// Set before the popup opens so its dismissal finishes the activity.
	      		_statusMsgSuccess = true;
	      		_progress.setProgress(100);
	        	  if(_statusMsg != null)
	        	  	_statusMsg.setText(L10n.getString(L10n.syncCompleted));
	        	  setStartBtnEnabled(true);
	        	  setCancelBtnEnabled(false);
	        	  
	        	  if(_statusDlg == null)
						_statusDlg = new SyncStatusDialog();
					_statusDlg.displayStatus(SyncActivity.this, onSyncStatusDismissed, L10n.getString(L10n.syncCompleted));
					
					// Records the success in the global database properties, beyond this screen's
					// lifetime.
					IgolfGlobals.getDatabase().properties.setSuccessfulSync(true);
	          }
	          break;
	          
	          case 3: // no desktop found
	          {
	        	  if(_statusMsg != null)
	        	  	_statusMsg.setText(R.string.sync_no_desktop);
	        	  setStartBtnEnabled(true);
	        	  setCancelBtnEnabled(false);
	        	  
	        	  if(_statusDlg == null)
						_statusDlg = new SyncStatusDialog();
					_statusDlg.displayStatus(SyncActivity.this, onSyncStatusDismissed, _statusMsg.getText().toString());
	          }
	          break;
	          
	          case 4: // wrong desktop found
	          {
	        	  if(_statusMsg != null)
	        	  	_statusMsg.setText(R.string.sync_wrong_desktop);
	        	  setStartBtnEnabled(true);
	        	  setCancelBtnEnabled(false);
	        	  
	        	  if(_statusDlg == null)
						_statusDlg = new SyncStatusDialog();
					_statusDlg.displayStatus(SyncActivity.this, onSyncStatusDismissed, _statusMsg.getText().toString());
	          }
	          break;
	           
	          case 10: // cancelled
	          {
	        	  if(_statusMsg != null)
	        	  	_statusMsg.setText(L10n.getString(L10n.syncCancelled));
	        	  setStartBtnEnabled(true);
	        	  setCancelBtnEnabled(false);
	          }
	          break;
	          
	          case 9: // terminated
	          {
	        	  if(_statusMsg != null)
	        	  	_statusMsg.setText("Synchronize operation terminated");
	        	  setStartBtnEnabled(true);
	        	  setCancelBtnEnabled(false);
	        	  
	        	  if(_statusDlg == null)
						_statusDlg = new SyncStatusDialog();
					_statusDlg.displayStatus(SyncActivity.this, onSyncStatusDismissed, _statusMsg.getText().toString());
	          }
	          break;
	          
	          case 7: // warning
	          {
	        	  // Warnings and errors that arrive after the user cancelled are dropped.
	        	  if(!_stop) {
	        	  	if(_warningMsg != null) {
	        	  		
	        	  		_warningMsg.setText(_syncDB.getWarningMessage());
	        	  	}
	        	  }
	          }
	          break;
	          
	          case 8: // error
	          {
	        	  if(!_stop) {
	        	  	if(_errorMsg != null) {
	        	  		
	        	  		_errorMsg.setText(_syncDB.getErrorMessage());
	        	  		// The error popup opens only when the error view exists, with the same
	        	  		// message as that view.
	        	  		if(_statusDlg == null)
		  					_statusDlg = new SyncStatusDialog();
	        			_statusDlg.displayStatus(SyncActivity.this, onSyncStatusDismissed, _syncDB.getErrorMessage());
	        	  	}
	        	  }
	          }
	          break;
	    	}
		}
	};
	
	/**
	 * Posted by SyncStatusDialog after OK or a cancel. After any outcome other than completion the
	 * screen stays open so the user can retry.
	 */
	public final Runnable onSyncStatusDismissed = new Runnable() {		
		@Override
		public void run() {
			
			if(_statusMsgSuccess)
				SyncActivity.this.finish();					
		}
	};
	
	private void setProgressBarColor() {
		
		// Eight radii are four corner x/y pairs, all 5, giving evenly rounded corners.
		ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(
			    new float[] { 5, 5, 5, 5, 5, 5, 5, 5 }, null, null));
		String MyColor = "#00FF00";
		pgDrawable.getPaint().setColor(Color.parseColor(MyColor));
		 // Clipping from the left horizontally makes the green fill's width follow the progress
		 // level, so 50 shows the left half.
		 ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT,
			    ClipDrawable.HORIZONTAL);
		 _progress.setProgressDrawable(progress);
		 _progress.setBackgroundDrawable(getResources().getDrawable(
			    android.R.drawable.progress_horizontal));
	}
	
	/**
	 * Enabled shows a green SRC_ATOP tint with white text; disabled clears the tint and uses black
	 * text. The drawable is the background of the same view as _start.
	 */
	private void setStartBtnEnabled(boolean enable) {
		
		_start.setEnabled(enable);
		Drawable d = (this.findViewById(R.id.start_sync)).getBackground();
		if(enable) {
			ColorFilter filter = new PorterDuffColorFilter(Color.parseColor("#00EE00"), PorterDuff.Mode.SRC_ATOP);
			d.setColorFilter(filter);
			_start.setTextColor(Color.WHITE);
		} else {
			this.findViewById(R.id.start_sync).invalidateDrawable(d);
			d.clearColorFilter();
			_start.setTextColor(Color.BLACK);
		}
	}
	
/**
 * Mirrors setStartBtnEnabled for Cancel, with a red tint when enabled.
 */
private void setCancelBtnEnabled(boolean enable) {
		
		_cancel.setEnabled(enable);
		Drawable d = (this.findViewById(R.id.cancel_sync)).getBackground();

		if(enable) {
			ColorFilter filter = new PorterDuffColorFilter(Color.parseColor("#EE0000"), PorterDuff.Mode.SRC_ATOP);
			d.setColorFilter(filter);
			_cancel.setTextColor(Color.WHITE);
		} else {
			this.findViewById(R.id.cancel_sync).invalidateDrawable(d);
			d.clearColorFilter();
			_cancel.setTextColor(Color.BLACK);
		}
	}
}
