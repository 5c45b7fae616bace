/*
 * Base for golf betting games: a lazily built static table holds one shared instance per game id,
 * and getInstance(round, index) binds that instance to a round and a game instance and clears its
 * running tally and carryover before use. Subclasses supply tally(), points() and winnings().
 * holeTotalScore and holeWon drive tally() over holes, accumulating into the shared tally and
 * carryover fields, and the utility methods turn those totals into GamePoints fractions or amounts
 * in cents. Because each id has one instance, bind first and then score; a later binding replaces
 * the round and game an earlier caller was using. Holes run 0 to 17 and wrap, and players occupy
 * slots 0 to 4.
 */
package com.tellania.games;

import com.tellania.gui.IgolfGlobals;

import java.util.Enumeration;

public abstract class GameInfo implements ScoreGame {
    /**
     * Passed as thruHole to holeTotalScore to mean the game's last hole, as given by
     * game.getEnd().
     */
    public static final int HOLE_LAST = -1;

    public static final int GAME_EVENT_STARTHOLE = 0;
    public static final int GAME_EVENT_ENDHOLE = 1;

    /**
     * Must equal the number of entries built in initGameList, since getInstance accepts ids 0 to
     * GAME_COUNT-1 and indexes the table directly.
     */
    public static final int GAME_COUNT = 37;

    // game ids
    public static final int SKINS = 0;
    public static final int SKINS_LOW_TOTAL = 1;
    public static final int SKINS_LOW_BALL = 2;
    public static final int STROKE = 3;
    public static final int STROKE_DIFF = 4;
    public static final int NASSAU = 5;
    public static final int NASSAU_LOW_TOTAL = 6;
    public static final int NASSAU_LOW_BALL = 7;
    public static final int NASSAU_HIGH_BALL = 8;
    public static final int NASSAU_LOW_BALL_LOW_TOTAL = 9;
    public static final int NASSAU_LOW_BALL_HIGH_BALL = 10;
    public static final int GREENIES = 11;
    public static final int NICKLAUSES = 12;
    public static final int BINGO_BANGO_BONGO = 13;
    public static final int STABLEFORD = 14;
    public static final int BRITISH_STABLEFORD = 15;
    public static final int SANDIES = 16;
    public static final int BIRDIES = 17;
    public static final int EAGLES = 18;
    public static final int TEAM_BIRDIES = 19;
    public static final int TEAM_GREENIES = 20;
    public static final int NINES = 21;
    public static final int WOLF3 = 22;
    public static final int WOLF4 = 23;
    public static final int USERDEF = 24;
    public static final int VEGAS = 25;
    public static final int SKINS_VALIDATE = 26;
    public static final int BETTER_BALL = 27;
    public static final int OUT_IN_18 = 28;
    public static final int TEAM_BRITISH_STABLEFORD = 29;
    public static final int MATCH = 30;
    public static final int FOURBALL = 31;
    public static final int TWELVES = 32;
    public static final int CHIPINS = 33;
    public static final int TEAM_EAGLES = 34;
    public static final int TEAM_SANDIES = 35;
    public static final int TEAM_CHIPINS = 36;

    public String name;           // game name
    public int numPlayers;        // number of players (0=any)
    public boolean totaled;       // winnings are points/total'ed
    public boolean lowScore;      // low score wins
    public boolean team;          // a team game
    public boolean putts;         // keeps track of putts
    public boolean handicapped;   // scores are handicapped
    public boolean presses;       // presses exists
    public boolean carryovers;    // carryovers exists
    public boolean tiebreaker;    // there is a sudden death tie breaker
    public boolean pointsUI;      // points UI is required
    public boolean changePlayers; // players can be added/removed
    public boolean parToWin;      // managed by par threshold
    public boolean frontBackTotalWager; // front, back, and total wager options
    public int id;               // game id

    private static String currencySymbol = "$";
    private static String decimalPointSymbol = ".";

    /**
     * Points waiting for the next event winner; singleEvent and teamEvent add it to the winner's
     * tally and then clear it.
     */
    protected int carryover;
    /**
     * Shared by every caller of this per-id instance; holeTotalScore and holeWon reset it before
     * tallying, so read it right after those calls.
     */
    protected int tally; // running total of score
    protected GameInst game;
    /**
     * Null until getInstance(round, index), setRound or assignWolfs binds a round; the scoring
     * methods dereference it.
     */
    protected GameRoundInst round = null;

