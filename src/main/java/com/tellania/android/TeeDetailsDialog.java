/*
 * Edits par, handicap and distance for all 18 holes of one tee. Values are copied from the tee
 * record into three working arrays, shown in views found by tag, and read back into the arrays
 * when OK is pressed. If the handicaps pass validation, the arrays are written into the tee record
 * and the course, and the course is saved to the database; otherwise an error popup appears and
 * the editor stays open. When the dialog ends, the result fields are set first and then the
 * caller's Runnable is posted, so the caller can read getResult() and isDialogCancelled() from
 * inside it.
 */
package com.tellania.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tellania.android.free.R;
import com.tellania.data.CourseRecord;
import com.tellania.data.TeeRecord;
import com.tellania.gui.FormatStrings;
import com.tellania.gui.IgolfGlobals;

//
// A dialog box that prompts user to enter tee details
// and saves data, but only if result is not cancelled.
//
public class TeeDetailsDialog 
{

	
	/**
	 * SUCCESS is set only after OK passes validation. UNKNOWN stays in place while the dialog is
	 * open and is set again on Cancel or back.
	 */
	public static final int  SUCCESS = 0;
	public static final int  UNKNOWN = -1;
	
	private View _view;
	private int     _result   = UNKNOWN;
	private boolean _running  = false;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so this object must
	 * be created on a thread that has one, normally the UI thread. Posting the Runnable makes the
	 * callback run after the click handler has returned.
	 */
	private final Handler	_handler = new Handler();
	private boolean			_cancel  = false;
	private Runnable    	_runnable = null;
	private int  _holeIndex = 0;
	private int  _teeIndex = 0;
	private String _teeName = null;
	private int  _distanceType = 0;
	private int  _distance = 0;
	private int  _par      = 0;
	private int  _hdcp     = 0;
	private boolean _newCourse = false;
	private Context _context = null;
	
	private TextView _distanceTypeTV = null;
	
	/**
	 * Working copies for holes 1 to 18 at indexes 0 to 17. They are filled from the tee record on
	 * show and overwritten by saveValues(), and they reach the record only on a successful OK.
	 */
	private int[] _holePars         = new int[18];
	private int[] _holeYards		= new int[18];
	private int[] _holeHandicaps	= new int[18];
	CourseRecord _course = null;
	TeeRecord	_teeRecord = null;
	
	public int getResult() 
	{
		return _result;
	}
	
	public boolean isRunning() 
	{
		return _running;
	}
	
	public boolean isDialogCancelled() 
	{
		return _cancel;
	}	
	
