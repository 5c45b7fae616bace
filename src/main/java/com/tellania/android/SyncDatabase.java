/*
 * Runs a background sync between the device's golf database and a desktop program on the local
 * network. run finds the desktop by exchanging UDP announcement packets. It then opens a TCP
 * connection to the address that answered and obeys numbered commands the desktop sends as small
 * XML strings: uploading or downloading players, courses and rounds, swapping database ids and
 * deleting data. Progress and messages reach the UI by posting the caller's Runnable on a Handler,
 * and the UI reads shared fields through getters that clear them. cancelSync, called from another
 * thread, closes the socket to stop the sync thread.
 */
package com.tellania.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.tellania.android.free.R;
import com.tellania.data.CourseRecord;
import com.tellania.data.GameRecord;
import com.tellania.data.GpsRecord;
import com.tellania.data.PlayerRecord;
import com.tellania.data.RoundRecord;
import com.tellania.gps.GpsCoord;
import com.tellania.gps.GpsHole;
import com.tellania.gps.GpsValue;
import com.tellania.gui.CheckAvailableStorage;
import com.tellania.gui.IgolfGlobals;
import com.tellania.gui.L10n;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Also a Runnable: sync starts a new Thread on this object, so run and every private helper
 * execute on that thread. The getters, cancelSync and askUser are called from the UI side and
 * share the fields below with it.
 */
