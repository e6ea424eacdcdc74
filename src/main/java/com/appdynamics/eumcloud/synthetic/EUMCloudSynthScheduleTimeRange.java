/*
 * Holds an hour window as two ints, start and end, which a schedule config carries as its
 * timeRange; it can be built through either constructor or the fluent with-methods.
 */
package com.appdynamics.eumcloud.synthetic;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public class EUMCloudSynthScheduleTimeRange {

    public EUMCloudSynthScheduleTimeRange() {
    }

    /**
     * Stores both hours as given with no range or order check, so new
     * EUMCloudSynthScheduleTimeRange(22, 6) keeps start 22 and end 6, while the no-arg constructor
     * leaves both at 0.
     */
    public EUMCloudSynthScheduleTimeRange(int startHour, int endHour) {
        this.startHour = startHour;
        this.endHour = endHour;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public EUMCloudSynthScheduleTimeRange withStartHour(int startHour) {
        this.startHour = startHour;
        return this;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public EUMCloudSynthScheduleTimeRange withEndHour(int endHour) {
        this.endHour = endHour;
        return this;
    }

    @Override
    public String toString() {
        return "EUMCloudSynthScheduleTimeRange{" +
                "startHour=" + startHour +
                ", endHour=" + endHour +
                '}';
    }

    private int startHour;
    private int endHour;
}
