/*
 * Saves course, round and GPS records on a single background thread, so callers never block on the
 * database. Callers add records to a FIFO vector guarded by its own lock, then wake the thread
 * through the saverThread monitor. run takes one record at a time and passes it to the database
 * table that matches its type. terminate asks the thread to stop once the queue is empty and waits
 * for it to finish.
 */
package com.tellania.data;

import com.tellania.gui.IgolfGlobals;
import com.tellania.storage.Database;

import java.util.Vector;

public class DataSaver implements Runnable
{
	private static DataSaver instance=null;

	private boolean running;
	private Vector roundFIFO;
	private Thread saverThread;
	private boolean shutdown;
	private Database database;

	private DataSaver(Database db)
	{
		database=db;
		shutdown=false;
		roundFIFO = new Vector();
		saverThread=new Thread(this);
		saverThread.start();
	}

	/**
	 * Returns null, and starts no thread, while IgolfGlobals has no database. A later call tries
	 * again.
	 */
	public static synchronized DataSaver getInstance()
	{
		if(instance==null)
		{
			Database db=IgolfGlobals.getDatabase();
			if(db!=null)
			{
				instance=new DataSaver(db);
			}
		}
		return instance;
	}

	public static void terminate()
	{
		if(instance!=null)
		{
			instance.terminator();
		}
	}

	public void saveRound(RoundRecord record)
	{
		saveRecord(record);
	}

	public void saveCourse(CourseRecord record)
	{
		saveRecord(record);
	}

	public void saveGps(GpsRecord record)
	{
		saveRecord(record);
	}

	/**
	 * This has effect only while the record is still queued; a record that run has already
	 * dequeued is saved anyway.
	 */
	public void cancelSave(Object record)
	{
		synchronized(roundFIFO)
		{
			roundFIFO.removeElement(record);
		}
	}

	private void saveRecord(Object record)
	{
		synchronized(roundFIFO)
		{
			// Vector.contains uses equals, so a record queued again before it is saved is written
			// once, in its first queue position.
			if(!roundFIFO.contains(record))
			{
				roundFIFO.addElement(record);
			}
		}
		// Wakes the saver if it is blocked in wait inside run. Taken apart from the queue lock:
		// run checks the queue while it holds this one.
		synchronized(saverThread)
		{
			saverThread.notifyAll();
		}
	}

	private void terminator()
	{
		if(running)
		{
			synchronized(saverThread)
			{
				shutdown=true;
				saverThread.notifyAll();
			}
			// Spins, yielding, until run clears running, so the caller returns only after the
			// thread has stopped saving.
			while(Thread.currentThread()!=null && running)
			{
				Thread.yield();
			}
			instance=null;
		}
	}

	public void run()
	{
		running=true;
		while(running)
		{
			Object record=null;
			synchronized(roundFIFO)
			{
				if(!roundFIFO.isEmpty())
				{
					record=roundFIFO.firstElement();
					roundFIFO.removeElementAt(0);
				}
			}
			if(record!=null)
			{
				// A record of any other type, or one whose table is null, is dequeued and dropped
				// without being saved.
				if(record instanceof RoundRecord && database.rounds!=null)
				{
					database.rounds.saveRecord((RoundRecord)record);
				}
				else if(record instanceof CourseRecord && database.courses!=null)
				{
					database.courses.saveRecord((CourseRecord)record);
				}
				else if(record instanceof GpsRecord && database.gps!=null)
				{
					database.gps.saveRecord((GpsRecord)record);
				}
			}
			else
			{
				try
				{
					synchronized(saverThread)
					{
						// A record queued since the check above would otherwise wait unsaved.
						if(roundFIFO.isEmpty() && !shutdown)
							saverThread.wait();
					}
					// Shutdown is checked only here, once the queue is empty, so records queued
					// before terminate are still saved. A wake-up without shutdown just loops back
					// to the queue.
					running=!shutdown;
				}
				catch(InterruptedException ie)
				{
					running=false;
				}
			}
		}
	}

}
