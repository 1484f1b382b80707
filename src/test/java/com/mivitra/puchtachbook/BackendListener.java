package com.mivitra.puchtachbook;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the users_data.php stand-in (stubs/backend) on 127.0.0.1:443 before the tests run, so
 * the app's own URLs reach it through the hosts file and trust store that surefire sets.
 */
public class BackendListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        backend.UsersDataServer.start(443);
    }
}
