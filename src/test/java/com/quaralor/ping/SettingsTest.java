/*
 * Robolectric tests for the Settings activity, each pressing a control and checking both the shown
 * heading and the saved preference. Count, interval and packet size each have a left button, a
 * right button and a seek bar, and all three inputs update the same heading and key. The tests
 * also check that the toggles come back on reopening, that the delete button empties the hostnames
 * table, and that the up arrow leads to MainActivity. The values the tests start from are count 3,
 * interval 1.0 and stored packet size 56.
 */
package com.quaralor.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    Settings settings;
    SharedPreferences sharedPref;

    @Before
    public void setUp() {
        // Each test starts from the saved defaults, so the button steps below are counted from
        // count 3, interval 1.0 and packet size 56.
        settings = Robolectric.buildActivity(Settings.class).setup().get();
        sharedPref = RuntimeEnvironment.getApplication().getSharedPreferences("ping_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Reads the text of a heading by its view id.
     */
    private String heading(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        settings.findViewById(id).performClick();
    }

    @Test
    public void countFollowsButtonsAndSeekBar() {
        // Count 3 plus one step gives 4.
        click(R.id.count_right_button);
        assertEquals("Ping count: 4", heading(R.id.count_heading));
        assertEquals(4, sharedPref.getInt("ping_count", 0));
        click(R.id.count_left_button);
        // Two steps down from 4 give 2.
        click(R.id.count_left_button);
        assertEquals("Ping count: 2", heading(R.id.count_heading));
        assertEquals(2, sharedPref.getInt("ping_count", 0));

        ((SeekBar) settings.findViewById(R.id.countSeekBar)).setProgress(19);
        // Seek bar progress 19 shows count 20, so the count is progress plus one.
        assertEquals("Ping count: 20", heading(R.id.count_heading));
        assertEquals(20, sharedPref.getInt("ping_count", 0));
        Spanned spanned = (Spanned) ((TextView) settings.findViewById(R.id.count_heading)).getText();
        StyleSpan bold = spanned.getSpans(0, spanned.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        // Only the number in the heading is set in bold, not the label.
        assertEquals("20", spanned.subSequence(spanned.getSpanStart(bold), spanned.getSpanEnd(bold)).toString());
        click(R.id.count_right_button);
        // 20 is the top, so another step up stays at 20.
        assertEquals(20, sharedPref.getInt("ping_count", 0));
    }

    @Test
    public void intervalFollowsButtonsAndSeekBarInFifthsOfASecond() {
        assertEquals("Ping interval: 1.0 Seconds", heading(R.id.interval_heading));
        click(R.id.interval_right_button);
        // Each step is 0.2 seconds, so 1.0 becomes 1.2.
        assertEquals("Ping interval: 1.2 Seconds", heading(R.id.interval_heading));
        // A delta of 0 requires the stored float to equal 1.2f exactly.
        assertEquals(1.2f, sharedPref.getFloat("wait_interval", 0), 0);
        click(R.id.interval_left_button);
        click(R.id.interval_left_button);
        // Two steps down from 1.2 give 0.8.
        assertEquals("Ping interval: 0.8 Seconds", heading(R.id.interval_heading));
        assertEquals(0.8f, sharedPref.getFloat("wait_interval", 0), 0);

        ((SeekBar) settings.findViewById(R.id.interval_seekbar)).setProgress(0);
        // Progress 0 is the lowest interval, 0.2 seconds.
        assertEquals("Ping interval: 0.2 Seconds", heading(R.id.interval_heading));
        assertEquals(0.2f, sharedPref.getFloat("wait_interval", 0), 0);
        click(R.id.interval_left_button);
        // Below the 0.2-second floor, a step down changes nothing.
        assertEquals(0.2f, sharedPref.getFloat("wait_interval", 0), 0);
    }

    @Test
    public void packetSizeFollowsButtonsAndSeekBarAndStopsAtTop() {
        // The heading shows the stored size plus 8 bytes of ICMP header: 56 + 8 = 64.
        assertEquals("Ping packet size: 64 Bytes", heading(R.id.packet_size_heading));
        click(R.id.packet_size_right_button);
        // 64 shown is the top, so a step up leaves both the heading and the saved 56 unchanged.
        assertEquals("Ping packet size: 64 Bytes", heading(R.id.packet_size_heading));
        assertEquals(56, sharedPref.getInt("packet_size", 0));
        click(R.id.packet_size_left_button);
        assertEquals("Ping packet size: 63 Bytes", heading(R.id.packet_size_heading));
        // One step down: 55 stored, shown as 55 + 8 = 63.
        assertEquals(55, sharedPref.getInt("packet_size", 0));

        ((SeekBar) settings.findViewById(R.id.packet_size_seekbar)).setProgress(0);
        assertEquals("Ping packet size: 9 Bytes", heading(R.id.packet_size_heading));
        // Progress 0 stores 1 byte, shown as 1 + 8 = 9.
        assertEquals(1, sharedPref.getInt("packet_size", 0));
    }

    @Test
    public void togglesAreSavedAndShownOnReopening() {
        click(R.id.toggle_quite);
        click(R.id.toggle_numeric);
        // Each toggle saves its state on the click itself.
        assertTrue(sharedPref.getBoolean("quite_output", false));
        assertTrue(sharedPref.getBoolean("numeric_ouput", false));

        // A new activity has to read the saved flags back into its toggles.
        settings = Robolectric.buildActivity(Settings.class).setup().get();
        assertTrue(((ToggleButton) settings.findViewById(R.id.toggle_quite)).isChecked());
        assertTrue(((ToggleButton) settings.findViewById(R.id.toggle_numeric)).isChecked());
    }

    @Test
    public void deleteHistoryEmptiesHostnames() {
        // This connection stays open and is reused below to see the deletion.
        SQLiteDatabase db = new DbHelper(settings).getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("hostname", "localhost");
        db.insert("hostnames", null, contentValues);

        click(R.id.delete_db_button);
        // Counting through the same connection shows that the rows are gone.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "hostnames"));
        assertEquals("Database deleted Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upArrowLeadsBackToMainActivity() {
        assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home));
        // The parent intent is resolved from the manifest's parent activity declaration.
        assertEquals(MainActivity.class.getName(), settings.getParentActivityIntent().getComponent().getClassName());
    }
}
