package com.mellario.launcher3d.pbc;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start (not a test): runs the launcher under Robolectric with a few apps installed,
 * prints what the desktop shows and writes target/launcher.png. Run: mvn test -Dtest=LauncherStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {

    @Test
    public void run() throws Exception {
        LauncherHost.installApps();
        serverhost.WeatherServer.start();
        serverhost.UpdateLogServer.start();
        LauncherHost host = LauncherHost.start();
        System.out.println("== desktop ==\n" + host.describe());
        host.screenshot(new File("target/launcher.png"));
        System.out.println("screenshot: target/launcher.png");
    }
}
