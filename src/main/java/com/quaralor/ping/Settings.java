/*
 * Shows and edits the ping options saved in a private SharedPreferences file: the interval, the
 * packet size, the count, and the quiet and numeric output flags. It also has a button that
 * empties the stored hostnames table, and it loads a banner ad. onCreate reads each saved value
 * and converts it to a SeekBar position. Moving a bar, or tapping its left or right arrow button,
 * recomputes the value, redraws the label with the number in bold and writes the value back at
 * once. The arrow handlers move the bar, and that also fires the bar's listener, so a value can be
 * written twice.
 */
package com.quaralor.ping;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Serves as the click handler for the six arrow buttons and the checked-change handler for the two
 * toggles, telling them apart by view id.
 */
public class Settings extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Ping count from 1 to 20; the count bar's progress is always pingCount - 1.
     */
    int pingCount;
    /**
     * Displayed packet size from 9 to 64, which is the stored preference plus 8; the bar's
     * progress is packetSize - 9.
     */
    int packetSize;
    /**
     * Interval in seconds, from 0.2 to 2.0 in steps of 0.2, with bar progress 0 to 9.
     */
    Float pingInterval;
    TextView countTextView, packetTextView, intervalTextView;
    /**
     * Shared scratch field that every label update overwrites before calling setText.
     */
    SpannableString spannableString;
    SeekBar countSeekBar, packetSeekBar, intervalSeekBar;
    Button countLeftButton, countRightButton, packetSizeLeftButton, packetSizeRightButton, intervalLeftButton, intervalRightButton;
    ToggleButton toggleButtonQuiet, toggleButtonNumeric;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        //Set Toolbar
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        //Obtain saved preferences
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.ping_preferences), Context.MODE_PRIVATE);
        boolean quietOption = sharedPref.getBoolean(getString(R.string.quite_output), false);
        boolean numericOption = sharedPref.getBoolean(getString(R.string.numeric_ouput), false);


        // With no saved value the default 2 seconds maps to bar progress 9, the right end.
        pingInterval = sharedPref.getFloat(getString(R.string.wait_interval), 2);//default is two seconds

        spannableString = new SpannableString("Ping interval: " + pingInterval + " Seconds");
        // "Ping interval: " is 15 characters long, so characters 15 to 18 are the three characters
        // of values such as "2.0" or "0.4".
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 15, 18, 0);

        //Show saved preferences
        intervalTextView = (TextView) findViewById(R.id.interval_heading);
        intervalTextView.setText(spannableString);
        intervalSeekBar = (SeekBar) findViewById(R.id.interval_seekbar);
        // Converts seconds to progress: 2.0 × 5 - 1 = 9, and 0.2 × 5 - 1 = 0. The progress is set
        // before the listener is attached, so restoring the saved value does not trigger a save.
        intervalSeekBar.setProgress((int) (pingInterval * 5) - 1);
        // The listener reads the arrow button fields, which are assigned after it. That works
        // because it only runs on later progress changes, after onCreate has finished.
        intervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //Constraints on progress
                if (progress <= 0)
                    intervalLeftButton.setClickable(false);
                if (progress >= 9)
                    intervalRightButton.setClickable(false);
                if (progress >= 1)
                    intervalLeftButton.setClickable(true);
                if (progress <= 9)
                    intervalRightButton.setClickable(true);

                //Choose ping interval
                switch (progress) {
                    case 0:
                        pingInterval = (float) 0.2;
                        break;
                    case 1:
                        pingInterval = (float) 0.4;
                        break;
                    case 2:
                        pingInterval = (float) 0.6;
                        break;
                    case 3:
                        pingInterval = (float) 0.8;
                        break;
                    case 4:
                        pingInterval = (float) 1;
                        break;
                    case 5:
                        pingInterval = (float) 1.2;
                        break;
                    case 6:
                        pingInterval = (float) 1.4;
                        break;
                    case 7:
                        pingInterval = (float) 1.6;
                        break;
                    case 8:
                        pingInterval = (float) 1.8;
                        break;
                    case 9:
                        pingInterval = (float) 2;
                        break;
                }

                //Set ping interval
                spannableString = new SpannableString("Ping interval: " + pingInterval + " Seconds");
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 15, 18, 0);
                intervalTextView.setText(spannableString);

                //Save to shared prefrences
                savePingInterval(pingInterval);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        intervalLeftButton = (Button) findViewById(R.id.interval_left_button);
        intervalLeftButton.setOnClickListener(this);
        intervalRightButton = (Button) findViewById(R.id.interval_right_button);
        intervalRightButton.setOnClickListener(this);

        //Choose packet size
        packetSize = sharedPref.getInt(getString(R.string.packet_size), 56) + 8;
        spannableString = new SpannableString("Ping packet size: " + packetSize + " Bytes");
        // "Ping packet size: " is 18 characters long. The span covers two digits when packetSize
        // is above 9, and one digit for 9, the smallest possible size.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 18, 18 + ((packetSize > 9) ? 2 : 1), 0);
        packetTextView = (TextView) findViewById(R.id.packet_size_heading);
        packetTextView.setText(spannableString);
        packetSeekBar = (SeekBar) findViewById(R.id.packet_size_seekbar);
        // Gives progress = packetSize - 9, so the default 64 becomes 55, the bar's right end.
        packetSeekBar.setProgress((packetSize - 1) - 8);
        packetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //Constraints on progress
                if (progress <= 0)
                    packetSizeLeftButton.setClickable(false);
                // Progress 55 is the right end, for displayed size 64 and stored value 56.
                if (progress >= 55)
                    packetSizeRightButton.setClickable(false);
                if (progress >= 1)
                    packetSizeLeftButton.setClickable(true);
                if (progress <= 54)
                    packetSizeRightButton.setClickable(true);

                //Put packet size
                packetSize = progress + 1 + 8;
                spannableString = new SpannableString("Ping packet size: " + packetSize + " Bytes");
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 18, 18 + ((packetSize > 9) ? 2 : 1), 0);
                packetTextView.setText(spannableString);

                //Save Packet size
                savePacketSize(packetSize - 8);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        packetSizeLeftButton = (Button) findViewById(R.id.packet_size_left_button);
        packetSizeLeftButton.setOnClickListener(this);
        packetSizeRightButton = (Button) findViewById(R.id.packet_size_right_button);
        packetSizeRightButton.setOnClickListener(this);

        //Show saved preferences
        pingCount = sharedPref.getInt(getString(R.string.ping_count), 3);
        spannableString = new SpannableString("Ping count: " + pingCount);
        // "Ping count: " is 12 characters long, so the bold span covers one digit for counts 1 to
        // 9 and two digits for 10 to 20.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 12, 12 + ((pingCount > 9) ? 2 : 1), 0);
        countTextView = (TextView) findViewById(R.id.count_heading);
        countTextView.setText(spannableString);
        countSeekBar = (SeekBar) findViewById(R.id.countSeekBar);
        countSeekBar.setProgress(pingCount - 1);
        countSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //Constraints on progress
                if (progress == 0)
                    countLeftButton.setClickable(false);
                if (progress == 19)
                    countRightButton.setClickable(false);
                if (progress == 1)
                    countLeftButton.setClickable(true);
                if (progress == 18)
                    countRightButton.setClickable(true);

                //Put ping count
                pingCount = progress + 1;
                spannableString = new SpannableString("Ping count: " + pingCount);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 12, 12 + ((pingCount > 9) ? 2 : 1), 0);
                countTextView.setText(spannableString);

                //Save ping count
                savePingCount(pingCount);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        countLeftButton = (Button) findViewById(R.id.count_left_button);
        countLeftButton.setOnClickListener(this);
        countRightButton = (Button) findViewById(R.id.count_right_button);
        countRightButton.setOnClickListener(this);

        //Show Quiet Output Preference
        toggleButtonQuiet = (ToggleButton) findViewById(R.id.toggle_quite);
        toggleButtonQuiet.setChecked(quietOption);
        toggleButtonQuiet.setOnCheckedChangeListener(this);

        //show numeric Output preference
        toggleButtonNumeric = (ToggleButton) findViewById(R.id.toggle_numeric);
        toggleButtonNumeric.setChecked(numericOption);
        toggleButtonNumeric.setOnCheckedChangeListener(this);

        // Uses its own anonymous listener rather than the activity's onClick, which only handles
        // the six arrow ids.
        findViewById(R.id.delete_db_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Delete database
                DbHelper mDbHelper = new DbHelper(getApplicationContext());
                SQLiteDatabase db = mDbHelper.getWritableDatabase();
                // A null where clause deletes every row of the table while keeping the table
                // itself. The database is closed right after, since the helper is created fresh on
                // each click.
                db.delete("hostnames", null, null);
                db.close();

                //Display Toast
                Toast.makeText(getApplicationContext(), "Database deleted Successfully", Toast.LENGTH_SHORT).show();
            }
        });

        // Loads a default ad request into the banner view in the layout, and runs on each
        // onCreate.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Sends each arrow button to its step method. Ids not listed, such as the delete button, fall
     * through without action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.count_left_button: {
                decrementPingCount();
                break;
            }
            case R.id.count_right_button: {
                incrementPingCount();
                break;
            }
            case R.id.interval_left_button: {
                decrementInterval();
                break;
            }
            case R.id.interval_right_button: {
                incrementInterval();
                break;
            }
            case R.id.packet_size_left_button: {
                decrementPacketSize();
                break;
            }
            case R.id.packet_size_right_button: {
                incrementPacketSize();
                break;
            }
        }
    }

    /**
     * commit() writes to disk synchronously on the calling UI thread and returns whether it
     * succeeded; the result is ignored here.
     */
    private void savePingInterval(Float pingInterval) {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.ping_preferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putFloat(getString(R.string.wait_interval), pingInterval);
        editor.commit();
    }

    /**
     * Accepts only 1 to 56, the stored range. Anything else is logged and not saved, which leaves
     * the previous value in place.
     */
    private void savePacketSize(int packetSize) {
        if(packetSize>=1&&packetSize<=56) {
            SharedPreferences sharedPref = getSharedPreferences(getString(R.string.ping_preferences), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(getString(R.string.packet_size), packetSize);
            editor.commit();
        } else
            Log.e("Quaralor ping ", "Invalid value of packet size");
    }

    /**
     * Accepts counts 1 to 20, matching progress 0 to 19. Anything outside is logged and not saved.
     */
    private void savePingCount(int pingCount) {
        if(pingCount>=1&&pingCount<=20) {
            SharedPreferences sharedPref = getSharedPreferences(getString(R.string.ping_preferences), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(getString(R.string.ping_count), pingCount);
            editor.commit();
        } else
            Log.e("Quaralor ping ", "Invalid value of ping count");

    }

    /**
     * Does nothing at progress 0. Otherwise it steps the bar one left, updates the arrow states
     * and the label, and saves.
     */
    private void decrementPingCount() {
        int progress = countSeekBar.getProgress();
        if (progress != 0) {
            progress--;
            // setProgress also calls the bar's listener, which performs the same label update and
            // save.
            countSeekBar.setProgress(progress);

            if (progress == 0)
                countLeftButton.setClickable(false);
            // After any decrement progress is at most 18, so the right arrow is always re-enabled
            // here.
            if (progress <= 18)
                countRightButton.setClickable(true);

            pingCount = progress + 1;
            spannableString = new SpannableString("Ping count: " + pingCount);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 12, 12 + ((pingCount > 9) ? 2 : 1), 0);
            countTextView.setText(spannableString);

            //Save ping count
            savePingCount(pingCount);
        }

    }

    /**
     * Does nothing at progress 19, the last step. Otherwise it steps one right and re-enables the
     * left arrow when leaving 0.
     */
    private void incrementPingCount() {
        int progress = countSeekBar.getProgress();
        if (progress < 19) {
            progress++;
            countSeekBar.setProgress(progress);

            if (progress == 19)
                countRightButton.setClickable(false);
            if (progress == 1)
                countLeftButton.setClickable(true);

            pingCount = progress + 1;
            spannableString = new SpannableString("Ping count: " + pingCount);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 12, 12 + ((pingCount > 9) ? 2 : 1), 0);
            countTextView.setText(spannableString);

            //Save ping count
            savePingCount(pingCount);
        }

    }

    /**
     * Picks the interval for the position one step left of the current one. For example, progress
     * 5 yields 1.0 seconds and the bar moves to 4.
     */
    private void decrementInterval() {
        int progress = intervalSeekBar.getProgress();
        //Already at the smallest interval
        if (progress == 0)
            return;
        // Placeholder that every case 1 to 9 overwrites. Progress 0 has already returned above.
        Float interval = (float) 0.0;
        switch (progress) {
            case 1:
                interval = (float) 0.2;
                // Moving to progress 0 reaches the smallest interval, so the left arrow is
                // disabled.
                intervalLeftButton.setClickable(false);
                break;
            case 2:
                interval = (float) 0.4;
                break;
            case 3:
                interval = (float) 0.6;
                break;
            case 4:
                interval = (float) 0.8;
                break;
            case 5:
                interval = (float) 1;
                break;
            case 6:
                interval = (float) 1.2;
                break;
            case 7:
                interval = (float) 1.4;
                break;
            case 8:
                interval = (float) 1.6;
                break;
            case 9:
                interval = (float) 1.8;
                // Leaving progress 9 frees the right end, so the right arrow becomes clickable
                // again.
                intervalRightButton.setClickable(true);
                break;
        }
        // This fires the bar listener, which recomputes the same interval from the new progress
        // and saves it.
        intervalSeekBar.setProgress(progress - 1);

        spannableString = new SpannableString("Ping interval: " + interval + " Seconds");
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 15, 18, 0);
        intervalTextView.setText(spannableString);

        //Save it
        savePingInterval(interval);

    }

    /**
     * Picks the interval for the position one step right of the current one. For example, progress
     * 3 yields 1.0 seconds and the bar moves to 4.
     */
    private void incrementInterval() {
        int progress = intervalSeekBar.getProgress();
        Float interval = (float) 0.0;
        switch (progress) {
            case 0:
                interval = (float) 0.4;
                // Leaving progress 0 re-enables the left arrow.
                intervalLeftButton.setClickable(true);
                break;
            case 1:
                interval = (float) 0.6;
                break;
            case 2:
                interval = (float) 0.8;
                break;
            case 3:
                interval = (float) 1;
                break;
            case 4:
                interval = (float) 1.2;
                break;
            case 5:
                interval = (float) 1.4;
                break;
            case 6:
                interval = (float) 1.6;
                break;
            case 7:
                interval = (float) 1.8;
                break;
            case 8:
                interval = (float) 2;
                // Moving to progress 9 reaches 2.0 seconds, the right end, so the right arrow is
                // disabled.
                intervalRightButton.setClickable(false);
                break;
            case 9:
                interval = (float) 2;
                intervalRightButton.setClickable(false);
                break;
        }
        // As in decrementInterval, this also fires the bar listener.
        intervalSeekBar.setProgress(progress + 1);

        spannableString = new SpannableString("Ping interval: " + interval + " Seconds");
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 15, 18, 0);
        intervalTextView.setText(spannableString);

        //Save it
        savePingInterval(interval);
    }

    /**
     * Does nothing at progress 0, the smallest size 9. Otherwise it steps one left, re-enables the
     * right arrow and saves the stored value.
     */
    private void decrementPacketSize() {
        int progress = packetSeekBar.getProgress();
        if (progress != 0) {
            progress--;
            packetSeekBar.setProgress(progress);

            if (progress == 0)
                packetSizeLeftButton.setClickable(false);
            if (progress <= 54)
                packetSizeRightButton.setClickable(true);

            packetSize = progress + 1 + 8;
            spannableString = new SpannableString("Ping packet size: " + packetSize + " Bytes");
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 18, 18 + ((packetSize > 9) ? 2 : 1), 0);
            packetTextView.setText(spannableString);

            //Save
            savePacketSize(packetSize - 8);
        }

    }

    /**
     * Does nothing at progress 55, the largest size 64. Otherwise it steps one right, updates the
     * label and saves.
     */
    private void incrementPacketSize() {
        int progress = packetSeekBar.getProgress();
        if (progress < 55) {
            progress++;
            packetSeekBar.setProgress(progress);

            // Reaching progress 55 is the right end, so the right arrow is disabled.
            if (progress == 55)
                packetSizeRightButton.setClickable(false);
            if (progress == 1)
                packetSizeRightButton.setClickable(true);

            // Same mapping as the listener: for example, progress 10 gives displayed size 19 and
            // stored value 11.
            packetSize = progress + 1 + 8;
            spannableString = new SpannableString("Ping packet size: " + packetSize + " Bytes");
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 18, 18 + ((packetSize > 9) ? 2 : 1), 0);
            packetTextView.setText(spannableString);

            //Save it
            savePacketSize(packetSize - 8);
        }

    }

    /**
     * Writes the new checked state of whichever toggle changed under its own key. An unknown id
     * still commits an editor with no changes.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.ping_preferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        int switchId = buttonView.getId();
        // Each toggle has its own boolean key, so changing one leaves the other's saved value
        // untouched.
        switch (switchId) {
            case R.id.toggle_quite: {
                editor.putBoolean(getString(R.string.quite_output), isChecked);
                break;
            }
            case R.id.toggle_numeric: {
                editor.putBoolean(getString(R.string.numeric_ouput), isChecked);
                break;
            }
        }
        editor.commit();
    }

}
