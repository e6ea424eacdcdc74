/*
 * Collects display strings as public static final constants, grouped as fallback labels, browser
 * names (including a block of regional browsers for iOS and Android), two device categories, and
 * operating system names. Because each is a compile-time String constant, code that references one
 * gets the value inlined, so changing a value means recompiling the code that uses it.
 */
package com.appdynamics.eumcloud.util;

public class BrowserDeviceOSConstants {

        /**
         * OTHER and UNKNOWN are different strings, so a String.equals check against one never
         * matches the other.
         */
        public static final String OTHER = "Other";
        public static final String UNKNOWN = "Unknown";

        public static final String FIREFOX = "Firefox";
        public static final String CHROME = "Chrome";
        public static final String IOS_SAFARI = "iOS Safari";
        public static final String IOS_CHROME = "iOS Chrome";
        public static final String IOS_FIREFOX = "iOS Firefox";
        public static final String IE = "Internet Explorer";
        public static final String SAFARI = "Safari";
        public static final String PHANTOM = "PhantomJS";
        public static final String OPERA = "Opera";
        public static final String GOOGLE_EARTH = "GoogleEarth";
        public static final String BING = "BING";
        public static final String ADOBE_AIR = "AdobeAir";
        public static final String BREW_BROWSER = "Brew browser";
        public static final String NOKIA_BROWSER = "Nokia browser";
        public static final String SAMSUNG_BROWSER = "Samsung browser";
        public static final String PANTECH_BROWSER = "Pantech browser";
        /**
         * PLAYSTATION_BROWSER and the OS constant PLAYSTATION below differ only in letter case, so
         * equals tells them apart but equalsIgnoreCase does not.
         */
        public static final String PLAYSTATION_BROWSER = "PlayStation";
        public static final String QUICK_LOOK = "QuickLook";
        /**
         * Unlike most entries, SILK is all lowercase and BING all uppercase, so comparisons with
         * equals must use exactly that casing.
         */
        public static final String SILK = "silk";
        public static final String WEB_CLIP = "WebClip";
        public static final String IOS_MOBILE_BROWSER = "iOS Mobile";
        public static final String ANDROID_MOBILE_BROWSER = "Android Mobile";
        /**
         * BLACK_BERRY_BROWSER has the same value as the OS constant BLACK_BERRY, so once stored,
         * the string alone cannot show whether it named a browser or an OS.
         */
        public static final String BLACK_BERRY_BROWSER = "BlackBerry";
        public static final String EDGE = "Edge";
        public static final String IOS_APP_WEB_VIEW = "iOS App Web View";

        //China Browsers
        public static final String LIEBAO_BROWSER = "Liebao browser";
        public static final String BAIDU_BROWSER = "Baidu browser";
        public static final String BROWSER_360 = "360 browser";
        public static final String IOS_UC_BROWSER = "iOS UC Browser";
        public static final String IOS_QQ_BROWSER = "iOS QQ Browser";
        public static final String IOS_BAIDU_BROWSER = "iOS Baidu Browser";
        public static final String IOS_360_BROWSER = "iOS 360 browser";

        /**
         * The android-prefixed names begin with a lowercase a while the OS constant ANDROID is
         * capitalized, so "android UC Browser" does not start with ANDROID under a case-sensitive
         * startsWith.
         */
        public static final String ANDROID_UC_BROWSER = "android UC Browser";
        public static final String ANDROID_QQ_BROWSER = "android QQ Browser";
        public static final String ANDROID_BAIDU_BROWSER = "android Baidu Browser";
        public static final String ANDROID_360_BROWSER = "android 360 browser";

        //end China Browsers
        public static final String COMPUTER = "Computer";
        /**
         * MOBILE_TABLET joins two words with an ampersand; together with COMPUTER just above it,
         * it forms the device-category pair placed between the browser and OS names.
         */
        public static final String MOBILE_TABLET = "Mobile & Tablets";
        public static final String WINDOWS_MOBILE = "Windows Mobile";
        public static final String WINDOWS = "Windows";
        public static final String LINUX = "Linux";
        public static final String MAC = "Mac";
        public static final String IOS_IPHONE = "iOS - iPhone";
        public static final String IOS_IPAD = "iOS - iPad";
        public static final String IOS_OTHER = "iOS - Other";
        public static final String ANDROID = "Android";
        public static final String BREW = "Brew";
        public static final String NOKIA_OS = "Nokia";
        public static final String PANTECH_OS = "Pantech";
        public static final String KINDLE_OS = "Kindle";
        public static final String PLAYSTATION = "Playstation";
        public static final String SAMSUNG = "Samsung";
        public static final String BLACK_BERRY = "BlackBerry";

}
