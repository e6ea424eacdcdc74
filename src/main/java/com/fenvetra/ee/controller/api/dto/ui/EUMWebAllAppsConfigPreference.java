/*
 * Holds user display preferences for the all-apps view as sixteen boolean flags: seven for web
 * columns and options, and nine for synthetic ones. It extends AUserPreferenceValue, so it can be
 * passed wherever that preference type is accepted. Each flag is a bean-style is/set pair. Every
 * flag starts true, so a new object shows everything until a caller turns a flag off.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.preferences.AUserPreferenceValue;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMWebAllAppsConfigPreference extends AUserPreferenceValue {
    /**
     * Initialized to true rather than to Java's default of false, so a newly built preference has
     * every option and column switched on.
     */
    private boolean webShowSparkChartsOption = true;
    /**
     * No flag is derived from another here, and each one is stored and read on its own.
     */
    private boolean webNumberOfPageRequestsColumn = true;
    private boolean webPageRequestsPerMinColumn = true;
    private boolean webNumberOfErrorsColumn = true;
    private boolean webErrorRateColumn = true;
    private boolean webResponseTimeColumn = true;
    private boolean webSnapshotScorecardColumn = true;
    /**
     * The synthetic flags mirror the web ones for spark charts, request count, requests per
     * minute, error count, error rate and response time. They add availability, job count and job
     * scorecard columns, while only the web group has a snapshot scorecard.
     */
    private boolean syntheticShowSparkChartsOption = true;
    private boolean syntheticAvailabilityColumn = true;
    private boolean syntheticNumberOfRequestsColumn = true;
    private boolean syntheticRequestsPerMinColumn = true;
    private boolean syntheticNumberOfErrorsColumn = true;
    private boolean syntheticErrorRateColumn = true;
    private boolean syntheticResponseTimeColumn = true;
    private boolean syntheticNumberOfJobsColumn = true;
    private boolean syntheticJobsScorecardColumn = true;

    /**
     * Does no work itself, because the field initializers have already set every flag to true
     * before this body runs.
     */
    public EUMWebAllAppsConfigPreference() {
        // do nothing.
    }

    /**
     * Each getter uses the is prefix for its boolean and is paired with a set method that has the
     * same suffix.
     */
    public boolean isWebShowSparkChartsOption() {
        return webShowSparkChartsOption;
    }

    /**
     * Setters store the value with no cross-checks, so turning off the spark chart option leaves
     * every column flag as it was.
     */
    public void setWebShowSparkChartsOption(boolean webShowSparkChartsOption) {
        this.webShowSparkChartsOption = webShowSparkChartsOption;
    }

    public boolean isWebNumberOfPageRequestsColumn() {
        return webNumberOfPageRequestsColumn;
    }

    public void setWebNumberOfPageRequestsColumn(boolean webNumberOfPageRequestsColumn) {
        this.webNumberOfPageRequestsColumn = webNumberOfPageRequestsColumn;
    }

    public boolean isWebPageRequestsPerMinColumn() {
        return webPageRequestsPerMinColumn;
    }

    public void setWebPageRequestsPerMinColumn(boolean webPageRequestsPerMinColumn) {
        this.webPageRequestsPerMinColumn = webPageRequestsPerMinColumn;
    }

    public boolean isWebNumberOfErrorsColumn() {
        return webNumberOfErrorsColumn;
    }

    public void setWebNumberOfErrorsColumn(boolean webNumberOfErrorsColumn) {
        this.webNumberOfErrorsColumn = webNumberOfErrorsColumn;
    }

    public boolean isWebErrorRateColumn() {
        return webErrorRateColumn;
    }

    public void setWebErrorRateColumn(boolean webErrorRateColumn) {
        this.webErrorRateColumn = webErrorRateColumn;
    }

    public boolean isWebResponseTimeColumn() {
        return webResponseTimeColumn;
    }

    public void setWebResponseTimeColumn(boolean webResponseTimeColumn) {
        this.webResponseTimeColumn = webResponseTimeColumn;
    }

    public boolean isWebSnapshotScorecardColumn() {
        return webSnapshotScorecardColumn;
    }

    public void setWebSnapshotScorecardColumn(boolean webSnapshotScorecardColumn) {
        this.webSnapshotScorecardColumn = webSnapshotScorecardColumn;
    }

    /**
     * Independent of the web spark chart flag, so changing one leaves the other unchanged.
     */
    public boolean isSyntheticShowSparkChartsOption() {
        return syntheticShowSparkChartsOption;
    }

    public void setSyntheticShowSparkChartsOption(boolean syntheticShowSparkChartsOption) {
        this.syntheticShowSparkChartsOption = syntheticShowSparkChartsOption;
    }

    /**
     * Has no web counterpart in this class.
     */
    public boolean isSyntheticAvailabilityColumn() {
        return syntheticAvailabilityColumn;
    }

    public void setSyntheticAvailabilityColumn(boolean syntheticAvailabilityColumn) {
        this.syntheticAvailabilityColumn = syntheticAvailabilityColumn;
    }

    public boolean isSyntheticNumberOfRequestsColumn() {
        return syntheticNumberOfRequestsColumn;
    }

    public void setSyntheticNumberOfRequestsColumn(boolean syntheticNumberOfRequestsColumn) {
        this.syntheticNumberOfRequestsColumn = syntheticNumberOfRequestsColumn;
    }

    public boolean isSyntheticRequestsPerMinColumn() {
        return syntheticRequestsPerMinColumn;
    }

    public void setSyntheticRequestsPerMinColumn(boolean syntheticRequestsPerMinColumn) {
        this.syntheticRequestsPerMinColumn = syntheticRequestsPerMinColumn;
    }

    public boolean isSyntheticNumberOfErrorsColumn() {
        return syntheticNumberOfErrorsColumn;
    }

    public void setSyntheticNumberOfErrorsColumn(boolean syntheticNumberOfErrorsColumn) {
        this.syntheticNumberOfErrorsColumn = syntheticNumberOfErrorsColumn;
    }

    public boolean isSyntheticErrorRateColumn() {
        return syntheticErrorRateColumn;
    }

    public void setSyntheticErrorRateColumn(boolean syntheticErrorRateColumn) {
        this.syntheticErrorRateColumn = syntheticErrorRateColumn;
    }

    public boolean isSyntheticResponseTimeColumn() {
        return syntheticResponseTimeColumn;
    }

    public void setSyntheticResponseTimeColumn(boolean syntheticResponseTimeColumn) {
        this.syntheticResponseTimeColumn = syntheticResponseTimeColumn;
    }

    /**
     * This flag and the jobs scorecard flag are the two job-related columns, and both exist only
     * on the synthetic side.
     */
    public boolean isSyntheticNumberOfJobsColumn() {
        return syntheticNumberOfJobsColumn;
    }

    public void setSyntheticNumberOfJobsColumn(boolean syntheticNumberOfJobsColumn) {
        this.syntheticNumberOfJobsColumn = syntheticNumberOfJobsColumn;
    }

    public boolean isSyntheticJobsScorecardColumn() {
        return syntheticJobsScorecardColumn;
    }

    /**
     * Writes only its own field, as every setter here does.
     */
    public void setSyntheticJobsScorecardColumn(boolean syntheticJobsScorecardColumn) {
        this.syntheticJobsScorecardColumn = syntheticJobsScorecardColumn;
    }
}
