/*
 * Single-method callback whose call receives one boolean flag, needQuery.
 */
package com.branovex.framework.google;

public interface StartConnectBillingCallBack
{
    void call(boolean needQuery);
}
