package com.appdynamics.eumanalytics.search.dto;

public class EUMBTDataRecord extends Record {

    private static final long serialVersionUID = 1L;

    /** The business transaction the EUM request called. */
    private Long btId;
    /** The time the business transaction took, in ms, measured or estimated. */
    private Long realOrEstimatedDuration;

    public Long getBtId() {
        return btId;
    }

    public Long getRealOrEstimatedDuration() {
        return realOrEstimatedDuration;
    }
}
