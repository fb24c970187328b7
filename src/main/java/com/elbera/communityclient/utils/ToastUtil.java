/*
 * Shows short messages as toasts and maps AMap result codes to readable error toasts.
 */
package com.elbera.communityclient.utils;

import android.content.Context;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;

public class ToastUtil {
    /**
     * One shared Toast, so repeated show(String) calls replace the visible text instead of
     * queueing new toasts.
     */
    static Toast mToast;

    /**
     * 显示toast
     */
    public static void show(Context context, String info) {
        if (mToast == null) {
            // The Context from the first call stays attached to mToast for every later call,
            // whichever Context those later calls pass in.
            mToast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(info);
            // The duration is reset on each reuse so the message always shows for LENGTH_SHORT.
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * 显示toast
     */
    public static void show(Context context, int info) {
        // Unlike show(String), this builds a new LENGTH_LONG toast each time and takes a string
        // resource id rather than text.
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }

    /**
     * Codes 11, 12 and 14 are toasted directly. The other listed codes throw an AMapException
     * whose message the catch block shows, so for example rCode 22 ends in a toast of the
     * socket-exception text. Codes not listed, such as 38 or 0, show nothing.
     */
    public static void showerror(Context context, int rCode) {
        try {
            switch (rCode) {
                case 11:
                    Toast.makeText(context, "两次单次上传的间隔低于 5 秒", Toast.LENGTH_LONG).show();
                    break;
                case 12:
                    Toast.makeText(context, "Uploadinfo 对象为空", Toast.LENGTH_LONG).show();
                    break;
                case 13:
                    // Throwing here only routes the text to the catch below; no exception leaves
                    // this method.
                    throw new AMapException("USERID非法");

                case 14:
                    Toast.makeText(context, "Point 为空，或与前次上传的相同", Toast.LENGTH_LONG).show();
                    break;
                case 15:
                    throw  new AMapException("已开启自动上传");
                case 16:
                    throw new AMapException("未开通附近功能");
                case 21:
                    throw new AMapException("IO 操作异常 - IOException");
                case 22:
                    throw new AMapException("socket 连接异常 - SocketException");
                case 23:
                    throw new AMapException("socket 连接超时 - SocketTimeoutException");
                case 24:
                    throw new AMapException("无效的参数 - IllegalArgumentException");
                case 25:
                    throw new AMapException("空指针异常 - NullPointException");
                case 26:
                    throw new AMapException("url异常 - MalformedURLException");
                case 27:
                    throw new AMapException("未知主机 - UnKnowHostException");
                case 28:
                    throw new AMapException("服务器连接失败 - UnknownServiceException");
                case 29:
                    throw new AMapException("协议解析错误 - ProtocolException");
                case 30:
                    throw new AMapException("http连接失败 - ConnectionException");
                case 31:
                    throw new AMapException("未知的错误");
                case 32:
                    throw new AMapException("key鉴权失败");
                case 33:
                    throw new AMapException("服务返回信息失败");
                case 34:
                    throw new AMapException("服务不存在或服务正在维护中");
                case 35:
                    throw new AMapException("请求次数超过配额");
                case 36:
                    throw new AMapException("请求错误");
                case 37:
                    throw new AMapException("短串分享异常失败");
                case 39:
                    throw new AMapException("请求key与绑定平台不符");
                case 43:
                    throw new AMapException("路线计算失败");
                case 44:
                    throw new AMapException("步行路径规划超出范围");
                case 45:
                    throw new AMapException("规划点（包括起点、终点、途经点）不在中国陆地范围内");
                case 46:
                    throw new AMapException("未包含团购深度信息");
                case 60:
                    throw new AMapException("用户MD5安全码未通过");
                case 1001:
                    throw new AMapException("签名错误");
                case 1901:
                    throw new AMapException("短串分享认证失败");
                case 2000:
                    throw new AMapException("检索的tableid不存在，请检查是否配置");
                case 2001:
                    throw new AMapException("检索的id不存在，请检查输入是否正确");
            }
        } catch (Exception e) {
            // Any exception raised in the try, not only AMapException, ends up shown here as its
            // message.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
