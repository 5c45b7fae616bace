package com.tellania.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tellania.android.free.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *  Activity class for selecting clubs for a player.
 *
 */
public class PlayerClubsActivity extends Activity 
{
    /**
     * Holds the rows shown in the list; its positions match club_list entries shifted by one.
     */
    private ArrayAdapter<Club> _listAdapter;
    private ListView    _clubListView;
    private Club[]    _clubs;
    /**
     * Filled by nothing in this class; onOptionsItemSelected only logs its contents.
     */
    ArrayList<String> _checked = new ArrayList<String>();
  
    int  _playerId     = 0;
    String _playerName = null;
    int  _playerClubs  = 0;
    int  _playerIndex  = 0;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.player_clubs);
        
        //--------------------------------------------------------------------
        //  set up the title bar
        //--------------------------------------------------------------------
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.player_clubs_title);
    
        // The ad line is blanked on this screen.
        TextView tv = (TextView)findViewById(R.id.player_clubs_ad_line);
        if (tv != null)
        {
          tv.setText("");
        }

        Intent intent = getIntent();
                 
        _playerId     = intent.getIntExtra("playerId", 0);
        _playerName   = intent.getStringExtra("playerName");
        _playerClubs  = intent.getIntExtra("playerClubs", 0);
        // Defaults to -1 when missing. It is passed back unchanged so the caller can tell which
        // player row this result belongs to.
        _playerIndex  = intent.getIntExtra("position", -1);
     
        //--------------------------------------------------
        //  fill in player name
        //--------------------------------------------------
        TextView nameTV = (TextView)findViewById(R.id.player_name);
        if (nameTV != null)
        {
          nameTV.setText(_playerName);
        }
        
        //--------------------------------------------------------------------
        //  Here we add the listener to the listview
        //--------------------------------------------------------------------
        _clubListView = (ListView) findViewById(R.id.clubListView);
    
        // Tapping anywhere on a row toggles its club. The visible checkbox is synced through the
        // view holder that getView stored as the row's tag.
        _clubListView.setOnItemClickListener(
          new AdapterView.OnItemClickListener() 
          {
            public void onItemClick(AdapterView<?> parent, View item, final int position, long id) 
            {
              Club club = _listAdapter.getItem(position);
              club.toggleChecked();
              SelectViewHolder viewHolder = (SelectViewHolder) item.getTag();
              viewHolder.getCheckBox().setChecked(club.isChecked());
            }
          }
        );
              
        //--------------------------------------------------------------------
        //  Here we get last list displayed (before orientation change)
        //--------------------------------------------------------------------
        _clubs = (Club[]) getLastNonConfigurationInstance();
    
        //--------------------------------------------------
        //  create the list of clubs for the player
        //--------------------------------------------------
        int index = 1;
        ArrayList<Club> clubListArray = new ArrayList<Club>();
        
        String[] clubList = getResources().getStringArray(R.array.club_list);
        
        // no clubs stored yet: check them all
        if (_playerClubs == 0)
        {
          // A mask of 0 counts as "no clubs stored", so every bit is set and every club starts
          // checked.
          _playerClubs = 0xffffffff;
        }
        
        // Skips the first and last club_list entries. List position p therefore holds club_list[p
        // + 1] and clubValues[p + 1].
        for (index = 1; index < (clubList.length - 1); index++)
        {
          boolean   checkit = false; 
          // Each club value is a bit number in the mask. Java shifts an int by the count modulo
          // 32, so values must stay within 0..31 to map to distinct bits.
          if ((((1 << ShotTrackingDialog.clubValues[index]) & _playerClubs) != 0))
          {
            checkit = true;
          }
                  
          // The club keeps its bit number, its name for display and its starting check state.
          Club tmpClub = new Club(clubList[index], ShotTrackingDialog.clubValues[index], checkit);
          clubListArray.add(tmpClub);
        }
    
        if (_clubs != null)
        {
          clubListArray = new ArrayList<Club>(Arrays.asList(_clubs));
        }
    
        _listAdapter = new SelectClubsAdapter(this, clubListArray);
        _clubListView.setAdapter(_listAdapter);
  
        //--------------------------------------------------
        //  set up the Done button
        //--------------------------------------------------
        Button btnDone = (Button) findViewById(R.id.select_clubs_done);
        // Rebuilds the mask from scratch, so clubs not shown in the list never keep their old
        // bits.
        btnDone.setOnClickListener(new View.OnClickListener() 
        {
          public void onClick(View v) 
          {
            // integer of club bitmasks
            int _clubMask = 0;

            for (int i = 0; i < _listAdapter.getCount(); i++) 
            {
              Club clubs = _listAdapter.getItem(i);
              if (clubs._checked) 
              {
                // Uses i + 1 because adapter position i came from club_list index i + 1 in
                // onCreate.
                int bitmask = (1 << ShotTrackingDialog.clubValues[i + 1]);
                // Each checked club flips its bit. With distinct club values this is the same as
                // setting it, while two clubs sharing a value would cancel out.
                _clubMask ^= bitmask;
              }
            }
            
            // toggle the bit of club value 27
            _clubMask ^= (1 << ShotTrackingDialog.clubValues[27]);
            
            // A mask that comes out 0 here would read as "no clubs stored" the next time this
            // screen opens, and then every club would be checked.
            _playerClubs = _clubMask;
            
            //--------------------------------------------------
            //  send the data back to the calling activity
            //--------------------------------------------------
            Intent i = new Intent();
               
            // The result uses the same extra keys as the incoming intent.
            i.putExtra("playerId", _playerId);
            i.putExtra("playerClubs", _playerClubs);
            i.putExtra("position", _playerIndex);
        
            setResult(RESULT_OK, i);
            finish();
          }
        });
    }    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Adds no items of its own, so the case 1 branch below is only reached if some other code
        // adds an item with that id.
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
      switch (item.getItemId()) 
      {
        case 1:
          for (int i = 0; i < _checked.size(); i++) 
          {
            Log.d("pos : ", "" + _checked.get(i));
          }
          break;
      }  
      
      return super.onOptionsItemSelected(item);
    }

    /**
     * Here we return list set from the last time this activity was run. This
     * data will be accessed in onCreate method during orientation change.
     */
    @Override
    public Object onRetainNonConfigurationInstance() 
    {
      // Returns the club array that onCreate reads back with getLastNonConfigurationInstance.
      _clubs = new Club[_listAdapter.getCount()];
      for (int i = 0; i < _clubs.length; i++)
      {
        _clubs[i] = _listAdapter.getItem(i);
      }
      return _clubs;
    }
    
    /*
     * Here we create ArrayAdapter class for list view
     */
    static class SelectClubsAdapter extends ArrayAdapter<Club> 
    {
      private LayoutInflater inflater;

      public SelectClubsAdapter(Context context, List<Club> clubList) 
      {
        // Rows use player_clubs_row, and the adapter's default text goes into rowTextView.
        super(context, R.layout.player_clubs_row, R.id.rowTextView, clubList);

        // Cache the LayoutInflate to avoid asking for a new one each time.
        inflater = LayoutInflater.from(context);
      }

      /*
       * The convertView argument is a recycled row view with the same layout
       * as the one passed to the constructor, here R.layout.player_clubs_row.
       * The method is called for every item in the list each time it needs
       * to be redrawn (refreshing itself or scrolling into view). When
       * convertView is not null we reuse it, which saves a considerable
       * amount of time.
       */
      @Override
      public View getView(int position, View convertView, ViewGroup parent) 
      {
        View rowView = convertView;
        SelectViewHolder viewHolder = null;
        // Here we use a getView convertView if it is available
        Club club = getItem(position);

        if (rowView == null) 
        {
          // Inflated without a parent, so the list lays out the row when it is added.
          rowView = inflater.inflate(R.layout.player_clubs_row, null);
          TextView tv = (TextView) rowView.findViewById(R.id.rowTextView);
          CheckBox chBox = (CheckBox) rowView.findViewById(R.id.CheckBox01);
          viewHolder = new SelectViewHolder(tv, chBox);

          rowView.setTag(viewHolder);

          // If CheckBox is toggled, update the club it is tagged with.
          chBox.setOnClickListener(
            new View.OnClickListener() 
            {
              public void onClick(View v) 
              {
                // The checkbox's tag is always the club of the row it currently shows, which
                // getView resets on every call.
                CheckBox cb = (CheckBox) v;
                Club club = (Club) cb.getTag();
                // Copies the box's own state rather than toggling, so the club matches exactly
                // what is shown.
                club.setChecked(cb.isChecked());
              }
            }
          );
        } 
        else 
        {
          // Get the ViewHolder back to get fast access to the TextView and the
          // CheckBox.
          viewHolder = (SelectViewHolder) rowView.getTag();
        }

        // Since the View that is reused may have previously been tagged with a
        // different club, ensure that the CheckBox's tag be set to this row's
        // club
        CheckBox chBox = viewHolder.getCheckBox();
        chBox.setTag(club);
        // Display the club data
        chBox.setChecked(club.isChecked());
        viewHolder.getTextView().setText(club.getName());

        return rowView;
      }
    }
    
    /*
    * ViewHolder allows us to avoid re-looking up view references.
    * Since views are recycled, these references will never change.
    */
    private static class SelectViewHolder 
    {
      private CheckBox  checkBox;
      private TextView  textView;
      
      public SelectViewHolder() 
      {
      }

      public SelectViewHolder(TextView textView, CheckBox checkBox) 
      {
        this.checkBox = checkBox;
        this.textView = textView;
      }

      public CheckBox getCheckBox() 
      {
        return checkBox;
      }

      public void setCheckBox(CheckBox checkBox) 
      {
        this.checkBox = checkBox;
      }

      public TextView getTextView() 
      {
        return textView;
      }

      public void setTextView(TextView textView) 
      {
        this.textView = textView;
      }
    }

    /**
    * Class to hold information about a club.
    */
    static class Club 
    {
      private String _name = "";
      /**
       * Stays -1 when a constructor without a value is used.
       */
      private int _value = -1;
      private boolean _checked = false;

      /**
       * Constructor
       */
      public Club() 
      {
      }

      public Club(String name) 
      {
        _name = name;
      }

      public Club(String name, boolean checked) 
      {
        _name = name;
        _checked = checked;
      }
      
      public Club(String name, int value, boolean checked) 
      {
        _name = name;
        _value = value;
        _checked = checked;
      }      

      public String getName() 
      {
        return _name;
      }

      public void setName(String name) 
      {
        this._name = name;
      }

      public boolean isChecked() 
      {
        return _checked;
      }

      public void setChecked(boolean checked) 
      {
        this._checked = checked;
      }

      public String toString() 
      {
        return _name;
      }

      /**
       * Used by row taps; checkbox taps use setChecked instead.
       */
      public void toggleChecked() 
      {
        this._checked = !this._checked;
      }
    }
}
