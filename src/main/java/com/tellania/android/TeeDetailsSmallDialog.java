/*
 * Edits distance, par and handicap for a single hole on any tee of the course that has a name,
 * chosen from a spinner. load() copies the record's values for _selectedTees into three EditTexts,
 * and save() writes them back to the course record. Switching tees saves the current tee before
 * loading the next, so edits to several tees are kept in the record. OK saves once more and
 * persists the course to the database. OK, Cancel and back each set the result fields and then
 * post the caller's Runnable.
 */
package com.tellania.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellania.android.free.R;
import com.tellania.data.CourseRecord;
import com.tellania.gui.FormatStrings;
import com.tellania.gui.IgolfGlobals;

import java.util.ArrayList;

/**
 * A dialog box that prompts user to enter one particular hole of the tee details
* and saves data, but only if result is not cancelled.
**/
public class TeeDetailsSmallDialog 
{

	
	public static final int  SUCCESS = 0;
	public static final int  UNKNOWN = -1;
	
	private View _view;
	private int     _result   = UNKNOWN;
	private boolean _running  = false;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the Runnable runs
	 * there after the click handler returns.
	 */
	private final Handler	_handler = new Handler();
	private boolean			_cancel  = false;
	private Runnable    	_runnable = null;
	private Context _context = null;
	
	private int  _holeIndex = 0;
	private int  _distanceType = 0;
	private int  _distance = 0;
	private int  _par      = 0;
	private int  _hdcp     = 0;

	
	private TextView _distanceTypeTV = null;
	
	private EditText _distanceET = null;
	private EditText _parET = null;
	private EditText _hdcpET = null;
	private Spinner _teesChoice = null;
	
