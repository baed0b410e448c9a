package com.branovex.framework.launcher;

/**
 * Wrapper class for resources
 */
public final class R {
    
    private R(){}

    public static final class drawable {
        private drawable() {}

        public static int icon_notification = 2131230947;
        public static int largeicon = 2131230948;
        public static int logo = 2131230949;
        public static int notice_item_1 = 2131231114;
        public static int smallicon = 2131231129;
        public static int touxiang1 = 2131231132;
        public static int touxiang2 = 2131231133;
        public static int touxiang3 = 2131231134;
        public static int touxiang4 = 2131231135;
        public static int touxiang5 = 2131231136;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int app_icon = 2131623936;
        public static int ic_launcher = 2131623938;
        public static int ic_launcher_round = 2131623941;

    }

    public static final class layout {
        private layout() {}

        public static int logoview  = 2131492918;
    }

    public static final class id {
        private id() {}

        public static int imageView = 2131296457;
        public static int logoview = 2131296476;
    }

    public static final class color {
        private color() {}

        public static int blue_grey_500 = 2131099701;
        public static int blue_grey_600 = 2131099702;
        public static int blue_grey_700 = 2131099703;
        public static int blue_grey_800 = 2131099704;
        public static int blue_grey_900 = 2131099705;
        public static int colorAccent = 2131099722;
        public static int colorNotifyBg = 2131099723;
        public static int colorPrimary = 2131099724;
        public static int colorPrimaryDark = 2131099725;
    }

    public static final class string{

        private string(){}

        public static int welcome_messages = 2131755224;
        public static int welcome_messages1 = 2131755225;
        public static int welcome_messages2 = 2131755226;
        public static int welcome_messages3 = 2131755227;
        public static int welcome_messages4 = 2131755228;
    }
    public static final class raw {

        private raw() {}
        public static int keep = 2131689478;
    }
}
