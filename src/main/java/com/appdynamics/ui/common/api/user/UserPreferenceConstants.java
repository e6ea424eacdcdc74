/*
 * Defines the string keys that name per-user UI preferences, plus a few fixed values that some of
 * those keys take. Nearly every key's text equals its constant's identifier. The exceptions are
 * DONT_PROMPT_BEFORE_UNGROUPING_BACKENDS_ON_FLOW, which reuses another key, and the date and time
 * format values. getAllDontPromptPreferences gathers the prompt opt-out keys into one fresh array
 * so callers can handle them as a set. The class has only static members and keeps no state
 * between calls.
 */
package com.appdynamics.ui.common.api.user;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TSCodeGen(exclude=true)
@UiCodeGen
public class UserPreferenceConstants {

    /**
     * Preferences are named by string, as the name parameters of UserPreferenceUiService show.
     * Editing a constant's text rather than its identifier still compiles, but it points every
     * caller at a different stored entry.
     */
    public static final String DONT_SHOW_WELCOME = "DONT_SHOW_WELCOME";
    public static final String DONT_SHOW_NAV_AUTO_MINIMIZED_MESSAGE = "DONT_SHOW_NAV_AUTO_MINIMIZED_MESSAGE";
    public static final String PLOT_POINTS_ON_METRIC_BROWSER_GRAPH_MODAL = "PLOT_POINTS_ON_METRIC_BROWSER_GRAPH_MODAL";
    public static final String TIME_RANGE_SPECIFIER = "TIME_RANGE_SPECIFIER";
    public static final String CALLGRAPH_EXPORT_FORMAT = "CALLGRAPH_EXPORT_FORMAT";
    public static final String AUTO_SCROLL_EVENT_LOG = "AUTO_SCROLL_EVENT_LOG";
    public static final String VIEW_EVENT_ENTITY_TREE = "VIEW_EVENT_ENTITY_TREE";
    public static final String VIEW_EVENT_PREVIEW_PANE = "VIEW_EVENT_PREVIEW_PANE";
    public static final String LAST_APP_VIEWED_ID = "LAST_APP_VIEWED_ID";
    public static final String NAV_PANEL_DARK_MODE = "NAV_PANEL_DARK_MODE";
    public static final String DASHBOARD_GRAPH_COLOR_DARK_MODE = "DASHBOARD_GRAPH_COLOR_DARK_MODE";
    public static final String NAV_PANEL_AUTO_HIDE_MODE = "NAV_PANEL_AUTO_HIDE_MODE";
    public static final String NAV_PANEL_MINIMIZED = "NAV_PANEL_MINIMIZED";
    public static final String VIEW_INCIDENT_ENTITY_TREE = "VIEW_INCIDENT_ENTITY_TREE";
    public static final String DISPLAY_SERVICE_CALL_TOTALS = "DISPLAY_SERVICE_CALL_TOTALS";
    /**
     * This constant holds only the key text. Any limit stored under it comes back as a String from
     * getGeneralUserPreferenceValue, so the caller must parse it.
     */
    public static final String MAX_UNRESOLVED_BACKENDS_TO_VIEW = "MAX_UNRESOLVED_BACKENDS_TO_VIEW";
    public static final String ALL_APPLICATIONS_DASHBOARD_VIEW_MODE = "ALL_APPLICATIONS_DASHBOARD_VIEW_MODE";
    public static final String APP_INFRASTRUCTURE_VIEW_MODE = "APP_INFRASTRUCTURE_VIEW_MODE";
    public static final String APP_INFRASTRUCTURE_VIEW_TREE = "APP_INFRASTRUCTURE_VIEW_TREE";
    public static final String AGENT_DIAGNOSTICS_STATS_VIEW_TREE = "AGENT_DIAGNOSTICS_STATS_VIEW_TREE";
    public static final String FLOW_VIEWS_SHOW_ONLY_ITEMS_IN_FLOW = "FLOW_VIEWS_SHOW_ONLY_ITEMS_IN_FLOW";
    public static final String BT_DASHBOARD_VIEW_MODE = "BT_DASHBOARD_VIEW_MODE";
    public static final String APP_DASHBOARD_VIEW_MODE = "APP_DASHBOARD_VIEW_MODE";
    /**
     * These are two separate keys, so the app dashboard and BT dashboard thresholds are stored
     * apart, and setting one leaves the other unchanged.
     */
    public static final String BACKEND_GROUP_THRESHOLD_APP_DASH = "BACKEND_GROUP_THRESHOLD_APP_DASH";
    public static final String BACKEND_GROUP_THRESHOLD_BT_DASH = "BACKEND_GROUP_THRESHOLD_BT_DASH";
    public static final String SHOW_ONLY_BTS_WITH_PERF_DATA = "SHOW_ONLY_BTS_WITH_PERF_DATA";
    public static final String DONT_SHOW_OVERFLOW_ALERT = "DONT_SHOW_OVERFLOW_ALERT";
    public static final String DONT_SHOW_STALL_MSG_PROBLEMS_SCREEN = "DONT_SHOW_STALL_MSG_PROBLEMS_SCREEN";

