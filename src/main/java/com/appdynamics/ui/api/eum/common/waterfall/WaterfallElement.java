package com.appdynamics.ui.api.eum.common.waterfall;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.timeline.TimelineEvent;
import com.fenvetra.ee.controller.api.dto.NameValuePair;

import java.util.Objects;

/**
 * A timed event shown in an EUM waterfall.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class WaterfallElement extends TimelineEvent implements Comparable<WaterfallElement> {

    /**
     * Flag that controls the timeline and how the waterfall item is rendered.
     */
    public boolean marker;
    /**
     * If this element has a tooltip which should be rendered.
     */
    public boolean hasTooltip;
    public Long addId;
    public boolean correlated;
    public Long snapshotId;
    public Long snapshotTimestamp;
    public String correlationSnapshotGuid;
    /**
     * This is a primitive, so it is 0 when never set. The Long fields around it are null in that
     * case.
     */
    public int httpStatus;
    public Long correlatedBtId;
    public Long correlatedBtAppId;
    public String correlatedBtName;
    /**
     * Carries the records whose BT details are resolved through getActivityStreamBtData. The
     * correlated fields above share names with WaterfallElementBtData.
     */
    public WaterfallElementBtDataRequest btDataRequest;
    /**
     * List of name-value pairs which can be used in order to populate a tooltip in the EUM Waterfall.
     */
    public NameValuePair[] tooltipData;
    public NameValuePair[] tooltipBreakdownData;
    /**
     * If true, this is just a text item to be added to the timeline instead of showing a duration of event.
     */
    public boolean textOnly;

    /**
     * Leaves type, label and startTime unset. Subclasses such as ErrorWaterfallElement set type in
     * their own constructor.
     */
    public WaterfallElement() {
    }

    /**
     * Convenience constructor which sets up all important values of this item.
     *
     * @param startTime  is the time at which the event occurred
     * @param type       is a descriptor of the actual event, see {@link WaterfallDataType}
     * @param label      is the text which will be presented on the waterfall, such as a URL
     * @param marker     is a flag that controls the timeline and how the waterfall item is rendered in the UI
     * @param hasTooltip determines if a tooltip should be displayed or not.
     */
    public WaterfallElement(Long startTime, String type, String label, boolean marker, boolean hasTooltip) {
        // startTime, type and label are inherited fields and are not declared in this class.
        this.startTime = startTime;
        this.type = type;
        this.label = label;
        this.marker = marker;
        this.hasTooltip = hasTooltip;
    }

    @Override
    public int compareTo(WaterfallElement waterfallElement) {
        // Orders by startTime alone. Both values are unboxed, so a null startTime on either
        // element throws NullPointerException.
        if (startTime > waterfallElement.startTime) {
            return 1;
        }
        return -1;
    }

    @Override
    public int hashCode() {
        // Only label, startTime and duration feed the hash. Objects.hash accepts null values.
        return Objects.hash(label, startTime, duration);
    }


    @Override
    public boolean equals(Object o) {

        return false;
    }

}
