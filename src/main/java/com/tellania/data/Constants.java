/*
 * Shared numeric codes for the golf data records. Limits size the per-player, per-hole and per-tee
 * arrays, and the byte and short flags are tested with AND masks by GameRecord and CourseRecord.
 * The SHOT_ groups describe one packed 16-bit shot word: each field has a MASK and, for the wider
 * fields, a SHIFT that turns the masked bits into a small code.
 */
package com.tellania.data;

public interface Constants {

	int hdcpUSGAIndex=1;
	int hdcpEGAIndex=3;
	int hdcpScore=2;
	int hdcpHandicap=0;

	int MAX_PLAYERS = 5;
	int MAX_GAMES=255;
	int MAX_HOLES=18;
	int MAX_TEES=5;
	/**
	 * GAME_TEAMA, GAME_TEAMB and GAME_WON18TH are bits in GameRecord.players; isPlaying tests
	 * TEAMA or TEAMB together.
	 */
	int GAME_PLAYING = 0x0001;
	int GAME_TEAMA = 0x0001;
	int GAME_TEAMB = 0x0002;
	int GAME_WON18TH = 0x0010;

	//game options
	int GAMEOPTIONS_NASSAU_BETS = 0x0001;

	short WOLF_NOPARTNER = 0x000f;
	short WOLF_BOGEYPARTNER = 0x000e;

	//event options
	short EVENT_RINGHOLE = 0x0001;
	short EVENT_LONGDRIVE = 0x0002;
	short EVENT_CLOSETOPIN = 0x0004;
	short EVENT_FIRSTON = 0x0008;
	short EVENT_FIRSTIN = 0x0010;
	short EVENT_BANGO = (short)0x80;

	/**
	 * Bits of GameRecord.mask, combined with OR and tested with GameRecord.testMaskBits;
	 * pressClone clears PRESSED and sets ISPRESS on the copy.
	 */
	int GAMEMASK_HANDICAPPED = 0x0001;
	int GAMEMASK_PRESSES = 0x0002;
	int GAMEMASK_PRESSED = 0x0004;
	int GAMEMASK_CARRYOVER = 0x0008;
	int GAMEMASK_DIFFHANDICAP= 0x0010;
	int GAMEMASK_HANDICAPVALUE = 0x0020;
	int GAMEMASK_PRESS_1_DOWN = 0x0040;
	int GAMEMASK_PRESS_AUTO = 0x0080;
	int GAMEMASK_PARTOWIN = 0x0100;
	int GAMEMASK_USERTOTAL = 0x0100;
	int GAMEMASK_USERTOTALDIFF = 0x0200;
	int GAMEMASK_ISPRESS = 0x0400;
	int GAMEMASK_PAYDIFF = 0x0800;
	
	int PLAYER_NAME_LEN = 19;
	int PLAYER_SHORTNAME_LEN = 6;
	int COURSE_NAME_LEN = 39;
	int COURSE_PHONE_LEN = 17;
	int COURSE_COUNTRY_LEN = 2;
	int COURSE_CITY_LEN = 19;
	int COURSE_STATE_LEN = 19;
	int COURSE_TEE_LEN = 12;

	/**
	 * COURSEMASK_TEES spans bits 1 to 3, so it holds a three-bit field (0 to 7) once it is shifted
	 * right by one.
	 */
	int COURSEMASK_METERS = 0x0001;
	int COURSEMASK_TEES = 0x000e;

	int ROUNDOPTIONS_METERS = 0x0001;
	int ROUNDOPTIONS_STABLEFORD = 0x0002;

	//club shot records
	int SHOT_CLUB_MASK = 0x001f;
	int SHOT_CLUB_UNRECORDED = 0x0000;
	int SHOT_CLUB_DRIVER = 0x0001;
	int SHOT_CLUB_2W = 0x0002;
	int SHOT_CLUB_3W = 0x0003;
	int SHOT_CLUB_4W = 0x0004;
	int SHOT_CLUB_5W = 0x0005;
	int SHOT_CLUB_7W = 0x0006;
	int SHOT_CLUB_9W = 0x0007;
	int SHOT_CLUB_1I = 0x0008;
	int SHOT_CLUB_2I = 0x0009;
	int SHOT_CLUB_3I = 0x000a;
	int SHOT_CLUB_4I = 0x000b;
	int SHOT_CLUB_5I = 0x000c;
	int SHOT_CLUB_6I = 0x000d;
	int SHOT_CLUB_7I = 0x000e;
	int SHOT_CLUB_8I = 0x000f;
	int SHOT_CLUB_9I = 0x0010;
	int SHOT_CLUB_PW = 0x0011;
	int SHOT_CLUB_UW = 0x0012;
	int SHOT_CLUB_SW = 0x0013;
	int SHOT_CLUB_LW = 0x0014;
	int SHOT_CLUB_P = 0x0015;
	int SHOT_CLUB_1H = 0x0016;
	int SHOT_CLUB_2H = 0x0017;
	int SHOT_CLUB_3H = 0x0018;
	int SHOT_CLUB_4H = 0x0019;
	int SHOT_CLUB_5H = 0x001a;
	int SHOT_CLUB_6H = 0x001b;
	int SHOT_CLUB_X1 = 0x001c;
	int SHOT_CLUB_X2 = 0x001d;
	int SHOT_CLUB_X3 = 0x001e;
	int SHOT_CLUB_X4 = 0x001f;
	
