/*
 * Shows a single-choice dialog of players and, when the select button is pressed, hands control
 * back to the caller by posting its runnable. The list is either the caller's current players or
 * every stored player except those already in currentPlayers, sorted by name without regard to
 * case. Tapping a row stores its index and redraws the rows so that only that row shows the
 * selected image. The caller reads the choice with getSelectedPlayer once the runnable runs.
 */
package com.tellania.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellania.android.free.R;
import com.tellania.data.PlayerRecord;
import com.tellania.gui.IgolfGlobals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SelectPlayerDialog 
{
	private static final String LOGID = "com.tellania.SelectPlayerDialog";
	private Activity _context;
	private View _view;
	private AlertDialog _alertDlg;
	private ArrayList<PlayerRecord> _playersList = null;
    private SelectPlayerAdapter _adapter;
    private int _currentSelectedIndex = 0;
    private ProgressDialog _dlg=null;
	/**
	 * A Handler created without a Looper is bound to the thread that builds this object, so the
	 * caller's runnable runs on that thread.
	 */
	private final Handler _handler = new Handler();
	private Runnable _runnable = null;
    
	public void dismiss()
	{
		// Only the progress dialog is handled here, and clearing the field makes repeated calls
		// harmless. The player list dialog is closed in onSelected.
		if (_dlg!=null)
		{
			_dlg.dismiss();
			_dlg = null;
		}
	}
	
	
	public void selectPlayer(ArrayList<PlayerRecord> currentPlayers, boolean pickOneExisting, Activity context, Runnable runnable)
	{
		_context = context;
		_runnable = runnable;
		
		_view = _context.getLayoutInflater().inflate(R.layout.select_player_dlg, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setView(_view);
		builder.setTitle("Select Player");
		builder.setCancelable(true);

		long curId, selId;
		int selIndex, curIndex;
		if (pickOneExisting)
		{
			_playersList = currentPlayers;
		}
		else
		{
			// Players already in the round are removed by matching player ids, so the list offers
			// only people who are not yet added.
			_playersList = IgolfGlobals.getDatabase().players.getPlayerList();
			for (curIndex=0;curIndex<currentPlayers.size();curIndex++)
			{
				curId = currentPlayers.get(curIndex).getPlayerId();
				for (selIndex=0;selIndex<_playersList.size();selIndex++)
				{
					selId = _playersList.get(selIndex).getPlayerId();
					if (curId==selId)
						_playersList.remove(selIndex);
				}
			}
		}
		if (!pickOneExisting)
		{
			//sort by name
			try
			{				
				PlayerRecordComparableByName cmpPlayers = new PlayerRecordComparableByName();
				Collections.sort(_playersList, cmpPlayers);
			}
		    catch (Exception e)
		    {
		       	Log.d("SelectPlayerDialog", "exception sorting players" + e.getMessage());
		       	Toast.makeText(context, "Error sorting player list", Toast.LENGTH_SHORT).show();
		    }
		}		
		_adapter = new SelectPlayerAdapter(_context, R.layout.select_player_row, _playersList);
		// Row 0 starts checked, which matches the initial _currentSelectedIndex of 0.
		builder.setSingleChoiceItems(_adapter, 0, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					_currentSelectedIndex = which;
					onRefresh();    			
				}
				catch (Exception e)
				{
					Log.e(LOGID , "selectPlayer adapter onClick handler exception " + e.getMessage());
				} 
			}
		});
		Button ib = (Button)_view.findViewById(R.id.player_select);
		if (ib!=null)
		{
			ib.setOnClickListener(new View.OnClickListener()
			{ 
				public void onClick(View v)
				{
					onSelected();
				}
			});
		} 
		_alertDlg = builder.create();
		_alertDlg.show();    			
		// Fills the adapter, which was built empty, after the dialog is shown.
		onRefresh();
	}	
	
	public PlayerRecord getSelectedPlayer()
	{
		// Returns null when the index is -1 or nothing was listed. Otherwise it returns the row at
		// the stored index, which is the first row if the user never tapped one.
		if (_currentSelectedIndex==-1 || _playersList.isEmpty())
			return null;
		return _playersList.get(_currentSelectedIndex);
	}
	
	private void onSelected()
	{
		_alertDlg.dismiss();
		if (_runnable!=null)
			_handler.post(_runnable);
	}
	
	private void onRefresh()
	{
		_adapter.setData(_playersList);
	}
	
    private class SelectPlayerAdapter extends ArrayAdapter<PlayerRecord>
    {
        private ArrayList<PlayerRecord> _items;
        private LayoutInflater _inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              
        public SelectPlayerAdapter(Context context, int textViewResourceId, ArrayList<PlayerRecord> items)
        {
        	super(context,textViewResourceId);
        	_items = items;
        }
        
        public void setData(ArrayList<PlayerRecord> items)
        {
        	try
        	{
	        	_items = items;
	            clear();
	            for (int n=0;n<_items.size();n++)
	            	add(_items.get(n));
	            notifyDataSetChanged();
        	} 
        	catch (Exception e)
        	{
               	Log.e(LOGID, "SelectPlayerAdapter::setData exception " + e.getMessage());
        	}
        }
        
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            View v = convertView;
            if (v==null)
            	v = _inflater.inflate(R.layout.select_player_row, null);
            try
            {
            	// The selection is read from the outer dialog's _currentSelectedIndex, so after a
            	// tap onRefresh has to redraw every row.
            	boolean even = (position==_currentSelectedIndex);
	            PlayerRecord player = _items.get(position); 
	            if (player!=null)
	            {
	            	TextView text = (TextView)v.findViewById(R.id.player_full_name);
					if (text!=null)
						text.setText(player.getPlayerName());
					TextView scorecardText = (TextView)v.findViewById(R.id.player_scorecard_name); 
					if (text!=null) 
					{
						String name = player.getScorecardName();
						// Player id 1 is treated as the owner and gets " (Owner)" added to the
						// scorecard name.
						if (player.getPlayerId()==1L)
						{
							name += " (Owner)";
						}
						scorecardText.setText(name);
					}
	    			ImageView selectedRow = (ImageView)v.findViewById(R.id.selected_img);
	    			if (selectedRow!=null)
	    				selectedRow.setVisibility((_currentSelectedIndex==position?View.VISIBLE:View.GONE));
	            }
            }
            catch (Exception e)
            {
               	Log.e(LOGID, "RegisterAdapter:getView exception " + e.getMessage());
            }
            return v;
        }
    }
    
    public class PlayerRecordComparableByName implements Comparator<PlayerRecord>
    {
	   	public int compare(PlayerRecord lhs, PlayerRecord rhs)         
    	{
    		// If reading or comparing either name throws, for example on a null name, the pair
    		// counts as equal, so the sort still completes.
    		int result = 0;
    		try
    		{
        		String lhsName = lhs.getPlayerName();
        		String rhsName = rhs.getPlayerName();
        		result = lhsName.compareToIgnoreCase(rhsName);
    		}
    		catch (Exception e)
    		{
    			Log.d("PlayerRecordCompareableByName", "exception in compare" + e.getMessage());
    		}
    		return result;
    	}
    }

}
