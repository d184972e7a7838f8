package com.branonor.gzdj.app.support;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app here (README: mvn -q test-compile exec:exec@run-app): the manifest's launcher
 * activity under Robolectric, with the backend stand-in running; it follows the screens the app
 * opens until they settle, then prints the screen it reached and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LaunchApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        System.out.println("Backend stand-in at " + App.server().getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = App.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        for (int tick = 0; tick < 60; tick++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = App.follow(activity);
                tick = 0;
            }
        }
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.println("Texts: " + App.texts(activity));
    }
}
