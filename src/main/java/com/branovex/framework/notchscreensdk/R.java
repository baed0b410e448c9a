package com.branovex.framework.notchscreensdk;

public final class R {

    private R() {
    }
}
