package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, as the app's callbacks arrive from other threads. */
public final class Wait {

    private Wait() {
    }

    public static boolean until(BooleanSupplier condition) {
        // The limit is 15 seconds of real time; the return after the loop checks the condition
        // once more.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Advancing the clock also wakes delayed messages of the libraries' background loopers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // Real time passes so other threads can post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and gives up, returning false without a last check.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
