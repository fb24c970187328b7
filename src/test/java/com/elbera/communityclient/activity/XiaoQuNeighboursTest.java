/*
 * Builds the neighbours list directly with Robolectric and checks its rows against the fake
 * server's xiaoqu_tiebas array. It then likes posts, replies to them on a post's page, and
 * publishes posts through the list's bottom sheet. posts waits for an exact row count and then
 * settles, so a second load cannot replace the rows under a later check. publish returns a
 * controller, so chooseCommunity can pause the form while the chooser is in front and resume it
 * after, as Android would when returning to it. setUp fixes the city and the Global flags, which
 * are static and outlive a test.
 */
package com.elbera.communityclient.activity;

import static com.elbera.communityclient.activity.XiaoQuChooseTest.count;
import static com.elbera.communityclient.activity.XiaoQuChooseTest.row;
import static com.elbera.communityclient.TestHost.shown;
import static com.elbera.communityclient.activity.XiaoQuChooseTest.stored;
import static com.elbera.communityclient.activity.XiaoQuChooseTest.text;
import static com.elbera.communityclient.activity.XiaoQuChooseTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.elbera.communityclient.utils.Global;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Neighbours: the posts, a post's page, likes and replies, posting a text or a second-hand item. */
@RunWith(RobolectricTestRunner.class)
public class XiaoQuNeighboursTest {

    @Rule
    public final TestRule host = TestHost.rule("13800000000");

    @Before
    public void setUp() throws Exception {
        // City 1 holds the seeded posts the tests count.
        Global.city_id = "1";
        Global.isBack = false;
        Global.choosename = false;
    }

    private static ListView posts(Activity neighbours, int rows) throws Exception {
        final ListView list = XiaoQuChooseTest.list(neighbours, R.id.xiaoqu_neighbours_lv);
        // An exact count, which may be 0 for the empty-list test.
        TestHost.runUntil(rows + " posts", () -> count(list) == rows);
        TestHost.settle();   // onCreate and onResume both ask for the first page
        return list;
    }

    /** The list's publish button, then the sheet's button: "发布邻里圈" (camera row) or "发布二手" (album row). */
    private static ActivityController<Activity> publish(Activity neighbours, int sheetButton) throws Exception {
        TestHost.tap(neighbours, R.id.xiaoqu_issue);
        // Per the helper's comment, photo_camera opens the 邻里圈 form and photo_album the
        // second-hand one.
        TestHost.tap(ShadowDialog.getLatestDialog().findViewById(sheetButton));
        return TestHost.followController(neighbours);
    }

