/*
 * Drives the address screens against the fake server held by TestHost and compares each list or
 * form with the server's "addrs" array. storedContacts reads that array, and listed waits until
 * the list shows the same contacts in the same order. When one screen starts another for a result,
 * open launches the child from the recorded intent but leaves it queued. handBack then takes that
 * intent from the queue and delivers the child's result code and intent to the parent, so every
 * child must be opened before it is handed back. The logIn step runs before each test.
 */
package com.elbera.communityclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Global;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The member's delivery addresses: listed, added with a point picked on the map, edited, deleted, chosen. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {
    @Rule
    public final TestRule host = TestHost.rule();
    /**
     * Application context used to build the launch intents.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() {
        TestHost.login("13800000000");
    }

    /** The contacts of the stored addresses of member 1, in the list's order (newest first). */
    private static List<String> storedContacts() {
        // Walks the array from its last entry to its first, so entries added later come first,
        // which is the order the list is expected to show. Only entries whose "uid" is "1" are
        // kept.
        List<String> out = new ArrayList<>();
        JsonArray addrs = TestHost.server.data().getAsJsonArray("addrs");
        for (int i = addrs.size() - 1; i >= 0; i--) {
            if (addrs.get(i).getAsJsonObject().get("uid").getAsString().equals("1")) {
                out.add(addrs.get(i).getAsJsonObject().get("contact").getAsString());
            }
        }
        return out;
    }

    private static ListView rows(Activity a, int id) {
        // The pull-to-refresh wrapper holds the real ListView, and every row lookup and click goes
        // through that inner list.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** Waits until the list shows the member's stored addresses by their contacts, in order. */
    private static ListView listed(Activity a, int id) throws InterruptedException {
        // The expected contacts are read once here, before the wait, so the list must match the
        // server's state at the moment of the call.
        ListView list = rows(a, id);
        List<String> want = storedContacts();
        TestHost.runUntil("the addresses " + want, () -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object row = list.getAdapter().getItem(i);
                // Rows that are not Data items are skipped, so the comparison covers only address
                // rows.
                if (row instanceof Data) shown.add(((Data) row).contact);
            }
            return shown.equals(want);
        });
        return list;
    }

    private static void clickRow(ListView list, int row) {
        // performItemClick counts header rows in its positions, so a data row index has the header
        // count added. For example, with one header, row 0 is clicked at position 1.
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Hands the result that the child screen set back to the screen that started it for a result. */
    private static void handBack(Activity from, Activity child) {
        // Takes the started intent off the queue, unlike the peek in open. Handing back twice for
        // one start therefore finds nothing the second time.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static Activity open(Activity from) throws Exception {
        // Peeks rather than takes, so the started-for-result intent stays queued for a later
        // handBack.
        return TestHost.launch(shadowOf(from).peekNextStartedActivityForResult().intent);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void addAnAddressWithItsPointPickedOnTheMap() throws Exception {
        // The "fragment_mine" extra opens the list as the mine tab's list, where tapping a row
        // does not finish the screen (see the last check of
        // anAddressChosenFromConfirmOrderIsHandedBack).
        Activity list = TestHost.launch(new Intent(app, AddressActivity.class).putExtra("type", "fragment_mine"));
        listed(list, R.id.mlistView);
        TestHost.tap(list, R.id.title_right_btn);
        Activity modify = open(list);
        TestHost.tap(modify, R.id.address_map);
        Activity map = open(modify);
        ListView places = map.findViewById(R.id.listView1);
        // The map's place list fills asynchronously, so the test waits for at least one row before
        // tapping the first.
        TestHost.runUntil("the places around the device", () -> places.getAdapter().getCount() > 0);
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        // The map screen answers with result code 1, not RESULT_OK, and the form accepts that code
        // as a picked place.
        assertEquals(1, shadowOf(map).getResultCode());
        handBack(modify, map);
        // The picked point is written into the address field as latitude and longitude with six
        // decimals.
        assertEquals("34.260000,108.940000", ((EditText) modify.findViewById(R.id.user_add_address)).getText().toString());

        type(modify, R.id.user_add_name, "赵六");
        type(modify, R.id.user_add_phone, "13700000000");
        type(modify, R.id.user_add_house, "7号楼101");
        TestHost.tap(modify, R.id.add_address_btn);
        // Saving finishes the form only after the server accepts it, so finishing marks the save
        // as stored.
        TestHost.runUntil("the new address", modify::isFinishing);
        handBack(list, modify);
        listed(list, R.id.mlistView);
        // The new contact comes first because storedContacts reads the array from its end.
        assertEquals("赵六", storedContacts().get(0));
        // Reads the entry at index 3 of the whole array, across all members, as the newly saved
        // address.
        JsonElement lat = TestHost.server.data().getAsJsonArray("addrs").get(3).getAsJsonObject().get("lat");
        assertEquals(34.2663, Double.parseDouble(lat.getAsString()), 0.001);   // the map's point in the server's coordinates
    }

    @Test
    public void editThenDeleteAnAddress() throws Exception {
        Activity list = TestHost.launch(new Intent(app, AddressActivity.class).putExtra("type", "fragment_mine"));
        ListView rows = listed(list, R.id.mlistView);
        // The pen icon inside the second shown row opens the edit screen for that address.
        TestHost.tap(TestHost.shown(rows, 1).findViewById(R.id.iv_pen_modify));
        Activity edit = open(list);
        assertEquals("雁塔区小寨东路", ((EditText) edit.findViewById(R.id.user_address)).getText().toString());
        type(edit, R.id.tv_house, "3号楼2单元502");
        TestHost.tap(edit, R.id.modify_address_btn);
        TestHost.runUntil("the change", edit::isFinishing);
        handBack(list, edit);
        // The edited address is read at index 0 of the server array. The row tapped was the second
        // one on screen, which fits the list showing the array newest first.
        com.google.gson.JsonObject saved = TestHost.server.data().getAsJsonArray("addrs").get(0).getAsJsonObject();
        assertEquals("3号楼2单元502 2", saved.get("house").getAsString() + " " + saved.get("type").getAsString());   // its type kept, no radio button tapped
        assertEquals(34.2240, saved.get("lat").getAsDouble(), 1e-6);   // and its point

        // The same pen opens the screen again, and there the title bar's right button deletes the
        // address.
        TestHost.tap(TestHost.shown(rows, 1).findViewById(R.id.iv_pen_modify));
        Activity delete = open(list);
        TestHost.tap(delete, R.id.title_right_search);
        TestHost.runUntil("the deletion", delete::isFinishing);
        handBack(list, delete);
        // Deletion leaves one address for the member. The list is then checked again against that
        // single entry.
        assertEquals(List.of("李四"), storedContacts());
        listed(list, R.id.mlistView);
    }

    @Test
    public void locationActivityListsTheAddressesAndTakesTheChosenOne() throws Exception {
        Activity location = TestHost.launch(new Intent(app, LocationActivity.class));
        // Tapping row 1 makes the chosen address the app-wide location in Global and closes the
        // screen.
        clickRow(listed(location, R.id.location_lv), 1);
        assertEquals("雁塔区小寨东路", Global.home_titles);
        assertEquals(34.2240, Global.point.getLatitude(), 1e-9);
        assertTrue(location.isFinishing());
    }

    @Test
    public void anAddressChosenFromConfirmOrderIsHandedBack() throws Exception {
        Activity order = TestHost.launch(new Intent(app, ConfirmOrderActivity.class)
                .putExtra("type", "waimai").putExtra("shop_id", "1").putExtra("shopName", "老街饺子馆"));
        TestHost.runUntil("the order form", () -> order.findViewById(R.id.confirm_order_address).isShown());
        TestHost.tap(order, R.id.confirm_order_address);
        Activity list = open(order);
        // In picking mode, tapping a row returns it with RESULT_OK, and the order form shows its
        // address text.
        clickRow(listed(list, R.id.mlistView), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        handBack(order, list);
        assertEquals("高新区科技路创业大厦12层", ((android.widget.TextView) order.findViewById(R.id.address)).getText().toString());

        Activity mine = TestHost.launch(new Intent(app, AddressActivity.class).putExtra("type", "fragment_mine"));
        clickRow(listed(mine, R.id.mlistView), 0);
        // The same tap on the mine tab's list leaves the screen open.
        assertTrue("the mine tab's list only shows", !mine.isFinishing());
    }

    @Test
    public void anAddressWithAShortPhoneOrNoPointIsRefused() throws Exception {
        Activity modify = TestHost.launch(new Intent(app, ModifyActivity.class));
        type(modify, R.id.user_add_name, "赵六");
        // A seven-digit phone is refused first. With an eleven-digit phone the form still has no
        // point from the map, so it is refused for the empty address. The member's count of two
        // addresses shows nothing was stored.
        assertEquals("手机号码错误!", TestHost.submit(modify, R.id.user_add_phone, "1370000", R.id.add_address_btn));
        assertEquals("地址不能为空!", TestHost.submit(modify, R.id.user_add_phone, "13700000000", R.id.add_address_btn));
        assertEquals(2, storedContacts().size());
    }
}
