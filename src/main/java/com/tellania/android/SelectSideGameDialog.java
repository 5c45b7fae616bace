/*
 * Shows a single-choice list of side games and posts a caller-supplied Runnable when the user
 * presses the select button. The list comes either from the games already set up in the current
 * round or from the game catalog, filtered by player count and by name. selectSideGame stores the
 * activity and callback, builds the list, wraps it in the inner adapter and shows the dialog. Each
 * tap stores the row index in a shared field and rebinds the adapter so the tick marker moves.
 * Afterwards the caller reads the choice through getSelectedSideGame or getSelectedSideGameIndex.
 */
package com.tellania.android;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.tellania.data.GameRecord;
import com.tellania.data.IgolfScoring;
import com.tellania.data.RoundRecord;
import com.tellania.games.GameInfo;
import com.tellania.games.GameInfoEnumeration;
import com.tellania.gui.IgolfGlobals;
import com.tellania.gui.L10n;

import java.util.ArrayList;

/** Select Side Game dialog
 * Based on current numbers of players in the round list the available sidegames 
 * for selection.
 */
public class SelectSideGameDialog 
{
	private static final String LOGID = "com.tellania.SelectSidegameDialog"; //$NON-NLS-1$
	private AlertDialog _alertDlg;
	private ArrayList<SideGame> _sideGameList = null;
	private SideGameAdapter _adapter;
	/**
	 * -1 means no row has been tapped yet; the two getters turn it into null or index 0.
	 */
	private int _currentSelectedSideGame = -1;
	private View _view;
	private Activity _context;
	/**
	 * The Handler is bound to the looper of the thread that creates this object, and onSelect
	 * posts the callback through it.
	 */
	private final Handler _handler = new Handler();
	private Runnable _runnable = null;
	/**
	 * loadSideGamesList fills this with every game that passes the player-count filter, whether or
	 * not it passes the name filter, starting again at slot 0 on each call.
	 */
	private GameInfo [] _gameInfos = new GameInfo[37];
	
	/** SideGameAdapter() side game list adapter
	 *  
	 */
	private class SideGameAdapter extends ArrayAdapter<SideGame> 
	{
		private ArrayList<SideGame> _items;
		private LayoutInflater _inflater;

		/** 
		 * @param context - invoking activity/context
		 * @param textViewResourceId - view resource id
		 * @param items - array of side game records
		 */
		public SideGameAdapter(Context context, int textViewResourceId, ArrayList<SideGame> items) 
		{
			// The superclass gets no items here, so the adapter stays empty until setData runs
			// from onRefresh.
			super(context, textViewResourceId);
			// This reads the outer _context rather than the parameter, so selectSideGame must
			// assign _context before it builds the adapter.
			_inflater = (LayoutInflater)_context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			this._items = items;
		}

		/** Set new side game data
		 * @param items side game array
		 */
		public void setData(ArrayList<SideGame> items)
		{
			try
			{
				this._items = items;
				// The adapter's own rows are cleared and re-added, then notifyDataSetChanged makes
				// the list call getView again so the markers are recomputed.
				this.clear();
				for (int n = 0;  n < this._items.size(); n++)
				{
					this.add(this._items.get(n));
				}
				this.notifyDataSetChanged();
			}
			catch (Exception e)
			{
				// On failure, for example a null list, the error is only logged and the adapter
				// keeps whatever rows were added before it.
				Log.e(LOGID,"SideGameAdapter::setData exception " + //$NON-NLS-1$
						e.getMessage());
			}
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
			// A recycled row is reused, and a new row is inflated only when none is passed in.
			if (v == null) 
			{
				v = _inflater.inflate(R.layout.select_sidegame_row, null);
			}
			try
			{
				if (position == _currentSelectedSideGame)
				{
				}
				// The text comes from _items rather than from the adapter's copy; setData keeps
				// the two in the same order.
				String sideGameTxt = _items.get(position).getName();
				if (sideGameTxt != null) 
				{
					TextView addrText = (TextView) v.findViewById(R.id.sidegame_text); 
					if (addrText != null) 
					{
						addrText.setText(sideGameTxt);
					}
					ImageView gameImg = (ImageView) v.findViewById(R.id.sidegame_img); 
					if (gameImg != null)
					{
						gameImg.setImageResource(R.drawable.dollar_sign);
					}
					/*
					 * Now the selected row marker
					 */
					ImageView selectedRow = (ImageView) v.findViewById(R.id.sidegame_selected_img); 
					if (selectedRow != null)
					{
						// Only the row at the stored index shows the marker. After a tap on row 2,
						// row 2 shows it and every other row hides it. At -1 no row shows it.
						selectedRow.setVisibility(_currentSelectedSideGame == position ? View.VISIBLE : View.GONE);
					}
				}
			}
			catch (Exception e)
			{
				Log.e(LOGID,"SideGameAdapter:getView exception " + //$NON-NLS-1$
						e.getMessage());
			}
			return v;
		}
	}

	public void selectSideGame(Activity context, Runnable runnable)
	{
		// This overload uses the filtered catalog, not the round's games.
		selectSideGame(false,context,runnable);
	}	