public class SyncDatabase implements Runnable {

//========================================================================================================
//================================== Socket Data =========================================================
//========================================================================================================
private Socket con = null;

/** sockets data **/
private static final int IG_SYNC_COMMAND_RECEIVED_DATA = 1;
/**
 * Command numbers the desktop sends inside a command element; processServerCommands reads one per
 * loop and dispatches on it. IG_SYNC_COMMAND_RECEIVED_DATA doubles as the acknowledgement that
 * waitForReceived checks after each uploaded record.
 */
private static final int IG_SYNC_COMMAND_UPLOAD_PLAYERS = 10;
private static final int IG_SYNC_COMMAND_DOWNLOAD_PLAYER = 11;
private static final int IG_SYNC_COMMAND_UPLOAD_COURSES = 12;
private static final int IG_SYNC_COMMAND_DOWNLOAD_COURSE = 13;
private static final int IG_SYNC_COMMAND_UPLOAD_ROUNDS = 14;
private static final int IG_SYNC_COMMAND_DOWNLOAD_ROUND = 15;
private static final int IG_SYNC_COMMAND_UPLOAD_DB_ID = 16;
private static final int IG_SYNC_COMMAND_DBS_DO_NOT_MATCH = 17;
private static final int IG_SYNC_COMMAND_DOWNLOAD_DB_ID = 18;
private static final int IG_SYNC_COMMAND_DOWNLOAD_HIGHEST_ID = 19;
private static final int IG_SYNC_COMMAND_DELETE_DATABASE = 20;
private static final int IG_SYNC_COMMAND_SYNC_DONE = 999;

/**
 * Upper bound in bytes for each write in the chunked send path of socketsSendData; for example a
 * 2500-byte message goes out as 1024, 1024 and 452 bytes.
 */
private static final int ANDROID_SEND_RECEIVE_BUFFER_SIZE = 1024;  // for sending string > 1K

/** sockets IO streams **/
private OutputStream os;
/**
 * Buffered input from the TCP socket. socketsGetString reads it one byte at a time, so the
 * 8192-byte buffer keeps those single-byte reads off the socket. closeConnection sets it to null,
 * which socketsGetString treats as a terminated stream.
 */
private InputStream dis;

/**
 * Milliseconds each UDP receive waits for the desktop's announcement. On timeout run sends its
 * announcement again, so this is also the resend interval.
 */
private int mSyncTimeout = 10000; // 10 seconds

/** thread **/
private Thread syncThread;

/** the application context to allow message output etc **/
private final Handler _handler = new Handler();
/**
 * Must be an Activity when the database ids do not match and the user has to be asked, since
 * dbsDoNotMatch and askUser cast it; it is also used to read the default shared preferences.
 */
private Context _context = null;
/**
 * Callback supplied by the caller and posted to _handler after each state change; it is expected
 * to read the notification type and then the matching getter. When null, nothing is posted and the
 * pauses that follow posting are skipped.
 */
private Runnable _runnable = null;

/** sychronizing notification types **/
public final static int SYNC_NOTIFY_UNKNOWN = -1;
public final static int SYNC_NOTIFY_COMPLETE = 1;
public final static int SYNC_NOTIFY_PERCENT_COMPLETE_UPDATE = 2;
public final static int SYNC_NOTIFY_NO_DESKTOP_FOUND = 3;
public final static int SYNC_NOTIFY_WRONG_DESKTOP_FOUND = 4;
public final static int SYNC_NOTIFY_DBID_MISMATCH = 5;
public final static int SYNC_NOTIFY_SHOW_MESSAGE = 6;
public final static int SYNC_NOTIFY_SHOW_WARNING = 7;
public final static int SYNC_NOTIFY_SHOW_ERROR = 8;
public final static int SYNC_NOTIFY_TERMINATED = 9;
public final static int SYNC_NOTIFY_CANCELED = 10;
/**
 * Kind of the latest event, set by the write methods, updatePercentComplete and run; the message
 * getters reset it to SYNC_NOTIFY_UNKNOWN as they consume their text.
 */
private int _notificationType = SYNC_NOTIFY_UNKNOWN;

/** display attributes **/
private int _percentComplete = 0;
/**
 * Each holds the last message of its kind until the UI takes it with the matching getter; a newer
 * message of the same kind overwrites one that has not been read yet.
 */
private String _statusMsg = null;
private String _warningMsg = null;
private String _errorMsg = null;

/** Database sync options **/
private boolean bDeleteRounds;
/**
 * Set from the constructor. The three delete flags are applied only after rounds are uploaded;
 * bDesktopToPhone answers a database mismatch by resetting the device database instead of asking
 * the user.
 */
private boolean bDeleteCourses;
private boolean bDeletePlayers;
private boolean bDesktopToPhone;

/** control **/
private boolean bSyncing;
/**
 * bSyncing is true while run executes and is cleared by cancelSync or by a socket error during
 * discovery. bCancelSync is set only by cancelSync. bError is set by the socket helpers when a
 * read or write fails, and processServerCommands returns when it sees it after reading a command.
 */
private boolean bDebug;
private boolean bCancelSync;
private boolean bError;

/** sync statistics counters **/
private int uploadPlayers;
/**
 * Counted per record sent or downloaded. The download counts also decide when the first
 * downloading status message appears, since it is shown only while the count is still zero.
 */
private int uploadCourses;
private int uploadRounds;
private int downloadPlayers;
private int downloadCourses;
private int downloadRounds;
/**
 * Set once a store lacks room, so the low-storage warning for that kind is shown only once per
 * sync; later records of that kind are still read from the socket but not saved.
 */
private boolean bNoMoreRoomRounds;
private boolean bNoMoreRoomCourses;
private boolean bNoMoreRoomPlayers;

/** Xml resource parsing **/
private	KXmlParser parser;

// constant messages
public static final int IG_ACTION_NEW_DESKTOP_DB = 0;
/**
 * Answers sent to the desktop inside a dbaction element after a database mismatch. They also match
 * the positions of the mismatch dialog's choices, because askUser passes the clicked position
 * straight through.
 */
public static final int IG_ACTION_NEW_DEVICE_DB = 1;
public static final int IG_ACTION_CANCEL_SYNC    = 2;

// IG Protocol Messages
private static byte[] mIGAnnouncementDesktop = {'I', 'G', 'A', 'n', 'n', 'o', 'u', 'n', 'c', 'e', 'm', 'e', 'n', 't','D','e','s','k','t','o','p'};
/**
 * Fixed byte sequences exchanged over UDP during discovery: the device sends its own sequence and
 * waits for a packet whose bytes equal the desktop's.
 */
private static byte[] mIGAnnouncementAndroid = {'I', 'G', 'A', 'n', 'n', 'o', 'u', 'n', 'c', 'e', 'm', 'e', 'n', 't','A','n','d','r','o','i','d'};

//========================================================================================================
//================================== Constructor =========================================================
//========================================================================================================

/** constructor **/
public SyncDatabase(final Context context, boolean bdp, boolean bdc, boolean bdr, boolean bdtop, Runnable r) {
	
	/** Get the context **/
	_context = context;
	
	/** Get the Sync settings **/
	bDeleteRounds = bdr;
	// Constructor arguments arrive in the order players, courses, rounds, desktop-to-phone, which
	// is not the order of these assignments; callers must follow the parameter order.
	bDeleteCourses = bdc;
	bDeletePlayers = bdp;
	bDesktopToPhone = bdtop;
	_runnable = r;

	/** Initialize control **/
	bSyncing = false;	
	// Debug output is off until setDebugMode(true). With it off, writeDebug drops every message,
	// including the close errors logged by closeConnection.
	bDebug = false;
	bCancelSync = false;
	bError = false;

	/** Initialize sync statistics counters **/
	uploadPlayers = 0;
	uploadCourses = 0;
	uploadRounds = 0;
	downloadPlayers = 0;
	downloadCourses = 0;
	downloadRounds = 0;
	bNoMoreRoomRounds = false;
	bNoMoreRoomCourses = false;
	bNoMoreRoomPlayers = false;
	
	/** get a parser **/
	parser = new KXmlParser();
	
}

//========================================================================================================
//================================== Public Methods ======================================================
//========================================================================================================

/** getNotificationType : get the message type **/
public int getNotificationType() {
	return _notificationType;
}

/** getPercentCompete : get the current completed percentage **/
public int getPercentComplete() {
	return _percentComplete;
}

/** getStatusMessage : get the status message **/
public String getStatusMessage() {
	// Consuming read: returns the pending status text and clears both it and the notification
	// type, so a second call for the same notification gets null. getWarningMessage and
	// getErrorMessage follow the same rule.
	String tmpMsg = _statusMsg;
	_statusMsg = null;
	_notificationType = SYNC_NOTIFY_UNKNOWN;
	return tmpMsg;
}

/** getWarningMessage : get the warning message **/
public String getWarningMessage() {
	String tmpMsg = _warningMsg;
	_warningMsg = null;
	_notificationType = SYNC_NOTIFY_UNKNOWN;
	return tmpMsg;
}

/** getErrorMessage : get the error message **/
public String getErrorMessage() {
	String tmpMsg = _errorMsg;
	_errorMsg = null;
	_notificationType = SYNC_NOTIFY_UNKNOWN;
	return tmpMsg;
}

/** setDebugMode : debug messages **/
public void setDebugMode(boolean b) {
	bDebug = b;
}

public boolean sync() {

	// Each call starts a new thread on this same object, and the result is always true. bSyncing
	// is only set once run begins, so isSyncing can still return false just after this returns.
	syncThread = new Thread(this);
	syncThread.start();
	
	return true;
}	

public boolean isSyncing() {
	return bSyncing;
}

//========================================================================================================
//================================== Private methods =====================================================
//========================================================================================================

/** writeStatus : send a status message to the application **/
private void writeStatus(String s) {
	// Stores the text, marks the event as a status message and posts the UI callback. The 100 ms
	// sleep gives the UI thread a chance to run the callback and read the text before the sync
	// thread posts the next event and overwrites these fields.
	_statusMsg = s;
	_notificationType = SYNC_NOTIFY_SHOW_MESSAGE;
	if (null != _runnable) {
		_handler.post(_runnable);
		try { Thread.sleep(100);} catch(InterruptedException ie){ie.printStackTrace();}
	}
}

/** writeError : send an error message to the application **/
private void writeError(String s) {
	// Same pattern as writeStatus, but for errors. It only reports, so callers that must stop the
	// sync also set bError themselves.
	_errorMsg = s;
	_notificationType = SYNC_NOTIFY_SHOW_ERROR;
	if (null != _runnable) {
		_handler.post(_runnable); 
		try { Thread.sleep(100);} catch(InterruptedException ie){ie.printStackTrace();}
	}
}

/** writeWarning : send a warning message to the application **/
private void writeWarning(String s) {
	// Used for the one-time low-storage warnings during downloads.
	_warningMsg = s;
	_notificationType = SYNC_NOTIFY_SHOW_WARNING;
	if (null != _runnable) {
		_handler.post(_runnable); 
		try { Thread.sleep(100);} catch(InterruptedException ie){ie.printStackTrace();}
	}
}

/** write Terminated : finished sync but might have not been able to update the round, courses and
 * players requested. bCancelSync will be true if cancelled by the user. **/
private void writeTerminated() {
	
	// Chooses the final state. A user cancel wins; otherwise any progress above zero means the
	// desktop was reached, and zero progress means it never was. For example, a failure before
	// processServerCommands adds its first 12 percent is reported as no desktop found.
	if (bCancelSync) {
		_notificationType = SYNC_NOTIFY_CANCELED;
	} else if (_percentComplete > 0) {
		_notificationType = SYNC_NOTIFY_TERMINATED;
	} else {
		_notificationType = SYNC_NOTIFY_NO_DESKTOP_FOUND;
	}
	
	if (null != _runnable) {
		_handler.post(_runnable); 
		// Pauses 1000 ms rather than the usual 100 ms, giving the UI longer to act on this final
		// state.
		try { Thread.sleep(1000);} catch(InterruptedException ie){ie.printStackTrace();}
	}
	
}

/** write debug : send a debug message to the application **/
private void writeDebug(String s) {
	// Routes through writeStatus, so debug text appears as an ordinary status message.
	if (bDebug) {
		writeStatus(s);
	}
}

public void run () {
	// Discovery, connection and command processing all happen here on the sync thread. Every path,
	// including the catch, ends with the progress update, closeConnection and clearing bSyncing at
	// the bottom.
	bSyncing = true;
	
	try 
	{		
		// Receive buffer sized to the longer announcement. The whole buffer is later compared with
		// the desktop announcement, so a packet matches only if it fills the buffer with exactly
		// those bytes.
		byte[] message = new byte[Math.max(mIGAnnouncementDesktop.length, mIGAnnouncementAndroid.length)];

    	// Bound to the same fixed port the announcement is sent to, so a reply sent to that port
    	// arrives here. If binding fails, the exception ends run through the outer catch.
    	DatagramSocket AnnouncementSocket = new DatagramSocket(24607);		
		DatagramPacket igAnnouncement = new DatagramPacket(message, message.length);

		// Enable broadcasting for this socket.
		AnnouncementSocket.setBroadcast(true);
		AnnouncementSocket.setSoTimeout(mSyncTimeout);
		writeStatus("Waiting for Desktop to respond. Please ensure Tellania is running on the PC.");		
		// Resolve the IGServer IP Address and create the igDeskTopAddress
		SocketAddress igDeskTopAddress = null;
		// The default target is the limited broadcast address. It is used when no desktop address
		// is saved in preferences, or when the saved name cannot be resolved.
		InetAddress  broadcast = (InetAddress.getByName("255.255.255.255"));
		
		// First check preferences for sync address
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		// An empty preference means no address was configured, and broadcasting is kept.
		String serverName = prefs.getString("Desktop Address", "");

		if (serverName.length() != 0) {
			try {
				broadcast = InetAddress.getByName(serverName);
			} catch (Exception e) {
				writeStatus("Unable to lookup IG Desktop Address " + serverName + "  Broadcasting and waiting for Desktop to respond. Please ensure Tellania is running on the PC.");
				broadcast = InetAddress.getByName("255.255.255.255");
			}		
		}

		// Loop until desktop is found
		// Desktop will respond with its own announcement message
		while (bSyncing && !bCancelSync)		
		{			
			// Each outer pass sends one announcement, then listens until a desktop reply, a
			// timeout, a socket error or a cancel.
			DatagramPacket announcement = new DatagramPacket(mIGAnnouncementAndroid, mIGAnnouncementAndroid.length, broadcast,	24607);
			
			AnnouncementSocket.send(announcement);
			while (!bCancelSync) {
				try {
					// Any packet that does not equal the desktop announcement, such as another
					// device's announcement, is ignored and the loop listens again.
					AnnouncementSocket.receive(igAnnouncement);
					if(!Arrays.equals(mIGAnnouncementDesktop, igAnnouncement.getData()))
			    	{
						continue;
			    	}
			    	else {
			    		// Desktop is running set the address
			    		igDeskTopAddress = igAnnouncement.getSocketAddress();
			    		break;		
			    	}
				}
				catch (SocketTimeoutException e)
				{
					// A timeout is not an error: leaving the inner loop lets the outer loop send a
					// fresh announcement.
					break;
				}
				catch (IOException e)
				{
					writeStatus("Socket error establishing sync session to desktop");
					// Clearing bSyncing stops the outer loop and skips the TCP connection below,
					// so run goes on to writeTerminated.
					bSyncing = false;
					break;
	
				}
			}
	
			// Only a matching desktop packet sets the address. Without one, the outer loop repeats
			// until a cancel or a socket error.
			if (null != igDeskTopAddress)
			{
				break;
			}
		}
		
		if (AnnouncementSocket != null)
			AnnouncementSocket.close();			

		if(bSyncing)
		{
			con = new Socket();
			// Connects to the address and port that the desktop's announcement came from, so the
			// desktop must accept TCP on that same endpoint; no explicit connect timeout is given.
			con.connect(igDeskTopAddress);
		
			os = new DataOutputStream(con.getOutputStream());		
			dis = new BufferedInputStream(con.getInputStream(),8192);
	
			/** send phone version **/
			if (socketsSendData("<version>1.0</version>")) {
				
				// socketsSendData returns true even on failure, so bError is what shows whether
				// the version message went out. Checking it and the cancel flag here keeps command
				// processing from starting on a failed connection.
				if (!bCancelSync && !bError) {
				
					/** start processing commands from the server **/
					processServerCommands();
					// bError at this point means a socket read or write failed mid-session.
					// Otherwise the desktop sent the done command, and completion is reported
					// directly.
					if (bError) {
						writeTerminated();
					} else {
						_notificationType = SYNC_NOTIFY_COMPLETE;
						if (null != _runnable) {
							_handler.post(_runnable);
							try { Thread.sleep(1000);} catch(InterruptedException ie){ie.printStackTrace();}
						}
					}
				}
			} else {
				writeTerminated();
			}
		} else {
			writeTerminated();	
		}
		
	} catch (Exception e) {
		// Any exception from discovery, connecting or command handling lands here, including a
		// malformed command string. Its text is reported as an error, followed by the final state.
		writeError(e.toString());
		writeTerminated();
		if (null != _runnable) {
			_handler.post(_runnable); 
		}
	}
	
	// After a cancel, progress is reset to zero and a progress notification is posted. Otherwise
	// progress is forced to 100, since updatePercentComplete caps any overflow.
	if (bCancelSync) {
		writeTerminated();
		_percentComplete = 0;
		updatePercentComplete(0);
	} else {
		updatePercentComplete(100);
	}
	// Also reached on paths that never opened the socket; closeConnection skips any stream that is
	// null.
	closeConnection();
	bSyncing = false;
}

private void clientSocket(int i) {

}

private void closeConnection() {
	
	// Closes input, output and socket in turn. Each failure is only logged in debug mode, and the
	// field is nulled regardless, so a second call, as run makes after cancelSync, finds nothing
	// left to close.
	if (dis != null) {
		try {
			dis.close();
		} catch (Exception ex) {
			writeDebug("Sync closeConnection: " + ex.toString());
		}
		dis = null;
	}
	
	if (os != null) {
		try {
			os.close();
		} catch (Exception ex) {
			writeDebug("Sync closeConnection: " + ex.toString());
		}
		os = null;
	}
	
	if (con != null) {
		try {
			con.close();
		} catch (Exception ex) {
			writeDebug("Sync closeConnection: " + ex.toString());
		}
		con = null;
	}

}

public void cancelSync() {

	// Called from outside the sync thread. Clearing the flags stops the discovery loops once their
	// current receive returns or times out. Closing the socket makes a blocked TCP read or write
	// in the sync thread fail, which sets bError and ends command processing. The final status is
	// posted from the calling thread, which then sleeps in writeStatus.
	bSyncing = false;
	bCancelSync = true;

	closeConnection();
	// final message
	writeStatus(L10n.getString(L10n.syncCancelled));
}

//========================================================================================================
//================================== Delete Records ======================================================
//========================================================================================================

private void deleteUserSelectedRecords() {
	// Rounds are deleted before courses because deleteAllCourses keeps any course that a remaining
	// round refers to; clearing rounds first lets every course go when both options are set.
	if (bDeleteRounds) {
		deleteAllRounds();
	}
	if (bDeleteCourses) {
		deleteAllCourses();
	}
	if (bDeletePlayers) {
		deleteAllPlayers();
	}
}

private void deleteAllRounds() {
	RoundRecord round = new RoundRecord();
	int numRecords = IgolfGlobals.getDatabase().rounds.getNumberOfRounds();
	if (numRecords == 0) {
		return;
	}
	// Ids are gathered first and deleted afterwards, so the deletions do not disturb the
	// enumeration of the same store.
	int[] dbIds = new int[numRecords];
	int i = 0;
	
	IgolfGlobals.getDatabase().rounds.newEnumeration();		
	while (IgolfGlobals.getDatabase().rounds.hasNextRound()) {
		round = IgolfGlobals.getDatabase().rounds.nextRound();
		// Assumes the enumeration yields no more rounds than getNumberOfRounds reported, since
		// dbIds has exactly that many slots.
		dbIds[i++] = round.getDbId();
	}
	
	for (i = 0; i < numRecords; i++) {
		IgolfGlobals.getDatabase().rounds.deleteRecord(dbIds[i]);
	}
}

private void deleteAllCourses() {
	CourseRecord course = new CourseRecord();
	int numRecords = IgolfGlobals.getDatabase().courses.getNumberOfCourses();
	if (numRecords == 0) {
		return;
	}
	long[] dbIds = new long[numRecords];
	int i = 0;
	
	IgolfGlobals.getDatabase().courses.newEnumeration();
	while (IgolfGlobals.getDatabase().courses.hasNextCourse()) {
		course = IgolfGlobals.getDatabase().courses.nextCourse();
		// Courses used by any stored round are kept. getCourseId is cast to int to compare with
		// RoundRecord.getCourseId, and each check walks the whole rounds store again.
		if (!roundsUsingThisCourse((int)course.getCourseId())) {
			dbIds[i++] = course.getId();
		}
	}
	
	for (i = 0; i < numRecords; i++) {
		IgolfGlobals.getDatabase().courses.deleteRecord(dbIds[i]);
	}
}

private void deleteAllPlayers() {
	PlayerRecord player = new PlayerRecord();
	int numRecords = IgolfGlobals.getDatabase().players.getNumberOfPlayers();

	// the first player (db id 1) is always kept
	if (numRecords < 2) {
		return;
	}
	
	int[] dbIds = new int[numRecords];	
	int i = 0;
	
	IgolfGlobals.getDatabase().players.newEnumeration();
	while (IgolfGlobals.getDatabase().players.hasNextPlayer()) {
		player = IgolfGlobals.getDatabase().players.nextPlayer();
		if (player.getDbId() > 1) {
			dbIds[i++] = player.getDbId();
		}
	}
	
	// Runs numRecords - 1 times, once for each player other than database id 1. For example, four
	// players with ids 1, 2, 3 and 4 lead to deleting 2, 3 and 4.
	for (i = 0; i < numRecords - 1; i++) {
		IgolfGlobals.getDatabase().players.deleteRecord(dbIds[i]);
	}
}

private boolean roundsUsingThisCourse(int courseId) {
	
	RoundRecord round;	
	boolean rv = false;
	
	// Restarts the rounds enumeration, so it must not be called while another loop is walking the
	// rounds store.
	IgolfGlobals.getDatabase().rounds.newEnumeration();
	while (IgolfGlobals.getDatabase().rounds.hasNextRound()) {
		round = IgolfGlobals.getDatabase().rounds.nextRound();		
		if (round.getCourseId() == courseId) {
			rv = true;
			break;
		}
	}
	
	return rv;
}

//========================================================================================================
//================================== Percent Complete ====================================================
//========================================================================================================

private void updatePercentComplete(int amount) {
	
	// Adds to the running percentage and caps it at 100. For example, 12 on connect plus 12 for
	// each of eight data commands gives 108, which is stored as 100.
	if ((_percentComplete + amount) > 100) {
		_percentComplete = 100;
	} else {
		_percentComplete += amount;
	}
	
	_notificationType = SYNC_NOTIFY_PERCENT_COMPLETE_UPDATE;
	if (null != _runnable) {
		_handler.post(_runnable); 
		try { Thread.sleep(100);} catch(InterruptedException ie){ie.printStackTrace();}
	}
}

//========================================================================================================
//================================== Server Commands =====================================================
//========================================================================================================

private void processServerCommands() {
boolean bDone = false;
boolean syncedRound = false;
boolean syncedCourse = false;
boolean syncedPlayer = false;
	
	writeStatus("Desktop Connected");
	// This first 12 percent marks a live connection; writeTerminated later treats any nonzero
	// progress as having reached the desktop.
	updatePercentComplete(12);
	
	/** get commands from the server until complete **/
	do {

		// Each loop blocks for one zero-terminated command string. The handlers below read their
		// own payload strings from the same stream, so every handler must consume exactly what the
		// desktop sends for that command, or later commands are misread.
		String serverCommandStr = socketsGetString();			
		if (bError) {
			return;
		}
		// Worked example: the reply "<command>010</command>" yields "010" from getXmlValue and 10
		// from trimInt, which selects UPLOAD_PLAYERS. A missing tag or a non-numeric value throws
		// and ends the sync through run's catch.
		String serverCommandValueStr = getXmlValue("command", serverCommandStr);
		int serverCommand = trimInt(serverCommandValueStr);
		writeDebug("serverCommand: " + serverCommand);

		// Numbers with no case are ignored, and the loop reads the next command. Each data command
		// adds 12 percent; the database id commands add nothing.
		switch (serverCommand) {

			case IG_SYNC_COMMAND_RECEIVED_DATA:
				writeDebug("processServerCommands: RECEIVED_DATA");
				break;
				
			case IG_SYNC_COMMAND_UPLOAD_PLAYERS:
				updatePercentComplete(12);
				writeDebug("processServerCommands: UPLOAD_PLAYERS");
				uploadPlayers();
				break;
				
			case IG_SYNC_COMMAND_DOWNLOAD_PLAYER:
				if (!syncedPlayer) {
					syncedPlayer = true;
				}
				updatePercentComplete(12);
				writeDebug("processServerCommand: DOWNLOAD_PLAYER");
				downloadPlayer();				
				break;
				
			case IG_SYNC_COMMAND_UPLOAD_COURSES:
				updatePercentComplete(12);
				writeDebug("processServerCommands: UPLOAD_COURSES");
				uploadCourses();
				break;
				
			case IG_SYNC_COMMAND_DOWNLOAD_COURSE:
				if (!syncedCourse) {
					syncedCourse = true;
				}
				updatePercentComplete(12);
				writeDebug("processServerCommands: DOWNLOAD_COURSE");
				downloadCourse();			
				break;
				
			case IG_SYNC_COMMAND_UPLOAD_ROUNDS:
				updatePercentComplete(12);
				writeDebug("processServerCommands: UPLOAD_ROUNDS");
				uploadRounds();
				break;
				
			case IG_SYNC_COMMAND_DOWNLOAD_ROUND:
				if (!syncedRound) {
					syncedRound = true;
				}
				updatePercentComplete(12);
				writeDebug("processServerCommands: DOWNLOAD_ROUND");
				downloadRound();			
				break;
		
			case IG_SYNC_COMMAND_UPLOAD_DB_ID:
				writeDebug("processServerCommands: UPLOAD_DB_ID");
				uploadDbId();
				break;
				
			case IG_SYNC_COMMAND_DBS_DO_NOT_MATCH:
				writeDebug("processServerCommands: DBS_DO_NOT_MATCH");
				dbsDoNotMatch();
				break;
														
			case IG_SYNC_COMMAND_DOWNLOAD_DB_ID:
				writeDebug("processServerCommands: DOWNLOAD_DB_ID");
				downloadDbId();
				break;
				
			case IG_SYNC_COMMAND_DOWNLOAD_HIGHEST_ID:
				writeDebug("processServerCommands: DOWNLOAD_HIGHEST_ID");
				downloadHighestId();
				break;
				
			case IG_SYNC_COMMAND_DELETE_DATABASE:
				writeDebug("processServerCommands: DELETE_DATABASE");
				deleteDatabase();
				break;
				
			case IG_SYNC_COMMAND_SYNC_DONE:
				writeDebug("processServerCommands: DONE");
				// Answers the done command with an exit message. In its chunked path,
				// socketsSendData does not wait for a reply to this exact string.
				socketsSendData("<exit>000</exit>");
				bDone = true;
				break;

		}	

		if (bDone) {
			break;
		}
		
	} while (bDone == false);
}

private void downloadPlayer() {
	
	// The record is read before the storage check, so it is taken off the stream even when it will
	// not be saved; this keeps the next read aligned with the next command.
	String playerXml = socketsGetString();
	ByteArrayInputStream bais = new ByteArrayInputStream(playerXml.getBytes());
	PlayerRecord playerRecord = new PlayerRecord();
	// The number given to CheckAvailableStorage differs by record kind: 1000 here, 2000 for
	// courses and 6000 for rounds.
	CheckAvailableStorage cas = new CheckAvailableStorage(1000);
	
	if (downloadPlayers == 0) {
		writeStatus(L10n.getString(L10n.downloadingPlayers));
	}
	
	// skip if already warned
	if (!cas.isStorageSpaceAvailable(IgolfGlobals.getDatabase().getPlayersRecordStore())) {
		if (!bNoMoreRoomPlayers) {
			writeWarning(L10n.getString(L10n.downloadPlayersLowStorage));
		}
		bNoMoreRoomPlayers = true;
		
	} else {

		try {

			// The single parser is reused for every record, and setInput points it at this
			// record's text. Elements must appear in exactly the order required below, because
			// require throws on any other tag.
			parser.setInput(new InputStreamReader(bais));
			
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "player");
	
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "id");
			String text = parser.nextText();
			parser.require(KXmlParser.END_TAG, null, "id");
			playerRecord.setPlayerId(Integer.parseInt(text));
			
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "name");
			text = parser.nextText();
			parser.require(KXmlParser.END_TAG, null, "name");
			playerRecord.setPlayerName(text);		
			
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "shortname");
			text = parser.nextText();
			parser.require(KXmlParser.END_TAG, null, "shortname");
			playerRecord.setScorecardName(text);
			
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "handicapmethod");
			text = parser.nextText();
			parser.require(KXmlParser.END_TAG, null, "handicapmethod");
			playerRecord.setHandicapType(Integer.parseInt(text));		
			
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "handicapvalue");
			text = parser.nextText();	
			parser.require(KXmlParser.END_TAG, null, "handicapvalue");
			playerRecord.setHandicapValue(Integer.parseInt(text));

			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "sex");
			text = parser.nextText();	
			parser.require(KXmlParser.END_TAG, null, "sex");
			playerRecord.setPlayerSex(Integer.parseInt(text));
			
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "clubs");
			text = parser.nextText();	
			parser.require(KXmlParser.END_TAG, null, "clubs");
			playerRecord.setClubs(Integer.parseInt(text));
			
			// The email element is optional. A missing or malformed one is swallowed here, so the
			// rest of the record can still be saved.
			text = null;
			try {
				parser.nextTag();
				parser.require(KXmlParser.START_TAG, null, "email");
				text = parser.nextText();	
				parser.require(KXmlParser.END_TAG, null, "email");
			} catch (Exception e) {
				
			}
			
			if (null == text || text.length() <= 0) {
			// no email sent, keep the one already stored
				playerRecord.setPlayerEmail(IgolfGlobals.getDatabase().players.getPlayerById((int)playerRecord.getPlayerId()).getPlayerEmail());			
			} else {
				playerRecord.setPlayerEmail(text);
			}
			
			// Gives the record the local database id found for this desktop player id, then saves
			// it.
			playerRecord.setDbId(IgolfGlobals.getDatabase().players.getPlayerDbIdById((int)playerRecord.getPlayerId()));
			IgolfGlobals.getDatabase().players.saveRecord(playerRecord);

		} catch (Exception e) {
			// Any parse or number error drops only this record. The error is visible only in debug
			// mode, and the record still counts toward downloadPlayers below.
			String s = e.toString();
			writeDebug("downloadPlayer: " + s);
		}		
		
		++downloadPlayers;
	}	
}