    /** The form's community row, then the member's record at the row in ChooseXiaoquActivity, back on the form. */
    private static void chooseCommunity(ActivityController<Activity> form) throws Exception {
        TestHost.tap(form.get(), R.id.choose_xiaqu_rl);
        Activity mine = TestHost.follow(form.get());
        // The form is paused while the chooser is in front.
        form.pause();
        final ListView list = mine.findViewById(R.id.choose_xiaoqu_lv);
        TestHost.runUntil("the member's records", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        TestHost.settle();   // the chooser asks for its list twice (onCreate and onResume)
        // Row 1 is 曲江花园, the record the name check below expects.
        TestHost.tap(shown(list, 1).findViewById(R.id.xiaoqu_item_ly));
        TestHost.runUntil("the chooser closed", mine::isFinishing);
        // The community name is checked only after the form has resumed.
        form.resume();
        assertEquals("曲江花园", text(form.get(), R.id.xiaoqu_name));
    }

    private static void send(Activity form, String toast) throws Exception {
        TestHost.tap(form, R.id.title_right_name);
        // The wait ends when the form finishes, and only then is the toast read, so it is the
        // toast that came with the finish.
        TestHost.runUntil(toast, form::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPostIsLikedFromTheListAndRepliedToOnItsPage() throws Exception {
        Activity neighbours = Robolectric.buildActivity(XiaoQuNeighboursActivity.class).setup().get();
        ListView list = posts(neighbours, 2);
        // Row 1 is the seeded text post. Its counts are views 12, likes 3 and replies 1, and the
        // page checks below build on them.
        assertTrue(TestHost.texts(row(list, 1)).containsAll(Arrays.asList("社区居民", "邻里圈", "周末一起去爬山吗", "曲江花园", "12", "3", "1")));
        assertTrue(TestHost.texts(row(list, 0)).containsAll(Arrays.asList("二手", "¥ 200", "用了半年，九成新")));
        TestHost.tap(shown(list, 0).findViewById(R.id.support_img));
        // The list's own like raises row 0's count to 6.
        TestHost.runUntil("the list's like", () -> TestHost.texts(row(list, 0)).contains("6"));
        TestHost.tap(shown(list, 1).findViewById(R.id.title_rl));
        final Activity page = TestHost.follow(neighbours);
        TestHost.runUntil("the post's page", () -> "周末一起去爬山吗".equals(text(page, R.id.title_tv)));
        // The page shows 13 views, against the list's 12.
        assertEquals("13", text(page, R.id.see_count));
        final ListView comments = page.findViewById(R.id.comment_lv);
        // The seeded reply is the only comment when the page opens.
        assertEquals(1, comments.getAdapter().getCount());
        TestHost.tap(page, R.id.support_img);
        // The page's like takes the count from 3 to 4.
        TestHost.runUntil("the page's like", () -> "4".equals(text(page, R.id.support_count)));
        TestHost.tap(page, R.id.comment_img);
        type(page, R.id.content_et, "我也去");
        TestHost.tap(page, R.id.commit_btn);
        TestHost.runUntil("the reply", () -> comments.getAdapter().getCount() == 2);
        // The comment bar hides once the reply is sent.
        assertEquals(View.GONE, page.findViewById(R.id.comment_ly).getVisibility());
        comments.performItemClick(null, 0, 0);                         // a reply to the first reply
        assertEquals("回复", text(page, R.id.commit_btn));
        type(page, R.id.content_et, "好的");
        TestHost.tap(page, R.id.commit_btn);
        TestHost.runUntil("the answer", () -> comments.getAdapter().getCount() == 3);
        // Both names are the same member, who wrote the first reply and the answer.
        assertTrue(TestHost.texts(row(comments, 2)).containsAll(Arrays.asList("社区居民", "社区居民", "好的")));
        // The seeded reply plus the two sent make 3.
        assertEquals("3", stored("xiaoqu_tiebas", "tieba_id", "1").get("replys").getAsString());
        TestHost.tap(page, R.id.support_img);
        // A second like from the same member is refused with a toast.
        TestHost.runUntil("the second like refused", () -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        // The like count stays at 4.
        assertEquals("4", stored("xiaoqu_tiebas", "tieba_id", "1").get("likes").getAsString());
    }

    @Test
    public void aTextAndASecondHandItemArePosted() throws Exception {
        // A controller is kept so the list can be paused and resumed after posting.
        ActivityController<XiaoQuNeighboursActivity> neighbours = Robolectric.buildActivity(XiaoQuNeighboursActivity.class).setup();
        posts(neighbours.get(), 2);
        ActivityController<Activity> linli = publish(neighbours.get(), R.id.photo_camera);
        chooseCommunity(linli);
        XiaoQuChooseTest.pickPhotos(linli.get(), 1);
        type(linli.get(), R.id.content_et, "今晚小区广场放电影");
        send(linli.get(), "发布成功");
        // Two posts are seeded, so the first new one gets id 3.
        JsonObject post = stored("xiaoqu_tiebas", "tieba_id", "3");
        // from "topic" marks the 邻里圈 kind, and xiaoqu_id 1 comes from the community chosen on the
        // form.
        assertEquals(Arrays.asList("topic", "1", "今晚小区广场放电影"), Arrays.asList(post.get("from").getAsString(),
                post.get("xiaoqu_id").getAsString(), post.get("content").getAsString()));
        assertEquals(1, post.getAsJsonArray("_photos").size());
        ActivityController<Activity> trade = publish(neighbours.get(), R.id.photo_album);
        chooseCommunity(trade);
        type(trade.get(), R.id.title_et, "书架");
        type(trade.get(), R.id.content_et, "实木书架，搬家转让");
        type(trade.get(), R.id.price_et, "150");
        type(trade.get(), R.id.mobile_et, "13800000000");
        type(trade.get(), R.id.contact_et, "张三");
        send(trade.get(), "发布成功");
        // Pausing and resuming the list makes it load again, now with four posts.
        neighbours.pause().resume();
        ListView list = posts(neighbours.get(), 4);
        // Both were posted in the same second or so: either may come first.
        List<String> first = TestHost.texts(row(list, 0)), second = TestHost.texts(row(list, 1));
        // The second-hand row is whichever of the two lacks the topic's text, and the other row is
        // the topic.
        List<String> sold = first.contains("今晚小区广场放电影") ? second : first, topic = sold == first ? second : first;
        // The row's texts are the failure message, so a mismatch shows what the row held.
        assertTrue(sold.toString(), sold.containsAll(Arrays.asList("二手", "¥ 150", "实木书架，搬家转让", "曲江花园")));
        assertTrue(topic.contains("今晚小区广场放电影"));
    }

    /** An empty list shows the empty state; posts there when the screen comes back (from posting, say) show the list again. */
    @Test
    public void postsThatComeAfterAnEmptyListAreShown() throws Exception {
        // The seeded posts are taken out and kept, to be put back after the empty state is
        // checked.
        com.google.gson.JsonElement posts = TestHost.server.data().remove("xiaoqu_tiebas");
        TestHost.server.data().add("xiaoqu_tiebas", new com.google.gson.JsonArray());
        ActivityController<XiaoQuNeighboursActivity> neighbours = Robolectric.buildActivity(XiaoQuNeighboursActivity.class).setup();
        // With no posts, the list is hidden.
        assertFalse(posts(neighbours.get(), 0).isShown());
        // JsonObject.add replaces the empty array under the same key.
        TestHost.server.data().add("xiaoqu_tiebas", posts);
        neighbours.pause().resume();
        // After the resume, the list is shown again with the restored posts.
        assertTrue(posts(neighbours.get(), 2).isShown());
    }

    @Test
    public void aPostWithNoTextOrCommunityIsNotSent() throws Exception {
        // Built directly, so no community has been chosen.
        Activity linli = Robolectric.buildActivity(IssueLinliActivity.class).setup().get();
        TestHost.tap(linli, R.id.title_right_name);
        // The text is checked before the community, so an empty form gets only the text prompt.
        assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
        type(linli, R.id.content_et, "今晚小区广场放电影");
        TestHost.tap(linli, R.id.title_right_name);
        assertEquals("还没选择小区呢", ShadowToast.getTextOfLatestToast());
        // Neither attempt added a post to the two seeded ones.
        assertEquals(2, TestHost.server.data().getAsJsonArray("xiaoqu_tiebas").size());
    }
}
