package com.elbera.communityclient.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.elbera.communityclient.MyApplication;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.ApplyCooperationActivity;
import com.elbera.communityclient.activity.BusinessListActivity;
import com.elbera.communityclient.activity.GroupDetailsActivity;
import com.elbera.communityclient.activity.GrouponActivity;
import com.elbera.communityclient.activity.HouseActivity;
import com.elbera.communityclient.activity.HouseOrderActivity;
import com.elbera.communityclient.activity.LoginActivity;
import com.elbera.communityclient.activity.MallActivity;
import com.elbera.communityclient.activity.MarketListActivity;
import com.elbera.communityclient.activity.MerchantActivity;
import com.elbera.communityclient.activity.NewsActivty;
import com.elbera.communityclient.activity.RedpaperActivity;
import com.elbera.communityclient.activity.RepairActivity;
import com.elbera.communityclient.activity.RunActivity;
import com.elbera.communityclient.activity.ShopDetailsActivity;
import com.elbera.communityclient.activity.ShopListActivity;
import com.elbera.communityclient.activity.ShowGoodsActivity;
import com.elbera.communityclient.activity.WaimaiDetailsActivity;
import com.elbera.communityclient.activity.WaimaiListActivity;
import com.elbera.communityclient.activity.WaimaiMainActivity;
import com.elbera.communityclient.activity.XiaoQuActivity;
import com.elbera.communityclient.dialog.TipDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers shared by every screen.
 *
 * Links (banners, tools, news, pushes, web pages) name an in-app screen by the path after the
 * host: http://host/shop/detail.html?shop_id=12 names the screen "shop/detail" and carries the
 * tag "12". getInfo takes the path with its query, toNative reduces it to the screen name,
 * getTips reads the tag, isNative says whether the name is one of the screens below, and GoIntent
 * opens it. Any other link is a web page. "#" or an empty link goes nowhere.
 */
public class Utils {

