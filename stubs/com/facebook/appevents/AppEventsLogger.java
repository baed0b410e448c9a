package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's app events logger. Nothing is sent anywhere: each event is
 * written to the log under the tag "AppEventsLogger" as one line, the event name, a space, and a
 * JSON object of its parameters as strings, e.g.
 * {@code fb_mobile_purchase {"fb_content":"x","_valueToSum":"1.99","fb_currency":"USD"}}.
 * A purchase is the event "fb_mobile_purchase" with the amount as "_valueToSum" and the currency
 * code as "fb_currency" added to its parameters.
 */
public class AppEventsLogger {

    public static final String TAG = "AppEventsLogger";

    private static final String EVENT_PURCHASE = "fb_mobile_purchase";
    private static final String PARAM_VALUE_TO_SUM = "_valueToSum";
    private static final String PARAM_CURRENCY = "fb_currency";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        write(eventName, toJson(parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        JSONObject json = toJson(parameters);
        try {
            json.put(PARAM_VALUE_TO_SUM, String.valueOf(purchaseAmount.doubleValue()));
            json.put(PARAM_CURRENCY, currency.getCurrencyCode());
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        write(EVENT_PURCHASE, json);
    }

    private static void write(String eventName, JSONObject parameters) {
        Log.i(TAG, eventName + " " + parameters);
    }

    @SuppressWarnings("deprecation")
    private static JSONObject toJson(Bundle parameters) {
        JSONObject json = new JSONObject();
        if (parameters == null) {
            return json;
        }
        for (String key : parameters.keySet()) {
            try {
                json.put(key, String.valueOf(parameters.get(key)));
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
        return json;
    }
}
