package com.tellania.data;

import com.tellania.games.GameInfo;
import com.tellania.games.GameInst;
import com.tellania.games.GameRoundInst;
import com.tellania.gui.IgolfGlobals;

import java.util.Vector;

// Implementation of the data access interface required by the GameInfo class.
public class IgolfScoring implements GameRoundInst
{
	/**
	 * Only getTrackPutts, testRoundOptions and getPlayerScores cope with a null roundRecord. Every
	 * other method dereferences it directly.
	 */
	private RoundRecord roundRecord;
	private CourseRecord courseRecord;

	/**
	 * Reads the current round and course from IgolfGlobals once, at construction. Later changes to
	 * those globals do not reach this instance.
	 */
	public IgolfScoring()
	{
		this(IgolfGlobals.getCurrentRound(), IgolfGlobals.getCurrentCourse());
	}

	public IgolfScoring(RoundRecord theRound, CourseRecord theCourse)
	{
		roundRecord = theRound;
		courseRecord = theCourse;
	}

	// Calculate the players score versus par in a stroke-play style to a given hole index.
	//
	public int scoreVsPar(int playerIndex, int throughHoleIndex)
	{
		int theScore = 0;

		// Walks from the starting hole through throughHoleIndex inclusive, wrapping from 17 to 0.
		// E.g. started from 9 and through 2 covers holes 9-17 and then 0-2. throughHoleIndex must
		// be 0..17 or the loop never ends.
		int hole = roundRecord.getStartedFrom();
		while(true)
		{
			int strokes = getStrokes(playerIndex, hole);
			// A stroke count of 0 means the hole is unscored, so it adds nothing.
			if(strokes != 0)
				theScore += strokes - getPar(playerIndex, hole);
			if(hole == throughHoleIndex)
				break;
			++hole;
			if(hole > 17)
				hole = 0;
		}

		return theScore;
	}

	public String scoreVsParStr(int playerIndex, int throughHoleIndex)
	{
		String theStr;
		// Negative numbers carry their own minus sign, so only positive ones get "+". E.g. -3
		// gives "-3" and 2 gives "+2".
		int theScore = scoreVsPar(playerIndex, throughHoleIndex);

		// We use "e" for even.
		//
		if(theScore == 0)
			theStr = "e";
		else if(theScore < 0)
			theStr = Integer.toString(theScore);
		else
			theStr = "+" + theScore;

		return theStr;
	}

	public int stablefordPoints(int playerIndex, int hole)
	{
		int theScore = 0;

		int rndHdcp = getRoundHandicap(playerIndex);
		int strokes = getStrokes(playerIndex, hole);
		if(strokes != 0)
		{
			// Net par earns 2 points, plus one per stroke under and minus one per stroke over,
			// never below 0. E.g. par 4, 5 strokes, 1 handicap stroke: 2 - (5 - 1 - 4) = 2. Unlike
			// stablefordScore, hole event bits are not checked here.
			theScore = 2 - (strokes - hdcpAdjustment(playerIndex, hole, rndHdcp) - getPar(playerIndex, hole));
			if(theScore < 0)
				theScore = 0;
		}

		return theScore;
	}

	public int stablefordScore(int playerIndex, int throughHoleIndex)
	{
		int theScore = 0;

		int rndHdcp = getRoundHandicap(playerIndex);
		// Same walk and wrap as scoreVsPar, so throughHoleIndex must also be 0..17.
		int hole = roundRecord.getStartedFrom();
		while(true)
		{
			// Skip holes whose first event bit is set.
			//
			if(!testHoleEvents(playerIndex, hole, 1))
			{
				int strokes = getStrokes(playerIndex, hole);
				if(strokes != 0)
				{
					int holeScore = 2 - (strokes - hdcpAdjustment(playerIndex, hole, rndHdcp) - getPar(playerIndex, hole));
					// Holes worth zero or less add nothing, matching the clamp in
					// stablefordPoints.
					if(holeScore > 0)
						theScore += holeScore;
				}
			}

			if(hole == throughHoleIndex)
				break;
			++hole;
			if(hole > 17)
				hole = 0;
		}

		return theScore;
	}

