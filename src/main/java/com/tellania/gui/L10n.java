/*
 * Maps integer message keys to English display strings and fills numbered placeholders inside
 * those strings. Each public int constant is a key. getString fills the shared table on first use
 * by calling initLocalizationSupport, which reads the device locale, creates a fresh table and
 * fills it through init_default and put. The format overloads fetch a pattern through getString
 * and copy it into a buffer, swapping each {0} to {9} marker for the matching argument's toString.
 * A key with no entry comes back as the text in DEFAULT_STRING, so neither getString nor format
 * ever returns null.
 */
package com.tellania.gui;

import java.util.Hashtable;

/**
 * Holds only static members, so callers use it as L10n.getString(L10n.ok) without an instance.
 * Every method here reads or writes the one static table.
 */
public class L10n
{
	/**
	 * Returned by getString whenever a key has no entry in the table. Because of this, callers and
	 * format always get a non-null string. A missing translation therefore shows up on screen as
	 * this marker instead of failing.
	 */
	private static final String DEFAULT_STRING = "???";
	/**
	 * Raw Hashtable from Integer key to String text, shared by every method in the class. It stays
	 * null until the first getString call or an explicit initLocalizationSupport call. Each
	 * initLocalizationSupport call replaces it with a new table, so entries from an earlier fill
	 * do not carry over.
	 */
	private static Hashtable stringTable;

