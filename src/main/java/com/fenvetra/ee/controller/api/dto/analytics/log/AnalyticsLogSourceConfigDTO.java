/*
 * Describes one log source as a scoped config object. It holds a collection type, a source type,
 * import settings, multi-line and event timestamp settings, numeric collection limits and a list
 * of field configurations. Collection details sit in two nullable sub-objects, one for file and
 * one for network collection, next to the CollectionType; this class neither links them nor checks
 * that only one is set. Entries of fieldConfigurations are AnalyticsFieldConfigDTO objects, such
 * as the key-value, mask, remove, rename, transform and type conversion subtypes, each of which
 * fixes its fieldConfigType in its constructor.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AScopedConfigObject;

import java.util.List;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsLogSourceConfigDTO extends AScopedConfigObject {
    private CollectionType collectionType;
    private String sourceType;
    private String importedFromSourceId;
    /**
     * disableImportedSourceId, enabled, correctDuplicateTimestamps and collectCompressedLogs are
     * primitives and read false until set, while importedFromSourceId stays null until set.
     */
    private boolean disableImportedSourceId;
    private boolean enabled;
    private MultiLineType multiLineType;
    private String multiLineParameter;
    /**
     * The timestamp pattern and time zone are kept as plain strings; nothing in this class parses
     * or checks them.
     */
    private String eventTimestampPattern;
    private String eventTimestampTimeZone;
    private boolean correctDuplicateTimestamps;
    /**
     * collectLastNHours and collectNumThreads are primitives, so an unset value reads 0, and this
     * class checks no range.
     */
    private int collectLastNHours;
    private boolean collectCompressedLogs;
    private int collectNumThreads;

    /**
     * Either sub-object may be null; the getters return the stored reference, so callers must
     * check before use.
     */
    private AnalyticsFileCollectionConfigDTO fileCollectionConfiguration;
    private AnalyticsNetworkCollectionConfigDTO networkCollectionConfiguration;

    /**
     * The list keeps the order the caller gave and is stored by reference, so edits made through
     * the caller's list are visible here.
     */
    private List<AnalyticsFieldConfigDTO> fieldConfigurations;


    public CollectionType getCollectionType() {
        return collectionType;
    }

    public void setCollectionType(CollectionType collectionType) {
        this.collectionType = collectionType;
    }

    public String getImportedFromSourceId() {
        return importedFromSourceId;
    }

    public void setImportedFromSourceId(String importedFromSourceId) {
        this.importedFromSourceId = importedFromSourceId;
    }

    public boolean isDisableImportedSourceId() {
        return disableImportedSourceId;
    }

    public void setDisableImportedSourceId(boolean disableImportedSourceId) {
        this.disableImportedSourceId = disableImportedSourceId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public MultiLineType getMultiLineType() {
        return multiLineType;
    }

    public void setMultiLineType(MultiLineType multiLineType) {
        this.multiLineType = multiLineType;
    }

    public String getMultiLineParameter () {
        return multiLineParameter;
    }

    public void setMultiLineParameter (String multiLineParameter) {
        this.multiLineParameter = multiLineParameter;
    }

    public String getEventTimestampPattern() {
        return eventTimestampPattern;
    }

    public void setEventTimestampPattern(String eventTimestampPattern) {
        this.eventTimestampPattern = eventTimestampPattern;
    }

    public String getEventTimestampTimeZone() {
        return eventTimestampTimeZone;
    }

    public void setEventTimestampTimeZone(String eventTimestampTimeZone) {
        this.eventTimestampTimeZone = eventTimestampTimeZone;
    }

    public boolean isCorrectDuplicateTimestamps() {
        return correctDuplicateTimestamps;
    }

    public void setCorrectDuplicateTimestamps(boolean correctDuplicateTimestamps) {
        this.correctDuplicateTimestamps = correctDuplicateTimestamps;
    }

    public int getCollectLastNHours() {
        return collectLastNHours;
    }

    public void setCollectLastNHours(int collectLastNHours) {
        this.collectLastNHours = collectLastNHours;
    }

    public boolean isCollectCompressedLogs() {
        return collectCompressedLogs;
    }

    public void setCollectCompressedLogs(boolean collectCompressedLogs) {
        this.collectCompressedLogs = collectCompressedLogs;
    }

    public int getCollectNumThreads() {
        return collectNumThreads;
    }

    public void setCollectNumThreads(int collectNumThreads) {
        this.collectNumThreads = collectNumThreads;
    }

    public AnalyticsFileCollectionConfigDTO getFileCollectionConfiguration() {
        return fileCollectionConfiguration;
    }

    public void setFileCollectionConfiguration(AnalyticsFileCollectionConfigDTO fileCollectionConfiguration) {
        this.fileCollectionConfiguration = fileCollectionConfiguration;
    }

    public AnalyticsNetworkCollectionConfigDTO getNetworkCollectionConfiguration() {
        return networkCollectionConfiguration;
    }

    /**
     * The value passed as syslogConfig is stored in networkCollectionConfiguration.
     */
    public void setNetworkCollectionConfiguration(AnalyticsNetworkCollectionConfigDTO syslogConfig) {
        this.networkCollectionConfiguration = syslogConfig;
    }

    public List<AnalyticsFieldConfigDTO> getFieldConfigurations() {
        return fieldConfigurations;
    }

    public void setFieldConfigurations(List<AnalyticsFieldConfigDTO> fieldConfigurations) {
        this.fieldConfigurations = fieldConfigurations;
    }
}
