/*
 * Drives the scanner screen end to end without a camera. The scan helper opens it from the home
 * tab and passes a bitmap straight to the screen's CaptureFragment. qrCode draws a real QR code
 * from ZXing's matrix so the decoder reads genuine content. One test checks that a code holding an
 * address opens WebActivity with that exact address and closes the scanner. The other checks that
 * a plain white picture gives a toast, starts nothing, and still closes the scanner.
 */
package com.elbera.communityclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home tab's scan button and ChongqingjzbActivity, its camera handed a picture. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

    @Rule
    public final TestRule host = TestHost.rule();

    /** Opens the scanner from the home tab and hands its camera the picture. */
    private static ChongqingjzbActivity scan(Bitmap picture) throws Exception {
        Activity main = TestHost.launchMain();
        TestHost.tap(main, R.id.message);
        // The cast makes the test fail at once with a ClassCastException if the tapped control
        // opens any other screen.
        ChongqingjzbActivity scanner = (ChongqingjzbActivity) TestHost.follow(main);
        ((CaptureFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.fl_my_container)).scan(picture);
        return scanner;
    }

    /** A picture of a QR code holding the text, as ZXing draws it. */
    private static Bitmap qrCode(String text) throws Exception {
        // The matrix is at least 300 by 300 cells, and get(x, y) is true for a dark cell. The
        // loops below only read the first 300 in each direction.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            // Each cell becomes one black or white ARGB_8888 pixel, so the decoder sees full
            // contrast.
            for (int x = 0; x < 300; x++) picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        return picture;
    }

    @Test
    public void aCodeHoldingAnAddressOpensItsPage() throws Exception {
        // The address points at the server TestHost runs. It is compared with the url extra
        // character for character, so the scanner must pass the decoded text on unchanged.
        String page = TestHost.server.baseUrl() + "shop/detail.html?shop_id=2";
        ChongqingjzbActivity scanner = scan(qrCode(page));
        Intent web = shadowOf(scanner).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("url"));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void aPictureWithNoCodeFails() throws Exception {
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // Filling with white gives a uniform picture with nothing to decode, instead of
        // transparent pixels.
        blank.eraseColor(Color.WHITE);
        ChongqingjzbActivity scanner = scan(blank);
        assertEquals("解析失败", ShadowToast.getTextOfLatestToast());
        // Nothing may be started for an unreadable picture, yet the screen still finishes.
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertTrue(scanner.isFinishing());
    }
}
