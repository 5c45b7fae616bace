/*
 * Shows a dialog for choosing the wolf's partner on one hole and stores that choice in the game's
 * per-hole data. A caller first passes scoring, wolf, current partner and the 3-some flag through
 * setWolfData, then calls setWolfPartner. setWolfPartner fills a spinner with a lone-wolf entry,
 * then every other playing player among the first five, then a bogey entry when the 3-some flag is
 * set, and preselects the current partner. The spinner listener keeps the chosen position in
 * _wolfPartnerIndex. OK saves that position through saveHolePoints, Cancel only flags the result,
 * and either path posts the caller's runnable, after which the caller reads getResult, isRunning
 * and isDialogCancelled.
 */
package com.tellania.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellania.android.free.R;
import com.tellania.data.IgolfScoring;
import com.tellania.data.PlayerRecord;
import com.tellania.games.GameInst;
import com.tellania.gui.IgolfGlobals;

import java.util.ArrayList;

public class WolfPartnerDialog
{
AlertDialog			        _pointsDlg = null;
/**
 * _result stays UNKNOWN unless OK is pressed, and _running is true from setWolfPartner until the
 * dialog is closed by either button or by cancelling.
 */
private int                 _result = UNKNOWN;
private boolean             _running = false;
/**
 * Built with no Looper argument, so it binds to the thread that constructs this object, and the
 * posted runnable runs there after the click handler returns.
 */
private final Handler  		_handler = new Handler();
private boolean             _cancel = false;
/**
 * Only _holeIndex gets -1 here; _wolfIndex and _partnerIndex start at 0 until setWolfData sets
 * them.
 */
int                         _wolfIndex,_partnerIndex,_holeIndex = -1;
GameInst 					_wolfGame;
/**
 * Holds a spinner position, not a player index: 0 is lone wolf, positions from 1 map to players
 * through _partnerIndexes, and the bogey entry comes after the players.
 */
int                	        _wolfPartnerIndex = -1;
private View                _view;
ArrayList<PlayerRecord>  	_playerList;
private short[]            _partnerIndexes;
IgolfScoring                _iscoring;
boolean			            _isWolf3Some;

final static public int SUCCESS = 0;
final static public int UNKNOWN = -1;

    //=============================================================================
    public int getResult()
    {
    return (_result);
    }
    //=============================================================================
    public boolean isRunning()
    {
    return (_running);
    }

    //=============================================================================
    public boolean isDialogCancelled()
    {
    return (_cancel);
    }

    //=============================================================================
    public void setWolfData(IgolfScoring iscoring,boolean isWolf3Some,int wolfIndex,
                            int partnerIndex,int holeIndex,GameInst wolfGame)
    {
    // Must run before setWolfPartner, which reads _wolfIndex, _partnerIndex and _isWolf3Some while
    // filling the spinner, and before OK, whose save calls _iscoring.writeGames.
    _iscoring = iscoring;    
     _isWolf3Some = isWolf3Some;
     _wolfIndex = wolfIndex;
     _partnerIndex = partnerIndex;
     _holeIndex = holeIndex;
     _wolfGame = wolfGame;
    }