private void downloadCourse() {

	String courseXml = socketsGetString();
	ByteArrayInputStream bais = new ByteArrayInputStream(courseXml.getBytes());
	CourseRecord courseRecord = new CourseRecord();
	CheckAvailableStorage cas = new CheckAvailableStorage(2000);
	
	if (downloadCourses == 0) {
		writeStatus(L10n.getString(L10n.downloadingCourses));
	}
	
	// test for no space, skip if already warned.
	cas.isStorageSpaceAvailable(IgolfGlobals.getDatabase().getGpsRecordStore());
	if (!cas.isStorageSpaceAvailable(IgolfGlobals.getDatabase().getCoursesRecordStore())) {
		
		// The low-storage decision here rests on the courses store alone.
		if (!bNoMoreRoomCourses) {
			writeWarning(L10n.getString(L10n.downloadCoursesLowStorage));
		}
		bNoMoreRoomCourses = true;
		
	} else {
		
		try {
			
			parser.setInput(new InputStreamReader(bais));	
			
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "course");
						
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "id");
			String text = parser.nextText();
			parser.require(KXmlParser.END_TAG, null, "id");
			courseRecord.setCourseId(Integer.parseInt(text));
					
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "name");
			text = parser.nextText();
			parser.require(KXmlParser.END_TAG, null, "name");
			courseRecord.setName(text);					
					
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "city");
			text = parser.nextText();
			parser.require(KXmlParser.END_TAG, null, "city");
			courseRecord.setCity(text);
					
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "state");
			text = parser.nextText();
			parser.require(KXmlParser.END_TAG, null, "state");
			courseRecord.setState(text);
					 			
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "country");
			text = parser.nextText();
			parser.require(KXmlParser.END_TAG, null, "country");
			courseRecord.setCountry(text);
			
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "phone");
			text = parser.nextText();
			parser.require(KXmlParser.END_TAG, null, "phone");
			courseRecord.setPhone(text);
			
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "units");
			text = parser.nextText();
			parser.require(KXmlParser.END_TAG, null, "units");
			courseRecord.setMask(Integer.parseInt(text));
			
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "numtees");
			text = parser.nextText();
			parser.require(KXmlParser.END_TAG, null, "numtees");
			// The desktop states how many tees follow, and this loop reads that many tee blocks.
			// Each block holds a name, four rating and slope values, and then 18 holes of par,
			// yardage and handicap in that order.
			int numTees = Integer.parseInt(text);
			
			// loop through whatever tees were present on the desktop, not assuming it will be same as our 5 tees
			int i;
			for(i=0;i<numTees; i++) {
				try {
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "tee" + i);
					String text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "tee" + i);
					courseRecord.setTeeName(i, text1);
							
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "ratingmen" + i);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "ratingmen" + i);
					courseRecord.setTeeRating(i, 0, Integer.parseInt(text1));
							
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "ratingwomen" + i);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "ratingwomen" + i);
					courseRecord.setTeeRating(i, 1, Integer.parseInt(text1));
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "slopemen" + i);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "slopemen" + i);
					courseRecord.setTeeSlope(i, 0, Integer.parseInt(text1));
							
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "slopewomen" + i);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "slopewomen" + i);
					courseRecord.setTeeSlope(i, 1, Integer.parseInt(text1));
					
					// totalPar sums the 18 hole pars of this tee. For example, ten par-4, four
					// par-3 and four par-5 holes give 40 + 12 + 20 = 72.
					int j, par, totalPar = 0;
					for(j=0;j<18; j++) {
						parser.nextTag();
						parser.require(KXmlParser.START_TAG, null, "holepar" + i + "_" + j);
						text1 = parser.nextText();
						parser.require(KXmlParser.END_TAG, null, "holepar" + i + "_" + j);
						par = Integer.parseInt(text1);
						courseRecord.setTeePar(i, j, par);
						totalPar += par;
						
						parser.nextTag();
						parser.require(KXmlParser.START_TAG, null, "holeyardage" + i + "_" + j);
						text1 = parser.nextText();
						parser.require(KXmlParser.END_TAG, null, "holeyardage" + i + "_" + j);
						courseRecord.setTeeYards(i, j, Integer.parseInt(text1));
						
						parser.nextTag();
						parser.require(KXmlParser.START_TAG, null, "holehandicap" + i + "_" + j);
						text1 = parser.nextText();
						parser.require(KXmlParser.END_TAG, null, "holehandicap" + i + "_" + j);
						courseRecord.setTeeHandicap(i, j, Integer.parseInt(text1));
					}
					courseRecord.setTeeTotalPar(i, totalPar);
					
					
				} catch (XmlPullParserException e) {
					// A misplaced tag inside one tee is logged in debug mode, and the loop moves
					// on to the next tee from wherever the parser stopped. A number format error
					// instead escapes this catch and is caught by the outer one, which drops the
					// whole course.
					String s = e.toString();
					writeDebug("downloadCourse: " + s);
				}
				
			} // for numTees
					
			try {
				
				parser.nextTag();
				parser.require(KXmlParser.START_TAG, null, "gpsid");
				text = parser.nextText();
				parser.require(KXmlParser.END_TAG, null, "gpsid");
				// The gps id is stored on the course even when it is zero; the 18 hole elements
				// are read only for a positive id.
				courseRecord.setGpsId(Integer.parseInt(text));
				
				// optional GPS coordinates
				if (Integer.parseInt(text) > 0 ) { 
					
					GpsRecord gpsRec = new GpsRecord();
					gpsRec.recId = Integer.parseInt(text);
					
					for(i=0;i<18; i++) {
						GpsHole gpsHole = new GpsHole();
						
						parser.nextTag();
						parser.require(KXmlParser.START_TAG, null, "gpshole" + (i + 1));
						String text1 = parser.nextText();
						// Each hole is one fixed-width string: seven 28-character coordinates fill
						// offsets 0 to 196, and five 28-character blocks are skipped up to offset
						// 336. Then come three objects, each a coordinate, a two-digit label
						// length and the label. For example, a first label of length 5 sits at
						// offsets 366 to 371, and the next object starts at 371.
						int sidx = 0;
						
						// each coordinate is 28 characters wide
						gpsHole.back = GpsCoord.parseDL(text1.substring(sidx, sidx += 28));
						gpsHole.center = GpsCoord.parseDL(text1.substring(sidx, sidx += 28));
						gpsHole.front = GpsCoord.parseDL(text1.substring(sidx, sidx += 28));
						
						gpsHole.m100 = GpsCoord.parseDL(text1.substring(sidx, sidx += 28));
						gpsHole.m150 = GpsCoord.parseDL(text1.substring(sidx, sidx += 28));
						gpsHole.m200 = GpsCoord.parseDL(text1.substring(sidx, sidx += 28));
						gpsHole.dogleg = GpsCoord.parseDL(text1.substring(sidx, sidx += 28));
						
						sidx += (28 * 5);
						
						for (int index = 0; index < 3; index++) {
							gpsHole.objects[index] = GpsCoord.parseDL(text1.substring(sidx, sidx += 28));									
							int slen = Integer.parseInt(text1.substring(sidx, sidx += 2));
							gpsHole.objectLabels[index] = text1.substring(sidx, sidx += slen);
						}
						
						gpsRec.holes[i] = gpsHole;
						
						// nextText has already left the parser on the end tag, so this only checks
						// it.
						parser.require(KXmlParser.END_TAG, null, "gpshole" + (i + 1));
					} // for 18 holes
					
					// The GPS record is saved before the course itself, and only when all 18 holes
					// parsed.
					IgolfGlobals.getDatabase().gps.saveRecord(gpsRec);
				}
				
			} catch (XmlPullParserException e) {
				String s = e.toString();
				writeDebug("downloadCourse: " + s);
			}

			courseRecord.setDbId(IgolfGlobals.getDatabase().courses.getCourseDbIdById((int)courseRecord.getCourseId()));
			IgolfGlobals.getDatabase().courses.saveRecord(courseRecord);
					    								
		} catch (Exception e) {
			String s = e.toString();
			writeDebug("downloadCourse: " + s);
		}
		
		++downloadCourses;
	}
}

