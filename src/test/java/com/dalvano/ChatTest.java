/*
 * Tests the app's chat features under Robolectric against the in-process backend that
 * AppTestRunner starts. Accounts are created with Accounts.signIn, which returns the user id.
 * Other users' messages are injected by posting to the server's /im/message endpoint with their
 * own tokens (send, sendText). What each user actually received is read back from /im/messages as
 * one text line per message (inbox). The screens are driven by clicks, and each test waits on
 * screen or server state through Wait.until. Every launcher made through launcher() is kept in
 * launchers so that logout can take any that are still subscribed off the default EventBus.
 */
package com.dalvano;

import static com.dalvano.Screens.chooseInContextMenu;
import static com.dalvano.Screens.container;
import static com.dalvano.Screens.fragment;
import static com.dalvano.Screens.next;
import static com.dalvano.Screens.open;
import static com.dalvano.Screens.pickPicture;
import static com.dalvano.Screens.row;
import static com.dalvano.Screens.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvano.activity.LauncherActivity;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.fragment.chat.ChatFragment;
import com.dalvano.fragment.chat.MyConversationListFragment;
import com.dalvano.fragment.post.UserDetailsFragment;
import com.dalvano.fragment.product.ProductDetailFragment;
import com.dalvano.jobs.UserInfoJob;
import com.dalvano.model.Product;
import com.dalvano.model.User;
import com.dalvano.pref.SettingsPref;
import com.dalvano.pref.UserPref;
import com.dalvano.rongim.msg.MessageTarget;
import com.dalvano.rongim.msg.ProductMessage;
import com.dalvano.testsupport.Backend;
import com.dalvano.utils.TimeUtils;
import com.dalvano.widget.RemovableAdapter;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.message.TextMessage;

/** Chat: IM sign-in, receiving, conversation list, chat rooms, chat screen, customer service, sharing a product. */
@RunWith(AppTestRunner.class)
public class ChatTest {
    /**
     * Every LauncherActivity built through launcher(); logout walks this list after each test.
     */
    private final List<LauncherActivity> launchers = new ArrayList<>();
    /**
     * The user id of the account this test runs as. It is set by signedIn or assigned directly,
     * and the lambdas and helpers read it long after it is assigned.
     */
    private int me;

    /**
     * The shadow media player has to be given media info for a data source before it can play it:
     * here 500 ms of length and no preparation delay, registered under the default notification
     * URI.
     */
    @Before
    public void notificationSound() {
        // the phone's default notification sound, which the ringtone in the foreground plays
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void logout() {
        // Ends the IM session of this test's user before the next test signs in a different
        // account.
        RongIM.getInstance().logout();
        // a launcher stays subscribed until its first token: no later test may reach it
        for (LauncherActivity launcher : launchers) {
            if (EventBus.getDefault().isRegistered(launcher)) {
                EventBus.getDefault().unregister(launcher);
            }
        }
    }

    @Test
    public void imSignInWhenTheTokenArrivesOrStoredAtStartRefusesWrongOne() {
        // This account exists only so it can send the product message later; this test's own user
        // signs in without a stored IM token.
        int other = Accounts.signIn("13912100011");
        me = Accounts.signIn("13912000001");
        // the token arrives after sign-in (the register screen asks for it) while the launcher waits
        LauncherActivity waiting = launcher();
        // The launcher built just before this has no token; asking for one now makes the
        // connection happen while that launcher is already waiting.
        UserInfoJob.requestImToken();
        Wait.until(() -> connected(waiting), "connected when the token arrived");

        // later starts: a wrong stored token is refused and a new one asked for, the stored token connects
        String token = UserPref.getUserPref().getImToken();
        // A stored token the server refuses makes the next launcher fetch a new token instead of
        // failing to connect.
        UserPref.getUserPref().setUserInfo("im_token", "wrong-token");
        LauncherActivity refused = launcher();
        Wait.until(() -> connected(refused), "connected with the token asked for after the wrong one");
        assertEquals(token, UserPref.getUserPref().getImToken());
        LauncherActivity atStart = launcher();
        Wait.until(() -> connected(atStart), "connected with the stored token");

        // ProductMessage is registered and the launcher listens: another user's product reaches the badge
        send(other, "PRIVATE", me, "ProductMessage", "{\"productId\":201}".getBytes(StandardCharsets.UTF_8));
        Wait.until(() -> badge(atStart).equals("1"), "unread badge");
        // A fresh launcher reads the unread count again after connecting, so the badge survives a
        // restart.
        LauncherActivity restarted = launcher();
        Wait.until(() -> connected(restarted), "connected again");
        assertEquals("1", badge(restarted));

        // a launcher started with the stored token lets go of the event bus when destroyed
        ActivityController<LauncherActivity> destroyed = Robolectric.buildActivity(LauncherActivity.class).setup();
        destroyed.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(destroyed.get()));
    }

