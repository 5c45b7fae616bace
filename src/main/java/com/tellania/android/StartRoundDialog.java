/*
 * Builds and shows the start-round dialog for one course and reports the user's choices back
 * through a Runnable. startRound fills the tee spinner from the course's named tees with the saved
 * tee preselected, fills the start-on and scoring spinners from string arrays, and shows an
 * AlertDialog. OK stores the spinner positions; Cancel and back set the cancel flag instead. Each
 * of these posts the runnable on _handler, and the caller then reads the getters. _running lets
 * the cancel listener skip its post once a button has already posted.
 */
package com.tellania.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellania.android.free.R;
import com.tellania.data.CourseRecord;
import com.tellania.gui.IgolfGlobals;

import java.util.ArrayList;

public class StartRoundDialog 
{
   public static final int UNKNOWN	= -1;
	 public static final int SUCCESS	= 0;
	 
	 public static final int TRACK_PUTTS_OWNER = 0;
	 public static final int TRACK_PUTTS_ALL = 1;
	 
	 private int 		   _result	= UNKNOWN;	
	 
	 private CourseRecord _course;
	 
	 private int				  _playerTees		= 0;
	 private int            _startOn      = 0;
	 private int            _scoring      = 0;
	 private int				  _trackPuttsOption	= 0;
	 /**
	  * True from startRound until a button or the cancel listener has handled the dialog; the
	  * cancel listener acts only while it is true.
	  */
	 private boolean        _running      = false;
	 /**
	  * Handler() binds to the looper of the thread that creates this object, so the callback runs
	  * there, and construction must happen on a thread with a looper such as the UI thread.
	  */
	 private final Handler  _handler      = new Handler();
	 private View           _view;
	 /**
	  * Set by Cancel or back and never reset here; StartRoundActivity creates a new dialog object
	  * for each tap.
	  */
	 private boolean        _cancel       = false;

	 public int getResult()
	 {
	 	return _result;
	 }
	 
	 public CourseRecord getCourse()
	 {
	 	return _course;
	 }

	 public int getPlayerTees()
	 {
	 	return _playerTees;
	 }
	 
	 public int getStartOn()
	 {
	 	return _startOn;
	 }
	 
	 public int getScoring()
	 {
	 	return _scoring;
	 }

	 public int getTrackPuttsOption()
	 {
	 	return _trackPuttsOption;
	 }
	 
	 public boolean isRunning()
	 {
	   return _running;
	 }
	 
	 public boolean isDialogCancelled()
	 {
		 return _cancel;
	 }
	    
	 public void startRound( CourseRecord courseRecord, Activity context, final Runnable runnable )
	 {
	    _running = true;
	    _course = courseRecord;

			LayoutInflater inflater = context.getLayoutInflater();
	    _view = inflater.inflate( R.layout.start_round_dlg, null );
	    
	    TextView courseNameET = (TextView)_view.findViewById(R.id.course_name);
	    courseNameET.setText( courseRecord.getName() );
	    
      ArrayList<String> items = new ArrayList<String>();
      
    	Spinner teesS = (Spinner)_view.findViewById(R.id.tees);	      
    	
    	// the saved tee index is kept in bits 1-3 of the course mask
    	long teeSel = (_course.getMask() & 0x000000000000000EL) >> 1;

    	// Checks at most five tee names. Empty names are skipped, so teeIndices keeps the tee
    	// index of each spinner position.
    	int teeIndex = 0;
    	final ArrayList<Integer> teeIndices = new ArrayList<Integer>();
    	for( int i = 0; i < 5; i++ )
    	{
    	   if( _course.getTeeName(i).length() > 0 )
    	   {
    	      items.add( new String(_course.getTeeName(i)) );
    	      teeIndices.add(i);
    	      // With tee names "A", "", "C" and saved tee 2, items becomes [A, C], teeIndices [0,
    	      // 2] and teeIndex 1.
    	      if(i == teeSel)
    	      {
    	      	teeIndex = items.size() - 1;
    	      }
    	   }
    	}
    	
      ArrayAdapter<String> aa = new ArrayAdapter<String>( context, R.layout.mss_spinner, items );
      teesS.setAdapter(aa);
      // teeIndex stays 0, the first listed tee, when the saved tee has an empty name or lies
      // outside the five checked.
      teesS.setSelection(teeIndex);
      
      Resources res = context.getResources();
      String[] startOnItems = res.getStringArray(R.array.start_on_list);
      
    	Spinner startOnS = (Spinner)_view.findViewById(R.id.start_on);
    	aa = new ArrayAdapter<String>( context, R.layout.mss_spinner, startOnItems );
    	startOnS.setAdapter(aa);

      String[] scoringItems = res.getStringArray(R.array.scoring_list);
      
    	Spinner scoringS = (Spinner)_view.findViewById(R.id.scoring);
    	aa = new ArrayAdapter<String>( context, R.layout.mss_spinner, scoringItems );
    	scoringS.setAdapter(aa);
    	
    	// The Stableford property preselects scoring position 1; _scoring is overwritten from the
    	// spinner when OK is pressed.
    	if(IgolfGlobals.getDatabase().properties.getStablefordScoring())
    	{
    		_scoring = 1;
    		scoringS.setSelection(_scoring);
    	}

    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setView(_view);
      builder.setTitle(R.string.start_round_dialog_title);
      // Back runs neither button listener; the cancel listener ends the dialog as Cancel does.
      builder.setCancelable(true);
      builder.setOnCancelListener(new DialogInterface.OnCancelListener() 
      {
        public void onCancel(DialogInterface dialog) 
        {
          if(_running)
          {
            _result = UNKNOWN;
            _running = false;
            _cancel = true;
            _handler.post(runnable);
          }
        }
      }
    );
      
      builder.setPositiveButton(R.string.button_ok, 
      new DialogInterface.OnClickListener() 
      {
        public void onClick(DialogInterface dialog, int id) 
        {
          _result = UNKNOWN;

          // save the selections
          Spinner teesS = (Spinner)_view.findViewById(R.id.tees);
          // the tee index of the chosen position; with no named tee, none is chosen (-1)
          int position = teesS.getSelectedItemPosition();
          _playerTees = (position < 0) ? position : teeIndices.get(position);
          
          Spinner startOnS = (Spinner)_view.findViewById(R.id.start_on);
          // Positions are stored raw; StartRoundActivity turns startOn into a hole and scoring 1
          // into an option bit.
          _startOn = startOnS.getSelectedItemPosition();
          
          Spinner scoringS = (Spinner)_view.findViewById(R.id.scoring);
          _scoring = scoringS.getSelectedItemPosition();
          
          Spinner trackPuttsS = (Spinner)_view.findViewById(R.id.track_putts);
          _trackPuttsOption = trackPuttsS.getSelectedItemPosition();

         _running = false;
         // OK dismisses the dialog without cancelling it, so the cancel listener does not run and
         // this is the only post.
         _handler.post(runnable);                   
        }
      }
    );
           
    builder.setNegativeButton(R.string.button_cancel, 
    new DialogInterface.OnClickListener() 
    {
      public void onClick(DialogInterface dialog, int id) 
      {
        _result = UNKNOWN;
        _running = false;
        
        // mark the dialog as cancelled
        _cancel = true;
        _handler.post(runnable);        
        // cancel() fires the cancel listener, which finds _running already false and does not post
        // the runnable a second time.
        dialog.cancel();
      }
    }
      );

    builder.show();		  
	}

}
