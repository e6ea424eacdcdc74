package com.appdynamics.ui.common.api.user;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Each value is the preference key string itself. Renaming a constant does not change the key, but
 * changing its value does.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class GeneralUserPreferenceConstants
{
    // Preference string ID used to get/set help bubbles disabled items from GeneralUserPreferences
    @Deprecated
    public static final String HELP_BUBBLE_DISABLED_ITEMS = "HELP_BUBBLE_DISABLED_ITEMS";

    // Preference string used to turn off all help bubbles.
    public final static String HELP_BUBBLE_ALL_ITEMS_DISABLED = "HELP_BUBBLE_ALL_ITEMS_DISABLED";
    // Preference string used to turn off a particular help item.
    public final static String HELP_BUBBLE_ITEM_DISABLED = "HELP_BUBBLE_ITEM_DISABLED";

    // Preference string prefix used to get/set product tour steps from GeneralUserPreferences
    public final static String PRODUCT_TOUR_STEP_VISITED = "PRODUCT_TOUR_STEP_VISITED";
    // Preference string used to get/set tour started.
    public final static String PRODUCT_TOUR_STARTED = "PRODUCT_TOUR_STARTED";
    // Preference string used to get/set application ID in a product tour.
    public final static String PRODUCT_TOUR_IN_PROGRESS_APP_ID = "PRODUCT_TOUR_IN_PROGRESS_APP_ID";
    // Preference string used to get/set application ID in a Mobile product tour.
    public final static String PRODUCT_TOUR_IN_PROGRESS_MOBILE_APP_ID = "PRODUCT_TOUR_IN_PROGRESS_MOBILE_APP_ID";

    /**
     * Separate in-progress application ID keys for the APM, EUM and mobile tours.
     */
    public final static String PRODUCT_TOUR_IN_PROGRESS_APP_ID_APM_TOUR = "PRODUCT_TOUR_IN_PROGRESS_APP_ID_APM_TOUR";
    public final static String PRODUCT_TOUR_IN_PROGRESS_APP_ID_EUM_TOUR = "PRODUCT_TOUR_IN_PROGRESS_APP_ID_EUM_TOUR";
    public final static String PRODUCT_TOUR_IN_PROGRESS_APP_ID_MOBILE_TOUR = "PRODUCT_TOUR_IN_PROGRESS_APP_ID_MOBILE_TOUR";

    // Preference string used to get/set the product tour type
    public final static String PRODUCT_TOUR_TYPE = "PRODUCT_TOUR_TYPE";
    // Preference string used to get/set last viewed Product Tour step
    public final static String PRODUCT_TOUR_LAST_VIEWED_STEP = "PRODUCT_TOUR_LAST_VIEWED_STEP";
    // Preference string used to get/set Product Tour state
    public final static String PRODUCT_TOUR_STATE = "PRODUCT_TOUR_STATE";
    // Preference string used to get/set Product Tour completion
    public final static String PRODUCT_TOUR_COMPLETE = "PRODUCT_TOUR_COMPLETE";

    // Preference string used to get/set percent completion used by Quests
    public final static String PERCENT_COMPLETE = "PERCENT_COMPLETE";
    // Show Quests Bar
    public final static String SHOW_QUESTS_BAR = "SHOW_QUESTS_BAR";

    // used for controlling where the house icon takes you
    public final static String HOME_BUTTON_LOCATION = "HOME_BUTTON_LOCATION";
    /**
     * Default value for HOME_BUTTON_LOCATION, not a key.
     */
    public final static String HOME_BUTTON_LOCATION_DEFAULT = "APPS_ALL_DASHBOARD";

    // used for controlling what page application links take you to
    public final static String APP_LINK_LOCATION = "APP_LINK_LOCATION";
    /**
     * Default value for APP_LINK_LOCATION, not a key.
     */
    public final static String APP_LINK_LOCATION_DEFAULT = "APP_DASHBOARD";

    // Preference string to control where to go back to when exiting configuration wizards
    public final static String USER_NAVIGATION_HISTORY = "USER_NAVIGATION_HISTORY";

    // used to turn off Policy Setup Wizard
    public final static String DONT_AUTO_SHOW_POLICY_SETUP_WIZARD = "DONT_AUTO_SHOW_POLICY_SETUP_WIZARD";

    // used to turn off lite downgrade notification
    public final static String DONT_SHOW_LITE_DOWNGRADE_NOTIFICATION = "DONT_SHOW_LITE_DOWNGRADE_NOTIFICATION";

    // used to turn on/off the "Getting Started" screen
    public final static String DONT_SHOW_GETTING_STARTED_SCREEN = "DONT_SHOW_GETTING_STARTED_SCREEN";

    // Used to pass the EUM Crash List View Configuration
    public static final String EUM_CRASH_LIST_VIEW_CONFIG = "EUM_CRASH_LIST_VIEW_CONFIG";

    // Used to pass the EUM Mobile Network Snapshot View Configuration
    public static final String EUM_MOBILE_NETWORK_SNAPSHOTS_VIEW_CONFIG = "EUM_MOBILE_NETWORK_SNAPSHOTS_VIEW_CONFIG";

    // Used to pass the EUM Mobile Rate threshold value (GREEN)
    public static final String EUM_MOBILE_MAX_RATE_GREEN = "EUM_MOBILE_MAX_RATE_GREEN";

    // Used to pass the EUM Mobile Rate threshold value (YELLOW)
    public static final String EUM_MOBILE_MAX_RATE_YELLOW = "EUM_MOBILE_MAX_RATE_YELLOW";

    // used to turn on/off snap to grid in the dashboard designer
    public final static String CUSTOM_DASHBOARD_SNAP_TO_GRID = "CUSTOM_DASHBOARD_SNAP_TO_GRID";

    // used to control whether or not to show grid in the dashboard designer
    public final static String CUSTOM_DASHBOARD_SHOW_GRID = "CUSTOM_DASHBOARD_SHOW_GRID";

    // used to turn on/off help in zone switcher
    public final static String DONT_SHOW_NAV_ZONE_SWITCHER_HELP = "DONT_SHOW_NAV_ZONE_SWITCHER_HELP";

    // used to persist the default landing screen URL path
    public final static String DEFAULT_LANDING_SCREEN_URL_PATH = "DEFAULT_LANDING_SCREEN_URL_PATH";

    public final static String DBMON_GROUP_QUERIES = "DBMON_GROUP_QUERIES";

    // used to not show pro expired notification
    public final static String DONT_SHOW_PRO_EXPIRED_NOTIFICATION = "SHOW_PRO_EXPIRED_NOTIFICATION";

    /**
     * Key used to stop the anomaly detection introduction from being shown again.
     */
    public final static String DONT_SHOW_INTRO_TO_ANOMALY_DETECTION = "DONT_SHOW_INTRO_TO_ANOMALY_DETECTION";

}