private void downloadRound() {

	// As with players, the record is read before the storage check so the stream stays aligned
	// with the desktop's commands.
	String roundXml = socketsGetString();
	ByteArrayInputStream bais = new ByteArrayInputStream(roundXml.getBytes());
	RoundRecord roundRecord = new RoundRecord();
	// Starts from the current time; only the fields set below are replaced.
	Calendar calendar = Calendar.getInstance();
	CheckAvailableStorage cas = new CheckAvailableStorage(6000);
	
	if (downloadRounds == 0) {
		writeStatus(L10n.getString(L10n.downloadingRounds));
	}
	
	// skip if already warned
	if (!cas.isStorageSpaceAvailable(IgolfGlobals.getDatabase().getRoundsRecordStore())) {
		
		if (!bNoMoreRoomRounds) {
			writeWarning(L10n.getString(L10n.downloadRoundsLowStorage));
		}
		bNoMoreRoomRounds = true;
		
	} else {
		
		try {

			parser.setInput(new InputStreamReader(bais));		
				    		
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "round");
						
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "id");
			String text = parser.nextText();
			parser.require(KXmlParser.END_TAG, null, "id");
			roundRecord.setRoundId(Integer.parseInt(text));
			
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "s_month");
			text = parser.nextText();
			parser.require(KXmlParser.END_TAG, null, "s_month");
			int startMonth = Integer.parseInt(text);
	
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "s_day");
			text = parser.nextText();
			parser.require(KXmlParser.END_TAG, null, "s_day");
			int startDay = Integer.parseInt(text);
			
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "s_year");
			text = parser.nextText();	
			parser.require(KXmlParser.END_TAG, null, "s_year");
			int startYear = Integer.parseInt(text);
				
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "s_hour");
			text = parser.nextText();	
			parser.require(KXmlParser.END_TAG, null, "s_hour");
			int hour = Integer.parseInt(text);
			
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "s_min");
			text = parser.nextText();
			parser.require(KXmlParser.END_TAG, null, "s_min");
			int minute = Integer.parseInt(text);
	
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "s_sec");
			text = parser.nextText();	
			parser.require(KXmlParser.END_TAG, null, "s_sec");
			int second = Integer.parseInt(text);
			
			// The desktop sends 1-based months while Calendar months are 0-based, so a month of 3
			// is set as 2.
			calendar.set(Calendar.MONTH, startMonth - 1);
			calendar.set(Calendar.DATE, startDay);
			calendar.set(Calendar.YEAR, startYear);				
			calendar.set(Calendar.HOUR_OF_DAY, hour);	
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, second);
			roundRecord.setStartTime(calendar.getTime().getTime());
	
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "e_month");
			text = parser.nextText();
			parser.require(KXmlParser.END_TAG, null, "e_month");
			int month = Integer.parseInt(text);
	
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "e_day");
			text = parser.nextText();
			parser.require(KXmlParser.END_TAG, null, "e_day");
			int day = Integer.parseInt(text);
			
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "e_year");
			text = parser.nextText();	
			parser.require(KXmlParser.END_TAG, null, "e_year");
			int year = Integer.parseInt(text);
		
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "e_hour");
			text = parser.nextText();	
			parser.require(KXmlParser.END_TAG, null, "e_hour");
			hour = Integer.parseInt(text);
			
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "e_min");
			text = parser.nextText();
			parser.require(KXmlParser.END_TAG, null, "e_min");
			minute = Integer.parseInt(text);
	
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "e_sec");
			text = parser.nextText();	
			parser.require(KXmlParser.END_TAG, null, "e_sec");
			second = Integer.parseInt(text);

			// An end month of 0 means no end time was sent, and setEndTime is not called.
			if (month > 0) {
				calendar.set(Calendar.MONTH, month - 1);
				calendar.set(Calendar.DATE, day);
				calendar.set(Calendar.YEAR, year);				
				calendar.set(Calendar.HOUR_OF_DAY, hour);	
				calendar.set(Calendar.MINUTE, minute);
				calendar.set(Calendar.SECOND, second);
				roundRecord.setEndTime(calendar.getTime().getTime());
			}
			
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "startedfrom");
			text = parser.nextText();
			parser.require(KXmlParser.END_TAG, null, "startedfrom");
			// Values are narrowed to byte, so anything outside -128 to 127 wraps; for example, 200
			// becomes -56. The shot fields below are narrowed to short in the same way.
			roundRecord.setStartedFrom((byte)Integer.parseInt(text));
			
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "options");
			text = parser.nextText();
			parser.require(KXmlParser.END_TAG, null, "options");
			roundRecord.setOptionsMask((byte)Integer.parseInt(text));
			
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "courseid");
			text = parser.nextText();
			parser.require(KXmlParser.END_TAG, null, "courseid");
			roundRecord.setCourseId(Integer.parseInt(text));
					
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "numplayers");
			text = parser.nextText();
			parser.require(KXmlParser.END_TAG, null, "numplayers");
			// numPlayers must not exceed the playerScores slots; the upload side counts at most
			// five. For each player, id, tees and handicap are read, followed by 24 elements per
			// hole for 18 holes, in the order read below.
			int numPlayers = Integer.parseInt(text);
	
			int i, j;
			for(i=0; i<numPlayers; i++) {
	
				parser.nextTag();
				parser.require(KXmlParser.START_TAG, null, "p" + i + "_id");
				String text1 = parser.nextText();
				parser.require(KXmlParser.END_TAG, null, "p" + i + "_id");
				roundRecord.playerScores[i].setPlayerId(Integer.parseInt(text1));
				
				parser.nextTag();
				parser.require(KXmlParser.START_TAG, null, "p" + i + "_tees");
				text1 = parser.nextText();
				parser.require(KXmlParser.END_TAG, null, "p" + i + "_tees");
				roundRecord.playerScores[i].setTees((byte)Integer.parseInt(text1));
				
				parser.nextTag();
				parser.require(KXmlParser.START_TAG, null, "p" + i + "_handicap");
				text1 = parser.nextText();
				parser.require(KXmlParser.END_TAG, null, "p" + i + "_handicap");
				roundRecord.playerScores[i].setHandicap((byte)Integer.parseInt(text1));
				
				for (j=0; j<18; j++) {
						
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "p" + i + "_hs" + j);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "p" + i + "_hs" + j);
					roundRecord.playerScores[i].setHoleScores(j, (byte)Integer.parseInt(text1));
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "p" + i + "_hp" + j);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "p" + i + "_hp" + j);
					roundRecord.playerScores[i].setHolePutts(j, (byte)Integer.parseInt(text1));
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "p" + i + "_he" + j);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "p" + i + "_he" + j);
					roundRecord.playerScores[i].setHoleEvents(j, (byte)Integer.parseInt(text1));

					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "p" + i + "_hpen" + j);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "p" + i + "_hpen" + j);
					roundRecord.playerScores[i].setHolePenalties(j, (byte)Integer.parseInt(text1));
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "p" + i + "_d_l" + j);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "p" + i + "_d_l" + j);
					roundRecord.playerScores[i].drive[j].setLength((short)Integer.parseInt(text1));
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "p" + i + "_d_s" + j);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "p" + i + "_d_s" + j);
					roundRecord.playerScores[i].drive[j].setShotInfo((short)Integer.parseInt(text1));
	
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "p" + i + "_a1_l" + j);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "p" + i + "_a1_l" + j);
					roundRecord.playerScores[i].approach1[j].setLength((short)Integer.parseInt(text1));
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "p" + i + "_a1_s" + j);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "p" + i + "_a1_s" + j);
					roundRecord.playerScores[i].approach1[j].setShotInfo((short)Integer.parseInt(text1));

					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "p" + i + "_c1_l" + j);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "p" + i + "_c1_l" + j);
					roundRecord.playerScores[i].chip1[j].setLength((short)Integer.parseInt(text1));
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "p" + i + "_c1_s" + j);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "p" + i + "_c1_s" + j);
					roundRecord.playerScores[i].chip1[j].setShotInfo((short)Integer.parseInt(text1));
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "p" + i + "_p1_l" + j);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "p" + i + "_p1_l" + j);
					roundRecord.playerScores[i].putt1[j].setLength((short)Integer.parseInt(text1));
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "p" + i + "_p1_s" + j);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "p" + i + "_p1_s" + j);
					roundRecord.playerScores[i].putt1[j].setShotInfo((short)Integer.parseInt(text1));
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "p" + i + "_f1_l" + j);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "p" + i + "_f1_l" + j);
					roundRecord.playerScores[i].fairway1[j].setLength((short)Integer.parseInt(text1));
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "p" + i + "_f1_s" + j);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "p" + i + "_f1_s" + j);
					roundRecord.playerScores[i].fairway1[j].setShotInfo((short)Integer.parseInt(text1));
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "p" + i + "_f2_l" + j);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "p" + i + "_f2_l" + j);
					roundRecord.playerScores[i].fairway2[j].setLength((short)Integer.parseInt(text1));
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "p" + i + "_f2_s" + j);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "p" + i + "_f2_s" + j);
					roundRecord.playerScores[i].fairway2[j].setShotInfo((short)Integer.parseInt(text1));
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "p" + i + "_f3_l" + j);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "p" + i + "_f3_l" + j);
					roundRecord.playerScores[i].fairway3[j].setLength((short)Integer.parseInt(text1));
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "p" + i + "_f3_s" + j);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "p" + i + "_f3_s" + j);
					roundRecord.playerScores[i].fairway3[j].setShotInfo((short)Integer.parseInt(text1));
						
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "p" + i + "_a2_l" + j);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "p" + i + "_a2_l" + j);
					roundRecord.playerScores[i].approach2[j].setLength((short)Integer.parseInt(text1));
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "p" + i + "_a2_s" + j);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "p" + i + "_a2_s" + j);
					roundRecord.playerScores[i].approach2[j].setShotInfo((short)Integer.parseInt(text1));
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "p" + i + "_c2_l" + j);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "p" + i + "_c2_l" + j);
					roundRecord.playerScores[i].chip2[j].setLength((short)Integer.parseInt(text1));
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "p" + i + "_c2_s" + j);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "p" + i + "_c2_s" + j);
					roundRecord.playerScores[i].chip2[j].setShotInfo((short)Integer.parseInt(text1));
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "p" + i + "_p2_l" + j);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "p" + i + "_p2_l" + j);
					roundRecord.playerScores[i].putt2[j].setLength((short)Integer.parseInt(text1));
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "p" + i + "_p2_s" + j);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "p" + i + "_p2_s" + j);
					roundRecord.playerScores[i].putt2[j].setShotInfo((short)Integer.parseInt(text1));
				}
			}
	 
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "gamescount");
			text = parser.nextText();

			parser.require(KXmlParser.END_TAG, null, "gamescount");
			
			// Each game is read with fixed counts: 5 player and handicap pairs, 18 data values and
			// 4 options.
			int gamesCount = Integer.parseInt(text);
			roundRecord.setGameCount((byte)gamesCount);
			if (gamesCount > 0) {
				
				GameRecord[] gameRecs = new GameRecord[gamesCount];
				for (i=0; i < gamesCount; i++) {
					gameRecs[i] = new GameRecord();
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "gameid" + i);
					String text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "gameid" + i);
					gameRecs[i].setId((byte)Integer.parseInt(text1));
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "gmask" + i);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "gmask" + i);
					gameRecs[i].setMask(Integer.parseInt(text1));
	
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "gdollars" + i);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "gdollars" + i);
					gameRecs[i].setDollars(Integer.parseInt(text1));
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "gcents" + i);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "gcents" + i);
					gameRecs[i].setCents((byte)Integer.parseInt(text1));
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "gstart" + i);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "gstart" + i);
					gameRecs[i].setStart((byte)Integer.parseInt(text1));
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "gend" + i);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "gend" + i);
					gameRecs[i].setEnd((byte)Integer.parseInt(text1));
									
					for (j = 0; j < 5; j++) {
						
						parser.nextTag();
						parser.require(KXmlParser.START_TAG, null, "gp" + i + "_" + j);
						text1 = parser.nextText();
						parser.require(KXmlParser.END_TAG, null, "gp" + i + "_" + j);
						gameRecs[i].setPlayer(j, (byte)Integer.parseInt(text1));
	
						parser.nextTag();
						parser.require(KXmlParser.START_TAG, null, "gh" + i + "_" + j);
						text1 = parser.nextText();
						parser.require(KXmlParser.END_TAG, null, "gh" + i + "_" + j);
						gameRecs[i].setHandicap(j, (byte)Integer.parseInt(text1));
					}				
					
					short[] data = new short[18];				
					for (j=0; j < 18; j++) {
						
						parser.nextTag();
						parser.require(KXmlParser.START_TAG, null, "gd" + i + "_" + j);
						text1 = parser.nextText();
						parser.require(KXmlParser.END_TAG, null, "gd" + i + "_" + j);
						data[j] = (short)Integer.parseInt(text1);
					}
					gameRecs[i].setData(data);
					
					short[] options = new short[4];				
					for (j=0; j < 4; j++) {
						
						parser.nextTag();
						parser.require(KXmlParser.START_TAG, null, "go" + i + "_" + j);
						text1 = parser.nextText();
						parser.require(KXmlParser.END_TAG, null, "go" + i + "_" + j);
						options[j] = (short)Integer.parseInt(text1);
					}
					gameRecs[i].setOptions(options);
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "gcname" + i);
					text1 = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "gcname" + i);
					// For an empty custom name, setCustomName is not called.
					if (text1.length() > 0) {
						gameRecs[i].setCustomName(text1);
					}
					
				}
				
				roundRecord.games = gameRecs;
	        }

			roundRecord.setDbId(IgolfGlobals.getDatabase().rounds.getRoundDbIdById((int)roundRecord.getRoundId()));
			IgolfGlobals.getDatabase().rounds.saveRecord(roundRecord);
					    								
		} catch (Exception e) {
			// As with players, a failure drops only this round and still counts toward
			// downloadRounds.
			String s = e.toString();
			writeDebug("downloadRound: " + s);
		}
		
		++downloadRounds;

	}
}