	CourseRecord _courseRecord;
	private int _selectedTees = 0;
	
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
	public void showTeeDetailsSmall(int holeIndex, CourseRecord courseRecord, int distanceType, int distance, int par, int hdcp, final Activity context, Runnable runnable) 
	{
		_running = true;
		_holeIndex = holeIndex;
		_distanceType = distanceType;
		_distance  = distance;
		_par = par;
		_hdcp = hdcp;
		_context = context;
	    _runnable = runnable;
	    
	    _courseRecord = courseRecord;
		
		// Get the layout inflater
		LayoutInflater inflater = context.getLayoutInflater();
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		_view = inflater.inflate(R.layout.tee_details_small_dlg, null);
		
		// update the tees choice box
        _teesChoice = (Spinner)_view.findViewById(R.id.tee_name_list);
        // The two lists run in parallel: a spinner position maps to a tee slot. For example, named
        // tees in slots 0, 2 and 3 give slots [0, 2, 3], so position 1 selects slot 2. Slots with
        // empty names are left out.
        ArrayList<String> items = new ArrayList<String>();
        final ArrayList<Integer> slots = new ArrayList<Integer>();
       	for (int i= 0; i < 5; i++ )
		{
       		if (courseRecord.getTeeName(i).length() > 0)
       		{
       			//Add to the selected tees list
       			items.add(new String (courseRecord.getTeeName(i)));
       			slots.add(i);
       		}
		}	
		_teesChoice.setAdapter(new ArrayAdapter<String> (context,android.R.layout.simple_dropdown_item_1line,items));
		// Starts on the first named tee, or on slot 0 if none has a name.
		_selectedTees = slots.isEmpty() ? 0 : slots.get(0);
        if (_teesChoice != null) {
        	_teesChoice.setOnItemSelectedListener(new
        			AdapterView.OnItemSelectedListener() 
        	{
        		// save() must run before _selectedTees changes, so that the values in the fields
        		// go to the tee they were typed for. Only then are the new tee's values loaded.
        		public void onItemSelected(AdapterView<?> parent,  View v, int position, long id) {
        			{
        				save ();
        				_selectedTees = slots.get(position);
        				load();
        			}
        		}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
        	});
        }
		
		_distanceTypeTV = (TextView)_view.findViewById(R.id.distance_label);
		// update the textbox to meters if needbe (0 means yards)
		if (_distanceTypeTV != null) {
			if (_distanceType == 0)
				_distanceTypeTV.setText("Yards");
			else
				_distanceTypeTV.setText("Meters");
		}	
		
		// The fields are looked up before load() fills them. load() and save() skip any field that
		// is missing.
		_distanceET = (EditText)_view.findViewById(R.id.distance_text);
		_parET = (EditText)_view.findViewById(R.id.par_text);
		_hdcpET = (EditText)_view.findViewById(R.id.hdcp_text);
		
		// This replaces the distance, par and handicap passed in with the course record's values
		// for the starting tee.
		load();

		// Create the Dialog builder and set style..
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Set the layout
		builder.setView(_view);	
		// Set the title
		builder.setTitle("Hole "+ (holeIndex +1)+" Tees");
		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dlg) 
					{
						if (_running) {
							_result = UNKNOWN;
							_running = false;
							_cancel  = true;
							_handler.post(_runnable);
						}
					}
				}
		);
		// Button OK
		builder.setPositiveButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {
					// AlertDialog dismisses itself after this handler runs. Dismissal does not
					// fire the OnCancelListener, so the Runnable is posted once.
					public void onClick(DialogInterface dlg, int id) 
					{
				    	// save() reads the fields, a blank one as 0, into the course record.
				    	save();
				    	// The course is written to the database only here. Cancel leaves any
				    	// tee-switch edits in the in-memory record unsaved.
				    	IgolfGlobals.getDatabase().courses.saveRecord(_courseRecord);
						_result = SUCCESS;
						_running = false;
						_cancel  = false;
						_handler.post(_runnable);				    	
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
						// cancel() fires the OnCancelListener, but _running is already false, so
						// there is no second post.
						dlg.cancel();
					}
				}
		);
		
		// displays the dialog box
		AlertDialog d = builder.create();
		d.show();		
		
		
	}
	
	/**
	 * Stores the three fields for _selectedTees at hole _holeIndex in the course record; the record
	 * is persisted only when OK is pressed. A blank or missing field becomes 0.
	 */
	private void save ()
	{

    	String tmpStr;
    	
    	if (_distanceET != null) {
    		tmpStr = _distanceET.getText().toString();
    		if (tmpStr != null && tmpStr.length() != 0)
    			_distance = FormatStrings.stringToInt(tmpStr);
    		else
    			_distance = 0;
    	}

    	if (_parET != null) {
    		tmpStr = _parET.getText().toString();
    		if (tmpStr != null && tmpStr.length() != 0)
    			_par = FormatStrings.stringToInt(tmpStr);
    		else
    			_par = 0;
    	}

    	if (_hdcpET != null) {
    		tmpStr = _hdcpET.getText().toString();
    		if (tmpStr != null && tmpStr.length() != 0)
    			_hdcp = FormatStrings.stringToInt(tmpStr);
    		else
    			_hdcp = 0;
    	}
		_courseRecord.setTeeYards (_selectedTees,_holeIndex,_distance);
		_courseRecord.setTeePar (_selectedTees,_holeIndex,_par);
		_courseRecord.setTeeHandicap (_selectedTees,_holeIndex,_hdcp);
	}
	
	/**
	 * Reads the three values for hole _holeIndex on tee _selectedTees. A value of 0 or less shows
	 * as a blank field, so for example a stored par of 0 appears empty rather than as "0".
	 */
	private void load() 
	{
		
		_distance = _courseRecord.getTeeLength(_selectedTees, _holeIndex);
		_par = _courseRecord.getTeePar (_selectedTees,_holeIndex);
		_hdcp = _courseRecord.getTeeHandicap (_selectedTees,_holeIndex);

        if (_distanceET != null) {
        	String tmpStr = "";
        	if (_distance > 0) {
        		Integer tmpInt = new Integer(_distance);
        		tmpStr = tmpInt.toString();
        	}
        	_distanceET.setText(tmpStr);
        }
     
        if (_parET != null) {
        	String tmpStr = "";
        	if (_par > 0) {
        		Integer tmpInt = new Integer(_par);
        		tmpStr = tmpInt.toString();
        	}
        	_parET.setText(tmpStr);
        }
        
        if (_hdcpET != null) {
        	String tmpStr = "";
        	if (_hdcp > 0) {
        		Integer tmpInt = new Integer(_hdcp);
        		tmpStr = tmpInt.toString();
        	}
        	_hdcpET.setText(tmpStr);
        }

	}
    
	private boolean handicapCheck() {
		boolean result = true;
		CourseRecord course = IgolfGlobals.getCurrentCourse();
		String teeTitle = course.getTeeName(_selectedTees);
		if (teeTitle.length() > 0) {
			int handicapToCheck = _hdcp;
			for (int holeIndex = 0; (holeIndex < 18) && result; holeIndex++) {
				if (holeIndex != _holeIndex) {
					int handicap = course.getTeeHandicap(_selectedTees,holeIndex);
					if ((handicapToCheck == handicap) && (handicapToCheck != 0)){
						result = false;
						
						// Popup an Error message
						AlertDialog.Builder dlg = new AlertDialog.Builder(_context);
						String title = "Error saving";
						dlg.setTitle(title);//..and a message
						String errorStr = teeTitle;
						errorStr += " tee holes ";
						errorStr += (holeIndex+1);
						errorStr += " and ";
						errorStr += (_holeIndex+1);
						errorStr += " cannot have the save handicap";

						dlg.setMessage(errorStr);	    		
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
		return (result);
	}	
	

}
