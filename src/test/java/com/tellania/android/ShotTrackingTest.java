/*
 * Starts a round with startRound's last flag set, opens the shot dialog from a row's tagged shot
 * button, fills in the form and confirms it. The tests then check the button label and the shots
 * stored for hole 1 (index 0) in the first player's PlayerScores.
 */
package com.tellania.android;

import static com.tellania.android.RoundRun.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.tellania.android.free.R;
import com.tellania.data.PlayerScores;
import com.tellania.gui.IgolfGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Shot tracking from the hole screen. */
@RunWith(TellaNiaTestRunner.class)
public class ShotTrackingTest {

	@Test
	public void ownersShotsAreStoredAndSummarisedOnHisButton() throws Exception {
		HoleActivityNew hole = startRound(0, 0, 0, true);
		Button shots = tagged(hole, "player1_shotTracking");
		shots.performClick();
		AlertDialog dlg = dialog();
		Spinner players = (Spinner) dlg.findViewById(R.id.player_name_list);
		// The dialog offers only the round's owner, Me, and the second test shows the same from
		// another row.
		assertEquals(1, players.getCount());
		assertEquals("Me", players.getSelectedItem());
		assertEquals("Drive", ((Spinner) dlg.findViewById(R.id.shot_distance_list)).getSelectedItem());
		((EditText) dlg.findViewById(R.id.length)).setText("250");
		((Spinner) dlg.findViewById(R.id.club_select_list)).setSelection(1); // Driver
		((CheckBox) dlg.findViewById(R.id.result_check)).performClick(); // fairway hit
		((Spinner) dlg.findViewById(R.id.penalty_strokes_list)).setSelection(1);
		press(dlg, DialogInterface.BUTTON_POSITIVE);
		// The label holds one character per shot: F after a fairway-hit drive, then a space until
		// an approach is entered.
		assertEquals("F ", shots.getText().toString());

		shots.performClick();
		dlg = dialog();
		((Spinner) dlg.findViewById(R.id.shot_distance_list)).setSelection(3); // Approach
		((EditText) dlg.findViewById(R.id.length)).setText("150");
		((CheckBox) dlg.findViewById(R.id.far_left)).performClick();
		press(dlg, DialogInterface.BUTTON_POSITIVE);
		// The approach marked far left fills the second character with <.
		assertEquals("F<", shots.getText().toString());

		PlayerScores me = IgolfGlobals.getCurrentRound().playerScores[0];
		assertEquals(250, me.drive[0].getLength());
		// The low five bits of the shot info equal 1 after the club spinner was set to position 1,
		// and the penalty spinner's position 1 becomes one penalty on the hole.
		assertEquals(1, me.drive[0].getShotInfo() & 0x1f);
		assertEquals(150, me.approach1[0].getLength());
		assertEquals(1, me.getHolePenalties(0));
	}

	@Test
	public void shotButtonOfAnotherRowOpensTheOwnersTracking() throws Exception {
		HoleActivityNew hole = startRound(0, 0, 0, true);
		((Button) tagged(hole, "player2_shotTracking")).performClick();
		AlertDialog dlg = dialog();
		assertEquals("Me", ((Spinner) dlg.findViewById(R.id.player_name_list)).getSelectedItem());
		((EditText) dlg.findViewById(R.id.length)).setText("230");
		press(dlg, DialogInterface.BUTTON_POSITIVE);
		// Entered from Bo's row, the drive is still stored for player 0.
		assertEquals(230, IgolfGlobals.getCurrentRound().playerScores[0].drive[0].getLength());
	}
}