//========================================================================================================
//================================== Upload data methods =================================================
//========================================================================================================

private void uploadPlayers() {
	// Stays a fresh record when there are no players, so the end marker below is then a blank
	// record with id 0.
	PlayerRecord player = new PlayerRecord();
	
	IgolfGlobals.getDatabase().players.newEnumeration();
	writeStatus(L10n.getString(L10n.uploadingPlayers));
	while (IgolfGlobals.getDatabase().players.hasNextPlayer()) {
		player = IgolfGlobals.getDatabase().players.nextPlayer();
		uploadPlayers++;
		socketsUploadPlayer(player);
	}
	
	/** tell server we are done **/
	player.setPlayerId(0);
	// Re-sends the last enumerated record with its id set to 0 to tell the desktop the list has
	// ended. The change is made only to this in-memory object; nothing saves it.
	socketsUploadPlayer(player);
}

private void socketsUploadPlayer(PlayerRecord player) {
	
	StringBuffer xml = new StringBuffer();
	
	// Text fields pass through xmlText, so names containing &, < or > do not break the desktop's
	// XML parse.
	xml.append("<player>");
	xml.append("<id>" + (player.getPlayerId()) + "</id>");
	xml.append("<shortname>" + xmlText(player.getScorecardName()) + "</shortname>");
	xml.append("<name>" + xmlText(player.getPlayerName()) + "</name>");
	xml.append("<handicapmethod>" + player.getHandicapType() + "</handicapmethod>");
	xml.append("<handicapvalue>" + player.getHandicapValue() + "</handicapvalue>");
	xml.append("<sex>" + player.getPlayerSex() + "</sex>");
	xml.append("<clubs>" + player.getClubs() + "</clubs>");
	xml.append("<email>" + xmlText(player.getPlayerEmail()) + "</email>");
	xml.append("</player>");
			
	// Every record waits for the desktop's acknowledgement before the next one is built, keeping
	// both sides in lockstep.
	socketsSendData(xml.toString());
	waitForReceived();
}

