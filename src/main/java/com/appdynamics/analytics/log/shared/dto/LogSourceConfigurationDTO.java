/*
 * Serializable description of one log source. It holds how the source is collected, file or syslog
 * settings, multi-line and timestamp handling, and two separate lists of field and extraction
 * settings. Most scalar settings have setters only. The two lists are created lazily by their add
 * methods, so they stay null until the first add.
 */
package com.appdynamics.analytics.log.shared.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LogSourceConfigurationDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private LogCollectionType collectionType;
    private FileConfigurationDTO fileConfigurationDTO;
    /**
     * Null until addFieldConfiguration is first called.
     */
    private List<FieldConfiguration> fieldConfigurations;
    /**
     * Kept apart from fieldConfigurations even though extraction settings are also field
     * configurations; adding to one never adds to the other.
     */
    private List<FieldExtractionConfiguration> extractionConfigurations;
    private String logSourceId;
    /**
     * Primitive ints, so an unset revision or thread count reads as 0; nothing checks range.
     */
    private int revisionNumber;
    private String sourceName;
    private boolean enabled;
    private String sourceType;
    private int numThreads;
    /**
     * Primitive booleans default to false.
     */
    private boolean collectCompressed;
    private boolean disableImportedSourceId;
    private String importedFromSourceId;
    private MultiLineConfiguration multiLineConfiguration;
    private TimestampConfiguration timestampConfiguration;
    private TimestampFilterConfiguration timestampFilterConfiguration;
    private SyslogConfigurationDTO syslogConfigurationDTO;

    public LogCollectionType getCollectionType() {
        return collectionType;
    }

    public void setCollectionType(LogCollectionType collectionType) {
        this.collectionType = collectionType;
    }

    public FileConfigurationDTO getFileConfigurationDTO() {
        return fileConfigurationDTO;
    }

    public void setFileConfigurationDTO(FileConfigurationDTO fileConfigurationDTO) {
        this.fileConfigurationDTO = fileConfigurationDTO;
    }

    /**
     * Returns the live list or null, never a copy.
     */
    public List<FieldConfiguration> getFieldConfigurations() {
        return fieldConfigurations;
    }

    /**
     * Returns the live list or null, never a copy.
     */
    public List<FieldExtractionConfiguration> getExtractionConfigurations() {
        return extractionConfigurations;
    }

    public void setLogSourceId(String logSourceId) {
        this.logSourceId = logSourceId;
    }

    public void setRevisionNumber(int revisionNumber) {
        this.revisionNumber = revisionNumber;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setNumThreads(int numThreads) {
        this.numThreads = numThreads;
    }

    public void setCollectCompressed(boolean collectCompressed) {
        this.collectCompressed = collectCompressed;
    }

    public void setDisableImportedSourceId(boolean disableImportedSourceId) {
        this.disableImportedSourceId = disableImportedSourceId;
    }

    public void setImportedFromSourceId(String importedFromSourceId) {
        this.importedFromSourceId = importedFromSourceId;
    }

    public void setMultiLineConfiguration(MultiLineConfiguration multiLineConfiguration) {
        this.multiLineConfiguration = multiLineConfiguration;
    }

    public void setTimestampConfiguration(TimestampConfiguration timestampConfiguration) {
        this.timestampConfiguration = timestampConfiguration;
    }

    public void setTimestampFilterConfiguration(TimestampFilterConfiguration timestampFilterConfiguration) {
        this.timestampFilterConfiguration = timestampFilterConfiguration;
    }

    public void setSyslogConfigurationDTO(SyslogConfigurationDTO syslogConfigurationDTO) {
        this.syslogConfigurationDTO = syslogConfigurationDTO;
    }


    /**
     * Creates the list on first use, then appends in call order; duplicates and null entries are
     * kept.
     */
    public void addExtractionConfiguration(FieldExtractionConfiguration extractionConfiguration) {
        if (extractionConfigurations == null) {
            extractionConfigurations = new ArrayList<>();
        }
        extractionConfigurations.add(extractionConfiguration);
    }

    /**
     * Same lazy creation as the extraction list, but for this list alone.
     */
    public void addFieldConfiguration(FieldConfiguration fieldConfiguration) {
        if (fieldConfigurations == null) {
            fieldConfigurations = new ArrayList<>();
        }
        fieldConfigurations.add(fieldConfiguration);
    }
}
