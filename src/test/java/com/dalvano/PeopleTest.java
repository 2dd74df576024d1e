/*
 * Checks the social lists, namely fans, following, praises received and comments on one's own
 * posts. Each test seeds users and relations on the test server through Accounts, opens a list
 * screen and reads its rows. Users come from user, which signs a numbered phone in and saves a
 * profile; since every sign-in switches the account, the last user made is the one the screens act
 * for. listWith waits until the adapter holds the expected count, and row forces a fixed measure
 * and layout so the ListView creates child views to read. Results of clicks are checked both on
 * screen and through the server's relation lists and profile counts.
 */
package com.dalvano;

import static com.dalvano.Screens.fragment;
import static com.dalvano.Screens.open;
import static com.dalvano.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.dalvano.activity.SubContentActivity;
import com.dalvano.fragment.post.UserDetailsFragment;
import com.dalvano.http.CustomObjectMapper;
import com.dalvano.http.result.HttpResultMyAllPostComments;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Fans, following, follow and unfollow, praises received and comments on my posts. */
@RunWith(AppTestRunner.class)
public class PeopleTest {

    /** Signs a fresh phone (139 09 block t, number i) in and names the user; the caller signs in last. */
    private static int user(int t, int i, String nickname, String intro) {
        // For t=1 and i=2 the number is 13909010002. Each test uses its own t, so tests never
        // share a phone.
        int uid = Accounts.signIn(String.format("13909%02d%04d", t, i));
        // Saves the nickname and intro that the list rows display.
        Accounts.call("POST", "/user/saveProfile",
                "{\"uid\":" + uid + ",\"nickname\":\"" + nickname + "\",\"intro\":\"" + intro + "\"}");
        return uid;
    }

    private static List<Integer> uids(JsonNode page) {
        List<Integer> list = new ArrayList<>();
        for (JsonNode u : page.path("result")) {
            list.add(u.path("uid").asInt());
        }
        return list;
    }

    private static int count(int uid, String field) {
        return Accounts.profile(uid).path(field).asInt();
    }

