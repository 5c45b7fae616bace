/*
 * Scores a two-player Nassau. tally() moves a running count by one per decided hole and restarts
 * it on the game's first and tenth holes. nassauScoring turns the front nine, the back nine and
 * their sum into -1, 0 or 1 each, and points() and winnings() add these up or price them. event()
 * sets or clears mask bit 4 at the start of the round's first or tenth hole.
 */
package com.tellania.games;

public class GameNassau extends GameInfo
{
    public GameNassau(int ident)
    {
	name = "Nassau - two players";
	numPlayers = 2;
	totaled = false;
	lowScore = false;
	team = false;
	putts = false;
	handicapped = true;
	presses = true;
	carryovers = false;
	tiebreaker = false;
	pointsUI = false;
	changePlayers = true;
	parToWin = false;
	frontBackTotalWager = true;
	id = ident;
    }

    /**
     * Leaves every field at its default.
     */
    public GameNassau()
    {
    }

    ///
    // Game specific method to tally the game
    ///
    public void tally(int scoreIndex, int hole)
    {
	int first = game.getStart();
	// Start 14 gives a tenth hole of 5.
	int tenth = (first + 9) % 18;
	// Restarting at the first and tenth holes keeps the two nines apart.
	if (hole == first || hole == tenth)
	    tally = 0;
  
	MinScore ms = new MinScore(this, game, hole, 0);
	// The tally moves only when MinScore has a count of one: +1 if this player's net equals its
	// score, otherwise -1.
	if (ms.getCount() == 1)
	    if (ms.getNetScore(scoreIndex) == ms.getScore()) tally++;
	    else tally--;
    }

    ///
    // return total points
    ///
    public GamePoints points(int playerIndex, int thruHole)
    {
	int[] points = new int[3];
	nassauScoring(playerIndex, thruHole, points);
	return new GamePoints(points[0]+points[1]+points[2], 1);
    }

    ///
    // return total winnings
    ///
    public int winnings(int playerIndex, int thruHole)
    {
	int[] points = new int[3];
	nassauScoring(playerIndex, thruHole, points);

	// In cents, and long so the product cannot overflow int before the final cast.
	long amount = points[2] * ((long)game.getDollars()*100 + game.getCents());
	// With option bit 1 set, the front and back use the dollar and cent pairs in data[0..3];
	// otherwise all three use the game's wager.
	if ((game.getOptions()[0] & 1) != 0)
	{
	    short[] data = game.getData();
	    amount += points[0] * ((long)data[0]*100 + data[1]);
	    amount += points[1] * ((long)data[2]*100 + data[3]);
	}
	else
	{
	    amount += points[0] * ((long)game.getDollars()*100 + game.getCents());
	    amount += points[1] * ((long)game.getDollars()*100 + game.getCents());
	}

	return (int)amount;
    }

    ///
    // Game specific event handler for presses
    ///
    public boolean event(int event, int hole, StringBuffer reason)
    {
	// Acts only at hole start on the round's first or tenth hole, and before slot 0 has strokes
	// there.
	if (event == GAME_EVENT_STARTHOLE &&
	    (hole == round.getStartedFrom() ||
	     hole == (round.getStartedFrom() + 9) % 18) &&
	    round.getStrokes(0, hole) == 0)
	{
	    // clear or set mask bit 4 depending on where this game started
	    if (game.getStart() == round.getStartedFrom())
		game.clearMaskBits(4);
	    else
		game.setMaskBits(4);
	}

	return true;
    }    

    ///
    // utility for points and winnings
    ///
    protected void nassauScoring(int playerIndex, int thruHole, int[] points)
    {
	// Full scoring needs the game to start where the round did. A front of +2 and a back of -1
	// give points 1, -1 and 1, the last from the summed +1.
	if (game.getStart() == round.getStartedFrom())
	{
	    int hole = game.getStart();
	    tally = 0;

	    int count;
	    for (count = 0; count < 9; ++count)
	    {
		tally(playerIndex, hole);
		if (++hole > 17)
		    hole = 0;
	    }

	    int front = tally;
	    tally = 0;

	    for ( ; count < 18; ++count)
	    {
		tally(playerIndex, hole);
		if (++hole > 17)
		    hole = 0;
	    }

	    int back = tally;

	    points[0] = scoreOne(front);
	    points[1] = scoreOne(back);
	    points[2] = scoreOne(front+back);
	}
	else
	{
	    tally = 0;
	    // Otherwise one segment from start to end counts as the front only.
	    int hole = game.getStart() - 1;
	    do
		{
		    if (++hole > 17)
			hole = 0;

		    tally(playerIndex, hole);
		} while (hole != game.getEnd());

	    points[0] = scoreOne(tally);
	    points[1] = 0;
	    points[2] = 0;
	}
    }
}
