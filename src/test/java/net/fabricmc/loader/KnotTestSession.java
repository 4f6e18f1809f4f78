// Stand-in for Fabric Loader in tests: boots it, so that the test classes load through it and use the woven classes.
package net.fabricmc.loader;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

public class KnotTestSession implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        try {
            Thread.currentThread().setContextClassLoader(Knot.boot("main", "client"));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Fabric Loader stand-in failed to boot", e);
        }
    }
}
