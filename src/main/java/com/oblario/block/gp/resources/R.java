package com.oblario.block.gp.resources;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int ascribeKey = 2131689504;
        public static final int channel = 2131689507;
        public static final int customHost = 2131689533;
        public static final int cversion = 2131689534;
        public static final int interUnitId = 2131689559;
        public static final int is_AppKey = 2131689560;
        public static final int prdid = 2131689617;
        public static final int rewardUnitId = 2131689625;

        private string() {
        }
    }

    public static final class bool {
        public static final int enableInnerTrack = 2130968578;
        public static final int isDebug = 2130968579;
        public static final int isOpenLog = 2130968580;

        private bool() {
        }
    }
}
