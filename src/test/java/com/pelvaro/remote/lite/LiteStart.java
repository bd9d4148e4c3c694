package com.pelvaro.remote.lite;

import com.pelvaro.remote.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Start command of the lite app (mvn test -Dstart=lite): launches it under Robolectric with the
 * settings given as -Dserver.address and -Dserver.port, and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiteStart {

    @Test
    public void start() {
        Host.start(MainActivity.class, "lite");
    }
}
