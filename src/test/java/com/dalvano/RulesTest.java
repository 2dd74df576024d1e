/*
 * Checks app rules under the Robolectric runner: relative time text, currency format, Alipay
 * result parsing, paging, address lookup, emoji spans, and how UserOrder, Product and Post updates
 * merge with rows already stored. The tests that change the default time zone or locale restore it
 * in a finally block, so later tests see the original setting. The order, product and post tests
 * build objects with small helpers and read them back through ActiveAndroid Select queries.
 */
package com.dalvano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.activeandroid.query.Select;
import com.dalvano.http.CustomObjectMapper;
import com.dalvano.http.result.HttpFollowingPage;
import com.dalvano.model.Post;
import com.dalvano.model.PostProductLink;
import com.dalvano.model.Product;
import com.dalvano.model.ProductCart;
import com.dalvano.model.ProductImage;
import com.dalvano.model.User;
import com.dalvano.model.UserOrder;
import com.dalvano.pay.PayResult;
import com.dalvano.utils.AddressUtils;
import com.dalvano.utils.PriceFormat;
import com.dalvano.utils.TimeUtils;
import com.dalvano.widget.EmojiTextWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(AppTestRunner.class)
public class RulesTest {
    /**
     * Durations in milliseconds, matching Date.getTime().
     */
    private static final long MIN = 60000L, HOUR = 60 * MIN, DAY = 24 * HOUR;
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void timeTextJustNowMinutesHoursYesterdayOrDate() {
        Resources res = context.getResources();
        TimeZone zone = TimeZone.getDefault();
        // now % DAY is the UTC time of day, so the offset moves local time to 12:30. For example,
        // at 08:00 UTC the offset is 12:30 − 08:00 = +4.5 hours.
        long now = new Date().getTime();
        // a zone where it is 12:30:00 now, so each case keeps its branch for a whole minute
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * HOUR + 30 * MIN - now % DAY), "T"));
        try {
            // A difference of zero is expected to read as "just now".
            assertEquals("刚刚", TimeUtils.toDetails(res, now));
            assertEquals("5分钟前", TimeUtils.toDetails(res, now - 5 * MIN));
            // Three hours before 12:30 is 09:30, still today, so the hours form applies rather
            // than yesterday.
            assertEquals("3小时前", TimeUtils.toDetails(res, now - 3 * HOUR));
            // On the first day of the year, yesterday falls in the previous year, and the test
            // then expects a full date instead of the word for yesterday.
            boolean newYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == 1;
            assertEquals(newYear ? String.format("%tF", now - DAY) : "昨天", TimeUtils.toDetails(res, now - DAY));
            // %tF formats as year-month-day in the default zone set above.
            assertEquals(String.format("%tF", now - 2 * DAY), TimeUtils.toDetails(res, now - 2 * DAY));
            assertEquals(String.format("%tF", now - 400 * DAY), TimeUtils.toDetails(res, now - 400 * DAY));
        } finally {
            // Restores the zone, because the default is global to the JVM and would leak into
            // other tests.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void pricesAsCurrency() {
        Locale locale = Locale.getDefault();
        try {
            // Under the China locale the expected output has the currency sign, a thousands
            // separator and two decimals, so 1234.5 becomes 1,234.50.
            Locale.setDefault(Locale.CHINA);
            assertEquals("\u00a51,234.50", PriceFormat.format(new BigDecimal("1234.5")));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void alipayPaidOnlyOn9000() {
        // Status 9000 must count as paid even when the result part holds a '}' inside the sign
        // value and memo comes first.
        assertTrue(new PayResult("memo={};resultStatus={9000};result={success=\"true\"&sign=\"a}b\"}").isPaySuccess());
        for (String other : new String[]{"resultStatus={6001};memo={payment cancelled};result={}",
                "resultStatus={8000};memo={};result={}", "resultStatus={90001}", "9000", null}) {
            // The input string is the assertion message, so a failure names the case.
            assertFalse(other, new PayResult(other).isPaySuccess());
        }
    }

    @Test
    public void pagingGoesOnUntilTheLastPage() throws Exception {
        CustomObjectMapper mapper = new CustomObjectMapper();
        // Page 2 of 3 has a next page, and the next page is 3.
        HttpFollowingPage middle = mapper.readValue("{\"pageNumber\":2,\"pageSize\":2,\"totalCount\":5,\"totalPages\":3}", HttpFollowingPage.class);
        assertTrue(middle.hasNext());
        assertEquals(3, middle.getNextPage());
        assertFalse(mapper.readValue("{\"pageNumber\":3,\"pageSize\":2,\"totalCount\":5,\"totalPages\":3}", HttpFollowingPage.class).hasNext());
        // An empty result has pageNumber 1 but totalPages 0, so it must not ask for more.
        assertFalse(mapper.readValue("{\"pageNumber\":1,\"pageSize\":2,\"totalCount\":0,\"totalPages\":0}", HttpFollowingPage.class).hasNext());
    }

    @Test
    public void addressProvincesAndNamesForDistrictIds() {
        List<String> provinces = new ArrayList<>();
        for (AddressUtils.Address p : AddressUtils.getProvinces(context)) {
            provinces.add(p.name);
        }
        // The expected provinces and their order come from the app's address data.
        assertEquals(Arrays.asList("浙江省", "江苏省", "广东省"), provinces);
        // Ids are nested: province 320000, city 320500, district 320508.
        AddressUtils.Address suzhou = AddressUtils.getProvince(context, 320000).getSubAddress(320500);
        assertEquals("苏州市", suzhou.name);
        assertEquals("姑苏区", suzhou.getSubAddress(320508).name);
        // 320102 is not under this city, so the lookup returns null.
        assertNull(suzhou.getSubAddress(320102));
        assertEquals("江苏省 苏州市 姑苏区", AddressUtils.getAddressStr(context, 320508));
        // A city id is not a district, so the full address string is empty.
        assertEquals("", AddressUtils.getAddressStr(context, 320500));
    }

    @Test
    public void orderUpdateNeedsIdAndItemsAndSkipsUnchangedVersions() {
        try {
            // An order without an id is expected to throw IllegalArgumentException.
            UserOrder.update(new UserOrder());
            fail("an order without id must not be stored");
        } catch (IllegalArgumentException expected) {
        }
        // An order with no items returns null and leaves nothing stored.
        assertNull(UserOrder.update(order(501, 1000L, 0, null)));
        assertNull(storedOrder(501));

        UserOrder stored = UserOrder.update(order(502, 1000L, 0, 2));
        assertEquals(2, stored.orderItems().get(0).getQuantity());
        // With the same updatedTime (1000), the new status 3 and quantity 5 are ignored, and the
        // stored order with status 0 is returned.
        assertEquals(0, UserOrder.update(order(502, 1000L, 3, 5)).getStatus());
        assertEquals(2, storedOrder(502).orderItems().get(0).getQuantity());

        // A newer updatedTime (2000) replaces the stored status and items.
        UserOrder.update(order(502, 2000L, 3, 5));
        // The update must replace the stored row, not add a second one.
        assertEquals(1, new Select().from(UserOrder.class).where("orderId=?", 502).execute().size());
        assertEquals(3, storedOrder(502).getStatus());
        List<ProductCart> items = storedOrder(502).orderItems();
        assertEquals(1, items.size());
        assertEquals(5, items.get(0).getQuantity());
    }

    /**
     * Passing null for quantity leaves the order without items, the case that update rejects.
     */
    private static UserOrder order(int orderId, long updatedTime, int status, Integer quantity) {
        UserOrder order = new UserOrder();
        if (quantity != null) {
            ProductCart cart = new ProductCart();
            cart.setProductId(201);
            cart.setQuantity(quantity);
            order.setOrderItems(new ArrayList<>(Arrays.asList(cart)));
        }
        order.setOrderId(orderId);
        order.setUpdatedTime(updatedTime);
        order.setStatus(status);
        return order;
    }

    private static UserOrder storedOrder(int orderId) {
        // executeSingle yields null when no row matches, which the null checks rely on.
        return new Select().from(UserOrder.class).where("orderId=?", orderId).executeSingle();
    }

    @Test
    public void productUpdateRemovesByStatusAndKeepsLocalFavour() {
        // Status 1 is not stored at all, and update returns null.
        assertNull(Product.update(product(301, "1", 1)));
        assertNull(Product.getProduct(301));

        Product.update(product(302, "9.90", 0));
        assertEquals(1, Product.getProduct(302).getProductImageList().size());
        Product local = Product.getProduct(302);
        // Favour is set only locally, and must survive the server update that follows.
        local.setFavour(true);
        local.save();
        Product.update(product(302, "19.90", 0));
        assertEquals(new BigDecimal("19.90"), Product.getProduct(302).getPrice());
        assertTrue(Product.getProduct(302).isFavour());

        // A later status of 1 deletes the stored product.
        Product.update(product(302, "19.90", 1));
        assertNull(Product.getProduct(302));
        // Image 3021 is product 302's image (302 × 10 + 1), removed together with it.
        assertEquals(0, new Select().from(ProductImage.class).where("imageId=?", 3021).execute().size());
    }

    private static Product product(int id, String price, int status) {
        Product p = new Product();
        p.setProductId(id);
        p.setPrice(new BigDecimal(price));
        p.setStatus(status);
        ProductImage image = new ProductImage();
        // Image ids follow the product id, so product 302 has image 3021.
        image.setImageId(id * 10 + 1);
        p.setProductImageList(new ArrayList<>(Arrays.asList(image)));
        return p;
    }

    @Test
    public void postUpdateKeepsStoredTimestampAndFirstLinkAndKnowsInternalProducts() {
        Post.update(post("first", 500L, "gegejie"));
        // The second update has timestamp 0: the title is replaced, but the stored 500 is kept.
        Post.update(post("second", 0L, "other"));
        Post stored = Post.getPost(71);
        assertEquals("second", stored.getTitle());
        assertEquals(500L, stored.getTimestamp());
        // The post's author is stored as its own User row.
        assertEquals("nick", User.getUser(9001).getNickname());
        // Updating twice must leave one link, not two.
        assertEquals(1, stored.getProductLinks().size());
        PostProductLink link = stored.getProductLinks().get(0);
        assertEquals(71, link.getPostId());
        // A link is internal only for the "gegejie" website code; another code or none is not.
        assertTrue(link.isInternalProduct());
        link.setWebsiteCode("other");
        assertFalse(link.isInternalProduct());
        assertFalse(new PostProductLink().isInternalProduct());
    }

    private static Post post(String title, long timestamp, String websiteCode) {
        Post post = new Post();
        post.setPostId(71);
        post.setTitle(title);
        post.setTimestamp(timestamp);
        User author = new User();
        author.setUid(9001);
        author.setNickname("nick");
        post.setUserProfile(author);
        PostProductLink link = new PostProductLink();
        link.setPostsItemId(81);
        link.setWebsiteCode(websiteCode);
        link.setPrice(BigDecimal.ONE);
        post.setProductLinks(new ArrayList<>(Arrays.asList(link)));
        return post;
    }

    @Test
    public void emojiSpansCoverWholeCodePointsWithKnownPictures() {
        // a, U+1F600, b, U+2764, U+1F60E (no picture)
        SpannableString text = new SpannableString("a\uD83D\uDE00b\u2764\uD83D\uDE0E");
        // The range covers the whole text, and 40 is the size argument passed in.
        EmojiTextWatcher.covertEmojiCode(context, text, 0, text.length(), 40);
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        // The sunglasses emoji has no picture, so only two spans are made.
        assertEquals(2, spans.length);
        // U+1F600 is a surrogate pair, so its span covers chars 1 to 3, while U+2764 is a single
        // char at 4 to 5.
        assertEquals("1-3 4-5", text.getSpanStart(spans[0]) + "-" + text.getSpanEnd(spans[0]) + " "
                + text.getSpanStart(spans[1]) + "-" + text.getSpanEnd(spans[1]));
        assertEquals(new Rect(0, 0, 50, 50), spans[0].getDrawable().getBounds());

        SpannableString typed = new SpannableString("\uD83D\uDE00\u2764");
        // Only the heart at index 2 is in range, so the smiley before it stays plain text and gets
        // no span.
        EmojiTextWatcher.covertEmojiCode(context, typed, 2, 3, 40);
        spans = typed.getSpans(0, 3, ImageSpan.class);
        assertEquals("1: 2", spans.length + ": " + typed.getSpanStart(spans[0]));
    }
}
