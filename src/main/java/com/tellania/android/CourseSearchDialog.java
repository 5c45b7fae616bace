package com.tellania.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.tellania.android.free.R;
import com.tellania.data.PlayerRecord;
import com.tellania.gui.IgolfGlobals;

import java.util.ArrayList;

/**
 * CourseSearchDialog
 * Dialog to enter course search criteria and start the search.
 */
public class CourseSearchDialog
{
    public static final int   SUCCESS = 0;
    public static final int   UNKNOWN = -1;
    private int               _result;
    private Context           _context;
    private View              _view;
    AlertDialog               _searchDlg;
    private AlertDialog       _alertDlg;
    private ArrayList<String> _searchResult;
    private CourseSearchCriteria _criteria;
    private boolean           _running;
    private final Handler     _handler;
    private boolean           _cancel;
    private CourseUtil        _courseUtil;
    private Runnable          _runnable;
    private ProgressDialog    _progressDlg;
    private String            _errorMsg;
    private boolean           _criteriaSet;
    private String            _newEmailAddress;
    private boolean           _validEmailAddress;
    private boolean           _cancelSearch;
    
    /**
     * CourseSearchDialog()
     * Constructor method.
     */
    public CourseSearchDialog()
    {
        _result = UNKNOWN;
        _running = false;
        _handler = new Handler();
        _cancel = false;
        _criteria = new CourseSearchCriteria();
        _courseUtil = new CourseUtil();
        _searchResult = null;
        _runnable = null;
        _progressDlg = null;
        _errorMsg = null;
        _criteriaSet = false;
        _validEmailAddress = false;
        _cancelSearch = false;
    }
    
    /**
     * setCriteria(CourseSearchCriteria criteria)
     * Method to set the search criteria.
     */
    public void setCriteria(CourseSearchCriteria criteria)
    {
        _criteriaSet = true;
        _criteria = criteria;
    }
    
    /**
     * getResult()
     * Method to return the result code.
     */
    public int getResult()
    {
        return (_result);
    }
    
    /**
     * getSearchResult()
     * Method to return the search result.
     */
    public ArrayList<String> getSearchResult()
    {
        return _searchResult;
    }
    
    /**
     * getErrorMessage()
     * Method to return the error message.
     */
    public String getErrorMessage()
    {
        return _errorMsg;
    }
    
    /**
     * getCriteria()
     * Method to return the search criteria.
     */
    public CourseSearchCriteria getCriteria()
    {
        return _criteria;
    }
    
    /**
     * isRunning()
     * Method to return running state.
     */
    public boolean isRunning()
    {
        return _running;
    }
    
    /**
     * isDialogCancelled()
     * Method to return cancel state.
     */
    public boolean isDialogCancelled()
    {
        return _cancel;
    }
    