    /**
     * On/off keys like these can be read with getGeneralUserPreferenceBooleanValue and written
     * with setGeneralUserPreferenceBoolean, which take this text as their name parameter.
     */
    public static final String SHOW_CUSTOM_DASHBOARD_MARGIN = "SHOW_CUSTOM_DASHBOARD_MARGIN";
    public static final String CUSTOM_DASHBOARD_SNAP_TO_GRID = "CUSTOM_DASHBOARD_SNAP_TO_GRID";
    public static final String CUSTOM_DASHBOARD_SHOW_GRID = "CUSTOM_DASHBOARD_SHOW_GRID";

    /**
     * The four keys differ only in the series they name, and each is its own entry, so another
     * series would need a key of its own here.
     */
    public static final String METRIC_BROWSER_GRAPH_MODAL_ADD_OBSERVED_BY_DEFAULT = "METRIC_BROWSER_GRAPH_MODAL_ADD_OBSERVED_BY_DEFAULT";
    public static final String METRIC_BROWSER_GRAPH_MODAL_ADD_MINIMUM_BY_DEFAULT = "METRIC_BROWSER_GRAPH_MODAL_ADD_MINIMUM_BY_DEFAULT";
    public static final String METRIC_BROWSER_GRAPH_MODAL_ADD_MAXIMUM_BY_DEFAULT = "METRIC_BROWSER_GRAPH_MODAL_ADD_MAXIMUM_BY_DEFAULT";
    public static final String METRIC_BROWSER_GRAPH_MODAL_ADD_BASELINE_BY_DEFAULT = "METRIC_BROWSER_GRAPH_MODAL_ADD_BASELINE_BY_DEFAULT";
    
    //shade x axis preferences
    public static final String METRIC_BROWSER_GRAPH_MODAL_SHADE1X = "METRIC_BROWSER_GRAPH_MODAL_SHADE1X";
    public static final String METRIC_BROWSER_GRAPH_MODAL_SHADE2X = "METRIC_BROWSER_GRAPH_MODAL_SHADE2X";
    public static final String METRIC_BROWSER_GRAPH_MODAL_SHADE3X = "METRIC_BROWSER_GRAPH_MODAL_SHADE3X";
    public static final String METRIC_BROWSER_GRAPH_MODAL_SHADE4X = "METRIC_BROWSER_GRAPH_MODAL_SHADE4X";
    //shade above value preference
    public static final String METRIC_BROWSER_GRAPH_MODAL_SHADE_ABOVE = "METRIC_BROWSER_GRAPH_MODAL_SHADE_ABOVE";
    
    /**
     * The APP_ and BT_ variants are distinct entries. Only the APP_ group has a health-bar key.
     */
    public static final String APP_GRAPHICAL_VIEW_SHOW_HEALTH_BAR = "APP_GRAPHICAL_VIEW_SHOW_HEALTH_BAR";
    public static final String APP_GRAPHICAL_VIEW_SHOW_COMP_STATS = "APP_GRAPHICAL_VIEW_SHOW_COMP_STATS";
    public static final String APP_GRAPHICAL_VIEW_SHOW_EXIT_STATS = "APP_GRAPHICAL_VIEW_SHOW_EXIT_STATS";
    public static final String BT_GRAPHICAL_VIEW_SHOW_COMP_STATS = "BT_GRAPHICAL_VIEW_SHOW_COMP_STATS";
    public static final String BT_GRAPHICAL_VIEW_SHOW_EXIT_STATS = "BT_GRAPHICAL_VIEW_SHOW_EXIT_STATS";