    /**
     * Indexed by game id and created on the first lookup.
     */
    private static GameInfo[] gameList = null;

    protected GameInfo() {
    }

    public static void setCurrencySymbol(String s) {
        currencySymbol = s;
    }

    public static void setDecimalPointSymbol(String s) {
        decimalPointSymbol = s;
    }

    public static Enumeration elements() {
        return new GameInfoEnumeration();
    }

    // returns a specific game info
    public static GameInfo getInstance(int gameID) {
        // The table is built on the first lookup.
        if (gameList == null)
            initGameList();

        // Out-of-range ids, including negatives, give null rather than an exception.
        return (gameID >= 0 && gameID < GAME_COUNT ? gameList[gameID] : null);
    }

    public static GameInfo getInstance(GameRoundInst round, int gameIndex) {
        GameInfo ginfo = null;

        GameInst game = round.getGameInst(gameIndex);

        if (game != null) {
            ginfo = getInstance(game.getId());

            if (ginfo != null) {
                // Rebinding the shared instance; tally and carryover are zeroed so totals from the
                // previous game do not leak into this one.
                ginfo.round = round;
                ginfo.game = game;
                ginfo.tally = 0;
                ginfo.carryover = 0;
            }
        }

        return (ginfo);
    }

    public void setRound(GameRoundInst newVal) {
        round = newVal;
    }

    // returns the player standings through the specified hole
    public GamePoints holeStandings(int playerIndex, int thruHole) {
        GamePoints gp = new GamePoints();
        // Totaled games report their points; the others report the tally through thruHole as n
        // over a denominator of 1.
        if (totaled)
            gp = holePoints(playerIndex, thruHole);
        else {
            gp.d = 1;
            gp.n = holeTotalScore(playerIndex, thruHole);
        }
        return gp;
    }

    // returns points for the specified game, player, and hole
    public GamePoints holePoints(int playerIndex, int hole) {
        GamePoints gp = new GamePoints();
        gp.n = 0;
        gp.d = 1;
        // Players not in the game get 0/1 without calling points().
        if (game.isPlaying(playerIndex))
            gp = points(playerIndex, hole);

        return (gp);
    }

    // tallies the score for the specified game, thru recent hole, and player
    public int holeTotalScore(int playerIndex, int thruHole) {
        boolean allScored;

        if (thruHole == HOLE_LAST)
            thruHole = game.getEnd();

        // Reset even for non-playing players, who therefore get 0.
        tally = 0;

        if (game.isPlaying(playerIndex)) {
            carryover = 0;

            // Starts one before the first hole so the pre-increment lands on getStart(); start 9
            // and end 8 walks holes 9 to 17 and then 0 to 8. The loop stops after thruHole or the
            // game's end, whichever comes first.
            int hole = game.getStart() - 1;
            do {
                if (++hole > 17)
                    hole = 0; // wrap around to first hole

                allScored = true; // reset so we can reuse for the next hole
                // A hole counts only when every playing slot has nonzero strokes; one missing
                // score skips tally() for that hole.
                for (int index = 0; allScored && index < 5; index++)
                    if (game.isPlaying(index) && round.getStrokes(index, hole) == 0)
                        allScored = false;

                if (allScored)
                    tally(playerIndex, hole);

            } while (hole != thruHole && hole != game.getEnd());
        }

        return tally;
    }

    // will calculate the total winnings for the specified player
    public static long calcWinnings(GameRoundInst round, int playerIndex, int thruHole, StringBuffer sbuf) {
        // Cents summed over every game the player is in; each getInstance call rebinds the shared
        // instance and resets its state.
        int amount = 0; // amount in cents

        int gameCount = round.getGameCount();

        for (int index = 0; index < gameCount; index++) {
            GameInst game = round.getGameInst(index);

            if (game.isPlaying(playerIndex)) {
                GameInfo ginfo = GameInfo.getInstance(round, index);
                amount += ginfo.winnings(playerIndex, thruHole);
            }
        }

        // Text is appended only when a buffer is given; the numeric amount is returned either way.
        if (sbuf != null)
            sbuf.append(formatWinnings(amount));

        return amount;
    }

