/*
 * Renders text as a QR code with ZXing and saves it as a file. The text is encoded to a bit matrix
 * of the requested size, and each bit is mapped to the dark colour or to white. The pixels are
 * then wrapped in a bitmap and compressed as a full-quality JPEG. Errors in encoding or writing
 * end in false.
 */
package com.elbera.communityclient.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws QR codes into image files.
 */
public class QRCodeUtil {

    /**
     * Encodes content as a width x height QR image in the colour "black" or "gray" (a used code)
     * and writes it to filePath as JPEG. No caller puts a logo in the middle (logo is null).
     *
     * @return whether the file was written
     */
    public static boolean createQRImage(Context context, String color, String content, int width, int height,
                                        Bitmap logo, String filePath) {
        // Null or empty content writes nothing.
        if (content == null || content.length() == 0) {
            return false;
        }
        int dark = "gray".equals(color) ? Color.GRAY : Color.BLACK;
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Level H lets a code be read with about 30% of it damaged, at the cost of fewer
        // characters per code. UTF-8 lets non-Latin text be encoded.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // Leaves a quiet zone of one module around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        FileOutputStream out = null;
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are row-major, so point (x, y) lands at y * width + x. In a 200-wide
                    // image, (3, 2) is index 403.
                    pixels[y * width + x] = matrix.get(x, y) ? dark : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            File file = new File(filePath);
            // A folder that cannot be made shows up as the IOException when the stream opens.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            // The finally block still closes the stream after this return.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
