package com.xxx.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

import backend.StandInBackend;

/**
 * Starts the SDK in its host: the stand-in backend on the port res/raw/x_params names, then the
 * example game under Robolectric, which stands in for the device. Not a test: the README's start
 * command runs it by name (mvn test -Dtest=ExampleRun).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        Properties params = new Properties();
        try (InputStream in = RuntimeEnvironment.getApplication().getResources()
                .openRawResource(com.xxx.sdk.demo.R.raw.x_params)) {
            params.load(in);
        }
        Properties settings = new Properties();
        settings.setProperty("port", "" + URI.create(params.getProperty("BASE_URL")).getPort());
        StandInBackend backend = StandInBackend.start(settings);
        ExampleGameActivity.print("application " + RuntimeEnvironment.getApplication().getClass().getName());

        ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        Intent page = null;
        for (long end = System.currentTimeMillis() + 15000; page == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            page = shadowOf(game.get()).getNextStartedActivity();
            Thread.sleep(50);
        }
        if (page == null) {
            ExampleGameActivity.print("no screen opened");
        } else {
            ExampleGameActivity.print("opened " + page.getComponent().getShortClassName()
                    + " url=" + page.getStringExtra("url"));
        }
        game.pause().stop().destroy();
        backend.stop();
    }
}
