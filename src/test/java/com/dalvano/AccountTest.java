/*
 * Drives the sign-in and account screens under Robolectric against the test backend, then checks
 * the results both on screen and on the server through Accounts. Each test builds its own
 * activities and works them with the private click and type helpers. It follows each screen change
 * by taking the started intent from next and opening it. Server-side changes made through
 * Accounts.call act as other clients, so tests can check whether the app keeps or overwrites them.
 * Every test that signs in uses a phone number that no other test uses.
 */
package com.dalvano;

import static com.dalvano.Screens.chooseInContextMenu;
import static com.dalvano.Screens.fragment;
import static com.dalvano.Screens.next;
import static com.dalvano.Screens.open;
import static com.dalvano.Screens.pick;
import static com.dalvano.Screens.pickPicture;
import static com.dalvano.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.dalvano.activity.AddressPickerActivity;
import com.dalvano.activity.BirthdayPickerActivity;
import com.dalvano.activity.GenderPickerActivity;
import com.dalvano.activity.LauncherActivity;
import com.dalvano.activity.RegisterActivity;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.fragment.BasicInfoFragment;
import com.dalvano.fragment.RegisterFragment;
import com.dalvano.model.User;
import com.dalvano.pref.SettingsPref;
import com.dalvano.pref.UserPref;
import com.dalvano.testsupport.Backend;
import com.dalvano.utils.AddressUtils;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;

/** Sign-in and account jobs, through the app's screens against the backend replacement. */
@RunWith(AppTestRunner.class)
public class AccountTest {

    /**
     * A new phone number must land on the basic-info screen instead of finishing. The saved
     * profile must have the typed nickname, gender 2 for the female choice, and an avatar that can
     * be fetched.
     */
    @Test
    public void newPhoneSignsInAndFillsBasicInfo() throws IOException {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ActivityController<RegisterActivity> controller = signInByPhone(launcher, "13907000001");
        Wait.until(() -> fragment(controller.get()) instanceof BasicInfoFragment, "basic info screen");
        // The uid is read only after the basic-info screen appears, so the sign-in answer has
        // already been handled.
        int uid = UserPref.getUserPref().getUid();
        // The IM token arrives separately, so the test waits for it before working the screen.
        Wait.until(() -> !UserPref.getUserPref().getImToken().isEmpty(), "IM token");

        // Cancelling the crop leaves no portrait, so committing must show the missing-portrait
        // toast.
        pickPortrait(controller.get(), R.id.btn_crop_cancel);
        click(controller.get(), R.id.btn_commit_basic_info);
        assertEquals("请设置一个头像!", ShadowToast.getTextOfLatestToast());
        // A cropped gallery picture now sets the portrait. The camera path below then replaces it.
        pickPortrait(controller.get(), R.id.btn_crop_done);
        // a photo, while the screen is made anew behind the camera
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as on a phone, the shared Pictures folder lies in external storage
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // as from Android 7 on, a file uri handed to the camera app is refused
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        click(controller.get(), R.id.iv_portrait);
        chooseInContextMenu("拍照");
        Intent camera = next(controller.get(), MediaStore.ACTION_IMAGE_CAPTURE);
        // The check is switched off right after the camera intent is taken, so the writing and the
        // rebuild below run without it.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "disableDeathOnFileUriExposure");
        // Writes a real PNG into the uri the camera request names, as the camera app would.
        try (OutputStream out = controller.get().getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            AccountTest.class.getResourceAsStream("/backend/img/post3.png").transferTo(out);
        }
        // recreate returns a new RegisterActivity, so the result and every later click must go to
        // reg and not to the old instance. The test passes only if the rebuilt screen can still
        // find the photo.
        RegisterActivity reg = controller.recreate().get();
        shadowOf(reg).receiveResult(camera, Activity.RESULT_OK, null);
        // Lets the result handling reach the crop step before the crop button is clicked.
        Wait.idle();
        click(reg, R.id.btn_crop_done);
        type(reg, R.id.tv_nike_name, "小满");
        click(reg, R.id.tv_gender_female);
        click(reg, R.id.btn_commit_basic_info);
        // Committing must start the launcher and finish the register screen.
        next(reg, LauncherActivity.class.getName());
        assertTrue(reg.isFinishing());
        JsonNode p = Accounts.profile(uid);
        assertEquals("小满", p.path("nickname").asText());
        assertEquals(2, p.path("gender").asInt());
        // fetch reads the avatar URL to the end. A byte count above 0 shows that the uploaded
        // picture is served.
        assertTrue(fetch(p.path("avatar").asText()) > 0);
    }

