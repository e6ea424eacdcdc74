/*
 * Describes a mobile screenshot as a grid of image tiles, with a ratio, timestamp, label and a
 * two-dimensional array of touch point tracks. The screenshot and touch waterfall elements each
 * hold one, created by the no-arg constructor, which leaves the arrays null and the numbers zero.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class MobileScreenshotDetails {
    // An ordered list of tile urls in display order
    public String[] tileUrls;
    // The number of columns of tiles
    public int tileColumns;
    // The number of rows of tiles
    public int tileRows;
    public float ratio;
    public long timeStamp;
    public String label;
    public MobileTouchPointsTrack [][] mobileTouchPointsTracks;

    public static final String  SCREENSHOT_EVENT_LABEL = "Screenshot Event";
    public static final String TOUCHPOINT_EVENT_LABEL = "Touch Event";

    /**
     * Copies field by field, but both arrays are shared rather than cloned, so an edit to a tile
     * url or a track shows in both objects; a null argument throws NullPointerException.
     */
    public MobileScreenshotDetails(MobileScreenshotDetails mobileScreenshotDetails){
        this.tileUrls = mobileScreenshotDetails.tileUrls;
        this.tileColumns = mobileScreenshotDetails.tileColumns;
        this.tileRows = mobileScreenshotDetails.tileRows;
        this.ratio = mobileScreenshotDetails.ratio;
        this.timeStamp = mobileScreenshotDetails.timeStamp;
        this.label = mobileScreenshotDetails.label;
        this.mobileTouchPointsTracks = mobileScreenshotDetails.mobileTouchPointsTracks;
    }

    public MobileScreenshotDetails(){
    }
}
