/*
 * Lets the user edit the current round's start timestamp, and its end timestamp when one exists,
 * through shared date and time picker dialogs, then saves the round when Done is pressed. Each
 * button click sets one of two mode flags to record which timestamp is being edited, then shows a
 * dialog. The picker listeners merge the picked fields with the unchanged half of the last shown
 * value, store the new timestamp, clear the flag and call onRefresh to redraw the buttons.
 * loadData must run before onRefresh so the timestamps are filled, and writeData copies both back
 * to the global round and the database.
 */
package com.tellania.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tellania.android.free.R;
import com.tellania.data.CourseRecord;
import com.tellania.gui.IgolfGlobals;
import com.tellania.storage.Database;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RoundTimerActivity extends Activity 
{
	private View _view = null;

	/**
	 * Last timestamps shown on the buttons; the picker listeners take the fields the user is not
	 * changing from these, and onRefresh resets them to the working values after every redraw.
	 */
	private long _origStartDate         = 0;
	private long _origEndDate           = 0;
    /**
     * Working values in epoch milliseconds; a stop of 0 means the round has no end time, which
     * keeps the stop controls hidden.
     */
    private long _startDate             = 0;
    private long _stopDate              = 0;
    
    private String _startDateButtonText  = null;
    private String _startTimeButtonText  = null;
    private String _stopDateButtonText   = null;
    private String _stopTimeButtonText   = null;
    
    private TextView _stopLabelTV = null;
    
    private Button _startDateBT = null;
    private Button _startTimeBT = null;
    private Button _stopDateBT = null;
    private Button _stopTimeBT = null;

    static final int DATE_DIALOG_ID = 0;
    static final int TIME_DIALOG_ID = 1;
    /**
     * A button click sets exactly one of these before a dialog opens, telling the dialogs and
     * listeners which timestamp to read and write; the listeners clear it after storing the pick.
     */
    private boolean _doingStart = false;
    private boolean _doingStop = false;

    private int _holeIndex = 0;

    private CourseRecord _courseRecord = null;
    
    private DateFormat _timeFormat;
    private SimpleDateFormat _dateFormat;
    
    private long _dbId = 0;
    
    
    /** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);

    	// A custom title has to be requested before setContentView, and its layout is set with
    	// setFeatureInt only after the content view is in place.
    	requestWindowFeature( Window.FEATURE_CUSTOM_TITLE );
        setContentView(R.layout.round_timer);
        
        _view = findViewById( R.id.layout_root );
    	
    	getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.round_timer_title );
   	        
        Intent info = getIntent();
        _holeIndex = info.getIntExtra( "holeIndex", 0 );
        
        _stopLabelTV = ( TextView )_view.findViewById( R.id.stop_label );
        
    	_startDateBT = ( Button )_view.findViewById( R.id.start_date_button );
    	if ( _startDateBT != null )
    	{
    		_startDateBT.setOnClickListener( new View.OnClickListener() 
    		{
                public void onClick (View v)
                {
                	_doingStart = true;
                	_doingStop = false;
                	showDialog(DATE_DIALOG_ID);
                }
            });
    	}
    	
    	_startTimeBT = ( Button )_view.findViewById( R.id.start_time_button );
    	if ( _startTimeBT != null )
    	{
    		_startTimeBT.setOnClickListener( new View.OnClickListener() 
    		{
                public void onClick (View v)
                {
                	_doingStart = true;
                	_doingStop = false;
                	showDialog(TIME_DIALOG_ID);
                }
            });
    	}
    	
    	_stopDateBT = ( Button )_view.findViewById( R.id.stop_date_button );
    	if ( _stopDateBT != null )
    	{
    		_stopDateBT.setOnClickListener( new View.OnClickListener() 
    		{
                public void onClick (View v)
                {
                	_doingStop = true;
                	_doingStart = false;
                	showDialog(DATE_DIALOG_ID);
                }
            });
    	}
    	
    	_stopTimeBT = ( Button )_view.findViewById( R.id.stop_time_button );
    	if ( _stopTimeBT != null )
    	{
    		_stopTimeBT.setOnClickListener( new View.OnClickListener() 
    		{
                public void onClick (View v)
                {
                	_doingStop = true;
                	_doingStart = false;
                	showDialog(TIME_DIALOG_ID);
                }
            });
    	}
    	
		// Done is the only path that saves: writeData runs before finish, so leaving with Back
		// returns without writing any edits.
		Button doneBtn = (Button)findViewById( R.id.gps_survey_done );
		if ( doneBtn != null )
		{
			doneBtn.setOnClickListener( new View.OnClickListener()
			{
			    public void onClick (View v)
			    {
			    	writeData();
			    	setResult( Activity.RESULT_OK );
			    	finish();
			    }
			});
		}    	
	
    	// The time format follows the device's 12 or 24 hour setting, while the date uses a fixed
    	// pattern of abbreviated month, day and four-digit year in the default locale.
    	_timeFormat = android.text.format.DateFormat.getTimeFormat( this );
		_dateFormat = new SimpleDateFormat( "MMM d, yyyy" );
		
		// Order matters: onRefresh formats _startDate and _stopDate, so they must be loaded first.
		loadData();
	    onRefresh();
    }

    /**
     * Activity-managed dialogs are built once per id and then reused by showDialog, so
     * onPrepareDialog seeds the picker again each time it is shown. Start and stop share the same
     * two dialogs.
     */
    @Override
	protected Dialog onCreateDialog(int id) 
    {
    	Dialog dialog = null;
    	
        // When neither mode flag is set, the calendar stays at the current time.
        Calendar cal = Calendar.getInstance();
        if ( _doingStart )
        {
            cal.setTimeInMillis( _startDate );
        }
        else if ( _doingStop )
        {
            cal.setTimeInMillis( _stopDate );        	
        }

        switch(id) 
        {
			case DATE_DIALOG_ID:
				{
					dialog = new DatePickerDialog(this, mDateSetListener,
				        	cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) );
				        
			        break;
		        }
			case TIME_DIALOG_ID:
				{
					// The false argument asks for a 12 hour clock with AM/PM, whatever the device
					// setting is.
					dialog = new TimePickerDialog(this, mTimeSetListener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false );
					
			        break;
		        }
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        // Runs on every showDialog, including the first, so a reused dialog shows the timestamp
        // chosen by the latest button rather than the one it was built with.
        super.onPrepareDialog(id, dialog);
        Calendar cal = Calendar.getInstance();
        if ( _doingStart )
            cal.setTimeInMillis( _startDate );
        else if ( _doingStop )
            cal.setTimeInMillis( _stopDate );
        if ( id == DATE_DIALOG_ID )
            ((DatePickerDialog)dialog).updateDate( cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) );
        else if ( id == TIME_DIALOG_ID )
            ((TimePickerDialog)dialog).updateTime( cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE) );
    }

    @Override 
    public void onPause()
    {
    	super.onPause();
    }
    
    public void loadData()
    {
        // Both timestamps come from the global current round, which must be non-null here because
        // it is dereferenced directly.
        _origStartDate     = IgolfGlobals.getCurrentRound().getStartTime();
        _origEndDate       = IgolfGlobals.getCurrentRound().getEndTime();
        _startDate         = IgolfGlobals.getCurrentRound().getStartTime();
        
    	Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis( _startDate );
       
		// Only a positive end time is copied, so a round with no end time keeps _stopDate at 0 and
		// its stop controls stay hidden.
		if ( _origEndDate > 0 )
		{
		    _stopDate = IgolfGlobals.getCurrentRound().getEndTime();   		    
		    cal.setTimeInMillis( _stopDate );
		}	        			
    }

    /**
     * Writes both working values back, including a stop of 0 when no end time was loaded, then
     * saves the whole round record through the shared database.
     */
    public void writeData()
    {
        IgolfGlobals.getCurrentRound().setStartTime( _startDate );
        IgolfGlobals.getCurrentRound().setEndTime( _stopDate );

		Database database = IgolfGlobals.getDatabase();
		database.rounds.saveRecord( IgolfGlobals.getCurrentRound() );		
    }   	
    
    @Override
    public void onBackPressed()
    {
    	super.onBackPressed();
    }
    
    private void onRefresh()
    {
    	// Start controls are always filled in; stop controls are shown only when the last known
    	// end time is positive.
    	_startDateButtonText = _dateFormat.format( _startDate );
    	_startTimeButtonText = _timeFormat.format( _startDate );
    	
    	if ( _startDateBT != null )
    		_startDateBT.setText( _startDateButtonText );   	
    	
    	if ( _startTimeBT != null )
    		_startTimeBT.setText( _startTimeButtonText );   	
    	
		if ( _origEndDate > 0 )
		{		    
	    	_stopDateButtonText = _dateFormat.format( _stopDate );
	    	_stopTimeButtonText = _timeFormat.format( _stopDate );
	    	
	    	if ( _stopLabelTV != null )
	    		_stopLabelTV.setVisibility( View.VISIBLE );
	    	
	    	if ( _stopDateBT != null )
	    	{
	    		_stopDateBT.setVisibility( View.VISIBLE );
	    		_stopDateBT.setText( _stopDateButtonText );   	
	    	}
	    	
	    	if ( _stopTimeBT != null )
	    	{
	    		_stopTimeBT.setVisibility( View.VISIBLE );
	    		_stopTimeBT.setText( _stopTimeButtonText );   	
	    	}
		}
		else
		{
	    	if ( _stopLabelTV != null )
	    		_stopLabelTV.setVisibility( View.GONE );
	    	
	    	if ( _stopDateBT != null )
	    		_stopDateBT.setVisibility( View.GONE );
			
			if ( _stopTimeBT != null )
				_stopTimeBT.setVisibility( View.GONE );			
		}
		
	    // Records what is now displayed so the next pick keeps the other fields of this value; for
	    // example, after a new start time of 9:15, a later date pick for start keeps 9:15.
	    _origStartDate         = _startDate;
	    _origEndDate           = _stopDate;
    }
    
    DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() 
        {
            // Replaces the year, month and day of the edited timestamp, keeping the hour and
            // minute from its last shown value. For example, a start at 14:30 with a newly picked
            // day becomes that day at 14:30.
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
            {
            	Calendar cal = Calendar.getInstance();
            	Calendar origCal = Calendar.getInstance();
            	
             	if ( _doingStart )
             	{
                    origCal.setTimeInMillis( _origStartDate );
             	}
             	else if ( _doingStop )
             	{
                    origCal.setTimeInMillis( _origEndDate );             		
             	}

	            int hourOfDay = origCal.get( Calendar.HOUR_OF_DAY );
	            int minute = origCal.get( Calendar.MINUTE );

            	// Seconds and milliseconds are not set here, so they keep the values that
            	// Calendar.getInstance took from the current time.
            	cal.set( year, monthOfYear, dayOfMonth, hourOfDay, minute );
	            	
            	if ( _doingStart )
            	{
            	    _startDate = cal.getTimeInMillis();
            	    _doingStart = false;
            	}
            	else if ( _doingStop )
            	{
            	    _stopDate = cal.getTimeInMillis();
            	    _doingStop = false;
            	}

            	onRefresh();
            }
        };

        TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() 
            {
                // Mirrors the date listener: the picked hour and minute replace those of the
                // edited timestamp, while year, month and day come from its last shown value.
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
                {
	            	Calendar cal = Calendar.getInstance();
	            	Calendar origCal = Calendar.getInstance();
	            	
	             	if ( _doingStart )
	             	{
	                    origCal.setTimeInMillis( _origStartDate );
	             	}
	             	else if ( _doingStop )
	             	{
	                    origCal.setTimeInMillis( _origEndDate );             		
	             	}

	            	int year = origCal.get( Calendar.YEAR );
		            int monthOfYear = origCal.get( Calendar.MONTH );
		            int dayOfMonth = origCal.get( Calendar.DAY_OF_MONTH );		            	

	            	cal.set( year, monthOfYear, dayOfMonth, hourOfDay, minute );
		            	
	            	if ( _doingStart )
	            	{
	            	    _startDate = cal.getTimeInMillis();
	            	    _doingStart = false;
	            	}
	            	else if ( _doingStop )
	            	{
	            	    _stopDate = cal.getTimeInMillis();
	            	    _doingStop = false;
	            	}

                	onRefresh();
                }
            };           
}