    /**
     * A phone number that already has an account goes straight to the launcher. Settings stored on
     * the server beforehand must be pulled down, and the device must be bound for push.
     */
    @Test
    public void knownPhoneSignsInFetchesSettingsAndBindsPush() {
        String phone = "13907000002";
        int uid = Accounts.newUser(phone);
        // COMMENT_NOTIFICATIONS is set to 0 on the server first, so the client can only show it as
        // off by fetching it. CHAT_NOTIFICATIONS is left untouched and must stay on.
        Accounts.call("POST", "/user/setting/" + uid, "{\"settingCode\":\"COMMENT_NOTIFICATIONS\",\"settingValue\":0}");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        RegisterActivity reg = signInByPhone(launcher, phone).get();
        next(reg, LauncherActivity.class.getName());
        assertTrue(reg.isFinishing());
        assertEquals(uid, UserPref.getUserPref().getUid());
        Wait.until(() -> !SettingsPref.getSettingsPref().getSettingsStatus("COMMENT_NOTIFICATIONS"), "settings");
        assertTrue(SettingsPref.getSettingsPref().getSettingsStatus("CHAT_NOTIFICATIONS"));
        Wait.until(() -> Backend.server().pushBinding(uid) != null, "push binding");
        // The binding is read again after the wait, when it is known to exist, and must carry
        // deviceType 1.
        assertEquals(1, Backend.server().pushBinding(uid).get("deviceType"));
    }

    /**
     * Runs QQ sign-in and then WeChat sign-in, each on a fresh register screen. Each must create a
     * different user with that service's default nickname, gender 1 and a served avatar.
     */
    @Test
    public void qqAndWeChatSignIn() throws IOException {
        int[] buttons = {R.id.btn_qq_login, R.id.btn_wx_login};
        String[] names = {"QQ用户", "微信用户"};
        // previous starts at 0, so the first uid only has to be non-zero.
        int previous = 0;
        for (int i = 0; i < buttons.length; i++) {
            ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
            click(controller.get(), buttons[i]);
            next(controller.get(), LauncherActivity.class.getName());
            // the finished register screen goes away, as the system destroys it
            controller.pause().stop().destroy();
            // Read after the register screen is destroyed, so the uid stored by this sign-in is
            // what counts.
            int uid = UserPref.getUserPref().getUid();
            assertNotEquals(previous, uid);
            previous = uid;
            JsonNode p = Accounts.profile(uid);
            assertEquals(names[i], p.path("nickname").asText());
            assertEquals(1, p.path("gender").asInt());
            assertTrue(fetch(p.path("avatar").asText()) > 0);
            // The nickname must also come back through User.getUser, not only from the server's
            // profile.
            assertEquals(names[i], User.getUser(uid).getNickname());
        }
    }