    public static final String SHOW_HISTOGRAM_HELP = "SHOW_HISTOGRAM_HELP";
    public static final String DASHBOARD_ONLY_VIEWER = "DASHBOARD_ONLY_VIEWER";
    public static final String DONT_SHOW_SET_TIME_RANGE_MSG = "DONT_SHOW_SET_TIME_RANGE_MSG";
    public static final String HISTOGRAM_AND_DASHBOARD_GRAPH_MODE = "HISTOGRAM_AND_DASHBOARD_GRAPH_MODE";

    public static final String DONT_PROMPT_BEFORE_HIDING_TIER_ON_FLOW = "DONT_PROMPT_BEFORE_HIDING_TIER_ON_FLOW";
    /**
     * This alias holds the same string as DONT_PROMPT_BEFORE_HIDING_TIER_ON_FLOW, so both prompts
     * read and write one stored entry, and opting out of one opts out of the other.
     * getAllDontPromptPreferences covers it only through that shared key.
     */
    public static final String DONT_PROMPT_BEFORE_UNGROUPING_BACKENDS_ON_FLOW = DONT_PROMPT_BEFORE_HIDING_TIER_ON_FLOW;
    public static final String DONT_PROMPT_TO_CLONE_VIEW_WHEN_WRONG_ENTITY = "DONT_PROMPT_TO_CLONE_VIEW_WHEN_WRONG_ENTITY";
    public static final String DONT_PROMPT_TO_DELETE_SELECTED_VIEW = "DONT_PROMPT_TO_DELETE_SELECTED_VIEW";
    public static final String DONT_PROMPT_TO_DELETE_DEFAULT_VIEW  = "DONT_PROMPT_TO_DELETE_DEFAULT_VIEW";
    public static final String DONT_PROMPT_TO_DELETE_SHARED_VIEW  = "DONT_PROMPT_TO_DELETE_SHARED_VIEW";
    public static final String DONT_PROMPT_TO_DELETE_SELECTED_DEFAULT_VIEW  = "DONT_PROMPT_TO_DELETE_SELECTED_DEFAULT_VIEW";
    public static final String DONT_PROMPT_TO_DELETE_SELECTED_SHARED_VIEW  = "DONT_PROMPT_TO_DELETE_SELECTED_SHARED_VIEW";
    public static final String DONT_PROMPT_TO_DELETE_SHARED_DEFAULT_VIEW  = "DONT_PROMPT_TO_DELETE_SHARED_DEFAULT_VIEW";
    public static final String DONT_PROMPT_TO_DELETE_SELECTED_SHARED_DEFAULT_VIEW  = "DONT_PROMPT_TO_DELETE_SELECTED_SHARED_DEFAULT_VIEW";
    
    /**
     * This is a separate entry from the specific delete-view keys above, and
     * getAllDontPromptPreferences returns it as well.
     */
    public static final String DONT_PROMPT_TO_DELETE_VIEW = "DONT_PROMPT_TO_DELETE_VIEW";
    /**
     * It shares the DONT_ prefix but is not a prompt key, and getAllDontPromptPreferences leaves
     * it out.
     */
    public static final String DONT_SHOW_POLICY_UPGRADE_MODAL = "DONT_SHOW_POLICY_UPGRADE_MODAL";

