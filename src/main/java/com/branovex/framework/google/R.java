package com.branovex.framework.google;

public final class R
{
    private R()
    {
    }
}