	public void selectSideGame(boolean useCurrentRoundGames, Activity context, Runnable runnable)
	{
		_context = context;
		_runnable = runnable;
		_view = _context.getLayoutInflater().inflate(R.layout.select_sidegame_dlg, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setView(_view);
		builder.setTitle("Select Sidegame"); //$NON-NLS-1$
		builder.setCancelable(true);
		if (useCurrentRoundGames) // select games from current round
		{
			_sideGameList = loadCurrentSideGames();
		}
		else // build from available gameinfos
		{
			_sideGameList = loadSideGamesList();
		}
		_adapter = new SideGameAdapter(_context,R.layout.select_sidegame_row,_sideGameList);
		// Row 0 is passed as checked, but the stored index stays -1 until a tap, so at first no
		// marker is drawn.
		builder.setSingleChoiceItems(_adapter, 0, new DialogInterface.OnClickListener() 
		{    
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				try
				{
					_currentSelectedSideGame = which;
		        	// A tap does not close the dialog; it only redraws the marker.
		        	onRefresh();
				}
				catch (Exception e)
				{
					Log.e(LOGID,"sideGame adapter onClick handler exception " +  //$NON-NLS-1$
							e.getMessage());
				}
			}
		});
		// If the layout has no select button, the dialog can only be cancelled and the callback is
		// never posted.
		Button btn = (Button) _view.findViewById(R.id.select);
		if (btn != null)
		{
			btn.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					onSelect();
				}
			});
		}
		_alertDlg = builder.create();
    	_alertDlg.show();
    	// This fills the adapter after show, because the constructor left it empty.
    	onRefresh();
	}
	
	private ArrayList<SideGame> loadCurrentSideGames()
	{
		ArrayList<SideGame> gameList = new ArrayList<SideGame>();
		RoundRecord theRound = IgolfGlobals.getCurrentRound();
		ArrayList<GameInfo> gameInfoList = new ArrayList<GameInfo>();
		IgolfScoring scoring = new IgolfScoring(); 
		for (int index = 0; index < scoring.getGameCount(); index++)
		{
			GameRecord game = (GameRecord)scoring.getGameInst(index);
			GameInfo info = GameInfo.getInstance(game.getId());
			String name = info.name;
			// A game that starts away from the round's start hole is labelled as a press with a
			// 1-based hole range: start 9 and end 17 give "Press: 10-18".
			if (game.getStart() != theRound.getStartedFrom())
			{
				name = "   Press: " + (game.getStart()+1) + "-" + (game.getEnd()+1); //$NON-NLS-1$ //$NON-NLS-2$
			}
			SideGame sideGame = new SideGame(name,game.getId(),info.team);
			gameList.add(sideGame);
		}
		return gameList;
	}
	
	/** Build the game list, filtered for the current player count
	 * @return array list of side games for the round
	 */
	private ArrayList<SideGame> loadSideGamesList()
	{
		ArrayList<SideGame> gameList = new ArrayList<SideGame>();
		int playerCount = IgolfGlobals.getCurrentNumPlayers();
		int gameCount = 0;
		GameInfoEnumeration enumer = (GameInfoEnumeration) GameInfo.elements();
		while (enumer.hasMoreElements())
		{
			GameInfo game = (GameInfo) enumer.nextElement();
			// A numPlayers of 0 allows any player count. Otherwise the game needs no more players
			// than the round has, so a 4-player game is left out with 3 players.
			if ((game.numPlayers == 0) || (game.numPlayers <= playerCount))
			{
				String gameName = game.name;
				if (game.team)
				{
					// The suffix is added before the name checks below, so a team game is kept
					// only if its suffixed name equals one of the three names.
					gameName = gameName + L10n.getString(L10n.teamGame);
				}
				_gameInfos[gameCount++] = game;
				/*
				 * Filter games list by just birdies, greenies and skins
				 */
				boolean addIt = false;
				// Case-insensitive exact matches: only birdies, greenies and skins are kept.
				if (gameName.equalsIgnoreCase("birdies")) //$NON-NLS-1$
				{
					addIt = true;
				}
				if (gameName.equalsIgnoreCase("greenies")) //$NON-NLS-1$
				{
					addIt = true;
				}
				if (gameName.equalsIgnoreCase("skins")) //$NON-NLS-1$
				{
					addIt = true;
				}
				if (addIt)
				{
					SideGame sideGame = new SideGame(gameName,game.id,game.team);
					gameList.add(sideGame);
				}
			}
		}
		return gameList;
	}
	
	public SideGame getSelectedSideGame()
	{
		// The result is null until a row is tapped, otherwise the entry from the list built by the
		// last selectSideGame call.
		return _currentSelectedSideGame == -1 ? null : _sideGameList.get(_currentSelectedSideGame);
	}
	
	public int getSelectedSideGameIndex()
	{
		// This returns 0 when nothing is tapped, the same row passed as checked at build time.
		return _currentSelectedSideGame == -1 ? 0 : _currentSelectedSideGame;
	}
	
	private void onSelect()
	{
		try
		{
			// The dialog is dismissed before the callback is posted, and the stored index stays
			// readable afterwards.
			_alertDlg.dismiss();
			if (_runnable != null)
			{
				_handler.post(_runnable);
			}
		}
		catch (Exception e)
		{
			Log.e(LOGID,"onSelect exception: " + e.getMessage()); //$NON-NLS-1$
			Toast.makeText(_context,"exception:" + e.getMessage(), Toast.LENGTH_SHORT).show(); //$NON-NLS-1$
		}
	}
	
	private void onRefresh()
	{
		_adapter.setData(_sideGameList);
	}
}
