/*
 * Creates and opens the SQLite store for golf course data and reads a sorted course list from it.
 * onCreate builds five tables from one generated script, which is split on semicolons and run one
 * statement at a time inside a transaction. onUpgrade drops the same five tables and rebuilds
 * them, discarding stored rows. getCourses runs its query through a custom cursor factory, so the
 * result comes back as a CoursesCursor with getters for the named columns.
 */
package com.tellania.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;

import com.tellania.data.CourseRecord;

public class TellaNiaDatabase extends SQLiteOpenHelper 
{
  private static final String NAME = "TellaNia";
  /**
   * Raising VERSION makes the helper call onUpgrade on databases created with a lower version.
   */
  private static final int VERSION = 1;

  private final Context context;

  public TellaNiaDatabase(Context context) 
    { 
    super(context,NAME,null,VERSION); 
    this.context = context;
    }

  @Override public void onCreate(SQLiteDatabase db) 
    {
    db.beginTransaction();

    try 
       {
       // Splitting is enough because no generated statement contains a semicolon inside a value;
       // the piece after the last "; " is blank and execSQL skips it.
       execSQL(db,coursesTablesSQL().split(";"));  // create courses tables
       // This is reached only when every statement ran; a SQLiteException skips it, so
       // endTransaction rolls back and the exception is swallowed, leaving no tables.
       db.setTransactionSuccessful();
       } 
    catch(SQLiteException e) 
       {
       }
    finally 
       {
       db.endTransaction();
       } 
    }

  @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    { 
    // drop all tables and create them again
    String[] tables = {"courses","tees","holes","holeLocations","locations"};

    // IF EXISTS lets the drop succeed on a database where a table was never created.
    for(String table : tables) db.execSQL("DROP TABLE IF EXISTS " + table);
    onCreate(db); 
    }

  public CoursesCursor getCourses(CoursesCursor.SortBy sort) 
  {
  // Only the enum's constants can be appended, so the ORDER BY column is always name or city.
  String query = CoursesCursor.QUERY + sort.toString();
  SQLiteDatabase db = this.getReadableDatabase();
  // The cast holds because the Factory passed here builds every cursor as a CoursesCursor.
  CoursesCursor cursor = (CoursesCursor) db.rawQueryWithFactory(new CoursesCursor.Factory(),query,null,null);
  // The return value is not kept, so on an empty table the cursor comes back with count 0 and
  // positioned before any row.
  cursor.moveToFirst();
  return cursor;
  }

public void execSQL(SQLiteDatabase db,String[] sql) 
  {
  for(String s : sql) 
     {
     s = s.trim();
     // Blank fragments, such as the whitespace after the final semicolon, are not executed.
     if(s.length() > 0) db.execSQL(s);
     }
  }

public static void deleteRow(SQLiteDatabase db,String table, long rowId) throws SQLiteException 
  {
  // A rowId of 0 deletes nothing; any other id is bound as a parameter to the id match.
  if(rowId != 0) db.delete(table,"id=?",new String[] {Long.toString(rowId)});
  }

private static String coursesTablesSQL() 
  {
  StringBuffer cmd = new StringBuffer();

  cmd.append("CREATE TABLE courses(");
  cmd.append("id INTEGER PRIMARY KEY AUTOINCREMENT");
  cmd.append(",name TEXT");
  cmd.append(",city TEXT");
  cmd.append(",state TEXT");
  cmd.append(",country TEXT");
  cmd.append(",phone TEXT");
  cmd.append(",mask INTEGER");
  cmd.append(",modified INTEGER");

  // Adds tee1 through tee5 and loc1 through loc18 as integer columns on each course row.
  for(int tee = 1;tee <= 5;tee++) { cmd.append(",tee"); cmd.append(tee); cmd.append(" INTEGER"); }
  for(int hole = 1;hole <= 18;hole++) { cmd.append(",loc"); cmd.append(hole); cmd.append(" INTEGER"); }

  cmd.append("); ");

  cmd.append("CREATE TABLE tees(");
  cmd.append("id INTEGER PRIMARY KEY AUTOINCREMENT");
  cmd.append(",name TEXT");
  cmd.append(",totalPar INTEGER");
  cmd.append(",m_slope INTEGER");
  cmd.append(",m_rating INTEGER");
  cmd.append(",w_slope INTEGER");
  cmd.append(",w_rating INTEGER");

  // Adds hole1 through hole18 as integer columns.
  for(int hole = 1;hole <= 18;hole++) { cmd.append(",hole"); cmd.append(hole); cmd.append(" INTEGER"); }

  cmd.append("); ");

  cmd.append("CREATE TABLE holes(");
  cmd.append("id INTEGER PRIMARY KEY AUTOINCREMENT");
  cmd.append(",par INTEGER");
  cmd.append(",length INTEGER");
  cmd.append(",handicap INTEGER");
  cmd.append("); ");

  cmd.append("CREATE TABLE holeLocations(");
  cmd.append("id INTEGER PRIMARY KEY AUTOINCREMENT");
  cmd.append(",back INTEGER");
  cmd.append(",center INTEGER");
  cmd.append(",front INTEGER");
  cmd.append(",m100 INTEGER");
  cmd.append(",m150 INTEGER");
  cmd.append(",m200 INTEGER");
  cmd.append(",dogleg INTEGER");
  // Adds three column pairs: obj1 and olabel1, obj2 and olabel2, obj3 and olabel3.
  for(int obj = 1;obj <= 3;obj++)
     { 
     cmd.append(",obj"); cmd.append(obj); cmd.append(" INTEGER"); 
     cmd.append(",olabel"); cmd.append(obj); cmd.append(" TEXT");
     }
  cmd.append("); ");

  cmd.append("CREATE TABLE locations(");
  cmd.append("id INTEGER PRIMARY KEY AUTOINCREMENT");
  cmd.append(",lat REAL");
  cmd.append(",lng REAL");
  cmd.append(",alt REAL");
  cmd.append(",nsat INTEGER");
  cmd.append("); ");

  return(cmd.toString());
  }

public static class CoursesCursor extends SQLiteCursor 
  {
  public enum SortBy { name, city }

  private static final String QUERY = "SELECT id, name, city FROM courses ORDER BY ";

  private static class Factory implements SQLiteDatabase.CursorFactory 
    {
      @Override
      public Cursor newCursor(SQLiteDatabase db,SQLiteCursorDriver driver,String editTable,SQLiteQuery query) 
         {
         return new CoursesCursor(db, driver, editTable, query);
         }
      }

  private CoursesCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,SQLiteQuery query) 
    {
    super(db,driver,editTable,query);        
    }

  /**
   * Each call looks up its column by name, and getColumnIndexOrThrow throws
   * IllegalArgumentException if the query did not select that column.
   */
  public long getId()    { return getLong(getColumnIndexOrThrow("id")); }
  public String getName() { return getString(getColumnIndexOrThrow("name")); }
  public String getCity()  { return getString(getColumnIndexOrThrow("city")); }

  public CourseRecord getCourse() 
    {
    CourseRecord course = new CourseRecord();

    return course;
    } 
  }
}
