/*
 * Shows a list of golf courses built from the "lines" string list in the launching intent and lets
 * the user tap one to open the download screen for that course's online id. Rows whose name starts
 * with "More courses found" or "Search again" open the course search dialog instead, as does the
 * Search menu item. Search results come back through onSearchComplete, which rebuilds _courseList
 * and pushes it into the adapter through onRefresh. Any result from the download screen finishes
 * this activity. onRoundStartData turns a start-round dialog's choices into a new current round
 * and opens the add-players screen.
 */
package com.tellania.android;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class SelectCourseToDownloadActivity extends ListActivity
{
	private static final int MENU_SEARCH			= 1;
    private static final int RESULT_DOWNLOAD_COMPLETE = 1;
    
	private ArrayList<CourseRecord> _courseList = null;
	private CoursesAdapter _adapter;
	private int _currentSelectedIndex;
	private CourseSearchDialog _courseSearchDlg;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and the title layout
        // can only be set after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.courses_screen);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.courses_title);
        //hide banner ad space
		TextView tv = (TextView)findViewById(R.id.courses_ad_line);
		if (tv!=null)
			tv.setText("");
		//set title
		tv = (TextView)findViewById(R.id.courses_title);
		if (tv!=null)
			tv.setText(R.string.course_download_title);
		//hide add course button
		ImageButton ib = (ImageButton)findViewById(R.id.add_course);
		if (ib!=null)
			ib.setVisibility(View.GONE);
		
		// The course rows are parsed from the string lines that the launching activity put under
		// the "lines" extra.
		ArrayList<String> lines = getIntent().getStringArrayListExtra("lines");
		CourseUtil courseUtil = new CourseUtil();
		_courseList = courseUtil.loadCourseList(this, lines);
		_adapter = new CoursesAdapter(this, R.layout.courses_row, _courseList);
		setListAdapter(_adapter);
		ListView lv = getListView();	
        lv.setTextFilterEnabled(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
    		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    		{
       			// Placeholder rows are recognised only by the prefix of their name, so any text
       			// change in those entries must be matched here.
       			if (_courseList.get(position).getName().startsWith("More courses found"))
    			{
           			if (_courseSearchDlg==null)
        				_courseSearchDlg = new CourseSearchDialog();
        			// Saved criteria are put back into the dialog each time it opens, so a
        			// repeated search starts from the last values.
        			if (IgolfGlobals.searchCriteriaSaved)
        				_courseSearchDlg.setCriteria(IgolfGlobals.getSavedSearchCriteria());
            		_courseSearchDlg.findCourse(SelectCourseToDownloadActivity.this, onSearchComplete);
    			} 
       			else    			
       			if (_courseList.get(position).getName().startsWith("Search again"))
       			{
           			if (_courseSearchDlg==null)
        				_courseSearchDlg = new CourseSearchDialog();
        			if (IgolfGlobals.searchCriteriaSaved)
        				_courseSearchDlg.setCriteria(IgolfGlobals.getSavedSearchCriteria());
            		_courseSearchDlg.findCourse(SelectCourseToDownloadActivity.this, onSearchComplete);
       			}
    			else
    			{
                    Intent intent = new Intent(SelectCourseToDownloadActivity.this, CourseDownloadActivity.class);
                    // The download screen is keyed by the course's online database id, not by its
                    // local course id.
                    intent.putExtra("CourseId", _courseList.get(position).getOnlineDBId());
                    startActivityForResult(intent, RESULT_DOWNLOAD_COMPLETE);
    			}
    		}
        });    	
		registerForContextMenu(lv);
		// Fills the adapter, which was built empty, and shows the tap hint.
		onRefresh();
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
	    menu.add(0,MENU_SEARCH,0,R.string.search);	    
	    return true;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
    {
        boolean handled = false;
        // Only MENU_SEARCH is handled; for any other id this returns false, so the framework's
        // default handling still applies.
        switch (item.getItemId()) 
        {
        	case MENU_SEARCH:
    			if (_courseSearchDlg==null)
    				_courseSearchDlg = new CourseSearchDialog();
    			if (IgolfGlobals.searchCriteriaSaved)
    				_courseSearchDlg.setCriteria(IgolfGlobals.getSavedSearchCriteria());
        		_courseSearchDlg.findCourse(this, onSearchComplete);	
	    		handled = true;
	    		break;
	    }
        return handled;
    }
    
    // Called when an activity you launched exits, giving you the requestCode
    // you started it with, the resultCode it returned, and any additional data
    // from it. 
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) 
    {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) 
        {
        	// The activity finishes whenever the download screen returns, whatever resultCode it
        	// gives back.
        	case RESULT_DOWNLOAD_COMPLETE:
        		finish();
        		break;
        }
    } 

	
	private void onRefresh()
	{
		// Copies the current _courseList into the adapter's own storage. This must run after every
		// reassignment of _courseList, or the list would keep showing the old rows.
		_adapter.setData(_courseList);
		Toast.makeText(this, "Tap on the course you wish to download...", Toast.LENGTH_LONG).show();
	}
	
    /**
     * Rows are drawn from the _items reference, while the ArrayAdapter's internal list, filled by
     * setData, supplies the row count.
     */
    private class CoursesAdapter extends ArrayAdapter<CourseRecord>
    {
        private ArrayList<CourseRecord> _items;
        private LayoutInflater _inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             
        public CoursesAdapter(Context context, int textViewResourceId, ArrayList<CourseRecord> items)
        {
        	super(context,textViewResourceId);
        	_items = items;
        }
        
        public void setData(ArrayList<CourseRecord> items)
        {
        	try
        	{
	        	_items = items;
	            clear();
	            // For example, a list of 12 records is added one by one and the list is redrawn
	            // once at the end.
	            for (int n=0;n<_items.size();n++)
	            	add(_items.get(n));
	            notifyDataSetChanged();
        	} 
        	catch (Exception e)
        	{
        	}
        }
        
        /**
         * A recycled row view is reused when one is given. Any exception while filling it is
         * swallowed and the row is returned as it is.
         */
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            View v = convertView;
            if (v==null)
            	v = _inflater.inflate(R.layout.courses_row, null);
            try
            {
	            CourseRecord course = _items.get(position);
	            if (course!=null)
	            {
	            	TextView text = (TextView)v.findViewById(R.id.course_name);		
					if (text!=null)
						text.setText(course.getName());	            	
					text = (TextView)v.findViewById(R.id.course_location);		
					if (text!=null)
					{					
						// Placeholder entries carry their hint text in the city field, so it is
						// shown alone instead of as "city, state".
						if (course.getCity().startsWith("Select to refine") ||
							course.getCity().startsWith("Select to search"))
							text.setText(course.getCity());
						else
							text.setText(course.getCity() + ", " + course.getState());
					}
					text = (TextView)v.findViewById(R.id.course_phone);		
					if (text!=null)
						text.setText(course.getPhone());
					//gps image
	    			ImageView image = (ImageView)v.findViewById(R.id.course_gps);
	    			if (image!=null)
	    			{
		    			// The satellite icon is hidden with INVISIBLE rather than GONE, so rows
		    			// with and without it keep the same layout.
		    			if (course.getOnlineGPS())
		    			{
		    				image.setImageResource(R.drawable.satellite_reverse);
		    				image.setVisibility(View.VISIBLE);
		    			}	
		    			else
		    				image.setVisibility(View.INVISIBLE);
	    			}
	            }
            }
            catch (Exception e)
            {
            }
            return v;
        }
    };
    
    
    
    public final Runnable onSearchComplete = new Runnable()
    {
    	public void run()
    	{
        	// Only a SUCCESS result is handled. After that, a non-empty line list wins over an
        	// error message, and the "no courses found" text shows only when both are empty.
        	if (_courseSearchDlg.getResult()==CourseSearchDialog.SUCCESS) 
        	{
        		ArrayList<String> lines = _courseSearchDlg.getSearchResult();
        		String errorMsg = _courseSearchDlg.getErrorMessage();
            	if (lines!=null && lines.size()>0)
            	{
            		_courseList.clear();
            		CourseUtil courseUtil = new CourseUtil();
            		// A new list object replaces the field, so onRefresh has to hand it to the
            		// adapter.
            		_courseList = courseUtil.loadCourseList(SelectCourseToDownloadActivity.this, lines);
            		onRefresh();
            	}
            	else if (errorMsg!=null)
            	{
            		// An empty set of criteria is reported through the error message, compared
            		// against the CourseUtil.NO_CRITERIA_ENTERED constant.
            		if (errorMsg.equals(CourseUtil.NO_CRITERIA_ENTERED))
    					Toast.makeText(SelectCourseToDownloadActivity.this, "You must select some criteria for searching...", Toast.LENGTH_LONG).show();
            		else
            			Toast.makeText(SelectCourseToDownloadActivity.this, "Error connecting to Tellania\n" + errorMsg + "\nPlease check your network connection", Toast.LENGTH_LONG).show();
            	}
            	else
            		Toast.makeText(SelectCourseToDownloadActivity.this, L10n.getString(L10n.noCoursesFound), Toast.LENGTH_LONG).show();
        	}
    	}
    };
    
	StartRoundDialog _newRound = null;
	
	/**
	 * Runs after the start-round dialog closes and does nothing if the user cancelled it.
	 */
	public final Runnable onRoundStartData = new Runnable()
	{
		public void run()
		{           
			if (!_newRound.isDialogCancelled())
    		{
				CourseRecord course = _newRound.getCourse();
				int tees = _newRound.getPlayerTees();
				int startOn = _newRound.getStartOn();
				int scoring = _newRound.getScoring();
								
				RoundRecord roundRecord = new RoundRecord();
				// A database id of 0 marks the round as not yet stored, and an end time of 0 marks
				// it as still in progress.
				roundRecord.setDbId(0);
				roundRecord.setCourseId(course.getCourseId());
				Date now = new Date(); 
		    	long millisecs = now.getTime();
		    	roundRecord.setStartTime(millisecs);
		    	roundRecord.setEndTime(0);
				int startedFrom = 0;
				// The starting hole is stored as a zero-based index. For example, startOn 3 gives
				// 2, startOn 1 gives 9 (the back nine), and startOn 0 or below leaves 0.
				if (startOn>1)
					startedFrom = startOn-1;
				else if (startOn==1)
					startedFrom = 9;
				roundRecord.setStartedFrom((byte)startedFrom);
				// Bit value 2 flags the scoring mode when scoring is 1, and bit value 1 copies the
				// length unit setting. With both set, the mask is 3.
				byte optionsMask = 0;
				//strokes/stableford
				if (scoring==1)
					optionsMask |= (byte)2;
				//LengthIn
				if (IgolfGlobals.getDatabase().properties.getLengthIn()==1)
					optionsMask |= (byte)1;
				roundRecord.setOptionsMask(optionsMask);
				
				IgolfGlobals.setCurrentRound(roundRecord);
				IgolfGlobals.setCurrentDefaultTeeIndex(tees);
				IgolfGlobals.setCurrentCourse(course);
				
    			CourseUtil.loadCurrentCourseGps();
       			// Clearing with 0xFFFFFFFFFFFFFFF1 empties bits 1 to 3 and keeps bit 0 and bits 4
       			// and above. The tee index shifted left by one then fills that three-bit field, so
       			// tees 2 becomes 4, and indices 0 to 7 fit.
       			long mask = (course.getMask() & 0xFFFFFFFFFFFFFFF1L);
    			mask |= (long)(tees<<1);
    			course.setMask(mask);	    			
    			// The updated mask is saved so the chosen tee becomes the course's default next
    			// time.
    			IgolfGlobals.getDatabase().courses.saveRecord(course);
    			
    			Intent addPlayers = new Intent(SelectCourseToDownloadActivity.this, AddPlayersActivityNew.class);
   	  		    startActivity(addPlayers);
   	  		    
			    finish();
    		}
		}
	};

	

}
