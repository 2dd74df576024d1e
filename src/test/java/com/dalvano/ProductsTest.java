/*
 * Robolectric tests cover the goods tab, topic pages, product details with web tabs and reviews,
 * favourites, the cart and product sharing. They check the views and, through Accounts.call, the
 * backend. Most tests sign in with their own fixed phone number, and some use none to test
 * signed-out behaviour. The cart is read through DataUpdateManager. Cart-badge update tracking is
 * reset before each test, so every badge count starts from zero. Helpers open product details by
 * id, open the goods tab, and find posters, review rows, favourite ids and the badge text.
 */
package com.dalvano;

import static com.dalvano.Screens.container;
import static com.dalvano.Screens.fragment;
import static com.dalvano.Screens.next;
import static com.dalvano.Screens.open;
import static com.dalvano.Screens.row;
import static com.dalvano.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvano.activity.LauncherActivity;
import com.dalvano.activity.RegisterActivity;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.fragment.product.PayFragment;
import com.dalvano.fragment.product.ProductDetailFragment;
import com.dalvano.fragment.product.ProductFragment;
import com.dalvano.fragment.product.ShoppingCartFragment;
import com.dalvano.fragment.product.TopicFragment;
import com.dalvano.model.ProductCart;
import com.fasterxml.jackson.databind.JsonNode;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Goods tab, topics, product details and reviews, favourites, cart and product share. */
@RunWith(AppTestRunner.class)
public class ProductsTest {

    /** The cart badge counts lines added since the cart was last opened, from a fresh process. */
    @Before
    public void freshBadge() {
        // Without this reset, lines added in earlier tests would still count toward the badge.
        ProductCart.clearUpdates();
    }

