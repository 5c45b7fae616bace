/*
 * Shows a group scorecard for up to five players in two tabs, front nine and back nine, with each
 * hole as strokes or Stableford points. onCreate reads the hole, player, Stableford flag and
 * player names from the launching Intent, builds the tabs, then calls onRefresh. onRefresh pulls
 * each player's per-hole figures from a fresh IgolfScoring and passes them to populateNine, which
 * writes them into tagged TextViews. The options menu opens one player's ScorecardActivity and
 * passes on the same name list and hole.
 */
package com.tellania.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.tellania.android.free.R;
import com.tellania.data.CourseRecord;
import com.tellania.data.IgolfScoring;
import com.tellania.data.PlayerRecord;
import com.tellania.data.PlayerScores;
import com.tellania.data.RoundRecord;
import com.tellania.gui.IgolfGlobals;
import com.tellania.gui.L10n;

import java.util.ArrayList;
import java.util.Arrays;

public class GroupScorecardActivity extends Activity {
	/**
	 * Bit flags ORed into each hole's attrs entry; populateNine turns them into bold text and red
	 * or blue colour.
	 */
	public static final int ATTR_BOLD = 1, ATTR_RED = 2, ATTR_BLUE = 4;

	private static final int MENU_SELECT_PLAYER = Menu.FIRST;
	private static final int MENU_PLAYER1 = Menu.FIRST + 1;
	private static final int MENU_PLAYER2 = Menu.FIRST + 2;
	private static final int MENU_PLAYER3 = Menu.FIRST + 3;
	private static final int MENU_PLAYER4 = Menu.FIRST + 4;
	private static final int MENU_PLAYER5 = Menu.FIRST + 5;

	private static final int ALL_AVERAGES = 3;

	private static final int RESULT_xxx = 1;

	// Data
	private IgolfScoring _igs = null;
	private PlayerScores _scores = null;

	private int _playerIndex = 0; // Player whose scorecard is opened from the menu.
	/**
	 * Not used for display here; it is passed on as "currentHole" to whichever activity the menu
	 * opens.
	 */
	private int _goBackToHole = 0;

	/**
	 * Scorecard names in slot order; a player's position here matches the index used for
	 * IgolfScoring and for the "PlayerN" view tags.
	 */
	private ArrayList<String> _playerNames;
	private boolean _showStableford;

