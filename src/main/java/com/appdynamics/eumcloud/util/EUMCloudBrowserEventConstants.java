/*
 * Holds 45 string keys for browser event properties, each value being the lower camel case form of
 * its constant name, with no value repeated. The class declares only static members, so a
 * serialized instance carries no data beyond its type.
 */
package com.appdynamics.eumcloud.util;

import java.io.Serializable;

public class EUMCloudBrowserEventConstants implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These are compile-time constants, so Java copies their values into every class that reads
     * them; a changed value takes effect there only after those classes are recompiled.
     */
    public static final String PAGE_NAME = "pageName";
    public static final String PARENT_PAGE_NAME = "parentPageName";
    public static final String AJAX_ERROR_CODE = "ajaxErrorCode";
    public static final String BASE_PAGE_GUID = "basePageGuid";
    public static final String BROWSER = "browser";
    public static final String BROWSER_VERSION = "browserVersion";
    public static final String BT_DATA = "btData";
    public static final String CLIENT_REQUEST_GUID = "clientRequestGuid";
    public static final String DEVICE = "device";
    public static final String DEVICE_OS = "deviceOs";
    public static final String DOCUMENT_READY_TIME = "documentReadyTime";
    public static final String END_USER_TIME = "endUserTime";
    public static final String ERROR_TYPE = "errorType";
    /**
     * Both keys begin with ERROR_TYPE's key followed by a suffix, yet each is a separate string
     * that must match exactly.
     */
    public static final String ERROR_TYPE_AJAX = "errorTypeAjax";
    public static final String ERROR_TYPE_SCRIPT = "errorTypeScript";
    public static final String FIRST_BYTE_TIME = "firstByteTime";
    public static final String FRONT_END_TIME = "frontEndTime";
    public static final String OTHER_CLIENT_REQUEST_GUIDS = "otherClientRequestGuids";
    public static final String PAGE_ERROR = "pageError";
    public static final String PAGE_REFERRER = "pageReferrer";
    public static final String PAGE_RENDER_TIME = "pageRenderTime";
    public static final String PAGE_TITLE = "pageTitle";
    public static final String PAGE_TYPE = "pageType";
    public static final String PAGE_URL = "pageUrl";
    public static final String PAGE_UX = "pageUx";
    public static final String PARENT_GUID = "parentGuid";
    public static final String PARENT_PAGE_TYPE = "parentPageType";
    public static final String PARENT_PAGE_URL = "parentPageUrl";
    public static final String SERVER_SNAPSHOT_IDS = "serverSnapshotIds";
    public static final String RESOURCE_TIMING = "resourceTiming";
    /**
     * PAGE_LOAD_ERROR, PAGE_ERROR_NORMAL and PAGE_LOAD_ERROR_DETAIL are keys distinct from
     * PAGE_ERROR, and none is built from another at run time.
     */
    public static final String PAGE_LOAD_ERROR = "pageLoadError";
    public static final String PAGE_ERROR_NORMAL = "pageErrorNormal";
    public static final String PAGE_LOAD_ERROR_DETAIL = "pageLoadErrorDetail";
    public static final String VISUALLY_COMPLETE_TIME = "visuallyCompleteTime";
    public static final String PAGE_COMPLETE_TIME = "pageCompleteTime";
    public static final String USER_DATA = "userData";
    public static final String XHR_STATUS = "xhrStatus";
    public static final String REDIRECT = "redirect";
    public static final String TRUNCATION_MESSAGES = "truncationMessages";
    public static final String PAGE_READY_TIME = "pageReadyTime";
    public static final String DIGEST_CYCLES = "digestCycles";
    /**
     * The four typed user data keys are USER_DATA's key followed by a type word (Long, Boolean,
     * Double, Date), so each differs from the untyped key.
     */
    public static final String USER_DATA_LONG = "userDataLong";
    public static final String USER_DATA_BOOLEAN = "userDataBoolean";
    public static final String USER_DATA_DOUBLE = "userDataDouble";
    public static final String USER_DATA_DATE = "userDataDate";
}
