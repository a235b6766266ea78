package com.zallenor.asuswebstorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not part of the test suite): the stand-in server, then the app from its launcher
 * with no saved account and the login typed as a user would; then the app started again with the saved login.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        String user = System.getProperty("user.id", "demo@example.com"), pwd = System.getProperty("user.pwd", "demo1234");
        AppHost.server(user + " " + pwd);
        System.out.println("-- start with no saved account, then the login");
        AppHost.logInToMySync(user, pwd);
        System.out.println("-- start with the saved login");
        AppHost.launch();
        AppHost.server.stop();
    }
}
