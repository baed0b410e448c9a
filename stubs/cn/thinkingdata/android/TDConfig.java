package cn.thinkingdata.android;

import android.content.Context;

/**
 * Stand-in for ThinkingData's SDK settings, read by ThinkingAnalyticsSDK.sharedInstance. It only
 * holds the app's context, the app id, the server URL (never contacted here) and the mode;
 * getInstance makes a new one on each call.
 */
public class TDConfig {

    public enum ModeEnum {
        NORMAL
    }

    final Context context;
    final String appId;
    final String serverUrl;
    ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context;
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(context.getApplicationContext(), appId, serverUrl);
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }
}
