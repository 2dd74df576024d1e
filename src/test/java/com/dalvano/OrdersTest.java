/*
 * Drives the shop's recipient, cart, payment, order-list and review screens under Robolectric
 * against a test backend, and checks both what the screens show and what the server then holds.
 * Each test signs in a fresh phone number through Accounts, seeds addresses, orders and statuses
 * with direct server calls, opens a screen and clicks through it. Asynchronous answers are met by
 * Wait.until polling a condition, by Wait.idle, or by frame, which advances the main looper so
 * views get laid out. Server state is read back through orders and Accounts.call, and local state
 * through ActiveAndroid selects and DataUpdateManager.
 */
package com.dalvano;

import static com.dalvano.Screens.fragment;
import static com.dalvano.Screens.next;
import static com.dalvano.Screens.open;
import static com.dalvano.Screens.pick;
import static com.dalvano.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.dalvano.activity.AddressPickerActivity;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.fragment.product.OrderListFragment;
import com.dalvano.fragment.product.PayFragment;
import com.dalvano.fragment.product.ProductConfirmFragment;
import com.dalvano.http.result.HttpResultPostRecipient;
import com.dalvano.model.Product;
import com.dalvano.model.ProductCart;
import com.dalvano.model.RecipientInfo;
import com.dalvano.testsupport.Backend;
import com.dalvano.utils.PriceFormat;
import com.dalvano.wxapi.WXPayEntryActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.tencent.mm.sdk.modelpay.PayResp;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(AppTestRunner.class)
public class OrdersTest {

    /** Alipay answering paid, as only a test may make it. */
    @Implements(className = "com.alipay.sdk.app.PayTask")
    public static class ShadowPaidPayTask {
        @Implementation
        protected String pay(String info) {
            return "resultStatus={9000};memo={};result={}";
        }
    }

    @Test
    public void recipientIsSavedAsDefaultAndListedBack() {
        int uid = Accounts.signIn("13911110001");
        address(uid, "李四"); // saved earlier from another phone
        SubContentActivity activity = open(SubContentActivity.ACTION_EDIT_RECIPIENT);
        ((TextView) activity.findViewById(R.id.et_recipient)).setText("张三");
        ((TextView) activity.findViewById(R.id.et_phone)).setText("13911110001");
        ((TextView) activity.findViewById(R.id.et_address_detail)).setText("中山路8号");
        // Chooses index 1 in the city list and index 1 in the region list of the picker. The next
        // assertion pins the text this choice produces, and the server check below pins the
        // regionId it yields.
        pick(activity, R.id.et_province, AddressPickerActivity.class, new int[]{R.id.city, R.id.region}, 1, 1);
        assertEquals("浙江省 宁波市 江北区", ((TextView) activity.findViewById(R.id.et_province)).getText().toString());

        Heard heard = new Heard();
        EventBus.getDefault().register(heard);
        // Saving has two asynchronous results: the local default recipient gains the addressId the
        // server assigned, and the saved-recipient answer reaches Heard. The two waits below cover
        // each of them separately, since either may come first.
        activity.findViewById(R.id.tv_navigation_next).performClick();
        Wait.until(() -> RecipientInfo.getDefault().getAddressId() != 0, "the addressId from the server");
        int addressId = RecipientInfo.getDefault().getAddressId();
        Wait.until(() -> !heard.saved.isEmpty(), "the saved recipient's answer");
        assertEquals(addressId, heard.saved.get(0).getRecipientInfo().getAddressId());
        // Reads the addresses straight from the server. The new address must be the default
        // (isDefault 1) and the one saved beforehand must now have isDefault 0, so saving as
        // default clears the flag on the older address.
        JsonNode list = Accounts.call("GET", "/customer/address?uid=" + uid, null).path("addressList");
        assertEquals(2, list.size());
        for (JsonNode a : list) {
            boolean mine = a.path("addressId").asInt() == addressId;
            assertEquals(mine ? "张三" : "李四", a.path("name").asText());
            assertEquals(mine ? 1 : 0, a.path("isDefault").asInt());
            if (mine) {
                assertEquals(330205, a.path("regionId").asInt());
            }
        }

        // Refetching recipients must store both of them in the local table and keep the new one as
        // the local default.
        DataUpdateManager.getInstance().getRecipients();
        Wait.until(() -> new Select().from(RecipientInfo.class).execute().size() == 2, "both recipients stored");
        assertEquals("张三", RecipientInfo.getDefault().getName());
    }