    /**
     * The Me tab must show the profile and the follow counts, and each row must open the matching
     * sub-page.
     */
    @Test
    public void mePageShowsProfileAndOpensRows() {
        int uid = Accounts.signIn("13907000004");
        Accounts.call("POST", "/user/saveProfile", "{\"uid\":" + uid + ",\"nickname\":\"阿岚\",\"intro\":\"爱做饭\",\"company\":\"面包坊\"}");
        // uid follows two users and one new user follows uid. The page must therefore show 1 fan
        // and 2 followed.
        Accounts.follow(uid, 101);
        Accounts.follow(uid, 102);
        Accounts.follow(Accounts.newUser("13907000005"), uid);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        click(launcher, R.id.tab_me);
        // Waits on the nickname because the profile loads asynchronously. The other fields are
        // then read at once, with the company shown in tv_district.
        Wait.until(() -> "阿岚".equals(text(launcher, R.id.tv_nike_name)), "profile on the me page");
        assertEquals("爱做饭", text(launcher, R.id.tv_description));
        assertEquals("面包坊", text(launcher, R.id.tv_district));
        assertEquals("1", text(launcher, R.id.tv_fans_count));
        assertEquals("2", text(launcher, R.id.tv_favour_count));

        // Each row, by index, must open SubContentActivity with the action at the same index. The
        // last intent (credits) is kept so its web page can be checked.
        int[] rows = {R.id.layout_header, R.id.layout_fans, R.id.iv_navigation_next, R.id.layout_credits};
        String[] actions = {"personal_info", "all_fans", "settings", "credit"};
        Intent intent = null;
        for (int i = 0; i < rows.length; i++) {
            click(launcher, rows[i]);
            intent = next(launcher, SubContentActivity.class.getName());
            assertEquals(actions[i], intent.getAction());
        }
        // The credits screen must load the URL from the credits_url resource into its WebView.
        SubContentActivity credits = open(intent);
        assertEquals(credits.getString(R.string.credits_url),
                shadowOf((WebView) credits.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * Edits every field through the pickers and saves, while another client changes the company.
     * Only the edited fields may reach the server.
     */
    @Test
    public void editProfileWithPickers() throws IOException {
        int uid = Accounts.signIn("13907000006");
        Accounts.call("POST", "/user/saveProfile", "{\"uid\":" + uid + ",\"nickname\":\"老周\",\"gender\":1,\"company\":\"花店\"}");
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity launcher = controller.get();
        click(launcher, R.id.tab_me);
        // Waits until the app has its own profile, so the edit screen opens filled in.
        Wait.until(() -> User.getUser(uid) != null, "own profile stored");
        click(launcher, R.id.layout_header);
        SubContentActivity sub = open(next(launcher, SubContentActivity.class.getName()));
        // A new cropped portrait must be uploaded on save, which puts the server avatar under
        // /files/.
        pickPortrait(sub, R.id.btn_crop_done);

        // Selecting wheel item 1 on the gender picker must return extra_gender 2 and show the
        // female label.
        assertEquals(2, pick(sub, R.id.tv_gender, GenderPickerActivity.class, new int[]{R.id.gender}, 1).getIntExtra("extra_gender", 0));
        assertEquals("女", text(sub, R.id.tv_gender));
        // The year wheel starts 69 years before the current year (see the birthday picker test).
        // Index 69 - back therefore lands on the current year minus back, which is 1988.
        int back = Calendar.getInstance().get(Calendar.YEAR) - 1988;
        // Month index 6 and day index 14 are zero-based, giving 07 and 15, so the date formats as
        // 1988-07-15.
        Intent birthday = pick(sub, R.id.tv_birthday, BirthdayPickerActivity.class, new int[]{R.id.year, R.id.month, R.id.day}, 69 - back, 6, 14);
        assertEquals("1988-07-15", birthday.getStringExtra("extra_format_datetime"));
        assertEquals("1988-07-15", text(sub, R.id.tv_birthday));
        // The expected district comes from the same address data: province index 1, its city index
        // 2 and that city's region index 1. These match the wheel indexes passed to pick.
        AddressUtils.Address district = AddressUtils.getProvinces(sub).get(1).getSubAddresses().get(2).getSubAddresses().get(1);
        Intent hometown = pick(sub, R.id.tv_hometown, AddressPickerActivity.class, new int[]{R.id.province, R.id.city, R.id.region}, 1, 2, 1);
        assertEquals(district.id, hometown.getIntExtra("district_id", 0));
        assertEquals(AddressUtils.getAddressStr(sub, district.id), text(sub, R.id.tv_hometown));
        type(sub, R.id.et_nike_name, "周周");
        type(sub, R.id.et_description, "养花");
        // unchanged fields don't go up: the company another client sets meanwhile stays
        Accounts.call("POST", "/user/saveProfile", "{\"uid\":" + uid + ",\"company\":\"别处\"}");
        click(sub, R.id.tv_navigation_next);

        // Waits on the nickname because the save is asynchronous. The other fields are then
        // checked from a single read.
        Wait.until(() -> "周周".equals(Accounts.profile(uid).path("nickname").asText()), "profile saved");
        JsonNode p = Accounts.profile(uid);
        assertEquals(2, p.path("gender").asInt());
        assertEquals("1988-07-15", p.path("birthday").asText());
        assertEquals(district.id, p.path("hometownId").asInt());
        // The company set by the other client survives, because the save did not send that field.
        assertEquals("别处", p.path("company").asText());
        assertEquals("养花", p.path("intro").asText());
        assertTrue(p.path("avatar").asText().contains("/files/"));
        Wait.until(sub::isFinishing, "edit screen closed");
        // Pausing and resuming brings the Me page back to the front, where it is expected to show
        // the saved values, including the company changed elsewhere.
        controller.pause().resume();
        Wait.until(() -> "别处".equals(text(launcher, R.id.tv_district)), "me page shows the profile");
        assertEquals("周周", text(launcher, R.id.tv_nike_name));
        assertEquals("养花", text(launcher, R.id.tv_description));
    }

    /**
     * An empty nickname must block the save with a toast and keep the page open. A portrait that
     * is cropped and then deleted must not be uploaded, so the server avatar stays the one sign-in
     * gave.
     */
    @Test
    public void editProfileKeepsThePageWithoutNicknameAndUploadsNoDeletedPortrait() {
        int uid = Accounts.signIn("13907000009");
        String avatar = Accounts.profile(uid).path("avatar").asText();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        click(launcher, R.id.tab_me);
        Wait.until(() -> User.getUser(uid) != null, "own profile stored");
        click(launcher, R.id.layout_header);
        SubContentActivity sub = open(next(launcher, SubContentActivity.class.getName()));
        type(sub, R.id.et_nike_name, "");
        click(sub, R.id.tv_navigation_next);
        assertEquals("请输入昵称！", ShadowToast.getTextOfLatestToast());
        // Only the toast happens. The screen stays open, so the same page can be edited again.
        assertFalse(sub.isFinishing());

        // a cropped portrait, the gallery opened and left, then the portrait deleted
        type(sub, R.id.et_nike_name, "小岛");
        pickPortrait(sub, R.id.btn_crop_done);
        click(sub, R.id.iv_portrait);
        chooseInContextMenu("从相册选择");
        // Cancelling the gallery keeps the cropped portrait, so the delete that follows is what
        // removes it.
        shadowOf(sub).receiveResult(next(sub, Intent.ACTION_GET_CONTENT), Activity.RESULT_CANCELED, null);
        click(sub, R.id.iv_portrait);
        chooseInContextMenu("删除");
        click(sub, R.id.tv_navigation_next);
        Wait.until(() -> "小岛".equals(Accounts.profile(uid).path("nickname").asText()), "profile saved");
        // The avatar must equal the one read before any editing.
        assertEquals(avatar, Accounts.profile(uid).path("avatar").asText());
    }

    /**
     * A birthday 80 years back lies before the year wheel's range. The picker must settle on item
     * 0, and submitting must report that first year.
     */
    @Test
    public void birthdayPickerStartsAtItsFirstYearForAnOlderDate() {
        Calendar old = Calendar.getInstance();
        old.add(Calendar.YEAR, -80);
        BirthdayPickerActivity picker = Robolectric.buildActivity(BirthdayPickerActivity.class,
                BirthdayPickerActivity.newIntent(RuntimeEnvironment.getApplication(), old.getTimeInMillis())).setup().get();
        assertEquals(0, ((AbstractWheel) picker.findViewById(R.id.year)).getCurrentItem());
        picker.findViewById(R.id.submit).performClick();
        // The first four characters of the formatted date are the year.
        String year = shadowOf(picker).getResultIntent().getStringExtra("extra_format_datetime").substring(0, 4);
        // Item 0 is 69 years before the current year, so an 80-year-old date cannot be shown and
        // is clamped.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 69, Integer.parseInt(year));
    }

    /**
     * Settings switches must be saved to the server. About must open in the same screen, and
     * log-out must clear the session and send Me back to registration.
     */
    @Test
    public void settingsSaveSwitchesShowAboutAndLogOut() {
        int uid = Accounts.signIn("13907000007");
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity launcher = controller.get();
        click(launcher, R.id.tab_me);
        click(launcher, R.id.iv_navigation_next);
        SubContentActivity sub = open(next(launcher, SubContentActivity.class.getName()));
        // The switches start on for a new user.
        assertTrue(((CompoundButton) sub.findViewById(R.id.switch_new_msg)).isChecked());
        // switch_new_msg and switch_new_praise are turned off. btn_about then opens the about page
        // in the same activity.
        click(sub, R.id.switch_new_msg);
        click(sub, R.id.switch_new_praise);
        click(sub, R.id.btn_about);
        assertEquals(sub.getString(R.string.about_url),
                shadowOf((WebView) sub.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Waits until FAVOUR_NOTIFICATIONS is stored as 0, then reads all settings at once. The
        // first three values, in server order, must be 0, 1 and 0.
        Wait.until(() -> Accounts.call("GET", "/user/setting/" + uid, null).toString()
                .contains("\"FAVOUR_NOTIFICATIONS\",\"settingValue\":0"), "settings saved");
        JsonNode settings = Accounts.call("GET", "/user/setting/" + uid, null).path("userSettings");
        assertEquals("[0, 1, 0]", "[" + settings.get(0).path("settingValue") + ", "
                + settings.get(1).path("settingValue") + ", " + settings.get(2).path("settingValue") + "]");

        // Back leaves the about page, and the settings page must still show the switch it turned
        // off.
        sub.onBackPressed();
        Wait.idle();
        assertFalse(((CompoundButton) sub.findViewById(R.id.switch_new_msg)).isChecked());
        // Log-out asks for confirmation. The positive button confirms it, and a logout action is
        // then sent to LauncherActivity.
        click(sub, R.id.btn_logout);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent logout = next(sub, LauncherActivity.class.getName());
        assertEquals("logout", logout.getAction());
        // newIntent delivers the logout intent to the launcher that already exists. The launcher
        // must then finish, uid must read -1, the IM token must be empty and CHAT_NOTIFICATIONS
        // must read on.
        controller.newIntent(logout);
        Wait.idle();
        assertTrue(launcher.isFinishing());
        assertEquals(-1, UserPref.getUserPref().getUid());
        assertEquals("", UserPref.getUserPref().getImToken());
        assertTrue(SettingsPref.getSettingsPref().getSettingsStatus("CHAT_NOTIFICATIONS"));
        // A fresh launcher must send the Me tab to the register screen, since no one is signed in.
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        click(again, R.id.tab_me);
        next(again, RegisterActivity.class.getName());
    }

    /**
     * The request button stays off for a 7-digit number. Logging in without a valid number and
     * code gives the invalid-input toast.
     */
    @Test
    public void shortPhoneOrWrongCodeStaysOnRegister() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView request = (TextView) reg.findViewById(R.id.btn_request_auth);
        assertFalse(request.isEnabled());
        type(reg, R.id.tv_phone_number, "1390700");
        assertFalse(request.isEnabled());
        click(reg, R.id.btn_login);
        assertEquals("请输入有效的电话号码和验证码！", ShadowToast.getTextOfLatestToast());

        String phone = "13907000008";
        type(reg, R.id.tv_phone_number, phone);
        click(reg, R.id.btn_request_auth);
        // The button turns off as soon as the code is requested.
        assertFalse(request.isEnabled());
        // After one second of main-looper time, the button shows the countdown text and stays off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("60秒", request.getText().toString());
        type(reg, R.id.tv_phone_number, phone); // an edit during the countdown leaves the button off
        assertFalse(request.isEnabled());
        Wait.until(() -> Backend.server().smsCode(phone) != null, "SMS code");
        // Types a code that is sure to differ from the one sent: 111111 if the sent code is
        // 000000, otherwise 000000.
        type(reg, R.id.tv_auth_code, "000000".equals(Backend.server().smsCode(phone)) ? "111111" : "000000");
        click(reg, R.id.btn_login);
        Wait.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), "wrong code toast");
        // A refused code must leave no uid (-1), with the register fragment still in place.
        assertEquals(-1, UserPref.getUserPref().getUid());
        assertTrue(fragment(reg) instanceof RegisterFragment);
    }

    /** Taps Me on the launcher and signs the phone in on the register screen it opens. */
    private static ActivityController<RegisterActivity> signInByPhone(LauncherActivity launcher, String phone) {
        click(launcher, R.id.tab_me);
        // The register screen is built from the intent the launcher started, so it gets the same
        // action and extras.
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class,
                next(launcher, RegisterActivity.class.getName())).setup();
        RegisterActivity reg = controller.get();
        type(reg, R.id.tv_phone_number, phone);
        click(reg, R.id.btn_request_auth);
        // The code is read from the test backend once it has been issued, in place of receiving an
        // SMS.
        Wait.until(() -> Backend.server().smsCode(phone) != null, "SMS code");
        type(reg, R.id.tv_auth_code, Backend.server().smsCode(phone));
        click(reg, R.id.btn_login);
        // Returns without waiting for the answer. Callers wait for the screen they expect next.
        return controller;
    }

    /** Picks a gallery picture for the portrait through the screen's menu, then crops it or cancels. */
    private static void pickPortrait(FragmentActivity activity, int cropButton) {
        click(activity, R.id.iv_portrait);
        chooseInContextMenu("从相册选择");
        // pickPicture answers the gallery request. cropButton is the crop step's done or cancel
        // button.
        pickPicture(activity);
        click(activity, cropButton);
    }

    /**
     * Downloads the URL to the end and returns its byte count. A failed download throws
     * IOException and fails the test.
     */
    private static int fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes().length;
        }
    }

    /**
     * Sets the text directly. setText still runs the field's TextWatchers, so checks that react to
     * input see the change.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Lets the looper run after every click, so the work the click posts is done before the next
     * step.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Wait.idle();
    }
}
