/*
 * Holds one business transaction row for a page response: identity and descriptive fields, state
 * flags, raw metrics, and percentages derived from those metrics. Lombok supplies the no-argument
 * constructor, equals, hashCode and toString, and a builder is generated from the package-private
 * constructor. The four percentage getters read numberOfCalls and one other metric each time they
 * are called, so those two metrics must be set before the percentages mean anything. Nothing is
 * cached, and every setter just stores its argument.
 */
package com.fenvetra.ee.controller.api.dto.pages.bts;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.google.common.annotations.VisibleForTesting;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * equals and hashCode cover every instance field, including the metrics and the contents of
 * groupMembers, so two items with the same id but different metrics are not equal.
 */
@EqualsAndHashCode
@NoArgsConstructor
@ToString
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AllBusinessTransactionItem {

    /**
     * Used only by percentageOfCalls, to log a numerator that is larger than numberOfCalls.
     */
    private static final Logger log = LoggerFactory.getLogger(AllBusinessTransactionItem.class);
    /**
     * Keeps three significant digits, with halves rounded up. A ratio of 0.015 stays 0.015 and
     * 0.4286 becomes 0.429, so the percentages come out as 1.5 and about 42.9.
     */
    private static final MathContext MATH_CONTEXT = new MathContext(3, RoundingMode.HALF_UP);

    /**
     * Besides being a field in equals and hashCode, the id is written into the error log from
     * percentageOfCalls so the row can be found.
     */
    private long id;
    private String name;
    private String entryPointType;
    private String applicationComponentName;
    private String performanceState;
    private boolean isOverflowBT;
    private boolean isPerformanceDataAvailable;
    private long componentId;
    /**
     * -1 marks a metric that has not been set. Every float and long metric below starts at -1 and
     * keeps it until its setter runs, including after the builder constructor.
     */
    private float extremelySlow = -1;
    private float slow = -1;
    private float stalls = -1;
    private float averageBlockTime = -1;
    private float averageCpuUsed = -1;
    private float averageWaitTime = -1;
    private float callsPerMinute = -1;
    private float averageResponseTime = -1;
    private float errorsPerMinute = -1;
    private float numberOfErrors = -1;
    private float numberOfCalls = -1;
    private boolean isGroup;
    private long[] groupMembers;
    private boolean isCollectingOnDemandSnapshots;
    private boolean isAutoDiscovered;
    private boolean isBackground;
    private boolean isPermanent;

    private String originalName;
    /**
     * Kept as long while endToEndLatencyTime is a float. The code nowhere checks that
     * responseMinTime is at most responseMaxTime.
     */
    private long responseMaxTime = -1;
    private long responseMinTime = -1;
    private float endToEndLatencyTime = -1;

    /**
     * Sets only identity and descriptive fields. Metrics keep their -1 defaults, and the overflow,
     * group and snapshot flags stay false.
     */
    @VisibleForTesting
    @Builder
    AllBusinessTransactionItem(long id, String name, String originalName, long componentId, String applicationComponentName,
                               String entryPointType, String performanceState,
                               boolean isAutoDiscovered, boolean isBackground, boolean isPermanent, boolean isPerformanceDataAvailable) {
        this.id = id;
        this.name = name;
        this.originalName = originalName;
        this.componentId = componentId;
        this.applicationComponentName = applicationComponentName;
        this.entryPointType = entryPointType;
        this.performanceState = performanceState;
        this.isAutoDiscovered = isAutoDiscovered;
        this.isBackground = isBackground;
        this.isPermanent = isPermanent;
        this.isPerformanceDataAvailable = isPerformanceDataAvailable;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getCallsPerMinute() {
        return callsPerMinute;
    }

    public void setCallsPerMinute(float callsPerMinute) {
        this.callsPerMinute = callsPerMinute;
    }

    public float getAverageResponseTime() {
        return averageResponseTime;
    }

    public void setAverageResponseTime(float averageResponseTime) {
        this.averageResponseTime = averageResponseTime;
    }

    public float getErrorsPerMinute() {
        return errorsPerMinute;
    }

    public void setErrorsPerMinute(float errorsPerMinute) {
        this.errorsPerMinute = errorsPerMinute;
    }

    public float getNumberOfErrors() {
        return numberOfErrors;
    }

    public void setNumberOfErrors(float numberOfErrors) {
        this.numberOfErrors = numberOfErrors;
    }

    /**
     * Denominator for every percentage getter. It stays at -1 until setNumberOfCalls runs.
     */
    public float getNumberOfCalls() {
        return numberOfCalls;
    }

    /**
     * Percentages are recomputed on each getter call, so a later change here changes every
     * percentage returned afterwards.
     */
    public void setNumberOfCalls(float numberOfCalls) {
        this.numberOfCalls = numberOfCalls;
    }

    public String getEntryPointType() {
        return entryPointType;
    }

    public void setEntryPointType(String entryPointType) {
        this.entryPointType = entryPointType;
    }

    public String getApplicationComponentName() {
        return applicationComponentName;
    }

    public void setApplicationComponentName(String applicationComponentName) {
        this.applicationComponentName = applicationComponentName;
    }

    public long getComponentId() {
        return componentId;
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
    }

    /**
     * Raw value behind getExtremelySlowPercentage. It is divided by numberOfCalls, so it must be
     * in the same units as that count.
     */
    public float getExtremelySlow() {
        return extremelySlow;
    }

    public void setExtremelySlow(float extremelySlow) {
        this.extremelySlow = extremelySlow;
    }

    public float getSlow() {
        return slow;
    }

    public void setSlow(float slow) {
        this.slow = slow;
    }

    /**
     * Raw value behind getStallsPercentage. An unset -1 yields a 0 percentage rather than a
     * negative one.
     */
    public float getStalls() {
        return stalls;
    }

    public void setStalls(float stalls) {
        this.stalls = stalls;
    }

    public float getAverageBlockTime() {
        return averageBlockTime;
    }

    public void setAverageBlockTime(float averageBlockTime) {
        this.averageBlockTime = averageBlockTime;
    }

    public float getAverageCpuUsed() {
        return averageCpuUsed;
    }

    public void setAverageCpuUsed(float averageCpuUsed) {
        this.averageCpuUsed = averageCpuUsed;
    }

    public float getAverageWaitTime() {
        return averageWaitTime;
    }

    public void setAverageWaitTime(float averageWaitTime) {
        this.averageWaitTime = averageWaitTime;
    }

    public String getPerformanceState() {
        return performanceState;
    }

    public void setPerformanceState(String performanceState) {
        this.performanceState = performanceState;
    }

    public boolean getIsOverflowBT() {
        return isOverflowBT;
    }

    public void setIsOverflowBT(boolean isOverflowBT) {
        this.isOverflowBT = isOverflowBT;
    }

    /**
     * The percentage getters do not read this flag, so they still return values when it is false.
     */
    public boolean getIsPerformanceDataAvailable() {
        return isPerformanceDataAvailable;
    }

    public void setIsPerformanceDataAvailable(boolean isPerformanceDataAvailable) {
        this.isPerformanceDataAvailable = isPerformanceDataAvailable;
    }

    /**
     * For example, 5 errors out of 200 calls gives 5 / 200 = 0.025, which is already three
     * significant digits, so the result is 2.5.
     */
    public float getErrorPercentage() {
        return percentageOfCalls(getNumberOfErrors());
    }

    /**
     * Same calculation as getErrorPercentage, with the extremelySlow metric as numerator.
     */
    public float getExtremelySlowPercentage() {
        return percentageOfCalls(getExtremelySlow());
    }

    /**
     * Same calculation as getErrorPercentage, with the slow metric as numerator.
     */
    public float getSlowPercentage() {
        return percentageOfCalls(getSlow());
    }

    /**
     * Same calculation as getErrorPercentage, with the stalls metric as numerator.
     */
    public float getStallsPercentage() {
        return percentageOfCalls(getStalls());
    }

    /**
     * Gives a metric as a percentage of numberOfCalls, rounded by MATH_CONTEXT. For example, 15
     * out of 1000 calls gives 1.5.
     */
    private float percentageOfCalls(float numerator) {
        // Zero, negative values and the unset -1 all give 0, so the result is never negative.
        if (numerator <= 0f) {
            // From this branch the result is 0 whatever numberOfCalls holds, including an unset
            // -1.
            return 0f;
        } else if (numerator > numberOfCalls) {
            log.error("Numerator exceeds number of calls: txnId - {}, numerator - {}, calls - {}",
                    id, numerator, numberOfCalls);
            // Caps the result at 100. This branch also catches a positive numerator when
            // numberOfCalls is 0 or still -1, so the division below only ever sees a positive
            // denominator. A numerator equal to numberOfCalls passes through and divides to
            // exactly 1, giving 100 as well.
            return 100f;
        }

        // There is no float overload, so the float widens to double first and BigDecimal.valueOf
        // uses that double's decimal text. For example, 0.1f arrives as 0.10000000149011612, and
        // the three-digit MATH_CONTEXT then rounds that tail away. A NaN numerator passes both
        // checks above and reaches this call, which throws NumberFormatException for NaN.
        BigDecimal numeratorWrapper = BigDecimal.valueOf(numerator);
        BigDecimal denominatorWrapper = BigDecimal.valueOf(numberOfCalls);
        // The multiplication by 100 is done in float, so the result can be slightly off a whole
        // number.
        float result = numeratorWrapper.divide(denominatorWrapper, MATH_CONTEXT).floatValue() * 100;
        // Traced example: 2 out of 3 calls divides to 0.666..., rounds to 0.667, and becomes about
        // 66.7. Results therefore fall above 0 and up to about 100.
        return result;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public boolean getIsGroup() {
        return isGroup;
    }

    public void setIsCollectingOnDemandSnapshots(boolean isCollectingOnDemandSnapshots) {
        this.isCollectingOnDemandSnapshots = isCollectingOnDemandSnapshots;
    }

    public boolean getIsAutoDiscovered() {
        return isAutoDiscovered;
    }

    public void setIsAutoDiscovered(boolean isAutoDiscovered) {
        this.isAutoDiscovered = isAutoDiscovered;
    }

    public boolean getIsCollectingOnDemandSnapshots() {
        return isCollectingOnDemandSnapshots;
    }

    public boolean getIsBackground() {
        return isBackground;
    }

    public void setIsBackground(boolean isBackground) {
        this.isBackground = isBackground;
    }

    public boolean getIsPermanent() {
        return isPermanent;
    }

    /**
     * The argument is stored as given, not negated.
     */
    public void setIsPermanent(boolean isTransient) {
        isPermanent = isTransient;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this item and in
     * its equals and hashCode.
     */
    public long[] getGroupMembers() {
        return groupMembers;
    }

    public void setGroupMembers(long[] groupMembers) {
        // Stores the caller's array reference as is, so later writes by the caller to that array
        // change this item's members and its equals and hashCode.
        this.groupMembers = groupMembers;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public long getResponseMaxTime() {
        return responseMaxTime;
    }

    public void setResponseMaxTime(long responseMaxTime) {
        this.responseMaxTime = responseMaxTime;
    }

    public long getResponseMinTime() {
        return responseMinTime;
    }

    public void setResponseMinTime(long responseMinTime) {
        this.responseMinTime = responseMinTime;
    }

    /**
     * Starts at -1 like the other metrics. Being a float, it can carry fractions that
     * responseMaxTime and responseMinTime cannot.
     */
    public float getEndToEndLatencyTime() {
        return endToEndLatencyTime;
    }

    public void setEndToEndLatencyTime(float endToEndLatencyTime) {
        this.endToEndLatencyTime = endToEndLatencyTime;
    }

}