private void waitForReceived() {
	
	/** read the server's reply and check it acknowledges the data **/
	String serverCommandStr = socketsGetString();
	// Replies of 8 characters or fewer, such as the empty string returned after a failed read, are
	// not checked. A longer reply whose command is not RECEIVED_DATA only raises an error message;
	// bError is left unchanged and the upload continues.
	if (serverCommandStr != null && 8 < serverCommandStr.length()) {
		String serverCommandValueStr = getXmlValue("command", serverCommandStr);
		if (trimInt(serverCommandValueStr) != IG_SYNC_COMMAND_RECEIVED_DATA) {
			writeError("waitForReceived: WRONG COMMAND");
		}
	}
	
}

private void uploadCourses() {
	// As with players, a store with no courses makes the end marker a blank record with id 0.
	CourseRecord course = new CourseRecord();

	IgolfGlobals.getDatabase().courses.newEnumeration();
	writeStatus(L10n.getString(L10n.uploadingCourses));
	while (IgolfGlobals.getDatabase().courses.hasNextCourse()) {
		course = IgolfGlobals.getDatabase().courses.nextCourse();
		uploadCourses++;
		socketsUploadCourse(course);
	}
	
	/** tell server we are done **/
	course.setCourseId(0);
	socketsUploadCourse(course);
}

private void socketsUploadCourse(CourseRecord course) {
	
	StringBuffer xml = new StringBuffer();
	
	xml.append("<course>");
	xml.append("<id>" + course.getCourseId() + "</id>");
	xml.append("<name>" + xmlText(course.getName()) + "</name>");
	xml.append("<city>" + xmlText(course.getCity()) + "</city>");
	xml.append("<state>" + xmlText(course.getState()) + "</state>");
	xml.append("<country>" + xmlText(course.getCountry()) + "</country>");
	xml.append("<phone>" + xmlText(course.getPhone()) + "</phone>");
	xml.append("<units>" + course.getMask() + "</units>");
	
	int i, j;
	// Always writes five tees with 18 holes each, giving par, handicap and yardage for every hole.
	for (i=0; i<5; i++) {
		xml.append("<tee" + i + ">" + xmlText(course.getTeeName(i)) + "</tee" + i + ">");
		xml.append("<ratingmen" + i + ">" + course.getTeeRating(i,0) + "</ratingmen" + i + ">");
		xml.append("<ratingwomen" + i + ">" + course.getTeeRating(i,1) + "</ratingwomen" + i + ">");
		xml.append("<slopemen" + i + ">" + course.getTeeSlope(i,0) + "</slopemen" + i + ">");
		xml.append("<slopewomen" + i + ">" + course.getTeeSlope(i,1) + "</slopewomen" + i + ">");
		for (j=0; j<18; j++) {
			xml.append("<holepar" + i + "_" + j + ">" + course.getTeePar(i,j) + "</holepar" + i + "_" + j + ">");
			xml.append("<holehandicap" + i +"_" + j + ">" + course.getTeeHandicap(i,j) + "</holehandicap" + i + "_" + j + ">");
			xml.append("<holeyardage" + i +"_" + j + ">" + course.getTeeYards(i,j) + "</holeyardage" + i + "_" + j + ">");
		}
	}
	
	xml.append("<gpsid>" + course.getGpsId() + "</gpsid>");
	// Hole strings use the same fixed-width layout that downloadCourse reads: seven coordinates,
	// five zero-filled 28-character blocks, then three objects. Each object has a two-digit label
	// length and the label, and xmlText escapes the whole string.
	if (course.getGpsId() > 0) {
		
		GpsRecord gps = IgolfGlobals.getDatabase().gps.getRecordById(course.getGpsId());
		
		for (i=0;i<18; i++) {
			StringBuffer sb = new StringBuffer();
			
			fillDlValue(gps.holes[i].back, sb);
			fillDlValue(gps.holes[i].center, sb);
			fillDlValue(gps.holes[i].front, sb);
			
			fillDlValue(gps.holes[i].m100, sb);
			fillDlValue(gps.holes[i].m150, sb);
			fillDlValue(gps.holes[i].m200, sb);
			fillDlValue(gps.holes[i].dogleg, sb);
			
			for (j = 0; j < 5; j++) {
				sb.append("0000000000000000000000000000");
			}
			
			for (j = 0; j < 3; j++) {
				fillDlValue(gps.holes[i].objects[j], sb);
				// The width of 2 matches the two characters downloadCourse reads as the label
				// length before each label.
				sb.append(GpsValue.toPaddedString(gps.holes[i].objectLabels[j].length(), 2));
				sb.append(gps.holes[i].objectLabels[j]);
			}
			xml.append("<gpshole" + (i + 1) + ">" + xmlText(sb.toString()) + "</gpshole" + (i + 1) +">");
		}
	}
	
	xml.append("</course>");
	
	socketsSendData(xml.toString());
	waitForReceived();
}

/** text as element content, with the characters that XML reserves escaped **/
private static String xmlText(String text) {
	// String.valueOf turns null into the text "null". & is replaced first, so the & in entities
	// added by the later replacements is not escaped again; for example, a<b&c becomes
	// a&lt;b&amp;c.
	return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
}

private void fillDlValue( GpsCoord coord, StringBuffer sb) {
	// A missing coordinate is written as 28 zeros, which keeps every later field at its fixed
	// offset.
	if (coord == null) {
		sb.append("0000000000000000000000000000");
	} else {
		coord.dlValue(sb);
	}

}