    /**
     * Message keys. getString boxes each value into an Integer and looks it up in stringTable, and
     * put boxes it the same way, so the value alone decides the entry. Two constants with the same
     * number would share one entry, and the later put would decide the text for both. A constant
     * that init_default never puts makes getString return DEFAULT_STRING for it. The fields are
     * not final, so the lookup uses whatever value a field holds at the time of the call.
     */
    public static int Bunkershot = 1;
    public static int Call = 2;
    public static int Database = 3;
    public static int Date = 4;
    public static int Fairway = 5;
    public static int Game = 6;
    public static int Golfcourse = 7;
    public static int Green = 8;
    public static int Hole = 9;
    public static int SaveUpDown = 10;
    public static int Wager = 11;
    public static int about = 12;
    public static int abrHandicapLabel = 13;
    public static int add = 14;
    public static int addPlayers = 15;
    public static int adjLabel = 16;
    public static int adjScoreLabel = 17;
    public static int alertneed2partners = 18;
    public static int alertneedplayers = 19;
    public static int all = 20;
    public static int amount = 21;
    public static int approach = 22;
    public static int assignPoints = 23;
    public static int aveDrive = 24;
    public static int avePutts = 25;
    public static int avePuttsGir = 26;
    public static int aveScore = 27;
    public static int averageScore = 28;
    public static int averages = 29;
    public static int back = 30;
    public static int backArrows = 31;
    public static int backGreen = 32;
    public static int backWagerLabel = 33;
    public static int bangoEvent = 34;
    public static int bingoEvent = 35;
    public static int birdiedoubles = 36;
    public static int birdienoinc = 37;
    public static int birdiereverses = 38;
    public static int birdies = 39;
    public static int bogey = 40;
    public static int bogeys = 41;
    public static int bongoEvent = 42;
    public static int bracketNewPlayer = 43;
    public static int breakLabel = 44;
    public static int calledPressString = 45;
    public static int cancel = 46;
    public static int cancelSync = 47;
    public static int cannotDeleteCourse = 48;
    public static int cannotDeleteOwner = 49;
    public static int cantRemovePlayer = 50;
    public static int carryovers = 51;
    public static int centerGreen = 52;
    public static int chip = 53;
    public static int choosePartners = 54;
    public static int cityLabel = 55;
    public static int cityNameLabel = 56;
    public static int closestToPin = 57;
    public static int clubLabel = 58;
    public static int clubsMenu = 59;
    public static int clubsTitle = 60;
    public static int continueanyway = 61;
    public static int copyAction = 62;
    public static int copyright1 = 63;
    public static int copyright2 = 64;
    public static int copyright3 = 65;
    public static int countryLabel = 66;
    public static int countryNameLabel = 67;
    public static int courseNameLabel = 68;
    public static int courseNameRequired = 69;
    public static int courseSearchFailed = 70;
    public static int courseTitle = 71;
    public static int courses = 72;
    public static int currencyLabel = 73;
    public static int currentLocation = 74;
    public static int custgamepointsperhole = 75;
    public static int custgametotalpoints = 76;
    public static int custgametotalpointsdiff = 77;
    public static int customLabel = 78;
    public static int customPointsScreenTitle = 79;
    public static int dataToDesktop = 80;
    public static int dataToHandheld = 81;
    public static int dateFormatLabel = 82;
    public static int dateLabel = 83;
    public static int dayMonthYear = 84;
    public static int dbsMisMatch = 85;
    public static int decimalPointLabel = 86;
    public static int delete = 87;
    public static int deleteDatabase = 88;
    public static int deleteRound = 89;
    public static int details = 90;
    public static int deviceCodeLabel = 91;
    public static int deviceLabel = 92;
    public static int deviceSetup = 93;
    public static int diagnostics = 94;
    public static int done = 95;
    public static int doneAtNine = 96;
    public static int doubleBogey = 97;
    public static int doubleBogeys = 98;
    public static int download = 99;
    public static int downloadCourse = 100;
    public static int downloadCoursesLowStorage = 101;
    public static int downloadPlayersLowStorage = 102;
    public static int downloadRound = 103;
    public static int downloadRoundsLowStorage = 104;
    public static int downloadingCourses = 105;
    public static int downloadingPlayers = 106;
    public static int downloadingRounds = 107;
    public static int drive = 108;
    public static int duplicateHdcp = 109;
    public static int duplicatePlayersInRound = 110;
    public static int eagles = 111;
    public static int edit = 112;
    public static int editTee = 113;
    public static int editTee1 = 114;
    public static int editTee2 = 115;
    public static int editTee3 = 116;
    public static int editTee4 = 117;
    public static int editTee5 = 118;
    public static int egaIndex = 119;
    public static int end = 120;
    public static int erase = 121;
    public static int errorOpeningDatabase = 122;
    public static int escLabel = 123;
    public static int exitTellaNia = 124;
    public static int fairway1 = 125;
    public static int fairway2 = 126;
    public static int fairwaysHit = 127;
    public static int feet = 128;
    public static int female = 129;
    public static int firstWolf = 130;
    public static int flipOpen = 131;
    public static int frontGreen = 132;
    public static int frontWagerLabel = 133;
    public static int fullHandicaps = 134;
    public static int gameAndWager = 135;
    public static int gameEven = 136;
    public static int gameLabel = 137;
    public static int gameLost = 138;
    public static int gameNamePress = 139;
    public static int gamePointsTitle = 140;
    public static int gameResults = 141;
    public static int gameScoresTitle = 142;
    public static int gameWon = 143;
    public static int gps = 144;
    public static int gpsSetupTitle = 145;
    public static int gpsSurveyTitle = 146;
    public static int gpsTitle = 147;
    public static int greensInRegulation = 148;
    public static int grossScoreLabel = 149;
    public static int handicap = 150;
    public static int handicapDifference = 151;
    public static int handicapLabel = 152;
    public static int handicapTypeLabel = 153;
    public static int handicapValueLabel = 154;
    public static int handicapValues = 155;
    public static int heightLabel = 156;
    public static int help = 157;
    public static int helpHoleKeyboard = 158;
    public static int helpHoleTouchsceeen = 159;
    public static int helpRound = 160;
    public static int helpScreenSize = 161;
    public static int holeDetails = 162;
    public static int holeHcp = 163;
    public static int holeNumberLabel = 164;
    public static int holePointsTitle = 165;
    public static int holeTitle = 166;
    public static int igolfWebSite = 167;
    public static int tellaNiaDiagnostics = 168;
    public static int tellania = 169;
    public static int keyboardMap = 170;
    public static int keyboardScreenMessage = 171;
    public static int labelLabel = 172;
    public static int lengthInLabel = 173;
    public static int lengthLabel = 174;
    public static int lenMinusLen = 175;
    public static int licenses = 176;
    public static int licensesText = 177;
    public static int lonewolfmustwin = 178;
    public static int longDrive = 179;
    public static int longestDrive = 180;
    public static int lowStorageConditionCourses = 181;
    public static int lowStorageConditionPlayers = 182;
    public static int lowStorageConditionRounds = 183;
    public static int male = 184;
    public static int markerN = 185;
    public static int maxPlayersReached = 186;
    public static int measLabel = 187;
    public static int memberNumberLabel = 188;
    public static int mensRatingLabel = 189;
    public static int mensSlopeLabel = 190;
    public static int menuFireCommand = 191;
    public static int meters = 192;
    public static int metersLabel = 193;
    public static int missedHigh = 194;
    public static int missedLeft = 195;
    public static int missedLong = 196;
    public static int missedLow = 197;
    public static int missedRight = 198;
    public static int missedShort = 199;
    public static int monthDayYear = 200;
    public static int mssPress = 201;
    public static int nameLabel = 202;
    public static int needOnePlayer = 203;
    public static int needTeeOneName = 204;
    public static int net = 205;
    public static int netScore = 206;
    public static int networkBIS = 207;
    public static int networkConnectLabel = 208;
    public static int networkDefault = 209;
    public static int networkDirect = 210;
    public static int networkError = 211;
    public static int networkMDS = 212;
    public static int networkSetup = 213;
    public static int newCourse = 214;
    public static int newDatabaseSync = 215;
    public static int newId = 216;
    public static int newPlayer = 217;
    public static int newRound = 218;
    public static int newRoundMessage = 219;
    public static int next = 220;
    public static int nextArrows = 221;
    public static int no = 222;
    public static int noCoursesFound = 223;
    public static int noCoursesWarningMessage = 224;
    public static int noHandicaps = 225;
    public static int noOne = 226;
    public static int noPhoneNumber = 227;
    public static int noPresses = 228;
    public static int none = 229;
    public static int objectN = 230;
    public static int ok = 231;
    public static int oneDownAutoPress = 232;
    public static int oneDownCalledPress = 233;
    public static int onePutt = 234;
    public static int optionsLabel = 235;
    public static int par = 236;
    public static int parLabel = 237;
    public static int parToWin = 238;
    public static int pars = 239;
    public static int pause = 240;
    public static int pauseRound = 241;
    public static int penaltyStrokesLabel = 242;
    public static int percentFairways = 243;
    public static int percentGreens = 244;
    public static int percentSandSaves = 245;
    public static int percentScrambling = 246;
    public static int percentUpAndDowns = 247;
    public static int phoneLabel = 248;
    public static int player = 249;
    public static int playerColon = 250;
    public static int playerLabel = 251;
    public static int playerN = 252;
    public static int playerNameLabel = 253;
    public static int playerScores = 254;
    public static int playerSettingsForRound = 255;
    public static int playerStats = 256;
    public static int players = 257;
    public static int playersLabel = 258;
    public static int pleaseChooseWolf = 259;
    public static int pleaseWait = 260;
    public static int plusHandicap = 261;
    public static int post = 262;
    public static int postRound = 263;
    public static int preferences = 264;
    public static int press = 265;
    public static int properties = 266;
    public static int pts = 267;
    public static int putt1 = 268;
    public static int putt2 = 269;
    public static int putt2150 = 270;
    public static int putt410 = 271;
    public static int putts = 272;
    public static int ratingLabel = 273;
    public static int reallyDeleteCourse = 274;
    public static int reallyDeletePlayer = 275;
    public static int reasonBingoBangoBongo = 276;
    public static int reasonNicklauses = 277;
    public static int record = 278;
    public static int record100 = 279;
    public static int record150 = 280;
    public static int record200 = 281;
    public static int recordBack = 282;
    public static int recordCenter = 283;
    public static int recordFront = 284;
    public static int recordedLocation = 285;
    public static int register = 286;
    public static int registrationKey = 287;
    public static int remove = 288;
    public static int reset = 289;
    public static int result = 290;
    public static int resultLabel = 291;
    public static int resumeRound = 292;
    public static int ringedScoreLabel = 293;
    public static int roundSettings = 294;
    public static int roundTimer = 295;
    public static int rounds = 296;
    public static int sc_Even = 297;
    public static int sc_Hdcp = 298;
    public static int sc_Net = 299;
    public static int sc_Par = 300;
    public static int sc_Penalties = 301;
    public static int sc_Points = 302;
    public static int sc_Total = 303;
    public static int sc_hdcp = 304;
    public static int sc_hole = 305;
    public static int sc_in = 306;
    public static int sc_out = 307;
    public static int sc_par = 308;
    public static int sc_putts = 309;
    public static int sc_score = 310;
    public static int sc_tees = 311;
    public static int score = 312;
    public static int scorecardLabel = 313;
    public static int scorecardNameRequired = 314;
    public static int scorecardOptionsLabel = 315;
    public static int scoresCommand = 316;
    public static int scoringMethodLabel = 317;
    public static int screenSize = 318;
    public static int screenSizeLine1 = 319;
    public static int screenSizeLine2 = 320;
    public static int screenSizeLine3 = 321;
    public static int search = 322;
    public static int searchForCourses = 323;
    public static int searching = 324;
    public static int select = 325;
    public static int selectCourse = 326;
    public static int selectNewSideGame = 327;
    public static int selectPlayer = 328;
    public static int selectPlayers = 329;
    public static int selectShot = 330;
    public static int selectSideGame = 331;
    public static int separateWagerOption = 332;
    public static int sexLabel = 333;
    public static int shotLabel = 334;
    public static int shotTracking = 335;
    public static int shotTrackingCommand = 336;
    public static int shotTrackingTitle = 337;
    public static int shotsCommand = 338;
    public static int showRunningTotals = 339;
    public static int sidegames = 340;
    public static int sidegamesMessage = 341;
    public static int slopeLabel = 342;
    public static int stablefordScoring = 343;
    public static int standardWagerOption = 344;
    public static int start = 345;
    public static int startTellaNiaOnYourDesktop = 346;
    public static int startOnLabel = 347;
    public static int stateLabel = 348;
    public static int stateNameLabel = 349;
    public static int survey = 350;
    public static int sync = 351;
    public static int syncCancelled = 352;
    public static int syncCompleted = 353;
    public static int syncConnectionLost = 354;
    public static int syncInstructions = 355;
    public static int syncInstructionsFirst = 356;
    public static int syncNoDesktopFound = 357;
    public static int syncStarting = 358;
    public static int syncWrongDesktopFound = 359;
    public static int teamA = 360;
    public static int teamB = 361;
    public static int teamGame = 362;
    public static int teeChoiceLabel = 363;
    public static int teeDetails = 364;
    public static int teeNameLabel = 365;
    public static int teeNameRequired = 366;
    public static int teeNumberLabel = 367;
    public static int teeSettingsTitle = 368;
    public static int teesNameLabel = 369;
    public static int threePlusPutts = 370;
    public static int tiebreakerTitle = 371;
    public static int toggleCommand = 372;
    public static int total = 373;
    public static int totalLabel = 374;
    public static int totals = 375;
    public static int tripleBogeysPlus = 376;
    public static int twoDownAutoPress = 377;
    public static int twoDownCalledPress = 378;
    public static int twoPutts = 379;
    public static int upgrade = 380;
    public static int upgradeCodeLabel = 381;
    public static int upgradeIntro = 382;
    public static int uploadDiagnostics = 383;
    public static int uploadingCourses = 384;
    public static int uploadingPlayers = 385;
    public static int uploadingRounds = 386;
    public static int usgaHandicapIndex = 387;
    public static int usgaSlopeErrorMessage = 388;
    public static int version = 389;
    public static int wagerLabel = 390;
    public static int warningWrongHole = 391;
    public static int whichUnitOfMeasure = 392;
    public static int widthLabel = 393;
    public static int wolfLabel = 394;
    public static int wolfScreenTitle = 395;
    public static int womensRatingLabel = 396;
    public static int womensSlopeLabel = 397;
    public static int yards = 398;
    public static int yardsLabel = 399;
    public static int yes = 400;
    /**
     * Numbering jumps from 400 to 500 here. The lookup does not care about gaps or order; it only
     * needs each key to differ from every other key.
     */
    public static int gpsNoDev = 500;
    public static int gpsNoData = 501;
    public static int gpsIntegrated = 502;
    public static int gpsRadioOff = 503;
    public static int discoveryMenu = 504;
    public static int discoveryHint = 505;
    public static int discoveryStarted = 506;    
    public static int discoveryStartFailure = 507;    
    public static int discoveryFailed = 508;    
    public static int discoverySuccess = 509;
    public static int gpsNoIntegrated = 510;
    public static int eagleUpsell = 511;
    public static int gpsWaitingForInitialData = 512;

