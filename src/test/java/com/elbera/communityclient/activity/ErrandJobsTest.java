/*
 * Opens each errand form from the run tab's grid and fills it. The pick results and dialogs that
 * the form would normally get from other screens are fed to it directly. The fee shown changes as
 * places, weight, tip and guarantee are entered. Submitting stores the order on the fake server
 * and starts the pay screen, which the tests follow to check the stored fields and, for one
 * errand, payment from the balance. Every helper that opens a form launches a fresh main screen.
 */
package com.elbera.communityclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Errands from the run tab: each form priced from the server's formula, stored with its voice note and photo, and paid. */
@RunWith(RobolectricTestRunner.class)
public class ErrandJobsTest {

    @Rule
    public final TestRule host = TestHost.rule("13800000000");

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The errand form at the position of the run screen's grid, opened from the run tab, once its price has come. */
    private static Activity errand(int position) throws Exception {
        // Each call launches a new main screen and walks through the run tab, so forms never share
        // state.
        Activity main = TestHost.launchMain();
        TestHost.tap(main, R.id.area_page);
        Activity run = TestHost.follow(main);
        TestHost.clickItem((GridView) run.findViewById(R.id.run_gv), position);
        Activity form = TestHost.follow(run);
        // The fee field holds only the currency sign until the price formula arrives, so the wait
        // is for more than one character.
        TestHost.runUntil("the price", () -> TestHost.text(form, R.id.tv_fee).length() > 1);
        return form;
    }

    /** The place the map picker hands back for the address row. */
    private static void place(Activity form, int row, String table, double lat, double lng, String title) {
        TestHost.tap(form, row);
        // The "table" extra tells the form which address row gets the place. The stored address
        // joins Snippet and Title, for example "雁塔区" and "水果店" give "雁塔区水果店".
        Intent picked = new Intent().putExtra("table", table).putExtra("lat", lat).putExtra("lng", lng)
                .putExtra("Title", title).putExtra("Snippet", "雁塔区");
        // Result code 1 answers the intent the row tap started, as the map picker would.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), 1, picked);
    }