    // returns the player's tally for the single specified hole;
    // 0 if the player isn't playing or the game is totaled
    public int holeWon(int playerIndex, int hole) {
        tally = 0;

        // Scores the one hole alone, with no carryover from earlier holes.
        if (game.isPlaying(playerIndex) == true && totaled == false) {
            carryover = 0;
            tally(playerIndex, hole);
        }

        return tally;
    }

    // determines if a playoff is required
    public boolean gameTied(int thruHole) {
        boolean tied = true;

        // Only the skins variants, fourball and match can need a playoff. They count as tied
        // unless MinScore over thruHole reports a count of exactly one.
        switch (game.getId()) {
            case SKINS_LOW_TOTAL:
            case SKINS_LOW_BALL:
            case SKINS_VALIDATE:
            case FOURBALL:
            case MATCH:
            case SKINS: {
                MinScore ms = new MinScore(this, game, thruHole, 0);
                if (ms.getCount() == 1)
                    tied = false;
                break;
            }
            default:
                tied = false;
        }

        return tied;
    }

    // returns the net game hole score
    public int gameScore(int player, int hole) {
        int strokes = round.getStrokes(player, hole);
        int hdcp = game.getHandicap(player);

        // Unplayed holes (0 strokes) and players with no handicap keep the raw value, so a zero is
        // never adjusted.
        if (strokes > 0 && hdcp != 0)
            strokes -= round.hdcpAdjustment(player, hole, hdcp);

        return strokes;
    }

    // fills a[] and b[] with the net game hole scores of each team;
    // returns 1 if the player is on team A, -1 if on team B, else 0
    public int gameScoreTeams(int player, int hole, int[] a, int[] b) {
        // ai and bi fill a and b in slot order. Callers must size each array for its team, and
        // entries past the team's size are left untouched.
        int ai = 0;
        int bi = 0;
        int points = 0;

        for (int index = 0; index < 5; index++) {
            if (game.isTeamA(index)) {
                a[ai++] = gameScore(index, hole);
                if (player == index)
                    points = 1;
            } else if (game.isTeamB(index)) {
                b[bi++] = gameScore(index, hole);
                if (player == index)
                    points = -1;
            }
        }

        return points;
    }

    public static String formatWager(int dollars, int cents) {
        // Reloads the symbol from the database properties on every call, overwriting any value set
        // by setCurrencySymbol.
        currencySymbol = IgolfGlobals.getDatabase().properties.getCurrencySymbol();
        return formatWager(currencySymbol, dollars, cents);
    }

    public static String formatWager(String currency, int dollars, int cents) {
        StringBuffer sb = new StringBuffer();

        if (currency != null)
            sb.append(currency);

        sb.append(dollars);
        sb.append(decimalPointSymbol);
        // Cents are written as two digits: 5 dollars and 7 cents give "$5.07" with the default
        // symbols.
        sb.append(cents / 10);
        sb.append(cents % 10);

        return sb.toString();
    }

    public static String formatWinnings(int amount) {
        int dollars;
        int cents;

        // Only the magnitude is formatted, so -1250 gives 12 dollars and 50 cents, "$12.50".
        if (amount < 0) {
            dollars = -amount / 100;
            cents = -amount % 100;
        } else {
            dollars = amount / 100;
            cents = amount % 100;
        }

        return formatWager(dollars, cents);
    }

    ///
    // Specialized functions
    ///

    public static void assignWolfs(GameRoundInst round, GameInst game, int firstIndex) {
        // Binds the shared instance without clearing tally or carryover. Only Wolf3 (18 holes, 3
        // wolves) and Wolf4 (16 holes, 4 wolves) write anything.
        GameInfo ginfo = GameInfo.getInstance(game.getId());
        if (ginfo != null) {
            ginfo.round = round;
            ginfo.game = game;

            if (ginfo instanceof GameWolf3)
                ginfo.assignWolfs(firstIndex, 18, 3);
            else if (ginfo instanceof GameWolf4)
                ginfo.assignWolfs(firstIndex, 16, 4);
        }
    }