    @Test
    public void orderFromCartIsPlacedAndPaidWithWechat() {
        int uid = Accounts.signIn("13911110002");
        address(uid, "王五");
        // Product 201 is added twice, so the cart holds two pieces of 201 and one of 202. The
        // expected total of 264.00 covers those three pieces.
        SubContentActivity activity = payScreenForCart(201, 201, 202);
        // shown runs a frame on each poll, so this wait also lets the recipient be laid out once
        // the server's answer arrives.
        Wait.until(() -> shown(activity, "王五") != null, "the default recipient from the server");
        assertNotNull(shown(activity, "手工陶瓷杯"));
        assertNotNull(shown(activity, "亚麻餐桌布"));
        String total = PriceFormat.format(new BigDecimal("264.00"));
        assertEquals(total, ((TextView) activity.findViewById(R.id.tv_total_price)).getText().toString());

        activity.findViewById(R.id.cb_pay_wx).performClick();
        activity.findViewById(R.id.btn_pay_now).performClick();
        // Choosing WeChat and paying must start WXPayEntryActivity. Robolectric only records the
        // started intent, so the entry screen is built here from a copy of it.
        Intent wx = next(activity, WXPayEntryActivity.class.getName());
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent(wx)).setup();
        Wait.idle();
        // Opened from the app's own intent, with no answer from WeChat, the entry screen shows the
        // failure image. The order is nevertheless already on the server with status 0, WECHAT,
        // the 264 total and two lines, and the local cart has been emptied.
        assertEquals(R.mipmap.dialog_pay_fail, payResultImage());
        JsonNode order = orders(uid).get(0);
        assertEquals(0, order.path("status").asInt());
        assertEquals("WECHAT", order.path("paymentMethod").asText());
        // compareTo ignores scale, so a server value of 264.00 still matches 264.
        assertEquals(0, new BigDecimal("264").compareTo(order.path("totalDue").decimalValue()));
        assertEquals(2, order.path("orderItems").size());
        assertTrue(DataUpdateManager.getInstance().getProductsInCart().isEmpty());