    /** Confirms the time dialog of the row as it opens. */
    private static void time(Activity form, int row) {
        TestHost.tap(form, row);
        // Accepts the dialog's preset time, then idles the main looper so the form gets the
        // callback before the next step.
        TestHost.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the record button for 2.5 s while the microphone fills the file, then plays the note back. */
    private static void voiceNote(Activity form) throws Exception {
        File note = new File(Environment.getExternalStorageDirectory(), "jianghu.mp3");
        note.getParentFile().mkdirs();
        View button = form.findViewById(R.id.microphone);
        // Touch down starts recording. Bytes written to the temporary file during the hold make
        // the recording non-empty.
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        try (FileOutputStream mic = new FileOutputStream(note.getPath() + ".tmp")) {
            mic.write(new byte[2048]);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        // A hold of 2500 ms is shown as "2s", so the time is shown in whole seconds.
        assertEquals("2s", TestHost.text(form, R.id.time_text));
        // The media shadow has to know the file's 2000 ms length before playback. After 2.5 s of
        // play the icon is back on its still frame, audio1_l.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        View anim = form.findViewById(R.id.id_recoder_anim);
        TestHost.tap(anim);
        assertTrue(anim.getBackground() instanceof android.graphics.drawable.AnimationDrawable);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(R.mipmap.audio1_l, shadowOf(anim.getBackground()).getCreatedFromResId());
    }

    /** Adds a photo through the add tile and the album the picker returns. */
    private static void photo(Activity form) throws Exception {
        File picture = new File(form.getCacheDir(), "parcel.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 40 by 30 JPEG is written so that the picked path points at a decodable image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ((com.elbera.communityclient.adapter.SelectedPhotoAdapter.OnPhotoItemClickListener) form).onPhotoClick(null, 0);
        TestHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.photo_album));
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(picture.getPath()))));
    }

    @Test
    public void buyingWithAVoiceNoteAndAPhotoAtThePickedPriceThenPaying() throws Exception {
        Activity buy = errand(1);
        assertEquals("起步价格 : 10元,起步里程 : 3公里,起步重量 : 5公斤 ￥10", TestHost.text(buy, R.id.tv_price_introduce) + " " + TestHost.text(buy, R.id.tv_fee));
        type(buy, R.id.et_request_content, "两斤苹果");
        place(buy, R.id.get_addr_layout, "get", 34.2600, 108.9400, "水果店");
        place(buy, R.id.out_addr_layout, "out", 34.3100, 108.9400, "幸福小区");
        // Picking the two places raises the fee from the start price of 10 to 14.
        assertEquals("￥14", TestHost.text(buy, R.id.tv_fee));
        type(buy, R.id.out_plate, "5号楼101");
        type(buy, R.id.out_name, "张三");
        type(buy, R.id.out_phone, "13800000000");
        time(buy, R.id.out_time_layout);
        ((SeekBar) buy.findViewById(R.id.seekBarId)).setProgress(3);
        ((ToggleButton) buy.findViewById(R.id.toggle_button)).setChecked(true);
        type(buy, R.id.danbao_amount, "20");
        // Seek bar progress 3 raises the fee from 14 to 17, and the 20 guarantee is added on top
        // to make the total of 37.0.
        assertEquals("￥17 ￥37.0", TestHost.text(buy, R.id.tv_fee) + " " + TestHost.text(buy, R.id.tv_price));
        voiceNote(buy);
        photo(buy);
        TestHost.tap(buy, R.id.button);
        Activity pay = TestHost.follow(buy);
        assertEquals("￥37.0", TestHost.text(pay, R.id.tv_actual_price));
        JsonObject o = TestHost.lastOrder();
        // The stored order keeps the fee (17), the guarantee (20) and their sum (37.00)
        // separately, along with the voice length in seconds.
        assertEquals("paotui buy 两斤苹果 雁塔区水果店 雁塔区幸福小区 17 20 37.00 2", String.join(" ", o.get("from").getAsString(),
                o.getAsJsonObject("order").get("type").getAsString(), o.get("intro").getAsString(), o.get("o_addr").getAsString(),
                o.get("addr").getAsString(), o.get("paotui_amount").getAsString(), o.get("danbao_amount").getAsString(),
                o.get("amount").getAsString(), o.get("voice_time").getAsString()));
        HouseJobsTest.payByBalance(pay);
        Activity detail = TestHost.follow(pay);
        TestHost.tap(detail, R.id.tv_shop);
        OrderDetailsJobsTest.waitText(detail, R.id.tv_run_fright, "￥17");
        assertEquals("1 2s", ((GridView) detail.findViewById(R.id.grid_view)).getCount() + " " + TestHost.text(detail, R.id.tv_voice_time));
        assertTrue(detail.findViewById(R.id.yuying).isShown());
        // Paying 37 from the balance leaves 63.00 of the 100.00 the member has in the refusal test
        // of HouseJobsTest.
        assertEquals("63.00", TestHost.server.data().getAsJsonArray("members").get(0).getAsJsonObject().get("money").getAsString());
    }

    @Test
    public void deliveringIsPricedByWeightAndDistanceThenStored() throws Exception {
        Activity song = errand(0);
        type(song, R.id.et_product_weight, "8");
        place(song, R.id.get_addr_layout, "get", 34.2600, 108.9400, "邮局");
        place(song, R.id.out_addr_layout, "out", 34.3100, 108.9400, "幸福小区");
        // Weight 8 with the same two places is priced at 21.
        assertEquals("￥21", TestHost.text(song, R.id.tv_fee));
        type(song, R.id.et_request_content, "一箱书");
        for (int id : new int[]{R.id.get_plate, R.id.out_plate}) type(song, id, "1号楼");
        for (int id : new int[]{R.id.get_name, R.id.out_name}) type(song, id, "张三");
        for (int id : new int[]{R.id.get_phone, R.id.out_phone}) type(song, id, "13800000000");
        time(song, R.id.get_time_layout);
        time(song, R.id.out_time_layout);
        TestHost.tap(song, R.id.button);
        Activity pay = TestHost.follow(song);
        JsonObject o = TestHost.lastOrder();
        assertEquals("song 一箱书 雁塔区邮局 雁塔区幸福小区 21.00 ￥21", String.join(" ", o.getAsJsonObject("order").get("type").getAsString(),
                o.get("intro").getAsString(), o.get("o_addr").getAsString(), o.get("addr").getAsString(), o.get("amount").getAsString(),
                TestHost.text(pay, R.id.tv_actual_price)));
    }

    /** Orders the errand of the grid position (queueing, pet care, a seat, other) with the request, and returns the pay screen. */
    private static Activity serviceErrand(int position, String request) throws Exception {
        Activity form = errand(position);
        type(form, R.id.et_request_content, request);
        place(form, R.id.service_addr_layout, "service", 34.2600, 108.9400, "大雁塔");
        type(form, R.id.service_plate, "北广场");
        type(form, R.id.service_name, "张三");
        type(form, R.id.service_phone, "13800000000");
        time(form, R.id.service_time_layout);
        TestHost.tap(form, R.id.button);
        return TestHost.follow(form);
    }

    @Test
    public void payingThroughThePaymentServiceLeavesTheErrandUnpaid() throws Exception {
        // Grid position 4 is the seat errand. Tapping pay without choosing the balance goes to the
        // payment service, which answers with a failure in these tests.
        Activity pay = serviceErrand(4, "占两个座位");
        TestHost.tap(pay, R.id.order_pay_btn);
        TestHost.runUntil("the payment's answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", TestHost.lastOrder().get("pay_status").getAsString());
        // The failed payment leaves pay_status "0" and starts no further screen.
        assertEquals(null, shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void queueingPetCareSeatsAndOtherErrandsAreStoredAtTheirStartPriceAndGoOnToPay() throws Exception {
        // Each entry holds the grid position, the stored type and the start price. With only a
        // service place picked, the amount stays at the start price.
        String[][] expected = {{"2", "paidui", "20.00"}, {"3", "chongwu", "25.00"}, {"4", "seat", "15.00"}, {"5", "other", "8.00"}};
        for (String[] e : expected) {
            Activity pay = serviceErrand(Integer.parseInt(e[0]), "帮忙" + e[1]);
            JsonObject o = TestHost.lastOrder();
            assertEquals(e[1] + " 帮忙" + e[1] + " 雁塔区大雁塔 " + e[2], o.getAsJsonObject("order").get("type").getAsString() + " "
                    + o.get("intro").getAsString() + " " + o.get("addr").getAsString() + " " + o.get("amount").getAsString());
            // The pay screen shows the same order id the server stored.
            assertEquals(o.get("order_id").getAsString(), TestHost.text(pay, R.id.tv_order_num));
        }
    }

    @Test
    public void anErrandWithItsItemOrAddressEmptyIsNotSent() throws Exception {
        int orders = TestHost.server.data().getAsJsonArray("orders").size();
        Activity buy = errand(1);
        // An empty item text is refused first. Once it is filled, the missing delivery details are
        // refused next.
        TestHost.tap(buy, R.id.button);
        assertEquals("购买物件及要求不能为空!", ShadowToast.getTextOfLatestToast());
        type(buy, R.id.et_request_content, "两斤苹果");
        TestHost.tap(buy, R.id.button);
        assertEquals("请补全收货信息", ShadowToast.getTextOfLatestToast());
        // Idles for a second so that any request sent would have reached the server before the
        // orders are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(orders, TestHost.server.data().getAsJsonArray("orders").size());
    }
}