	public String stablefordScoreStr(int playerIndex, int throughHoleIndex)
	{
		return Integer.toString(stablefordScore(playerIndex, throughHoleIndex));
	}

	public GameInfo getGameInfo(int gameIndex)
	{
		return GameInfo.getInstance(this, gameIndex);
	}

	// Return handicap for this round.
	//
	public int getRoundHandicap(int player)
	{
		return roundRecord.playerScores[player].getHandicap();
	}

	// Getters and setters for hole penalties.
	//
	public int getPenalties(int player, int hole)
	{
		return roundRecord.playerScores[player].getHolePenalties(hole);
	}

	public void setPenalties(int player, int hole, int value)
	{
		roundRecord.playerScores[player].setHolePenalties(hole, (byte)value);
	}

	public boolean getTrackPutts(int player)
	{
		return roundRecord != null ? roundRecord.playerScores[player].getTrackPutts() : false;
	}

	public boolean testRoundOptions(int bits)
	{
		return roundRecord != null ? (roundRecord.getOptionsMask() & bits) != 0 : false;
	}

	public boolean testHoleEvents(int player, int hole, int bits)
	{
		return (roundRecord.playerScores[player].getHoleEvents(hole) & bits) != 0;
	}

	// Check for games that can be pressed after the given hole. A game is pressed when a player is 2 down
	// on the hole, or 1 down if the game's option allows it. Games with the instant press option are pressed
	// automatically, the others are added to the list of possible presses.
	//
	public void checkForPresses(int holeIndex, Vector canBePressed)
	{
		int firstHole = roundRecord.getStartedFrom();
		// E.g. a round started from 9 has hole 0 as its tenth hole.
		int tenthHole = (firstHole + 9) % 18;

		if(	holeIndex != firstHole &&												// Don't check for presses after the first hole played.
			holeIndex != tenthHole &&												// Skip the tenth hole played.
			this.getStrokes(0, holeIndex) == 0 &&									// Only while the first player has no score on this hole, and...
			getGameCount() < 255)													// Don't try to press more than 255 games.
		{
			// getGameCount() is re-read on each pass because pressGame below inserts a game and
			// shifts later indices by one. The pressed game now has bit 4 set, so reaching it
			// again does nothing.
			for(int index = 0; index < getGameCount(); ++index)
			{
				GameInst game = getGameInst(index);
				if(game.testMaskBits(2) && !game.testMaskBits(4))					// ... this game can be pressed and is not already pressed, ...
				{
					// Search this game for a player that was 2 point down at the end of the hole.
					//
					for(int player = 0; player < 5; ++player)
					{
						if(game.isPlaying(player))											// ... this player IS playing in this game, ...
						{
							GameInfo ginfo = GameInfo.getInstance(this, index);
							int points = ginfo.holeTotalScore(player, holeIndex);			// ... then calc the number of points this player got on this hole.

							// && binds tighter than ||, so a player 1 down qualifies only when bit
							// 64 is set.
							if(points <= -2 || points <= -1 && game.testMaskBits(64))	// ... and is 2 down, or 1 down if the option is set.
							{
								if(game.testMaskBits(128))							// ... and the instant press option is set ...
									pressGame(index, holeIndex, 0, 0, true);		// then press the game. No question asked.
								else
									canBePressed.addElement(new Integer(index));	// else, add it to the list of games that can be pressed.

								break;												// Make sure to break out on the first occurrence of 2-down.
							}
						}
					}
				}
			}
		}
	}

