package com.Sydebex.Ihssane;

import android.widget.ListView;
import android.widget.TextView;

import com.Sydebex.Ihssane.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's host here: starts SplashActivity as the launcher does, plays the user and the device on
 * the first start (location permission granted, a fix near Rabat, OK on the dialog that names the
 * city), starts the activity that the splash asks for and prints what that screen shows.
 * Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost extends AppRun {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        System.out.println(main.getSupportActionBar().getTitle());
        ListView list = (ListView) main.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.category_name);
            System.out.println("- " + name.getText());
        }
    }
}
