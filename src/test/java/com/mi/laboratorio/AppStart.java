/*
 * Finds the activity the manifest marks MAIN/LAUNCHER, builds it under Robolectric with that
 * launch intent and lets pending main-looper work run. It then prints the title, the class name
 * and every visible, non-empty text in the view tree.
 */
package com.mi.laboratorio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): runs the app under Robolectric, its host here, from the manifest's
 * LAUNCHER activity and prints what the screen shows. Not a test: surefire's default includes skip it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // With no LAUNCHER activity in the manifest, info is null and the run stops with an
        // exception on the next line.
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        // Making the intent explicit means the started screen's getIntent carries the component as
        // well as MAIN and LAUNCHER.
        launch.setClassName(app, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup drives create, start, postCreate, resume and visible, so the screen is in the
        // state a user would first see.
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        // Runs the tasks the screen posted to the main looper during startup, so text they set is
        // printed too.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getTitle() + " (" + screen.getName() + ")");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not VISIBLE skips its whole subtree, since its children cannot be seen
        // either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts extend TextView, so their text is printed too.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