	public int pressGame(int index, int holeIndex, int dollars, int cents, boolean calcWager)
	{
		// Given the index of the game we want to press, return the index of the new game we have created.
		//
		int theNewIndex = -1;

		// If we don't really have the gamenumber then just return -1.
		//
		if(index < 0 || index >= getGameCount())
			return theNewIndex;

		// Bit 4 marks a game already pressed, and such a game is never pressed again.
		GameRecord game = roundRecord.games[index];
		if((game.mask & 4) != 0)
			return theNewIndex;

		// Now figure out if this is a Front 9 press or Back 9 press.
		//
		boolean front9 = isFrontNine(holeIndex);

		// With calcWager the dollars and cents arguments are replaced by calcPressWager's result.
		// If that finds no game, both stay 0.
		if(calcWager)
		{
			// Compute the wager of the press from the game being pressed.
			//
			int d[] = new int[2];

			calcPressWager(index, front9, d);

			dollars = d[0];
			cents = d[1];
		}

		// The press runs from holeIndex to the end of its nine, counted from the starting hole.
		// E.g. started from 9: the front nine ends on 17, the back nine on 8.
		int startHole = roundRecord.getStartedFrom();
		int endHole;

		// Determine the last hole to be played in the press.
		//
		if(front9)
			endHole = (startHole + 8)%18;
		else
			endHole = (startHole + 17)%18;

		// Create the new game using the old game data. Copy the list of players.
		//
		GameRecord pressGame = game.pressClone(holeIndex, endHole, dollars, cents);
		// Bit 4 is set on the original so it cannot be pressed a second time.
		game.mask |= 4;

		// Decide if we insert the pressed game right before the game being pressed,
		// or right after the game being pressed.
		//
		if((game.mask & 0x400) != 0)
			theNewIndex = index;		// New Game in position before old game.
		else
			theNewIndex = index + 1;	// New Game in position after old game.

		// gameCount grows first so the new array has room for the press. E.g. 3 games, pressing
		// game 1 without bit 0x400 gives [g0, g1, press, g2]; with the bit it gives [g0, press,
		// g1, g2].
		++roundRecord.gameCount;

		// Insert the new game into the round's array of games.
		//
		GameRecord[] games = this.roundRecord.games;
		int nGames = this.roundRecord.gameCount;
		GameRecord[] newGames = new GameRecord[nGames];
		int oldIndex = 0;
		for(int i = 0; i < nGames; ++i)
		{
			// Every slot except theNewIndex takes the next old game, keeping their order.
			if(i == theNewIndex)
				newGames[i] = pressGame;
			else
				newGames[i] = games[oldIndex++];
		}
		roundRecord.games = newGames;

		return theNewIndex;
	}

	public void calcPressWager(int gameIndex, boolean front9, int[] dollarsAndCentsArray)
	{
		// Get wager for this particular game.  If the first option bit is set,
		// then look at the front and back nine wagers in the game data.  Otherwise, just use the usual data.
		//
		GameInst game = getGameInst(gameIndex);
		// If there is no such game, the array is left as the caller passed it.
		if(game != null)
		{
			short[] options = game.getOptions();

			if((options[0] & 1) != 0)
			{
				// Separate wagers for the front nine and the back nine.
				//
				short[] theData = game.getData();
				if(front9)
				{
					dollarsAndCentsArray[0] = theData[0];			// dollars
					dollarsAndCentsArray[1] = theData[1];			// cents
				}
				else
				{
					dollarsAndCentsArray[0] = theData[2];			// dollars
					dollarsAndCentsArray[1] = theData[3];			// cents
				}
			}
			else
			{
				dollarsAndCentsArray[0] = game.getDollars();		// dollars
				dollarsAndCentsArray[1] = game.getCents();			// cents
			}
		}
	}


	// Return true if the hole is within the first nine holes played.  We use the hole when you started
	// to decide -- not zero!
	//
	public boolean isFrontNine(int hole)
	{
		int holes = 0;

		// i starts one before the first hole so that the first hole counts as 1. E.g. started from
		// 9: hole 17 is the 9th played (front), hole 0 the 10th (back). A hole outside 0..17 never
		// ends the loop.
		int i = roundRecord.getStartedFrom() - 1;
		do
		{
			if(++i > 17)
				i = 0;
			++holes;
		} while(i != hole);

		return holes <= 9;
	}

	@Override
	public int getStrokes(int player, int hole)
	{
		// 0 means no score has been entered, and the scoring methods skip such holes.
		return roundRecord.playerScores[player].getHoleScores(hole);
	}

	@Override
	public int getPutts(int player, int hole)
	{
		return roundRecord.playerScores[player].getHolePutts(hole);
	}

	// Returns the hole length for the player tees being played.
	//
	public int getHoleLength(int player, int hole)
	{
		int tees = roundRecord.playerScores[player].getTees();
		return courseRecord.getTeeYards(tees, hole);
	}

