/*
 * Tests choosing a community: the member's owner records, entering a new record through the name
 * chooser, editing and deleting records, and applying for a community that is missing. The rule
 * sets up the host for member 13800000000, and setUp sets Global's flags before each test. Screens
 * are built with ActivityControllers, so a test can pause the form behind a child screen and
 * resume it when the child finishes, as happens on a device. Results are checked against the
 * server's stored arrays through stored, and against the lists read through row and myCommunities.
 */
package com.elbera.communityclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

/** Choosing a community: the member's owner records, entering one found by name, editing, deleting, applying for a new one. */
@RunWith(RobolectricTestRunner.class)
public class XiaoQuChooseTest {

    @Rule
    public final TestRule host = TestHost.rule("13800000000");

    @Before
    public void setUp() throws Exception {
        // Global's static flags and city are set before every test, so each screen starts in the
        // same mode whatever ran earlier.
        Global.isBack = false;
        Global.isManage = false;
        Global.choosename = false;
        Global.city_id = "1";
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The list's row at the position (past its header rows), as its adapter binds it. */
    static View row(android.widget.AdapterView<?> list, int position) {
        // For a ListView the header count is added first: with one header, position 0 reads
        // adapter index 1. Other AdapterViews take the position as it is.
        return list.getAdapter().getView(position + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0), null, list);
    }

    /** The list view with this id, or the one a pull-to-refresh list with this id holds. */
    static ListView list(Activity a, int id) {
        View v = a.findViewById(id);
        // Any other kind of view with this id throws ClassCastException.
        return v instanceof ListView ? (ListView) v : ((com.handmark.pulltorefresh.library.PullToRefreshListView) v).getRefreshableView();
    }

