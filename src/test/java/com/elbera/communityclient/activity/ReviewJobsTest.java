/*
 * Drives the review screens against TestHost's server. Its helpers imitate a user's input: a touch
 * on a star bar, a photo handed back by the album picker, and a picture written by the camera. The
 * tests then check the stored comment, the member's points, the order's comment flag, and how the
 * review shows on the look screens and the shop's review tab. comment and field read the server's
 * store directly, and comment gives null when no review was stored.
 */
package com.elbera.communityclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reviews of a done order: the shop's review and the staff's review, each then shown, and what a review lacks. */
@RunWith(RobolectricTestRunner.class)
public class ReviewJobsTest {

    @Rule
    public final TestRule host = TestHost.rule("13800000000");

    /** Taps the star bar at the fraction of its width (near 1: five stars). */
    static void tapStars(Activity screen, int id, float fraction) {
        View bar = screen.findViewById(id);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at width times fraction, at mid-height, sets the rating; in these
        // tests 0.99 gives 5 stars and 0.7 gives 4.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() * fraction, bar.getHeight() / 2f, 0);
        bar.dispatchTouchEvent(down);
    }

    /** Picks one photo as the album picker hands it back: the add tile, the album button, the picker's result. */
    static void pickPhoto(Activity screen) throws Exception {
        // A real 16×16 PNG in the cache directory, so the path handed back exists and can be read.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "review.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecyclerView photos = screen.findViewById(R.id.recycler_view);
        // With no photos yet, the first tile is the add tile.
        TestHost.tap(photos.getChildAt(0).findViewById(R.id.iv_simple_photo));
        TestHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.photo_album));
        // The request code travels with the intent, and receiveResult uses it to route the answer
        // back to the screen.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The picker's answer is a list of file paths under SELECTED_PHOTOS.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", picked));
    }

    /**
     * Taps the screen's 拍照 and does the camera's part: a picture written where EXTRA_OUTPUT says, RESULT_OK with no data.
     * FileProvider keeps the storage roots it met first in a static cache; each test has its own storage, so it starts anew.
     */
    static void shoot(Activity screen, View button) throws Exception {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        TestHost.tap(button);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picture is written through the content resolver to the uri the screen put in
        // EXTRA_OUTPUT, as a camera would.
        try (java.io.OutputStream out = screen.getContentResolver().openOutputStream(camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with null data, so the screen must read the picture from the file it named.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Takes one photo with the camera: the add tile, then 拍照. */
    static void takePhoto(Activity screen) throws Exception {
        RecyclerView photos = screen.findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));   // the grid lays out its tiles
        // Once photos exist, the add tile is the last child.
        TestHost.tap(photos.getChildAt(photos.getChildCount() - 1).findViewById(R.id.iv_simple_photo));
        shoot(screen, ShadowDialog.getLatestDialog().findViewById(R.id.photo_camera));
    }

    static JsonObject comment(String orderId) {
        return TestHost.stored("comments", "order_id", orderId);
    }

    static String field(String collection, int index, String key) {
        return TestHost.server.data().getAsJsonArray(collection).get(index).getAsJsonObject().get(key).getAsString();
    }

    /** The words beside the take-away review's three star rows. */
    static final List<String> STAR_WORDS = Arrays.asList("整体评价", "口味评价", "服务评价");

    @Test
    public void takeAwayReviewWithStarsAndAPhotoIsStoredAndShown() throws Exception {
        EvaluationMarketActivity screen = TestHost.open(EvaluationMarketActivity.class, "order_id", "102", "points", "20");
        // The points extra, 20, is shown in the screen's points line.
        assertEquals("评价可得20个积分", ((TextView) screen.findViewById(R.id.tv_obtain_point)).getText().toString());
        assertTrue(TestHost.texts(screen).containsAll(STAR_WORDS));
        tapStars(screen, R.id.rb_comment, 0.99f);
        tapStars(screen, R.id.rb_taste, 0.7f);
        tapStars(screen, R.id.rb_service, 0.99f);
        ((EditText) screen.findViewById(R.id.envaluate_edit)).setText("送得快，水很凉");
        pickPhoto(screen);
        takePhoto(screen);   // the camera's shot replaces the pick
        TestHost.tap(screen, R.id.evaluation_btn);
        // The screen finishes only after the server accepts the review.
        TestHost.runUntil("the review stored", screen::isFinishing);
        JsonObject stored = comment("102");
        assertEquals("5", stored.get("score").getAsString());
        assertEquals("4", stored.get("score_kouwei").getAsString());
        assertEquals(1, stored.getAsJsonArray("photo").size());
        assertEquals("520", field("members", 0, "jifen"));
        // Reviewing marks the order's comment_status "1".
        assertEquals("1", TestHost.stored("orders", "order_id", "102").get("comment_status").getAsString());

        Activity look = TestHost.open(LookEvaluationShopActivity.class, "order_id", "102");
        TextView content = look.findViewById(R.id.tv_evaluate_content);
        TestHost.runUntil("the review shown", () -> "送得快，水很凉".equals(content.getText().toString()));
        assertEquals("邻里便利超市", ((TextView) look.findViewById(R.id.tv_shop_name)).getText().toString());
        assertEquals(1, ((GridView) look.findViewById(R.id.gv_photo)).getAdapter().getCount());
        assertTrue(TestHost.texts(look).containsAll(STAR_WORDS));

        Activity market = TestHost.launch(new Intent(RuntimeEnvironment.getApplication(), MarketDetailsActivity.class)
                .putExtra("shop_id", "2").putExtra("cate_id", "20").putExtra("title", "邻里便利超市").putExtra("yysj_status", "1"));
        // The stored review also appears on shop 2's review tab, and the shop's review count
        // becomes 1.
        TestHost.runUntil("the review on the shop's tab", () -> TestHost.texts(market.findViewById(R.id.evaluation_lv)).contains("送得快，水很凉"));
        assertEquals("5", TestHost.text(market, R.id.evaluation_score));
        assertEquals("1", TestHost.stored("shops", "shop_id", "2").get("comments").getAsString());
    }

    @Test
    public void houseKeepingReviewGoesToTheStaffAndShowsThem() throws Exception {
        EvaluationPeopleActivity screen = TestHost.open(EvaluationPeopleActivity.class, "order_id", "109", "type", "house", "point", "60");
        tapStars(screen, R.id.rb_comment, 0.7f);
        ((EditText) screen.findViewById(R.id.envaluate_edit)).setText("窗户擦得很干净");
        takePhoto(screen);
        TestHost.tap(screen, R.id.login);
        TestHost.runUntil("the review stored", screen::isFinishing);
        // 0.7 of the bar stores score 4; the house review keeps it as a number.
        assertEquals(4, comment("109").get("score").getAsDouble(), 0);
        assertEquals(1, comment("109").getAsJsonArray("photo").size());

        Activity look = TestHost.open(LookEvalutaionPeopleActivity.class, "order_id", "109", "type", "house");
        TextView content = look.findViewById(R.id.tv_evaluate_content);
        TestHost.runUntil("the review shown", () -> "窗户擦得很干净".equals(content.getText().toString()));
        assertEquals("李阿姨", ((TextView) look.findViewById(R.id.tv_shop_name)).getText().toString());
    }

    @Test
    public void aReviewWithoutOverallStarsOrWithoutTextIsNotSent() throws Exception {
        EvaluationMarketActivity screen = TestHost.open(EvaluationMarketActivity.class, "order_id", "102", "points", "20");
        ((EditText) screen.findViewById(R.id.envaluate_edit)).setText("不错");
        TestHost.tap(screen, R.id.evaluation_btn);
        // The overall stars are checked before the text, so this prompt comes even though the text
        // is filled.
        assertEquals("亲, 请给个整体评价", ShadowToast.getTextOfLatestToast());
        tapStars(screen, R.id.rb_comment, 0.99f);
        tapStars(screen, R.id.rb_taste, 0.99f);
        tapStars(screen, R.id.rb_service, 0.99f);
        ((EditText) screen.findViewById(R.id.envaluate_edit)).setText("  ");
        TestHost.tap(screen, R.id.evaluation_btn);
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        // Neither refusal stores a comment or closes the screen.
        assertEquals(null, comment("102"));
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void aShopsReviewRowReusedForAnotherShowsThatReviewersName() throws Exception {
        // Blanks the nickname of stored review 2.
        TestHost.stored("shop_comments", "comment_id", "2").addProperty("nickname", "");
        AllShopCommentActivity comments = TestHost.open(AllShopCommentActivity.class, "shop_id", "1");
        android.widget.ListView list = comments.findViewById(R.id.evaluation_lv);
        TestHost.runUntil("the reviews", () -> list.getCount() == 2);
        // Row 0's view is passed as convertView for position 1, so the adapter has to refill a
        // reused row.
        View named = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        // The blank nickname shows as 社区居民 rather than the name left over from the reused row.
        assertTrue(TestHost.texts(named).contains("社区居民"));
    }
}