	// Returns the hole par for the player tees being played.
	//
	@Override
	public int getPar(int player, int hole)
	{
		int tees = roundRecord.playerScores[player].getTees();
		return courseRecord.getTeePar(tees, hole);
	}

	@Override
	public short getHoleEvents(int player, int hole)
	{
		return roundRecord.playerScores[player].getHoleEvents(hole);
	}

	@Override
	public short getChipShotInfo(int player, int hole)
	{
		// Only the first chip shot's info is reported.
		return roundRecord.playerScores[player].chip1[hole].getShotInfo();
	}

	// Return the number of strokes given on this hole for the handicap.  Higher
	// handicap means more strokes.
	//
	@Override
	public int hdcpAdjustment(int player, int hole, int handicap)
	{
		int adjust = 0;

		int tees = roundRecord.playerScores[player].getTees();
		int holeHdcp = courseRecord.getTeeHandicap(tees, hole);

		// Hole handicaps are in order from 1 to 18.
		// holes with hdcp 0 -> 0 strokes adjust
		// A negative handicap takes a stroke back on the holes with the highest hole handicap.
		//
		if(holeHdcp != 0)
		{
			if(handicap < 0)
			{
				// A plus handicap takes back at most one stroke per hole. E.g. -2 gives -1 on the
				// holes rated 17 and 18.
				if(holeHdcp > handicap + 18)
					adjust--;
			}
			else
			{
				// E.g. handicap 22 gives 1 stroke on every hole plus 1 more on holes rated 1 to 4
				// (22 % 18 = 4). Handicap 18 gives exactly 1 everywhere.
				adjust = handicap/18;
				if(holeHdcp <= handicap % 18)
					++adjust;
			}
		}

		return adjust;
	}

	// Return true if this is the last hole of the round, or the end of the front nine
	// of an unfinished round whose other nine has no score yet.
	//
	@Override
	public boolean isLastHole(int hole)
	{
		boolean isLast = false;
		byte startedFrom = roundRecord.getStartedFrom();

		// Only while the round has no end time can it stop after nine holes. This applies when it
		// began on hole 0 or 9 and player 0 has no score on the last hole of the other nine.
		if(this.roundRecord.getEndTime() == 0)
		{
			if(hole == 8 && startedFrom == 0 && getStrokes(0, 17) == 0)
				isLast = true;

			else if(hole == 17 && startedFrom == 9 && getStrokes(0, 8) == 0)
				isLast = true;
		}

		// Last hole of a full round, e.g. hole 8 when started from 9.
		if(hole == (startedFrom + 17)%18)
			isLast = true;

		return isLast;
	}

	// Return integer between 0 and 17, corresponding to
	// first hole of the round.
	//
	@Override
	public int getStartedFrom()
	{
		return roundRecord.getStartedFrom();
	}

	@Override
	public int getGameCount()
	{
		return this.roundRecord.gameCount;
	}

	@Override
	public GameInst getGameInst(int index)
	{
		GameInst theGame = null;

		// Out-of-range indices give null instead of throwing.
		if(index >= 0 && index < getGameCount())
			theGame = this.roundRecord.games[index];

		return theGame;
	}

	// Return string describing game with the initials of its players.
	//
	public String getGameNameWithInitials(int gameIndex)
	{
		StringBuffer theGameName = new StringBuffer();

		GameInst game = getGameInst(gameIndex);
		if(game != null)
		{
			// Presses have no name and are labelled with their holes, e.g. "Press: 5-9".
			theGameName.append(game.getName() != null ? game.getName() : "Press: " + (game.getStart() + 1) + "-" + (game.getEnd() + 1));
			theGameName.append(" - ");
			theGameName.append(getGameWhoIsPlaying(gameIndex));
		}

		return theGameName.toString();
	}

