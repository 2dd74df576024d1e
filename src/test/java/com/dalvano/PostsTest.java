/*
 * Robolectric tests drive the post screens of the app and check each outcome both in the views and
 * in the JSON the backend returns through Accounts.call. Most tests sign in with a fresh number
 * from phone(), so accounts and posts made in one test do not meet another's. The helpers
 * launcher() and details() build the launcher or a post's details screen and use Wait.until to
 * block until the first rows load. The tests rely on seeded data: posts 1 to 3, user 101, user
 * 103, and the 热门 and 生活 tabs. Small wrappers hide the REST paths: comment, comments, post and
 * card. The helper row climbs from a found text view up to its whole post item.
 */
package com.dalvano;

import static com.dalvano.Screens.chooseInContextMenu;
import static com.dalvano.Screens.fragment;
import static com.dalvano.Screens.next;
import static com.dalvano.Screens.open;
import static com.dalvano.Screens.pickPicture;
import static com.dalvano.Screens.text;
import static com.dalvano.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dalvano.activity.LauncherActivity;
import com.dalvano.activity.RegisterActivity;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.fragment.post.UserDetailsFragment;
import com.dalvano.fragment.product.ProductDetailFragment;
import com.dalvano.fragment.product.ProductLinkFragment;
import com.dalvano.model.User;
import com.dalvano.pref.UserPref;
import com.dalvano.utils.DESUtil;
import com.dalvano.widget.CheckableImageView;
import com.dalvano.testsupport.Backend;
import com.fasterxml.jackson.databind.JsonNode;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Posts: read, comment, delete a comment, praise, share and report, publish, a user's page. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PostsTest {
    @Test
    public void readPostFromTheList() {
        // Returns only once a known 热门 post is on screen, so the row lookups below can find their
        // titles.
        LauncherActivity launcher = launcher();
        // both posts of 热门 open their own details, with or without pictures
        Intent intent = opened(launcher, "晨跑打卡第30天");
        assertEquals(2, intent.getIntExtra("post_id", 0));
        Intent first = opened(launcher, "周末的手作小课堂");
        assertEquals(1, first.getIntExtra("post_id", 0));

        // The details screen is built from the captured intent itself, as the launcher would start
        // it.
        SubContentActivity details = open(first);
        ListView lv = details.findViewById(R.id.lv_post_details);
        // Rows are the header (title and counts), the body (author, text, pictures) and then the
        // product link. All three must be laid out before any of them is read.
        Wait.until(() -> lv.getChildCount() >= 3, "header, body and product link");
        View header = lv.getChildAt(0);
        View body = lv.getChildAt(1);
        assertEquals("周末的手作小课堂", text(header, R.id.tv_post_title));
        // The counts are compared with what the server reports for post 1, not with fixed numbers.
        // The check therefore holds even if other runs have praised or commented on it.
        assertEquals(post(1, 0).path("favourCount").asText(), ((CheckableImageView) header.findViewById(R.id.tv_favour_count)).getText());
        assertEquals(post(1, 0).path("commentCount").asText(), ((CheckableImageView) header.findViewById(R.id.tv_replay_count)).getText());
        assertEquals("林夏", text(body, R.id.tv_nike_name));
        assertEquals("女", text(body, R.id.tv_factory));
        assertEquals("这周末教大家做陶瓷杯，附上成品和店里同款。", text(body, R.id.tv_post_content));
        ViewGroup pictures = body.findViewById(R.id.layout_post_images);
        assertEquals(2, pictures.getChildCount());
        // Tapping the second picture opens the preview pager with one page per picture, positioned
        // on that picture at index 1.
        pictures.getChildAt(1).findViewById(R.id.iv_attachment).performClick();
        ViewPager viewer = details.findViewById(R.id.image_preview_pager);
        assertTrue(details.findViewById(R.id.layout_image_preview).isShown());
        assertEquals(2, viewer.getAdapter().getCount());
        assertEquals(1, viewer.getCurrentItem());

        // the shop's own product opens its details, another site's link its page
        assertEquals("手工陶瓷杯", text(lv.getChildAt(2), R.id.tv_product_name));
        lv.getChildAt(2).findViewById(R.id.btn_product_detail).performClick();
        Wait.idle();
        assertTrue(fragment(details) instanceof ProductDetailFragment);
        // putExtra changes the captured intent in place. Post 3 links to another site's page
        // rather than a shop product, so the same button opens a different fragment.
        SubContentActivity other = open(intent.putExtra("post_id", 3));
        ListView lv3 = other.findViewById(R.id.lv_post_details);
        Wait.until(() -> lv3.getChildCount() >= 3, "post 3 with its link");
        lv3.getChildAt(2).findViewById(R.id.btn_product_detail).performClick();
        Wait.idle();
        assertTrue(fragment(other) instanceof ProductLinkFragment);
    }

    @Test
    public void commentWithTextEmojiAndPicture() {
        int me = Accounts.signIn(phone());
        int postId = Accounts.newPost(me, "评论用帖");
        // Ten comments by user 103 fill floors 1 to 10, so the comment sent from the screen
        // becomes the 11th.
        for (int i = 1; i <= 10; i++) {
            comment(postId, 103, "第" + i + "条");
        }
        SubContentActivity details = details(postId);
        ListView lv = details.findViewById(R.id.lv_post_details);
        // 12 adapter rows is the header, the body and ten comments. A new post has no product link
        // row.
        Wait.until(() -> lv.getAdapter().getCount() == 12, "ten comments");
        EditText input = details.findViewById(R.id.et_message_content);
        input.setText("好看");
        // The cursor goes after the two typed characters so the emoji is inserted at the end.
        input.setSelection(2);
        details.findViewById(R.id.btn_emoji).performClick();
        // Lets delayed main-looper work run before the emoji pager is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup pager = details.findViewById(R.id.emoji_pager);
        Wait.until(() -> pager.getChildCount() > 0, "the emoji panel");
        GridView emojis = (GridView) pager.getChildAt(0);
        // The first emoji on the first page is inserted. Its exact form is never asserted; the
        // resulting text is captured and compared with what the list and the server show.
        emojis.performItemClick(null, 0, 0);
        String text = input.getText().toString();
        assertTrue(text.length() > 2);
        details.findViewById(R.id.btn_attach).performClick();
        chooseInContextMenu("从相册选择");
        pickPicture(details);

        details.findViewById(R.id.btn_send_message).performClick();
        Wait.until(() -> lv.getAdapter().getCount() == 13, "the new comment");
        // Index 12 is the last row: header, body, ten seeded comments, then ours.
        View row = Screens.row(lv, 12);
        assertEquals(text, text(row, R.id.tv_replay_content));
        assertEquals("11楼", text(row, R.id.tv_post_index));
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.layout_attachments)).getChildCount());
        // Zero-based index 10 is the 11th comment in the server's order, the one just sent.
        JsonNode stored = comments(postId).get(10);
        assertEquals(text, stored.path("content").asText());
        assertEquals(1, stored.path("imageList").size());
    }

    @Test
    public void deleteMyOwnComment() {
        int me = Accounts.signIn(phone());
        int postId = Accounts.newPost(me, "删评用帖");
        // Another user's comment goes in first, so ours is floor 2 and the other is labelled 沙发.
        comment(postId, 103, "路过看看");
        int mine = comment(postId, me, "写错了");
        SubContentActivity details = details(postId);
        ListView lv = details.findViewById(R.id.lv_post_details);
        // Checking the author name as well as the count ensures the comment rows have finished
        // binding before their labels are read.
        Wait.until(() -> lv.getChildCount() == 4 && "陈一".equals(text(lv.getChildAt(2), R.id.tv_nike_name)),
                "two comments with their authors");
        assertEquals("沙发", text(lv.getChildAt(2), R.id.tv_post_index));
        assertEquals("2楼", text(lv.getChildAt(3), R.id.tv_post_index));
        assertEquals("写错了", text(lv.getChildAt(3), R.id.tv_replay_content));
        // only my own comment offers delete
        assertFalse(lv.getChildAt(2).performLongClick());
        assertTrue(lv.getChildAt(3).performLongClick());
        // its menu left unchosen, the attachment menu's 删除 removes only the picture
        Wait.idle();
        // The delete menu is closed without a choice, so nothing is removed yet.
        ShadowDialog.getLatestDialog().dismiss();
        details.findViewById(R.id.btn_attach).performClick();
        chooseInContextMenu("从相册选择");
        pickPicture(details);
        details.findViewById(R.id.btn_attach).performClick();
        // 删除 in the attachment menu drops only the pending picture. The comment list keeps its
        // four rows, as the next assertion checks.
        chooseInContextMenu("删除");
        assertEquals(4, lv.getAdapter().getCount());
        assertTrue(lv.getChildAt(3).performLongClick());
        chooseInContextMenu("删除该回复");
        Wait.until(() -> lv.getChildCount() == 3, "the row to go");
        // The server keeps the comment at index 1 and marks it isDeleted 1 instead of dropping it.
        // The next line checks that it is the one we wrote.
        Wait.until(() -> comments(postId).get(1).path("isDeleted").asInt() == 1, "the server to delete it");
        assertEquals(mine, comments(postId).get(1).path("commentId").asInt());
        // a comment's avatar opens its author's page
        lv.getChildAt(2).findViewById(R.id.iv_portrait).performClick();
        Wait.idle();
        assertTrue(fragment(details) instanceof UserDetailsFragment);
    }

    @Test
    public void praiseInTheListAndInTheDetails() {
        // Two accounts are used. The first authors both posts. The second signs in afterwards, and
        // the server checks below are made as that account, so the praise comes from someone other
        // than the author.
        int author = Accounts.signIn(phone());
        int inList = Accounts.newPost(author, "列表点赞");
        int inDetails = Accounts.newPost(author, "详情点赞");
        int me = Accounts.signIn(phone());
        LauncherActivity launcher = launcher();
        showCategory(launcher, "生活");
        Wait.until(() -> withText(launcher, "列表点赞") != null, "the post in 生活");
        View row = row(withText(launcher, "列表点赞"));
        row.findViewById(R.id.iv_praise).performClick();
        // The count in the list row updates as soon as the icon is tapped, before the server has
        // answered.
        assertEquals("1", text(row, R.id.tv_praise_count));
        Wait.until(() -> post(inList, me).path("favourCount").asInt() == 1, "the praise on the server");
        // Asking as me returns my own isFavour flag along with the shared count.
        assertEquals(1, post(inList, me).path("isFavour").asInt());

        SubContentActivity details = details(inDetails);
        ListView lv = details.findViewById(R.id.lv_post_details);
        CheckableImageView count = lv.getChildAt(0).findViewById(R.id.tv_favour_count);
        // A freshly created post starts with zero praise.
        assertEquals("0", count.getText());
        count.performClick();
        assertEquals("1", count.getText());
        Wait.until(() -> post(inDetails, me).path("isFavour").asInt() == 1, "the praise on the server");
        assertEquals(1, post(inDetails, me).path("favourCount").asInt());
    }

    @Test
    public void shareToFourPlatformsAndReport() throws Exception {
        int me = Accounts.signIn(phone());
        SubContentActivity details = details(1);
        // Expected share link: the configured share URL followed by post id 1 encrypted with the
        // app's key string.
        String link = details.getString(R.string.post_share_url)
                + DESUtil.encrypt("1", details.getString(R.string.encrypt_key));
        int[] buttons = {R.id.btn_shared_qq, R.id.btn_shared_qz, R.id.btn_shared_wx, R.id.btn_shared_wxq};
        Class<?>[] kinds = {QQShareContent.class, QZoneShareContent.class, WeiXinShareContent.class, CircleShareContent.class};
        for (int i = 0; i < buttons.length; i++) {
            // The dialog is opened again each round because completing a share closes it.
            AlertDialog dialog = openShareDialog(details);
            dialog.findViewById(buttons[i]).performClick();
            Wait.until(() -> !dialog.isShowing(), "the share to complete");
            assertEquals("分享成功.", ShadowToast.getTextOfLatestToast());
            // The share service keeps the last content it sent in its private mShareContent field.
            // Reading that field by reflection shows what each platform received.
            BaseShareContent shared = ReflectionHelpers.getField(
                    UMServiceFactory.getUMSocialService("com.umeng.share"), "mShareContent");
            assertEquals(kinds[i], shared.getClass());
            assertEquals(link, shared.getTargetUrl());
            assertEquals("周末的手作小课堂", shared.getTitle());
            // The shared image is the post's first picture.
            assertTrue(shared.getShareMedia().getUrl().endsWith("/img/post1.png"));
        }
        AlertDialog dialog = openShareDialog(details);
        // Reporting shows its toast and closes the dialog at once. Only the server side has to be
        // awaited.
        dialog.findViewById(R.id.btn_shared_inform).performClick();
        assertEquals("举报成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        Wait.until(() -> Backend.server().reported(1, me), "the report on the server");
    }

    @Test
    public void publishAPostWithPictures() {
        int me = Accounts.signIn(phone());
        LauncherActivity launcher = launcher();
        showCategory(launcher, "生活");
        // In the 生活 tab, the navigation button starts post creation for a result.
        launcher.findViewById(R.id.iv_navigation_next).performClick();
        ShadowActivity.IntentForResult request = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals("create_post", request.intent.getAction());
        // 生活 is sent as category 2.
        assertEquals(2, request.intent.getIntExtra("category_id", 0));

        SubContentActivity create = open(request.intent);
        // Adding the uid makes the title unique across runs, so the list lookup below finds this
        // post alone.
        String title = "新帖" + me;
        ((EditText) create.findViewById(R.id.et_post_title)).setText(title);
        ((EditText) create.findViewById(R.id.et_post_content)).setText("两张图");
        for (int i = 0; i < 2; i++) {
            create.findViewById(R.id.iv_add_image).performClick();
            chooseInContextMenu("从相册选择");
            pickPicture(create);
        }
        create.findViewById(R.id.tv_navigation_next).performClick();
        Wait.until(create::isFinishing, "the post to be published");
        // 3000 is the result code the creation screen sets when it finishes after publishing.
        assertEquals(3000, shadowOf(create).getResultCode());
        // The account is fresh, so the first entry of its posts is the one just published.
        JsonNode stored = Accounts.call("GET", "/posts/" + me, null).path("postsPage").path("result").get(0);
        assertEquals(title, stored.path("title").asText());
        assertEquals(2, stored.path("attachments").size());

        // Handing the result back to the launcher makes it reload the list, and the new post
        // should then appear first.
        shadowOf(launcher).receiveResult(request.intent, 3000, null);
        Wait.until(() -> withText(launcher, title) != null, "the new post in the list");
        View row = row(withText(launcher, title));
        assertEquals(0, ((RecyclerView) row.getParent()).getChildAdapterPosition(row));
    }

    @Test
    public void userPageFromAnAvatarWithFollow() {
        int me = Accounts.signIn(phone());
        LauncherActivity launcher = launcher();
        // The avatar on post 1's row opens its author's page. The started intent carries user id
        // 101.
        row(withText(launcher, "周末的手作小课堂")).findViewById(R.id.iv_portrait).performClick();
        Intent intent = next(launcher, "user_details");
        assertEquals(101, intent.getIntExtra("user_id", 0));
        SubContentActivity page = open(intent);
        // The card fields and both of the user's posts load separately, so the wait covers all
        // three.
        Wait.until(() -> withText(page, "旧物改造：玻璃瓶台灯") != null && withText(page, "周末的手作小课堂") != null
                && "设计工作室".equals(text(page, R.id.tv_district)), "card and posts");
        assertEquals("林夏", text(page, R.id.tv_nike_name));
        assertEquals("喜欢手作和旅行", text(page, R.id.tv_description));
        // Once the user's posts have loaded, a posts timestamp is stored on the cached user 101.
        Wait.until(() -> User.getUser(101).getPostsTimeStamp() > 0, "the stored user's posts time");

        // The follow and unfollow buttons swap as soon as they are tapped. The server state is
        // then awaited through the card as seen by me.
        page.findViewById(R.id.btn_follow).performClick();
        assertTrue(page.findViewById(R.id.btn_follow_cancel).isShown());
        Wait.until(() -> card(101, me).path("isFollowing").asInt() == 1, "the follow on the server");
        page.findViewById(R.id.btn_follow_cancel).performClick();
        assertTrue(page.findViewById(R.id.btn_follow).isShown());
        Wait.until(() -> card(101, me).path("isFollowing").asInt() == 0, "the unfollow on the server");
    }

    @Test
    public void commentSignedOutOrEmptyIsNotSent() {
        int author = Accounts.signIn(phone());
        int postId = Accounts.newPost(author, "空评用帖");
        // Clearing the stored preferences signs the app out while the backend account remains.
        UserPref.getUserPref().clear();
        SubContentActivity details = details(postId);
        EditText input = details.findViewById(R.id.et_message_content);
        input.setText("你好");
        details.findViewById(R.id.btn_send_message).performClick();
        // Sending while signed out opens the register screen and keeps the typed text.
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertEquals("你好", input.getText().toString());

        Accounts.signIn(phone());
        input.setText("");
        // An empty message is not sent. Only the next message reaches the server, so exactly one
        // comment is stored.
        details.findViewById(R.id.btn_send_message).performClick();
        input.setText("补一句");
        details.findViewById(R.id.btn_send_message).performClick();
        Wait.until(() -> comments(postId).size() > 0, "the comment");
        assertEquals(1, comments(postId).size());
        assertEquals("补一句", comments(postId).get(0).path("content").asText());
    }

    // ------------------------------------------------------------------ helpers

    /** A phone number no other test uses. */
    private static String phone() {
        // Builds 139 plus eight digits from the microsecond clock modulo 100,000,000. For example,
        // a nanoTime of 12_345_678_901_234 gives 12_345_678_901 microseconds, then 45_678_901,
        // then "13945678901".
        return String.format("139%08d", (System.nanoTime() / 1000) % 100_000_000);
    }

    private static LauncherActivity launcher() {
        // setup() runs the launcher through create, start, resume and becoming visible.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Wait.until(() -> withText(launcher, "晨跑打卡第30天") != null, "posts of 热门");
        return launcher;
    }

    private static SubContentActivity details(int postId) {
        // Opens details straight from a post_details intent, the same action the list rows start.
        SubContentActivity details = open(new Intent().setAction("post_details").putExtra("post_id", postId));
        ListView lv = details.findViewById(R.id.lv_post_details);
        // At least the header and body rows must be present; pictures, links and comments may
        // still be loading.
        Wait.until(() -> lv.getChildCount() >= 2, "the post");
        return details;
    }

    private static Intent opened(Activity launcher, String title) {
        // The row found is the whole post item containing the title, so the click lands on the
        // item's own handler.
        row(withText(launcher, title)).performClick();
        return next(launcher, "post_details");
    }

    private static void showCategory(LauncherActivity launcher, String name) {
        Wait.until(() -> withText(launcher, name) != null, "the tab " + name);
        ((View) withText(launcher, name).getParent()).performClick();
        Wait.idle();
    }

    private static AlertDialog openShareDialog(SubContentActivity details) {
        // On a post's details, the navigation next button opens the share dialog. The newest
        // dialog is that one.
        details.findViewById(R.id.tv_navigation_next).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static int comment(int postId, int uid, String content) {
        // Content is pasted into the JSON unescaped, so it must not contain quotes or backslashes.
        // The id of the new comment is returned.
        return Accounts.call("POST", "/posts/" + postId + "/comments", "{\"uid\":" + uid + ",\"content\":\""
                + content + "\"}").path("commentId").asInt();
    }

    private static JsonNode comments(int postId) {
        // A page size of 50 returns every comment these tests create on one page, including those
        // marked deleted.
        return Accounts.call("GET", "/posts/" + postId + "/comments?pageSize=50", null).path("comments").path("result");
    }

    private static JsonNode post(int postId, int uid) {
        // The uid in the path makes the server return that user's own flags, such as isFavour.
        return Accounts.call("GET", "/posts/" + postId + "/" + uid, null).path("post");
    }

    private static JsonNode card(int uid, int fromUid) {
        // fromUid makes isFollowing describe whether that viewer follows uid.
        return Accounts.call("GET", "/user/" + uid + "/card?fromUid=" + fromUid, null).path("userProfile");
    }

    private static View row(View v) {
        // The start view must lie inside a post item. Otherwise the climb reaches a parent that is
        // not a View, and the cast fails.
        while (v.getId() != R.id.layout_post_item) {
            v = (View) v.getParent();
        }
        return v;
    }
}