private void uploadRounds() {
	RoundRecord round = new RoundRecord();
	
	IgolfGlobals.getDatabase().rounds.newEnumeration();
	writeStatus(L10n.getString(L10n.uploadingRounds));
	while (IgolfGlobals.getDatabase().rounds.hasNextRound()) {
		round = IgolfGlobals.getDatabase().rounds.nextRound();
		uploadRounds++;
		socketsUploadRound(round);
	}
	
	// As with players and courses, the last record is re-sent with id 0, which socketsUploadRound
	// turns into a bare end marker.
	round.setRoundId(0);
	
	/** tell server we are done **/
	socketsUploadRound(round);

	// Local deletions chosen by the user happen only here, after the desktop has acknowledged
	// every round. Records are therefore removed only in a sync where the desktop asked for a
	// round upload.
	deleteUserSelectedRecords();
}

private void socketsUploadRound(RoundRecord round) {
	// Both calendars use the device's default time zone, as downloadRound does when it rebuilds
	// times.
	long startTime = round.getStartTime();
	long endTime = round.getEndTime();
	Calendar startCalendar = Calendar.getInstance();
	Calendar endCalendar = Calendar.getInstance();				
	Date startDate = new Date(startTime);
	Date endDate = new Date(endTime);
	StringBuffer xml = new StringBuffer();
	
	startCalendar.setTime(startDate);
	endCalendar.setTime(endDate);
	
	// A round id of zero only tells the desktop the upload is done.
	if (round.getRoundId() > 0) {
		xml.append("<round>");
		xml.append("<id>" + round.getRoundId() + "</id>");
		xml.append("<courseid>" + round.getCourseId() + "</courseid>");
	
		xml.append("<s_month>" + (startCalendar.get(Calendar.MONTH) + 1) + "</s_month>");
		xml.append("<s_day>" + startCalendar.get(Calendar.DAY_OF_MONTH) + "</s_day>");
		xml.append("<s_year>" + startCalendar.get(Calendar.YEAR) + "</s_year>");
		xml.append("<s_hour>" + startCalendar.get(Calendar.HOUR_OF_DAY) + "</s_hour>");
		xml.append("<s_min>" + startCalendar.get(Calendar.MINUTE) + "</s_min>");
		xml.append("<s_sec>" + startCalendar.get(Calendar.SECOND) + "</s_sec>");
	
		xml.append("<e_month>" + (endCalendar.get(Calendar.MONTH) + 1) + "</e_month>");
		xml.append("<e_day>" + endCalendar.get(Calendar.DAY_OF_MONTH) + "</e_day>");
		xml.append("<e_year>" + endCalendar.get(Calendar.YEAR) + "</e_year>");
		xml.append("<e_hour>" + endCalendar.get(Calendar.HOUR_OF_DAY) + "</e_hour>");
		xml.append("<e_min>" + endCalendar.get(Calendar.MINUTE) + "</e_min>");
		xml.append("<e_sec>" + endCalendar.get(Calendar.SECOND) + "</e_sec>");
	
		xml.append("<options>" + round.getOptionsMask() + "</options>");
	
		/** count the players up to the first empty slot **/
		int i, playersCount = 0;
		for (i=0;i<5;i++) {
			if (round.playerScores[i].getPlayerId() > 0) {
				playersCount++;
			} else {
				break;
			}
		}
		// For example, player ids 4, 7, 0 and 9 give a count of 2, and the player after the gap is
		// not sent.
		xml.append("<playerscount>" + playersCount + "</playerscount>");
		
		for (i=0;i<playersCount; i++) {
	
			xml.append("<p" + i + "_id>" + round.playerScores[i].getPlayerId() + "</p" + i + "_id>");
			xml.append("<p" + i + "_tees>" + round.playerScores[i].getTees() + "</p" + i + "_tees>");
			xml.append("<p" + i + "_handicap>" + round.playerScores[i].getHandicap() + "</p" + i + "_handicap>");
	
			int j;
			for (j=0;j<18;j++) {
	
				xml.append("<p" + i + "_hs" + j + ">" + round.playerScores[i].getHoleScores(j) + "</p" + i + "_hs" + j + ">");
				xml.append("<p" + i + "_hp" + j + ">" + round.playerScores[i].getHolePutts(j) + "</p" + i + "_hp" + j + ">");
				xml.append("<p" + i + "_he" + j + ">" + round.playerScores[i].getHoleEvents(j) + "</p" + i + "_he" + j + ">");
				xml.append("<p" + i + "_hpen" + j + ">" + round.playerScores[i].getHolePenalties(j) + "</p" + i + "_hpen" + j + ">");
				
				xml.append("<p" + i + "_d_l" + j + ">" + round.playerScores[i].drive[j].getLength() + "</p" + i + "_d_l" + j + ">");
				xml.append("<p" + i + "_d_s" + j + ">" + round.playerScores[i].drive[j].getShotInfo() + "</p" + i + "_d_s" + j + ">");
				xml.append("<p" + i + "_f1_l" + j + ">" + round.playerScores[i].fairway1[j].getLength() + "</p" + i + "_f1_l" + j + ">");
				xml.append("<p" + i + "_f1_s" + j + ">" + round.playerScores[i].fairway1[j].getShotInfo() + "</p" + i + "_f1_s" + j + ">");
				xml.append("<p" + i + "_f2_l" + j + ">" + round.playerScores[i].fairway2[j].getLength() + "</p" + i + "_f2_l" + j + ">");
				xml.append("<p" + i + "_f2_s" + j + ">" + round.playerScores[i].fairway2[j].getShotInfo() + "</p" + i + "_f2_s" + j + ">");
				xml.append("<p" + i + "_f3_l" + j + ">" + round.playerScores[i].fairway3[j].getLength() + "</p" + i + "_f3_l" + j + ">");
				xml.append("<p" + i + "_f3_s" + j + ">" + round.playerScores[i].fairway3[j].getShotInfo() + "</p" + i + "_f3_s" + j + ">");
				xml.append("<p" + i + "_a1_l" + j + ">" + round.playerScores[i].approach1[j].getLength() + "</p" + i + "_a1_l" + j + ">");
				xml.append("<p" + i + "_a1_s" + j + ">" + round.playerScores[i].approach1[j].getShotInfo() + "</p" + i + "_a1_s" + j + ">");
				xml.append("<p" + i + "_a2_l" + j + ">" + round.playerScores[i].approach2[j].getLength() + "</p" + i + "_a2_l" + j + ">");
				xml.append("<p" + i + "_a2_s" + j + ">" + round.playerScores[i].approach2[j].getShotInfo() + "</p" + i + "_a2_s" + j + ">");
				xml.append("<p" + i + "_c1_l" + j + ">" + round.playerScores[i].chip1[j].getLength() + "</p" + i + "_c1_l" + j + ">");
				xml.append("<p" + i + "_c1_s" + j + ">" + round.playerScores[i].chip1[j].getShotInfo() + "</p" + i + "_c1_s" + j + ">");
				xml.append("<p" + i + "_c2_l" + j + ">" + round.playerScores[i].chip2[j].getLength() + "</p" + i + "_c2_l" + j + ">");
				xml.append("<p" + i + "_c2_s" + j + ">" + round.playerScores[i].chip2[j].getShotInfo() + "</p" + i + "_c2_s" + j + ">");
				xml.append("<p" + i + "_p1_l" + j + ">" + round.playerScores[i].putt1[j].getLength() + "</p" + i + "_p1_l" + j + ">");
				xml.append("<p" + i + "_p1_s" + j + ">" + round.playerScores[i].putt1[j].getShotInfo() + "</p" + i + "_p1_s" + j + ">");
				xml.append("<p" + i + "_p2_l" + j + ">" + round.playerScores[i].putt2[j].getLength() + "</p" + i + "_p2_l" + j + ">");
				xml.append("<p" + i + "_p2_s" + j + ">" + round.playerScores[i].putt2[j].getShotInfo() + "</p" + i + "_p2_s" + j + ">");
	
	
			}
		}
		
		xml.append("<gamescount>" + round.getGameCount() + "</gamescount>");
		// The data and option arrays are each sent with a count element ahead of them, so their
		// sizes follow the stored game rather than a fixed number.
		for (i=0; i<round.getGameCount(); i++) {
			
			xml.append("<gameId" + i + ">" + round.games[i].getId()+ "</gameId" + i + ">");
			xml.append("<gmask" + i + ">" + round.games[i].getMask() + "</gmask" + i + ">");
			xml.append("<gdollars" + i + ">" + round.games[i].getDollars() + "</gdollars" + i + ">");
			xml.append("<gcents" + i + ">" + round.games[i].getCents() + "</gcents" + i + ">");
			xml.append("<gstart" + i + ">" + round.games[i].getStart() + "</gstart" + i + ">");
			xml.append("<gend" + i + ">" + round.games[i].getEnd() + "</gend" + i + ">");

			String str;
			if (round.games[i].getCustomName() == null) {
				str = "";
			} else {
				str = round.games[i].getCustomName();
			}
			xml.append("<gcname" + i + ">" + xmlText(str) + "</gcname" + i + ">");
			
			int j;
			for (j = 0; j < 5; j++) {
				xml.append("<gp" + i + "_" + j + ">" + round.games[i].getPlayer(j) + "</gp" + i + "_" + j + ">");	
				xml.append("<gh" + i + "_" + j + ">" + round.games[i].getHandicap(j) + "</gh" + i + "_" + j + ">");
			}
			
			xml.append("<gscount" + i + ">" + round.games[i].data.length + "</gscount" + i + ">");
			for (j = 0; j < round.games[i].data.length; j++) {
				xml.append("<gs" + i + "_" + j + ">" + round.games[i].data[j] + "</gs" + i + "_" + j + ">");
			}
			
			xml.append("<gocount" + i + ">" + round.games[i].options.length + "</gocount" + i + ">");
			for (j = 0; j < round.games[i].options.length; j++) {
				xml.append("<go" + i + "_" + j + ">" + round.games[i].options[j] + "</go" + i + "_" + j + ">");
			}
		}
		
		xml.append("</round>");
		
	}
	else
	{
		xml.append("<round>");
		xml.append("<id>0</id>");
		xml.append("</round>");
	}
	
	socketsSendData(xml.toString());
	waitForReceived();
}


//========================================================================================================
//================================== Database file ids ===================================================
//========================================================================================================

private void dbsDoNotMatch() {
	
	// With desktop-to-phone set, the answer is always 1, and the local database is wiped without
	// asking. Otherwise the choice defaults to cancel and the dialog is shown on the UI thread.
	// runOnUiThread does not wait, so this returns and the sync thread goes back to reading
	// commands while the answer is sent later from the dialog.
	if (bDesktopToPhone) {
		dbsDoNotMatchAction(1);
	} else {
		_currentSyncMismatchChoice = 2; // default cancel
		((Activity) this._context).runOnUiThread(this.askUser);
	}
	
}

