package com.pelvaro.remote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Start command of the paid app (mvn test -Dstart=paid): launches it under Robolectric with the
 * settings given as -Dserver.address and -Dserver.port, and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaidStart {

    @Test
    public void start() {
        Host.start(MainActivity.class, "paid");
    }
}
