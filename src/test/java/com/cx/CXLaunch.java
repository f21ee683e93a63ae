/*
 * Runs the app's launch path as one Robolectric test: it reaches the tab screen through dialog row
 * 2, keeps the looper running a full second with a condition that never holds so that follow-up
 * feed pages arrive, then prints the tab screen.
 */
package com.cx;

import com.dormedor.aam.activity.LIMainActivity;

import launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The CX start command (mvn -q test -Pstart-cx): with the CX server stand-in on localhost:8089,
 * launches CXSplashActivity as Android would, answers the first-run language dialog (English),
 * lets the splash time pass and prints the tab screen once the first tab's feed is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class CXLaunch extends CXScreen {

    @Test
    public void start() throws Exception {
        LIMainActivity main = toTabScreen(2);
        // the end of each section asks for the next page: let those pages come too
        Launcher.run(1000, () -> false);
        Launcher.print(main);
    }
}