    @Test
    public void receivingReachesBadgeOpenChatAndNotifiesInBackground() {
        int other = Accounts.signIn("13912100021");
        LauncherActivity launcher = signedIn("13912000002");
        // With this setting off, the notification asserted below would not appear.
        SettingsPref.getSettingsPref().setSettings("CHAT_NOTIFICATIONS", true);
        // Reports the app's own process as IMPORTANCE_CACHED, so the app looks as if it is in the
        // background when the message arrives.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                launcher.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(launcher.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));

        sendText(other, "PRIVATE", me, "hello");
        // The sender's profile was never stored on this device, so the condition also waits for
        // the app to fetch it; chatWith below needs it.
        Wait.until(() -> badge(launcher).equals("1") && User.getUser(other) != null, "badge and the unknown sender's profile");
        assertEquals("你收到了新的聊天消息!", shadowOf(shadowOf(launcher.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0)).getContentText());

        // With the chat open, the second message is shown in the list, and the badge still counts
        // both messages (2).
        SubContentActivity chat = chatWith(other);
        sendText(other, "PRIVATE", me, "again");
        Wait.until(() -> texts(chat).equals(asList("hello", "again")) && badge(launcher).equals("2"), "both in the open chat");
    }

    @Test
    public void conversationListServiceRowFirstTapClearsUnreadLongPressDeletes() {
        int a = Accounts.signIn("13912100031");
        int b = Accounts.signIn("13912100032");
        LauncherActivity launcher = signedIn("13912000003");
        sendText(a, "PRIVATE", me, "from a");
        // Id 100 is the account these tests use for customer service; its conversation type is
        // CUSTOMER_SERVICE rather than PRIVATE.
        sendText(100, "CUSTOMER_SERVICE", me, "welcome");
        Wait.until(() -> badge(launcher).equals("2") && User.getUser(a) != null, "two messages");
        launcher.findViewById(R.id.tab_conversation).performClick();
        Wait.idle();
        // Taking the view down and making it again checks that the re-made list still loads and
        // reloads; the list is looked up only after this, so it is the new view's list.
        reshow(launcher, container(launcher)); // its view made again, the fragment kept
        ListView list = launcher.findViewById(R.id.list);

        // a message while the list is shown reloads it; the service's conversation stays in the first row only
        sendText(b, "PRIVATE", me, "from b");
        Wait.until(() -> badge(launcher).equals("3"), "third message");
        // Order after the third message: the service's row first, then b (newest), then a.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(asList("客服小助手", "welcome", "1"), texts(row(list, 0), R.id.tv_nike_name, R.id.tv_description, R.id.tv_popup_num));
        assertEquals(asList("from b", "1"), texts(row(list, 1), R.id.tv_description, R.id.tv_popup_num));
        View rowA = row(list, 2);
        assertEquals(asList("用户0031", "from a", "1"), texts(rowA, R.id.tv_nike_name, R.id.tv_description, R.id.tv_popup_num));
        assertFalse(text(rowA, R.id.tv_created_time).isEmpty());

        // a tap opens the chat and clears its unread count; a long press deletes a conversation
        list.performItemClick(rowA, 2, 0);
        assertEquals("" + a, ((MessageTarget) next(launcher, SubContentActivity.class.getName()).getParcelableExtra("chat_target")).getTargetId());
        Wait.until(() -> badge(launcher).equals("2"), "unread count cleared");
        // The service's row behaves the same way: target "100", and the badge drops to 1.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("100", ((MessageTarget) next(launcher, SubContentActivity.class.getName()).getParcelableExtra("chat_target")).getTargetId());
        Wait.until(() -> badge(launcher).equals("1"), "the service's unread count cleared");
        // Position 1 is b's conversation. After it is deleted, a's conversation moves up into row
        // 1.
        longPressDelete(list, 1);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("from a", text(row(list, 1), R.id.tv_description));
    }

