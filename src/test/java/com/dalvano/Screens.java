package com.dalvano;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.dalvano.activity.SubContentActivity;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Opening and reading the app's screens, as a user would, for the tests of every job. */
final class Screens {
    private Screens() {
    }

    /** Starts SubContentActivity with the intent's action and extras, as the app's screens do. */
    static SubContentActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), SubContentActivity.class);
        return Robolectric.buildActivity(SubContentActivity.class, intent).setup().get();
    }

    static SubContentActivity open(String action) {
        return open(new Intent().setAction(action));
    }

    /** The page SubContentActivity shows. */
    static Fragment fragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
    }

    /** The tab the launcher shows. */
    static Fragment container(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The next activity started from the activity whose class or action is the one named. */
    static Intent next(Activity from, String what) {
        Intent[] found = new Intent[1];
        Wait.until(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, what + " started");
        return found[0];
    }

    /** The text of the text view with the id under root, or null when there is none. */
    static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The shown text view under root whose text is the one given, or null. */
    static TextView withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView withText(Activity activity, String text) {
        return withText(activity.getWindow().getDecorView(), text);
    }

    /** The row the list's adapter makes for the position. */
    static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The post rows shown in a list page of the home tab. */
    static List<View> rows(UltimateRecyclerView page) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; page != null && i < page.mRecyclerView.getChildCount(); i++) {
            View child = page.mRecyclerView.getChildAt(i);
            if (child.getId() == R.id.layout_post_item) {
                rows.add(child);
            }
        }
        return rows;
    }

    /** Taps the item with the title in the context menu the screen opened. */
    static void chooseInContextMenu(String title) {
        Wait.idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.contentEquals(((MenuItem) items.getItem(i)).getTitle())) {
                shadowOf(menu).clickOnItem(i);
                Wait.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Answers the gallery request with a picture, as the gallery does with a content uri. */
    static void pickPicture(Activity activity) {
        Intent gallery = next(activity, Intent.ACTION_GET_CONTENT);
        Uri picture = Uri.parse("content://gallery/images/" + System.nanoTime());
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picture,
                () -> Screens.class.getResourceAsStream("/backend/img/post3.png"));
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
        Wait.idle();
    }

    /** Taps the field, runs the picker it starts, turns its wheels to the items, presses done and returns its answer. */
    static Intent pick(FragmentActivity activity, int field, Class<? extends Activity> type, int[] wheels, int... items) {
        activity.findViewById(field).performClick();
        Wait.idle();
        Intent request = next(activity, type.getName());
        Activity picker = Robolectric.buildActivity(type, request).setup().get();
        for (int i = 0; i < wheels.length; i++) {
            ((AbstractWheel) picker.findViewById(wheels[i])).setCurrentItem(items[i]);
        }
        picker.findViewById(R.id.submit).performClick();
        Wait.idle();
        assertTrue(picker.isFinishing());
        Intent answer = shadowOf(picker).getResultIntent();
        shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), answer);
        Wait.idle();
        return answer;
    }
}