    /**
     * Returns the text for one key. If the table has not been built, it builds it first. If the
     * key has no entry, it returns DEFAULT_STRING. Example: getString(L10n.ok), with ok equal to
     * 231, triggers the first fill if needed, then looks up Integer 231 and returns "OK" as set in
     * init_default.
     */
    public static String getString(int key)
    {
    	// Lazy fill: the first lookup pays for loading every string, and later calls skip this
    	// branch. Nothing here synchronizes the check, so a first call from two threads at once
    	// could fill the table twice.
    	if (stringTable == null)
    	{
    		// The no-argument overload reads the locale from the system property and passes it to
    		// the one-argument form. If that fill reports failure, the caller gets DEFAULT_STRING,
    		// and the table stays as that call left it.
    		if (!initLocalizationSupport())
    			return DEFAULT_STRING;
    	}

    	// Hashtable matches keys with Integer.equals, which compares values, so a newly boxed
    	// Integer finds the entry stored by put under the same number.
    	String retVal = (String)stringTable.get(new Integer(key));
    	// Hashtable.get returns null for a key that was never put. This replaces that null with
    	// the marker text, so a caller can use the result without a null check.
    	if (retVal == null)
    		retVal = DEFAULT_STRING;

    	return retVal;
    }

    /**
     * Looks up the pattern for key and builds the result left to right. Literal text between
     * braces is copied as is. Each brace pair holding exactly one decimal digit is replaced by
     * args at that index, turned to text with toString. Only indexes 0 through 9 can be written,
     * because a single digit is read. Every element referenced by the pattern must be non-null,
     * since toString is called on it.
     */
    public static String format(int key, Object[] args)
    {
    	// StringBuffer gathers the pieces so the result is built in one buffer rather than by
    	// repeated String concatenation.
    	StringBuffer buf = new StringBuffer();

    	// getString may trigger the first table fill. For an unknown key it gives DEFAULT_STRING,
    	// which holds no braces, so that text is copied through unchanged.
    	String pattern = getString(key);

    	if (pattern != null)
    	{
    		// scan marks the first pattern character not yet copied into buf. Everything before
    		// scan has already been emitted or consumed as a placeholder.
    		int scan = 0;
    		// iarg is the position of the next opening brace at or after scan, or -1 when none
    		// remain. The loop stops at -1.
    		int iarg = pattern.indexOf('{', scan);
    		while (iarg >= 0)
    		{
    			// Copies the literal text between the end of the last consumed part and this
    			// brace. The brace itself is not copied.
    			buf.append(pattern.substring(scan, iarg));
    			// Moves past the brace, so scan now points at the character that should be the
    			// argument digit.
    			scan = iarg + 1;

    			// Reads the character right after the brace. For the check below to pass, the
    			// pattern must have at least one more character after this one.
    			char digit = pattern.charAt(scan);
    			// Treats the brace as a placeholder only when it is followed by one digit and then
    			// a closing brace. For text like "{10}" the second character is '0', not '}', so
    			// no substitution happens. In that case scan stays just past the '{'. The brace is
    			// left out, and "10}" is copied as literal text on the next round.
    			if (Character.isDigit(digit) && pattern.charAt(scan + 1) == '}')
    			{
    				// Skips the digit and the closing brace, so the next literal copy starts right
    				// after the placeholder.
    				scan += 2;

    				// Converts the digit character to its value, so '0' gives 0 and '7' gives 7.
    				// Character.isDigit also accepts non-ASCII digits, and Character.digit maps
    				// those to their numeric value as well.
    				int argIndex = Character.digit(digit, 10);
    				// An index outside the array drops the placeholder with nothing put in its
    				// place. For example, "Player {0}" with an empty args array produces "Player
    				// ". A null args array is not handled here, because length is read.
    				if (argIndex >= 0 && argIndex < args.length)
    				{
    					// Worked example with pattern "Hole {0} - {1}" and args {"3", "Par 4"}.
    					// The brace at 5 copies "Hole ", the digit 0 checks out, scan becomes 8,
    					// and "3" is appended. The next brace at 11 copies " - ", the digit 1
    					// checks out, scan becomes 14, and "Par 4" is appended. The result is
    					// "Hole 3 - Par 4".
    					buf.append(args[argIndex].toString());
    				}
    			}

    			// Searches again from scan. This way text inside a substituted argument is never
    			// scanned, because arguments go into buf, not into pattern.
    			iarg = pattern.indexOf('{', scan);
    		}

    		// Copies whatever follows the last consumed brace or placeholder. When the pattern has
    		// no braces at all, scan is still 0 here and the whole pattern is copied.
    		buf.append(pattern.substring(scan));
    	}

    	return buf.toString();
    }

