package com.branovex.framework.analysis;

public final class R {
    private R() {}

    public static final class array {
        public static int TACrashConfig=0x7f030000;
        public static int TDDisPresetProperties=0x7f030001;
        
        private array() {}
    }

    public static final class bool {
        public static int TAEnableBackgroundStartEvent=0x7f050000;

        private bool() {}
    }
}
