/*
 * Tests the take-away screens against the fake server that TestHost holds: the home list, the
 * category and business lists with their popup filters, and a shop's menu, cart, reviews, info and
 * favourite. setUp launches the main screen before each test. open then starts the screen under
 * test directly, with string extras. Rows are read by asking an adapter to bind a fresh view for
 * each position (rows). Taps that must reach the displayed row go through menuRow, and popup
 * filters are clicked through pick. Several tests edit the server's stored records, through
 * TestHost.stored or server.data(), and then check that the screens show the change.
 */
package com.elbera.communityclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Take-away: the home, the lists with their filters, a shop with its menu, cart, reviews and info. */
@RunWith(RobolectricTestRunner.class)
public class WaimaiJobsTest {

    @Rule
    public final TestRule host = TestHost.rule();

    @Before
    public void setUp() throws Exception {
        TestHost.launchMain();
    }

    /**
     * Extras come as key, value pairs: open(X, "cate_id", "10") puts cate_id=10. An odd count
     * throws ArrayIndexOutOfBoundsException when it reaches the last key.
     */
    private static <T extends Activity> T open(Class<T> screen, String... extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return TestHost.launch(intent);
    }

    @Test
    public void homeListsTheCitysTakeAwayShopsNearestFirst() throws Exception {
        final Activity home = open(WaimaiMainActivity.class);
        final RecyclerView shops = home.findViewById(R.id.shop_list);
        // Waits first for the adapter to have items, then for the named row to be bound, because
        // the row texts can come after the count.
        TestHost.runUntil("the shops", () -> shops.getAdapter() != null && shops.getAdapter().getItemCount() > 0);
        TestHost.runUntil("the rows", () -> TestHost.texts(shops).contains("老街饺子馆"));
        List<String> texts = TestHost.texts(home.findViewById(R.id.shop_list));
        // Checks order by position in the collected texts: the nearest shop comes first and the
        // market last.
        assertTrue(texts.toString(), texts.indexOf("钟楼快餐") < texts.indexOf("老街饺子馆") && texts.indexOf("老街饺子馆") < texts.indexOf("邻里便利超市"));   // the market too
        assertTrue(texts.contains("起送价￥20|配送费￥3"));
        // These two shops are in the server's data but must not be listed here.
        assertTrue(!texts.contains("首都烤鸭店") && !texts.contains("洁净洗衣店"));
        View last = shops.getChildAt(shops.getChildCount() - 1);   // the list is as long as its rows and their dividers
        // Equal child and item counts mean every row is laid out at once, not recycled.
        assertEquals(shops.getAdapter().getItemCount(), shops.getChildCount());
        assertTrue(last.getBottom() + " > " + shops.getHeight(), last.getBottom() <= shops.getHeight());

        // Renames the stored shop in place, so the new title can only appear if the pull fetches
        // the list again.
        TestHost.stored("shops", "shop_id", "1").addProperty("title", "老街饺子馆·新店");   // a pull-down shows what changed since
        TestHost.pull(home.findViewById(R.id.refresh_top), 800);
        TestHost.runUntil("the renamed shop", () -> TestHost.texts(shops).contains("老街饺子馆·新店"));
    }

