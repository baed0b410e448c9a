package com.branovex.framework.facebook;

public final class R {
    private R() {}

    public static final class string {
        public static int facebook_app_id=0x7f100070;
        public static int facebook_client_token=0x7f100071;
        public static int fb_login_protocol_scheme=0x7f100075;

        private string() {}
    }
}