    /**
     * Convenience form for one string argument. It fills only {0}, and a {1} in the pattern is
     * dropped by the range check. A null arg1 fails when format calls toString on it.
     */
    public static String format(int key, String arg1)
    {
    	return format(key, new Object[] { arg1 });
    }

    /**
     * Two-string form filling {0} and {1}, such as the "{0}'s Clubs" or "{0} Points Hole {1}"
     * style patterns. Both arguments must be non-null for any placeholder the pattern uses.
     */
    public static String format(int key, String arg1, String arg2)
    {
    	return format(key, new Object[] { arg1, arg2 });
    }

    /**
     * Boxes the int so format can call toString on it. Example: format(L10n.version, 3) turns
     * "Version {0}" into "Version 3".
     */
    public static String format(int key, int arg1)
    {
    	return format(key, new Object[] { new Integer(arg1) });
    }

    /**
     * Two-int form. For "Press {0} game starting on hole number {1}?" with 2 and 10, it gives
     * "Press 2 game starting on hole number 10?". Patterns with three placeholders, such as
     * duplicateHdcp, need the Object array form.
     */
    public static String format(int key, int arg1, int arg2)
    {
    	return format(key, new Object[] { new Integer(arg1), new Integer(arg2) });
    }

    /**
     * Uses the "microedition.locale" property, which Java ME platforms define for the device
     * language, for example "en-US". The property can be absent, in which case null is passed on
     * and handled by the one-argument form.
     */
    public static boolean initLocalizationSupport()
    {
    	String locale = System.getProperty("microedition.locale");
    	return initLocalizationSupport(locale);
    }

    /**
     * Builds a new table for the given locale and always reports success. The table is replaced
     * before filling, so calling this again, such as before the first getString, discards
     * everything loaded earlier.
     */
    public static boolean initLocalizationSupport(String locale)
    {
    	// A fresh table must exist before init_default runs, because put writes straight into
    	// stringTable.
    	stringTable = new Hashtable();

    	// A missing locale becomes the empty string, so startsWith below cannot throw on null. An
    	// empty locale then takes the non-English branch.
    	if (locale == null)
    		locale = "";

    	// Any tag starting with "en", such as "en" or "en-GB", takes this branch. Every other
    	// locale, including the empty one, falls to the else branch. Both branches call
    	// init_default, so all locales get the same English table.
    	if (locale.startsWith("en"))
    	{
    		init_default();
    	}
    	else
    	{
    		// Unknown language - fall back to English
    		init_default();
    	}

    	return true;
    }

    /**
     * Boxes the key the same way getString does, so both sides agree on the Integer used for the
     * lookup. Hashtable.put throws on a null value, so every text passed here must be non-null.
     */
    private static void put(int key, String value) { stringTable.put(new Integer(key), value); }

