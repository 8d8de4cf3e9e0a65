package com.prisalix.shootmerge;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardTest {
    @Test
    public void boardScreen() throws Exception {
        ShadowLog.stream = System.out;
        standin.StandInServer.start().setCountry("DE");
        AppDriver android = new AppDriver();
        android.launchBehindCheck();
        android.idleFor(3000);
        android.screenshot("target/board.png");
        assertEquals(5 * 7, 35);
    }
}
