package com.norlazo.typoclock;

public final class R {
    public static final class array {
    	// date
        public static final int month_names=0x7f060000;
    }
    public static final class attr {
    }
    public static final class drawable {
    	// icon
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int ClockIV=0x7f070004;
        public static final int TCWidget=0x7f070003;
        public static final int setOK=0x7f070002;
        public static final int set_blacktxt=0x7f070001;
        public static final int set_twelvehrs=0x7f070000;
    }
    public static final class layout {
    	// setting activity xml markup
        public static final int settings=0x7f030000;
    	// widget markup
        public static final int typoclock_widget=0x7f030001;
    }
    public static final class string {
    	// application name
        public static final int app_name=0x7f050000;
    	// widget name
        public static final int widget_name=0x7f050001;
    }
    public static final class xml {
		// widget stuff
        public static final int widget_typoclock=0x7f040000;
    }
}