    /**
     * Builds a new array on each call, so a caller may change or sort the result without affecting
     * later callers. A DONT_PROMPT_ key added above is not returned until it is also listed here.
     */
    public static String[] getAllDontPromptPreferences() {
        return new String[] {
                DONT_PROMPT_BEFORE_HIDING_TIER_ON_FLOW,
                DONT_PROMPT_TO_CLONE_VIEW_WHEN_WRONG_ENTITY,
                DONT_PROMPT_TO_DELETE_SELECTED_VIEW,
                DONT_PROMPT_TO_DELETE_DEFAULT_VIEW,
                DONT_PROMPT_TO_DELETE_SHARED_VIEW,
                DONT_PROMPT_TO_DELETE_SHARED_VIEW,
                DONT_PROMPT_TO_DELETE_SELECTED_DEFAULT_VIEW,
                DONT_PROMPT_TO_DELETE_SELECTED_SHARED_VIEW,
                DONT_PROMPT_TO_DELETE_SELECTED_SHARED_VIEW,
                DONT_PROMPT_TO_DELETE_SHARED_DEFAULT_VIEW,
                DONT_PROMPT_TO_DELETE_SHARED_DEFAULT_VIEW,
                DONT_PROMPT_TO_DELETE_SELECTED_SHARED_DEFAULT_VIEW,
                DONT_PROMPT_TO_DELETE_VIEW
        };
    }

    /**
     * DATE_FORMAT is the key, and the three constants after it are values stored under that key.
     * Their text differs from their identifiers, so compare stored values against the constants,
     * never against the identifier names.
     */
    public static final String DATE_FORMAT = "DATE_FORMAT";
    public static final String DATE_FORMAT_VALUE_MMDDYY = "MM/DD/YY";
    public static final String DATE_FORMAT_VALUE_YYMMDD = "YY/MM/DD";
    public static final String DATE_FORMAT_VALUE_DDMMYY = "DD/MM/YY";
    /**
     * TIME_FORMAT works the same way: a key followed by the two values it accepts. Those value
     * strings must be matched exactly, including case.
     */
    public static final String TIME_FORMAT = "TIME_FORMAT";
    public static final String TIME_FORMAT_12_HOUR = "L:NN A";
    public static final String TIME_FORMAT_24_HOUR = "J:NN";

    public static final String USE_LOCAL_FONT = "USE_LOCAL_FONT";
    /**
     * The unsuffixed keys and their _MOBILE twins are separate entries, so the two sets of limits
     * and scalars never share a value.
     */
    public static final String EU_MAX_TIME_GREEN = "EU_MAX_TIME_GREEN";
    public static final String EU_MAX_TIME_YELLOW = "EU_MAX_TIME_YELLOW";
    public static final String EU_MAX_TIME_GREEN_MOBILE = "EU_MAX_TIME_GREEN_MOBILE";
    public static final String EU_MAX_TIME_YELLOW_MOBILE = "EU_MAX_TIME_YELLOW_MOBILE";
    public static final String EU_LOAD_SCALAR = "EU_LOAD_SCALAR";
    public static final String EU_LOAD_SCALAR_MOBILE = "EU_LOAD_SCALAR_MOBILE";
    public static final String EU_TOP_RESPONSE_LABEL_LIMIT = "EU_TOP_RESPONSE_LABEL_LIMIT";
    public static final String EU_TOP_LOAD_LABEL_LIMIT = "EU_TOP_LOAD_LABEL_LIMIT";
    public static final String EU_COLOR_SCHEME = "EU_COLOR_SCHEME";
    public static final String EU_SHOW_MAP_CONTROLS = "EU_SHOW_MAP_CONTROLS";

    /**
     * BT_LIST_CONFIG and BT_LIST_CONFIG_V2 are different keys, so data saved under one is not seen
     * by readers of the other.
     */
    public static final String BT_LIST_CONFIG = "BT_LIST_CONFIG";
    public static final String BT_LIST_CONFIG_V2 = "BT_LIST_CONFIG_V2";
    public static final String EUM_WEB_ALL_APPS_CONFIG = "EUM_WEB_ALL_APPS_CONFIG";
    public static final String EUM_MOBILE_ALL_APPS_CONFIG = "EUM_MOBILE_ALL_APPS_CONFIG";
    public static final String EUM_MOBILE_GEO_DASHBOARD_SELECTION = "EUM_MOBILE_GEO_DASHBOARD_SELECTION";
    public static final String EUM_WEB_GEO_DASHBOARD_SELECTION = "EUM_WEB_GEO_DASHBOARD_SELECTION";
    public static final String EUM_SNAPSHOT_LIST_CONFIG = "EUM_SNAPSHOT_LIST_CONFIG";
    public static final String PAGE_LIST_CONFIG = "PAGE_LIST_CONFIG";

