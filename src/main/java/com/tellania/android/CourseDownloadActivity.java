/*
 * Downloads one course's data on a background thread, decrypts it with RC4 using the static key,
 * and parses the resulting text into a CourseRecord, plus a GpsRecord when a GPS block is present,
 * which it saves to the database. onCreate reads the course id from the starting intent, wires the
 * cancel button and starts run(), which streams and decrypts the bytes while advancing the
 * progress bar and then hands the text to addCourse. addCourse and processTeeInformation share
 * courseInformation, each replacing it with its unread remainder, so they must run in the order
 * the data is laid out. nextLine instead walks that text by the lineStart offset, and the stop
 * flag set by the cancel button ends the read loop and skips saving.
 */
package com.tellania.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tellania.android.free.R;
import com.tellania.data.CourseRecord;
import com.tellania.data.GpsRecord;
import com.tellania.gps.GpsCoord;
import com.tellania.gps.GpsHole;
import com.tellania.gui.IgolfGlobals;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class CourseDownloadActivity extends Activity implements Runnable
{
    /**
     * Offset in courseInformation where nextLine starts its next search; reset to 0 just before
     * GPS parsing.
     */
    private int       lineStart;
    /**
     * Written on the UI thread by the cancel button and read by the download thread in its loop
     * and afterwards.
     */
    private boolean   stop;
    /**
     * Holds the decrypted text; the parsing methods keep cutting consumed fields off its front.
     */
    private String    courseInformation;
    private String    courseId;
    // RC4 key used to decrypt the downloaded course data
    public static int key[] = new int[]{
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
                                      };
    
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.coursedownload);
        // not cancelled yet
        this.stop = false;
        // get course id to download
        Intent startingIntent = getIntent();
        this.courseId = startingIntent.getStringExtra("CourseId");
        // Cancel sets stop first, so run saves nothing and does not call finish a second time.
        Button cancelBtn = (Button)findViewById(R.id.cancel);
        cancelBtn
                .setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                                        stop = true;
                                        finish();
                                    } });
        // start download thread
        (new Thread(this)).start();
    }
    
    /**
     * Runs the whole download off the UI thread. Any exception, from the network or from parsing
     * inside addCourse, is caught here and leaves saved false, so the failure toast is shown.
     */
    public void run()
    {
        InputStream stream = null;
        boolean saved = false;
        try
        {
            StringBuffer buf = new StringBuffer();
            URL url = new URL(
                    "http://www.coursedata.example/coursesDb/dlcourse_android.asp?version=1.0&courseId="
                            + this.courseId);
            URLConnection conn = url.openConnection();
            conn.setRequestProperty("User-Agent", "CourseClient for Android");
            stream = conn.getInputStream();
            // set the progress bar parameters
            int size = conn.getContentLength();
            // getContentLength gives -1 when the length is unknown; the 1500 fallback only scales
            // the progress bar.
            if(size <= 0)
            {
                // no valid data available so assume 1500 bytes
                size = 1500;
            }
            ProgressBar pbar = (ProgressBar)findViewById(R.id.ProgressBar);
            pbar.setMax(size);
            // download rc4 encrypted data and decrypt it
            int        i = 0, j = 0, k, t;
            final int  len = 256;
            int        s[] = new int[len];
            /*
             * s must be an array of 256 integers
             */
            for(i = 0; i < len; i++)
            {
                s[i] = i;
            }
            j = 0;
            // Key scheduling: s starts as the identity permutation and each entry is swapped with
            // one chosen by j, which accumulates s[i] and key[i % 16], so the 16-entry key repeats
            // across all 256 positions.
            for(i = 0; i < len; i++)
            {
                j = (j + s[i] + key[i % 16]) & 0xFF;
                t = s[i];
                s[i] = s[j];
                s[j] = t;
            }
            // The first two bytes are dropped before decryption, so the keystream is applied from
            // the third byte on; they are still counted on the progress bar.
            stream.read();
            stream.read();
            pbar.incrementProgressBy(2);
            // The output phase restarts its indices at zero, leaving only the permutation from key
            // scheduling.
            j = i = 0;
            int b;
            while((b = stream.read()) != -1 && !this.stop)
            {
                pbar.incrementProgressBy(1);
                i = (i + 1) & 255;
                j = (j + s[i]) & 255;
                t = s[i];
                s[i] = s[j];
                s[j] = t;
                // Keystream byte: for example, if s[i] is 3 and s[j] is 250 after the swap, k is
                // s[253]. Each plain byte 0..255 becomes the char with that same code.
                k = s[(s[i] + s[j]) & 255];
                buf.append((char)(b ^ k));
            }
            // A cancelled download is dropped even when the stream was fully read.
            if(!this.stop)
            {
                CourseRecord rec = new CourseRecord();
                this.courseInformation = buf.toString();
                saved = this.addCourse(rec);
            }
        }
        catch(Exception e)
        {
        }
        finally
        {
            if(stream != null)
            {
                try
                {
                    stream.close();
                }
                catch(Exception e)
                {
                }
            }
        }
        // When cancelled, the button has already finished the activity; otherwise the toast must
        // be posted with runOnUiThread because this is the worker thread.
        if(!this.stop)
        {
            if(!saved)
            {
                // nothing was stored: say so before going back
                runOnUiThread(new Runnable() { public void run() {
                    Toast.makeText(getApplicationContext(), "Course download failed", Toast.LENGTH_LONG).show();
                } });
            }
            // go back to course databases activity
            finish();
        }
    }
    
    /**
     * Returns true only after the record is saved; without the begin marker nothing is parsed and
     * it returns false. Each field line has a 3-character prefix and ends in CRLF, and a missing
     * CRLF makes indexOf return -1, so substring throws and the exception reaches run's catch.
     */
    private boolean addCourse(CourseRecord rec)
    {
        boolean rc = false;
        int idx = this.courseInformation.indexOf("***BEGIN COURSE***");
        if(idx >= 0)
        {
            // The marker is 18 characters long, so idx + 20 also skips the two characters after
            // it.
            this.courseInformation = this.courseInformation.substring(idx + 20);
            // skip over field prefix
            this.courseInformation = this.courseInformation.substring(3);
            // Each field follows the same steps: find the CRLF, keep the text before it as the
            // value, and continue after the CRLF.
            idx = this.courseInformation.indexOf("\r\n");
            String info = this.courseInformation.substring(0, idx);
            this.courseInformation = this.courseInformation.substring(idx + 2);
            // save course name
            rec.setName(info);
            // skip unused line
            idx = this.courseInformation.indexOf("\r\n");
            info = this.courseInformation.substring(0, idx);
            this.courseInformation = this.courseInformation.substring(idx + 2);
            // skip over field prefix
            this.courseInformation = this.courseInformation.substring(3);
            idx = this.courseInformation.indexOf("\r\n");
            info = this.courseInformation.substring(0, idx);
            this.courseInformation = this.courseInformation.substring(idx + 2);
            // save course city name
            rec.setCity(info);
            // skip over field prefix
            this.courseInformation = this.courseInformation.substring(3);
            idx = this.courseInformation.indexOf("\r\n");
            info = this.courseInformation.substring(0, idx);
            this.courseInformation = this.courseInformation.substring(idx + 2);
            // save course state
            rec.setState(info);
            // skip unused line
            idx = this.courseInformation.indexOf("\r\n");
            info = this.courseInformation.substring(0, idx);
            this.courseInformation = this.courseInformation.substring(idx + 2);
            // skip over field prefix
            this.courseInformation = this.courseInformation.substring(3);
            idx = this.courseInformation.indexOf("\r\n");
            info = this.courseInformation.substring(0, idx);
            this.courseInformation = this.courseInformation.substring(idx + 2);
            // save course phone
            rec.setPhone(info);
            // skip unused line
            idx = this.courseInformation.indexOf("\r\n");
            info = this.courseInformation.substring(0, idx);
            this.courseInformation = this.courseInformation.substring(idx + 2);
            // skip over field prefix
            this.courseInformation = this.courseInformation.substring(3);
            idx = this.courseInformation.indexOf("\r\n");
            info = this.courseInformation.substring(0, idx);
            this.courseInformation = this.courseInformation.substring(idx + 2);
            // save course mask
            rec.setMask(Integer.parseInt(info));
            // skip over field prefix
            this.courseInformation = this.courseInformation.substring(3);
            idx = this.courseInformation.indexOf("\r\n");
            info = this.courseInformation.substring(0, idx);
            this.courseInformation = this.courseInformation.substring(idx + 2);
            // save course country
            rec.setCountry(info);
            // skip to first tee
            // process each tee that exists
            for(int i = 0; i < 5; i++)
            {
                // Markers ***T1*** to ***T5*** are 8 characters, so idx + 10 skips the marker and
                // the two characters after it. Because the text is cut after each marker found, a
                // later tee is only found if it comes after the earlier ones, and absent tees are
                // skipped.
                String delim = "***T" + (i + 1) + "***";
                idx = this.courseInformation.indexOf(delim);
                if(idx >= 0)
                {
                    this.courseInformation = this.courseInformation.substring(idx + 10);
                    this.processTeeInformation(i, rec);
                }
            }
            // GPS data exists?
            if(this.courseInformation.startsWith("***BEGIN GPS V1***"))
            {
                // The GPS block must begin exactly at the current position. nextLine from offset 0
                // consumes the marker line, and processGpsInformation then skips one more header
                // line.
                this.lineStart = 0;
                this.nextLine();
                this.processGpsInformation(rec);
                // skip trailing line
                this.nextLine();
            }
            // save record to database
            IgolfGlobals.getDatabase().courses.saveRecord(rec);
            // Set only after both the GPS and course saves have returned without throwing.
            rc = true;
        }
        // return status
        return (rc);
    }
    
    /**
     * Parses one tee's name, ratings, slopes and per-hole par, handicap
     * and length into the course record.
     */
    private void processTeeInformation(int teeIdx, CourseRecord rec)
    {
        // skip over field prefix
        this.courseInformation = this.courseInformation.substring(3);
        // Reads the tee name, then two rating/slope lines, then exactly 18 hole lines, each in
        // fixed positions after its 3-character prefix.
        int idx = this.courseInformation.indexOf("\r\n");
        String info = this.courseInformation.substring(0, idx);
        this.courseInformation = this.courseInformation.substring(idx + 2);
        // get tee name
        rec.setTeeName(teeIdx, info);
        // skip over field prefix
        this.courseInformation = this.courseInformation.substring(3);
        idx = this.courseInformation.indexOf("\r\n");
        info = this.courseInformation.substring(0, idx);
        // Characters 0-1 are the whole part of the rating and character 3 is its tenth, with
        // character 2 not read. For example "72.4 131" gives rating 724 and, from index 5 on,
        // slope 131.
        String parsed = info.substring(0, 2);
        int larger = Integer.parseInt(parsed.trim());
        parsed = info.substring(3, 4);
        int smaller = Integer.parseInt(parsed.trim());
        // decode first rating
        int rating = larger * 10 + smaller;
        // update database record
        rec.setTeeRating(teeIdx, 0, rating);
        parsed = info.substring(5, info.length());
        rating = Integer.parseInt(parsed.trim());
        // update first slope
        rec.setTeeSlope(teeIdx, 0, rating);
        this.courseInformation = this.courseInformation.substring(idx + 2);
        // skip over field prefix
        this.courseInformation = this.courseInformation.substring(3);
        idx = this.courseInformation.indexOf("\r\n");
        info = this.courseInformation.substring(0, idx);
        // decode second rating
        larger = Integer.parseInt(info.substring(0, 2).trim());
        smaller = Integer.parseInt(info.substring(3, 4).trim());
        rating = larger * 10 + smaller;
        // update database record
        rec.setTeeRating(teeIdx, 1, rating);
        rating = Integer.parseInt(info.substring(5, info.length()).trim());
        // update second slope
        rec.setTeeSlope(teeIdx, 1, rating);
        this.courseInformation = this.courseInformation.substring(idx + 2);
        // get 18 holes
        int par = 0, totalPar = 0, handicap, length;
        // Hole lines use fixed columns: par at 0, handicap at 2-3 and length from 5. For example
        // "4 07 385" gives par 4, handicap 7 and length 385. These fields are not trimmed, so a
        // space inside them throws.
        for(int holeIdx = 0; holeIdx < 18; holeIdx++)
        {
            // skip field prefix
            this.courseInformation = this.courseInformation.substring(3);
            idx = this.courseInformation.indexOf("\r\n");
            info = this.courseInformation.substring(0, idx);
            par = Integer.parseInt(info.substring(0, 1));
            // Sums the par of all 18 holes; for example, 18 holes of par 4 give 72.
            totalPar += par;
            handicap = Integer.parseInt(info.substring(2, 4));
            length = Integer.parseInt(info.substring(5, info.length()));
            // save the par
            rec.setTeePar(teeIdx, holeIdx, par);
            // save the handicap
            rec.setTeeHandicap(teeIdx, holeIdx, handicap);
            // save the length
            rec.setTeeLength(teeIdx, holeIdx, length);
            this.courseInformation = this.courseInformation.substring(idx + 2);
        }
        // save total par in database record
        rec.setTeeTotalPar(teeIdx, totalPar);
    }
    
    /**
     * Each hole line has fixed widths: seven 28-character coordinates, 140 skipped characters
     * (five more 28-character fields), then three objects, each a 28-character coordinate, a
     * two-digit label length and a label of that length. A null line leaves that hole unset, and
     * the loop still runs for all 18 holes.
     */
    private void processGpsInformation(CourseRecord rec)
    {
        int sidx, slen, idx;
        String line;
        GpsCoord coord;
        GpsRecord mGpsRecord = new GpsRecord();
        // skip header line
        this.nextLine();
        String str;
        for(int holeNb = 0; holeNb < 18; holeNb++)
        {
            line = this.nextLine();
            if(line != null)
            {
                sidx = 0;
                GpsHole mHole = new GpsHole();
                coord = GpsCoord.parseDL(line.substring(sidx, sidx + 28));
                mHole.back = coord;
                sidx += 28;
                coord = GpsCoord.parseDL(line.substring(sidx, sidx + 28));
                mHole.center = coord;
                sidx += 28;
                coord = GpsCoord.parseDL(line.substring(sidx, sidx + 28));
                mHole.front = coord;
                sidx += 28;
                coord = GpsCoord.parseDL(line.substring(sidx, sidx + 28));
                mHole.m100 = coord;
                sidx += 28;
                coord = GpsCoord.parseDL(line.substring(sidx, sidx + 28));
                mHole.m150 = coord;
                sidx += 28;
                coord = GpsCoord.parseDL(line.substring(sidx, sidx + 28));
                mHole.m200 = coord;
                sidx += 28;
                coord = GpsCoord.parseDL(line.substring(sidx, sidx + 28));
                mHole.dogleg = coord;
                sidx += 28;
                // skip five unused coordinates
                sidx += 140;
                // parse extra coordinates
                for(idx = 0; idx < 3; idx++)
                {
                    // Objects start at offset 336, that is 12 × 28; each one's end, and so the
                    // next one's start, depends on its label length.
                    coord = GpsCoord.parseDL(line.substring(sidx, sidx + 28));
                    mHole.objects[idx] = coord;
                    sidx += 28;
                    // get string length
                    str = line.substring(sidx, sidx + 2);
                    // For example "05" means the label is the next 5 characters, so sidx moves on
                    // by 7 for the length and label together.
                    slen = Integer.parseInt(str);
                    sidx += 2;
                    // get string
                    mHole.objectLabels[idx] = line.substring(sidx, sidx + slen);
                    sidx += slen;
                }
                // put this hole in our array
                mGpsRecord.holes[holeNb] = mHole;
                // save modified hole to course record set
                rec.setHoleLocation(holeNb, mHole);
            }
        }
        // save hole information to database
        IgolfGlobals.getDatabase().gps.saveRecord(mGpsRecord);
        // save GPS recid to course record
        rec.setGpsId(mGpsRecord.recId);
    }
    
    /**
     * Returns the text from lineStart up to the next CRLF and moves lineStart past it. It returns
     * null and leaves lineStart unchanged when no CRLF follows, and also when the CRLF is found at
     * index 0.
     */
    private String nextLine()
    {
        String rc = null;
        int start = this.lineStart;
        int idx = this.courseInformation.indexOf("\r\n", start);
        if(idx > 0)
        {
            rc = this.courseInformation.substring(start, idx);
            this.lineStart = idx + 2;
        }
        // return what we found
        return (rc);
    }
    // nextLine
}
// class CourseDownloadActivity