    /**
     * Fills the English table with one put per key. Because Hashtable.put replaces any value
     * already stored under an equal key, a key put more than once ends up with the text from its
     * last call. The order of calls therefore matters for such keys. Texts that contain {n}
     * markers are meant to be read through format, while getString returns them with the braces
     * still in place.
     */
    private static void init_default()
    {
        put(L10n.Bunkershot, "Bunker shot");
        put(L10n.Call, "Call");
        put(L10n.Database, "Database");
        put(L10n.Date, "Date");
        put(L10n.Fairway, "Fairway");
        put(L10n.Game, "Game");
        put(L10n.Golfcourse, "Golf course");
        put(L10n.Green, "Green");
        put(L10n.Hole, "Hole");
        put(L10n.SaveUpDown, "Save/up & down");
        put(L10n.Wager, "Wager");
        put(L10n.about, "About");
        put(L10n.abrHandicapLabel, "Hcp:");
        put(L10n.add, "Add");
        put(L10n.addPlayers, "Add Players");
        put(L10n.adjLabel, "Adj:");
        put(L10n.adjScoreLabel, "Adjusted score:");
        put(L10n.alertneed2partners, "Please select two players from each team to play this game.");
        // Holds one placeholder, filled by format(key, int) with the number of players the game
        // needs. For 4 it reads "Please select 4 players to play this game."
        put(L10n.alertneedplayers, "Please select {0} players to play this game.");
        put(L10n.all, "All");
        put(L10n.amount, "amount");
        put(L10n.approach, "Approach");
        put(L10n.assignPoints, "Assign points...");
        put(L10n.aveDrive, "Ave. drive");
        put(L10n.avePutts, "Ave. putts");
        put(L10n.avePuttsGir, "Ave. putts, GIR");
        put(L10n.aveScore, "Ave. score");
        put(L10n.averageScore, "Average Score");
        put(L10n.averages, "Averages");
        put(L10n.back, "Back");
        put(L10n.backArrows, "<<");
        put(L10n.backGreen, "Back of green");
        put(L10n.backWagerLabel, "    Back: ");
        put(L10n.bangoEvent, "Bango (close)");
        put(L10n.bingoEvent, "Bingo (1st on)");
        put(L10n.birdiedoubles, "Birdie doubles points");
        put(L10n.birdienoinc, "No birdie incentive");
        put(L10n.birdiereverses, "Birdie reverses points");
        put(L10n.birdies, "Birdies");
        put(L10n.bogey, "Bogey");
        put(L10n.bogeys, "Bogeys");
        put(L10n.bongoEvent, "Bongo (1st in)");
        put(L10n.bracketNewPlayer, "<New player>");
        put(L10n.breakLabel, "Break:");
        // Two placeholders, used in order. {0} comes before {1} in the text, but format would work
        // just as well if a translation swapped their positions, because each marker names its own
        // index.
        put(L10n.calledPressString, "Press {0} game starting on hole number {1}?");
        put(L10n.cancel, "Cancel");
        put(L10n.cancelSync, "Cancel synchronization?");
        put(L10n.cannotDeleteCourse, "Cannot delete this course, there is a round scored on this course.");
        put(L10n.cannotDeleteOwner, "This player cannot be deleted.");
        put(L10n.cantRemovePlayer, "Players cannot be removed when they are included in a sidegame. Please remove this player from all games in the sidegames screen and try again.");
        put(L10n.carryovers, "Carryovers");
        put(L10n.centerGreen, "Center of green");
        put(L10n.chip, "Chip");
        put(L10n.choosePartners, "Choose partners...");
        put(L10n.cityLabel, "City:");
        put(L10n.cityNameLabel, "City:");
        put(L10n.closestToPin, "Closest to pin");
        put(L10n.clubLabel, "Club:");
        put(L10n.clubsMenu, "Clubs");
        put(L10n.clubsTitle, "{0}'s Clubs");
        // Starts with two line breaks, so when this text is joined after another message, a blank
        // line separates them.
        put(L10n.continueanyway, "\n\nContinue to next hole anyway?");
        put(L10n.copyAction, "Copy Action:");
        put(L10n.copyright1, "Copyright \u00A9 2006-2012");
        put(L10n.copyright2, "Parwise, Inc.");
        put(L10n.copyright3, "All Rights Reserved.");
        put(L10n.countryLabel, "Country:");
        put(L10n.countryNameLabel, "Country:");
        put(L10n.courseNameLabel, "Course:");
        put(L10n.courseNameRequired, "Please enter a course name.");
        put(L10n.courseSearchFailed, "Course search failed: ");
        put(L10n.courseTitle, "Course - tee #");
        put(L10n.courses, "Courses");
        put(L10n.currencyLabel, "Currency:");
        put(L10n.currentLocation, "Current location:");
        put(L10n.custgamepointsperhole, "Points per hole");
        put(L10n.custgametotalpoints, "Total wins");
        put(L10n.custgametotalpointsdiff, "Total wins difference");
        put(L10n.customLabel, "Custom:");
        // {0} and {1} are filled independently, so format(key, String, String) or format(key, int,
        // int) both fit, depending on whether the caller has text or numbers.
        put(L10n.customPointsScreenTitle, "{0} Points Hole {1}");
        put(L10n.dataToDesktop, "Phone data to PC");
        put(L10n.dataToHandheld, "PC data to phone");
        put(L10n.dateFormatLabel, "Date format:");
        put(L10n.dateLabel, "Date:");
        put(L10n.dayMonthYear, "DD/MM/YY");
        put(L10n.dbsMisMatch, "The Parwise database on your PC and phone do not match. Please select an option below to proceed. Note, copying PC data to your phone will delete the current Parwise information on this device.");
        put(L10n.decimalPointLabel, "Decimal point:");
        put(L10n.delete, "Delete");
        put(L10n.deleteDatabase, "Delete Parwise Database");
        put(L10n.deleteRound, "Delete");
        put(L10n.details, "Details");
        put(L10n.deviceCodeLabel, "Device code:");
        put(L10n.deviceLabel, "Device:");
        put(L10n.deviceSetup, "Setup");
        put(L10n.diagnostics, "Diagnostics");
        put(L10n.done, "Done");
        put(L10n.doneAtNine, "Done on 9th");
        put(L10n.doubleBogey, "Double Bogey");
        put(L10n.doubleBogeys, "Double bogeys");
        put(L10n.download, "Download");
        put(L10n.downloadCourse, "Download Course");
        put(L10n.downloadCoursesLowStorage, "Low storage, no more courses can be downloaded.");
        put(L10n.downloadPlayersLowStorage, "Low storage, no more players can be downloaded.");
        put(L10n.downloadRound, "Download Round");
        put(L10n.downloadRoundsLowStorage, "Low storage, no more rounds can be downloaded.");
        put(L10n.downloadingCourses, "Downloading Courses...");
        put(L10n.downloadingPlayers, "Downloading Players...");
        put(L10n.downloadingRounds, "Downloading Rounds...");
        put(L10n.drive, "Drive");
        // Three placeholders, {0} to {2}. None of the fixed-arity format overloads supplies a
        // third argument, so callers need format(int, Object[]). Otherwise {2} is dropped and the
        // sentence loses a hole number.
        put(L10n.duplicateHdcp, "{0} tee holes {1} and {2} cannot have the same handicap.");
        put(L10n.duplicatePlayersInRound, "You may not add the same player to a round twice.");
        put(L10n.eagles, "Eagles");
        put(L10n.edit, "Edit");
        put(L10n.editTee, "Edit tee");
        put(L10n.editTee1, "Tee #1");
        put(L10n.editTee2, "Tee #2");
        put(L10n.editTee3, "Tee #3");
        put(L10n.editTee4, "Tee #4");
        put(L10n.editTee5, "Tee #5");
        put(L10n.egaIndex, "EGA Index");
        put(L10n.end, "End");
        put(L10n.erase, "Erase");
        put(L10n.errorOpeningDatabase, "Error opening Parwise Database");
        put(L10n.escLabel, "ESC method:");
        put(L10n.exitTellaNia, "Exit ");
        put(L10n.fairway1, "Fairway 1");
        put(L10n.fairway2, "Fairway 2");
        put(L10n.fairwaysHit, "Fairways hit");
        put(L10n.feet, "Feet");
        put(L10n.female, "Female");
        put(L10n.firstWolf, "First Wolf");
        put(L10n.flipOpen, "Parwise was designed to run with the flip open on this phone. Please open the flip and press 'Done' to continue.");
        put(L10n.frontGreen, "Front of green");
        put(L10n.frontWagerLabel, "    Front:");
        put(L10n.fullHandicaps, "Full handicaps");
        put(L10n.gameAndWager, " - Game and Wager");
        put(L10n.gameEven, "Even");
        put(L10n.gameLabel, "Game:");
        put(L10n.gameLost, "Lost");
        // The leading spaces and the dash between the two placeholders are literal text, copied
        // into the result around the two substituted values.
        put(L10n.gameNamePress, "  Press: {0}-{1}");
        put(L10n.gamePointsTitle, "Sidegame Points");
        put(L10n.gameResults, "Game Results");
        put(L10n.gameScoresTitle, "Sidegame Scores");
        put(L10n.gameWon, "Won");
        put(L10n.gps, "GPS");
        put(L10n.gpsSetupTitle, "GPS Setup");
        put(L10n.gpsSurveyTitle, "Survey Hole {0}");
        put(L10n.gpsTitle, "Hole {0} Distances");
        put(L10n.greensInRegulation, "Greens in reg.");
        put(L10n.grossScoreLabel, "Gross score:");
        put(L10n.handicap, "Handicap");
        put(L10n.handicapDifference, "Handicap difference");
        put(L10n.handicapLabel, "Hdcp:");
        put(L10n.handicapTypeLabel, "Hdcp type:");
        put(L10n.handicapValueLabel, "Hdcp value:");
        put(L10n.handicapValues, "Handicap Values");
        put(L10n.heightLabel, "Height:");
        put(L10n.help, "Help");
        // Multi-line help text: each \n is a line break in the returned string. The indented lines
        // list keyboard shortcuts.
        put(L10n.helpHoleKeyboard,
        		"Highlight the green rectangles using the trackwheel/trackball while holding down the ALT key. Select them to see scores and statistics and to track shots and games. In addition to pressing the trackwheel/trackball, the space key can be used to select an item.\n\nKeyboard shortcuts:\n  enter - Next hole\n  q - Previous hole\n  p - GPS screen");
        put(L10n.helpRound,
        		"Parwise automates on-course scoring and wagering and shows game improvement graphs and statistics.\n\nUse the phone's trackwheel/trackball, keypad, and menu commands to score your golf game.");
        // Puts a second text under the same key as the earlier helpHoleKeyboard call. Given the
        // replacement rule of Hashtable.put, getString returns this later text.
        put(L10n.helpHoleKeyboard,
        		"Select the green rectangles using the navigation keys to see scores and statistics and to track shots and games. Press the # key to bring up the GPS screen.");
        put(L10n.helpRound,
        		"Parwise automates on-course scoring and wagering and shows game improvement graphs and statistics.\n\nUse the phone's keypad, touchscreen, and menu commands to score your golf game.");
        put(L10n.helpHoleTouchsceeen,
        		"Tap on the green rectangles to see scores and statistics and to track shots and games.");
        put(L10n.helpScreenSize,
        		"Adjustments to how your phone reports screen sizes may be needed to display Parwise screens correctly.\n\nIf you see a scroll bar in the previous screen, enter a small value for the Height adjustment until it disappears.\n\nIf the scorecard sample or any of the text appears to be drawn incorrectly, enter small values for Width and Height until it is corrected.\n\nIf you do not see any of the problems above, you do not need to make changes because Parwise already has correct values for your phone.");
        put(L10n.holeDetails, "Hole Details");
        put(L10n.holeHcp, "Hcp");
        put(L10n.holeNumberLabel, "Hole #");
        put(L10n.holePointsTitle, "Hole {0} Game Points");
        // {0} is filled first and {1} second, as in format(L10n.holeTitle, "3", "Par 4") giving
        // "Hole 3 - Par 4".
        put(L10n.holeTitle, "Hole {0} - {1}");
        put(L10n.igolfWebSite, "www.parwise.example");
        put(L10n.tellaNiaDiagnostics, "Parwise Diagnostics");
        put(L10n.tellania, "Parwise");
        put(L10n.keyboardMap, "Numeric Keys");
        put(L10n.keyboardScreenMessage, "Set which keys are used to enter numbers on your device by pressing 1-9, 0 on the keypad.");
        put(L10n.labelLabel, "Label:");
        put(L10n.lengthInLabel, "Length in:");
        put(L10n.lengthLabel, "Length:");
        put(L10n.lenMinusLen, "Hole length - length");
        put(L10n.licenses, "Licenses");
        put(L10n.licensesText, "");
        put(L10n.lonewolfmustwin, "Lone wolf must win");
        put(L10n.longDrive, "Long drive");
        put(L10n.longestDrive, "Longest drive");
        put(L10n.lowStorageConditionRounds, "There is not enough free memory to continue, please remove some rounds and try again.");
        put(L10n.lowStorageConditionCourses, "There is not enough free memory to continue, please remove some courses and try again.");
        put(L10n.lowStorageConditionPlayers, "There is not enough free memory to continue, please remove some players and try again.");
        put(L10n.male, "Male");
        // The placeholder comes first here, so the substituted value starts the result, for
        // example "2 Marker".
        put(L10n.markerN, "{0} Marker");
        put(L10n.maxPlayersReached, "Maximum number of players have been selected for this round. No more players can be added.");
        put(L10n.measLabel, "Meas:");
        put(L10n.memberNumberLabel, "Member number:");
        put(L10n.mensRatingLabel, "Mens Rating:");
        put(L10n.mensSlopeLabel, "Mens Slope:");
        put(L10n.menuFireCommand, "Select/change");
        put(L10n.meters, "Meters");
        put(L10n.metersLabel, "Meters:");
        put(L10n.missedHigh, "Missed high");
        put(L10n.missedLeft, "Missed left");
        put(L10n.missedLong, "Missed long");
        put(L10n.missedLow, "Missed low");
        put(L10n.missedRight, "Missed right");
        put(L10n.missedShort, "Missed short");
        put(L10n.monthDayYear, "MM/DD/YY");
        put(L10n.mssPress, "Press?");
        put(L10n.nameLabel, "Name:");
        put(L10n.needOnePlayer, "Please enter at least one player.");
        put(L10n.needTeeOneName, "Please enter a name for tee #1.");
        put(L10n.net, "net");
        put(L10n.netScore, "Net score");
        put(L10n.newCourse, "New Course");
        put(L10n.newDatabaseSync, "Would you like to sync the Parwise database information from your personal computer?");
        put(L10n.newId, "New");
        put(L10n.newPlayer, "New Player");
        put(L10n.newRound, "New");
        put(L10n.newRoundMessage, "Please select which golf course and tees you are playing.");
        put(L10n.networkError, "A network connection could not be made. Please consult the Blackberry FAQ on the Parwise web site.");
        put(L10n.networkBIS, "Public gateway (BIS-B)");
        put(L10n.networkConnectLabel, "Connect using:");
        put(L10n.networkDefault, "Device default");
        put(L10n.networkDirect, "Direct TCP");
        put(L10n.networkMDS, "Enterprise gateway (MDS)");
        put(L10n.networkSetup, "Network Access");
        // Same key as the networkError put a few lines above, so this shorter text is the one
        // getString returns after the fill.
        put(L10n.networkError, "A network connection could not be made.");
        put(L10n.next, "Next");
        put(L10n.nextArrows, ">>");
        put(L10n.no, "No");
        put(L10n.noCoursesFound, "No courses were found.");
        put(L10n.noCoursesWarningMessage, "Please use the New Course or Download Course menu command to add the course you are playing.");
        put(L10n.noHandicaps, "No handicaps");
        put(L10n.noOne, "No one");
        put(L10n.noPhoneNumber, "Sorry, there is no phone number entered.");
        put(L10n.noPresses, "No presses");
        put(L10n.none, "None");
        put(L10n.objectN, "Object {0}");
        put(L10n.ok, "OK");
        put(L10n.oneDownAutoPress, "1 down auto-press");
        put(L10n.oneDownCalledPress, "1 down called press");
        put(L10n.onePutt, "One putt");
        put(L10n.optionsLabel, "Options:");
        put(L10n.par, "Par");
        put(L10n.parLabel, "Par:");
        put(L10n.parToWin, "Par to win");
        put(L10n.pars, "Pars");
        put(L10n.pause, "Pause");
        put(L10n.pauseRound, "Pause Round");
        put(L10n.penaltyStrokesLabel, "Penalty strokes:");
        put(L10n.percentFairways, "% Fairways");
        put(L10n.percentGreens, "% Greens");
        put(L10n.percentSandSaves, "% Sand saves");
        put(L10n.percentScrambling, "% Scrambling");
        put(L10n.percentUpAndDowns, "% Up & down");
        put(L10n.phoneLabel, "Phone:");
        put(L10n.player, "Player");
        put(L10n.playerColon, "Player:");
        put(L10n.playerLabel, "Full name:");
        // One placeholder, so format(L10n.playerN, 2) gives "Player 2". getString alone would
        // return "Player {0}" with the braces intact.
        put(L10n.playerN, "Player {0}");
        put(L10n.playerNameLabel, "Player name:");
        put(L10n.playerScores, "Player Scores");
        put(L10n.playerSettingsForRound, "Player Settings for Round");
        put(L10n.playerStats, "Player Stats");
        put(L10n.players, "Players");
        put(L10n.playersLabel, "Players:");
        put(L10n.pleaseChooseWolf, "Please choose who the wolf is on the first hole.");
        put(L10n.pleaseWait, "Please wait...");
        put(L10n.plusHandicap, "Pro/+ hdcp index");
        put(L10n.post, "Post");
        put(L10n.postRound, "Post Round");
        put(L10n.preferences, "Preferences");
        put(L10n.press, "Press");
        put(L10n.properties, "Properties");
        put(L10n.pts, "pts");
        put(L10n.putt1, "1st Putt");
        put(L10n.putt2, "2nd Putt");
        put(L10n.putt2150, "3 putt 21-50'");
        put(L10n.putt410, "1 putt 4-10'");
        put(L10n.putts, "Putts");
        put(L10n.ratingLabel, "Rating:");
        put(L10n.reallyDeleteCourse, "Really delete this course?");
        put(L10n.reallyDeletePlayer, "Really delete this player?");
        // Three placeholders, each on its own line after a line break, so it needs the Object
        // array form of format. The leading space after each \n is part of the text.
        put(L10n.reasonBingoBangoBongo,  "Points have not been scored correctly:\n {0} Bingo\n {1} Bango\n {2} Bongo");
        put(L10n.reasonNicklauses, "Only one player may have the longest drive.");
        put(L10n.record, "Record");
        put(L10n.record100, "Record 100");
        put(L10n.record150, "Record 150");
        put(L10n.record200, "Record 200");
        put(L10n.recordBack, "Record Back");
        put(L10n.recordCenter, "Record Center");
        put(L10n.recordFront, "Record Front");
        put(L10n.recordedLocation, "Recorded location:");
        put(L10n.register, "Register");
        put(L10n.registrationKey, "Registration Key:");
        put(L10n.remove, "Remove");
        put(L10n.reset, "Reset");
        put(L10n.result, "result");
        put(L10n.resultLabel, "Result:");
        put(L10n.resumeRound, "Resume");
        put(L10n.ringedScoreLabel, "Ringed score:");
        put(L10n.roundSettings, " - Round Settings");
        put(L10n.roundTimer, "Round Timer");
        put(L10n.rounds, "Parwise - Rounds");
        put(L10n.sc_Even, "Even");
        put(L10n.sc_Hdcp, "Hdcp");
        put(L10n.sc_Net, "Net");
        put(L10n.sc_Par, "Par");
        put(L10n.sc_Penalties, "Penalties");
        put(L10n.sc_Points, "Points");
        put(L10n.sc_Total, "Total");
        put(L10n.sc_hdcp, "hdcp");
        put(L10n.sc_hole, "hole");
        put(L10n.sc_in, "in");
        put(L10n.sc_out, "out");
        put(L10n.sc_par, "par");
        put(L10n.sc_putts, "putts");
        put(L10n.sc_score, "score");
        put(L10n.sc_tees, "tees");
        put(L10n.score, "Score");
        put(L10n.scorecardLabel, "Scorecard name:");
        put(L10n.scorecardNameRequired, "Please enter a Scorecard name.");
        put(L10n.scorecardOptionsLabel, "Scorecard options:");
        put(L10n.scoresCommand, "Scorecard");
        put(L10n.scoringMethodLabel, "Scoring:");
        put(L10n.screenSize, "Screen Size");
        put(L10n.screenSizeLine1, "If there is a scroll bar present or");
        put(L10n.screenSizeLine2, "any text is not drawn correctly,");
        put(L10n.screenSizeLine3, "please see the Help screen.");
        put(L10n.search, "Search");
        put(L10n.searchForCourses, "Search for Courses");
        put(L10n.searching, "Searching...");
        put(L10n.select, "Select");
        put(L10n.selectCourse, "Select Golf Course");
        put(L10n.selectNewSideGame, "Select New Sidegame");
        put(L10n.selectPlayer, "Select Player");
        put(L10n.selectPlayers, "Select Players");
        put(L10n.selectShot, "Select Shot");
        put(L10n.selectSideGame, "Select Sidegame");
        put(L10n.separateWagerOption, "Different front/back/total");
        put(L10n.sexLabel, "Sex:");
        put(L10n.shotLabel, "Shot:");
        put(L10n.shotTracking, "Shot tracking");
        put(L10n.shotTrackingCommand, "Shot Tracking");
        // {0} comes before the hole number {1}, as in "Ann - Hole 7 Shots" from format(key, "Ann",
        // "7").
        put(L10n.shotTrackingTitle, "{0} - Hole {1} Shots");
        put(L10n.shotsCommand, "Shots");
        put(L10n.showRunningTotals, "Show running totals");
        put(L10n.sidegames, "Sidegames");
        put(L10n.sidegamesMessage, "These are the games being played for this round.");
        put(L10n.slopeLabel, "Slope:");
        put(L10n.stablefordScoring, "Stableford scoring");
        put(L10n.standardWagerOption, "Same front/back/total wager");
        put(L10n.start, "Start");
        put(L10n.startTellaNiaOnYourDesktop, "If Parwise was not running on your personal computer when you started this sync, you may have to Cancel and try again.");
        put(L10n.startOnLabel, "Start on:");
        put(L10n.stateLabel, "State:");
        put(L10n.stateNameLabel, "State:");
        put(L10n.survey, "Survey");
        put(L10n.sync, "Synchronize");
        put(L10n.syncCancelled, "Synchronization was canceled");
        put(L10n.syncCompleted, "Synchronization completed");
        put(L10n.syncConnectionLost, "The connection to your personal computer has been lost.");
        put(L10n.syncInstructions, "Run Parwise on your PC, connect the USB cable, and select the Start command.\n\nCheck the items below to remove them from the phone once they are copied to your PC.");
        put(L10n.syncInstructionsFirst, "If you would like to initialize the data on this phone from your PC, connect the USB cable, start Parwise on your PC, and select the Start command.\n\nUse the Cancel command if you do not wish to synchronize at this time.");
        put(L10n.syncNoDesktopFound, "A connection to your PC could not be made. Please make sure the USB cable is connected and try again.");
        put(L10n.syncStarting, "Synchronization started");
        put(L10n.syncWrongDesktopFound, "The PC version of Parwise is not compatable with this device.");
        put(L10n.teamA, "Team 1");
        put(L10n.teamB, "Team 2");
        put(L10n.teamGame, " - team");
        put(L10n.teeChoiceLabel, "Tee number:");
        put(L10n.teeDetails, "Tee Details");
        put(L10n.teeNameLabel, "Tee name:");
        put(L10n.teeNameRequired, "Please enter a tee name.");
        put(L10n.teeNumberLabel, "Tee #");
        put(L10n.teeSettingsTitle, "Hole {0} Tees");
        put(L10n.teesNameLabel, "Tees:");
        put(L10n.threePlusPutts, "Three+ putts");
        put(L10n.tiebreakerTitle, "Tiebreaker");
        put(L10n.toggleCommand, "Toggle");
        put(L10n.total, "total");
        put(L10n.totalLabel, "Total:");
        put(L10n.totals, "Totals");
        put(L10n.tripleBogeysPlus, "Triple bogeys+");
        put(L10n.twoDownAutoPress, "2 down auto-press");
        put(L10n.twoDownCalledPress, "2 down called press");
        put(L10n.twoPutts, "Two putts");
        put(L10n.upgrade, "Upgrade");
        put(L10n.upgradeCodeLabel, "Upgrade code:");
        put(L10n.upgradeIntro, "If a Parwise setup prompts you for an upgrade code, use this screen to generate one.");
        put(L10n.uploadDiagnostics, "Upload");
        put(L10n.uploadingCourses, "Uploading courses...");
        put(L10n.uploadingPlayers, "Uploading players...");
        put(L10n.uploadingRounds, "Uploading rounds...");
        put(L10n.usgaHandicapIndex, "USGA Index");
        put(L10n.usgaSlopeErrorMessage, "A Course Handicap cannot be calculated from a USGA Handicap Index. There is no Slope Rating for the tees being played.");
        // Filled with a single value through format. The number shown comes from the caller, not
        // from this table.
        put(L10n.version, "Version {0}");
        put(L10n.wagerLabel, "Wager:");
        put(L10n.warningWrongHole, "You may be scoring the wrong hole. There is no score for the previous hole.");
        put(L10n.whichUnitOfMeasure, "Which unit of measure would you like to see course lengths in?");
        put(L10n.widthLabel, "Width:");
        put(L10n.wolfLabel, "Wolf:");
        // Both markers are plain placeholders, so the title is entirely supplied by the two
        // arguments apart from the word "Hole" and the spaces.
        put(L10n.wolfScreenTitle, "{0} Hole {1}");
        put(L10n.womensRatingLabel, "Womens Rating:");
        put(L10n.womensSlopeLabel, "Womens Slope:");
        put(L10n.yards, "Yards");
        put(L10n.yardsLabel, "Yards:");
        put(L10n.yes, "Yes");
        put(L10n.gpsNoDev, "Please use the Setup menu command to configure a GPS receiver.");
        put(L10n.gpsNoData, "GPS locations are not being received.");
        put(L10n.gpsIntegrated, "Integrated");
        put(L10n.gpsRadioOff, "Please turn your Bluetooth radio on.");
        put(L10n.gpsNoIntegrated, "GPS locations from an integrated device are not available.");
        put(L10n.discoveryMenu, "Discovery");
        put(L10n.gpsWaitingForInitialData, "Waiting for initial GPS coordinates.");
        put(L10n.discoveryHint, "Please pair your phone with a Bluetooth GPS receiver.");
        // Second put for discoveryHint, so this text replaces the one stored on the line before
        // and is what getString returns.
        put(L10n.discoveryHint, "Please use the Discovery menu command to use a Bluetooth GPS receiver.");
        put(L10n.discoveryStarted, "Please wait while GPS receivers are discovered...");
        put(L10n.discoveryStartFailure, "Discovery could not start. Please make sure your phone's Bluetooth connectivity is turned on.");
        put(L10n.discoveryFailed, "A GPS receiver was not discovered. Please make sure a Bluetooth GPS receiver is powered on and within range.");
        put(L10n.discoverySuccess, "Bluetooth GPS receivers have been added to the device list.");
        // Last entry of the fill. Any key declared above but never put here makes getString return
        // DEFAULT_STRING.
        put(L10n.eagleUpsell, "If you own a compatible Bluetooth GPS receiver, purchasing the Eagle Option will give you distances from anywhere on this hole.");
    }

}