    protected void assignWolfs(int firstWolf, int holeCount, int nWolfs) {
        short[] data = game.getData();
        int wolf = 0;
        int playerIndex = 0;
        // Holds the playing slots in slot order; it needs at most nWolfs playing players, or
        // storing the next one throws ArrayIndexOutOfBoundsException.
        int[] players = new int[nWolfs];

        for (int index = 0; index < 5; index++) {
            if (game.isPlaying(index)) {
                if (index == firstWolf)
                    wolf = playerIndex;

                players[playerIndex++] = index;
            }
        }

        // Rotation starts at the round's starting hole and wraps past 17. With playing slots 0, 2
        // and 3 and firstWolf 2, the holes get players 2, 3, 0, 2 and so on, each combined with
        // the 0x0F00 bits.
        int hole = round.getStartedFrom();
        for (; holeCount > 0; holeCount--) {
            data[hole] = (short) (players[wolf] | 0x0F00); // next to tee off
            wolf = (wolf + 1) % nWolfs;

            if (++hole > 17)
                hole = 0;
        }
    }

    ///
    // Utility functions
    ///

    // game supports sum of the scores to win
    protected GamePoints sumPoints(int player, int hole) {
        return new GamePoints(holeTotalScore(player, hole), 1);
    }

    // game supports total of the differences against all other players
    // to win
    protected GamePoints diffPoints(int player, int hole) {
        int numPlayers = 0;
        int totalPoints = 0;
        int playerPoints = 0;

        for (int index = 0; index < 5; index++) {
            if (game.isPlaying(index)) {
                numPlayers += 1;
                int points = holeTotalScore(index, hole);

                if (player == index)
                    playerPoints = points;

                totalPoints += points;
            }
        }

        // The player's total minus each opponent's: totals 10, 7 and 4 give 2*10 - 11 = 9 for the
        // first player, which equals (10-7) + (10-4).
        return new GamePoints((numPlayers - 1) * playerPoints - (totalPoints - playerPoints), 1);
    }

    // game supports total of the team differences against all other
    // team players to win
    protected GamePoints diffTeamPoints(int player, int hole) {
        GamePoints winnings = diffPoints(player, hole);
        // Doubling the denominator halves the value.
        winnings.d *= 2; // divide by 2 players
        return (winnings);
    }

    // game supports at most 1 winner
    protected GamePoints oneWinner(int player, int hole) {
        GamePoints winnings = new GamePoints(1, 1);
        CalcTotals totals = new CalcTotals(this, game, hole);

        // A player at the winning score splits the losers' count among the winners, so one winner
        // and three losers yields 3/1. When no winners are reported the result is 0, and every
        // other player gets -1.
        if (totals.getScore(player) == totals.getWinningScore()) {
            if (totals.getWinners() > 0) {
                winnings.n = totals.getLosers();
                winnings.d = totals.getWinners();
            } else
                winnings.n = 0; // tie
        } else
            winnings.n = -1; // player loses

        return winnings;
    }

    // game has one winner (difference from last place)
    protected GamePoints diffOneWinner(int player, int hole) {
        GamePoints winnings = new GamePoints(0, 1);

        CalcTotals totals = new CalcTotals(this, game, hole);

        // With low scores 4, 5 and 7 and one winner, the winner gets (0+1+3)/1 = 4 and the player
        // on 7 gets 4-7 = -3. Zero winners gives 0 to everyone.
        if (totals.getWinners() > 0) {
            if (totals.getScore(player) == totals.getWinningScore()) {
                for (int index = 0; index < 5; index++) {
                    if (game.isPlaying(index)) {
                        if (lowScore)
                            winnings.n += totals.getScore(index) - totals.getWinningScore();
                        else
                            winnings.n += totals.getWinningScore() - totals.getScore(index);
                    }
                }
                winnings.d = totals.getWinners();
            } else {
                if (lowScore)
                    winnings.n = totals.getWinningScore() - totals.getScore(player);
                else
                    winnings.n = totals.getScore(player) - totals.getWinningScore();
            }
        }

        return (winnings);
    }

    // standard winnings for the game
    protected int stdWinnings(int player, int hole) {
        GamePoints gp = points(player, hole);
        // Uses long arithmetic before dividing: 3/2 points on a $1.50 wager give 3*150/2 = 225
        // cents, truncated toward zero.
        return (int) (gp.n * (game.getDollars() * 100L + game.getCents()) / gp.d);
    }

