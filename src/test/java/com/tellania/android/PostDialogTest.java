/*
 * Drives the post-score dialog for the owner's stored round. The dialog is opened from the round's
 * totals screen in one test and from the rounds list's context menu in the other. Each test checks
 * the gross score and the ESC-adjusted score under the chosen method, and that what OK stores
 * shows again when the dialog reopens.
 */
package com.tellania.android;

import static com.tellania.android.RoundRun.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.tellania.android.free.R;
import com.tellania.gui.FormatStrings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;

/** Posting the owner's score, with the ESC adjustment by the USGA and the RCGA method. */
@RunWith(TellaNiaTestRunner.class)
public class PostDialogTest {

	/**
	 * JUnit runs this rule's before and after steps around each test.
	 */
	@Rule
	public ExternalResource realSpinners = GameRun.realSpinners();

	/** 18 holes: a 10 on hole 1 (par 4), fives after: gross 95 for the owner, handicap 10. */
	private static final int[] CARD = { 10, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 };

	@Test
	public void postShowsTheOwnersRoundAndKeepsTheMemberNumber() throws Exception {
		Activity main = launchWithData();
		// The end is one millisecond after the start, so the stored round counts as finished and
		// firstRound opens its totals screen rather than a hole.
		storeRound(20 * 86400000L, 20 * 86400000L + 1, CARD);
		PlayerScoresActivity totals = firstRound(main);

		menu(totals, "Post score");
		AlertDialog post = dialog();
		assertEquals(FormatStrings.formatDate(20 * 86400000L), text(post, R.id.date_text));
		assertEquals("Pine Hills White 72.1 130 10", text(post, R.id.course_text) + " "
				+ text(post, R.id.tees_text) + " " + text(post, R.id.rating_text) + " "
				+ text(post, R.id.slope_text) + " " + text(post, R.id.handicap_text));
		// Gross is 10 plus seventeen fives, 95. Capping hole 1 at 7 takes 3 off, giving the 92
		// below.
		assertEquals("95", text(post, R.id.gross_score_text));
		// USGA, handicap 10 to 19: no hole counts more than 7
		assertEquals("92", text(post, R.id.adjusted_score_text));
		((EditText) post.findViewById(R.id.esc_member_number)).setText("12345");
		// OK stores the member number, so the next dialog reads it back.
		press(post, DialogInterface.BUTTON_POSITIVE);

		menu(totals, "Post score");
		assertEquals("12345", text(dialog(), R.id.esc_member_number));
	}

	@Test
	public void rcgaChosenInTheDialogCapsEachHoleAtParPlusTwoAndIsKept() throws Exception {
		Activity main = launchWithData();
		storeRound(20 * 86400000L, 20 * 86400000L + 1, CARD);
		menu(main, "Rounds");
		RoundsActivity rounds = follow(main);
		contextMenu(rounds, rounds.getListView(), 0, "Post score");
		AlertDialog post = dialog();
		((Spinner) post.findViewById(R.id.esc_method_list)).setSelection(PostDialog.ESC_TYPE_RCGA);
		// Runs pending work so the spinner's new selection recomputes the adjusted score before it
		// is read. Capping hole 1's 10 at 6 takes 4 off 95, giving 91.
		idle();
		// RCGA, handicap 10: no hole counts more than par + 2, 6 on hole 1
		assertEquals("91", text(post, R.id.adjusted_score_text));
		press(post, DialogInterface.BUTTON_POSITIVE);

		contextMenu(rounds, rounds.getListView(), 0, "Post score");
		post = dialog();
		// A new dialog for the same row still shows RCGA and 91, so the method chosen before OK
		// was kept.
		assertEquals("RCGA", ((Spinner) post.findViewById(R.id.esc_method_list)).getSelectedItem());
		assertEquals("91", text(post, R.id.adjusted_score_text));
	}
}