    /**
     * findCourse(Activity context, Runnable runnable)
     * Method to show the course search dialog.
     */
    public void findCourse(final Activity context, final Runnable runnable)
    {
        _running = true;
        _errorMsg = null;
        boolean needEmail = false;
        _cancelSearch = false;
        // save context
        _runnable = runnable;
        _context = context;
        // inflate layout
        LayoutInflater inflater = context.getLayoutInflater();
        _view = inflater.inflate(R.layout.course_search_dlg, null);	
        IgolfGlobals.getCurrentRound();
        PlayerRecord ownerRecord = IgolfGlobals.getDatabase().players.getPlayerById(1);
        if (TextUtils.isEmpty(ownerRecord.getPlayerEmail()))
        {
        	// we have to grab the email address from the user
            needEmail = true;
        }
        else
        {
        	setOwnerEmailInCriteria(ownerRecord);
        }
        final Spinner maxCountSP = (Spinner)_view.findViewById(R.id.max_courses);
        if (_criteriaSet)
        {
            Resources res = context.getResources();
            EditText tv = (EditText)_view.findViewById(R.id.course_name);
            if (tv != null)
                tv.setText(_criteria._courseName);
            tv = (EditText)_view.findViewById(R.id.city_name);
            if (tv != null)
                tv.setText(_criteria._city);
            _criteria._city = _criteria._city.trim();
            Spinner sp = (Spinner)_view.findViewById(R.id.states);
            if (sp != null)
                sp.setSelection(_criteria._stateIndex);
            sp = (Spinner)_view.findViewById(R.id.countries);
            if (sp != null)
                sp.setSelection(_criteria._countryIndex);
            if (maxCountSP != null)
                maxCountSP.setSelection(_criteria._maxNumCoursesIndex);
        } // criteria set
        // init max courses spinner
        if (maxCountSP != null && !_criteriaSet)
            maxCountSP.setSelection(2);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(_view);
        builder.setTitle(R.string.course_search_title);
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog)
            {
                if (_running)
                {
                    _result = UNKNOWN;
                    _running = false;
                    // user cancelled
                    _cancel = true;
                    // go to next stage
                    _handler.post(runnable);
                }
            } // onCancel
        });
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int id)
            {
                Spinner sp;
                Spinner cntrysp;
                Resources res = context.getResources();
                // make sure the user sees that we are working on it 
                _progressDlg = ProgressDialog.show(context, "", context.getText(R.string.please_wait), true);
                // user selected search so success (even if no courses found) 
                _result = SUCCESS;
                // save course name and let CourseUtil check if name is valid
                EditText tv = (EditText)_view.findViewById(R.id.course_name);
                _criteria._courseName = tv.getText().toString();
                _criteria._courseName = _criteria._courseName.trim();
                tv = (EditText)_view.findViewById(R.id.city_name);
                _criteria._city = tv.getText().toString();
                _criteria._city = _criteria._city.trim();
                // get the state
                sp = (Spinner)_view.findViewById(R.id.states);
                _criteria._state = sp.getSelectedItem().toString();
                _criteria._state = _criteria._state.trim();
                // save the state index
                _criteria._stateIndex = sp.getSelectedItemPosition();
                // get the country
                cntrysp = (Spinner)_view.findViewById(R.id.countries);
                int selectedCntry = cntrysp.getSelectedItemPosition();
                _criteria._countryIndex = selectedCntry;
                if (selectedCntry == 0)
                {
                    // first entry uses its displayed text
                    _criteria._country = cntrysp.getSelectedItem().toString();
                }
                else
                {
				    // country array code
                    String curCountries[] = res.getStringArray(R.array.country_abbr_array);
                    _criteria._country =  curCountries[selectedCntry];
                }
                _criteria._courseName = _criteria._courseName.trim();
                sp = (Spinner)_view.findViewById(R.id.max_courses);
                if (sp != null)
                {
                    String maxStr = (String)sp.getSelectedItem();
                    int maxVal = 0;
                    if (maxStr != null && maxStr.length() != 0)
                        maxVal = Integer.valueOf(maxStr);
                    _criteria._maxNumCourses = maxVal;
                    _criteria._maxNumCoursesIndex = sp.getSelectedItemPosition();
                } // maximum courses spinner
                // save the search criteria so we can reuse the same search at next search
                IgolfGlobals.saveSearchCriteria(_criteria);
                _courseUtil.searchForCourses(_criteria, context, onSearchComplete);
            } // onClick
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
                _result = UNKNOWN;
                _running = false;
                // user cancelled
                _cancel = true;
                // go to next stage
                _handler.post(runnable);
                dialog.cancel();
            } // onClick
        });
        // show the search dialog
        _searchDlg = builder.create();
        _searchDlg.show();
        // do we need to grab the email address
        if (needEmail)
            onAlertWithEditText("Enter owner's email address", "", onEmailEntered);
    } // findCourse
    
    /**
     * onAlertWithEditText(String alertTitle, String defaultText, Runnable onEmailEntered)
     * Method to put up an edit text dialog.
     */
    private void onAlertWithEditText(String alertTitle, String defaultText, final Runnable onEmailEntered)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(_context);  
        final EditText input = new EditText(_context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        _newEmailAddress = defaultText; 
        input.setText(_newEmailAddress);
        alert.setView(input);  
        alert.setTitle(alertTitle);
        alert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int whichButton)
            { 
               String value = input.getText().toString().trim();
               if (value != null && value.length() > 0)
               {
            	  _newEmailAddress = value;
            	  if(Patterns.EMAIL_ADDRESS.matcher(value).matches())
            	  {  
                      _validEmailAddress = true;
                      InputMethodManager imm = (InputMethodManager)_context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                      imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                      dialog.cancel();
            	  }
            	  else
            	  {
            		  _validEmailAddress = false;
            		  Toast.makeText(_context, "Invalid email address format", Toast.LENGTH_LONG).show();
            	  }
               }
               else
               {
                   _validEmailAddress = false;
           		   Toast.makeText(_context, "Invalid email address format", Toast.LENGTH_LONG).show();
               }
               _handler.post(onEmailEntered);
            }
        });
        _alertDlg = alert.create();
        // handle back button click
        _alertDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {     
            @Override        
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
            {    
                boolean rc = false;
            	// back button was pressed
                if (keyCode == KeyEvent.KEYCODE_BACK)
                { 
                   _alertDlg.dismiss();
                   _cancelSearch = true;
                   _handler.post(onEmailEntered);
                   rc = true;
                }
                return (rc);
            }        
        });
        _alertDlg.setCancelable(false);
        _alertDlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                input.selectAll();
                InputMethodManager imm = (InputMethodManager)_context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
             }
          });
        _alertDlg.show();
    }
    
    private void setOwnerEmailInCriteria(PlayerRecord ownerRecord)
    {
    	_criteria._ownerEmailAddress = ownerRecord.getPlayerEmail();
    	String playerNameParts[] = ownerRecord.getPlayerName().trim().split(" ");
    	if (!TextUtils.isEmpty(playerNameParts[0]))
    	{
    		_criteria._firstName = playerNameParts[0];
    		_criteria._lastName = "";
    		for (int idx=1; idx<playerNameParts.length; idx++)
    		{
    			if (!TextUtils.isEmpty(playerNameParts[idx]))
    				_criteria._lastName += playerNameParts[idx] + " ";
    		}
    		// still the empty literal when no last name parts were added
    		if ("" != _criteria._lastName)
    			_criteria._lastName = _criteria._lastName.trim();
    		else
    			_criteria._lastName = null;
    	}
    }
    
    public final Runnable onSearchComplete = new Runnable() {
        public void run() {
        	// get rid of the progress bar if it is still around
        	if (_progressDlg != null)
        		_progressDlg.dismiss();
            _searchResult = _courseUtil.getSearchResult();
            _errorMsg = _courseUtil.getErrorMsg();
            // no longer running
            _running = false;
            // notify the caller
            _handler.post(_runnable);
        } // run
    };
    
    /**
     * onEmailEntered
     * Method to handle email address entered from alert dialog.
     */
    public final Runnable onEmailEntered = new Runnable() {
        public void run()
        {
        	// user pressed back on the email alert
        	if (_cancelSearch)
        	{
        		// dismiss outer alert dialog
        		_searchDlg.cancel();
        	} // cancel search
        	else
        	{
	        	// get the email address saved from user
	        	if (_validEmailAddress)
	        	{
	            	// save player info so we know who the owner is
	            	PlayerRecord playerRec = IgolfGlobals.getDatabase().players.getPlayerById(1);
	            	playerRec.setPlayerEmail(_newEmailAddress);
	            	IgolfGlobals.getDatabase().players.saveRecord(playerRec);
	            	// now set the owner's email address in the search criteria
	            	setOwnerEmailInCriteria(playerRec);
	        	}
	        	else
	        	{
	        		// redo the email dialog because we don't have the email address
	    	        onAlertWithEditText("Enter owner's email address",  _newEmailAddress, onEmailEntered);
	        	}
        	} // cancel not detected
        } // run
    };

}
// class CourseSearchDialog
