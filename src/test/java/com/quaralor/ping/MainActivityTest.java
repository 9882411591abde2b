/*
 * Robolectric tests that drive MainActivity only through its widgets and then check the screen,
 * the saved preferences and the host history database. Before each test, setUp builds a resumed
 * activity and opens the same preferences file the activity writes at start. A ping runs in a
 * background task whose results reach the screen only when the main looper is pumped, so
 * pingLocalhost clicks the button and then waits with Start.idleUntil until the button reads Ping
 * again. countHostnames opens its own database connection and closes it, so a count can be taken
 * between the activity's own writes.
 */
package com.quaralor.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The runner builds a fresh simulated application for each test, so preferences and the database
 * start out empty.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    MainActivity mainActivity;
    SharedPreferences sharedPref;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // attached and laid out before any assertion.
        mainActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        sharedPref = RuntimeEnvironment.getApplication().getSharedPreferences("ping_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Requires a ping of localhost to finish within the two-minute limit of idleUntil, which then
     * returns false and fails the assertion instead of hanging.
     */
    private String pingLocalhost() {
        mainActivity.editText.setText("localhost");
        mainActivity.button.performClick();
        // The label turns to STOP during the click itself, before any ping output arrives.
        assertEquals("STOP", mainActivity.button.getText().toString());
        assertTrue(Start.idleUntil(() -> mainActivity.button.getText().toString().equals("Ping")));
        return mainActivity.textView.getText().toString();
    }

    /**
     * The selection is a raw SQL WHERE clause, and null counts every row.
     */
    private long countHostnames(String selection) {
        SQLiteDatabase db = new DbHelper(mainActivity).getReadableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, "hostnames", selection);
        db.close();
        return count;
    }

    @Test
    public void startStoresDefaultsAndOpensMainScreen() {
        // Keys are read with the exact spelling the activity uses when it stores them; a different
        // spelling would only return the fallback given here.
        assertEquals(3, sharedPref.getInt("ping_count", 0));
        assertEquals(56, sharedPref.getInt("packet_size", 0));
        // A delta of 0 demands exact float equality, which holds because 1f is stored as written.
        assertEquals(1f, sharedPref.getFloat("wait_interval", 0), 0);
        assertFalse(sharedPref.getBoolean("quite_output", true));
        assertFalse(sharedPref.getBoolean("numeric_ouput", true));
        assertEquals("Ping", mainActivity.button.getText().toString());
        // The clear button stays hidden while the host field is empty.
        assertEquals(View.INVISIBLE, mainActivity.imageButton.getVisibility());
        assertTrue(mainActivity.getActionBar() != null);
        // the output has room between the host field and the ad banner
        assertTrue(mainActivity.scrollView.getHeight() > 0);
    }

    @Test
    public void pingShowsOutputAndStopWhileRunning() {
        String output = pingLocalhost();
        // The output is passed as the failure message, so a failing run prints what ping returned.
        assertTrue(output, output.contains("bytes from"));
        // Three packets come from the default count of 3 that was saved at start.
        assertTrue(output, output.contains("3 packets transmitted"));

        // the keyboard's Done key pings the same way
        mainActivity.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("STOP", mainActivity.button.getText().toString());
        assertTrue(Start.idleUntil(() -> mainActivity.button.getText().toString().equals("Ping")));
        assertTrue(mainActivity.textView.getText().toString().contains("3 packets transmitted"));
    }

    @Test
    public void pingUsesSavedCountAndQuietOutput() {
        // commit() finishes before the click, so the ping reads count 2 and the quiet flag.
        sharedPref.edit().putInt("ping_count", 2).putBoolean("quite_output", true).commit();
        String output = pingLocalhost();
        assertTrue(output, output.contains("2 packets transmitted"));
        // Quiet output drops the per-reply lines that contain icmp_seq and keeps only the summary.
        assertFalse(output, output.contains("icmp_seq"));
    }

    @Test
    public void stopCancelsRunningPing() {
        // At the default interval of 1 second, 20 packets take about 19 seconds, long enough that
        // only STOP can end the run sooner.
        sharedPref.edit().putInt("ping_count", 20).commit();
        mainActivity.editText.setText("localhost");
        mainActivity.button.performClick();
        // Waiting for the first reply makes sure the process is running when STOP is clicked.
        assertTrue(Start.idleUntil(() -> mainActivity.textView.getText().toString().contains("icmp_seq")));
        mainActivity.button.performClick();
        assertEquals("Ping", mainActivity.button.getText().toString());
        assertTrue(mainActivity.pingThread.isCancelled());

        // the ping process ends at STOP, not after its 20 packets
        long stopped = System.currentTimeMillis();
        assertTrue(Start.idleUntil(() -> mainActivity.pingThread.getStatus() == AsyncTask.Status.FINISHED));
        // Five seconds is far below the roughly 19 seconds of the full run, so the process must
        // have been ended by STOP.
        assertTrue(System.currentTimeMillis() - stopped < 5000);
    }

    @Test
    public void emptyHostShowsToastAndRunsNothing() {
        mainActivity.button.performClick();
        assertEquals("Enter a valid Hostname or IP Address", ShadowToast.getTextOfLatestToast());
        // No task is ever created for an empty host.
        assertNull(mainActivity.pingThread);
        assertEquals("Ping", mainActivity.button.getText().toString());
    }

    @Test
    public void historyStoresEachHostOnceKeepsFiftyAndSuggests() {
        SQLiteDatabase db = new DbHelper(mainActivity).getWritableDatabase();
        // Fills the history table to exactly fifty rows, host0 to host49.
        for (int i = 0; i < 50; i++) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("hostname", "host" + i);
            db.insert("hostnames", null, contentValues);
        }
        db.close();

        mainActivity.editText.setText("host");
        // The prefix "host" matches all fifty rows, and host0 comes first in insertion order.
        assertEquals(50, mainActivity.editText.getAdapter().getCount());
        assertEquals("host0", mainActivity.editText.getAdapter().getItem(0));

        mainActivity.editText.setText("localhost");
        mainActivity.button.performClick();
        // The second click stops the ping, since the host is saved at the start of the run.
        mainActivity.button.performClick();
        // 50 rows plus localhost would be 51, so the oldest row, host0, is dropped to keep the
        // count at 50.
        assertEquals(50, countHostnames(null));
        assertEquals(0, countHostnames("hostname = 'host0'"));
        assertEquals(1, countHostnames("hostname = 'localhost'"));
    }

    @Test
    public void clearButtonEmptiesFieldAndOutput() {
        mainActivity.editText.setText("localhost");
        assertEquals(View.VISIBLE, mainActivity.imageButton.getVisibility());
        mainActivity.textView.setText("output");
        mainActivity.imageButton.performClick();
        assertEquals("", mainActivity.editText.getText().toString());
        assertEquals("", mainActivity.textView.getText().toString());
        assertEquals(View.INVISIBLE, mainActivity.imageButton.getVisibility());
    }

    @Test
    public void shareOpensChooserWithTextAndLink() {
        Toolbar toolbar = mainActivity.findViewById(R.id.toolbar);
        // Returns true only when the activity handled the share item.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.share, 0));
        Intent chooser = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in its EXTRA_INTENT extra.
        Intent sharingIntent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sharingIntent.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.quaralor.ping"));
    }

    @Test
    public void settingsMenuOpensSettings() {
        Toolbar toolbar = mainActivity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.settings, 0));
        assertEquals(Settings.class.getName(),
                shadowOf(mainActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adBannerHiddenWhileTypingAndShownOnPing() {
        mainActivity.editText.setText("localhost");
        // Typing into the host field hides the banner.
        assertEquals(View.GONE, mainActivity.adView.getVisibility());
        mainActivity.button.performClick();
        assertEquals(View.VISIBLE, mainActivity.adView.getVisibility());
        // Stops the ping so that no task is still running when the test ends.
        mainActivity.button.performClick();
    }
}