    private static final String[] WEEK = {"星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * The screens a link can name.
     */
    private static final Map<String, Class<?>> NATIVE = new HashMap<String, Class<?>>();

    static {
        NATIVE.put("waimai", WaimaiMainActivity.class);
        NATIVE.put("waimai/list", WaimaiListActivity.class);
        NATIVE.put("waimai/shop", WaimaiDetailsActivity.class);
        NATIVE.put("shop", MerchantActivity.class);
        NATIVE.put("shop/list", ShopListActivity.class);
        NATIVE.put("shop/detail", ShopDetailsActivity.class);
        NATIVE.put("business", BusinessListActivity.class);
        NATIVE.put("tuan", GrouponActivity.class);
        NATIVE.put("tuan/detail", GroupDetailsActivity.class);
        NATIVE.put("market", MarketListActivity.class);
        NATIVE.put("product", ShowGoodsActivity.class);
        NATIVE.put("house", HouseActivity.class);
        NATIVE.put("house/order", HouseOrderActivity.class);
        NATIVE.put("weixiu", RepairActivity.class);
        NATIVE.put("paotui", RunActivity.class);
        NATIVE.put("news", NewsActivty.class);
        NATIVE.put("mall", MallActivity.class);
        NATIVE.put("hongbao", RedpaperActivity.class);
        NATIVE.put("xiaoqu", XiaoQuActivity.class);
        NATIVE.put("cooperation", ApplyCooperationActivity.class);
    }

    private static long lastClickTime;

    /** Whether the page is on the address's host; a page with no address or no host is not. */
    public static boolean sameHost(String page, String address) {
        String host = page == null ? null : Uri.parse(page).getHost();
        return host != null && host.equals(Uri.parse(address).getHost());
    }

    /** Compares dotted version names part by part as numbers, so "1.10" is newer than "1.9". */
    public static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            long p = versionPart(x, k);
            long q = versionPart(y, k);
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int k) {
        if (k >= parts.length) return 0;
        String d = parts[k].trim().replaceAll("^(\\d*).*$", "$1");
        return d.isEmpty() ? 0 : Long.parseLong(d);
    }

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Shows a message in a tip dialog with one button; a context that is not a running screen
     * gets a toast instead.
     */
    public static void tipDialog(Context context, String message) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new TipDialog(context).setMessage(message).setPositiveButton("确定", null).show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the user to the login screen.
     */
    public static void getLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Asks before dialing: the message is shown with the number, and 拨打 opens the dialer with it.
     */
    public static void dialPhone(final Context context, String message, final String phone) {
        new TipDialog(context).setMessage(message + phone)
                .setNegativeButton("取消", null)
                .setPositiveButton("拨打", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                }).show();
    }

    private static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.icon_defult)
            .showImageOnFail(R.mipmap.icon_defult)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public static void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public static void gildeDisplayImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    // ---------------------------------------------------------------- links to screens

    /**
     * The part of a link after its host: "http://host/shop/detail.html?shop_id=1" gives
     * "shop/detail.html?shop_id=1". A link without a scheme ("#", "") is returned as it is.
     */
    public static String getInfo(String url) {
        if (url == null) {
            return "";
        }
        url = url.trim();
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int slash = url.indexOf('/', scheme + 3);
        if (slash < 0) {
            return "";
        }
        return url.substring(slash + 1);
    }

    /**
     * The screen name of a link's info: the path without its query, ".html" and outer slashes.
     */
    public static String toNative(String info) {
        if (info == null) {
            return "";
        }
        String name = info;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        if (name.endsWith(".html")) {
            name = name.substring(0, name.length() - 5);
        }
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        while (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        return name;
    }

    /**
     * Whether the info (or its screen name) names an in-app screen.
     */
    public static boolean isNative(String info) {
        return NATIVE.containsKey(toNative(info));
    }

    /**
     * The tag a link carries: the value of its first query parameter ("shop_id=12" gives "12"),
     * or "" when it has none.
     */
    public static String getTips(String info) {
        if (info == null) {
            return "";
        }
        int query = info.indexOf('?');
        if (query < 0) {
            return "";
        }
        String param = info.substring(query + 1);
        int amp = param.indexOf('&');
        if (amp >= 0) {
            param = param.substring(0, amp);
        }
        int eq = param.indexOf('=');
        return eq >= 0 ? Uri.decode(param.substring(eq + 1)) : Uri.decode(param);
    }

    /**
     * Opens the screen a link names, handing it the link's tag as the id or category it needs.
     */
    public static void GoIntent(Context context, String info, String tag) {
        String name = toNative(info);
        Class<?> screen = NATIVE.get(name);
        if (screen == null) {
            return;
        }
        Intent intent = new Intent(context, screen);
        if (name.equals("waimai/list") || name.equals("shop/list") || name.equals("house/order")) {
            intent.putExtra("cate_id", tag);
        } else if (name.equals("waimai/shop") || name.equals("shop/detail")) {
            intent.putExtra("shop_id", tag);
        } else if (name.equals("tuan/detail")) {
            intent.putExtra("tuan_id", tag);
            intent.putExtra("type", "group");
        } else if (name.equals("product")) {
            intent.putExtra("product_id", tag);
        } else if (name.equals("news")) {
            intent.putExtra("cat_id", tag);
        } else if (name.equals("hongbao")) {
            intent.putExtra("type", "fragment_mine");
        } else if (name.equals("shop")) {
            Global.cate_id = tag;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------- dates and numbers

    /**
     * Formats a time in seconds since 1970, given as a string.
     */
    public static String convertDate(String seconds, String pattern) {
        return convertDate(Long.parseLong(seconds.trim()), pattern);
    }

    /**
     * Formats a time in seconds since 1970.
     */
    public static String convertDate(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
    }

    /**
     * Parses a date in the pattern and gives its seconds since 1970 as a string, "" when the
     * text does not match the pattern.
     */
    public static String convertTime(String date, String pattern) {
        try {
            Date d = new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
            return String.valueOf(d.getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A field of the current date: "year" (2024), "month" (01-12), "day2" (01-31), "hour" (00-23)
     * or "data", the weekday with 0 for Sunday; any other field gives the date as yyyy-MM-dd.
     */
    public static String currentDate(String field) {
        Calendar c = Calendar.getInstance();
        if ("year".equals(field)) {
            return String.valueOf(c.get(Calendar.YEAR));
        } else if ("month".equals(field)) {
            return String.format(Locale.CHINA, "%02d", c.get(Calendar.MONTH) + 1);
        } else if ("day2".equals(field)) {
            return String.format(Locale.CHINA, "%02d", c.get(Calendar.DAY_OF_MONTH));
        } else if ("hour".equals(field)) {
            return String.format(Locale.CHINA, "%02d", c.get(Calendar.HOUR_OF_DAY));
        } else if ("data".equals(field)) {
            return String.valueOf(c.get(Calendar.DAY_OF_WEEK) - 1);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    /**
     * The weekday name of a time in seconds since 1970, e.g. "星期一".
     */
    public static String currentDayOfWeek(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Formats a number given as text with a DecimalFormat pattern, e.g. ("#.##", "3.456") gives
     * "3.46".
     */
    public static String setFormat(String pattern, String number) {
        return new DecimalFormat(pattern).format(Double.parseDouble(number));
    }

    /**
     * Rounds a float half up to the given number of decimals.
     */
    public static float setFloatFormat(float value, int scale) {
        return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * The whole part of a number given as text, e.g. "12.8" gives 12.
     */
    public static int tackInt(String number) {
        return (int) Float.parseFloat(number);
    }

    public static float toFloat(String number) {
        return Float.parseFloat(number);
    }

    public static boolean isMobileNumber(String mobile) {
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /**
     * Masks the middle four digits of a phone number: 13812345678 gives 138****5678.
     */
    public static String HidePhone(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    // ---------------------------------------------------------------- coordinates

    private static final double X_PI = 3.14159265358979324 * 3000.0 / 180.0;

    /**
     * GCJ-02 (AMap) to BD-09 (Baidu) coordinates.
     */
    public static LatLng google_bd_encrypt(double gg_lat, double gg_lon) {
        double x = gg_lon, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    /**
     * BD-09 (Baidu, as the server keeps them) to GCJ-02 (AMap) coordinates.
     */
    private static LatLng bd_google_decrypt(double bd_lat, double bd_lon) {
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
    }

    /**
     * Latitude on the map (GCJ-02) of a BD-09 point.
     */
    public static double bd_lat(double lat, double lon) {
        return bd_google_decrypt(lat, lon).latitude;
    }

    /**
     * Longitude on the map (GCJ-02) of a BD-09 point.
     */
    public static double bd_lon(double lat, double lon) {
        return bd_google_decrypt(lat, lon).longitude;
    }

    /**
     * Great-circle distance in metres between two points.
     */
    public static double Distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6378137.0;
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * r;
    }

    /**
     * The distance between two points as text: metres below 1 km ("850m"), else km ("2.3km").
     */
    public static String getShortDistance(double lat1, double lng1, double lat2, double lng2) {
        double dis = Distance(lat1, lng1, lat2, lng2);
        if (dis < 1000) {
            return (int) dis + "m";
        }
        return new DecimalFormat("#.#").format(dis / 1000) + "km";
    }

    // ---------------------------------------------------------------- screen and views

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Sizes a view from the screen width: its width is widthScale and its height heightScale
     * times the screen width.
     */
    public static void setImage(Context context, View view, double widthScale, double heightScale) {
        int w = getScreenW(context);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(0, 0);
        }
        params.width = (int) (w * widthScale);
        params.height = (int) (w * heightScale);
        view.setLayoutParams(params);
    }

    /**
     * Gives a list inside a scroll view the height of all its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /**
     * True for a second tap within half a second of the one before.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long gap = time - lastClickTime;
        lastClickTime = time;
        return gap > 0 && gap < 500;
    }

    /**
     * Whether the app is not the one in front.
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- cookies

    /**
     * Puts the cookies of a "a=1;b=2" string on the site of the url, for all its pages.
     */
    public static void synCookies(Context context, String path, String url, String cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (String cookie : cookies.split(";")) {
            if (!isEmpty(cookie)) {
                cookieManager.setCookie(url, cookie.trim() + "; path=/");
            }
        }
        cookieManager.flush();
    }

    public static void removeCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    // ---------------------------------------------------------------- files and pictures

    /**
     * The app's own files directory, on external storage when it is mounted.
     */
    public static String getFileRoot(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                return external.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Compresses a picked photo for upload into a copy in the cache folder, the i-th of the
     * upload, and returns the file to attach: the copy, or the picked file itself when it could not
     * be decoded. The picked file is left as it was.
     */
    public static File compressedCopy(Context context, String srcPath, int i) {
        File copy = new File(context.getCacheDir(), "upload_photo_" + i + ".jpg");
        copy.delete();
        compressPicture(srcPath, copy.getPath());
        return copy.exists() ? copy : new File(srcPath);
    }

    /**
     * Shrinks a picture for upload: decoded at a sample size that keeps it near 720x1280 and
     * written as JPEG at quality 80. Source and target may be the same file.
     */
    public static void compressPicture(String srcPath, String desPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= 720 && opts.outHeight / (sample * 2) >= 1280) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
        if (bitmap == null) {
            return;
        }
        writeJpeg(bitmap, new File(desPath), 80);
        bitmap.recycle();
    }

    /**
     * Writes a bitmap to a file as JPEG.
     */
    public static void saveBitmap(Bitmap bitmap, File file) {
        writeJpeg(bitmap, file, 100);
    }

    private static void writeJpeg(Bitmap bitmap, File file, int quality) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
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
    }

    /**
     * Writes the exception's stack trace, with the time, to crash/crash-&lt;millis&gt;.log under the
     * app's files directory.
     */
    public static void saveCrashInfo2File(Throwable ex) {
        Log.e("Utils", "crash", ex);
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        printWriter.close();
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA).format(new Date());
        File dir = new File(getFileRoot(MyApplication.instance), "crash");
        dir.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, "crash-" + System.currentTimeMillis() + ".log"));
            out.write((time + "\n" + writer.toString()).getBytes("UTF-8"));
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
    }
}
