/*
 * Runs the system ping command against a hostname the user types and streams its output into a
 * scrollable text view. Typing reloads an autocomplete list from the hostnames table. Each new
 * hostname is stored before pinging, and one row is deleted first once 50 are kept. The button
 * label doubles as run state: "Ping" starts a background task and "STOP" cancels it and kills the
 * child process. The task reads its ping options from the shared preferences that the application
 * class seeds on first launch.
 */
package com.quaralor.ping;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    Button button;
    AutoCompleteTextView editText;
    TextView textView;
    /**
     * Written by the background task, which assigns each output line here before publishing it.
     */
    String line = "";

    RelativeLayout relativeLayout;
    AdView adView;
    ScrollView scrollView;
    ImageButton imageButton;

    DbHelper dbHelper;
    SQLiteDatabase sqLiteDatabase;
    /**
     * Single-column projection used by the hostnames queries, so column 0 of each cursor is the
     * hostname.
     */
    final String[] projection = {"hostname"};
    ArrayList<String> arrayList;

    ArrayAdapter<String> arrayAdapter;
    /**
     * Null until the first ping. The STOP branch of doPing cancels this task and destroys its
     * process.
     */
    PingThread pingThread = null;

    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        adView = (AdView) findViewById(R.id.adView);

        relativeLayout = (RelativeLayout) findViewById(R.id.parent_layout);


        editText = (AutoCompleteTextView) findViewById(R.id.edit);
        imageButton = (ImageButton) findViewById(R.id.imageButton);
        // Clearing empties both the input and the previous ping output.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                textView.setText("");
            }
        });
        button = (Button) findViewById(R.id.pingButton);

        textView = (TextView) findViewById(R.id.output_text);

        textView.setSingleLine(false);
        textView.setMovementMethod(new ScrollingMovementMethod());
        textView.setFocusable(true);

        scrollView = (ScrollView) findViewById(R.id.scrollview);

        // The keyboard Done action pings exactly as the button does. Returning false lets the
        // default editor action handling run as well.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doPing();
                }
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // The ad is shown before each edit and hidden again in onTextChanged, so it stays
                // hidden while the user types. The suggestion list is rebuilt from the database on
                // every keystroke, so hostnames stored by earlier pings appear.
                adView.setVisibility(View.VISIBLE);

                dbHelper = new DbHelper(getApplicationContext());
                sqLiteDatabase = dbHelper.getReadableDatabase();

                Cursor cursor = sqLiteDatabase.query (true, "hostnames", projection, null, null, null, null, null, null);
                cursor.moveToFirst();

                // With no rows, the database is closed and no adapter is set. Otherwise the cursor
                // already sits on the first row, so the do-while loop reads every row, including
                // the first.
                if (cursor.getCount() == 0) {
                    sqLiteDatabase.close();
                    dbHelper.close();
                }
                else {
                    arrayList  = new ArrayList<String>();
                    do {
                        arrayList.add(cursor.getString(0));
                    } while(cursor.moveToNext());

                    arrayAdapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_expandable_list_item_1, arrayList);
                    editText.setAdapter(arrayAdapter);
                    // A threshold of 1 shows suggestions after a single typed character.
                    editText.setThreshold(1);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the input holds text.
                if (editText.getText().toString().equals("")) {
                    imageButton.setVisibility(View.INVISIBLE);
                }
                else {
                    imageButton.setVisibility(View.VISIBLE);
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPing();
            }
        });

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Shared by the button and the Done key. Empty input only shows a toast. Otherwise the
     * hostname is recorded, the current button label decides whether to start or stop a ping, and
     * a new ad request is loaded in either case.
     */
    private void doPing() {
        String givenHostname = editText.getText().toString();
        adView.setVisibility(View.VISIBLE);
        if(givenHostname.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Enter a valid Hostname or IP Address", Toast.LENGTH_LONG).show();
        }
        else {
            // Only names not already in the table are inserted, so the table holds no duplicates
            // from here. At 50 or more rows, one row is deleted first (the first one the ROWID
            // subquery returns). For example, 50 rows become 49 and then 50 again after the
            // insert.
            if(!isHostnameExists(givenHostname)) {
                dbHelper = new DbHelper(getApplicationContext());
                SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
                if( isOverFlow() ) {
                    sqLiteDatabase.execSQL("delete from hostnames where ROWID in (SELECT ROWID FROM hostnames limit 1)");
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("hostname", givenHostname);
                sqLiteDatabase.insert("hostnames", null, contentValues);
                sqLiteDatabase.close();
                dbHelper.close();
            }
            // The button text is the only record of whether a ping is running, so these labels
            // must match the one onPostExecute sets.
            if (button.getText().toString().equals("Ping")) {
                button.setText("STOP");
                textView.setText("");
                // Hides the soft keyboard before output starts.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                // An AsyncTask can be executed only once, so each ping creates a new task.
                pingThread = new PingThread();
                pingThread.execute(givenHostname);
            } else if (button.getText().toString().equals("STOP")) {
                button.setText("Ping");
                if (pingThread != null) {
                    // Cancelling only sets a flag that the task checks between lines. Destroying
                    // the process ends the ping command itself. If the process has not been
                    // started yet, only the flag takes effect.
                    pingThread.cancel(true);
                    if (pingThread.process != null) {
                        pingThread.process.destroy();
                    }
                }
            } else {
                Toast.makeText(MainActivity.this, "Unknow state" + button.getText().toString(), Toast.LENGTH_SHORT).show();
            }
            // A fresh ad request is loaded after every non-empty start or stop.
            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Counts rows by selecting the whole table and reading the cursor count. It opens and closes
     * its own helper and returns true at 50 rows or more.
     */
    private boolean isOverFlow() {
        String countQuery = "SELECT  * FROM hostnames";
        dbHelper = new DbHelper(getApplicationContext());
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(countQuery, null);
        int cnt = cursor.getCount();

        cursor.close();
        sqLiteDatabase.close();
        dbHelper.close();

        if( cnt >= 50 )
            return true;
        else
            return false;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Share sends a plain-text invitation through a chooser, and settings opens the Settings
     * activity. Any other item goes to the superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean should_return = true;
        int id = item.getItemId();

        if (id == R.id.share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBodyText = "Check network connectivity using this Ping utility: ";
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Android App - Ping utility");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText+"https://play.google.com/store/apps/details?id=com.quaralor.ping");
            startActivity(Intent.createChooser(sharingIntent, "Sharing Option"));
        } else if (id == R.id.settings) {
            Intent i = new Intent(this,Settings.class);
            startActivity(i);
        } else {
            should_return = super.onOptionsItemSelected(item);
        }

        return should_return;
    }


    /**
     * Runs the ping command off the main thread. doInBackground reads the output line by line and
     * publishes each line, and onProgressUpdate appends it on the main thread. onPostExecute
     * resets the button label. As an inner class, it uses the activity's views and fields
     * directly.
     */
    @SuppressLint("StaticFieldLeak")
    public class PingThread extends AsyncTask<String, String, Void> {

        /**
         * Volatile because it is written on the background thread and read by doPing on the main
         * thread to destroy the process.
         */
        volatile Process process;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        /**
         * Not called after cancel(). In that case the STOP branch of doPing has already set the
         * label.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            button.setText("Ping");
        }

        /**
         * Scrolls to the new bottom at once, then again 100 ms later with fullScroll to reach the
         * very end.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            textView.append(values[0]+"\n");
            scrollView.smoothScrollTo(0, textView.getBottom());
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 100);
        }

        /**
         * No cleanup here, because doPing restores the label and destroys the process when
         * stopping.
         */
        @Override
        protected void onCancelled(Void aVoid) {
        }

        @Override
        protected Void doInBackground(String... params) {
            Context context = getApplicationContext();
            SharedPreferences sharedPref = context.getSharedPreferences(
                    getString(R.string.ping_preferences), Context.MODE_PRIVATE);
            // These defaults match the values PingApp seeds: 3 packets, a 56-byte payload and a
            // 1-second interval.
            int ping_count = sharedPref.getInt(getString(R.string.ping_count), 3);
            int packet_size = sharedPref.getInt(getString(R.string.packet_size), 56);
            Float ping_interval = sharedPref.getFloat(getString(R.string.wait_interval), 1);
            boolean quietOption = sharedPref.getBoolean(getString(R.string.quite_output), false);
            boolean numericOption = sharedPref.getBoolean(getString(R.string.numeric_ouput), false);

            // With the defaults and host HOST, this builds "ping -c 3 -i 1.0 -s 56 HOST", since
            // the Float prints as 1.0. The extra spaces around -q and -n do no harm because
            // exec(String) splits the command on whitespace.
            String command = "ping -c " + ping_count + " -i " + ping_interval +
                    " -s " + packet_size + " ";
            if (quietOption) {
                command = command + " -q ";
            }
            if (numericOption) {
                command = command + " -n ";
            }
            command = command + params[0];

            try {
                // Standard output is read to its end before standard error, so error text such as
                // an unknown host appears after any normal output.
                process = Runtime.getRuntime().exec(command);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                BufferedReader errorBufferedReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                while((line = bufferedReader.readLine()) != null) {
                    publishProgress(line);
                    // Checked only after each line, so a cancel alone takes effect once the next
                    // line arrives.
                    if(this.isCancelled()) {
                        // end the ping process
                        process.destroy();
                    }
                }
                bufferedReader.close();
                while((line = errorBufferedReader.readLine()) != null) {
                    publishProgress(line);
                    if(this.isCancelled()) {
                        process.destroy();
                    }
                }
                errorBufferedReader.close();
            } catch (IOException e) {
            }
            // A normal return leads to onPostExecute unless the task was cancelled. An IOException
            // also ends up here silently.
            return null;
        }
    }

    /**
     * Scans every stored hostname with an exact, case-sensitive comparison and returns at the
     * first match. It uses whatever helper the dbHelper field holds, so that field must already
     * have been assigned by the text watcher or an earlier ping.
     */
    private Boolean isHostnameExists(String givenHostName) {
        sqLiteDatabase = dbHelper.getReadableDatabase();

        Cursor cursor = sqLiteDatabase.query("hostnames", projection, null, null, null,null, null);

        while (cursor.moveToNext() ) {
            if ( cursor.getString(0).equals(givenHostName) ) {
                return true;
            }
        }
        return false;
    }
}
