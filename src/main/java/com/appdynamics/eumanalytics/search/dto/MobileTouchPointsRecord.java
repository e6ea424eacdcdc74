/*
 * One touch capture: tracks holds the touch tracks as arrays of TouchPoint, and screenshot and
 * screenshotPre are typed Object, so readers must cast them.
 */
package com.appdynamics.eumanalytics.search.dto;

public class MobileTouchPointsRecord extends Record {

    private static final long serialVersionUID = 1L;

    public Object screenshot;
    public Object screenshotPre;
    /**
     * tracks[i][j] is point j of track i; the inner arrays can differ in length, and any of them
     * may be null.
     */
    public TouchPoint[][] tracks;

    private String eventId;
    private Long clientTime;

    public String getEventId() {
        return eventId;
    }

    public Long getClientTime() {
        return clientTime;
    }


    /**
     * A point of a touch track, relative to the screen size.
     */
    public static class TouchPoint implements java.io.Serializable {

        /**
         * The x and y fields are primitive doubles and read 0.0 when never set.
         */
        private static final long serialVersionUID = 1L;

        public double x;
        public double y;
    }
}
