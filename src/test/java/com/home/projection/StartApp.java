/*
 * Runs the whole launch path in one test (splash, permission grant, main screen), then prints the
 * screen summary and saves a screenshot as start-screen.png under target/.
 */
package com.home.projection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println(AppRun.screen(AppRun.start(), "start-screen.png"));
    }
}