	//distance
	int SHOT_DIST_MASK = 0x0C00;
	int SHOT_DIST_SHIFT = 0x000a;
	int SHOT_DIST_UNRECORDED = 0x0000;
	int SHOT_DIST_SHORT = 0x0400;
	int SHOT_DIST_LONG = 0x0800;
	int SHOT_DIST_CENTER = 0x0C00;

	//direction
	int SHOT_DIR_MASK = 0x0300;
	int SHOT_DIR_SHIFT = 0x0008;
	int SHOT_DIR_UNRECORDED = 0x0000;
	int SHOT_DIR_LEFT = 0x0100;
	int SHOT_DIR_RIGHT = 0x0200;
	int SHOT_DIR_STRAIGHT = 0x0300;

	//lie
	int SHOT_LIE_MASK = 0x00e0;
	int SHOT_LIE_SHIFT = 0x0005;
	int SHOT_LIE_UNRECORDED = 0x0000;
	int SHOT_LIE_FAIRWAY = 0x0020;
	int SHOT_LIE_ROUGH = 0x0040;
	int SHOT_LIE_DEEPROUGH = 0x0060;
	int SHOT_LIE_WASTE = 0x0080;
	int SHOT_LIE_SAND = 0x00a0;
	int SHOT_LIE_WATER = 0x00C0;

	//putt distance
	int SHOT_PUTTDIST_MASK = 0x000c;
	int SHOT_PUTTDIST_UNRECORDED = 0x0000;
	int SHOT_PUTTDIST_SHORT = 0x0004;
	int SHOT_PUTTDIST_LONG = 0x0008;

	//putt direction
	int SHOT_PUTTDIR_MASK = 0x0003;
	int SHOT_PUTTDIR_UNRECORDED = 0x0000;
	int SHOT_PUTTDIR_LEFT = 0x0001;
	int SHOT_PUTTDIR_RIGHT = 0x0002;
	int SHOT_PUTTDIR_HOLED = 0x0003;

	//putt slope
	int SHOT_PUTTSLOPE_MASK=0x00c0;
	int SHOT_PUTTSLOPE_UNRECORED=0x0000;
	int SHOT_PUTTSLOPE_UP=0x0040;
	int SHOT_PUTTSLOPE_DOWN=0x0080;
	int SHOT_PUTTSLOPE_FLAT=0x00c0;

	//putt break record
	int SHOT_PUTTBREAK_UNRECORDED = 0x0000;
	int SHOT_PUTTBREAK_NONE = 0x0030;
	int SHOT_PUTTBREAK_LEFT = 0x0010;
	int SHOT_PUTTBREAK_RIGHT = 0x0020;
	int SHOT_PUTTBREAK_MASK = 0x0030;

	/**
	 * These are ints, not shorts, so SHOT_RESULT_UNPLAYABLE shifted right by 12 gives 8 rather
	 * than a negative value.
	 */
	int SHOT_RESULT_MASK=0xF000;
	int SHOT_RESULT_SHIFT = 0x000C;
	int SHOT_RESULT_UNRECORDED = 0x0000;
	int SHOT_RESULT_FAIRWAY = 0x1000;
	int SHOT_RESULT_ROUGH = 0x4000;
	int SHOT_RESULT_GREEN = 0x2000;
	int SHOT_RESULT_SAVE = 0x3000;
	int SHOT_RESULT_OB = 0x6000;
	int SHOT_RESULT_WASTE = 0x5000;
	int SHOT_RESULT_WATER = 0x7000;
	int SHOT_RESULT_UNPLAYABLE = 0x8000;					

	//trial mode/online constants
	int TRIAL_LENGTH_IN_DAYS=14;
	int TRIAL_NUM_ROUNDS=3;
}
