package com.tellania.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellania.android.free.R;
import com.tellania.data.CourseRecord;
import com.tellania.data.TeeRecord;
import com.tellania.gui.FormatStrings;
import com.tellania.gui.IgolfGlobals;
import com.tellania.gui.L10n;
import com.tellania.storage.Database;

/**
 *  Activity class for course creation/editing.
 *
 */
public class NewCourseActivity extends Activity 
{    
    private View _view = null;
    private String _courseName = null;
  
    private int  _selectedTees = 0;
    private String _tees1Name = null;
    private String _tees2Name = null;
    private String _tees3Name = null;
    private String _tees4Name = null;
    private String _tees5Name = null;
  
    private EditText    _nameET = null;
    private EditText    _phoneET = null;
    private EditText    _cityET = null;
    private EditText    _stateET = null;
    private EditText    _countryET = null;
    private EditText    _teesET = null;
    private EditText    _parET = null;
    private EditText    _mensRatingET = null;
    private EditText    _mensSlopeET = null;
    private EditText    _womensRatingET = null;
    private EditText    _womensSlopeET = null;
    
    private CheckBox  _yardsCB = null;
    private CheckBox  _metersCB = null;
      
    private Spinner   _teesChoice = null;
    
    private CourseRecord _courseRecord = null;
    private int       _teeIndex = 0;
    private long      _dbId = 0;
    
    // 0 = yards, 1 = meters
    private int        _distanceChoice = 0;
    
    private boolean   _newCourse = true;
    
    private static final int MENU_TEE_DETAILS = Menu.FIRST; 
    
    private static final int RESULT_TEE_DETAILS_COMPLETE = 1001;
    private TeeDetailsDialog _teeDetailsDlg = null;
    
    /**
     * Constructor.
     */
    public NewCourseActivity() 
    {
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Must be called before setContentView; the window rejects feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.new_course_screen);
        
        _view = findViewById(R.id.layout_root); 
        