        // the WeChat app answers paid, as only a test may make it
        PayResp paid = new PayResp();
        paid.errCode = 0;
        // A second entry screen receives a PayResp with errCode 0, the WeChat SDK's success code,
        // and must show the success image.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(paid);
        Wait.idle();
        assertEquals(R.mipmap.dialog_pay_success, payResultImage());
        // Half a second of looper time lets the delayed switch to the order list run. The server
        // status is still expected to be 0 after this client-side success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(fragment(activity) instanceof OrderListFragment);
        assertEquals(0, orders(uid).get(0).path("status").asInt());
    }

    @Test
    public void longCartIsOrderedWithAlipayBeforeThePaymentRowShows() {
        int uid = Accounts.signIn("13911110006");
        address(uid, "吴九");
        SubContentActivity activity = payScreenForCart(201, 202, 203, 204, 205);
        Wait.until(() -> shown(activity, "吴九") != null, "the default recipient from the server");
        // With five products the payment-choice row is not laid out yet, so pay is pressed with no
        // method picked. The order that reaches the server must still carry ALIPAY.
        assertNull(activity.findViewById(R.id.cb_pay_zfb));
        activity.findViewById(R.id.btn_pay_now).performClick();
        Wait.until(() -> orders(uid).size() == 1, "the order on the server");
        assertEquals("ALIPAY", orders(uid).get(0).path("paymentMethod").asText());
    }

    @Test
    @Config(shadows = ShadowPaidPayTask.class, instrumentedPackages = {"com.alipay.sdk"})
    public void orderListShowsOrdersByStatusAndPaysUnpaidOneAgain() {
        int uid = Accounts.signIn("13911110003");
        int addressId = address(uid, "赵六");
        int unpaid = order(uid, addressId, "WECHAT", 203, 204);
        int shipped = order(uid, addressId, "ALIPAY", 205, 201);
        // The second order is moved to status 4, which the list labels with the shipped text
        // looked up below. The first order stays unpaid.
        Backend.server().setOrderStatus(shipped, 4);
        SubContentActivity activity = open(SubContentActivity.ACTION_LIST_PRODUCT_ORDERS);
        ListView list = (ListView) activity.findViewById(R.id.lv_orders);
        Wait.until(() -> rows(list).size() == 2, "two orders");
        View shippedRow = row(shown(activity, "仓库已发货"));
        View unpaidRow = row(shown(activity, "等待付款"));
        assertNotNull(withText(shippedRow, "手冲咖啡壶"));
        assertNotNull(withText(shippedRow, "手工陶瓷杯"));
        assertNotNull(withText(unpaidRow, "香薰蜡烛礼盒"));
        assertNotNull(withText(unpaidRow, "木质收纳盒"));
        // order() puts one piece of each product into the order, so each line shows a quantity of
        // one.
        assertNotNull(withText(unpaidRow, " x 1"));

        // The not-paid tab must filter the list down to the single unpaid order within one frame.
        activity.findViewById(R.id.tab_layout_not_pay).performClick();
        frame();
        assertEquals(1, rows(list).size());
        assertNull(shown(activity, "仓库已发货"));
        // Kept so the wait after paying can require a different OrderListFragment instance than
        // the list left behind.
        Fragment listFragment = fragment(activity);
        shown(activity, "去付款").performClick();
        Wait.idle();
        assertTrue(fragment(activity) instanceof PayFragment);
        Wait.until(() -> shown(activity, "赵六") != null, "the default recipient");
        assertNotNull(shown(activity, "香薰蜡烛礼盒"));
        assertNotNull(shown(activity, "木质收纳盒"));

        // Paying goes through the shadowed PayTask, whose fixed answer counts as paid, so the app
        // moves on to a new order list. The order placed as WECHAT must now be recorded on the
        // server as ALIPAY and still have status 0.
        activity.findViewById(R.id.btn_pay_now).performClick();
        Wait.until(() -> fragment(activity) instanceof OrderListFragment && fragment(activity) != listFragment,
                "the order list after paying");
        List<JsonNode> orders = orders(uid);
        assertEquals(2, orders.size());
        JsonNode again = orders.stream().filter(o -> o.path("orderId").asInt() == unpaid).findFirst().get();
        assertEquals("ALIPAY", again.path("paymentMethod").asText());
        assertEquals(0, again.path("status").asInt());
    }

    @Test
    public void dispatchedOrderIsConfirmedAndReviewed() {
        int uid = Accounts.signIn("13911110004");
        int orderId = order(uid, address(uid, "孙七"), "ALIPAY", 203, 204);
        Backend.server().setOrderStatus(orderId, 4);
        product(203);
        SubContentActivity activity = open(SubContentActivity.ACTION_LIST_PRODUCT_ORDERS);
        Wait.until(() -> shown(activity, "确认收货") != null, "the dispatched order");
        // Confirming receipt must move the server order to status 5 and then open the review
        // screen for it.
        shown(activity, "确认收货").performClick();
        Wait.until(() -> orders(uid).get(0).path("status").asInt() == 5, "the order received on the server");
        Wait.idle();
        assertTrue(fragment(activity) instanceof ProductConfirmFragment);

        // Each text carries the uid so it stays unique in the product's shared review list, across
        // tests and across runs.
        String[] texts = {"蜡烛很香" + uid, "盒子结实" + uid};
        // An empty second text is rejected with a toast and the screen stays. The indexOf check
        // further down then proves that this failed attempt stored no review.
        review(activity, texts[0], "");
        assertEquals("填写完整的评论信息！", ShadowToast.getTextOfLatestToast());
        assertTrue(fragment(activity) instanceof ProductConfirmFragment);
        // back on the list, the order is received and waits for its review
        activity.getSupportFragmentManager().popBackStack();
        // After going back, the list must swap the confirm-receipt button for the review button on
        // the same order.
        Wait.until(() -> shown(activity, "去评价") != null && shown(activity, "确认收货") == null, "the received order");
        shown(activity, "去评价").performClick();
        Wait.idle();
        review(activity, texts[0], texts[1]);
        // The second submission posts both lines: 203 gets score 5 with the first text, and 204
        // gets the second text. After that the server completes the order with status 6, and a
        // freshly opened list shows it completed with no review button.
        Wait.until(() -> Accounts.call("GET", "/product/204/review?pageNum=1&pageSize=50", null)
                .toString().contains(texts[1]), "the second review on the server");
        String reviews = Accounts.call("GET", "/product/203/review?pageNum=1&pageSize=50", null).toString();
        assertTrue(reviews.contains("\"score\":5,\"content\":\"" + texts[0] + "\""));
        // The first text appears once in 203's reviews, so only one review was saved for it.
        assertEquals(reviews.indexOf(texts[0]), reviews.lastIndexOf(texts[0]));
        Wait.until(() -> orders(uid).get(0).path("status").asInt() == 6, "the reviewed order completed on the server");
        SubContentActivity again = open(SubContentActivity.ACTION_LIST_PRODUCT_ORDERS);
        Wait.until(() -> shown(again, "已完成") != null, "the completed order");
        assertNull(shown(again, "去评价"));

        // The product's details screen must list the review just written.
        Activity detail = open(new Intent()
                .setAction(SubContentActivity.ACTION_GOODS_DETAILS).putExtra(SubContentActivity.GOODS_ID, 203));
        Wait.until(() -> shown(detail, texts[0]) != null, "the review on the product's details");
    }

    @Test
    public void reviewScreenIsTurned() {
        int uid = Accounts.signIn("13911110007");
        // Status 5 is set directly on the server, so the list offers the review button without any
        // confirmation step.
        Backend.server().setOrderStatus(order(uid, address(uid, "郑十"), "ALIPAY", 203, 204), 5);
        ActivityController<SubContentActivity> list = Robolectric.buildActivity(SubContentActivity.class, new Intent()
                .setClass(RuntimeEnvironment.getApplication(), SubContentActivity.class)
                .setAction(SubContentActivity.ACTION_LIST_PRODUCT_ORDERS)).setup();
        Wait.until(() -> shown(list.get(), "去评价") != null, "the received order");
        shown(list.get(), "去评价").performClick();
        Wait.idle();
        assertTrue(fragment(list.get()) instanceof ProductConfirmFragment);
        // Recreating the activity, as on rotation, must bring back the order list and not the
        // review screen.
        list.recreate();
        Wait.idle();
        assertTrue(fragment(list.get()) instanceof OrderListFragment);
    }

    @Test
    public void payingWithoutRecipientAsksForOne() {
        int uid = Accounts.signIn("13911110005");
        SubContentActivity activity = payScreenForCart(205);
        assertNotNull(shown(activity, "请添加收货地址"));
        // the answer that there is no recipient reaches the screen without an error
        Heard heard = new Heard();
        EventBus.getDefault().register(heard);
        // Fetching recipients for a user who has none still posts a RecipientInfo answer. No
        // subscriber may log an error under the Event tag while handling it.
        DataUpdateManager.getInstance().getRecipients();
        Wait.until(() -> !heard.changed.isEmpty(), "the recipients answer");
        assertTrue(ShadowLog.getLogsForTag("Event").stream().noneMatch(log -> log.type == Log.ERROR));
        // Pressing pay then stops with a toast. No order reaches the server and the cart keeps its
        // one product.
        activity.findViewById(R.id.btn_pay_now).performClick();
        assertEquals("请添加收件人信息!", ShadowToast.getTextOfLatestToast());
        assertTrue(fragment(activity) instanceof PayFragment);
        assertEquals(0, orders(uid).size());
        assertEquals(1, DataUpdateManager.getInstance().getProductsInCart().size());
    }

    // ------------------------------------------------------------------ helpers

    /** What the app posts about recipients, heard after the screens that listened before. */
    public static class Heard {
        /**
         * Copy-on-write lists let EventBus add entries from its delivery threads while the test
         * thread polls them.
         */
        final List<HttpResultPostRecipient> saved = new CopyOnWriteArrayList<>();
        final List<RecipientInfo> changed = new CopyOnWriteArrayList<>();

        /**
         * EventBus calls onEvent on the thread that posted the answer.
         */
        public void onEvent(HttpResultPostRecipient answer) {
            saved.add(answer);
        }

        /**
         * EventBus calls onEventMainThread on the main thread, so Robolectric delivers it once the
         * main looper runs.
         */
        public void onEventMainThread(RecipientInfo info) {
            changed.add(info);
        }
    }

    /** Rates the order's two lines 5 and 3 with the texts given and submits. */
    private static void review(SubContentActivity activity, String first, String second) {
        ViewGroup editors = (ViewGroup) activity.findViewById(R.id.layout_product_comments);
        // The order must have exactly two lines. The first is rated with rating_5, the second with
        // rating_3, and each gets its own text.
        assertEquals(2, editors.getChildCount());
        String[] texts = {first, second};
        for (int i = 0; i < 2; i++) {
            View editor = editors.getChildAt(i);
            editor.findViewById(i == 0 ? R.id.rating_5 : R.id.rating_3).performClick();
            ((TextView) editor.findViewById(R.id.tv_product_comments)).setText(texts[i]);
        }
        activity.findViewById(R.id.btn_confirm).performClick();
    }

    /** Puts the products in the cart (a product twice makes two pieces) and opens pay from the cart. */
    private static SubContentActivity payScreenForCart(int... productIds) {
        for (int id : productIds) {
            ProductCart.addToShoppingCart(product(id));
        }
        SubContentActivity activity = open(SubContentActivity.ACTION_LIST_PRODUCT_CART);
        // Pressing pay on the cart replaces it with the pay screen after one frame.
        activity.findViewById(R.id.btn_pay_now).performClick();
        frame();
        assertTrue(fragment(activity) instanceof PayFragment);
        return activity;
    }

    /** The product as the app stores it from its details. */
    private static Product product(int productId) {
        // Asks the app to fetch the details and waits until its local store holds them, so the
        // Product returned is the app's own record.
        DataUpdateManager.getProductDetails(productId);
        Wait.until(() -> Product.getProduct(productId) != null, "product " + productId);
        return Product.getProduct(productId);
    }

    /** A default address saved on the server as another client of the user would. */
    private static int address(int uid, String name) {
        // Posts as another client of the user, with regionId 330102 and isDefault 1, and returns
        // the addressId the server assigns.
        return Accounts.call("POST", "/customer/address", "{\"uid\":" + uid + ",\"name\":\"" + name
                + "\",\"phoneNumber\":\"13700000000\",\"regionId\":330102,\"address\":\"旧路1号\",\"isDefault\":1}")
                .path("addressId").asInt();
    }

    /** An order placed on the server from another client of the user, one piece of each product. */
    private static int order(int uid, int addressId, String method, int... productIds) {
        StringBuilder items = new StringBuilder();
        for (int id : productIds) {
            // Joins one JSON item per id with commas. For ids 203 and 204 this gives
            // {"productId":203,"quantity":1},{"productId":204,"quantity":1}.
            items.append(items.length() == 0 ? "" : ",").append("{\"productId\":").append(id).append(",\"quantity\":1}");
        }
        return Accounts.call("POST", "/sales/order", "{\"uid\":" + uid + ",\"paymentMethod\":\"" + method
                + "\",\"shippingAddressId\":" + addressId + ",\"items\":[" + items + "]}").path("orderId").asInt();
    }

    private static List<JsonNode> orders(int uid) {
        List<JsonNode> list = new ArrayList<>();
        // The tests read orders in status 4, 5 and 6 through this call, so orderStatus=0 here
        // returns orders in any status, up to 50 of them.
        Accounts.call("GET", "/sales/order/" + uid + "?pageNumber=1&pageSize=50&orderStatus=0", null)
                .path("orderPage").path("result").forEach(list::add);
        return list;
    }

    private static int payResultImage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ImageView image = (ImageView) dialog.findViewById(R.id.iv_pay_result);
        // Returns the resource id the drawable was loaded from, so tests can compare it with the
        // mipmap ids of the pay-result images.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** Lets the main looper draw a frame, so lists lay out their rows. */
    private static void frame() {
        // Advances the paused main looper's clock by 20 ms and runs every task that falls due,
        // including layout passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static List<View> rows(ListView list) {
        // The rows are the ListView's current children, which means only laid-out rows and not
        // every adapter item.
        frame();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static View row(View v) {
        // Climbs parents until it reaches the direct child of a ListView, so v must sit inside a
        // list row.
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static TextView shown(Activity activity, String text) {
        // Returns null when no view shows the text. The frame first lets pending layout happen, so
        // polling with it also waits for the screen.
        frame();
        return withText(activity, text);
    }
}
