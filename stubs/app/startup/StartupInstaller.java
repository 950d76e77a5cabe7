// Plain stand-in for the host's start-up installer (app.startup.StartupInstaller), outside code that
// no registry serves. Only XApplication.attachBaseContext calls it.
package app.startup;

import android.content.Context;

public final class StartupInstaller {

    private StartupInstaller() {
    }

    /**
     * Nothing to install on the JVM, so this does nothing.
     */
    public static void install(Context context) {
    }
}
