/*
 * A command-line entry point that starts the app under Robolectric and prints what its launcher
 * screen shows. main runs only the show method through JUnitCore with this class's runner, prints
 * each failure's trace and exits with 0 on success or 1 on failure. show launches the manifest's
 * launcher activity and waits until categories and post rows appear. It then prints the title, the
 * tab texts, the category names and each visible row, collected by texts in layout order.
 * currentList picks the pager page that is on screen.
 */
package com.dalvano;

import static com.dalvano.Screens.rows;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command: the backend replacement on a fixed loopback port (args[0], default 8080),
 * the app launched under Robolectric from the manifest's launcher intent, and what its screen
 * shows printed. Not a test: the suite's name patterns do not match it.
 */
@RunWith(AppTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.setProperty("dalvano.port", args.length > 0 ? args[0] : "8080");
        // Request.method runs just this method, using the @RunWith runner, so the app environment
        // is set up as it is for the tests.
        Result result = new JUnitCore().run(Request.method(Start.class, "show"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // System.exit ends the JVM even if background threads are still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() throws Exception {
        System.out.println("backend: " + System.getProperty("dalvano.endpoint"));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dalvano");
        // The launcher class is found by name from the launch intent, so the command follows
        // whatever activity the manifest marks as the launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ViewGroup categories = (ViewGroup) activity.findViewById(R.id.sub_tabs);
        // Both the category strip and the visible list must be filled before printing, or the
        // output would be empty.
        Wait.until(() -> categories.getChildCount() > 0 && !rows(currentList(activity)).isEmpty(), "categories and posts");

        System.out.println("title: " + ((TextView) activity.findViewById(R.id.page_name)).getText());
        List<String> tabs = new ArrayList<>();
        for (int tab : new int[] {R.id.tab_home, R.id.tab_prodcut, R.id.tab_conversation, R.id.tab_me}) {
            tabs.add(String.join(" ", texts(activity.findViewById(tab))));
        }
        System.out.println("tabs: " + String.join(" | ", tabs));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < categories.getChildCount(); i++) {
            names.add(String.join(" ", texts(categories.getChildAt(i))));
        }
        System.out.println("categories: " + String.join(" | ", names));
        System.out.println("list:");
        for (View row : rows(currentList(activity))) {
            System.out.println("  " + String.join(" | ", texts(row)));
        }
    }

    /** The list page shown in the home tab's pager. */
    static UltimateRecyclerView currentList(Activity activity) {
        android.support.v4.view.ViewPager pager =
                (android.support.v4.view.ViewPager) activity.findViewById(R.id.vp_post_pager);
        if (pager == null) {
            return null;
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge equals the pager's scroll offset is the one on screen. For
            // example, with pages 480 wide and scrollX 480, it is the second page.
            if (page.getLeft() == pager.getScrollX() && page instanceof UltimateRecyclerView) {
                return (UltimateRecyclerView) page;
            }
        }
        return null;
    }

    /** The texts of the shown text views under a view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden or gone views add nothing, and neither do their children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Text views with empty text are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
