/*
 * Stores, sorts, searches for and deletes golf course records. Stored courses are read through the
 * global database and sorted by name, ignoring case. An online search posts a form-encoded request
 * on a background thread and keeps the response lines that follow a "***BEGIN" header.
 * loadCourseList(Context, lines) turns those lines into course records. searchForCourses clears
 * _searchResult and _errorMsg, then posts the caller's Runnable through _handler, so it runs on
 * the thread that created this object; that Runnable then reads getSearchResult and getErrorMsg.
 */
package com.tellania.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.tellania.data.CourseRecord;
import com.tellania.data.GpsRecord;
import com.tellania.gui.IgolfGlobals;
import com.tellania.storage.Database;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CourseUtil {
	public static String NO_CRITERIA_ENTERED = "NO_CRITERIA";
	/**
	 * Set when a parsed line is exactly "MOREFOUND"; it decides which prompt record ends the
	 * parsed list.
	 */
	boolean _bMoreFound = false;
	/**
	 * Created on the thread that builds this object; search callbacks are posted back to that
	 * thread through it.
	 */
	private final Handler _handler = new Handler();
	ArrayList<String> _searchResult = null;
	/**
	 * Set true by the worker thread once the request has ended, whether it succeeded or failed.
	 */
	boolean _done = false;
	private ProgressDialog _progressDlg = null;
	private String _errorMsg = null;

	public ArrayList<String> getSearchResult() {
			return _searchResult;
	}

	public String getErrorMsg() {
		return _errorMsg;
	}

	/**
	 * Returns null when there is no database. Otherwise it returns the stored list, or a new empty
	 * list if the store returned null, sorted by name.
	 */
	public ArrayList<CourseRecord> loadCourseList() {
		ArrayList<CourseRecord> courseList = null;
		Database db = IgolfGlobals.getDatabase();
		if (db != null) {
			courseList = IgolfGlobals.getDatabase().courses.getCourseList();
			if (courseList == null) {
				courseList = new ArrayList<CourseRecord>();
			}
			CourseRecordComparableByName cmpCourses = new CourseRecordComparableByName();
			Collections.sort(courseList, cmpCourses);
		}
		return courseList;
	}
	/**
	 * Parses lines shaped "id,Name-City,State;flag". For example, "123,Pine
	 * Valley-Springfield,IL;y" gives online id "123", name "Pine Valley", city "Springfield",
	 * state "IL" and online GPS on.
	 */
	public ArrayList<CourseRecord> loadCourseList(Context context,
			ArrayList<String> lines) {
		 ArrayList<CourseRecord> courseList = new ArrayList<CourseRecord>();
		for (String line : lines) {
			int comma = line.indexOf(",");
			int semicolon = line.indexOf(";");
			// Only lines with a comma before a semicolon, neither at position 0, are parsed as
			// records; other lines, such as the MOREFOUND marker, skip this branch.
			if (comma > 0 && semicolon > 0 && semicolon > comma) {
				CourseRecord course = new CourseRecord();
				try {
					course.setOnlineDBId(line.substring(0, comma));
					String rawCourse = line.substring(comma + 1, semicolon);
					if (rawCourse.length() != 0) {
						// Name-City,State
						int dash = rawCourse.indexOf("-");
						comma = rawCourse.indexOf(",");
						// A name that starts with a dash (dash at 0) skips field parsing and is
						// reported below as an invalid record.
						if (dash != 0 && dash < comma) {
							course.setName(rawCourse.substring(0, dash));
							course.setCity(rawCourse.substring(dash + 1, comma));
							// State is everything after the comma, so a trailing comma gives an
							// empty state.
							if (comma < rawCourse.length()) {
								course.setState(rawCourse.substring(comma + 1));
							}
						}
						// A 'y' or 'Y' right after the semicolon marks the course as having GPS
						// data online.
						if (semicolon + 1 < line.length()
								&& (line.charAt(semicolon+1)=='y'
						  	   ||   line.charAt(semicolon+1)=='Y')) {
							course.setOnlineGPS(true);
						}
						if (dash != 0){
							courseList.add(course);
						}else{
							Toast.makeText(context,
									"Invalid Course Record: " + line,
									Toast.LENGTH_LONG).show();
							Log.d("IG","Bad Course Name: " + line);
						}
					}
				} catch (Exception e) {
					// Any failure while parsing drops only this line: a toast and a log entry
					// report it, and the loop continues.
					Toast.makeText(context,
							"Invalid Course Record: " + line,
							Toast.LENGTH_LONG).show();
					Log.d("IG",e.getMessage() + " " + line);
				}
			}
			if (line.contentEquals("MOREFOUND")) {
				_bMoreFound = true;
			}
		}
		// Sorting runs before the prompt record is appended, so that record always ends the list.
		try{
			CourseRecordComparableByName cmpCourses = new CourseRecordComparableByName();
			Collections.sort(courseList, cmpCourses);
		}catch(Exception e){
			Log.d("CourseUtil","exception sorting courses" + e.getMessage()); 
		}
		// Exactly one prompt record, with no online id, is appended, so the returned list is never
		// empty.
		if (_bMoreFound) {
			CourseRecord course = new CourseRecord();
			course.setName("More courses found...");
			course.setCity("Select to refine search criteria");
			courseList.add(course);
		}else{
				CourseRecord course = new CourseRecord();
				course.setName("Search again...");
				course.setCity("Select to search again");
				courseList.add(course);
		}
		return courseList;
	}

	/**
	 * Copies 18 hole locations from the GPS record whose id matches the current course's GPS id.
	 * Returns false when that id is 0 or no record is found.
	 */
	public static boolean loadCurrentCourseGps() {
		boolean result = false;
		CourseRecord curCourse = IgolfGlobals.getCurrentCourse();
		if (curCourse.getGpsId() != 0) {
			GpsRecord gpsData = IgolfGlobals.getDatabase().gps
					.getRecordById(curCourse.getGpsId());
			if (gpsData != null) {
				for (int hole = 0; hole < 18; hole++) {
					curCourse.setHoleLocation(hole, gpsData.holes[hole]);
				}
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Compares by name, ignoring case; any exception, such as a null name, is logged and the pair
	 * counts as equal.
	 */
	public class CourseRecordComparableByName implements
			Comparator<CourseRecord> {
		@Override
		public int compare(CourseRecord lhs, CourseRecord rhs) {
			int result = 0;

			try {
				String lhsName = lhs.getName();
				String rhsName = rhs.getName();
				result = lhsName.compareToIgnoreCase(rhsName);
			} catch (Exception e) {
				Log.d("CourseUtil", "exception in compare" + e.getMessage());
			}
			return result;
		}
	}
	
	public void searchForCourses(final CourseSearchCriteria criteria,
			Context context, final Runnable r) {
		_searchResult = null;
		_done = false;
		_errorMsg = null;

		// Counts as "no criteria" only when name and city are empty and both state and country
		// start with "All". No request is sent, and the callback is posted at once with
		// NO_CRITERIA_ENTERED.
		if (criteria._courseName != null
				&& criteria._courseName.length() == 0
				&& criteria._city != null && criteria._city.length() == 0
				&& criteria._state != null && criteria._state.startsWith("All")
				&& criteria._country != null
				&& criteria._country.startsWith("All")) {
			_errorMsg = NO_CRITERIA_ENTERED;
			if (r != null) {
				_handler.post(r);
			}
	    } else {
			Thread thread = new Thread() {
				public void run() {
					OutputStreamWriter wr = null;
					BufferedReader rd = null;
					try {
						URL url = new URL(
								"https://www.courses.example/coursesDb/findCoursesAndroidWithEmail.asp");
						StringBuffer request = new StringBuffer();
						request.append("CourseName=");
						String courseName = URLEncoder.encode(
								criteria._courseName, "UTF-8");
						// URLEncoder turns spaces into '+', which becomes %20 here: "Pine Valley"
						// becomes "Pine+Valley", then "Pine%20Valley".
						courseName = courseName.replaceAll("[+]", "%20");
						request.append(courseName);
						request.append("&city=");
						String city = URLEncoder.encode(criteria._city,
								"UTF-8");
						city = city.replaceAll("[+]", "%20");
						request.append(city);
						String state = criteria._state;
						// A state starting with "All" is sent as an empty parameter, while a
						// country starting with "All" is left out entirely.
						if (!state.startsWith("All")) {
							state = URLEncoder.encode(state, "UTF-8");
							state = state.replaceAll("[+]", "%20");
						} else {
							state = "";
						}
						request.append("&state=");
						request.append(state);
						String country = criteria._country;
						if (!country.startsWith("All")) {
							request.append("&country=");
							country = URLEncoder.encode(country, "UTF-8");
							country = country.replaceAll("[+]", "%20");
							request.append(country);
						}
						request.append("&gps=y");
						request.append("&MaxCourses=");
						request.append(Integer
								.toString(criteria._maxNumCourses));
						// The email is added only when it is non-empty, but the first and last
						// names are added whenever they are non-null, even if empty.
						if (criteria._ownerEmailAddress != null && criteria._ownerEmailAddress.length()>0) {
							request.append("&emailAddress=");
						    String emailAddress = URLEncoder.encode(criteria._ownerEmailAddress, "UTF-8");
						    emailAddress = emailAddress.replaceAll("[+]", "%20");
							request.append(emailAddress);
						}
						if (criteria._firstName!= null) {
							request.append("&firstName=");
						    String firstName = URLEncoder.encode(criteria._firstName, "UTF-8");
						    firstName = firstName.replaceAll("[+]", "%20");
							request.append(firstName);
						}
						if (criteria._lastName!= null) {
							request.append("&lastName=");
						    String lastName = URLEncoder.encode(criteria._lastName, "UTF-8");
						    lastName = lastName.replaceAll("[+]", "%20");
							request.append(lastName);
						}
						URLConnection conn = url.openConnection();
						conn.setRequestProperty("User-Agent",
								"TellaNia for Android");
						// Enabling output makes the connection send the body, so the request goes
						// out as a POST.
						conn.setDoOutput(true);
						wr = new OutputStreamWriter(conn
								.getOutputStream());
						wr.write(request.toString());
						wr.flush();
						rd = new BufferedReader(
								new InputStreamReader(conn.getInputStream()));
						// Set to an empty list before reading, so a reply without the "***BEGIN"
						// header gives an empty list, not null; the header line is not stored.
						_searchResult = new ArrayList<String>();
						String line = rd.readLine();
						if (line != null && line.startsWith("***BEGIN")) {
							while ((line = rd.readLine()) != null) {
								_searchResult.add(line);
							}
						}
					} catch (Exception e) {
						// An exception's message may be null; the caller then sees neither an
						// error message nor result lines.
						_errorMsg = e.getMessage();
					} finally {
						try { if (wr != null) wr.close(); } catch (Exception e) { }
						try { if (rd != null) rd.close(); } catch (Exception e) { }
					}
					// Runs after the finally block on both success and failure, so the callback is
					// always posted once the request ends.
					_done = true;
					if (r != null) {
						_handler.post(r);
					}
				}
			};
			thread.start();
		}
	}
	
	/**
	 * Deletes the course's GPS record first, when its GPS id is non-zero, and then the course
	 * record by database id.
	 */
	public static void deleteCourse(CourseRecord courseRecord) {
		if (0 != courseRecord.getGpsId()) {
			IgolfGlobals.getDatabase().gps.deleteRecord(
				courseRecord.getGpsId());
		}
	    IgolfGlobals.getDatabase().courses.deleteRecord(
			courseRecord.getDbId());
    }

}
