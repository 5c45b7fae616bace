/*
 * Drives the players screen through the main screen's Play button and menu, fills and confirms the
 * player dialog, and checks both the stored PlayerRecord values and the text of the list rows.
 * ContactsStub supplies the profile name and the contacts that the screen reads, and the device
 * account added in start is offered as the owner's email. The first player stored is the owner,
 * who is listed first and cannot be deleted. The free edition caps players at two during first use
 * and at five in all.
 */
package com.tellania.android;

import static com.tellania.android.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.tellania.android.free.R;
import com.tellania.data.PlayerRecord;
import com.tellania.gui.IgolfGlobals;
import com.tellania.stubs.ContactsStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The players screen: first use, create, edit, delete, import from contacts, sort, limits. */
@RunWith(TellaNiaTestRunner.class)
public class PlayersTest {

	/**
	 * These are item ids of the main screen's options menu and of the players screen's menu, in
	 * the form clickMenuItem takes them.
	 */
	private static final int MAIN_MENU_PLAYERS = Menu.FIRST + 3;
	private static final int PLAYERS_MENU_ADD_FROM_CONTACTS = 1, PLAYERS_MENU_CREATE = 2, PLAYERS_MENU_SORT = 6;

	/**
	 * Set by start; each test calls start before anything else.
	 */
	private Activity main;

	/** Starts the app; a device account, when given, is the owner's email. */
	private void start(String account) throws Exception {
		main = AppRun.launch().get();
		if (account != null)
			shadowOf(AccountManager.get(main)).addAccount(new Account(account, "com.example"));
	}

	/** Opens the players screen from the main screen's menu. */
	private Activity openPlayers() {
		shadowOf(main).clickMenuItem(MAIN_MENU_PLAYERS);
		return follow(main);
	}

	/** Fills the player dialog's names and handicap and presses OK. */
	private static void fill(AlertDialog dlg, String scorecard, String full, String email, int type, String hdcp, boolean plus) {
		((EditText) dlg.findViewById(R.id.scorecard_name)).setText(scorecard);
		((EditText) dlg.findViewById(R.id.full_name)).setText(full);
		((EditText) dlg.findViewById(R.id.email_addr)).setText(email);
		((Spinner) dlg.findViewById(R.id.handicap_type)).setSelection(type);
		((EditText) dlg.findViewById(R.id.handicap_value)).setText(hdcp);
		((CheckBox) dlg.findViewById(R.id.handicap_index)).setChecked(plus);
		// The handicap type is a spinner position: 1 shows as USGA Index and 3 as EGA Index. The
		// handicap is stored in tenths, and a ticked box stores it negative: 12.5 becomes 125, and
		// a ticked 3.4 becomes -34.
		press(dlg, AlertDialog.BUTTON_POSITIVE);
	}

	private static PlayerRecord stored(String scorecard) {
		// Returns the first player whose scorecard name matches exactly, or null when none does.
		for (PlayerRecord p : IgolfGlobals.getDatabase().players.getPlayerList())
			if (p.getScorecardName().equals(scorecard))
				return p;
		return null;
	}

