/*
 * Tracks the cellular signal level by registering a phone-state listener for signal-strength
 * changes and caching the last LTE level in a static field that getSimLevel returns. onCreate must
 * run before onResume or onPause, because both reuse the telephony manager and listener it stores.
 * onPause stops updates with LISTEN_NONE and onResume restarts them. hasSimCard checks SIM
 * presence on its own, without the listener.
 */
package com.branovex.framework.launcher.Signal;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class SimUtil {
    private static final int NETWORKTYPE_2G = 0x02;
    private static final int NETWORKTYPE_4G = 0x03;
    private static final int NETWORKTYPE_NONE = 0x00;
    private static final int NETWORKTYPE_WIFI = 0x01;
    private static final String Tag = "SimUtil";
    private static PhoneStatListener mListener;
    private static TelephonyManager telephonyManager;
    /**
     * Last LTE level reported by the listener. It stays 0 until the first successful callback and
     * keeps its old value whenever a lookup fails.
     */
    private static int simLevel;

    private static class PhoneStatListener extends PhoneStateListener {
        private final Context mContext;

        public PhoneStatListener(Context context) {
            mContext = context;
        }

        @Override
        public void onSignalStrengthChanged(int asu) {
            super.onSignalStrengthChanged(asu);
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            try {
                // getLteLevel is looked up reflectively
                Method method = signalStrength.getClass().getMethod("getLteLevel");
                Object o = method.invoke(signalStrength);
                simLevel = toInt(o);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        private Integer toInt(Object o) {
            if (o instanceof Number) {
                return ((Number) o).intValue();
            }
            // A result that is not a Number falls back to parsing its text. A null result or
            // unparseable text throws here, and onSignalStrengthsChanged catches it.
            return Integer.parseInt(o.toString());
        }

    }

    public static void onCreate(final Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mListener = new PhoneStatListener(context);
        telephonyManager.listen(mListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public static void onResume() {
        telephonyManager.listen(mListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public static void onPause() {
        telephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);

    }

    public static boolean hasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only the unknown and absent states count as no SIM. Every other state returns true,
        // including locked or not-ready ones.
        switch (tm.getSimState()) {
            case TelephonyManager.SIM_STATE_UNKNOWN:
                return false;
            case TelephonyManager.SIM_STATE_ABSENT:
                return false;
        }
        return true;
    }

    public static int getSimLevel() {
        return simLevel;
    }
}
