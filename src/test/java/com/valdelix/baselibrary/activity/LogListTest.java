/*
 * Drives the base library's log screens under Robolectric. LogListActivity lists LogRecordUtils'
 * daily files; a tap shares one, a long press opens LookTextActivity, behind a month-and-day
 * password when ConfigureInfo.LOG_SHOW_PASSWORD is set, and delete removes all. RCLogListActivity
 * does the same for RCLogUtils' session files, but ignores the long press. Another test checks
 * that an uncaught exception on a worker thread is written to the log. tearDown turns the password
 * off, releases the RC log and clears FileProvider's cache, because shares build content URIs.
 */
package com.valdelix.baselibrary.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valdelix.TestSupport;
import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.RCLogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The log list, log text and crash log, the remote-control log list, and the log file rules. */
@RunWith(RobolectricTestRunner.class)
public class LogListTest {
    /**
     * The yyyy-MM-dd text of today, matching the log file names; it is taken once, when the class
     * loads.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());

    @Before
    public void setUp() {
        TestSupport.resetFileProvider();
    }

    @After
    public void tearDown() {
        ConfigureInfo.LOG_SHOW_PASSWORD = false;
        // Ends the RC log session, so the next addLog starts a new file, as
        // rcLogSessionsListedSharedAndDeleted relies on.
        RCLogUtils.release();
        TestSupport.resetFileProvider();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static <T extends Activity> T open(Class<T> cls) {
        T activity = Robolectric.buildActivity(cls).setup().get();
        idle(1500); // the list comes after 1.5 s
        return activity;
    }

    private static View item(Activity activity, int i) {
        // The list's child at index i, in screen order.
        return ((RecyclerView) activity.findViewById(R.id.content_pv)).getChildAt(i);
    }

    private static String name(Activity activity, int i) {
        return ((TextView) item(activity, i).findViewById(R.id.name_tv)).getText().toString();
    }

    // Tap: a chooser around a share of the file's content:// URI.
    private static String shared(Activity activity, int i) {
        item(activity, i).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The URI as text, compared whole with the provider authority and path.
        return send.getParcelableExtra(Intent.EXTRA_STREAM).toString();
    }

    private static void deleteAll(Activity activity) {
        // Presses delete and confirms; the screen must finish after removing every file.
        activity.findViewById(R.id.delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0); // the dialog hands the click on through its handler
        assertTrue(activity.isFinishing());
    }

    private static EditText editText(View v) {
        // Depth-first search that checks children before the view itself; it returns null when
        // there is no EditText.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return v instanceof EditText ? (EditText) v : null;
    }

    // Long press behind the password dialog, answered with pwd: what the list starts then.
    private static Intent longPressWithPassword(Activity activity, String pwd) {
        item(activity, 0).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The password field has no id to look up, so it is found by type under the dialog's decor
        // view.
        editText(dialog.getWindow().getDecorView()).setText(pwd);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Null when the password was refused.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void logListSharesShowsAndDeletes() throws Exception {
        // An older dated log beside today's, whose file getFiles()[0] already shows exists, named
        // by date plus SUFFIX.
        File older = new File(LogRecordUtils.getFiles()[0].getParentFile(), "2020-01-01" + LogRecordUtils.SUFFIX);
        Files.write(older.toPath(), "old\n".getBytes());
        LogListActivity list = open(LogListActivity.class);
        assertEquals(TODAY, name(list, 0)); // newest first, without the suffix
        assertEquals("2020-01-01", name(list, 1));

        // Today's file is shared through the fileProvider authority under files/log/.
        assertEquals("content://com.valdelix.macrochip.fileProvider/files/log/" + TODAY + ".txt", shared(list, 0));

        item(list, 0).performLongClick();
        Intent look = shadowOf(list).getNextStartedActivity();
        LookTextActivity text = Robolectric.buildActivity(LookTextActivity.class, look).setup().get();
        String content = ((TextView) text.findViewById(R.id.content_tv)).getText().toString();
        // Each log line starts with hh:mm:ss.mmm; the file opens with the app start marker and
        // records activity starts, this list's included.
        assertTrue(content, content.matches("(?s)\\d\\d:\\d\\d:\\d\\d\\.\\d{3} ----App start----\n.*"));
        assertTrue(content.contains(" activityStarted:" + LogListActivity.class.getName() + "\n"));

        // behind the password: today's MMdd
        ConfigureInfo.LOG_SHOW_PASSWORD = true;
        assertNull(longPressWithPassword(list, "1399")); // never a date
        // Today's month and day as MMdd opens the text.
        look = longPressWithPassword(list, new SimpleDateFormat("MMdd", Locale.ENGLISH).format(new Date()));
        assertEquals(LookTextActivity.class.getName(), look.getComponent().getClassName());

        deleteAll(list);
        assertEquals(0, LogRecordUtils.getFiles().length);
    }

    @Test
    public void crashOnAWorkerThreadIsLogged() throws Exception {
        // An uncaught throw on a named thread; after join, today's log must hold a Crash header
        // with the thread name, then the stack trace.
        Thread worker = new Thread(() -> { throw new IllegalStateException("t3 worker failed"); }, "t3-worker");
        worker.start();
        worker.join();
        String log = new String(Files.readAllBytes(LogRecordUtils.getFiles()[0].toPath()));
        assertTrue(log, log.contains("----Crash in t3-worker----\njava.lang.IllegalStateException: t3 worker failed\n\tat "));
    }

    @Test
    public void rcLogSessionsListedSharedAndDeleted() throws Exception {
        // A UDP command sent through the app is logged as hex bytes in one RC session file; the
        // wait ends when that file exists and is not empty.
        BaseApplication.getInstance().writeUDPCmd(new byte[]{0x66, (byte) 0x80});
        TestSupport.waitFor("rc log", 3000, () -> RCLogUtils.getFiles().length == 1 && RCLogUtils.getFiles()[0].length() > 0);
        RCLogUtils.release();
        // Session names carry the time to the second, per the _dd-dd-dd pattern below, so waiting
        // over a second gives the second session its own file.
        Thread.sleep(1100); // a new session, a new file name
        RCLogUtils.addLog(new byte[]{1});
        RCLogUtils.release();
        // getFiles lists newest first: files[0] is the second session (byte 01) and files[1] the
        // first (66 80).
        File[] files = RCLogUtils.getFiles();
        assertEquals(2, files.length);
        assertTrue(new String(Files.readAllBytes(files[1].toPath())).matches("\\d\\d:\\d\\d:\\d\\d\\.\\d{3} 66 80\n"));
        assertTrue(new String(Files.readAllBytes(files[0].toPath())).endsWith(" 01\n"));

        RCLogListActivity list = open(RCLogListActivity.class);
        // A row's name is the file name without SUFFIX.
        assertEquals(files[0].getName().replace(RCLogUtils.SUFFIX, ""), name(list, 0));
        assertTrue(name(list, 0).matches(TODAY + "_\\d\\d-\\d\\d-\\d\\d"));
        assertEquals("content://com.valdelix.macrochip.fileProvider/files/rclog/" + files[1].getName(), shared(list, 1));
        // performLongClick returns false, so no long-press handler is set on RC rows.
        assertFalse(item(list, 0).performLongClick());
        deleteAll(list);
        assertEquals(0, RCLogUtils.getFiles().length);
    }
}