    //=============================================================================
    public void setWolfPartner(ArrayList<PlayerRecord>  playerList,int holeIndex,
                                GameInst wolfGame,
     							Activity context,final Runnable runnable)
    {
	AlertDialog.Builder builder = new AlertDialog.Builder(context);

    _running = true;
    _wolfGame = wolfGame;
    _holeIndex = holeIndex;
    _view = context.getLayoutInflater().inflate(R.layout.wolf_partner_dlg,null);

    TextView wolfPlayerNameLabelTV = _view.findViewById(R.id.wolf_player_name_label);
       if(wolfPlayerNameLabelTV != null)
       {
       wolfPlayerNameLabelTV.setVisibility(View.VISIBLE);
       String wolfName = "Wolf : "+IgolfGlobals.getCurrentPlayerRecord(_wolfIndex).getScorecardName();
       wolfPlayerNameLabelTV.setText(wolfName);
       }

    TextView wolfPartnerNameLabelTV = _view.findViewById(R.id.wolf_partner_name_label);
       if(wolfPartnerNameLabelTV != null) wolfPartnerNameLabelTV.setVisibility(View.VISIBLE);

    Spinner wolfPartnerPlayersSP = _view.findViewById(R.id.wolf_partner_player_name_list);
       if(wolfPartnerPlayersSP != null)
       {
       wolfPartnerPlayersSP.setVisibility(Spinner.VISIBLE);

       ArrayList<String> wolfPartnerNames = new ArrayList<String>();
       // Slot 0 stays 0 for the lone-wolf entry, and each later slot holds the player index shown
       // at that spinner position; with wolf 1 and players 0, 1, 2 playing, slot 1 holds 0 and
       // slot 2 holds 2.
       _partnerIndexes = new short[6];
       short index1 = 1;
       wolfPartnerNames.add("None (lone wolf)");
       // Lone wolf is the default unless the loop or the bogey check finds the stored partner.
       _wolfPartnerIndex = 0;

       for(int index = 0;index < 5;index++)
          {
          if(_wolfGame.isPlaying(index) && (index != _wolfIndex))
            {
            _partnerIndexes[index1] = (short)index;
            wolfPartnerNames.add(IgolfGlobals.getCurrentPlayerRecord(index).getScorecardName());
            if(_partnerIndex == index) _wolfPartnerIndex = index1;
            index1++;
            }
          }

        if(_isWolf3Some)
          {
          wolfPartnerNames.add("Bogey score");
          // 14 is the 0x0e high-byte value that saveHolePoints writes for bogey, and position 3 is
          // where the bogey entry lands when two other players were listed.
          if(_partnerIndex == 14) _wolfPartnerIndex = 3;
          }

       wolfPartnerPlayersSP.setAdapter(new ArrayAdapter<String>(context,
                     android.R.layout.simple_dropdown_item_1line,wolfPartnerNames));

       wolfPartnerPlayersSP.setSelection(_wolfPartnerIndex);

       wolfPartnerPlayersSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int indexUsed, long arg3) 
                {
                _wolfPartnerIndex = indexUsed; // index selected by the spinner
				}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			});
       }

    builder.setView(_view);

    builder.setTitle(R.string.wolf_partner_title);
    builder.setCancelable(true);
    builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
        @Override
        public void onCancel(DialogInterface dialog)
            {
            // This guard prevents a second post, because the Cancel button clears _running before
            // calling dialog.cancel(), which brings control back here.
            if(_running)
              {
              _result = WolfPartnerDialog.UNKNOWN;
              _running = false;
              _cancel = true;
              _handler.post(runnable);
              }
            }
        });

        builder.setPositiveButton(R.string.button_ok,new DialogInterface.OnClickListener() 
            {
            @Override
            public void onClick(DialogInterface dialog, int id) 
               {
               _result = WolfPartnerDialog.SUCCESS;
               // The save runs before _running drops and the runnable is posted, so the caller
               // sees the updated hole data when it resumes.
               saveHolePoints();
               _running = false;
               _handler.post(runnable);
               }});

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() 
            {
            @Override
            public void onClick(DialogInterface dialog, int id) 
                     {
                     _result = WolfPartnerDialog.UNKNOWN;
                     _running = false;
                     _cancel = true;
                     _handler.post(runnable);
                     // This call fires the cancel listener too, but _running is already false
                     // there, so the runnable is posted only once.
                     dialog.cancel();
                     }
            });

        _pointsDlg = builder.create();	
        _pointsDlg.show();
    }

    public void saveHolePoints()
      {
      // Each hole's short keeps the partner in its high byte; the low byte is preserved by the
      // mask below.
      short tees[] = _wolfGame.getData();

      tees[_holeIndex] = (short)(tees[_holeIndex] & 0x00ff);  // remove old partner

      if(_wolfPartnerIndex == 0)
        {
        tees[_holeIndex] = (short)(tees[_holeIndex] | 0x0f00); // lone wolf
        }
      else if((_wolfGame.getId() == 22) && (_wolfPartnerIndex == 3))  // (bogey 3 Some special case)
        {
        tees[_holeIndex] = (short)(tees[_holeIndex] | 0x0e00); // bogey score as partner
        }
      else
        {
        // For example, spinner position 2 holding player 2 gives 2 << 8 = 0x0200, which is ORed
        // over the kept low byte.
        tees[_holeIndex] = (short)(tees[_holeIndex] | (_partnerIndexes[_wolfPartnerIndex] << 8));
        }

      // Persists the games after the hole data changes.
      _iscoring.writeGames();
      }
}