public void dbsDoNotMatchAction(int action) {
	// action: 0-new desktop database, 1-new device database, 2-cancel sync
	String dbActionXml = "<dbaction>";
	dbActionXml += "<id>" + action + "</id>";
	dbActionXml += "</dbaction>";
	// Action 1 wipes and reopens the local database before the reply goes out, so any later
	// downloads land in an empty, open database.
	if (action == 1) {
		IgolfGlobals.getDatabase().deleteDatabase();					
		IgolfGlobals.getDatabase().open();
	}
	socketsSendData(dbActionXml);
}

private void deleteDatabase() {
	// Reopening after the delete leaves an empty database ready for any downloads the desktop
	// sends next.
	IgolfGlobals.getDatabase().deleteDatabase();
	IgolfGlobals.getDatabase().open();
}

private void uploadDbId() {

	long installed = IgolfGlobals.getDatabase().properties.getInstalledDate();
	Calendar installedCalendar = Calendar.getInstance();
	// The broken-down fields are taken in GMT to match downloadDbId, which rebuilds the date in
	// GMT. The raw millisecond value is sent alongside as id_test.
	installedCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
	Date installedDate = new Date(installed);
	installedCalendar.setTime(installedDate);
	String dbIdXml = "<dbid>";
	
	dbIdXml += "<id_test>" + installed + "</id_test>";
	dbIdXml += "<id_year>" + installedCalendar.get(Calendar.YEAR) + "</id_year>";
	dbIdXml += "<id_month>" + (installedCalendar.get(Calendar.MONTH) + 1) + "</id_month>";
	dbIdXml += "<id_day>" + installedCalendar.get(Calendar.DAY_OF_MONTH) + "</id_day>";
	dbIdXml += "<id_hour>" + installedCalendar.get(Calendar.HOUR_OF_DAY) + "</id_hour>";
	dbIdXml += "<id_min>" + installedCalendar.get(Calendar.MINUTE) + "</id_min>";
	dbIdXml += "<id_sec>" + installedCalendar.get(Calendar.SECOND) + "</id_sec>";
	dbIdXml += "</dbid>";
	
	// Unlike the record uploads, this awaits no acknowledgement; the next read is the desktop's
	// next command.
	socketsSendData(dbIdXml); // send the database creation date
	
}

private void downloadDbId() {
	
	String dbIdStr =  socketsGetString();
	Date installedDate = new Date();
	Calendar calendar = Calendar.getInstance();

	writeDebug("downloadDbId: " + dbIdStr);
	// Each getXmlValue call finds the first element whose name starts with the given tag, so none
	// of these six names may be a prefix of an earlier element in the message.
	int month = Integer.parseInt(getXmlValue("month", dbIdStr));
	int date = Integer.parseInt(getXmlValue("day", dbIdStr));
	int year = Integer.parseInt(getXmlValue("year", dbIdStr));
	int hour = Integer.parseInt(getXmlValue("hour", dbIdStr));
	int minute = Integer.parseInt(getXmlValue("minute", dbIdStr));
	int second = Integer.parseInt(getXmlValue("second", dbIdStr));

	calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
	// The month arrives 1-based and is stored 0-based, as in downloadRound, but here in GMT.
	calendar.set(Calendar.MONTH, month - 1);
	calendar.set(Calendar.DATE, date);
	calendar.set(Calendar.YEAR, year);				
	calendar.set(Calendar.HOUR_OF_DAY, hour);	
	calendar.set(Calendar.MINUTE, minute);
	calendar.set(Calendar.SECOND, second);
	Date dbIdDate = calendar.getTime();
	// Stores the desktop's value as the local installation date and saves the properties, so later
	// uploadDbId calls report it.
	IgolfGlobals.getDatabase().properties.setInstalledDate(dbIdDate.getTime());
	IgolfGlobals.getDatabase().saveProperties();
}

private void downloadHighestId() {
	int newHighestId;
	String downloadHightestIdStr =  socketsGetString();
	writeDebug("downloadHightestId: " + downloadHightestIdStr);
	// The desktop's number is handed to updateHighestUniqueId; a non-numeric value throws and ends
	// the sync through run's catch.
	newHighestId = Integer.parseInt(getXmlValue("id", downloadHightestIdStr));
	IgolfGlobals.getDatabase().updateHighestUniqueId(newHighestId);
}

//========================================================================================================
//================================== Utility functions ===================================================
//========================================================================================================

private String getXmlValue(String tag, String s) {
	// Takes the text between the first "<tag" and the first "</tag", skipping the tag length plus
	// 2 characters for < and >. For example, in "<id>42</id>" the text runs from index 4 to 6,
	// giving "42". This assumes the opening tag has no attributes and that no longer tag starting
	// with the same name comes first.
	int start = s.indexOf("<" + tag);
	String rs = s.substring((start + tag.length() + 2), s.indexOf("</" + tag));
	return rs;
}

private int trimInt(String s) {
	// Skips leading zeros before parsing; for example, "015" gives 15. If every character is 0,
	// the index stays 0 and the whole string parses to 0; an empty string throws
	// NumberFormatException.
	int firstValidNumber = 0;
	String ss;

	/** rip off leading 0's **/
	for (int i = 0; i < s.length(); i++) {
		if (s.charAt(i) != '0') {
			firstValidNumber = i;
			break;
		}
	}
	
	/** convert string to int **/
	ss = s.substring(firstValidNumber);
	return (Integer.parseInt(ss));
}

private boolean socketsSendData(String data) {

	writeDebug("socketsSendData...");
	
	try 
	{		
		// When TellaNiaActivity.mfg is nonzero, the whole message goes out in one write, followed
		// by a single 0 byte as terminator.
		if (TellaNiaActivity.mfg != 0) {
			
			os.write(data.getBytes("UTF-8"));
			os.write(0);
			os.flush();
		}
		else
		{
			// Send the data in chunks of ANDROID_SEND_RECEIVE_BUFFER_SIZE bytes,
			// reading a response from the PC after each chunk.
		    byte[] buf = data.getBytes("UTF-8");
	
		  	int offset=0;
		  	int count = buf.length;
		  	int len =0;
		  	while(count > 0) {
		  		
	  			// Each chunk is at most 1024 bytes. Except for the exit message, every chunk is
	  			// followed by a blocking read of one reply string, whose text is discarded.
	  			len=Math.min(count, ANDROID_SEND_RECEIVE_BUFFER_SIZE);
	  			os.write(buf,offset,len);
	  			
	  			count-=len;
	  			offset+=len;
	  			
	  			// Wait for a response from the PC before sending more bytes
	  			if (!data.equals("<exit>000</exit>")) {
	  				socketsGetString();
	  			}
		  	}
		}		
    } catch(Exception e) {
		// Failures are reported and flagged through bError. The method returns true in every case,
		// so callers check bError instead.
		writeError("socketsSendData: " + e.toString());
    	bError = true;
    }
    
    return true;
}

private String socketsGetString() {
String rs = "";

	try {
		// Bytes are collected until a 0 or the end of the stream and are decoded as UTF-8 only at
		// the end, so a multi-byte character is never split.
		ByteBuffer bb = new ByteBuffer();
		byte b;
		while (true) {
			
			if(null == dis){
				writeError("socketsGetString: stream terminated ");
				bError = true;
				break;
			}
			
			// read returns 0 to 255, or -1 at end of stream. After the byte cast, a data value of
			// 255 would also look like -1, but UTF-8 text never contains that byte.
			b = (byte) dis.read();
			if (b == 0 || b == -1) {
				// a 0 ends the message; a -1 means the other end closed the connection.
				break;
			}
			bb.append(b);
	 	}
		// At end of stream, the bytes read so far are returned, possibly none, and bError is not
		// set.
		rs = bb.toString();
    } catch(Exception e){
    	// A read failure, including one caused by cancelSync closing the socket, returns an empty
    	// string and sets bError.
    	e.printStackTrace();
    	writeError("socketsGetString: " + e.toString());
    	bError = true;
    }
	
	return rs;
}

/**
 * Growable byte array used by socketsGetString. It starts at 1500 bytes and grows by 1500 when
 * full; for example, the 1501st byte triggers a copy into a 3000-byte array.
 */
class ByteBuffer {

	
	private int len = 0;
	private int size = 1500;
	private byte[] bytes = new byte[size];
	
	public ByteBuffer() {	
		super();

	}
	
	public void append (byte oneByte) {
		if (len >= size) {
			size += 1500;
			byte[] newBytes = new byte[size]; 
			System.arraycopy(bytes, 0, newBytes, 0, len);
			bytes = newBytes;
		}
		bytes[len++] = oneByte;
	}
			
	public String toString () {
		String s = "";
		try {
			// Decodes only the filled part; if decoding fails, the result is an empty string.
			s = new String(bytes, 0, len, "UTF-8");
		} catch (Exception e) {
		}
		return s;
	}
}

//========================================================================================================
//================================== databaseDontMatch ===================================================
//========================================================================================================

	private int _currentSyncMismatchChoice = 2;
	
	/**
	 * Posted to the UI thread by dbsDoNotMatch, and does nothing while the activity is finishing,
	 * in which case no answer reaches the desktop. The dialog preselects cancel and records each
	 * tap in _currentSyncMismatchChoice. OK sends that choice, and dismissing with back sends
	 * cancel.
	 */
	public final Runnable askUser = new Runnable() {
		
		public void run() {
		 	if(!((Activity)_context).isFinishing()) {
	
				/** create the alert dialog box **/
				AlertDialog.Builder dlg = new AlertDialog.Builder(_context);
				dlg.setTitle(R.string.sync_mismatch_title);
				dlg.setCancelable(true);
				dlg.setPositiveButton(R.string.button_ok, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Runs on the UI thread, so the answer is written to the socket from
							// there.
							dbsDoNotMatchAction(_currentSyncMismatchChoice);
						}
				});
		
				/** back answers the desktop with cancel, as the Cancel choice does **/
				dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							dbsDoNotMatchAction(IG_ACTION_CANCEL_SYNC);
						}
				});
		
				/** set the choices **/
				dlg.setSingleChoiceItems(
							R.array.sync_mismatch_choices, 
							IG_ACTION_CANCEL_SYNC, 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// The clicked position is used directly as the action code, so
									// the choices array must list new desktop, new device and
									// cancel at positions 0, 1 and 2.
									_currentSyncMismatchChoice = id;
								}
				});
		
				dlg.show();
				} // if finishing
			}		
		};
}
