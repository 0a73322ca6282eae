/*
 * Checks that the manifest makes MyApplication the application and WelcomeActivity the launcher,
 * and that the started welcome screen shows its start button.
 */
package com.valdelix.macrochip;

import android.app.Application;
import android.content.Intent;

import com.valdelix.macrochip.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void manifestStartsMyApplicationThenWelcome() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // isShown needs the button and every ancestor visible, not just the button itself.
        assertTrue(activity.findViewById(R.id.button_start).isShown());
    }
}