        //--------------------------------------------------------------------
        //  set up the title bar
        //--------------------------------------------------------------------
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.new_course_title);    
 
        Intent intent = getIntent();
        // A missing extra gives 0, which means a new course; any other id switches the screen to
        // edit mode.
        _dbId = intent.getLongExtra("courseDBId", 0);
        if (_dbId != 0)
        {
          _newCourse = false;
        }
        
        if (!_newCourse)
        {
          TextView tv = (TextView)findViewById(R.id.new_course_subtitle);
          if (tv != null)
          {
            tv.setText(R.string.edit_course);
          }
        }
        
        //--------------------------------------------------
        //  get the view items
        //--------------------------------------------------
        _nameET = (EditText)_view.findViewById(R.id.course_name);
        _phoneET = (EditText)_view.findViewById(R.id.phone_text);
        _cityET = (EditText)_view.findViewById(R.id.city_text);
        _stateET = (EditText)_view.findViewById(R.id.state_text);
        _countryET = (EditText)_view.findViewById(R.id.country_text);
        _parET = (EditText)_view.findViewById(R.id.par_text);
        _mensRatingET = (EditText)_view.findViewById(R.id.mens_rating_text);
        _mensSlopeET = (EditText)_view.findViewById(R.id.mens_slope_text);
        _womensRatingET = (EditText)_view.findViewById(R.id.womens_rating_text);
        _womensSlopeET = (EditText)_view.findViewById(R.id.womens_slope_text);
        _teesChoice = (Spinner)_view.findViewById(R.id.tee_name_list);
        _teesET = (EditText)_view.findViewById(R.id.tee_name_text);
        _yardsCB = (CheckBox)_view.findViewById(R.id.Yards_check);
        _metersCB = (CheckBox)_view.findViewById(R.id.Meters_check);
        
        //--------------------------------------------------
        //  set up the distance checkboxes
        //--------------------------------------------------
        Database database = IgolfGlobals.getDatabase();
        if (database != null)
        {
          // The stored length setting starts the checkboxes of a new course: 0 means yards and any
          // other value means meters.
          _distanceChoice = database.properties.getLengthIn();
        }
        
        if ((_yardsCB != null) && (_metersCB != null))
        {
          if (_distanceChoice == 0)
          {
            _yardsCB.setChecked(true);
            _metersCB.setChecked(false);
          }
          else
          {
            _yardsCB.setChecked(false);
            _metersCB.setChecked(true);
          }
          
          // Each box clears the other, so the two are never both checked by a click.
          // _distanceChoice is what writeCourse reads, not the box states.
          _yardsCB.setOnClickListener(new View.OnClickListener() 
          {
            public void onClick(View v) 
            {
              _distanceChoice = 0;
              _metersCB.setChecked(false);
            }
          });
          
          _metersCB.setOnClickListener(new View.OnClickListener() 
          {
            public void onClick(View v) 
            {
              _distanceChoice = 1;
              _yardsCB.setChecked(false);
            }
          });          
        }
        
        //--------------------------------------------------
        //  set up the tee name UI
        //--------------------------------------------------
        _selectedTees = 0;
        if (_teesChoice != null)
        {
          _teesChoice.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
          {
            // Order matters here. The name field and copyTee both act on the previously selected
            // tees, so they must run before _selectedTees takes the new position. Otherwise the
            // edits would land in the newly selected tee record.
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) 
            {
              if (_teesET != null)
              {
                String teeName = _teesET.getText().toString();
                
                // update the local record for the tees
                switch (_selectedTees)
                {
                  case 0:
                    _tees1Name = teeName;
                    break;
                  case 1:
                    _tees2Name = teeName;
                    break;
                  case 2:
                    _tees3Name = teeName;
                    break;
                  case 3:
                    _tees4Name = teeName;
                    break;
                  case 4:
                    _tees5Name = teeName;
                  default:
                    break;
                }    
              }
              
              // Saves the on-screen par, ratings and slopes into the tee record being left.
              copyTee();
              
              // new tees selected
              _selectedTees = position;
              
              // Stays empty when the newly selected tees have no cached name yet.
              String tmpStr = "";
              
              // get the tees name
              switch (_selectedTees)
              {
                case 0:
                  if (_tees1Name != null)
                  {
                    tmpStr = _tees1Name;
                  }
                  break;
                case 1:
                  if (_tees2Name != null)
                  {
                    tmpStr = _tees2Name;
                  }
                  break;
                case 2:
                  if (_tees3Name != null)
                  {
                    tmpStr = _tees3Name;
                  }
                  break;
                case 3:
                  if (_tees4Name != null)
                  {
                    tmpStr = _tees4Name;
                  }
                  break;
                case 4:
                  if (_tees5Name != null)
                  {
                    tmpStr = _tees5Name;
                  }
                  break;
                default:
                  break;
              }  
              
              if (_teesET != null)
              {
                _teesET.setText(tmpStr);
              }
              
              // Refills every tee field from the new record, including the name field just set
              // above.
              loadTee();
            }

            public void onNothingSelected(AdapterView<?> parent) 
            {
            }
          });
        }

        //--------------------------------------------------
        //  set up the Done button
        //--------------------------------------------------
        Button doneBtn = (Button) findViewById(R.id.new_course_done);
        if (doneBtn != null)
        {
          doneBtn.setOnClickListener(new View.OnClickListener() 
          {
            public void onClick(View v) 
            {
              // The screen only closes when validation passes. On failure saveCourse has already
              // shown an alert, and the user stays on the form.
              if (saveCourse())
              {
                setResult(RESULT_OK);
                finish();
              } 
            }
          });
        }
        
        Button cancelBtn = (Button) findViewById(R.id.new_course_cancel);
        if (cancelBtn != null)
        {
          cancelBtn.setOnClickListener(new View.OnClickListener() 
          {
            public void onClick(View v) 
            {
              setResult(RESULT_CANCELED);
              finish();
            }
          });
        }
        
        //--------------------------------------------------
        //  clear out the course record
        //--------------------------------------------------
        _teeIndex = 0;
        // Always starts from a blank record. An edited course is then filled in from the database
        // by its id.
        _courseRecord = new CourseRecord();
                
        //--------------------------------------------------
        //  if we have a DB id, then load it up
        //--------------------------------------------------
        if (_dbId > 0)
        {
          _courseRecord.setDbId(_dbId);
          IgolfGlobals.getDatabase().courses.loadRecord(_courseRecord);          
          // An edited course keeps its own unit, bit 0 of its mask, whatever the preference.
          _distanceChoice = _courseRecord.testMaskBits(1L) ? 1 : 0;
          _yardsCB.setChecked(_distanceChoice == 0);
          _metersCB.setChecked(_distanceChoice == 1);
        }
        
        // Fills the form from the record, blank or loaded, and then shows the tees at index 0.
        loadItems();
      
        onRefresh();
    }
       
    //------------------------------------------------------------------------
    //  Method:     loadItems
    //  Purpose:    Load the item windows.
    //  Parameters: None.
    //  Returns:    Nothing.
    //------------------------------------------------------------------------ 
    private void loadItems()
    {
      //--------------------------------------------------
      //  load all items
      //--------------------------------------------------
      if (_nameET != null) 
      {
        _nameET.setText(_courseRecord.getName());
      }
      
      // Places the cursor at the start of the text.
      _nameET.setSelection(0);
      
      if (_cityET != null) 
      {
        _cityET.setText(_courseRecord.getCity());
      }    

      _cityET.setSelection(0);
      
      if (_stateET != null) 
      {
        _stateET.setText(_courseRecord.getState());
      } 
      
      if (_countryET != null) 
      {
        _countryET.setText(_courseRecord.getCountry());
      }  
      
      _countryET.setSelection(0);
      
      if (_phoneET != null) 
      {
        _phoneET.setText(_courseRecord.getPhone());
      }      
      
      _phoneET.setSelection(0);
      
      loadTee();
    }
    
    //------------------------------------------------------------------------
    //  Method:     loadTee
    //  Purpose:    Load the tee data.
    //  Parameters: None.
    //  Returns:    Nothing.
    //------------------------------------------------------------------------
    private void loadTee()
    {
      //--------------------------------------------------
      //  load the tees data (index 0 = men, 1 = women)
      //--------------------------------------------------
      TeeRecord teeRecord = _courseRecord.teeRecords[_selectedTees];
      
      // Shows the tee record at _selectedTees, which must be in 0..4 to match the spinner
      // positions and name slots.
      if (_teesET != null) 
      {
        _teesET.setText(teeRecord.getName());
      }
      
      if (_parET != null) 
      {
        _parET.setText(Integer.toString(teeRecord.getTotalPar()));
      }
      
      if (_mensRatingET != null) 
      {
        // Ratings are stored as fixed-point values. The text written here must stay readable by
        // stringToFixed in copyTee.
        _mensRatingET.setText(FormatStrings.fixedToString(teeRecord.getRating(0), 4));
      }
      
      if (_mensSlopeET != null) 
      {
        // Slopes go through intToString here and stringToInt in copyTee, so they round-trip as
        // whole numbers.
        _mensSlopeET.setText(FormatStrings.intToString(teeRecord.getSlope(0), 3));
      }
      
      if (_womensRatingET != null) 
      {
        _womensRatingET.setText(FormatStrings.fixedToString(teeRecord.getRating(1), 4));
      }   
      
      if (_womensSlopeET != null) 
      {
        _womensSlopeET.setText(FormatStrings.intToString(teeRecord.getSlope(1), 3));
      }      
    }

    //------------------------------------------------------------------------
    //  Method:     writeCourse
    //  Purpose:    Write the course data to the course record.
    //  Parameters: None.
    //  Returns:    Nothing.
    //------------------------------------------------------------------------
    private void writeCourse()
    {
      //--------------------------------------------------
      //  write the course data
      //--------------------------------------------------
      if (_nameET != null) 
      {
        // Each field is copied only when its view was found; otherwise the record keeps its loaded
        // value.
        _courseRecord.setName(_nameET.getText().toString());
      }
      
      if (_cityET != null) 
      {
        _courseRecord.setCity(_cityET.getText().toString());
      }
      
      if (_stateET != null) 
      {
        _courseRecord.setState(_stateET.getText().toString());
      }
      
      if (_countryET != null) 
      {
        _courseRecord.setCountry(_countryET.getText().toString());
      }      

      if (_phoneET != null) 
      {
        _courseRecord.setPhone(_phoneET.getText().toString());
      }
      
      // Only bit 0 changes and the other bits are kept. For example, a mask of 6 becomes 7 for
      // meters, and 7 becomes 6 for yards.
      long  mask = _courseRecord.getMask();
      
      // bit 0 of the mask is set when distances are in meters
      if (_distanceChoice == 0)
      {
        mask &= ~1L;
      }
      else
      {
        mask |= 1L;
      }
      
      _courseRecord.setMask(mask);
      
      //--------------------------------------------------
      //  write the tee data
      //--------------------------------------------------
      copyTee();

      //--------------------------------------------------
      //  update the database
      //--------------------------------------------------
      _dbId = _courseRecord.getDbId();
      // The whole record, including the tee just copied, is written in one save.
      IgolfGlobals.getDatabase().courses.saveRecord(_courseRecord);
      // Read again after the save, so _dbId follows the record's id as it stands after saving.
      _dbId = _courseRecord.getDbId();
    }

    //------------------------------------------------------------------------
    //  Method:     copyTee
    //  Purpose:    Copy the tee data to the course record.
    //  Parameters: None.
    //  Returns:    Nothing.
    //------------------------------------------------------------------------
    private void copyTee()
    {
      //--------------------------------------------------
      //  get the tee record
      //--------------------------------------------------
      TeeRecord teeRecord = _courseRecord.teeRecords[_selectedTees];
      
      // Writes into the tee record at the current _selectedTees. It assumes all six tee views were
      // found, since none is checked for null here.
      teeRecord.setName(_teesET.getText().toString());
      // Empty or non-numeric text becomes whatever FormatStrings.stringToInt returns for it.
      teeRecord.setTotalPar(FormatStrings.stringToInt(_parET.getText().toString()));
      teeRecord.setRating(0, 
          FormatStrings.stringToFixed(_mensRatingET.getText().toString()));
      teeRecord.setSlope(0, FormatStrings.stringToInt(_mensSlopeET.getText().toString()));
      teeRecord.setRating(1, FormatStrings.stringToFixed(_womensRatingET.getText().toString()));
      teeRecord.setSlope(1, FormatStrings.stringToInt(_womensSlopeET.getText().toString()));
    }
    
    //------------------------------------------------------------------------
    //  Method:     onBackPressed
    //  Purpose:    Do the appropriate thing if the back button is pressed.
    //  Parameters: None.
    //  Returns:    Nothing.
    //------------------------------------------------------------------------
    @Override
    public void onBackPressed() 
    {
      super.onBackPressed();
    }

    //------------------------------------------------------------------------
    //  Method:     onCreateOptionsMenu
    //  Purpose:    Create the option menu items.
    //  Parameters: Menu for the controller.
    //  Returns:    whether or not the option menu was created properly.
    //------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
      // A single item that opens the tee details for the current tees.
      menu.add(0, MENU_TEE_DETAILS, 0, R.string.menu_item_tee_details);
      
      return(true);
    }

    //------------------------------------------------------------------------
    //  Method:     onOptionsItemSelected
    //  Purpose:    Handle the select of an option menu itme.
    //  Parameters: Menu item selected.
    //  Returns:    Whether or not we handled the option menu item selection.
    //------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId())
        {
          case MENU_TEE_DETAILS:
            onTeeDetails();
            handled = true;
            break;
            
          default:
            break;
        }

        return handled;
    }
    
    //------------------------------------------------------------------------
    //  Method:     onActivityResult
    //  Purpose:    Handle the results of a nested activity call.
    //  Parameters: Request code, result code and result data.
    //  Returns:    Nothing.
    //------------------------------------------------------------------------
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) 
    {
      super.onActivityResult(reqCode, resultCode, data);
    }
    
    //------------------------------------------------------------------------
    //  Method:     onTeeDetails
    //  Purpose:    Save the course and launch the tee details dialog. 
    //  Parameters: None.
    //  Returns:    Nothing.
    //------------------------------------------------------------------------      
    public void onTeeDetails()
    {
      // The course is validated and saved first, so the dialog gets the stored record. If
      // validation fails, only the alert appears and no dialog opens.
      if (saveCourse())
      {
        _teeDetailsDlg = new TeeDetailsDialog();
        int distanceType = 0;
        // Bit 0 of the mask marks meters, the same bit that writeCourse sets from _distanceChoice.
        if (_courseRecord.testMaskBits(1L))
        {
          distanceType = 1;
        }
        
        _teeDetailsDlg.showTeeDetails(_newCourse, _courseRecord, _selectedTees, 
            _courseRecord.getTeeName(_selectedTees),
            distanceType, this, onTeeDetailsComplete);
      }
    }
    
    //------------------------------------------------------------------------
    //  Method:     saveCourse
    //  Purpose:    Save the course if the course and tee names are valid.
    //  Parameters: None.
    //  Returns:    Whether or not the course is valid.
    //------------------------------------------------------------------------
    public boolean saveCourse()
    {
      boolean result = false;
     
      // The course name is checked first. When both names are empty, only the course name alert is
      // shown.
      if (isValidCourseName())
      {
        if (isValidTeeName())
        {
          writeCourse();
          result = true;
        }
        else
        {
          // The alert only explains the failure; nothing is saved and the form keeps its text.
          final AlertDialog.Builder dlg = new AlertDialog.Builder(this);
          String title = "Cannot save";
          dlg.setTitle(title);
          dlg.setMessage(L10n.getString(L10n.teeNameRequired));
          dlg.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() 
          {
            public void onClick(DialogInterface dialog, int id) 
            {
              dialog.cancel();
            }
          });
          
          dlg.show();
        }
      }
      else
      {
        final AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        String title = "Cannot save";
        dlg.setTitle(title);
        dlg.setMessage(L10n.getString(L10n.courseNameRequired));
        dlg.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() 
        {
          public void onClick(DialogInterface dialog, int id) 
          {
            dialog.cancel();
          }
        });
        
        dlg.show(); 
      }

      return result;
    }
    
    //------------------------------------------------------------------------
    //  Method:     isValidCourseName
    //  Purpose:    Check the course name and see if it passes validity
    //              checks. 
    //  Parameters: None.
    //  Returns:    Whether or not the course is valid.
    //------------------------------------------------------------------------
    public boolean isValidCourseName()
    {
      boolean result = false;      
      if (_nameET != null)
      {
        // Only emptiness is checked, so a name of just spaces passes. The text is also kept in
        // _courseName.
        _courseName = _nameET.getText().toString();
        if (_courseName.length() > 0)
        {
          result = true;
        }
      }
      
      return result;
    }

    //------------------------------------------------------------------------
    //  Method:     isValidTeeName
    //  Purpose:    Test the tee name to see if they entered a valid tee name. 
    //  Parameters: None.
    //  Returns:    Whether or not the tee name is valid.
    //------------------------------------------------------------------------
    public boolean isValidTeeName()
    {
      boolean result = false;
      
      if (_teesET != null)
      {
        String teeName = _teesET.getText().toString();
        
        // The first tees only need their own name, which is cached here as well.
        if ((_selectedTees == 0) && (teeName.length() > 0))
        {
          _tees1Name = teeName;
          result = true;
        }
        else if ((_selectedTees > 0) && (_tees1Name.length() > 0) && (teeName.length() > 0))
        {
          result = true;
      
          switch (_selectedTees)
          {
            case 1:
              _tees2Name = teeName;
              break;
            case 2:
              _tees3Name = teeName;
              break;
            case 3:
              _tees4Name = teeName;
              break;
            case 4:
              _tees5Name = teeName;
            default:
              break;
          }      
        }        
      }
      
      return result;
    }
  
    //------------------------------------------------------------------------
    //  Method:     onTeeDetailsComplete
    //  Purpose:    Handle any tasks when the tee details dialog has 
    //              completed.
    //  Parameters: None.
    //  Returns:    Nothing.
    //------------------------------------------------------------------------      
    public final Runnable onTeeDetailsComplete = new Runnable() 
    {
      public void run() 
      {
        // Runs when the tee details dialog completes. The tee fields are reloaded, since OK may
        // have set the total par, and Done writes the fields back.
        loadTee();
      }    
    };
  
    //------------------------------------------------------------------------
    //  Method:     onRefresh
    //  Purpose:    Refresh the screen. 
    //  Parameters: None.
    //  Returns:    Nothing.
    //------------------------------------------------------------------------
    private void onRefresh()
    {
    }
}