    @Test
    public void chatRoomsListJoinMessagesReachMembersDeleteQuits() {
        int a = Accounts.signIn("13912100041");
        int b = Accounts.signIn("13912100042");
        LauncherActivity launcher = signedIn("13912000004");
        // Both members join room 2 directly on the server, so the app only sees them through the
        // messages they receive.
        Accounts.call("POST", "/im/chatroom/join?roomId=2&token=" + token(a), "{}");
        Accounts.call("POST", "/im/chatroom/join?roomId=2&token=" + token(b), "{}");
        // Index 1 in the room list is the room with id 2, as the expected inbox line below shows
        // with target 2.
        SubContentActivity chat = enterRoom(launcher, 1);
        type(chat, "hello room " + me);
        String line = me + ">2 RC:TxtMsg hello room " + me + "\n";
        // Sending is checked at the server: every member's inbox must hold the room line from this
        // test's user.
        Wait.until(() -> inbox(a).contains(line) && inbox(b).contains(line), "the message at every member");
        sendText(a, "CHATROOM", 2, "hi from a");
        Wait.until(() -> texts(chat).equals(asList("hello room " + me, "hi from a")), "the member's message");

        // the room in the Conversation tab; a long press quits it and deletes the conversation
        ListView list = launcher.findViewById(R.id.list);
        assertEquals(asList("生活闲谈", "hi from a"), texts(row(list, 1), R.id.tv_nike_name, R.id.tv_description));
        longPressDelete(list, 1);
        // Deleting a room quits it first, so the row count is waited on instead of being asserted
        // right away.
        Wait.until(() -> list.getAdapter().getCount() == 1, "room deleted");
        sendText(a, "CHATROOM", 2, "after quit");
        // sendText returns only after the server call, so the inbox can be read at once; the
        // message sent after quitting must not have reached this user.
        assertFalse(inbox(me).contains("after quit"));
    }

