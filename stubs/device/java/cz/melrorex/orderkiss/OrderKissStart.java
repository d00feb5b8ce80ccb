package cz.melrorex.orderkiss;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs OrderKISS on the stand-in terminal (Device) as the terminal would, and prints
 * the screen it reaches. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderKissStart {
    @Test
    public void start() {
        Device device = new Device();
        device.start();
        for (Activity screen : device.screens) System.out.println(Device.describe(screen));
    }
}
