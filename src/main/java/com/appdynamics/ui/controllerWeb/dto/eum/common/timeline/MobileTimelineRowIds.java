/*
 * Lists string ids for the rows of a mobile session timeline, grouped by comments into UI, network
 * requests, errors and warnings, custom data and system events. Every value is distinct, so each
 * id names one row. Most values equal their field names.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common.timeline;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.TypeScriptConstantClass;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TypeScriptConstantClass
@UiCodeGen
@TSCodeGen(exclude = true)
public class MobileTimelineRowIds {

    // ===== UI ========================================================================================================
    public static final String SESSION_FRAMES = "SESSION_FRAMES";

    /**
     * These ids, like SESSION_FRAMES, fall under the UI heading; no code nests them, so the
     * grouping exists only in the order of declaration.
     */
    public static final String VIEWS = "VIEWS";
    public static final String ACTIVITIES = "ACTIVITIES";
    public static final String ROOT_VIEWS = "ROOT_VIEWS";
    public static final String FRAGMENTS = "FRAGMENTS";
    public static final String VIEW_CONTROLLERS = "VIEW_CONTROLLERS";
    public static final String SCREENSHOTS = "SCREENSHOTS";

    public static final String USER_INTERACTIONS = "USER_INTERACTIONS";
    public static final String TOUCHES = "TOUCHES";
    public static final String BUTTONS = "BUTTONS";
    public static final String TABLE_CELLS = "TABLE_CELLS";
    public static final String TEXT_VIEWS = "TEXT_VIEWS";
    public static final String TEXT_FIELDS = "TEXT_FIELDS";
    /**
     * Holds "UI_OTHER", distinct from SE_OTHER below, so the two catch-all rows never share an id.
     */
    public static final String UI_OTHER = "UI_OTHER";

    // >>> Network Requests
    public static final String NETWORK_REQUESTS = "NETWORK_REQUESTS";
    /**
     * Here the value differs from the name: NORMAL holds "NETWORK_REQUESTS_NORMAL", and SLOW,
     * VERY_SLOW and STALL carry the same prefix. Code that compares ids must use the constant, not
     * its field name.
     */
    public static final String NORMAL = "NETWORK_REQUESTS_NORMAL";
    public static final String SLOW = "NETWORK_REQUESTS_SLOW";
    public static final String VERY_SLOW = "NETWORK_REQUESTS_VERY_SLOW";
    public static final String STALL = "NETWORK_REQUESTS_STALL";

    // ===== Errors And Warnings =======================================================================================
    public static final String ERRORS_AND_WARNINGS = "ERRORS_AND_WARNINGS";
    public static final String ANRS = "ANRS";
    public static final String CRASHES = "CRASHES";
    public static final String ERRORS = "ERRORS";

    // ===== Custom ====================================================================================================
    public static final String CUSTOM_DATA = "CUSTOM_DATA";
    public static final String BREADCRUMBS = "BREADCRUMBS";
    public static final String TIMERS = "TIMERS";
    public static final String INFO_POINTS = "INFO_POINTS";
    public static final String METRICS = "METRICS";

    // ===== System Events =============================================================================================
    public static final String SYSTEM_EVENTS = "SYSTEM_EVENTS";
    public static final String AGENT_INIT = "AGENT_INIT";
    public static final String CONNECTION_TRANSITION = "CONNECTION_TRANSITION";
    public static final String SE_OTHER = "SE_OTHER";
}
