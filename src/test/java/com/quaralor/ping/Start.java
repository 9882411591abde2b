package com.quaralor.ping;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

// The start: mvn -q test -Dtest=Start -Dhost=localhost
// Robolectric, as the host, creates PingApp and MainActivity from the manifest; the given host is
// typed and pinged, and the output is printed when the button reads Ping again.
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mainActivity.editText.setText(System.getProperty("host", "localhost"));
        mainActivity.button.performClick();
        // The result is ignored: after two minutes the output so far is printed anyway.
        idleUntil(() -> mainActivity.button.getText().toString().equals("Ping"));
        System.out.println(mainActivity.textView.getText());
    }

    // Runs the main looper until the condition holds, for at most two minutes
    static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 120000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Runs the tasks posted to the main thread, such as the background task's callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The pause gives the background ping thread time to produce output.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }
}
