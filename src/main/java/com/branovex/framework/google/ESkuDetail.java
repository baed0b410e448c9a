/*
 * Holds one store product's listing and price as plain fields, filled from a Play Billing
 * ProductDetails by fromProduct and turned into a JSON string by toJson. fromProduct copies the
 * descriptive fields first. It then takes the price either from the first pricing phase of the
 * first subscription offer or from the one-time purchase offer. Call toJson after fromProduct or
 * after the setters have filled the fields; before that, the strings are null and the micros value
 * is 0.
 */
package com.branovex.framework.google;

import android.util.Log;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ESkuDetail
{
    /**
     * Log output from this class is tagged with BillingManager's fully qualified class name, not
     * with this class's own name.
     */
    private static final String TAG = BillingManager.class.getName();
    private String productId;
    private String type;
    private String title;
    private String name;
    /**
     * Store-formatted price string for display; price_amount_micros and price_currency_code carry
     * the same price in numeric form.
     */
    private String price;
    /**
     * Price in micros, millionths of the currency unit: 1990000 with currency code USD means 1.99
     * USD. It stays 0 when fromProduct reaches no offer.
     */
    private long price_amount_micros;
    private String price_currency_code;
    private String description;
    private String skuDetailsToken;

    public String getProductId()
    {
        return productId;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPrice()
    {
        return price;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    public long getPrice_amount_micros()
    {
        return price_amount_micros;
    }

    public void setPrice_amount_micros(long price_amount_micros)
    {
        this.price_amount_micros = price_amount_micros;
    }

    public String getPrice_currency_code()
    {
        return price_currency_code;
    }

    public void setPrice_currency_code(String price_currency_code)
    {
        this.price_currency_code = price_currency_code;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getSkuDetailsToken()
    {
        return skuDetailsToken;
    }

    public void setSkuDetailsToken(String skuDetailsToken)
    {
        this.skuDetailsToken = skuDetailsToken;
    }

    /**
     * Keys match the field names. org.json's put drops a key whose value is null, so unset string
     * fields are left out of the output rather than written as null, while the micros value is
     * written every time. Any JSONException yields an empty string instead of being thrown.
     */
    public String toJson()
    {
        try
        {
            JSONObject obj = new JSONObject();
            obj.put("productId", productId);
            obj.put("type", type);
            obj.put("title", title);
            obj.put("name", name);
            obj.put("price", price);
            obj.put("price_amount_micros", price_amount_micros);
            obj.put("price_currency_code", price_currency_code);
            obj.put("description", description);
            obj.put("skuDetailsToken", skuDetailsToken);
            return obj.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Overwrites only the fields it reaches. Any exception, for example from a null subscription
     * offer list, is caught and logged. Fields assigned before the failure keep their new values
     * and the rest keep their previous ones.
     */
    public void fromProduct(ProductDetails productDetails)
    {
        try
        {
            productId = productDetails.getProductId();           //商品ID
            Log.d(TAG, "LaunchPurchase fromProduct success1:" + productId);
            type = productDetails.getProductType();              //商品类型
            Log.d(TAG, "LaunchPurchase fromProduct success2:" + type);
            title = productDetails.getTitle();                            //商品标题
            Log.d(TAG, "LaunchPurchase fromProduct success3:" + title);
            name = productDetails.getName();                              //商品名字
            Log.d(TAG, "LaunchPurchase fromProduct success4:" + name);
            description = productDetails.getDescription();               //商品描述
            Log.d(TAG, "LaunchPurchase fromProduct success5:" + description);
            // Read for every product but used only in the non-subscription branch below; when it
            // is null there, the three price fields are left unchanged.
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
            Log.d(TAG, "LaunchPurchase fromProduct success6:" + offerDetails);
            // Subscriptions have no one-time offer, so their price comes from the first pricing
            // phase of the first listed offer. With an empty offer list or an empty phase list,
            // the three price fields keep their previous values.
            if ("subs".equals(type))
            {
                //订阅
                Log.d(TAG, "LaunchPurchase fromProduct success9:");
                //获取所有订阅项目
                List<ProductDetails.SubscriptionOfferDetails> subList = productDetails.getSubscriptionOfferDetails();
                Log.d(TAG, "LaunchPurchase fromProduct success10:" + subList.size());
                if (subList.size() > 0)
                {
                    ProductDetails.SubscriptionOfferDetails firstOffer = subList.get(0);
                    Log.d(TAG, "LaunchPurchase fromProduct success11:");
                    List<ProductDetails.PricingPhase> pricingPhaseList = firstOffer.getPricingPhases().getPricingPhaseList();
                    Log.d(TAG, "LaunchPurchase fromProduct success12:" + pricingPhaseList.size());
                    if (pricingPhaseList.size() > 0)
                    {
                        // Only this first phase is read, so for an offer that opens with a free
                        // trial or an introductory price, that first phase's price is stored, not
                        // the recurring one.
                        ProductDetails.PricingPhase firstPhase = pricingPhaseList.get(0);
                        price = firstPhase.getFormattedPrice();
                        Log.d(TAG, "LaunchPurchase fromProduct success13:" + price);
                        price_amount_micros = firstPhase.getPriceAmountMicros();       //商品价格
                        Log.d(TAG, "LaunchPurchase fromProduct success14:" + price_amount_micros);
                        price_currency_code = firstPhase.getPriceCurrencyCode();    //价格代号
                        Log.d(TAG, "LaunchPurchase fromProduct success15:" + price_currency_code);
                    }
                }
            }
            else if (offerDetails != null)
            {
                //内购
                price_amount_micros = offerDetails.getPriceAmountMicros();       //商品价格
                Log.d(TAG, "LaunchPurchase fromProduct success7:" + price_amount_micros);
                price_currency_code = offerDetails.getPriceCurrencyCode();    //价格代号
                Log.d(TAG, "LaunchPurchase fromProduct success8:" + price_currency_code);
                price = offerDetails.getFormattedPrice();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }
    }
}
