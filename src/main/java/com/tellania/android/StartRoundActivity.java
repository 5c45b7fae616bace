/*
 * Shows the stored golf courses in a list and starts a round on the course the user taps. onCreate
 * loads the courses through CourseUtil into _courseList and binds them to CoursesAdapter. A tap
 * opens StartRoundDialog, whose onRoundStartData callback builds a RoundRecord, publishes it with
 * the course and tee through IgolfGlobals, saves the tee in the course mask, then hands off to
 * AddPlayersActivityNew and finishes. The menus open NewCourseActivity or a CourseSearchDialog
 * whose hits go to SelectCourseToDownloadActivity, and each of these returns through
 * onActivityResult, which reloads _courseList and refreshes the adapter.
 */
package com.tellania.android;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellania.android.free.R;
import com.tellania.data.CourseRecord;
import com.tellania.data.RoundRecord;
import com.tellania.gui.IgolfGlobals;
import com.tellania.gui.L10n;

import java.util.ArrayList;
import java.util.Date;

public class StartRoundActivity extends ListActivity
{

	private static final int MENU_ADD						= Menu.FIRST;
	private static final int MENU_DOWNLOAD					= Menu.FIRST + 1;
	private static final int MENU_CALL_COURSE				= Menu.FIRST + 2;
	private static final int MENU_EDIT_COURSE				= Menu.FIRST + 3;
  /**
   * Request codes for startActivityForResult, matched in onActivityResult; the download code 1 is
   * the same value as the literal 1 passed in onSearchComplete.
   */
  private static final int RESULT_DOWNLOAD_COMPLETE  		= 1;
  private static final int RESULT_NEW_COURSE_COMPLETE		= 22;
  private static final int RESULT_EDIT_COURSE_COMPLETE		= 23;

	/**
	 * Stays null if loading fails, in which case onCreate sets no adapter or listeners, and
	 * onResume and onRefresh do nothing.
	 */
	private ArrayList<CourseRecord> _courseList				= null;
	private CoursesAdapter 			_adapter;

	private StartRoundDialog _newRound 						= null;
	private CourseSearchDialog _courseSearchDlg				= null;	
	
	private boolean _firstTimeUse							= false;
	/**
	 * Row position of the last long press, recorded before the context menu opens and read by
	 * onContextItemSelected to pick the course.
	 */
	private int  _currentSelectiondlg;
	
