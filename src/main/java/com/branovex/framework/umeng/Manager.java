/*
 * Wraps Umeng analytics: InitApp configures the SDK with the Application, and Init stores the
 * Activity that onResume, onPause and Track report against. The Activity sits in a static field,
 * so Init must run before those three calls or they pass null. Track turns a JSON string into an
 * event name plus optional string parameters.
 */
package com.branovex.framework.umeng;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Manager {

    private static final String TAG = "Umeng";
    private static Activity mainAct;
    private static Application mainApp;

    private static final String APP_ID = "YOUR_UMENG_APP_KEY";

    public static void InitApp(Application app) {
        mainApp = app;
        Log.d(TAG, "InitApp");
        // 参数1: app       App的ApplicationContext引用
        // 参数2: appKey    开发者在友盟后台申请的应用标识
        // 参数3: channel   渠道名称
        // 参数4: deviceType   应用场景，取值应设为：UMConfigure#DEVICE_TYPE_PHONE 或
        // UMConfigure#DEVICE_TYPE_BOX
        // 参数5: pushSecret   推送服务器加密密钥
        UMConfigure.init(mainApp, APP_ID, "Google", UMConfigure.DEVICE_TYPE_PHONE, "");

        // 日志开关
        UMConfigure.setLogEnabled(true);
        // 加密开关
        UMConfigure.setEncryptEnabled(false);

        UMConfigure.setProcessEvent(true);

        // 调用此函数可打开页面统计功能。不调用此方法，页面无法被统计
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        int status = UMConfigure.getInitStatus();
        Log.d(TAG, "getInitStatus = " + status);
    }

    public static void Init(Activity act) {
        mainAct = act;
        Log.d(TAG, "InitAct");
    }

    public static void onResume() {
        Log.d(TAG, "onResume");

        MobclickAgent.onResume(mainAct);
    }

    public static void onPause() {
        Log.d(TAG, "onPause");

        MobclickAgent.onPause(mainAct);
    }

    public static void Track(String message) {
        Log.d(TAG, "Track = " + message);

        // 解析事件参数
        String eventName;
        JSONObject data;
        // Malformed JSON, or a missing eventName or hasParam key, throws JSONException, and the
        // event is dropped after the stack trace prints.
        try {
            data = new JSONObject(message);

            eventName = data.getString("eventName");
            // A missing key has already thrown above, so in practice this catches an empty name.
            if (eventName == null || eventName.equals("")) {
                Log.e(TAG, "事件触发错误，事件name无法获取");
                return;
            }

            //删除不必要的字段
            data.remove("eventName");

            //是否带参数
            boolean hasParam = data.getBoolean("hasParam");

            if (hasParam) {
                //删除不必要的字段
                data.remove("hasParam");

                // Every key left after the removals becomes a parameter with its value
                // stringified, e.g. {"eventName":"buy","hasParam":true,"count":3} sends event buy
                // with {count="3"}.
                Map<String, String> map = new HashMap<String,String>();
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, data.get(key).toString());
                }

                MobclickAgent.onEvent(mainAct, eventName, map);
            } else {
                // When hasParam is false, any other keys in the JSON are ignored.
                MobclickAgent.onEvent(mainAct, eventName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