	//
	//Call to display dialog
	//
	public void showTeeDetails(boolean newCourse, CourseRecord course, int teeIndex, String teeName, int distanceType, final Activity context, Runnable runnable) 
	{
		// _running stays true until OK passes validation, or Cancel or back is pressed, so a caller
		// polling isRunning() sees the dialog as open the whole time.
		_running = true;
		_context = context;

		_course = course;
		// The course must be non-null, and teeIndex must index its teeRecords array.
		_teeRecord = _course.teeRecords[teeIndex];
		//backup existing values
		for (int i = 0; i < 18; i++) {
			
			// The backup has to finish before loadValues() runs, because the views are filled from
			// these arrays, not from the record.
			_holePars[i] = _teeRecord.getPar(i);
			_holeYards[i] = _teeRecord.getLength(i);
			_holeHandicaps[i] = _teeRecord.getHandicap(i); 
		}
		
		
		_teeIndex = teeIndex;
		_teeName = teeName;
		_distanceType = distanceType;
		_runnable = runnable;
		_newCourse = newCourse;
		
		// Get the layout inflater
		LayoutInflater inflater = context.getLayoutInflater();
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		_view = inflater.inflate(R.layout.tee_details_dlg, null);
		
		_distanceTypeTV = (TextView)_view.findViewById(R.id.Distance_label);
		// update the textbox to meters if needbe (0 means yards)
		if (_distanceTypeTV != null) {
			if (_distanceType == 0)
				_distanceTypeTV.setText("Yards");
			else
				_distanceTypeTV.setText("Meters");
		}	
		
		// This call needs _view to be inflated already, because loadValues() looks up every field
		// by tag inside it.
		loadValues();
		
		// Create the Dialog builder and set style..
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Set the layout
		builder.setView(_view);	
		// Set the title
		builder.setTitle( _teeName + " Tees");

		builder.setCancelable(true);
		// Back key or touching outside ends the dialog the same way as the Cancel button.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dlg) {
				if (_running) {
					_result = UNKNOWN;
					_running = false;
					_cancel  = true;
					_handler.post(_runnable);
				}
			}
		});
		// Button OK
		builder.setPositiveButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {
					// This listener is left empty because the real handler is attached to the
					// button after show(). The builder's own listener would dismiss the dialog
					// even when validation fails.
					public void onClick(DialogInterface dlg, int id) 
					{
					}
				}
		);
		// Button Cancel
		builder.setNegativeButton(R.string.button_cancel,
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dlg, int id) 
					{
						_result = UNKNOWN;
						_running = false;
						_cancel  = true;
						_handler.post(_runnable);
						// cancel() also fires the OnCancelListener. _running is already false by
						// then, so the Runnable is posted only once.
						dlg.cancel();
					}
				}
		);
		
		
		// displays the dialog box
		AlertDialog d = builder.create();
		d.show();
	    // AlertDialog.getButton returns null until the dialog has been shown, so this step must
	    // follow show(). Replacing the button's click listener stops the automatic dismiss, which
	    // lets a failed validation leave the editor open.
	    Button theButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
	    theButton.setOnClickListener(new CustomListener(d));
		
		
		
	}
	/**
	 * Fills the views tagged par1_text to par18_text, hdcp1_text to hdcp18_text and distance1_text
	 * to distance18_text. A value of 0 or less shows as blank. For example, a par of 4 at index 2
	 * puts "4" in par3_text. A tag with no matching view is skipped.
	 */
	private void loadValues() {
		for (int holeIndex = 0; holeIndex < 18; holeIndex++) {
			
			String parTag = "par" + (holeIndex+1) + "_text";
			String hdcpTag = "hdcp" + (holeIndex+1) + "_text";
			String distanceTag = "distance" + (holeIndex+1) + "_text";
			
			TextView tv = (TextView)_view.findViewWithTag(parTag);
			if (tv != null) {
				String tmpStr = "";
				
				int value = _holePars[holeIndex];
				if (value > 0)
					tmpStr = Integer.toString(value);
				
				tv.setText(tmpStr);
			}
			
			tv = (TextView)_view.findViewWithTag(hdcpTag);
			if (tv != null) {
				String tmpStr = "";
				
				int value = _holeHandicaps[holeIndex];
				if (value > 0)
					tmpStr = Integer.toString(value);
				
				tv.setText(tmpStr);
			}
			
			tv = (TextView)_view.findViewWithTag(distanceTag);
			if (tv != null) {
				String tmpStr = "";
				
				int value = _holeYards[holeIndex];
				if (value > 0)
					tmpStr = Integer.toString(value);
				
				tv.setText(tmpStr);
			}
		}
		
	}

	/**
	 * Reads all 18 holes back into the working arrays, with a blank field stored as 0. Returns
	 * true only if the handicaps are all blank or hold 1 to 18 each once.
	 */
	private boolean saveValues() {
		// The sum only detects whether every handicap is blank. If the total is nonzero, one blank
		// hole still fails, because 0 is below 1 in the check further down.
		int handicapTotal=0;
		
		for (int holeIndex = 0; holeIndex < 18; holeIndex++) {
			
			String parTag = "par" + (holeIndex+1) + "_text";
			String hdcpTag = "hdcp" + (holeIndex+1) + "_text";
			String distanceTag = "distance" + (holeIndex+1) + "_text";
			
			TextView tv = (TextView)_view.findViewWithTag(parTag);
			String tmpStr;
			if (tv != null) {
				tmpStr = tv.getText().toString();
				int value = 0;
				if (tmpStr != null && tmpStr.length() != 0)
					value = FormatStrings.stringToInt(tmpStr);
				_holePars[holeIndex] = value;
			}
			
			tv = (TextView)_view.findViewWithTag(hdcpTag);
			if (tv != null) {
				tmpStr = tv.getText().toString();
				int value = 0;
				if (tmpStr != null && tmpStr.length() != 0)
					value = FormatStrings.stringToInt(tmpStr);
				handicapTotal += value;
				_holeHandicaps[holeIndex] = value;
			}
			
			tv = (TextView)_view.findViewWithTag(distanceTag);
			if (tv != null) {
				tmpStr = tv.getText().toString();
				int value = 0;
				if (tmpStr != null && tmpStr.length() != 0)
					value = FormatStrings.stringToInt(tmpStr);
				_holeYards[holeIndex] = value;
			}
		}
		//you must either leave the handicaps blank or use them all once
		if (handicapTotal == 0)
			return true;
		// The array has 19 slots so that handicaps 1 to 18 index it directly. For example, two
		// holes both set to 5 find used[5] already true on the second one, and the method returns
		// false.
		boolean[] used = new boolean[19];
		for (int h : _holeHandicaps) {
			if (h < 1 || h > 18 || used[h])
				return false;
			used[h] = true;
		}
		return true;
		
	}
	private void save() {

		CourseRecord course = IgolfGlobals.getCurrentCourse();
		
		// update any changes to this hole's tees
		String teeTitle = course.getTeeName(_teeIndex);
		if (teeTitle.length() > 0) {
			course.setTeeYards (_teeIndex,_holeIndex,_distance);
			course.setTeePar (_teeIndex,_holeIndex,_par);
			course.setTeeHandicap (_teeIndex,_holeIndex,_hdcp);
		}
		IgolfGlobals.getDatabase().courses.saveRecord(IgolfGlobals.getCurrentCourse());
	}

	private boolean handicapCheck() {
		boolean result = true;
		CourseRecord course = IgolfGlobals.getCurrentCourse();
		String teeTitle = course.getTeeName(_teeIndex);
		if (teeTitle.length() > 0) {
			int handicapToCheck = _hdcp;
			for (int holeIndex = 0; (holeIndex < 18) && result; holeIndex++) {
				if (holeIndex != _holeIndex) {
					int handicap = course.getTeeHandicap(_teeIndex,holeIndex);
					if ((handicapToCheck == handicap) && (handicapToCheck != 0)){
						result = false;
					}
						
				}
			}
		}
		return (result);
	}
	
	
	
	
	/**
	 * Replaces the OK button's click handling. It validates through saveValues() and writes the
	 * results on success, or shows an error and keeps the editor open. It holds the dialog so it
	 * can dismiss it only after the course is saved.
	 */
	class CustomListener implements View.OnClickListener {
	    private final Dialog dialog;
	    public CustomListener(Dialog dialog) {
	        this.dialog = dialog;
	    }
	    @Override
	    public void onClick(View v) {
	    	// Validate user input
	    	if (saveValues()) {

	    		// Only holes with a nonzero par are summed and counted.
	    		int totalPar = 0;
	    		int parholeCount = 0;
	    		for (int i = 0; i < 18; i++) {
	    			int parForThisHole = _holePars[i];
	    			if (parForThisHole != 0) {
	    				parholeCount++;
	    				totalPar += parForThisHole;
	    			}
	    			// Every hole is written, so a blank field stores 0 in the tee record.
	    			_teeRecord.setPar(i,parForThisHole);
	    			_teeRecord.setLength(i, _holeYards[i]);
	    			_teeRecord.setHandicap(i,_holeHandicaps[i]);

	    			// Editing slot 0 of a new course copies par and handicap, but not length, to
	    			// slots 1 to 4. This requires teeRecords to hold at least five entries.
	    			if ((_teeIndex == 0) && _newCourse){
	    				TeeRecord teeRecord = _course.teeRecords[_teeIndex+1];
	    				teeRecord.setPar(i, parForThisHole);
	    				teeRecord.setHandicap(i,_holeHandicaps[i]);

	    				teeRecord = _course.teeRecords[_teeIndex+2];
	    				teeRecord.setPar(i, parForThisHole);
	    				teeRecord.setHandicap(i,_holeHandicaps[i]);

	    				teeRecord = _course.teeRecords[_teeIndex+3];
	    				teeRecord.setPar(i,parForThisHole);
	    				teeRecord.setHandicap(i,_holeHandicaps[i]);

	    				teeRecord = _course.teeRecords[_teeIndex+4];
	    				teeRecord.setPar(i,parForThisHole);
	    				teeRecord.setHandicap(i,_holeHandicaps[i]);
	    			}
	    		}

	    		// The total par is recorded only when all 18 holes have a par. For example, with
	    		// 17 holes filled totalling 68, setTotalPar is not called.
	    		if (parholeCount == 18) {
	    			//  record the total par for this tee
	    			_teeRecord.setTotalPar(totalPar);
	    			//copy par to the other sets
	    			if ((_teeIndex == 0) && _newCourse){
	    				TeeRecord teeRecord = _course.teeRecords[_teeIndex+1];
	    				teeRecord.setTotalPar(totalPar);

	    				teeRecord = _course.teeRecords[_teeIndex+2];
	    				teeRecord.setTotalPar(totalPar);

	    				teeRecord = _course.teeRecords[_teeIndex+3];
	    				teeRecord.setTotalPar(totalPar);

	    				teeRecord = _course.teeRecords[_teeIndex+4];
	    				teeRecord.setTotalPar(totalPar);

	    			}
	    		}

	    		// The same values are written again through the course's setters, including the
	    		// par and handicap copies to slots 1 to 4 for a new course.
	    		for (int holeIndex = 0; holeIndex < 18; holeIndex++) {
	    			_course.setTeePar (_teeIndex,holeIndex,_holePars[holeIndex]);
	    			_course.setTeeHandicap (_teeIndex,holeIndex,_holeHandicaps[holeIndex]);
	    			_course.setTeeHandicap (_teeIndex,holeIndex,_holeHandicaps[holeIndex]);
	    			_course.setTeeLength (_teeIndex,holeIndex,_holeYards[holeIndex]);
	    			if ((_teeIndex == 0) && _newCourse){
	    				_course.setTeePar (_teeIndex+1,holeIndex,_holePars[holeIndex]);
	    				_course.setTeeHandicap (_teeIndex+1,holeIndex,_holeHandicaps[holeIndex]);

	    				_course.setTeePar (_teeIndex+2,holeIndex,_holePars[holeIndex]);
	    				_course.setTeeHandicap (_teeIndex+2,holeIndex,_holeHandicaps[holeIndex]);

	    				_course.setTeePar (_teeIndex+3,holeIndex,_holePars[holeIndex]);
	    				_course.setTeeHandicap (_teeIndex+3,holeIndex,_holeHandicaps[holeIndex]);

	    				_course.setTeePar (_teeIndex+4,holeIndex,_holePars[holeIndex]);
	    				_course.setTeeHandicap (_teeIndex+4,holeIndex,_holeHandicaps[holeIndex]);
	    			}
	    		}
	    		//save changes
	    		IgolfGlobals.getDatabase().courses.saveRecord(_course);
	    		// The result fields are set before the post so the Runnable sees the final state.
	    		// dismiss() does not fire the OnCancelListener.
	    		_result = SUCCESS;
	    		_running = false;
	    		_cancel  = false;
	    		_handler.post(_runnable);
	    		dialog.dismiss();
	    	} else {
	    		// Popup an Error message
	    		AlertDialog.Builder dlg = new AlertDialog.Builder(_context);
	    		String title = "Invalid Handicaps";
	    		dlg.setTitle(title);//..and a message
	    		String trialExpired = "You may only use each handicap value once per 18 holes.";
	    		dlg.setMessage(trialExpired);	    		
	    		dlg.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dlg, int id) {
	    				dlg.cancel();
	    			}
	    		}
	    				);
	    		dlg.show();	    		
	    	}


	    }
	}		
}