  /**
   * Called when the activity is first created.
   */
  public void onCreate(Bundle savedInstanceState) 
  {
      super.onCreate(savedInstanceState);
      // requestWindowFeature must come before setContentView, and setFeatureInt after it, or the
      // custom title layout is not applied.
      requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.courses_screen);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.courses_title);
			
			// Passed on unchanged to AddPlayersActivityNew when a round is started.
			_firstTimeUse = getIntent().getBooleanExtra("FIRSTTIMEUSE", false);
			// clear the ad line
	    TextView tv = (TextView)findViewById(R.id.courses_ad_line);
			if(tv != null)
				tv.setText("");
			
			ImageView iv = (ImageView)findViewById(R.id.hole_icon);
			if(iv != null)
				iv.setImageResource(R.drawable.ball_on_tee);
			TextView tvT = (TextView)findViewById(R.id.courses_title);
			if(tvT != null)
			 tvT.setText("Tellania - Select course");
			 
			// disable the add course button
			ImageButton ib = (ImageButton)findViewById(R.id.add_course);
    	if(ib != null)
    		ib.setVisibility(View.GONE);			 

	  // load the course list from the database 
  	CourseUtil courseUtil = new CourseUtil();
    _courseList = courseUtil.loadCourseList();  
    
    if (_courseList != null)   
    {
			_adapter = new CoursesAdapter(this, R.layout.courses_row, _courseList);			
			setListAdapter(_adapter);
			
	    ListView lv = getListView();
	    lv.setTextFilterEnabled(true);
      lv.setOnItemClickListener
      (
      	new AdapterView.OnItemClickListener() 
      	{
          @Override
          public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
          {
					  boolean okToPlay = true;
					  if(okToPlay)
					  {
	            // show the start round dialog for the selected course
	            CourseRecord course = _courseList.get(position);
	            _newRound = new StartRoundDialog();
	            // The dialog does not block; onRoundStartData runs later on the dialog's handler,
	            // and it reads the choices back from _newRound, so the field must hold this
	            // instance.
	            _newRound.startRound(course, StartRoundActivity.this, onRoundStartData );
						}  
          }
        }
        );
	    	
		  // Long presses open the menu built in onCreateContextMenu.
		  registerForContextMenu(lv);
  
		  ListView list = getListView();
	      if (list != null) 
	      {
	        list.setOnItemLongClickListener
	        (
	        	new AdapterView.OnItemLongClickListener() 
	        	{
	            public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) 
	            {
	            	_currentSelectiondlg = position;
	              // Returning false leaves the long click unconsumed so the context menu still
	              // opens; returning true would suppress it.
	              return false;
	            }
	          }
	          );
	      }
	      // Needed to show any rows: the adapter constructor hands no items to ArrayAdapter, so
	      // its count stays 0 until setData adds them.
	      onRefresh();
     }
  }
  	
  // with no courses stored, open the course search right away
  @Override
	public void onResume()
  {
    super.onResume();
    // Only an empty list, not a null one, opens the course search automatically.
    if(_courseList != null && _courseList.size() == 0)
    {
      // One dialog instance is kept so that onSearchComplete reads the results of the search that
      // just ran.
      if(_courseSearchDlg == null)
        _courseSearchDlg = new CourseSearchDialog();
      
      _courseSearchDlg.findCourse(this, onSearchComplete );
    }
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
      menu.add(0, MENU_ADD, 0, R.string.menu_item_new);
      menu.add(0, MENU_DOWNLOAD, 0, R.string.download);
      return true;
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    // False for unknown items lets the platform handle them.
    boolean result = true;

      switch(item.getItemId())
      {
        
        case MENU_ADD:
        {
          Intent i = new Intent( getApplicationContext(), NewCourseActivity.class);
        	StartRoundActivity.this.startActivityForResult(i, StartRoundActivity.RESULT_NEW_COURSE_COMPLETE );
        }
        break;

        case MENU_DOWNLOAD:
        {
          if(_courseSearchDlg == null)
            _courseSearchDlg = new CourseSearchDialog();
          
          _courseSearchDlg.findCourse(this, onSearchComplete );          
        }
        break;

        default:
        {
          result = false;
        }
        break;
      }

      return result;
  }

  /**
   * Keeps its own _items reference for getView, while the rows counted come from ArrayAdapter's
   * internal list filled by setData; both must hold the same courses in the same order.
   */
  private class CoursesAdapter extends ArrayAdapter<CourseRecord> 
  {
      private ArrayList<CourseRecord> _items;
      private LayoutInflater         _inflater;

      public CoursesAdapter(Context context, int textViewResourceId, ArrayList<CourseRecord> items) {
              super(context, textViewResourceId);
              _items = items;
              _inflater = (LayoutInflater)getSystemService( LAYOUT_INFLATER_SERVICE );
      }

      public void setData(ArrayList<CourseRecord> items ) 
      {
       try
       {
          Log.d("IG", "updating course records");
          // A null list throws at the size check after clear(), so the adapter ends up empty and
          // the exception is only logged.
          _items = items; 
          clear();
          for (int n = 0; n < _items.size(); n++) 
            add( _items.get(n) );
         
           notifyDataSetChanged();
       }
       catch(Exception e)
      {
       Log.e("IG","RoundActivity::setData exception " + e.getMessage()); 
      }
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) 
      {
              View v = null;

              // Reuses a recycled row when the list offers one and inflates courses_row otherwise.
              if (convertView != null)
                      v = convertView;
              else
                      v = _inflater.inflate( R.layout.courses_row, null);

              try
              {
              	CourseRecord course = _items.get(position);
              	if (course != null) 
	              {
	                  ImageView iv = (ImageView) v.findViewById(R.id.course_img);
	                  if (iv != null)
	                  	iv.setImageResource(R.drawable.golf_start);
	
	                  TextView text = (TextView) v.findViewById(R.id.course_name);
	                  if (text != null)                  	
	                  	text.setText(course.getName());
	
	                  text = (TextView) v.findViewById(R.id.course_location);
	                  if (text != null)
	                  	text.setText(course.getCity() + ", " + course.getState() );               		
	
	                  text = (TextView) v.findViewById(R.id.course_phone);
	                  if (text != null)
	                  	text.setText(course.getPhone() );

	                  ImageView image = (ImageView)v.findViewById(R.id.course_gps);
	   				        if (image != null)
	   				        {
	   				          // A GPS id of 0 hides the icon; INVISIBLE rather than GONE keeps its
	   				          // space so rows stay aligned.
	   				          if(course.getGpsId() != 0)
	   				          {
	   				            image.setImageResource(R.drawable.satellite_reverse);
	   				            image.setVisibility(View.VISIBLE);
	   				          }
	   				          else
	   				            image.setVisibility(View.INVISIBLE);            
	   				        }
	              }
              }
              catch(Exception e)
              {
               Log.e("com.tellania.StartRoundActivity","CoursesAdapter:getView exception " + e.getMessage()); 
              }

              return v;
      }

  } 

  private void onRefresh()
  {
    // The toast appears on every refresh, including each reload after returning from another
    // activity.
    if(_courseList != null && _adapter != null)
    {
    	_adapter.setData(_courseList);
    	Toast.makeText(this, "Tap on a course to begin your round...", Toast.LENGTH_LONG).show();
    }
  }

  public final Runnable onRoundStartData = new Runnable() 
  {
    public void run()
    {
    	// Cancel and back both set the cancel flag, so no round is created and this activity stays
    	// open.
    	if(!_newRound.isDialogCancelled())
    	{
    	 	CourseRecord course = _newRound.getCourse();

	    	int   tees = _newRound.getPlayerTees();
	    	int startOn = _newRound.getStartOn();
	    	int scoring = _newRound.getScoring();
	    	int trackPuttsOption = _newRound.getTrackPuttsOption();
	    	
	    	// create the new round
	    	RoundRecord roundRecord = new RoundRecord();

	    	roundRecord.setDbId(0);
	    	roundRecord.setCourseId(course.getCourseId());
	    	Date now = new Date();
        roundRecord.setStartTime( now.getTime() );
        roundRecord.setEndTime(0);
        // Maps the start-on spinner position to a zero-based start hole: 0 gives hole 0, 1 gives
        // 9, and 2 or more give position minus one, so position 1 later sends currentHole 10 and
        // position 3 sends currentHole 3.
        int startHole = 0;
	    	if(startOn > 1)
	        startHole = startOn-1;
	      else if(startOn == 1)
	        startHole = 9;
	        
        roundRecord.setStartedFrom((byte)startHole);
        
        // Value 2 in the options mask is set when scoring position 1 was chosen, and bit 0 when
        // the length unit property is 1; both together give 3.
        byte opt = 0;
        if(scoring == 1)
        	opt = 2;
        	
        // check the global option to see if metric or english units are being used
        if(IgolfGlobals.getDatabase().properties.getLengthIn() == 1 )
          opt |= 0x0001;
      
        roundRecord.setOptionsMask(opt);
        // The round, tee and course are published globally before the next activity starts, and
        // the course is set before its GPS data is loaded.
        IgolfGlobals.setCurrentRound(roundRecord);
        IgolfGlobals.setCurrentDefaultTeeIndex(tees);
        IgolfGlobals.setCurrentCourse(course);

        // get the GPS locations for the course
        CourseUtil.loadCurrentCourseGps();
        
        // store the chosen tee in bits 1-3 of the course mask
        long mask = course.getMask();
        // The AND mask clears only bits 1-3 and keeps bit 0 and all higher bits; for example mask
        // 0x1F with tee 2 gives 0x11, then 0x11 | 0x4 = 0x15.
        mask = mask & 0xfffffffffffffff1L;
        mask |= (tees << 1);
        course.setMask(mask);
        IgolfGlobals.getDatabase().courses.saveRecord(course);
        
        // now launch the add players activity
        // which will prompt the player to add their players and tee order 
        Intent i = new Intent(StartRoundActivity.this, AddPlayersActivityNew.class);
        // The receiving activity gets a one-based hole number.
        i.putExtra("currentHole", startHole+1);
        i.putExtra("trackPuttsOption", trackPuttsOption );
        i.putExtra("FIRSTTIMEUSE", _firstTimeUse );
        
        StartRoundActivity.this.startActivity(i);        
        // Finishing removes the course list from the back stack once the round has been handed
        // off.
        finish();

 		}
    }
	};

  public final Runnable onSearchComplete = new Runnable() 
  {
    public void run()
    {
      // Any result other than SUCCESS is ignored without a message.
      if(_courseSearchDlg.getResult() == CourseSearchDialog.SUCCESS )
      {
        ArrayList<String> lines = _courseSearchDlg.getSearchResult();
        String errorMsg = _courseSearchDlg.getErrorMessage();
        // Hits take priority over an error message, and a plain "no courses found" message is
        // shown only when there are neither.
        if(lines != null && lines.size() > 0 )
        {
        	Intent intent = new Intent( StartRoundActivity.this, SelectCourseToDownloadActivity.class);
          intent.putStringArrayListExtra("lines", lines);
        	// Request code 1 equals RESULT_DOWNLOAD_COMPLETE, so returning from the download
        	// screen reloads the course list.
        	startActivityForResult(intent, 1);
        }
        else if(errorMsg != null )
          if(errorMsg.equals(CourseUtil.NO_CRITERIA_ENTERED))
            Toast.makeText(StartRoundActivity.this, "You must select some criteria for searching...", Toast.LENGTH_LONG).show();
          else
            Toast.makeText(StartRoundActivity.this, "Error connecting to Tellania\n" + errorMsg + "\nPlease check your network connection", Toast.LENGTH_LONG).show();
        else
        	Toast.makeText(StartRoundActivity.this, L10n.getString(L10n.noCoursesFound), Toast.LENGTH_LONG).show();
      }
    }  
  };
  
  public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) 
  {
      menu.setHeaderTitle("Course");
      menu.add(0, MENU_EDIT_COURSE, 0, R.string.menu_item_edit);
      menu.add(0, MENU_CALL_COURSE, 0, R.string.menu_item_call_course);
  }
 
  public boolean onContextItemSelected(MenuItem item)
  {
	  	// info.position is only checked against -1; the course itself is chosen by the position
	  	// recorded on long press.
	  	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
      CourseRecord course = _courseList.get(_currentSelectiondlg);      		  	
      
	  	int position = info.position; 

	    switch(item.getItemId()) 
	    {
	    	case MENU_EDIT_COURSE:
	      {
	        // edit the course
        	if(position != -1)
	        {
	          Intent i = new Intent(getApplicationContext(), NewCourseActivity.class);
	          i.putExtra( "courseDBId", course.getDbId() ); 
	        	StartRoundActivity.this.startActivityForResult(i, StartRoundActivity.RESULT_EDIT_COURSE_COMPLETE );	            	
	        }	      	
	      }
	      break;	    	

	      case MENU_CALL_COURSE:
      {
          String coursePhone = course.getPhone();
          try 
          {
	        	// ACTION_DIAL opens the dialer with the number filled in without placing the call;
	        	// a device with no dialer only logs the failure.
	        	Intent intent  = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + coursePhone));
	        	startActivity(intent);
	        }
	        catch (ActivityNotFoundException activityException) 
	        {
	            Log.e("Tellania", "Call to course failed");
	        }
      }
      break;
	    }
	    // Returns false for every item, including the two handled above.
	    return false;
  }

  // reload the course list after a download, a new course or an edited course
  public void onActivityResult( int reqCode, int resultCode, Intent data )
  {
    super.onActivityResult(reqCode, resultCode, data);
    // resultCode and data are not checked, so even a cancelled return from any of the three
    // activities reloads the list.
    switch(reqCode)
    {
      case RESULT_DOWNLOAD_COMPLETE:
      case RESULT_EDIT_COURSE_COMPLETE:
    	case RESULT_NEW_COURSE_COMPLETE:
      {
    		if(_courseList != null)
    			_courseList.clear();
    		CourseUtil cu = new CourseUtil();
        _courseList = cu.loadCourseList();
        onRefresh();
      }
      break;
    }
  }


}
