/*
 * A mutable UI DTO for an exclusion period: an id, a start and an end as epoch milliseconds, an
 * all-day flag and an optional recurrence rule. AnalyticsExclusionPeriodMapper fills it from the
 * server's start-plus-duration form and reads it back to build that form. uid, dtStart and dtEnd
 * are annotated @NotNull, and rrule may be null. equals, hashCode and toString cover all five
 * fields.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import javax.annotation.Nullable;
import javax.validation.constraints.NotNull;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsExclusionPeriod {

    /**
     * The mapper copies this unchanged in both directions. It throws NullPointerException if the
     * value is null.
     */
    @NotNull
    private String uid;

    /**
     * Milliseconds since epoch time at the start of this exclusion period.
     */
    @NotNull
    private Long dtStart;

    /**
     * Milliseconds since epoch time at the end of this exclusion period.
     */
    @NotNull
    private Long dtEnd;

    /**
     * When true, the mapper cuts both ends down to UTC days before it computes the duration. It
     * sets the flag from the server side when the start is date-only. The default is false.
     */
    private boolean allDay;

    /**
     * Null means the period does not repeat. It is handed, with allDay, to the recurrence rule
     * mapper.
     */
    @Nullable
    private AnalyticsRecurrenceRule rrule;

    public String getUid() {
        return uid;
    }

    public Long getDtStart() {
        return dtStart;
    }

    public Long getDtEnd() {
        return dtEnd;
    }

    public boolean isAllDay() {
        return allDay;
    }

    @Nullable
    public AnalyticsRecurrenceRule getRrule() {
        return rrule;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDtStart(Long dtStart) {
        this.dtStart = dtStart;
    }

    public void setDtEnd(Long dtEnd) {
        this.dtEnd = dtEnd;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public void setRrule(@Nullable AnalyticsRecurrenceRule rrule) {
        this.rrule = rrule;
    }

    /**
     * Compares all five fields, with null equal to null. It also requires other.canEqual(this), so
     * a subclass that overrides canEqual is never equal to a plain instance, and the check stays
     * symmetric.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AnalyticsExclusionPeriod)) return false;
        final AnalyticsExclusionPeriod other = (AnalyticsExclusionPeriod) o;
        if (!other.canEqual(this)) return false;
        final Object this$uid = this.getUid();
        final Object other$uid = other.getUid();
        if (this$uid == null ? other$uid != null : !this$uid.equals(other$uid)) return false;
        final Object this$dtStart = this.getDtStart();
        final Object other$dtStart = other.getDtStart();
        if (this$dtStart == null ? other$dtStart != null : !this$dtStart.equals(other$dtStart)) return false;
        final Object this$dtEnd = this.getDtEnd();
        final Object other$dtEnd = other.getDtEnd();
        if (this$dtEnd == null ? other$dtEnd != null : !this$dtEnd.equals(other$dtEnd)) return false;
        if (this.isAllDay() != other.isAllDay()) return false;
        final Object this$rrule = this.getRrule();
        final Object other$rrule = other.getRrule();
        if (this$rrule == null ? other$rrule != null : !this$rrule.equals(other$rrule)) return false;
        return true;
    }

    /**
     * A subclass that adds fields should override this to test for its own type. Otherwise equals
     * can match objects whose extra fields differ.
     */
    protected boolean canEqual(Object other) {
        return other instanceof AnalyticsExclusionPeriod;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields as equals, so equal objects hash alike. A null field adds 43, and
        // allDay adds 79 or 97. For example, all fields null with allDay false gives 1244957568.
        // Overflow on real values wraps silently, which does not harm hashing.
        final int PRIME = 59;
        int result = 1;
        final Object $uid = this.getUid();
        result = result * PRIME + ($uid == null ? 43 : $uid.hashCode());
        final Object $dtStart = this.getDtStart();
        result = result * PRIME + ($dtStart == null ? 43 : $dtStart.hashCode());
        final Object $dtEnd = this.getDtEnd();
        result = result * PRIME + ($dtEnd == null ? 43 : $dtEnd.hashCode());
        result = result * PRIME + (this.isAllDay() ? 79 : 97);
        final Object $rrule = this.getRrule();
        result = result * PRIME + ($rrule == null ? 43 : $rrule.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Includes the rule's own toString, or "null" when there is no rule.
        return "AnalyticsExclusionPeriod(uid=" + this.getUid() + ", dtStart=" + this.getDtStart() + ", dtEnd=" + this.getDtEnd() + ", allDay=" + this.isAllDay() + ", rrule=" + this.getRrule() + ")";
    }
}