    public static final String EXTERNAL_MOUSE_WHEEL_SUPPORT = "EXTERNAL_MOUSE_WHEEL_SUPPORT";

    public static final String CUSTOM_TIME_RANGE_ORDERING = "CUSTOM_TIME_RANGE_ORDERING";

    public static final String SHOW_NEW_TX_CONFIG = "SHOW_NEW_TX_CONFIG";

    /**
     * There is one key per flow view, so maximizing one view's flow is remembered separately from
     * every other view.
     */
    public static final String MAXIMIZE_APP_FLOW = "MAXIMIZE_APP_FLOW";
    public static final String MAXIMIZE_BT_FLOW = "MAXIMIZE_BT_FLOW";
    public static final String MAXIMIZE_COMPONENT_FLOW = "MAXIMIZE_COMPONENT_FLOW";
    public static final String MAXIMIZE_NODE_FLOW = "MAXIMIZE_NODE_FLOW";
    public static final String MAXIMIZE_BACKEND_FLOW = "MAXIMIZE_BACKEND_FLOW";
    public static final String MAXIMIZE_NPM_APP_FLOW = "MAXIMIZE_NPM_APP_FLOW";
    public static final String MAXIMIZE_NPM_COMPONENT_FLOW = "MAXIMIZE_NPM_COMPONENT_FLOW";
    public static final String MAXIMIZE_NPM_NODE_FLOW = "MAXIMIZE_NPM_NODE_FLOW";

    public static final String APP_DASHBOARD_HTML_VIEW_MODE = "APP_DASHBOARD_HTML_VIEW_MODE";
    public static final String BT_DASHBOARD_HTML_VIEW_MODE = "BT_DASHBOARD_HTML_VIEW_MODE";
    public static final String COMPONENT_DASHBOARD_HTML_VIEW_MODE = "COMPONENT_DASHBOARD_HTML_VIEW_MODE";
    public static final String NODE_DASHBOARD_HTML_VIEW_MODE = "NODE_DASHBOARD_HTML_VIEW_MODE";
    public static final String NETWORK_APP_DASHBOARD_HTML_VIEW_MODE = "NETWORK_APP_DASHBOARD_HTML_VIEW_MODE";
    public static final String NETWORK_COMPONENT_DASHBOARD_HTML_VIEW_MODE = "NETWORK_COMPONENT_DASHBOARD_HTML_VIEW_MODE";
    public static final String NETWORK_NODE_DASHBOARD_HTML_VIEW_MODE = "NETWORK_NODE_DASHBOARD_HTML_VIEW_MODE";
    public static final String APP_SERVER_LIST_HTML_VIEW_MODE = "APP_SERVER_LIST_HTML_VIEW_MODE";
    /**
     * The _DATA key is stored apart from the _MODE key above it, so changing the mode does not
     * touch the saved list data.
     */
    public static final String APP_SERVER_LIST_HTML_VIEW_DATA = "APP_SERVER_LIST_HTML_VIEW_DATA";

    public static final String EUM_WEB_DASHBOARD_KEY = "EUM_WEB_DASHBOARD_KEY";
    public static final String EUM_MOBILE_DASHBOARD_KEY = "EUM_MOBILE_DASHBOARD_KEY";
    public static final String EUM_RESOURCE_OVERVIEW_DASHBOARD_KEY = "EUM_RESOURCE_OVERVIEW_DASHBOARD_KEY";

    /**
     * The page size, sort column, sort direction and card sort are separate keys, each readable
     * and writable on its own.
     */
    public static final String NUMBER_OF_APPS_PER_PAGE = "NUMBER_OF_APPS_PER_PAGE";
    public static final String ALL_APPLICATIONS_SORT_COLUMN = "ALL_APPLICATIONS_SORT_COLUMN";
    public static final String ALL_APPLICATIONS_SORT_DIRECTION = "ALL_APPLICATIONS_SORT_DIRECTION";
    public static final String ALL_APPLICATIONS_CARD_SORT = "ALL_APPLICATIONS_CARD_SORT";
    
    public static final String BUSINESS_TRANSACTION_HEALTH = "BUSINESS_TRANSACTION_HEALTH";
    public static final String NODE_HEALTH = "NODE_HEALTH";
}