    /** The texts of each row the list's adapter makes, one string a row. */
    static List<String> rows(AdapterView<?> list) {
        // Each view is bound with no view to reuse, so every position gets its own new row. The
        // count is the adapter's, including any header or footer rows it wraps.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(String.join(" ", TestHost.texts(list.getAdapter().getView(i, null, list))));
        }
        return out;
    }

    /** Clicks the row with this text in a list of the last popup (its clickable part, clickId). */
    static void pick(int listId, int clickId, String text) {
        // Only the latest popup is searched, so the filter's popup must be the last one opened.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Every row whose texts contain the text gets a click, not only the first. If no row
            // matches, nothing is clicked and the failure shows up in the caller's wait.
            if (TestHost.texts(row).contains(text)) row.findViewById(clickId).performClick();
        }
    }

    @Test
    public void listOfACategoryShowsItsChildrensShopsInTheOrderPicked() throws Exception {
        final Activity list = open(WaimaiListActivity.class, "cate_id", "10");
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list_view)).getRefreshableView();
        // Waits for the rows and for the header's category title, which come from separate data.
        TestHost.runUntil("the shops and their category", () -> rows(rows).size() == 4
                && "美食".equals(((TextView) list.findViewById(R.id.home_type_txt)).getText().toString()));
        assertTrue(rows(rows).get(1).startsWith("钟楼快餐") && rows(rows).get(2).startsWith("老街饺子馆"));

        // Lets pending work finish before the filter popup is opened.
        TestHost.settle();
        TestHost.tap(list, R.id.home_screen);
        pick(R.id.pop_listview_right, R.id.right_ll, "销量最高");
        TestHost.runUntil("the shops by sales", () -> rows(rows).get(1).startsWith("老街饺子馆"));
        assertTrue(rows(rows).get(2).startsWith("钟楼快餐"));
        // Clicks adapter position 2, the row read as get(2) after sorting by sales; the started
        // shop screen gets that row's shop_id, 3.
        rows.performItemClick(null, 2, 2);
        assertEquals("3", shadowOf(list).getNextStartedActivity().getStringExtra("shop_id"));
    }

    /** BusinessListActivity once its shops and its pickers' lists have come, with the choice picked in the picker's popup list; its rows. */
    private static ListView businessListPicked(Activity list, int picker, int popupList, int clickId, String choice) throws Exception {
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.groupon_listview)).getRefreshableView();
        // Waits for the five rows before opening a picker; the settle that follows lets the
        // pickers' lists arrive.
        TestHost.runUntil("the shops", () -> rows(rows).size() == 5);
        TestHost.settle();
        TestHost.tap(list, picker);
        pick(popupList, clickId, choice);
        return rows;
    }

    @Test
    public void businessListFiltersByTheCategoryPicked() throws Exception {
        final Activity list = open(BusinessListActivity.class);
        final ListView rows = businessListPicked(list, R.id.groupon_type, R.id.pop_listview_left, R.id.left_ll, "超市");
        // The category filter cuts the five rows down to three.
        TestHost.runUntil("the market alone", () -> rows(rows).size() == 3);
        assertTrue(rows(rows).get(1).contains("邻里便利超市"));
        assertEquals("超市", ((TextView) list.findViewById(R.id.groupon_type_txt)).getText().toString());
    }

    @Test
    public void businessListFiltersByTheRangePicked() throws Exception {
        final Activity list = open(BusinessListActivity.class);
        final ListView rows = businessListPicked(list, R.id.groupon_near, R.id.pop_listview_right, R.id.right_ll, "1km");
        // The range filter likewise leaves three rows, with 钟楼快餐 in the first shop row.
        TestHost.runUntil("the shops within 1km", () -> rows(rows).size() == 3);
        assertTrue(rows(rows).get(1).startsWith("钟楼快餐"));
        assertEquals("1km", ((TextView) list.findViewById(R.id.groupon_near_txt)).getText().toString());
    }

    @Test
    public void eachOfAShopsOffersShowsOnTheHomeAndTheList() throws Exception {
        // Adds two offers to shop 1's stored record before either screen asks for it.
        TestHost.stored("shops", "shop_id", "1").add("activity_list", com.google.gson.JsonParser.parseString(
                "[{\"title\": \"折\", \"activity\": \"饮品8折\"}, {\"title\": \"减\", \"activity\": \"满30减5\"}]"));
        final RecyclerView home = open(WaimaiMainActivity.class).findViewById(R.id.shop_list);
        TestHost.runUntil("the home's shops", () -> TestHost.texts(home).contains("老街饺子馆"));
        assertTrue(TestHost.texts(home).containsAll(Arrays.asList("饮品8折", "满30减5")));
        final ListView list = ((PullToRefreshListView) open(WaimaiListActivity.class, "cate_id", "10").findViewById(R.id.list_view)).getRefreshableView();
        TestHost.runUntil("the list's shops", () -> rows(list).size() == 4);
        // Row 2 is shop 1 (老街饺子馆) in this list's order, as the earlier list test shows.
        assertTrue(rows(list).get(2).contains("饮品8折") && rows(list).get(2).contains("满30减5"));
    }

    /** The menu row of the product with this title, as the menu shows it. */
    static View menuRow(Activity shop, String title) {
        ListView menu = shop.findViewById(R.id.order_rightlist);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // The text match uses adapter positions, which count header rows. The header count is
            // subtracted to get the position that TestHost.shown takes, so taps land on the row on
            // screen and not on a detached copy.
            if (TestHost.texts(menu.getAdapter().getView(i, null, menu)).contains(title)) return TestHost.shown(menu, i - menu.getHeaderViewsCount());
        }
        // On a miss the failure lists every row, which makes a renamed product easy to spot.
        throw new AssertionError("no row " + title + " in " + rows(menu));
    }

    @Test
    public void aShopsMenuCartReviewsInfoAndFavourite() throws Exception {
        // The member logs in first, since this test also adds the shop to the favourites.
        TestHost.login("13800000000");
        final Activity shop = open(WaimaiDetailsActivity.class, "shop_id", "1", "title", "老街饺子馆", "yysj_status", "1");
        TestHost.runUntil("the menu", () -> rows(shop.findViewById(R.id.order_rightlist)).size() > 3);
        TestHost.tap(menuRow(shop, "猪肉白菜饺子").findViewById(R.id.body_add));
        TestHost.tap(menuRow(shop, "猪肉白菜饺子").findViewById(R.id.body_add));
        TestHost.tap(menuRow(shop, "酸梅汤").findViewById(R.id.body_add));
        assertEquals("3", TestHost.text(shop, R.id.shopcar_msg));
        // Two dumplings and one drink come to ¥35. The later removals take it to ¥20 and then ¥5,
        // which puts each dumpling at ¥15 and the drink at ¥5.
        assertEquals("¥35", TestHost.text(shop, R.id.shopcar_totalprice));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.order_settlement).getVisibility());
        TestHost.tap(shop, R.id.shop_order_bottom);
        View cartRow = TestHost.shown(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.shopcar_list), 0);
        View sub = cartRow.findViewById(R.id.shop_dishes_sub), count = cartRow.findViewById(R.id.shop_dishes_number), add = cartRow.findViewById(R.id.shop_dishes_add);
        // −, the count and + must share one parent and sit in that order from left to right.
        assertTrue("− count + in one row", sub.getParent() == add.getParent() && sub.getRight() <= count.getLeft() && count.getRight() <= add.getLeft());
        TestHost.tap(sub);
        assertEquals("2", TestHost.text(shop, R.id.shopcar_msg));
        TestHost.tap(add);
        assertEquals("3", TestHost.text(shop, R.id.shopcar_msg));
        // The cart popup is dismissed before the menu rows are tapped again.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        TestHost.tap(menuRow(shop, "猪肉白菜饺子").findViewById(R.id.body_sub));
        assertEquals("¥20", TestHost.text(shop, R.id.shopcar_totalprice));
        TestHost.tap(menuRow(shop, "猪肉白菜饺子").findViewById(R.id.body_sub));
        assertEquals("¥5", TestHost.text(shop, R.id.shopcar_totalprice));
        // With ¥5 in the cart, the bar shows the shop's ¥20 minimum instead of the settle button's
        // total.
        assertEquals("¥20起送", TestHost.text(shop, R.id.order_sendprice));

        TestHost.runUntil("the reviews", () -> TestHost.texts(shop.findViewById(R.id.evaluation_lv)).contains("皮薄馅大"));
        assertEquals("4.5", TestHost.text(shop, R.id.evaluation_score));
        TestHost.runUntil("the shop's info", () -> TestHost.text(shop, R.id.merchant_send_price).equals("¥20"));
        assertEquals("手工现包", TestHost.text(shop, R.id.merchant_notice));

        TestHost.tap(shop, R.id.title_right_refresh);
        // The first tap stores one favourite. The test waits for the reply toast before the second
        // tap, which removes it again.
        TestHost.runUntil("the favourite stored", () -> TestHost.server.data().getAsJsonArray("collects").size() == 1);
        TestHost.runUntil("the reply", () -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        TestHost.tap(shop, R.id.title_right_refresh);
        TestHost.runUntil("the favourite gone", () -> TestHost.server.data().getAsJsonArray("collects").size() == 0);
    }

    @Test
    public void aProductOpensFromItsPhotoWithItsSpecs() throws Exception {
        final Activity shop = open(WaimaiDetailsActivity.class, "shop_id", "1", "title", "老街饺子馆", "yysj_status", "1");
        TestHost.runUntil("the menu", () -> rows(shop.findViewById(R.id.order_rightlist)).size() > 3);
        TestHost.tap(menuRow(shop, "三鲜饺子").findViewById(R.id.body_dishes_pic));
        final Activity product = TestHost.follow(shop);
        TestHost.runUntil("the product", () -> TestHost.texts(product.getWindow().getDecorView()).contains("大份"));
        // The first spec costs ¥18.0. Tapping the second spec changes the price to ¥26.0, so one
        // item added gives a total of ¥26.
        assertEquals("¥18.0", TestHost.text(product, R.id.shop_detail_price));
        ViewGroup specs = product.findViewById(R.id.goods_tag);
        TestHost.tap(specs.getChildAt(1));
        assertEquals("¥26.0", TestHost.text(product, R.id.shop_detail_price));
        TestHost.tap(product, R.id.shop_detail_add);
        assertEquals("1", TestHost.text(product, R.id.shop_detail_msg));
        assertEquals("¥26", TestHost.text(product, R.id.shop_detail_totalprice));
        assertFalse(TestHost.texts(product).contains("已售罄"));
    }

    @Test
    public void theCartStopsAtTheStockLeft() throws Exception {
        final Activity shop = open(WaimaiDetailsActivity.class, "shop_id", "1", "title", "老街饺子馆", "yysj_status", "1");
        TestHost.runUntil("the menu", () -> rows(shop.findViewById(R.id.order_rightlist)).size() > 3);
        // Three taps with two in stock: the count stops at 2 and the third tap gives the
        // stock-short toast.
        for (int i = 0; i < 3; i++) TestHost.tap(menuRow(shop, "酸梅汤").findViewById(R.id.body_add));   // two left
        assertEquals("2", TestHost.text(shop, R.id.shopcar_msg));
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        // The stored stock is set to zero, and a fresh shop screen is opened so the menu is loaded
        // again.
        TestHost.stored("waimai_products", "product_id", "1003").addProperty("sale_sku", "0");   // sold out: 已售完 in place of + and −
        final Activity again = open(WaimaiDetailsActivity.class, "shop_id", "1", "title", "老街饺子馆", "yysj_status", "1");
        TestHost.runUntil("the menu", () -> rows(again.findViewById(R.id.order_rightlist)).size() > 3);
        View row = menuRow(again, "酸梅汤");
        assertTrue(TestHost.texts(row).contains("已售完"));
        // When sold out, the + button is not shown.
        assertFalse(row.findViewById(R.id.body_add).isShown());
    }
}
