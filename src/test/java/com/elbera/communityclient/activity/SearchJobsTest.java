/*
 * Covers two search screens. searchFromHome reaches SearchActivity from the home tab's search
 * control; typed words fill its ListView, and an item click passes the shop_id on. An empty query
 * must only toast. SearchGoodsActivity is launched on its own with the stored history emptied
 * first. A hot word and then typed words each replace the RecyclerView's results. A touch at the
 * field's right edge saves the words, and the delete control clears both the database and the
 * list.
 */
package com.elbera.communityclient.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.elbera.communityclient.utils.DatabaseUtil;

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

/** Searching shops from the home tab and take-away shops with hot words and a kept history. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @Rule
    public final TestRule host = TestHost.rule();

    private static SearchActivity searchFromHome() throws Exception {
        Activity main = TestHost.launchMain();
        TestHost.tap(main, R.id.search);
        // The cast fails at once if the search control opens a different screen.
        return (SearchActivity) TestHost.follow(main);
    }

    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // getChildCount counts only the row views laid out on screen, not the adapter's items. The
        // first text of each row is taken as its title, so every result must fit on screen to be
        // compared.
        for (int i = 0; i < list.getChildCount(); i++) out.add(TestHost.texts(list.getChildAt(i)).get(0));
        return out;
    }

    @Test
    public void searchShowsOnlyTheShopsWhoseTitleHoldsTheWords() throws Exception {
        SearchActivity search = searchFromHome();
        ((EditText) search.findViewById(R.id.et_search)).setText("饺子");
        TestHost.tap(search, R.id.tv_search);
        final ListView list = search.findViewById(R.id.search_list_view);
        // The wait ends as soon as any row exists. The exact count checked next still fails if
        // more than one shop matches.
        TestHost.runUntil("the shops found", () -> list.getCount() > 0);
        assertEquals(1, list.getCount());
        assertEquals("老街饺子馆", TestHost.texts(list.getChildAt(0)).get(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The extra is read as a String, so the screen must pass shop_id as text and not as a
        // number.
        assertEquals("1", shadowOf(search).getNextStartedActivity().getStringExtra("shop_id"));
    }

    @Test
    public void anEmptySearchAsksForWordsAndSendsNothing() throws Exception {
        SearchActivity search = searchFromHome();
        TestHost.tap(search, R.id.tv_search);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        TestHost.runUntil("a while", () -> true);
        // After the wait the list must still be empty, which shows no search result arrived.
        assertEquals(0, ((ListView) search.findViewById(R.id.search_list_view)).getCount());
    }

    @Test
    public void takeAwaySearchFindsByHotWordAndTypedWordsAndKeepsAHistory() throws Exception {
        TestHost.launchMain();
        // Emptying the stored history lets the final assertions compare an exact list made only of
        // this test's words.
        DatabaseUtil.deleteAll();
        final SearchGoodsActivity search = TestHost.launch(new Intent(RuntimeEnvironment.getApplication(), SearchGoodsActivity.class));
        final GridView hot = search.findViewById(R.id.gv_hot);
        // The grid is expected to hold exactly three hot words from the server.
        TestHost.runUntil("the hot words", () -> hot.getCount() == 3);
        // A fresh view for position 0 is built from the adapter to pass as the clicked view; the
        // listener gets position 0.
        hot.performItemClick(hot.getAdapter().getView(0, null, hot), 0, 0);
        final RecyclerView results = search.findViewById(R.id.search_list_view);
        TestHost.runUntil("the take-away shops found", () -> titles(results).equals(Arrays.asList("老街饺子馆")));
        TestHost.settle();
        EditText words = search.findViewById(R.id.et_content);
        words.setText("便利");
        // No search control is tapped here, so changing the text alone must replace the earlier
        // result with the matching shop.
        TestHost.runUntil("the shops of the typed words", () -> titles(results).equals(Arrays.asList("邻里便利超市")));
        words.requestFocus();
        long t = SystemClock.uptimeMillis();
        // An ACTION_UP at x = width − paddingRight − 1, y = 5 lands just inside the field's right
        // edge. onTouchEvent is called directly, and the assertions below expect this touch to
        // save the typed word.
        words.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, words.getWidth() - words.getPaddingRight() - 1, 5, 0));
        // The newest word comes first: the typed word ahead of the hot word searched earlier.
        assertEquals(Arrays.asList("便利", "饺子"), DatabaseUtil.search());
        RecyclerView history = search.findViewById(R.id.rv_history);
        assertEquals(2, history.getAdapter().getItemCount());
        TestHost.tap(search, R.id.tv_delete);
        assertEquals(0, DatabaseUtil.search().size());
        // Both the stored rows and the visible history adapter must be empty after the delete tap.
        assertEquals(0, history.getAdapter().getItemCount());
    }
}