    private static ListView listWith(SubContentActivity activity, int rows) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Waits on the adapter's count, not on laid-out rows; reaching 51 requires the app to
        // fetch a second page.
        Wait.until(() -> list.getAdapter().getCount() == rows, rows + " rows");
        return list;
    }

    /** The laid-out row at position i. */
    private static View row(ListView list, int i) {
        // An exact 480 by 4000 measure and layout make the list create children for the rows that
        // fit. Children are indexed from the first visible position, so i is shifted by it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void fansListShowsFollowersOpensTheirPageAndFollowsBackOrUnfollowsFromTheRows() {
        int a = user(1, 1, "阿甲", "爱做饭");
        int b = user(1, 2, "阿乙", "爱旅行");
        int me = user(1, 0, "我", "");
        Accounts.follow(a, me);
        Accounts.follow(b, me);
        Accounts.follow(me, a);

        SubContentActivity activity = open(SubContentActivity.ACTION_LIST_FANS);
        ListView list = listWith(activity, 2);
        // B followed me after A and heads the list. Only A's row shows unfollow, because only A is
        // followed by me.
        View rowB = row(list, 0);
        assertEquals("阿乙", text(rowB, R.id.tv_nike_name));
        assertEquals("爱旅行", text(rowB, R.id.tv_description));
        assertTrue(shown(rowB, R.id.btn_follow));
        View rowA = row(list, 1);
        assertEquals("阿甲", text(rowA, R.id.tv_nike_name));
        assertTrue(shown(rowA, R.id.btn_follow_cancel) && !shown(rowA, R.id.btn_follow));

        // Tapping a row opens that user's details page, which loads the nickname asynchronously.
        rowA.performClick();
        Wait.idle();
        Fragment page = fragment(activity);
        assertTrue(page instanceof UserDetailsFragment);
        Wait.until(() -> "阿甲".equals(text(page.getView(), R.id.tv_nike_name)), "A's page");

        // back on the list, its rows are still there and follow back / unfollow change both users' lists and counts
        activity.onBackPressed();
        Wait.idle();
        list = listWith(activity, 2);
        assertEquals("阿乙", text(row(list, 0), R.id.tv_nike_name));
        // Following back switches the row's button to unfollow at once, before the server check
        // below.
        row(list, 0).findViewById(R.id.btn_follow).performClick();   // follow B back
        assertTrue(shown(row(list, 0), R.id.btn_follow_cancel));
        row(list, 1).findViewById(R.id.btn_follow_cancel).performClick();   // stop following A
        // After both clicks the server must show me following only B, B with me as follower, A
        // with no followers, and profile counts matching.
        Wait.until(() -> uids(Accounts.call("GET", "/user/relation/" + me + "/following", null)
                .path("followingPage")).equals(List.of(b)), "me following only B");
        assertTrue(uids(Accounts.call("GET", "/user/relation/" + b + "/follower", null).path("followerPage")).contains(me));
        assertEquals(List.of(), uids(Accounts.call("GET", "/user/relation/" + a + "/follower", null).path("followerPage")));
        assertEquals(1, count(me, "followingCount"));
        assertEquals(1, count(b, "followerCount"));
        assertEquals(0, count(a, "followerCount"));

        SubContentActivity watching = open(SubContentActivity.ACTION_LIST_WATCHING);
        assertEquals("阿乙", text(row(listWith(watching, 1), 0), R.id.tv_nike_name));
    }

    @Test
    public void watchingAndFansListsFetchEveryPage() {
        // one more than the page of 50 the app asks for; their nicknames default to 用户 + phone tail
        List<Integer> followed = new ArrayList<>();
        // Phones 13909020001 to 13909020051 fall in block 2, beside 13909020000, which user(2, 0,
        // ...) creates for me.
        for (int i = 1; i <= 51; i++) {
            followed.add(Accounts.signIn(String.format("1390902%04d", i)));
        }
        int me = user(2, 0, "我", "");
        for (int uid : followed) {
            Accounts.follow(me, uid);
            Accounts.follow(uid, me);
        }

        SubContentActivity activity = open(SubContentActivity.ACTION_LIST_WATCHING);
        ListView list = listWith(activity, 51);
        // newest first: the last one followed heads the first page, the first one is on the second
        View first = row(list, 0);
        assertEquals("用户0051", text(first, R.id.tv_nike_name));
        assertTrue(shown(first, R.id.btn_follow_cancel) && !shown(first, R.id.btn_follow));
        // Scrolls so position 50 is among the laid-out children that row reads.
        list.setSelection(50);
        assertEquals("用户0001", text(row(list, 50), R.id.tv_nike_name));
        // The fans list must also fetch both pages and reach 51 rows.
        listWith(open(SubContentActivity.ACTION_LIST_FANS), 51);
    }

    @Test
    public void commentsPageWithNoListIsEmpty() throws Exception {
        // the mapper reads "" as null
        for (String result : new String[]{"null", "\"\""}) {
            HttpResultMyAllPostComments answer = new CustomObjectMapper().readValue(
                    "{\"comments\":{\"result\":" + result + "}}", HttpResultMyAllPostComments.class);
            // Both a JSON null and an empty string must give an empty, non-null result list.
            assertTrue(answer.getComments().getResult().isEmpty());
        }
    }

    @Test
    public void unfollowingSomeoneAlreadyUnfollowedShowsTheFailure() {
        int a = user(4, 1, "阿戊", "");
        int b = user(4, 2, "阿己", "");
        int me = user(4, 0, "我", "");
        Accounts.follow(me, a);
        Accounts.follow(me, b);

        SubContentActivity activity = open(SubContentActivity.ACTION_LIST_WATCHING);
        ListView list = listWith(activity, 2);
        // meanwhile B was unfollowed from another device
        Accounts.call("DELETE", "/user/relation/" + me + "/follow?followingUid=" + b, null);
        row(list, 0).findViewById(R.id.btn_follow_cancel).performClick();
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null, "the failure toast");
        assertEquals("取消关注失败！尚未关注该用户", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void praisesReceivedListWhoPraisedWhichPost() {
        int a = user(5, 1, "阿庚", "");
        int b = user(5, 2, "阿辛", "");
        int me = user(5, 0, "我", "");
        int p1 = Accounts.newPost(me, "我的早餐");
        int p2 = Accounts.newPost(me, "我的午餐");
        Accounts.call("PUT", "/posts/" + p1 + "/favour/" + a, null);
        Accounts.call("PUT", "/posts/" + p2 + "/favour/" + b, null);
        // My own praise of p2 is left out, so two rows remain. B praised last and comes first.
        Accounts.call("PUT", "/posts/" + p2 + "/favour/" + me, null);

        SubContentActivity activity = open(SubContentActivity.ACTION_LIST_POST_PRAISES);
        ListView list = listWith(activity, 2);
        View first = row(list, 0);
        assertEquals("阿辛", text(first, R.id.tv_nike_name));
        assertEquals("我的午餐", text(first, R.id.tv_post_title));
        assertTrue(text(first, R.id.tv_created_time).length() > 0);
        View second = row(list, 1);
        assertEquals("阿庚", text(second, R.id.tv_nike_name));
        assertEquals("我的早餐", text(second, R.id.tv_post_title));
    }

    @Test
    public void commentsOnMyPostsListTheOthersComments() {
        int a = user(6, 1, "阿壬", "");
        int b = user(6, 2, "阿癸", "");
        int me = user(6, 0, "我", "");
        int p = Accounts.newPost(me, "周末去哪");
        // My own comment is left out, so only A's and B's comments appear, with B's, the newest,
        // first.
        for (int uid : new int[]{a, me, b}) {
            Accounts.call("POST", "/posts/" + p + "/comments", "{\"uid\":" + uid + ",\"content\":\"评论" + uid + "\"}");
        }

        SubContentActivity activity = open(SubContentActivity.ACTION_LIST_POST_COMMENTS);
        ListView list = listWith(activity, 2);
        View first = row(list, 0);
        assertEquals("阿癸", text(first, R.id.tv_nike_name));
        assertEquals("周末去哪", text(first, R.id.tv_post_title));
        assertEquals("评论" + b, text(first, R.id.tv_post_comment_content));
        assertTrue(text(first, R.id.tv_created_time).length() > 0);
        assertEquals("评论" + a, text(row(list, 1), R.id.tv_post_comment_content));
    }
}
