/*
 * Tests starting the app through its launch intent: the bottom tabs, the splash and the one-time
 * guide, and the post lists by category with paging, pull to refresh, the empty state and a
 * withdrawn category. Activities are built with Robolectric, the main looper is moved on by fixed
 * times where timing matters, and Wait.until or Wait.idle is used where the backend answers. The
 * static helpers read tab names, category pages and rows off the screen and pull a list down to
 * refresh. A category page is found by the PostCategory tag on its view, so its position in the
 * pager does not matter.
 */
package com.dalvano;

import static com.dalvano.Screens.container;
import static com.dalvano.Screens.rows;
import static com.dalvano.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.dalvano.activity.GuideActivity;
import com.dalvano.activity.LauncherActivity;
import com.dalvano.activity.RegisterActivity;
import com.dalvano.activity.SplashActivity;
import com.dalvano.fragment.post.PostFragment;
import com.dalvano.fragment.product.ProductFragment;
import com.dalvano.model.Post;
import com.dalvano.model.PostCategory;
import com.dalvano.testsupport.Backend;
import com.dalvano.utils.TimeUtils;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Launch, posts by category and the bottom tabs, from the launcher activity of the manifest. */
@RunWith(AppTestRunner.class)
public class LaunchTest {

    /**
     * Builds the launcher with the intent the package manager gives for the package, as a tap on
     * the app icon would start it.
     */
    static LauncherActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dalvano");
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    @Test
    public void launchShowsTabsThenSplashAndGuideOnlyTheFirstTime() {
        LauncherActivity launcher = launch();
        assertEquals("社区", text(launcher, R.id.page_name));
        assertEquals(List.of("社区", "值得买", "聊天", "我的"), tabNames(launcher));
        int checked = launcher.getResources().getColor(R.color.foreground_color_main);
        assertEquals(checked, tabName(launcher, R.id.tab_home).getCurrentTextColor());
        assertTrue(checked != tabName(launcher, R.id.tab_prodcut).getCurrentTextColor());
        assertTrue(container(launcher) instanceof PostFragment);

        // The launcher starts the splash; its intent is taken off the shadow's queue and used to
        // build that activity.
        Intent toSplash = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        // After 900 ms the splash is still open and after another 100 ms it is finishing, so it
        // closes somewhere in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        Intent toGuide = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(guide.findViewById(R.id.guide_page_indicator) instanceof CirclePageIndicator);
        pager.setCurrentItem(1, false);
        Wait.idle();
        assertFalse(guide.isFinishing());
        pager.setCurrentItem(2, false);
        Wait.idle();
        // The last page stays open after being reached; only a swipe past it closes the guide.
        assertFalse(guide.isFinishing()); // the last page stays to be read
        // a swipe on from the last page closes the guide
        long t = android.os.SystemClock.uptimeMillis();
        // Down at x 200, then eight moves left in steps of 20, from 180 to 40, at times t+20 to
        // t+160.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        for (int x = 180; x >= 40; x -= 20) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 - x, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        assertTrue(guide.isFinishing());
        // Closing the guide disables its component, which is why no guide follows the second
        // launch.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, guide.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(guide, GuideActivity.class)));

        // the second launch: the splash closes and no guide follows
        LauncherActivity again = launch();
        SplashActivity splash2 = Robolectric.buildActivity(SplashActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        // One second covers the splash's whole time on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash2.isFinishing());
        // With the guide disabled, the splash starts nothing after it.
        assertNull(shadowOf(splash2).getNextStartedActivity());
        assertTrue(container(again) instanceof PostFragment);
    }

    @Test
    public void browsePostsByCategoryWithPagingRefreshAndEmptyState() throws Exception {
        // more than one page (10) in 生活, made by another client
        for (int i = 1; i <= 11; i++) {
            Accounts.newPost(102, "跑步笔记" + i);
        }
        LauncherActivity launcher = launch();
        // The category tabs come from the backend, so their count is waited for before the names
        // are compared.
        Wait.until(() -> subTabNames(launcher).size() == 3, "category tabs");
        assertEquals(List.of("热门", "生活", "晒单"), subTabNames(launcher));

        Wait.until(() -> rowTitles(page(launcher, 1)).contains("晨跑打卡第30天"), "posts of 热门");
        // The two posts are expected next to each other in the first category's list, with this
        // one right before the other.
        int first = rowTitles(page(launcher, 1)).indexOf("周末的手作小课堂");
        assertEquals(first + 1, rowTitles(page(launcher, 1)).indexOf("晨跑打卡第30天"));
        // The app's local copy of post 1, read through ActiveAndroid, gives the values the row
        // should show.
        Post stored = new Select().from(Post.class).where("postId=?", 1).executeSingle();
        View row = rows(page(launcher, 1)).get(first);
        assertEquals("林夏", text(row, R.id.tv_nike_name));
        assertEquals(TimeUtils.toDetails(launcher.getResources(), stored.getCreatedTime()), text(row, R.id.tv_created_time));
        assertEquals(stored.getFavourCount() + "", text(row, R.id.tv_praise_count));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_attachment1).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_attachment2).getVisibility());
        // Two pictures make the first two slots visible; the third is INVISIBLE and keeps its
        // space.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_attachment3).getVisibility());
        // The next post has no pictures, and its first picture slot is GONE.
        assertEquals(View.GONE, rows(page(launcher, 1)).get(first + 1).findViewById(R.id.iv_attachment1).getVisibility());

        // 生活: the first page, then the next one at the end of the list
        subTab(launcher, 1).performClick();
        Wait.until(() -> count(page(launcher, 2)) == 10, "first page of 生活");
        // The first page holds ten posts with the newest first, so the 11th post made above leads
        // it.
        assertEquals("跑步笔记11", rowTitles(page(launcher, 2)).get(0));
        // Scrolling far past the end reaches the end of the list and loads the next page.
        page(launcher, 2).mRecyclerView.scrollBy(0, 100_000);
        Wait.until(() -> count(page(launcher, 2)) > 10, "next page of 生活");
        PostCategory life = new Select().from(PostCategory.class).where("categoryId=?", 2).executeSingle();
        // Once the next page is in, the list shows every post stored for category 2.
        assertEquals(life.posts().size(), count(page(launcher, 2)));

        // pull to refresh asks again and shows what others posted since
        Accounts.newPost(103, "新鲜出炉");
        // The list is scrolled back to the top first, so the drag in pull can start a refresh.
        page(launcher, 2).mRecyclerView.scrollBy(0, -100_000);
        pull(page(launcher, 2));
        Wait.until(() -> rowTitles(page(launcher, 2)).contains("新鲜出炉"), "refreshed 生活");
        // The spinner has stopped once the refreshed list is in.
        assertFalse(page(launcher, 2).mSwipeRefreshLayout.isRefreshing());

        // 晒单 has no posts
        subTab(launcher, 2).performClick();
        // The page of the third category may not be made yet, so it and its empty view are
        // null-checked before the view is asked whether it is shown.
        Wait.until(() -> page(launcher, 3) != null && page(launcher, 3).findViewById(R.id.tv_empty) != null
                && page(launcher, 3).findViewById(R.id.tv_empty).isShown(), "empty state of 晒单");
        assertEquals(0, count(page(launcher, 3)));
    }

    @Test
    public void leavingWhileARefreshIsPendingShowsNoFailureLater() {
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity launcher = controller.get();
        Wait.until(() -> page(launcher, 1) != null, "the page of 热门");
        // Starts the page's refresh through the layout's private mListener directly, without a
        // pull.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(page(launcher, 1).mSwipeRefreshLayout, "mListener").onRefresh();
        controller.pause().stop().destroy();
        // Moves the main looper 11 s ahead after the activity is destroyed; no failure toast may
        // come from the refresh that was still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWithdrawnCategoryShownGivesWayToTheFirst() {
        LauncherActivity launcher = launch();
        Wait.until(() -> subTabNames(launcher).size() == 3, "category tabs");
        subTab(launcher, 1).performClick();
        Wait.idle();
        // Status 1 on the server for category 2, which this test withdraws while it is still the
        // tab being shown.
        Backend.server().setCategoryStatus(2, 1);
        try {
            // Leaving the home tab and coming back makes the category tabs load again without the
            // withdrawn one.
            launcher.findViewById(R.id.tab_prodcut).performClick();
            Wait.idle();
            launcher.findViewById(R.id.tab_home).performClick();
            Wait.until(() -> subTabNames(launcher).equals(List.of("热门", "晒单")), "tabs without 生活");
        } finally {
            // The backend is shared by every test, so the category is put back even when the wait
            // fails.
            Backend.server().setCategoryStatus(2, 0);
        }
        // The first category takes over and its tab shows the checked color.
        assertEquals(launcher.getResources().getColor(R.color.foreground_color_main),
                ((TextView) subTab(launcher, 0).findViewById(R.id.tv_tab_name)).getCurrentTextColor());
    }

    @Test
    public void switchTabsAndAskToSignInForConversationAndMe() {
        LauncherActivity launcher = launch();
        // Takes the splash request off the queue, so the next started activity read below is the
        // one a tab click starts.
        shadowOf(launcher).getNextStartedActivity();
        launcher.findViewById(R.id.tab_prodcut).performClick();
        Wait.idle();
        assertTrue(container(launcher) instanceof ProductFragment);
        launcher.findViewById(R.id.tab_home).performClick();
        Wait.idle();
        assertTrue(container(launcher) instanceof PostFragment);

        // Without a signed-in user, both tabs open the register screen while the home tab stays
        // shown and checked.
        for (int tab : new int[] {R.id.tab_conversation, R.id.tab_me}) {
            launcher.findViewById(tab).performClick();
            Wait.idle();
            Intent next = shadowOf(launcher).getNextStartedActivity();
            assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(container(launcher) instanceof PostFragment);
            assertEquals(launcher.getResources().getColor(R.color.foreground_color_main),
                    tabName(launcher, R.id.tab_home).getCurrentTextColor());
        }
    }

    /**
     * A finger drawn down from the top of the list. The spinner's animation reports its end from
     * the draw pass, which Robolectric does not run, so the test ends it as drawing would.
     */
    static void pull(UltimateRecyclerView page) throws Exception {
        SwipeRefreshLayout layout = page.mSwipeRefreshLayout;
        long t = android.os.SystemClock.uptimeMillis();
        // Down at y 10, then 25 moves down in steps of 40 from 30 to 990, and up at 1000.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 1000; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1000, 0));
        // One second of looper time lets the spinner move into place; the layout has to be
        // refreshing by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(layout.isRefreshing());
        Field circle = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
        circle.setAccessible(true);
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // Calls the private View.onAnimationEnd on the layout's private mCircleView.
        animationEnd.invoke(circle.get(layout));
    }

    // ------------------------------------------------------------------ screen reading

    static TextView tabName(LauncherActivity launcher, int tab) {
        return (TextView) launcher.findViewById(tab).findViewById(R.id.tv_tab_name);
    }

    static List<String> tabNames(LauncherActivity launcher) {
        List<String> names = new ArrayList<>();
        // The order of the ids here is the order of the names that tabNames returns.
        for (int tab : new int[] {R.id.tab_home, R.id.tab_prodcut, R.id.tab_conversation, R.id.tab_me}) {
            names.add(tabName(launcher, tab).getText().toString());
        }
        return names;
    }

    static View subTab(LauncherActivity launcher, int index) {
        // Sub-tab views are the children of R.id.sub_tabs, in the order the categories are shown.
        return ((ViewGroup) launcher.findViewById(R.id.sub_tabs)).getChildAt(index);
    }

    static List<String> subTabNames(LauncherActivity launcher) {
        List<String> names = new ArrayList<>();
        ViewGroup tabs = (ViewGroup) launcher.findViewById(R.id.sub_tabs);
        // Gives an empty list while R.id.sub_tabs is not there yet, so a wait on its size simply
        // goes on.
        for (int i = 0; tabs != null && i < tabs.getChildCount(); i++) {
            names.add(text(tabs.getChildAt(i), R.id.tv_tab_name));
        }
        return names;
    }

    /** The list page of a category in the home tab's pager, or null while it is not made. */
    static UltimateRecyclerView page(LauncherActivity launcher, int categoryId) {
        ViewPager pager = (ViewPager) launcher.findViewById(R.id.vp_post_pager);
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page is matched by the PostCategory in its tag and not by its place in the pager,
            // so pages the pager has not made are not found.
            if (page.getTag() instanceof PostCategory && ((PostCategory) page.getTag()).getCategoryId() == categoryId) {
                return (UltimateRecyclerView) page;
            }
        }
        return null;
    }

    static int count(UltimateRecyclerView page) {
        // Gives -1 for a page not made yet, so a wait for a count of 0 or 10 cannot pass before
        // the page exists.
        return page == null ? -1 : ((UltimateViewAdapter) page.mRecyclerView.getAdapter()).getAdapterItemCount();
    }

    static List<String> rowTitles(UltimateRecyclerView page) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(page)) {
            // One title per row that Screens.rows returns for the page.
            titles.add(text(row, R.id.tv_post_title));
        }
        return titles;
    }
}