    // handles event tally for a player from multiple players
    protected void singleEvent(int player, int hole, int event) {
        for (int index = 0; index < 5; index++) {
            // The lowest playing slot with the event bit takes the hole, and carryover is cleared
            // whoever that is. Two holes with no event followed by a win by the player add 3.
            if (game.isPlaying(index) && (round.getHoleEvents(index, hole) & event) != 0) {
                if (index == player)
                    tally += (carryover + 1); // points carry over?
                carryover = 0;
                return;
            }
        }
        if (game.carryovers())
            carryover++; // event was not scored by any player
    }

    // handles event tally for a team player from multiple players
    protected void teamEvent(int player, int hole, int event) {
        for (int index = 0; index < 5; index++) {
            if (game.isPlaying(index) && (round.getHoleEvents(index, hole) & event) != 0) {
                // Credits the player when the scorer shares the player's team flags, so a team-A
                // scorer credits every team-A player.
                if (game.isTeamA(index) == game.isTeamA(player) ||
                        game.isTeamB(index) == game.isTeamB(player))
                    tally += (carryover + 1); // points carry over?
                carryover = 0;
                return;
            }
        }
        if (game.carryovers())
            carryover++; // event was not scored by any player
    }

    // adds the team score difference to the tally of the winning team's players
    protected void teamTally(int scoreIndex, int teamA, int teamB) {
        // Equal scores leave tally unchanged. teamA 9 against teamB 7 adds 2 for team-A players
        // and subtracts 2 for everyone else.
        if (teamA != teamB) {
            if (teamA > teamB) {
                int points = teamA - teamB;
                if (game.isTeamA(scoreIndex))
                    tally += points;
                else
                    tally -= points;
            } else {
                int points = teamB - teamA;
                if (game.isTeamB(scoreIndex))
                    tally += points;
                else
                    tally -= points;
            }
        }
    }

    // returns -1, 0, or 1 for the tally score
    protected int scoreOne(int tally) {
        return (tally < 0 ? -1 : tally > 0 ? 1 : 0);
    }

    ///
    // Method to initialize the static list of games
    ///
    private static void initGameList() {
        // Order must follow the id constants, since getInstance uses the id as the array index.
        GameInfo[] ginfoList = {
                new GameSkins(SKINS),
                new GameSkinsLT(SKINS_LOW_TOTAL),
                new GameSkinsLB(SKINS_LOW_BALL),
                new GameStroke(STROKE),
                new GameStrokeDiff(STROKE_DIFF),
                new GameNassau(NASSAU),
                new GameNassauLT(NASSAU_LOW_TOTAL),
                new GameNassauLB(NASSAU_LOW_BALL),
                new GameNassauHB(NASSAU_HIGH_BALL),
                new GameNassauLBLT(NASSAU_LOW_BALL_LOW_TOTAL),
                new GameNassauLBHB(NASSAU_LOW_BALL_HIGH_BALL),
                new GameGreenies(GREENIES),
                new GameNicklauses(NICKLAUSES),
                new GameBingo(BINGO_BANGO_BONGO),
                new GameStableford(STABLEFORD),
                new GameBritstableford(BRITISH_STABLEFORD),
                new GameSandies(SANDIES),
                new GameBirdies(BIRDIES),
                new GameEagles(EAGLES),
                new GameTeambirdies(TEAM_BIRDIES),
                new GameTeamgreenies(TEAM_GREENIES),
                new GameNines(NINES),
                new GameWolf3(WOLF3),
                new GameWolf4(WOLF4),
                new GameUserdef(USERDEF),
                new GameVegas(VEGAS),
                new GameSkinsValidate(SKINS_VALIDATE),
                new GameBetterball(BETTER_BALL),
                new GameOutin18(OUT_IN_18),
                new GameTeambritstab(TEAM_BRITISH_STABLEFORD),
                new GameMatch(MATCH),
                new GameFourBall(FOURBALL),
                new GameTwelves(TWELVES),
                new GameChipins(CHIPINS),
                new GameTeameagles(TEAM_EAGLES),
                new GameTeamsandies(TEAM_SANDIES),
                new GameTeamchipins(TEAM_CHIPINS)
        };
        // Published only after every entry is built.
        gameList = ginfoList;
    }
}