    @Test
    public void chatScreenHistoryTimeLabelsEmojiTextAvatarAndProduct() {
        int other = Accounts.signIn("13912100051");
        LauncherActivity launcher = signedIn("13912000005");
        // ProductMessage.obtain below needs product 201 to be stored locally already.
        Wait.until(() -> Product.getProduct(201) != null, "the day's product stored");
        long first = sendText(other, "PRIVATE", me, "first");
        // Moves the server clock 61 s, so the second message is far enough from the first to get
        // its own time label.
        Backend.server().advanceClock(61_000);
        long second = send(other, "PRIVATE", me, "ProductMessage", ProductMessage.obtain(Product.getProduct(201)).encode());
        Wait.until(() -> badge(launcher).equals("2") && User.getUser(other) != null, "two messages");
        SubContentActivity chat = chatWith(other);
        ListView lv = chat.findViewById(R.id.lv_chat);

        // the last messages; a message far from the one before is labelled with its own time
        assertEquals(asList("first", null), texts(chat));
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.tv_msg_time).getVisibility());
        assertEquals(asList(TimeUtils.toDetails(chat.getResources(), second), "手工陶瓷杯"),
                texts(row(lv, 1), R.id.tv_msg_time, R.id.tv_product_name));
        // Makes sure the two formatted times really differ, so the label assertion above is not
        // comparing two equal strings.
        assertFalse(TimeUtils.toDetails(chat.getResources(), first).equals(TimeUtils.toDetails(chat.getResources(), second)));

        // text with an emoji from the panel, shown as a picture
        chat.findViewById(R.id.btn_emoji).performClick();
        // Gives the emoji panel 100 ms of main-looper time to lay out its pager before the first
        // grid page is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        GridView page = (GridView) ((ViewPager) chat.findViewById(R.id.emoji_pager)).getChildAt(0);
        // After "hi " is typed, the first emoji cell is tapped before send, so the emoji lands at
        // the cursor that type placed at the end of the text.
        type(chat, "hi ", () -> page.performItemClick(null, 0, 0));
        // The expected text is "hi " followed by the code point at index 0 of R.array.emoji_code,
        // built with the String(int[] codePoints, offset, count) constructor.
        String sent = "hi " + new String(chat.getResources().getIntArray(R.array.emoji_code), 0, 1);
        // In a receiver's inbox, a private message's target reads as the sender's own id, as the
        // expected lines in these tests show.
        Wait.until(() -> inbox(other).contains(me + ">" + me + " RC:TxtMsg " + sent + "\n"), "the text at the other user");
        TextView bubble = row(lv, 2).findViewById(R.id.tv_msg_content);
        assertEquals(sent, bubble.getText().toString());
        // The emoji is shown as a picture: exactly one ImageSpan lies over the sent text.
        assertEquals(1, ((Spanned) bubble.getText()).getSpans(0, sent.length(), ImageSpan.class).length);
        assertEquals(View.GONE, row(lv, 2).findViewById(R.id.tv_msg_time).getVisibility());

        // the other user's avatar opens their page, the product bubble that product
        row(lv, 0).findViewById(R.id.iv_portrait).performClick();
        Wait.idle();
        assertTrue(fragment(chat) instanceof UserDetailsFragment);
        chat.onBackPressed();
        Wait.idle();
        // The list is looked up again because going back re-made the chat's views.
        row(chat.findViewById(R.id.lv_chat), 1).findViewById(R.id.layout_msg_body_product).performClick();
        Wait.idle();
        assertTrue(fragment(chat) instanceof ProductDetailFragment);
        assertEquals("手工陶瓷杯", text(chat.findViewById(R.id.layout_fragment), R.id.tv_product_name));
    }

    @Test
    public void chatScreenSendsPicturesFromGalleryAndCamera() throws IOException {
        int other = Accounts.signIn("13912100061");
        signedIn("13912000006");
        // The message makes the app fetch the other user's profile, which chatWith needs in order
        // to build its MessageTarget.
        sendText(other, "PRIVATE", me, "send me a picture");
        Wait.until(() -> User.getUser(other) != null, "the other user's profile");
        SubContentActivity chat = chatWith(other);

        attach(chat, "从相册选择");
        pickPicture(chat);
        Intent camera = attach(chat, "拍照");
        // Does what a camera app would: writes a picture to the EXTRA_OUTPUT URI of the request,
        // then returns RESULT_OK on the next line.
        writePicture(chat.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);

        // Splitting on the marker gives three parts only when it occurs exactly twice, that is,
        // when both pictures arrived.
        Wait.until(() -> inbox(other).split(me + ">" + me + " RC:ImgMsg").length == 3, "both pictures at the other user");
        assertEquals(3, texts(chat).size());
        for (int i = 1; i <= 2; i++) {
            View picture = row(chat.findViewById(R.id.lv_chat), i).findViewById(R.id.layout_msg_body_image);
            // The bubble's tag holds the uploaded picture's reference, and that reference has to
            // appear in what the other user received.
            assertTrue(inbox(other).contains(picture.getTag().toString())); // the full picture, uploaded
            picture.performClick();
            assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_image_preview).getVisibility());
        }
    }

    @Test
    public void customerServiceFromProductDetailsAndSettings() {
        signedIn("13912000007");
        // Deleting the stored profile checks that chat still works and sends while the user's own
        // profile is missing.
        User.getUser(me).delete(); // the own profile not stored yet: own messages without avatar
        SubContentActivity details = open(new Intent().setAction("goods_details").putExtra("goods_id", 201));
        // The customer-service button opens the chat inside the same SubContentActivity, so the
        // text is typed on details.
        details.findViewById(R.id.btn_customer_service).performClick();
        Wait.idle();
        type(details, "where is my cup");
        // A second way into the same service conversation: the report button in settings.
        SubContentActivity settings = open(new Intent().setAction("settings"));
        settings.findViewById(R.id.btn_report).performClick();
        Wait.idle();
        assertEquals("客服小助手", text(settings, R.id.page_name));
        type(settings, "a report");
        String from = me + ">" + me + " RC:TxtMsg ";
        Wait.until(() -> inbox(100).contains(from + "where is my cup\n") && inbox(100).contains(from + "a report\n"), "both at the service");

        sendText(100, "CUSTOMER_SERVICE", me, "we are on it");
        // Both ways in lead to one conversation, so the settings chat shows the text typed from
        // product details as well.
        Wait.until(() -> texts(settings).equals(asList("where is my cup", "a report", "we are on it")), "the answer");
    }

    @Test
    public void shareProductToFollowedUserOpensChatWithProductBubble() {
        int other = Accounts.signIn("13912100081");
        LauncherActivity launcher = signedIn("13912000008");
        // Only followed users are offered in the share list, so other has to be followed first.
        Accounts.follow(me, other);
        // Sending in room index 0 stores that room as a conversation, so it can be offered as a
        // share target.
        type(enterRoom(launcher, 0), "hello");
        Wait.until(() -> Product.getProduct(201) != null, "the day's product stored");

        SubContentActivity details = open(new Intent().setAction("goods_details").putExtra("goods_id", 201));
        // The title bar's next button opens the share dialog, and its message button opens the
        // list of targets.
        details.findViewById(R.id.tv_navigation_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_shared_msg).performClick();
        Wait.idle();
        ListView list = details.findViewById(R.id.list);
        // Four rows; the room and the followed user sit at rows 1 and 3, as the two assertions
        // that follow check.
        Wait.until(() -> list.getAdapter().getCount() == 4, "my chat room and the user I follow");
        assertEquals("新品交流", text(row(list, 1), R.id.tv_nike_name));
        assertEquals("用户0081", text(row(list, 3), R.id.tv_nike_name));

        list.performItemClick(row(list, 3), 3, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(asList("用户0081", "手工陶瓷杯"), texts(confirm.getWindow().getDecorView(), R.id.dialog_share_target, R.id.tv_product_name));
        confirm.findViewById(R.id.btn_share).performClick();
        Wait.idle();
        // Confirming the share turns the details activity into the chat with the chosen user,
        // which holds the product bubble.
        assertEquals("用户0081", text(details, R.id.page_name));
        assertEquals("手工陶瓷杯", text(row(details.findViewById(R.id.lv_chat), 0), R.id.tv_product_name));
        String from = me + ">" + me + " ProductMessage ";
        Wait.until(() -> inbox(other).contains(from), "the product at the other user");
        // Inbox shows non-text content as UTF-8, so the part after the marker, up to the line's
        // end, is turned back into bytes to decode the ProductMessage.
        ProductMessage got = new ProductMessage(inbox(other).split(from)[1].split("\n")[0].getBytes(StandardCharsets.UTF_8));
        Product cup = Product.getProduct(201);
        assertEquals(asList("手工陶瓷杯", cup.getPrice(), cup.getImage()), asList(got.getProductName(), got.getPrice(), got.getImageUrl()));
    }

    @Test
    public void shareListOffersNoRoomThatIsNotStoredHere() {
        int other = Accounts.signIn("13912100111");
        LauncherActivity launcher = signedIn("13912000011");
        // Room 2 is joined only on the server, so this device has the room's conversation from its
        // messages but no stored room.
        Accounts.call("POST", "/im/chatroom/join?roomId=2&token=" + token(me), "{}"); // joined on another phone
        sendText(other, "CHATROOM", 2, "hi");
        Wait.until(() -> badge(launcher).equals("1") && Product.getProduct(201) != null, "the room's message, the day's product");

        SubContentActivity details = open(new Intent().setAction("goods_details").putExtra("goods_id", 201));
        details.findViewById(R.id.tv_navigation_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_shared_msg).performClick();
        Wait.idle();
        Dialog pick = ShadowDialog.getLatestDialog();
        ListView list = details.findViewById(R.id.list);
        list.performItemClick(row(list, 1), 1, 0);
        // Tapping the room that is not stored opens no confirm dialog: the latest dialog is still
        // the pick dialog.
        assertEquals(pick, ShadowDialog.getLatestDialog());
    }

    @Test
    public void joiningARoomFailsWithoutImConnectionStaysOnTheList() {
        // No IM token is stored here, so IM never connects and joining a room has to fail.
        me = Accounts.signIn("13912000009"); // no IM token yet
        SubContentActivity rooms = enterRoom(launcher(), 1);
        // enterRoom also accepts a toast as its end, so the refusal shows up as the list staying
        // and the toast's text.
        assertFalse(fragment(rooms) instanceof ChatFragment);
        assertEquals("加入聊天室失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherConversationListShownAgainListsOnlyPrivateAndRooms() {
        int a = Accounts.signIn("13912100101");
        LauncherActivity launcher = signedIn("13912000010");
        // Puts a new MyConversationListFragment in the container and re-makes its view, so the
        // list shown is that fragment's list after being shown again.
        MyConversationListFragment mine = new MyConversationListFragment();
        launcher.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mine).commit();
        reshow(launcher, mine);
        sendText(a, "PRIVATE", me, "from a");
        sendText(100, "CUSTOMER_SERVICE", me, "welcome");
        Wait.until(() -> badge(launcher).equals("2"), "two messages");
        ListView list = mine.getView().findViewById(R.id.list);
        // The service's row and a's make two rows; other conversation types are not listed here.
        assertEquals(2, list.getAdapter().getCount()); // the service's row and a's
        assertEquals("from a", text(row(list, 1), R.id.tv_description));
    }

    @Test
    public void conversationRowSlidesOnlyWhenDraggedRightEachRowItself() {
        View[] rows = new View[2];
        // An anonymous subclass's initializer makes two plain views removable through
        // makeItRemovable; the adapter itself is built with null and 0 arguments and is not used
        // after that.
        new RemovableAdapter(RuntimeEnvironment.getApplication(), null, 0, null, null) {
            {
                rows[0] = makeItRemovable(new View(RuntimeEnvironment.getApplication()));
                rows[1] = makeItRemovable(new View(RuntimeEnvironment.getApplication()));
            }
        };
        for (View row : rows) {
            // Each row is laid out 200 px wide, and a completed slide moves it by that width.
            row.layout(0, 0, 200, 50);
        }
        // A drag of 10 right and 100 up moves the row no further than x = 0.
        drag(rows[0], 10, -100); // upward
        assertEquals(0, rows[0].getX(), 0);
        // Each row is dragged 100 right by itself, and each ends at x = 200 within 1 px, so a
        // slide on one row does not depend on the other.
        drag(rows[0], 100, 0);
        drag(rows[1], 100, 0);
        assertEquals(200, rows[0].getX(), 1);
        assertEquals(200, rows[1].getX(), 1);
    }

    // ---------------------------------------------------------------- helpers

    /** Signs a new phone in with its IM token stored; the launcher connected and the own profile stored. */
    private LauncherActivity signedIn(String phone) {
        // Unlike the first test, the token is stored before the launcher is built, so the launcher
        // connects with the stored token at start.
        me = Accounts.signIn(phone);
        UserPref.getUserPref().setUserInfo("im_token", token(me));
        LauncherActivity launcher = launcher();
        Wait.until(() -> connected(launcher) && User.getUser(me) != null, "connected, own profile stored");
        return launcher;
    }

    private LauncherActivity launcher() {
        // setup() takes the activity through create, start and resume before it is returned and
        // listed for logout.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launchers.add(launcher);
        return launcher;
    }

    /** Opens the chat-room list (both rooms shown) from the Conversation tab's title button, taps a room and waits for its chat or a refusal. */
    private static SubContentActivity enterRoom(LauncherActivity launcher, int index) {
        // The chat-room list is reached from the Conversation tab's title button, so that tab is
        // opened first.
        launcher.findViewById(R.id.tab_conversation).performClick();
        Wait.idle();
        launcher.findViewById(R.id.iv_navigation_next).performClick();
        SubContentActivity rooms = open(next(launcher, SubContentActivity.class.getName()));
        ListView lv = rooms.findViewById(R.id.lv_chat_room);
        // The adapter may not be set yet, so it is null-checked before its count.
        Wait.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, "the chat rooms");
        assertEquals(asList("新品交流", "聊聊最近的新品"), texts(row(lv, 0), R.id.tv_nike_name, R.id.tv_description));
        assertEquals(asList("生活闲谈", "分享日常的小事"), texts(row(lv, 1), R.id.tv_nike_name, R.id.tv_description));
        lv.performItemClick(row(lv, index), index, 0);
        // Any toast counts as a refusal here, so a toast left over from earlier in the same test
        // would end the wait early.
        Wait.until(() -> fragment(rooms) instanceof ChatFragment || ShadowToast.shownToastCount() > 0, "the room joined or refused");
        return rooms;
    }

    private static SubContentActivity chatWith(int uid) {
        return open(new Intent().setAction("start_chat").putExtra("chat_target", MessageTarget.create(User.getUser(uid))));
    }

    /** Types the text into the chat's input bar, runs the further input steps and taps send. */
    private static void type(Activity chat, String text, Runnable... more) {
        EditText input = chat.findViewById(R.id.et_message_content);
        input.setText(text);
        // Puts the cursor at the end of the text, so further input steps such as an emoji insert
        // go after the text.
        input.setSelection(text.length());
        for (Runnable r : more) {
            r.run();
        }
        chat.findViewById(R.id.btn_send_message).performClick();
        Wait.idle();
    }

    /** Taps the attach button, picks the context menu item and returns the request it started. */
    private static Intent attach(SubContentActivity chat, String item) {
        chat.findViewById(R.id.btn_attach).performClick();
        chooseInContextMenu(item);
        // The activity started for a result is taken off the shadow's queue, so each call returns
        // the request made by this attach.
        return shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    /** Takes the fragment's view down and makes it again, as the back stack does, without destroying the fragment. */
    private static void reshow(FragmentActivity activity, Fragment fragment) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Each commit is run at once, so the detach is done before the attach is committed.
        fm.beginTransaction().detach(fragment).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(fragment).commit();
        fm.executePendingTransactions();
    }

    private static void drag(View row, float dx, float dy) {
        // Down at (0, 0), one move by (dx, dy), then up at the same point, all with event times of
        // 0.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, dx, dy, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, dx, dy, 0));
    }

    private static void longPressDelete(ListView list, int position) {
        // The long-click listener is called directly with the row at that position, and then the
        // context-menu item that deletes the conversation is chosen.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, 0);
        chooseInContextMenu("删除此会话");
    }

    private static void writePicture(OutputStream out) throws IOException {
        // The try statement closes the stream given to it, which finishes the file before the
        // result is delivered.
        try (out) {
            // Writes a 40 by 30 ARGB PNG at quality 100.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The texts of the given views under root, in the order of the ids.
     */
    private static List<String> texts(View root, int... ids) {
        List<String> list = new ArrayList<>();
        for (int id : ids) {
            list.add(text(root, id));
        }
        return list;
    }

    /** The texts of the open chat's messages (null for others). */
    private static List<String> texts(Activity chat) {
        ListView lv = chat.findViewById(R.id.lv_chat);
        List<String> list = new ArrayList<>();
        // The loop reads one row per adapter item.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            list.add(text(row(lv, i), R.id.tv_msg_content));
        }
        return list;
    }

    private static boolean connected(LauncherActivity launcher) {
        // Reads the launcher's private field mIsRongImInited.
        return ReflectionHelpers.getField(launcher, "mIsRongImInited");
    }

    private static String badge(LauncherActivity launcher) {
        View layout = launcher.findViewById(R.id.tab_conversation).findViewById(R.id.layout_popup_num);
        // Returns an empty string while the badge is hidden, so comparing it with "1" or "2" is
        // false until the unread count shows.
        return layout.getVisibility() == View.VISIBLE ? text(layout, R.id.tv_popup_num) : "";
    }

    private static String token(int uid) {
        // Fetches the user's IM token from the backend for each call; it is not cached here.
        return Accounts.call("GET", "/chat/user/" + uid + "/token", null).path("token").asText();
    }

    /** Sends a message through the server as user {@code from} would; returns its sent time. */
    private static long send(int from, String type, Object targetId, String objectName, byte[] content) {
        // The JSON body is built by string concatenation; the content goes as Base64, and the
        // server's sentTime is returned.
        return Accounts.call("POST", "/im/message", "{\"token\":\"" + token(from) + "\",\"conversationType\":\"" + type
                + "\",\"targetId\":\"" + targetId + "\",\"objectName\":\"" + objectName + "\",\"content\":\""
                + Base64.getEncoder().encodeToString(content) + "\"}").path("sentTime").asLong();
    }

    private static long sendText(int from, String type, Object targetId, String text) {
        return send(from, type, targetId, "RC:TxtMsg", TextMessage.obtain(text).encode());
    }

    /** What the server delivered to the user: "sender>target objectName content" lines (a text's text). */
    private static String inbox(int uid) {
        StringBuilder sb = new StringBuilder();
        // since=0 asks for every message the user has ever been sent.
        for (JsonNode m : Accounts.call("GET", "/im/messages?since=0&token=" + token(uid), null).path("messages")) {
            byte[] content = Base64.getDecoder().decode(m.path("content").asText());
            String type = m.path("objectName").asText();
            sb.append(m.path("senderUserId").asText()).append('>').append(m.path("targetId").asText()).append(' ').append(type)
                    .append(' ').append(type.equals("RC:TxtMsg") ? new TextMessage(content).getContent() : new String(content, StandardCharsets.UTF_8)).append('\n');
        }
        return sb.toString();
    }
}
