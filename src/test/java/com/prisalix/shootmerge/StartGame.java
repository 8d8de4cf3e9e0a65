package com.prisalix.shootmerge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the game as a tap on its icon would, prints what happened and writes what
 * the screen shows to target/screen.png. Run with: mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        AppDriver android = new AppDriver();
        try {
            android.launch();
        } catch (RuntimeException e) {
            System.out.println("The game stopped: " + e.getCause());
        }
        if (ShootMergeUtils.settings._textsize_calibrator == 0)
            System.out.println("Setup stopped at the package check in variables._initialize, which stays in force.");
        android.screenshot("target/screen.png");
        System.out.println("Screen written to target/screen.png");
    }
}