    @Test
    public void goodsTabShowsDayProductTopicsAndNewProducts() {
        Accounts.signIn("13910000001");
        LauncherActivity launcher = goodsTab();
        ListView list = (ListView) launcher.findViewById(R.id.list);
        // Seven rows: one day product, one topic and five new products. The wait also requires the
        // header's name to be bound.
        Wait.until(() -> list.getAdapter().getCount() == 1 + 1 + 5 && "手工陶瓷杯".equals(text(row(list, 0), R.id.tv_product_name)),
                "day product, topic and new products");

        View header = row(list, 0);
        assertEquals("今日特价，限量50件", text(header, R.id.label_ad_words));
        assertEquals("￥68.00", text(header, R.id.tv_product_price));
        TextView market = (TextView) header.findViewById(R.id.tv_product_price_other);
        assertEquals("原价 ￥98.00", market.getText().toString());
        // The market price is shown struck through.
        assertTrue((market.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(2, ((ViewPager) header.findViewById(R.id.vp_product_show)).getAdapter().getCount());
        // the offer ends 30 hours after the server started, less than an hour ago
        Wait.until(() -> text(header, R.id.tv_discount_timer).matches("距离优惠结束 01天05小时[0-5]\\d分钟[0-5]\\d秒"), "countdown");

        View topic = row(list, 1);
        assertEquals("居家好物", text(topic, R.id.tv_topic_title));
        assertEquals(2, posters(topic).size());
        List<String> names = new ArrayList<>();
        // Rows 2 to 6 are the five new products in server order. The day product heads that list
        // too.
        for (int i = 2; i < 7; i++) {
            names.add(text(row(list, i), R.id.tv_product_name));
        }
        assertEquals(List.of("手工陶瓷杯", "亚麻餐桌布", "香薰蜡烛礼盒", "木质收纳盒", "手冲咖啡壶"), names);

        header.findViewById(R.id.btn_add_to_cart).performClick();
        row(list, 4).findViewById(R.id.btn_add_to_cart).performClick();
        // Adding from two different rows gives a badge of 2.
        assertEquals("2", badge(launcher));
        launcher.findViewById(R.id.iv_navigation_next).performClick();
        // The cart button in the launcher starts the shopping-cart screen.
        next(launcher, SubContentActivity.ACTION_SHOPPING_CART);
    }

    @Test
    public void topicPosterListsItsProductsToAddAndOpen() {
        Accounts.signIn("13910000002");
        LauncherActivity launcher = goodsTab();
        ListView list = (ListView) launcher.findViewById(R.id.list);
        Wait.until(() -> list.getAdapter().getCount() > 1 && posters(row(list, 1)).size() == 2, "topic posters");
        posters(row(list, 1)).get(0).performClick();
        // The first poster opens its topic's product list in SubContentActivity.
        SubContentActivity topic = open(next(launcher, SubContentActivity.ACTION_PRODUCTS_OF_TOPIC));
        assertEquals("餐桌美学", text(topic, R.id.page_name));
        assertTrue(fragment(topic) instanceof TopicFragment);

        ListView products = (ListView) topic.findViewById(R.id.list);
        // Three rows are one leading row plus two products, so the products sit at rows 1 and 2.
        Wait.until(() -> products.getAdapter().getCount() == 3, "the topic's two products");
        assertEquals("手工陶瓷杯", text(row(products, 1), R.id.tv_product_name));
        assertEquals("亚麻餐桌布", text(row(products, 2), R.id.tv_product_name));
        row(products, 1).findViewById(R.id.btn_add_to_cart).performClick();
        row(products, 2).findViewById(R.id.btn_add_to_cart).performClick();
        assertEquals("2", badge(topic));

        // Clicking a product row replaces the topic fragment with that product's details in the
        // same activity.
        products.performItemClick(row(products, 2), 2, 2);
        Wait.until(() -> fragment(topic) instanceof ProductDetailFragment
                && "亚麻餐桌布".equals(text(topic, R.id.tv_product_name)), "details of the row");
    }

    @Test
    public void detailsOfAnUncachedProductWithWebTabsAndReviews() {
        int other = Accounts.signIn("13910000003");
        List<String> posted = new ArrayList<>();
        // Four reviews with scores 2 to 5 and contents made unique by the clock, so they can be
        // told apart from reviews left by earlier runs.
        for (int i = 1; i <= 4; i++) {
            posted.add("评价" + i + "-" + System.nanoTime());
            Accounts.call("POST", "/product/203/review",
                    "{\"uid\":" + other + ",\"score\":" + (i + 1) + ",\"content\":\"" + posted.get(i - 1) + "\"}");
        }
        SubContentActivity details = goodsDetails(203);
        assertEquals("香薰蜡烛礼盒", text(details, R.id.tv_product_name));
        assertEquals("￥89.90", text(details, R.id.tv_product_price));
        assertEquals("原价 ￥129.00", text(details, R.id.tv_product_price_other));
        assertEquals(1, ((ViewPager) details.findViewById(R.id.vp_product_show)).getAdapter().getCount());
        WebView web = (WebView) details.findViewById(R.id.web_product_descriptor);
        // Each of the three tabs loads its own URL, formatted with the product id.
        assertEquals(details.getString(R.string.product_detail1_url, 203), shadowOf(web).getLastLoadedUrl());
        details.findViewById(R.id.tab_product_specification).performClick();
        assertEquals(details.getString(R.string.product_detail2_url, 203), shadowOf(web).getLastLoadedUrl());
        details.findViewById(R.id.tab_product_service).performClick();
        assertEquals(details.getString(R.string.product_detail3_url, 203), shadowOf(web).getLastLoadedUrl());

        ViewGroup reviews = (ViewGroup) details.findViewById(R.id.layout_comment_list);
        Wait.until(() -> reviewRows(reviews).size() == 3, "three reviews");
        List<View> rows = reviewRows(reviews);
        for (int i = 0; i < 3; i++) {
            // The details show the three newest reviews, newest first. Row i holds posted[3 - i];
            // row 0 is the score-5 review.
            assertEquals(posted.get(3 - i), text(rows.get(i), R.id.tv_product_comments));
            assertFalse(text(rows.get(i), R.id.tv_comment_created_time).isEmpty());
        }
        assertEquals(R.mipmap.rating_big_checked, star(rows.get(0), R.id.rating_5));
        assertEquals(R.mipmap.rating_big_checked, star(rows.get(1), R.id.rating_4));
        // Row 1 is the score-4 review, so its fifth star is unchecked.
        assertEquals(R.mipmap.rating_big, star(rows.get(1), R.id.rating_5));
        reviews.findViewById(R.id.btn_more_reviews).performClick();
        Wait.idle();
        ListView all = (ListView) details.findViewById(R.id.list);
        assertTrue(all.getAdapter().getCount() >= 4);
        // The full list starts at the newest review, so the oldest of the four posted reviews is
        // at row 3.
        assertEquals(posted.get(0), text(row(all, 3), R.id.tv_product_comments));
    }

    @Test
    public void favourIconFillsTheFavouriteList() {
        int uid = Accounts.signIn("13910000004");
        // 204 and 205 are favourited, and 203 is favourited and then removed again. This leaves
        // two favourites and tests removal on the server.
        for (int id : new int[]{204, 205, 203}) {
            SubContentActivity details = goodsDetails(id);
            details.findViewById(R.id.iv_product_favour).performClick();
            Wait.until(() -> favoured(uid).contains(id), "favourite " + id + " on the server");
            if (id == 203) {
                details.findViewById(R.id.iv_product_favour).performClick();
                Wait.until(() -> !favoured(uid).contains(id), "favourite 203 removed on the server");
            }
        }

        SubContentActivity favour = open(SubContentActivity.ACTION_LIST_PRODUCT_FAVOUR);
        GridView grid = (GridView) favour.findViewById(R.id.gv_favour);
        Wait.until(() -> grid.getAdapter().getCount() == 2, "two favourites");
        // The grid lists the newest favourite first: 205 (手冲咖啡壶), then 204 (木质收纳盒).
        assertEquals("手冲咖啡壶", text(row(grid, 0), R.id.tv_product_name));
        assertTrue(text(row(grid, 0), R.id.tv_product_price).endsWith("159.00"));
        assertEquals("木质收纳盒", text(row(grid, 1), R.id.tv_product_name));
        row(grid, 1).findViewById(R.id.btn_shopping_cart).performClick();
        assertEquals("1", badge(favour));
        // The cart line added from the grid is product 204.
        assertEquals(204, DataUpdateManager.getInstance().getProductsInCart().get(0).getProductId());
        row(grid, 0).performClick();
        Wait.until(() -> fragment(favour) instanceof ProductDetailFragment
                && "手冲咖啡壶".equals(text(favour, R.id.tv_product_name)), "details of the favourite");
        ImageView star = (ImageView) favour.findViewById(R.id.iv_product_favour);
        // The details of a favourited product show the filled star.
        assertEquals(R.mipmap.rating_big_checked, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void favouriteRemovedOnAnotherPhoneLeavesTheListEmpty() {
        int uid = Accounts.signIn("13910000006");
        // The favourite is created directly on the server, not through the UI.
        Accounts.call("POST", "/product/follow", "{\"uid\":" + uid + ",\"productId\":204}");
        SubContentActivity favour = open(SubContentActivity.ACTION_LIST_PRODUCT_FAVOUR);
        GridView grid = (GridView) favour.findViewById(R.id.gv_favour);
        Wait.until(() -> shown(grid) == 1, "the favourite");
        // Deleting it on the server stands in for a removal made on another phone.
        Accounts.call("DELETE", "/product/follow?uid=" + uid + "&productIds=204", null);
        // the favourites asked again, as any screen that lists them does
        DataUpdateManager.getInstance().getProductFavour();
        // When the refreshed list is empty, the empty background becomes visible.
        Wait.until(() -> favour.findViewById(R.id.iv_background).getVisibility() == View.VISIBLE, "the empty list");
        assertEquals(0, shown(grid));
    }

    @Test
    public void cartChangesQuantitiesTotalsSelectedLinesAndHandsThemToPay() {
        Accounts.signIn("13910000005");
        SubContentActivity empty = open(SubContentActivity.ACTION_SHOPPING_CART);
        // The empty cart offers a way back to shopping. The launcher receives the started intent
        // through newIntent and switches to the goods tab.
        empty.findViewById(R.id.btn_goto_shopping).performClick();
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        launcher.newIntent(next(empty, LauncherActivity.ACTION_COMMAND_SWITCH_TAB));
        Wait.idle();
        assertTrue(container(launcher.get()) instanceof ProductFragment);

        SubContentActivity first = goodsDetails(204);
        first.findViewById(R.id.btn_add_to_cart).performClick();
        Wait.idle();
        first.findViewById(R.id.btn_add_to_cart).performClick();
        SubContentActivity details = goodsDetails(205);
        details.findViewById(R.id.btn_add_to_cart).performClick();
        // 204 added twice and 205 once show 3 in the popup.
        assertEquals("3", text(details.findViewById(R.id.cart_popup_number_bottom), R.id.tv_popup_num));
        Wait.idle();
        details.findViewById(R.id.iv_product_cart).performClick();
        Wait.idle();
        assertTrue(fragment(details) instanceof ShoppingCartFragment);
        ListView lines = (ListView) details.findViewById(R.id.lv_products_wanted);
        View box = row(lines, 0);
        View pot = row(lines, 1);
        assertEquals("木质收纳盒", text(box, R.id.tv_product_name));
        assertEquals("2", text(box, R.id.tv_product_count));
        assertEquals("1", text(pot, R.id.tv_product_count));
        assertEquals("2", text(details, R.id.tv_cart_product_selected_count));
        // Worked prices: 204 costs 45.50 and 205 costs 159.00. Two of 204 plus one of 205 is 91.00
        // + 159.00 = 250.00.
        assertTrue(text(details, R.id.tv_price_count).endsWith("250.00"));
        pot.findViewById(R.id.btn_product_increase_count).performClick();
        box.findViewById(R.id.btn_product_decrease_count).performClick();
        assertEquals("2", text(pot, R.id.tv_product_count));
        // One of 204 and two of 205 is 45.50 + 318.00 = 363.50.
        assertTrue(text(details, R.id.tv_price_count).endsWith("363.50"));
        box.findViewById(R.id.cb_product_item).performClick();
        assertEquals("1", text(details, R.id.tv_cart_product_selected_count));
        // With 204 unchecked, only the 205 line counts: 2 × 159.00 = 318.00.
        assertTrue(text(details, R.id.tv_price_count).endsWith("318.00"));

        details.findViewById(R.id.btn_pay_now).performClick();
        Wait.idle();
        assertTrue(fragment(details) instanceof PayFragment);
        assertEquals(1 + 2, ((ListView) details.findViewById(R.id.lv_pay_list)).getAdapter().getCount());
        // The pay screen gets only the selected line and keeps the same total.
        assertTrue(text(details, R.id.tv_total_price).endsWith("318.00"));
    }

    @Test
    public void shareDialogSendsTheProductToFourPlatforms() {
        SubContentActivity details = goodsDetails(202);
        int[] buttons = {R.id.btn_shared_qq, R.id.btn_shared_qz, R.id.btn_shared_wx, R.id.btn_shared_wxq};
        Class<?>[] kinds = {QQShareContent.class, QZoneShareContent.class, WeiXinShareContent.class, CircleShareContent.class};
        for (int i = 0; i < buttons.length; i++) {
            // Clearing earlier toasts makes the wait below see this round's 分享成功.
            ShadowToast.reset();
            details.findViewById(R.id.tv_navigation_next).performClick();
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            Wait.until(() -> "分享成功.".equals(ShadowToast.getTextOfLatestToast()), "share " + kinds[i].getSimpleName());
            BaseShareContent content = ReflectionHelpers.getField(UMServiceFactory.getUMSocialService("com.umeng.share"), "mShareContent");
            assertEquals(kinds[i], content.getClass());
            assertEquals("亚麻餐桌布", content.getTitle());
            assertTrue(content.getShareMedia().getUrl().endsWith("/img/product2.png"));
            // The target URL starts with the share prefix and carries something after it, here
            // derived from the product.
            assertTrue(content.getTargetUrl().startsWith(details.getString(R.string.post_share_url)));
            assertTrue(content.getTargetUrl().length() > details.getString(R.string.post_share_url).length());
        }
    }

    @Test
    public void shareWaitsForTheDetails() {
        // a product the shop no longer has, as an old link names it: its details never come
        SubContentActivity details = open(new Intent()
                .setAction(SubContentActivity.ACTION_GOODS_DETAILS).putExtra(SubContentActivity.GOODS_ID, 299));
        details.findViewById(R.id.tv_navigation_next).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void addingToTheCartWhileSignedOutAsksToSignInAndAddsNothing() {
        // No account is signed in during this test.
        LauncherActivity launcher = goodsTab();
        ListView list = (ListView) launcher.findViewById(R.id.list);
        Wait.until(() -> list.getAdapter().getCount() > 1 && posters(row(list, 1)).size() == 2, "topic posters");
        // The second poster's topic lists 香薰蜡烛礼盒 at row 1.
        posters(row(list, 1)).get(1).performClick();
        SubContentActivity topic = open(next(launcher, SubContentActivity.ACTION_PRODUCTS_OF_TOPIC));
        ListView products = (ListView) topic.findViewById(R.id.list);
        Wait.until(() -> products.getAdapter().getCount() == 3, "the topic's two products");
        row(products, 1).findViewById(R.id.btn_add_to_cart).performClick();
        // Adding to the cart from a list row while signed out opens the register screen.
        assertEquals(RegisterActivity.class.getName(), shadowOf(topic).getNextStartedActivity().getComponent().getClassName());

        products.performItemClick(row(products, 1), 1, 1);
        Wait.until(() -> fragment(topic) instanceof ProductDetailFragment
                && "香薰蜡烛礼盒".equals(text(topic, R.id.tv_product_name)), "details of the row");
        topic.findViewById(R.id.btn_add_to_cart).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
        // Neither attempt puts anything in the cart, and the cart count popup stays hidden.
        assertTrue(DataUpdateManager.getInstance().getProductsInCart().isEmpty());
        assertEquals(View.GONE, topic.findViewById(R.id.cart_popup_number_bottom).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    private static List<Integer> favoured(int uid) {
        List<Integer> ids = new ArrayList<>();
        for (JsonNode f : Accounts.call("GET", "/product/follow?uid=" + uid + "&pageNumber=1&pageSize=10", null)
                .path("followPage").path("result")) {
            // Only entries with status 0 count as current favourites. A removed favourite no
            // longer appears here.
            if (f.path("status").asInt() == 0) {
                ids.add(f.path("productId").asInt());
            }
        }
        return ids;
    }

    /** Opens a product's details as post links and chat do, by its id, and waits until they show. */
    private static SubContentActivity goodsDetails(int productId) {
        SubContentActivity details = open(new Intent()
                .setAction(SubContentActivity.ACTION_GOODS_DETAILS).putExtra(SubContentActivity.GOODS_ID, productId));
        // The details count as shown once the product name is filled in.
        Wait.until(() -> !text(details, R.id.tv_product_name).isEmpty(), "details of " + productId);
        return details;
    }

    private static List<View> reviewRows(ViewGroup reviews) {
        List<View> found = new ArrayList<>();
        for (int i = 0; i < reviews.getChildCount(); i++) {
            // Only children holding review text count, so other children such as the more-reviews
            // button are skipped.
            if (reviews.getChildAt(i).findViewById(R.id.tv_product_comments) != null) {
                found.add(reviews.getChildAt(i));
            }
        }
        return found;
    }

    /** The rows the grid shows once the main looper has drawn a frame. */
    private static int shown(GridView grid) {
        // Idling the main looper briefly lets the grid lay out. The count is of child views drawn,
        // not adapter items.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return grid.getChildCount();
    }

    private static int star(View review, int id) {
        // Returns the resource id the star's drawable was created from, to tell checked stars from
        // unchecked ones.
        return shadowOf(((ImageView) review.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static LauncherActivity goodsTab() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.tab_prodcut).performClick();
        Wait.idle();
        // Tapping the goods tab puts ProductFragment in the launcher's container.
        assertTrue(container(launcher) instanceof ProductFragment);
        return launcher;
    }

    private static List<View> posters(View topicRow) {
        List<View> found = new ArrayList<>();
        ViewGroup content = (ViewGroup) topicRow.findViewById(R.id.layout_topic_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            // Posters are the children of the topic content that carry the layout_drawee id.
            if (content.getChildAt(i).getId() == R.id.layout_drawee) {
                found.add(content.getChildAt(i));
            }
        }
        return found;
    }

    private static String badge(FragmentActivity activity) {
        View badge = activity.findViewById(R.id.layout_popup_num_title);
        // Returns null while the badge is hidden, otherwise its number as text.
        return badge.getVisibility() == View.VISIBLE ? text(badge, R.id.tv_popup_num) : null;
    }
}
