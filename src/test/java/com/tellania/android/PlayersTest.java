package com.tellania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tellania.android.free.R;
import com.tellania.stubs.ContactsStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The players screen: first use, create, edit, delete, import from contacts, sort, limits. */
@RunWith(TellaNiaTestRunner.class)
public class PlayersTest {

	private static final int MAIN_MENU_PLAYERS = Menu.FIRST + 3;

	private Activity main;

	private Activity start(String account) throws Exception {
		main = AppRun.launch().get();
		if (account != null)
			shadowOf(AccountManager.get(main)).addAccount(new Account(account, "com.example"));
		return main;
	}

	/** Follows the activity that the given one started. */
	private static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(classOf(next), next).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static AlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(AlertDialog dlg, int id) {
		return ((EditText) dlg.findViewById(id)).getText().toString();
	}

	private static void click(AlertDialog dlg, int which) {
		dlg.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String rows(Activity players) {
		ListView list = ((android.app.ListActivity) players).getListView();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			sb.append(AppRun.screenText(row).replace('\n', ' ').trim()).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void firstUseStoresOwnerFromProfileAndAccount() throws Exception {
		start("ann@example.com");
		ContactsStub.setProfileName("Ann Lee");
		main.findViewById(R.id.Play).performClick();
		Activity players = follow(main);
		assertEquals(PlayersActivity.class, players.getClass());

		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		AlertDialog edit = dialog();
		assertEquals("Ann", text(edit, R.id.scorecard_name));
		assertEquals("Ann Lee", text(edit, R.id.full_name));
		assertEquals("ann@example.com", text(edit, R.id.email_addr));
		click(edit, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Ann Lee Ann (Owner) Handicap\n", rows(players));

		players.findViewById(R.id.start_round).performClick();
		assertEquals(StartRoundActivity.class.getName(),
				shadowOf(players).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.Play).performClick();
		assertEquals(StartRoundActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
