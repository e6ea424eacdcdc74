package com.appdynamics.ui.api.eum.common.configuration;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class URLMatchSegmentConfig {
    /**
     * Primitive ints default to 0, so an unset count reads as 0 rather than absent.
     */
    private int firstNSegments;
    private int lastNSegments;
    /**
     * May be null. The getter returns the stored array itself, so a caller who edits it changes
     * this config.
     */
    private int[] segmentNumbers;

    /**
     * Gets first n segments.
     *
     * @return the first n segments
     */
    public int getFirstNSegments() {
        return firstNSegments;
    }

    /**
     * Sets first n segments.
     *
     * @param firstNSegments the first n segments
     */
    public void setFirstNSegments(int firstNSegments) {
        this.firstNSegments = firstNSegments;
    }

    /**
     * Gets last n segments.
     *
     * @return the last n segments
     */
    public int getLastNSegments() {
        return lastNSegments;
    }

    /**
     * Sets last n segments.
     *
     * @param lastNSegments the last n segments
     */
    public void setLastNSegments(int lastNSegments) {
        this.lastNSegments = lastNSegments;
    }

    /**
     * Gets segment numbers.
     *
     * @return the segment numbers
     */
    public int[] getSegmentNumbers() {
        return segmentNumbers;
    }

    /**
     * Sets segment numbers.
     *
     * @param segmentNumbers the segment numbers
     */
    public void setSegmentNumbers(int[] segmentNumbers) {
        this.segmentNumbers = segmentNumbers;
    }
}