	public String getGameWhoIsPlaying(int gameIndex)
	{
		int ngroups = 1;
		int mask = 1;

		GameInfo ginfo = getGameInfo(gameIndex);
		// Team games list two sides: players with bit 1, then " v", then players with bit 2, e.g.
		// "A B v C D".
		if(ginfo.team)
		{
			ngroups = 2;
			mask = 1;
		}

		// Get the mask describing who is playing the game.
		//
		GameRecord theGame = this.roundRecord.games[gameIndex];
		StringBuffer getPlayerList = new StringBuffer();

		while(true)
		{
			if(ngroups <= 0)
				break;

			--ngroups;

			for(int i = 0; i < 5; ++i)
			{
				if((theGame.players[i] & mask) != 0)
				{
					String initial;
					// The initial is the first character of the scorecard name. Any exception,
					// such as from an empty name, falls back to the 1-based slot number.
					try
						{ initial = IgolfGlobals.getCurrentPlayerRecord(i).getScorecardName().substring(0, 1); }
					catch(Exception e)
						{ initial = Integer.toString(i+1); }

					if(getPlayerList.length() > 0)
						getPlayerList.append(" ");

					getPlayerList.append(initial);
				}
			}

			if(ngroups > 0)
			{
				mask = 2;
				getPlayerList.append(" v");
			}
		}

		return getPlayerList.toString();
	}

	public String getGameNameAndWager(int gameIndex)
	{
		StringBuffer theGameName = new StringBuffer();

		GameInst game = getGameInst(gameIndex);
		if(game != null)
		{
			theGameName.append(game.getName());

			// Compares with this round's starting hole. A game
			// starting elsewhere is labelled as a press with 1-based holes, e.g. start 4, end 8
			// gives "Press: 5-9".
			if(game.getStart() != roundRecord.getStartedFrom())
			{
				theGameName.delete(0, theGameName.length());
				theGameName.append("   Press: " + (game.getStart() + 1) + "-" + (game.getEnd() + 1));
			}

			theGameName.append(" - ");
			theGameName.append(GameInfo.formatWager(game.getDollars(), game.getCents()));
		}

		return theGameName.toString();
	}

	public void setGameWinner18(int gameIndex, int winner)
	{
		GameRecord game = this.roundRecord.games[gameIndex];

		// Bit 0x10 ends up set only on the winner. A winner outside 0..4 clears it on everyone.
		for(int i = 0; i < 5; ++i)
		{
			if(winner == i)
				game.players[i] |= 0x10;
			else
				game.players[i] &= ~0x10;
		}

		writeGames();
	}

	@Override
	public void writeGames()
	{
		writeRound();
	}

	public void writeRound()
	{
		DataSaver ds = DataSaver.getInstance();

		// Without a DataSaver instance nothing is saved.
		if(ds != null)
			ds.saveRound(this.roundRecord);
	}

	public void reloadRound()
	{
		DataSaver ds = DataSaver.getInstance();

		// The pending save is cancelled before reloading, so edits being dropped are not written
		// over the reloaded record.
		if(ds != null)
			ds.cancelSave(this.roundRecord);

		IgolfGlobals.getDatabase().rounds.loadRecord(roundRecord);
	}

	public int getTotalScore(int player)
	{
		int total = 0;

		// Unscored holes hold 0, so summing all 18 gives the gross total so far.
		for(int i = 0; i < 18; ++i)
			total += getStrokes(player, i);

		return total;
	}

	public String getTotalScoreStr(int player)
	{
		return Integer.toString(getTotalScore(player));
	}

	public String getNetScoreStr(int player)
	{
		return Integer.toString(getNetScore(player));
	}

	public int getNetScore(int player)
	{
		int rndHdcp = getRoundHandicap(player);

		int total = 0;

		for(int i = 0; i < 18; ++i)
		{
			int score = getStrokes(player, i);
			// Handicap strokes come off only scored holes, so a partial round is not reduced for
			// holes not yet played.
			if(score != 0)
				total += score - this.hdcpAdjustment(player, i, rndHdcp);
		}

		return total;
	}

	public PlayerScores getPlayerScores(int whichPlayer)
	{
		return roundRecord != null ? roundRecord.playerScores[whichPlayer] : null;
	}

	public String getPuttsStr(int player)
	{
		return Integer.toString(getPutts(player));
	}

	public int getPutts(int player)
	{
		int total = 0;

		for(int i = 0; i < 18; ++i)
			total += getPutts(player, i);

		return total;
	}
}
