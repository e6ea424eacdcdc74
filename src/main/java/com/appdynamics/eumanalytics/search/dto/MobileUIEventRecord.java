/*
 * One UI event of a mobile session: uiEvent and the two session frame fields are public, while the
 * timing fields and the activity, name, rootView and ui* fields are private with getters. The
 * class has no setters.
 */
package com.appdynamics.eumanalytics.search.dto;

public class MobileUIEventRecord extends Record {

    private static final long serialVersionUID = 1L;

    /**
     * Public with no getters, unlike most fields here.
     */
    public String sessionFrameUuid;
    public String sessionFrameName;

    public String uiEvent;
    private Long clientTime;
    private String activity;
    /**
     * A boxed Long like clientTime, so clientEndTime - clientTime needs both to be non-null; with
     * 2000 and 2350 the difference is 350.
     */
    private Long clientEndTime;
    private String name;
    private String rootView;
    private String uiLabel;
    private String uiAccessibilityLabel;
    private String uiResponder;
    /**
     * Primitive int, so an unset tag reads 0 and cannot be told apart from a tag of 0; uiIndex
     * below is a String instead.
     */
    private int uiTag;
    private String uiClass;
    private String uiIndex;
    private String eventId;

    public String getUiEvent() {
        return uiEvent;
    }

    public Long getClientTime() {
        return clientTime;
    }

    public String getActivity() {
        return activity;
    }

    public Long getClientEndTime() {
        return clientEndTime;
    }

    public String getName() {
        return name;
    }

    public String getRootView() {
        return rootView;
    }

    public String getUiLabel() {
        return uiLabel;
    }

    public String getUiAccessibilityLabel() {
        return uiAccessibilityLabel;
    }

    public String getUiResponder() {
        return uiResponder;
    }

    public int getUiTag() {
        return uiTag;
    }

    public String getUiClass() {
        return uiClass;
    }

    public String getUiIndex() {
        return uiIndex;
    }

    public String getEventId() {
        return eventId;
    }
}