	// View
	private View _view = null;
	private TextView _scoreName = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.group_scorecard);

		_view = findViewById(R.id.layout_root);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.scorecard_title);
		// The same view is later kept as _scoreName, so this clear is overwritten when onRefresh
		// sets the heading.
		TextView tv = (TextView) findViewById(R.id.scorecard_ad_line);
		if (tv != null) {
			tv.setText("");
		}

		_scoreName = (TextView) findViewById(R.id.scorecard_ad_line);

		TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
		tabHost.setup();

		TabHost.TabSpec spec = tabHost.newTabSpec("1 - 9");
		spec.setContent(R.id.scores_tab);
		spec.setIndicator("1 - 9");

		TabHost.TabSpec spec2 = tabHost.newTabSpec("10 - 18");
		spec2.setIndicator("10 - 18");
		spec2.setContent(R.id.scores2_tab);

		tabHost.addTab(spec);
		tabHost.addTab(spec2);

		// Let the tab titles wrap and fill the full tab height.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			TextView tvT = (TextView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			tvT.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
	        tvT.setSingleLine(false);
			tvT.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
			tvT.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
		}

		Intent intent = getIntent();
		_playerIndex = intent.getIntExtra("playerIndex", 0);
		_goBackToHole = intent.getIntExtra("currentHole", 0);
		_showStableford = intent.getBooleanExtra("showStableford", false);

		_playerNames = new ArrayList<String>();
		// Names are read from "player1" upward and stop at the first missing extra, so a gap
		// leaves later names out; at most five are read.
		for (int idx = 1; idx <= 5; idx++) {
			String key = "player" + idx;
			String name = intent.getStringExtra(key);
			if (name == null) {
				break;
			}
			_playerNames.add(name);
		}

		CheckBox cb = (CheckBox) findViewById(R.id.showStableford);
		if (cb != null) {
			cb.setChecked(_showStableford);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					_showStableford = isChecked;
					// A toggle redraws every row because onRefresh chooses between points and
					// strokes per hole.
					onRefresh();
				}
			});
		}

		onRefresh();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Called when the menu is created and the menu items are actually
		// created.

		IgolfGlobals.getCurrentRound();
		int numberOfPlayers = IgolfGlobals.getCurrentNumPlayers();

		// If the Intent gave no names, they are filled from the global player records, one per
		// current player.
		if (_playerNames == null || _playerNames.isEmpty()) {
			_playerNames = new ArrayList<String>();
			for (int index = 0; index < numberOfPlayers; index++) {
				PlayerRecord playerRecord = IgolfGlobals
						.getCurrentPlayerRecord(index);
				_playerNames.add(playerRecord.getScorecardName());
			}
		}

		// With a single player no menu items are added.
		if (1 < numberOfPlayers) {
			String name = _playerNames.get(0);
			menu.add(0, MENU_PLAYER1, 0, name);
			// Each further item is added only if the list has that many names, so the items always
			// match the list size up to five.
			if (_playerNames.size() > 1) {
				String name1 = _playerNames.get(1);
				menu.add(0, MENU_PLAYER2, 0, name1);
				if (_playerNames.size() > 2) {
					String name2 = _playerNames.get(2);
					menu.add(0, MENU_PLAYER3, 0, name2);
					if (_playerNames.size() > 3) {
						String name3 = _playerNames.get(3);
						menu.add(0, MENU_PLAYER4, 0, name3);
						if (_playerNames.size() > 4) {
							String name4 = _playerNames.get(4);
							menu.add(0, MENU_PLAYER5, 0, name4);
						}
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Called every time the menu is brought up.

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;

		Intent intent;

		switch (item.getItemId()) {
			case MENU_SELECT_PLAYER: {
				// Opens the player list activity with the back-button filter off and the current
				// hole carried over.
				intent = new Intent(this, PlayerScoresActivity.class);
				intent.putExtra("filterBackButton", false);
				intent.putExtra("currentHole", _goBackToHole);
				startActivity(intent);
				result = true;
				break;
			}
			case MENU_PLAYER1: {
				_playerIndex = 0;
				displayScorecard(_playerIndex);
				result = true;
				break;
			}
			case MENU_PLAYER2: {
				_playerIndex = 1;
				displayScorecard(_playerIndex);
				result = true;
				break;
			}
			case MENU_PLAYER3: {
				_playerIndex = 2;
				displayScorecard(_playerIndex);
				result = true;
				break;
			}
			case MENU_PLAYER4: {
				_playerIndex = 3;
				displayScorecard(_playerIndex);
				result = true;
				break;
			}
			case MENU_PLAYER5: {
				_playerIndex = 4;
				displayScorecard(_playerIndex);
				result = true;
				break;
			}
		}

		return result;
	}

	public void displayScorecard(int playerIndex) {
		Intent intent;

		intent = new Intent(this, ScorecardActivity.class);
		intent.putExtra("currentHole", _goBackToHole);
		intent.putExtra("playerIndex", playerIndex);
		// Names are sent under the same "player1".."playerN" keys that onCreate reads, so the next
		// activity keeps the group's order.
		for (int i = 0; i < _playerNames.size(); i++) {
			String tagStr = "player" + (i + 1);
			intent.putExtra(tagStr, _playerNames.get(i));
		}
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
	}

	private void onRefresh() {
		// A new scoring object is built on each refresh, so the figures reflect the current global
		// round.
		_igs = new IgolfScoring();

		RoundRecord roundRecord;
		CourseRecord courseRecord;
		int holes[] = new int[9];
		String strokes[] = new String[9], putts[] = new String[9], par[] = new String[9], ah[] = new String[9];
		int attrs[] = new int[9];

		int parTotal = 0, strokesTotal = 0, ahTotal = 0, puttsTotal = 0, scored = 0, vsPar = 0, stablefordTotal = 0;
		int teePar[] = new int[9];

		if (_scoreName != null) {
			String s = _showStableford ? "Stableford scores" : "Net scores";
			_scoreName.setText(s);
		}

		roundRecord = IgolfGlobals.getCurrentRound();
		courseRecord = IgolfGlobals.getCurrentCourse();
		if (courseRecord == null) {
			Toast.makeText(this, "Course Invalid - please reselect",
					Toast.LENGTH_LONG).show();
			Log.d("IG", "ScorecardActivity entered with course set to null");
		} else {
			// playerIdx is the side: 0 = front nine, 1 = back nine.
			for (int playerIdx = 0, col = L10n.sc_out; playerIdx < 2; playerIdx++, col = L10n.sc_in) {
				for (int i = 0; i < 5; i++) {
					if (i < _playerNames.size()) {
						int parTotalN = 0, strokesTotalN = 0, puttsTotalN = 0, stablefordN = 0, strokesPayN = 0;
						// Flags carry over between players in the shared array, so they are
						// cleared before each player's nine.
						Arrays.fill(attrs, 0);

						int hdcp = _igs.getRoundHandicap(i);
						PlayerRecord player = IgolfGlobals.getCurrentPlayerRecord(i);
						String name = player.getPlayerName();
						if (name == null || name.length() == 0) {
							name = player.getScorecardName();
						}

						// hole is zero-based across the round: on the back nine idx 0 gives hole
						// 9, shown as hole 10 in holes[0].
						for (int idx = 0, hole = playerIdx * 9; idx < 9; idx++, hole++) {
							holes[idx] = hole + 1;

							// With no current round every hole counts as unscored, and par comes
							// from the course's tee 0.
							if (null != roundRecord) {
								strokesPayN = _igs.getStrokes(i, hole);
								teePar[idx] = _igs.getPar(i, hole);
							} else {
								strokesPayN = 0;
								teePar[idx] = courseRecord.getTeePar(0,
										hole);
							}

							// A stroke count of zero marks an unscored hole; it adds nothing to
							// the totals and is drawn as a hidden "0".
							if (0 != strokesPayN) {
								strokes[idx] = Integer
										.toString(strokesPayN);
								scored++;

								int ahAdj = _igs.hdcpAdjustment(i, hole, hdcp);
								ahTotal += ahAdj;

								// vsPar, scored and ahTotal sum across both sides and all players;
								// populateNine does not read them.
								vsPar += strokesPayN - teePar[idx];
								// Holes flagged with event 1 show Ø in Stableford mode.
								if (_igs.testHoleEvents(i, hole, 1)) {
									if (_showStableford) {
										strokes[idx] = "Ø";
										int points = _igs.stablefordPoints(i, hole);
										stablefordN += points;
										stablefordTotal += points;
										attrs[idx] &= ~2;
									}
								} else {
									// Under par gets bold red and exactly par gets bold blue. Over
									// par has its colour bits cleared so that black is kept.
									if (strokesPayN < teePar[idx]) {
										attrs[idx] |= ATTR_BOLD | ATTR_RED;
									} else if (strokesPayN == teePar[idx]) {
										attrs[idx] |= ATTR_BOLD | ATTR_BLUE;
									} else {
										attrs[idx] &= ~2;
										attrs[idx] &= ~4;
									}
									if (_showStableford) {
										int points = _igs.stablefordPoints(i, hole);
										strokes[idx] = Integer.toString(points);
										stablefordN += points;
										stablefordTotal += points;
									}
								}

								// Single characters are padded to two, e.g. "4" becomes " 4" and
								// "Ø" becomes " Ø", so that columns line up.
								if (1 == strokes[idx].length()) {
									strokes[idx] = " " + strokes[idx];
								}
							} else {
								putts[idx] = strokes[idx] = null;
							}

							parTotalN += teePar[idx];
							strokesTotalN += strokesPayN;
						}


						String thisPlayer = _playerNames.get(i);
						// The side total is Stableford points in that mode and raw strokes
						// otherwise; par and putt totals are passed but only the strokes array,
						// attrs and this total are written.
						populateNine(i, thisPlayer, playerIdx, _showStableford ? stablefordN : strokesTotalN,
								strokes, attrs, puttsTotalN, putts, parTotalN, par, ah);

						parTotal += parTotalN;
						puttsTotal += puttsTotalN;
						strokesTotal += strokesTotalN;
					} else {
						// Blank out these rows.
						String tag = "Player" + (i + 1);
						// Hidden row tags follow "PlayerN" + optional "back9" + "scorerow", e.g.
						// "Player4back9scorerow" for the fourth slot's back nine.
						if (playerIdx == 1)
							tag += "back9";
						tag += "scorerow";
						TableRow tr = (TableRow) _view
								.findViewWithTag(tag);
						if (tr != null) {
							tr.setVisibility(View.GONE);
						}
					}
				}

			}
		}
	}


	private void populateNine(int playerIdx, String playerName, int side, int playerTotal, String strokes[],
			int attrs[], int puttsTotal, String putts[], int parTotal, String par[], String ah[]) {
		// Score tags are numbered by real hole, 1–9 on the front and 10–18 on the back.
		int ctrlIndexBase = 1;
		String playerNameTag = "Player" + (playerIdx + 1);
		if (side == 0) {
			playerNameTag += "Front9Name";
		} else {
			playerNameTag += "Back9Name";
			ctrlIndexBase = 10;
		}

		Resources res = this.getResources();
		TextView tvPlayerName = (TextView) _view.findViewWithTag(playerNameTag);
		if (tvPlayerName != null) {
			tvPlayerName.setText(playerName);
		}

		for (int index = 0; index < 9; index++) {
			// For example, playerIdx 1 on the back nine with index 0 looks up "Player2score10".
			String scoreTag = "Player" + (playerIdx + 1) + "score" + (index + ctrlIndexBase);
			TextView tv = (TextView) _view.findViewWithTag(scoreTag);

			if (tv != null) {
				// Unscored holes still get "0" text, but it is drawn in the background colour so
				// the cell looks empty.
				tv.setText(strokes[index] == null ? "0" : strokes[index]);

				if (strokes[index] == null) {
					tv.setTextColor(res
							.getColor(R.color.scorecard_background_white));
				} else {
					tv.setTextColor(res.getColor(R.color.scorecard_black));
				}

				// Blue is checked after red, so if both bits were set, blue would win; bold is
				// applied separately and is never cleared here.
				if (0 != (attrs[index] & ATTR_RED)) {
					tv.setTextColor(res.getColor(R.color.scorecard_red));
				}
				if (0 != (attrs[index] & ATTR_BLUE)) {
					tv.setTextColor(res.getColor(R.color.scorecard_blue));
				}
				if (0 != (attrs[index] & ATTR_BOLD)) {
					tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				}
			}
		}

		// The side total goes to "scoreout" for the front nine and "scorein" for the back nine.
		if (side == 0) {
			String tag = "Player" + (playerIdx + 1) + "scoreout";
			TextView tvTotal = (TextView) _view.findViewWithTag(tag);
			if (tvTotal != null) {
				tvTotal.setText(Integer.toString(playerTotal));
			}
		} else {
			String tag = "Player" + (playerIdx + 1) + "scorein";
			TextView tvTotal = (TextView) _view.findViewWithTag(tag);
			if (tvTotal != null) {
				tvTotal.setText(Integer.toString(playerTotal));
			}
		}
	}
}