	/** Long-presses a row and picks an item of its context menu. */
	private static void contextMenu(Activity players, int row, String item) {
		ListView list = ((ListActivity) players).getListView();
		// row indexes the list's child views, so it must be a row that is on screen.
		list.getChildAt(row).showContextMenu();
		AlertDialog menu = dialog();
		ListView items = menu.getListView();
		// Items are matched by their full text, and a label that is not in the menu clicks
		// nothing; idle then lets the choice take effect.
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItemAtPosition(i).toString().equals(item))
				shadowOf(menu).clickOnItem(i);
		idle();
	}

	@Test
	public void firstUseStoresOwnerFromProfileAndAccount() throws Exception {
		start("ann@example.com");
		ContactsStub.setProfileName("Ann Lee");
		// With no players stored, Play opens the players screen instead of starting a round.
		main.findViewById(R.id.Play).performClick();
		Activity players = follow(main);
		assertEquals(PlayersActivity.class, players.getClass());

		// The first dialog's negative button leads to the player form, prefilled from the profile
		// name and the account email; the scorecard name is the first word of the full name.
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		AlertDialog edit = dialog();
		assertEquals("Ann", text(edit, R.id.scorecard_name));
		assertEquals("Ann Lee", text(edit, R.id.full_name));
		assertEquals("ann@example.com", text(edit, R.id.email_addr));
		press(edit, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Ann Lee Ann (Owner) Handicap\n", rows(players));

		// Once the owner exists, both the players screen's start button and Play go to
		// StartRoundActivity.
		players.findViewById(R.id.start_round).performClick();
		assertEquals(StartRoundActivity.class.getName(),
				shadowOf(players).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.Play).performClick();
		assertEquals(StartRoundActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void createAndEditPlayer() throws Exception {
		start(null);
		AppRun.addPlayer("Ann", "Ann Lee", 0);
		Activity players = openPlayers();
		players.findViewById(R.id.add_player).performClick();
		fill(dialog(), "Bob", "Bob Ray", "bob@example.com", 1, "12.5", false);
		assertEquals(125, stored("Bob").getHandicapValue());
		assertEquals("Ann Lee Ann (Owner) Handicap\nBob Ray Bob USGA Index 12.5\n", rows(players));

		ListView list = ((ListActivity) players).getListView();
		// Clicking row 1 opens the edit form with the stored 125 shown as 12.5.
		list.performItemClick(list.getChildAt(1), 1, 1);
		AlertDialog edit = dialog();
		assertEquals("12.5", text(edit, R.id.handicap_value));
		fill(edit, "Bob", "Bob Ray", "bob@example.com", 3, "3.4", true);
		assertEquals(-34, stored("Bob").getHandicapValue());
		assertEquals(3, stored("Bob").getHandicapType());
		// split with limit 2 drops the owner's row and keeps the rest.
		assertEquals("Bob Ray Bob EGA Index -3.4\n", rows(players).split("\n", 2)[1]);

		contextMenu(players, 1, "View");
		assertEquals("Bob Ray", text(dialog(), R.id.full_name));
	}

	@Test
	public void deleteAsksFirstAndSparesTheOwner() throws Exception {
		start(null);
		AppRun.addPlayer("Ann", "Ann Lee", 0);
		AppRun.addPlayer("Bob", "Bob Ray", 0);
		Activity players = openPlayers();
		contextMenu(players, 1, "Delete");
		AlertDialog ask = dialog();
		// Deleting asks first; confirming removes Bob, while the owner's row gets a refusal and
		// the count stays at 1.
		assertEquals("Delete this player?", shadowOf(ask).getMessage().toString());
		press(ask, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, IgolfGlobals.getDatabase().players.getNumberOfPlayers());
		assertEquals("Ann Lee Ann (Owner) Handicap\n", rows(players));

		contextMenu(players, 0, "Delete");
		assertEquals("The owner cannot be deleted.", shadowOf(dialog()).getMessage().toString());
		assertEquals(1, IgolfGlobals.getDatabase().players.getNumberOfPlayers());
	}

	@Test
	public void addFromContactsPrefillsNameOrSaysContactError() throws Exception {
		start("ann@example.com");
		AppRun.addPlayer("Ann", "Ann Lee", 0);
		Uri carl = ContactsStub.addContact("Carl Young", new String[] { "(555) 0101" }, new String[] { "carl@example.com" });
		Uri dan = ContactsStub.addContact("Dan Nobody", new String[0], new String[0]);
		Activity players = openPlayers();
		// Carl has a phone and an email and prefills the form, which is cancelled so nothing is
		// stored; Dan, with neither, gets a Contact error dialog, so only Ann remains.
		pickContact(players, carl);
		AlertDialog edit = dialog();
		assertEquals("Carl", text(edit, R.id.scorecard_name));
		assertEquals("Carl Young", text(edit, R.id.full_name));
		press(edit, AlertDialog.BUTTON_NEGATIVE);

		pickContact(players, dan);
		assertEquals("Contact error", shadowOf(dialog()).getTitle().toString());
		assertEquals(1, IgolfGlobals.getDatabase().players.getNumberOfPlayers());
	}

	private static void pickContact(Activity players, Uri contact) {
		shadowOf(players).clickMenuItem(PLAYERS_MENU_ADD_FROM_CONTACTS);
		// The menu item must start a pick on the contacts list; the test then returns the chosen
		// contact's Uri with RESULT_OK, as the picker would.
		Intent pick = shadowOf(players).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
		shadowOf(players).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
		idle();
	}

	@Test
	public void sortStyleTogglesNameOrderOwnerFirst() throws Exception {
		start(null);
		AppRun.addPlayer("Zed", "Zed Zorn", 0);
		AppRun.addPlayer("Bob", "Yan Bo", 0);
		AppRun.addPlayer("Cat", "Abe Cat", 0);
		Activity players = openPlayers();
		// The owner stays first and the rest sort by full name, so Abe Cat comes before Yan Bo.
		// The menu item switches to scorecard names, putting Bob before Cat, and a second press
		// switches back.
		assertEquals("Zed Zorn Zed (Owner) Handicap\nAbe Cat Cat Handicap\nYan Bo Bob Handicap\n", rows(players));
		shadowOf(players).clickMenuItem(PLAYERS_MENU_SORT);
		assertEquals("Zed Zorn Zed (Owner) Handicap\nYan Bo Bob Handicap\nAbe Cat Cat Handicap\n", rows(players));
		assertEquals("Sorted by player scorecard name...", ShadowToast.getTextOfLatestToast());
		shadowOf(players).clickMenuItem(PLAYERS_MENU_SORT);
		assertEquals("Zed Zorn Zed (Owner) Handicap\nAbe Cat Cat Handicap\nYan Bo Bob Handicap\n", rows(players));
	}

	@Test
	public void badScorecardNameOrEmailKeepsDialogOpen() throws Exception {
		start(null);
		AppRun.addPlayer("Ann", "Ann Lee", 0);
		Activity players = openPlayers();
		shadowOf(players).clickMenuItem(PLAYERS_MENU_CREATE);
		AlertDialog dlg = dialog();
		// An empty scorecard name, and then the address bob@example, each leave the dialog open
		// with a toast, and nothing is stored besides Ann.
		fill(dlg, "", "Bob Ray", "", 0, "", false);
		assertTrue(dlg.isShowing());
		assertEquals("Must enter a scorecard name", ShadowToast.getTextOfLatestToast());
		fill(dlg, "Bob", "Bob Ray", "bob@example", 0, "", false);
		assertTrue(dlg.isShowing());
		assertEquals("Invalid email address format", ShadowToast.getTextOfLatestToast());
		assertEquals(1, IgolfGlobals.getDatabase().players.getNumberOfPlayers());
	}

	@Test
	public void firstUseFallsBackToTheContactHoldingTheAccountEmail() throws Exception {
		start("ann@example.com");
		// The names in the form come from the contact whose email is the device account's.
		ContactsStub.addContact("Ann Lee", new String[0], new String[] { "ann@example.com" });
		Activity players = openPlayers();
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		AlertDialog edit = dialog();
		assertEquals("Ann", text(edit, R.id.scorecard_name));
		assertEquals("Ann Lee", text(edit, R.id.full_name));
	}

	@Test
	public void freeEditionPlayerLimitsShowTheirDialogs() throws Exception {
		start(null);
		main.findViewById(R.id.Play).performClick();
		Activity players = follow(main);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		fill(dialog(), "Ann", "Ann Lee", "", 0, "", false);
		// During first use the free edition allows two players: after Ann and Bob the add button
		// is hidden and Create is refused with a dialog.
		players.findViewById(R.id.ft_add_player).performClick();
		fill(dialog(), "Bob", "Bob Ray", "", 0, "", false);
		assertEquals(View.GONE, players.findViewById(R.id.ft_add_player).getVisibility());
		shadowOf(players).clickMenuItem(PLAYERS_MENU_CREATE);
		assertEquals("The free edition adds at most 2 players during first use.", shadowOf(dialog()).getMessage().toString());

		// Three more players are stored directly, reaching five. Then adding from contacts and the
		// add button are both refused, no contact picker starts, and the count stays at 5.
		for (String name : new String[] { "Cat", "Dan", "Eve" })
			AppRun.addPlayer(name, name, 0);
		players = openPlayers();
		shadowOf(players).clickMenuItem(PLAYERS_MENU_ADD_FROM_CONTACTS);
		assertEquals("The free edition keeps at most 5 players.", shadowOf(dialog()).getMessage().toString());
		assertNull(shadowOf(players).getNextStartedActivity());
		players.findViewById(R.id.add_player).performClick();
		assertEquals("The free edition keeps at most 5 players.", shadowOf(dialog()).getMessage().toString());
		assertEquals(5, IgolfGlobals.getDatabase().players.getNumberOfPlayers());
	}
}