    /** The list's rows, less its header and footer rows; -1 before it has an adapter. */
    static int count(ListView list) {
        // Example: 5 adapter items with one header and one footer give 3. The value -1 lets a wait
        // tell "no adapter yet" apart from an empty list.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Picks n photos for a form with a photo grid: its add tile, the sheet's album button, the picker's result. */
    static void pickPhotos(Activity form, int n) throws Exception {
        ((com.elbera.communityclient.adapter.SelectedPhotoAdapter.OnPhotoItemClickListener) form).onPhotoClick(null, 0);
        // The form must implement the photo-click listener; position 0 is the add tile, and the
        // call opens a sheet whose album button starts the picker.
        TestHost.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.photo_album));
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        java.util.ArrayList<String> paths = new java.util.ArrayList<>();
        for (int i = 1; i <= n; i++) {
            // Writes n real 32×32 PNG files, named photo1 to photo<n>, in the form's cache
            // directory. With n = 0 the picker returns an empty list.
            java.io.File file = new java.io.File(form.getCacheDir(), "photo" + i + ".png");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                android.graphics.Bitmap.createBitmap(32, 32, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getPath());
        }
        // Answers the picker's own intent with the paths under the key "SELECTED_PHOTOS".
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
    }

    /**
     * Returns the first record in the named server array whose field equals the value, or null if
     * there is none. A record without the field throws NullPointerException.
     */
    static JsonObject stored(String key, String field, String value) {
        for (com.google.gson.JsonElement e : TestHost.server.data().getAsJsonArray(key)) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static ListView myCommunities(ActivityController<ChooseXiaoquActivity> mine, int count) throws Exception {
        final ListView list = mine.get().findViewById(R.id.choose_xiaoqu_lv);
        // Waits until the adapter holds exactly count records, so a stale list of a different size
        // is not taken.
        TestHost.runUntil(count + " owner records", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        TestHost.settle();   // the screen asks twice; the second answer replaces the rows
        return list;
    }

    /** The community name chooser that the entering form's name row opens (the form paused behind it), once it lists the city's communities. */
    private static ListView names(ActivityController<EnteringXiaoQuActivity> entering) throws Exception {
        // The name row opens the chooser. The form is then paused by hand, so resuming it later
        // runs its return path.
        TestHost.tap(entering.get(), R.id.xiaoqu_name_rl);
        Activity names = TestHost.follow(entering.get());
        entering.pause();
        final ListView nameList = names.findViewById(R.id.xiaoqu_name_lv);
        // The chooser is ready once it lists the city's two communities.
        TestHost.runUntil("the city's communities", () -> nameList.getAdapter() != null && nameList.getAdapter().getCount() == 2);
        return nameList;
    }

    @Test
    public void entersACommunityFoundByItsName() throws Exception {
        ActivityController<ChooseXiaoquActivity> mine = Robolectric.buildActivity(ChooseXiaoquActivity.class).setup();
        ListView list = myCommunities(mine, 2);
        // Before the new record is added, row 1 is an existing verified record.
        assertTrue(TestHost.texts(row(list, 1)).containsAll(java.util.Arrays.asList("西安·", "曲江花园", "3栋", "2单元", "301", "已认证")));
        TestHost.tap(mine.get(), R.id.add_address_ly);
        // Returns a controller rather than an activity, so the form can be paused and resumed.
        ActivityController<EnteringXiaoQuActivity> entering = TestHost.followController(mine.get());
        final ListView nameList = names(entering);
        Activity names = (Activity) nameList.getContext();
        type(names, R.id.filter_edit, "高新");
        TestHost.tap(names, R.id.xiaoqu_name_search);
        // The search result must be visible and hold the single matching community.
        TestHost.runUntil("the communities named 高新", () -> nameList.getVisibility() == View.VISIBLE && nameList.getAdapter().getCount() == 1);
        assertTrue(TestHost.texts(row(nameList, 0)).contains("高新家园"));
        nameList.performItemClick(null, 0, 0);
        // Picking a name finishes the chooser. Resuming the form then shows the name picked.
        assertTrue(names.isFinishing());
        entering.resume();
        assertEquals("高新家园", text(entering.get(), R.id.xiaoqu_name_tv));
        type(entering.get(), R.id.building_id, "5");
        type(entering.get(), R.id.until_id, "1");
        type(entering.get(), R.id.home_id, "502");
        type(entering.get(), R.id.contactname, "李四");
        type(entering.get(), R.id.contactmobile, "13900000000");
        TestHost.tap(entering.get(), R.id.title_right_name);
        TestHost.runUntil("the record stored", () -> entering.get().isFinishing());
        // The new record takes id 3, after the two seeded ones.
        JsonObject record = stored("xiaoqu_yezhus", "yezhu_id", "3");
        assertEquals("2", record.get("xiaoqu_id").getAsString());
        // The typed 5 and 1 are stored with the building and unit suffixes added.
        assertEquals("5栋", record.get("house_louhao").getAsString());
        assertEquals("1单元", record.get("house_danyuan").getAsString());
        // Audit 0 is a record not yet verified, shown in the list as 认证中.
        assertEquals("0", record.get("audit").getAsString());
        // Pausing and resuming the list makes it ask again, and the new record appears at the top.
        mine.pause().resume();
        list = myCommunities(mine, 3);
        assertTrue(TestHost.texts(row(list, 0)).containsAll(java.util.Arrays.asList("高新家园", "5栋", "502", "认证中")));
    }

    @Test
    public void managingEditsARecordAndDeletesAnother() throws Exception {
        ActivityController<ChooseXiaoquActivity> mine = Robolectric.buildActivity(ChooseXiaoquActivity.class).setup();
        ListView list = myCommunities(mine, 2);
        // The title button switches the list into managing, where each row shows edit and delete.
        TestHost.tap(mine.get(), R.id.title_right_name);
        TestHost.tap(TestHost.shown(list, 0).findViewById(R.id.alert_rl));
        Activity edit = TestHost.follow(mine.get());
        // The form shows the bare building number 8, while the stored value is 8栋.
        assertEquals("8", text(edit, R.id.building_id));
        assertEquals("1", text(edit, R.id.until_id));
        type(edit, R.id.home_id, "1203");
        TestHost.tap(edit, R.id.title_right_name);
        TestHost.runUntil("the record saved", edit::isFinishing);
        JsonObject record = stored("xiaoqu_yezhus", "yezhu_id", "2");
        assertEquals("8栋", record.get("house_louhao").getAsString());
        assertEquals("1203", record.get("house_huhao").getAsString());
        // Deletes the same first row, which is record 2, and waits for the list to drop to one.
        TestHost.tap(TestHost.shown(list, 0).findViewById(R.id.delect_rl));
        myCommunities(mine, 1);
        assertEquals(null, stored("xiaoqu_yezhus", "yezhu_id", "2"));
    }

    @Test
    public void enteringWithAFieldLeftEmptyStoresNothingUntilItIsFilled() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), EnteringXiaoQuActivity.class).putExtra("type", "1");
        ActivityController<EnteringXiaoQuActivity> entering = Robolectric.buildActivity(EnteringXiaoQuActivity.class, intent).setup();
        type(entering.get(), R.id.building_id, "5");
        TestHost.tap(entering.get(), R.id.title_right_name);
        // With only the building filled, the community is the first thing the form asks for.
        assertEquals("请选择小区", ShadowToast.getTextOfLatestToast());
        // clickItem picks 曲江花园 from the chooser's list, and that closes it.
        TestHost.clickItem(names(entering), "曲江花园");
        entering.resume();
        type(entering.get(), R.id.until_id, "1");
        type(entering.get(), R.id.contactname, "李四");
        type(entering.get(), R.id.contactmobile, "13900000000");
        TestHost.tap(entering.get(), R.id.title_right_name);
        assertEquals("请输入户号", ShadowToast.getTextOfLatestToast());
        assertFalse(entering.get().isFinishing());
        // A missing house number keeps the form open and stores nothing: the two seeded records
        // remain.
        assertEquals(2, TestHost.server.data().getAsJsonArray("xiaoqu_yezhus").size());
        type(entering.get(), R.id.home_id, "502");
        JsonObject community = stored("xiaoqus", "xiaoqu_id", "1");
        TestHost.server.data().getAsJsonArray("xiaoqus").remove(community);   // gone meanwhile: the server refuses, the form stays usable
        TestHost.tap(entering.get(), R.id.title_right_name);
        TestHost.runUntil("the refusal", () -> "小区不存在".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the progress dialog is closed, so the form can be sent again.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        TestHost.server.data().getAsJsonArray("xiaoqus").add(community);
        TestHost.tap(entering.get(), R.id.title_right_name);
        TestHost.runUntil("the record stored", () -> entering.get().isFinishing());
        // Once the community is back, the retry stores record 3 under community 1.
        assertEquals("1", stored("xiaoqu_yezhus", "yezhu_id", "3").get("xiaoqu_id").getAsString());
    }

    @Test
    public void applyingForAMissingCommunityStoresTheApplication() throws Exception {
        ActivityController<AddXiaoQuActivity> apply = Robolectric.buildActivity(AddXiaoQuActivity.class).setup();
        TestHost.tap(apply.get(), R.id.choose_city);
        Activity city = TestHost.follow(apply.get());
        // The form is paused while the city list covers it, and resumed once the city is picked.
        apply.pause();
        ListView cities = city.findViewById(R.id.city_lv);
        int xian = 0;
        while (!"西安".equals(cities.getAdapter().getItem(xian))) xian++;
        cities.performItemClick(null, xian, 0);
        // The city screen finishes after it has the picked city's id.
        TestHost.runUntil("the city's id", city::isFinishing);
        apply.resume();
        assertEquals("西安", text(apply.get(), R.id.city_name));
        type(apply.get(), R.id.xiaoqu_name, "曲江新苑");
        type(apply.get(), R.id.contactname, "李四");
        type(apply.get(), R.id.contactmobile, "13900000000");
        TestHost.tap(apply.get(), R.id.title_right_name);
        TestHost.runUntil("the application stored", () -> apply.get().isFinishing());
        JsonObject application = stored("xiaoqu_applys", "apply_id", "1");
        // The application is stored with 西安's city id, 1.
        assertEquals("1", application.get("city_id").getAsString());
        assertEquals("曲江新苑", application.get("title").getAsString());
    }
}
