/*
 * Shows the app's settings screen and keeps the framework's shared preferences in step with the
 * values held in the database properties. For each setting, onCreate compares the
 * shared-preferences value with the database value and copies the database value over when they
 * differ, then refreshes the list. It then sets a summary and installs a change listener that
 * writes the new value to the database, saves it and updates the summary. The server address is
 * kept only in shared preferences and is checked with a host lookup before it is accepted. The
 * About entry opens a dialog built from the package version. When IgolfGlobals returns no
 * database, the screen loads from its resource but gets no summaries or listeners.
 */
package com.tellania.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.tellania.android.free.R;
import com.tellania.gui.IgolfGlobals;
import com.tellania.storage.Database;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class PreferencesScreen extends PreferenceActivity {
	
	/**
	 * Taken from IgolfGlobals in onCreate; every change listener reads and saves through this
	 * field.
	 */
	private Database _database = null;
	private String _aboutStr = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	addPreferencesFromResource(R.layout.preferences_screen);
   	
    	_database = IgolfGlobals.getDatabase();
    	if(_database != null) {
    		
    		// Distance preferences
    		final Preference distance = findPreference("Distance");
    		SharedPreferences sharedSettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    		String currentValue = sharedSettings.getString("Distance", "0");
    		// List values are stored as strings, defaulting to "0" when the key is absent. A
    		// non-numeric string makes parseInt throw NumberFormatException, and the result is
    		// narrowed to short.
    		short nvalue = (short)Integer.parseInt(currentValue);
    		short value = _database.properties.getLengthIn();
   			// The database value wins. For example, if shared preferences hold "0" while the
   			// database holds 1, shared preferences become "1", the list shows that value and the
   			// summary reads Meters.
   			if(nvalue != value) {
   				// synchronize the preference value with the stored setting
   				value = _database.properties.getLengthIn();
   				SharedPreferences.Editor editor = sharedSettings.edit();
   				editor.putString("Distance", Integer.toString(value));
   				editor.commit();
   				((ListPreference)distance).setValue(Integer.toString(value));
   				PreferenceScreen preferenceScreen = getPreferenceScreen();
   				// notifyDataSetChanged redraws the rows so they show the value just written.
   				BaseAdapter adapter = (BaseAdapter)preferenceScreen.getRootAdapter();
   				adapter.notifyDataSetChanged();
 			}
   			
   			String summaryString = "Yards";
	        // 0 shows Yards; any other value shows Meters.
	        if(value != 0) {
	        	summaryString = "Meters";
	        }
	        distance.setSummary(summaryString);

    		distance.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			    	// The new value arrives as the chosen entry value string. Returning true lets
			    	// the framework also store it in shared preferences, so both stores end up
			    	// holding the same value.
			    	_database.properties.setLengthIn((short)Integer.parseInt(newValue.toString()));
			    	_database.saveProperties();
			    	String summaryString = "Yards";
			        if(_database.properties.getLengthIn() != 0) {
			        	summaryString = "Meters";
			        }
			        distance.setSummary(summaryString);
			        return(true);
			    }
    		});

           	// Show running totals preferences
    		final CheckBoxPreference runningTotals = (CheckBoxPreference)findPreference("Show Running Totals");
    		// isChecked reflects the value in shared preferences. Any mismatch is corrected
    		// through the checkbox's own editor and setChecked.
    		boolean existingValue = runningTotals.isChecked();
   			if(existingValue != _database.properties.getShowRunningTotals()) {
   				// synchronize the preference value with the stored setting
   				existingValue = _database.properties.getShowRunningTotals();
   				SharedPreferences.Editor editor = runningTotals.getEditor();
   				editor.putBoolean("Show Running Totals", existingValue);
   				editor.commit();
   				runningTotals.setChecked(existingValue);
 			}
   			summaryString = "Disabled";
	        if(existingValue) {
	        	summaryString = "Enabled";
	        }
	        runningTotals.setSummary(summaryString);
    		
   			runningTotals.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			    	// A non-Boolean value changes nothing, but returning true still lets the
			    	// framework keep it.
			    	if(newValue instanceof Boolean) {
			    		Boolean booleanValue = (Boolean) newValue;
			    		_database.properties.setShowRunningTotals(booleanValue);
			    		_database.saveProperties();
			    		String summaryString = "Disabled";
			    		if(_database.properties.getShowRunningTotals()) {
			    			summaryString = "Enabled";
			    		}
			    		runningTotals.setSummary(summaryString);
			    	}
			    	return true;
			    }
    		});
    		
    		// Stableford scoring preferences
    		final CheckBoxPreference stablefordScoring = (CheckBoxPreference)findPreference("Stableford Scoring");
    		// existingValue is reused here for the Stableford setting, with the same correction
    		// and summary steps as running totals.
    		existingValue = stablefordScoring.isChecked();
   			if(existingValue != _database.properties.getStablefordScoring()) {
   				// synchronize the preference value with the stored setting
   				existingValue = _database.properties.getStablefordScoring();
   				SharedPreferences.Editor editor = stablefordScoring.getEditor();
   				editor.putBoolean("Stableford Scoring", existingValue);
   				editor.commit();
   				stablefordScoring.setChecked(existingValue);
 			}
   			summaryString = "Disabled";
	        if(existingValue) {
	        	summaryString = "Enabled";
	        }
	        stablefordScoring.setSummary(summaryString);
			
    		stablefordScoring.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			    	if(newValue instanceof Boolean) {
			    		Boolean booleanValue = (Boolean) newValue;
			    		_database.properties.setStablefordScoring(booleanValue);
			    		_database.saveProperties();
			    		String summaryString = "Disabled";
			    		if(_database.properties.getStablefordScoring()) {
			    			summaryString = "Enabled";
			    		}
  			    		stablefordScoring.setSummary(summaryString);
			    	}
			    	return true;
			    }
    		});

    		// Ringed Score preferences
    		final Preference ringedScore = findPreference("Ringed Score");
    		SharedPreferences ringedSettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    		currentValue = ringedSettings.getString("Ringed Score", "0");
    		nvalue = (short)Integer.parseInt(currentValue);
    		value = _database.properties.getRingedScoreValue();
   			// Corrected in the same way as Distance: 0 shows "Double Bogey" and any other value
   			// shows "Bogey".
   			if(nvalue != value) {
   				// synchronize the preference value with the stored setting
   				value = _database.properties.getRingedScoreValue();
   				SharedPreferences.Editor editor = ringedSettings.edit();
   				editor.putString("Ringed Score", Integer.toString(value));
   				editor.commit();
   				PreferenceScreen preferenceScreen = getPreferenceScreen();
   				BaseAdapter adapter = (BaseAdapter)preferenceScreen.getRootAdapter();
   				adapter.notifyDataSetChanged();
 			}
   			
   			summaryString = "Double Bogey";
	        if(value != 0) {
	        	summaryString = "Bogey";
	        }
   			ringedScore.setSummary(summaryString);

    		ringedScore.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			    	// The same parse and short narrowing as Distance apply, so a non-numeric entry
			    	// value throws NumberFormatException.
			    	_database.properties.setRingedScoreValue((short)Integer.parseInt(newValue.toString()));
			    	_database.saveProperties();
			    	String summaryString = "Double Bogey";
			        if(_database.properties.getRingedScoreValue() != 0) {
			        	summaryString = "Bogey";
			        }
	  		        ringedScore.setSummary(summaryString);
			        return(true);
			    }
    		});
    		
    		// Date format preferences
    		final Preference dateFormat = findPreference("Date Format");
    		SharedPreferences dateSettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    		currentValue = dateSettings.getString("Date Format", "0");
    		nvalue = (short)Integer.parseInt(currentValue);
    		value = _database.properties.getDateFormat();
   			// Corrected in the same way: 0 shows MM/DD/YY and any other value shows DD/MM/YY.
   			if(nvalue != value) {
   				// synchronize the preference value with the stored setting
   				value = _database.properties.getDateFormat();
   				SharedPreferences.Editor editor = dateSettings.edit();
   				editor.putString("Date Format", Integer.toString(value));
   				editor.commit();
   				PreferenceScreen preferenceScreen = getPreferenceScreen();
   				BaseAdapter adapter = (BaseAdapter)preferenceScreen.getRootAdapter();
   				adapter.notifyDataSetChanged();
 			}
   			
   			summaryString = "MM/DD/YY";
	        if(value != 0) {
	        	summaryString = "DD/MM/YY";
	        }
   			dateFormat.setSummary(summaryString);

    		dateFormat.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			    	_database.properties.setDateFormat((short)Integer.parseInt(newValue.toString()));
			    	_database.saveProperties();
			    	String summaryString = "MM/DD/YY";
			        if(_database.properties.getDateFormat() != 0) {
			        	summaryString = "DD/MM/YY";
			        }
	  		        dateFormat.setSummary(summaryString);
			        return(true);
			    }
    		});
    		
    		// Currency format preferences
    		final Preference currencyFormat = findPreference("Currency Symbol");
    		SharedPreferences currencySettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    		// Defaults to "$" when unset. contentEquals compares the text, and the database string
    		// wins on any mismatch.
    		String currencySymbol = currencySettings.getString("Currency Symbol", "$");
   			if(!currencySymbol.contentEquals(_database.properties.getCurrencySymbol())) {
   				// synchronize the preference value with the stored setting
   				currencySymbol = _database.properties.getCurrencySymbol();
   				SharedPreferences.Editor editor = currencySettings.edit();
   				editor.putString("Currency Symbol", currencySymbol);
   				editor.commit();
   				PreferenceScreen preferenceScreen = getPreferenceScreen();
   				BaseAdapter adapter = (BaseAdapter)preferenceScreen.getRootAdapter();
   				adapter.notifyDataSetChanged();
 			}
	        // The summary is always taken from the database, so it matches the stored symbol even
	        // before the change listener has run.
	        currencyFormat.setSummary(_database.properties.getCurrencySymbol());

    		currencyFormat.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			    	// Any string is accepted, including an empty one, and is saved as it is.
			    	_database.properties.setCurrencySymbol(newValue.toString());
			    	_database.saveProperties();
	  		        currencyFormat.setSummary(_database.properties.getCurrencySymbol());	  		           
			        return(true);
			    }
    		});
    		
    		// Desktop Address preferences
    		final Preference addressSettings = findPreference("Desktop Address");
    		final SharedPreferences addressPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    		// Read once in onCreate. Later rejections fall back to this value when the key has no
    		// stored value.
    		final String currentAddressValue = addressPrefs.getString("Desktop Address", "");
    		if((currentAddressValue != null) && (currentAddressValue.length() != 0)) {
	  		    addressSettings.setSummary(currentAddressValue);
    		}

    		addressSettings.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			    	boolean bResult = true;
	  		        try
	  		        {
	  		        	InetAddress serverAddress = InetAddress.getByName(newValue.toString());
	  		        	if( (newValue.toString().length() == 0) ||
	  		        		(!serverAddress.isLoopbackAddress() &&
	  		        			!serverAddress.isMulticastAddress() &&
	  		        			!serverAddress.isAnyLocalAddress()) )
	  		        	{
	  		        		addressSettings.setSummary(newValue.toString());
	  		        	}
	  		        	else
	  		        	{
	  		        		// if error leave preference value untouched
		  		    		SharedPreferences.Editor editor = addressPrefs.edit();
		  		       		// Rewrites the value already stored, and returning false tells the
		  		       		// framework not to store the rejected value.
		  		       		editor.putString("Desktop Address", addressPrefs.getString("Desktop Address", currentAddressValue));
	  		       			editor.commit();
		  		    		Toast.makeText(getApplicationContext(),
		  		    				"Invalid server name or ip address specified",
		  		    				Toast.LENGTH_LONG).show();
		  		    		bResult = false;
	  		        	}
	  		        }
	  		        catch(UnknownHostException e)
	  		        {
	  		        	// if error leave preference value untouched
	  		    		SharedPreferences.Editor editor = addressPrefs.edit();
	  		       		// Reached when the name cannot be resolved. The same restore-and-warn
	  		       		// steps apply, so the stored value stays as it was.
	  		       		editor.putString("Desktop Address", addressPrefs.getString("Desktop Address", currentAddressValue));
	  		       		editor.commit();
	  		    		Toast.makeText(getApplicationContext(),
	  		    				"Invalid server name or ip address specified",
	  		    				Toast.LENGTH_LONG).show();
	  		    		e.printStackTrace();
	  		    		bResult = false;
	  		        }
	  		        
			        return bResult;
			    }
    		});

    		// About preferences
    		PackageManager pm;
            try {
                pm = getPackageManager();
                PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
                
                // The About text is assembled once, from fixed lines plus the package's
                // versionName.
                _aboutStr = "FairwayPro(R)";
                _aboutStr += "\nVersion " + pi.versionName;
                _aboutStr += " (free)";
                _aboutStr += "\nCopyright (C) 2012-2013";
                _aboutStr += "\nFairwayPro, Inc.";
                _aboutStr += "\nAll Rights Reserved";
                _aboutStr += "\nFairwayPro is a registered trademark of FairwayPro, Inc.";
                _aboutStr += "\n\nwww.fairwaypro.example";
                
                final Preference about = findPreference("About");
        		about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        		            public boolean onPreferenceClick(Preference pref) {
        		            	AlertDialog.Builder dlg = new AlertDialog.Builder(PreferencesScreen.this);
        		            	String aboutText = PreferencesScreen.this.getText(R.string.menu_item_about).toString();
        		            	dlg.setTitle(aboutText);
        		            	dlg.setMessage(_aboutStr);
        		            	dlg.setNegativeButton(R.string.button_ok,
        		            			new DialogInterface.OnClickListener() {
        		            				public void onClick(DialogInterface dialog, int id) {
        		            					dialog.cancel();
        		            				}
        		            	});
        		            	dlg.show();
        		            	return true;
        		            }
        		        });		
            } catch (PackageManager.NameNotFoundException e) {
                // When the package cannot be found, no click listener is installed, so tapping
                // About does nothing.
                e.printStackTrace();
            }	
    	}	
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

}
