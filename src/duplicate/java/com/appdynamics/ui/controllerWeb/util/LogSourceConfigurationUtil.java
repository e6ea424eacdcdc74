/*
 * Converts a controller analytics log source configuration into the shared
 * LogSourceConfigurationDTO. The entry method copies the scalar settings and always builds
 * timestamp and timestamp-filter sub-configs. It adds multi-line, file and network sub-configs
 * only when the source supplies them. It then walks the field configurations in order and sends
 * each one, by its type tag, to a helper. Key-value, grok and the two regex helpers append to the
 * extraction list, while the mask, rename, type-conversion, remove and add helpers append to the
 * field configuration list. Each appended entry is stamped with the type converted by
 * convertConfigType.
 */
package com.appdynamics.ui.controllerWeb.util;

import com.appdynamics.analytics.log.shared.dto.AddFieldConfiguration;
import com.appdynamics.analytics.log.shared.dto.AutoRegexFieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.FieldConfigType;
import com.appdynamics.analytics.log.shared.dto.FieldInfo;
import com.appdynamics.analytics.log.shared.dto.FileConfigurationDTO;
import com.appdynamics.analytics.log.shared.dto.GrokFieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.KeyValueExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.LogCollectionType;
import com.appdynamics.analytics.log.shared.dto.LogSourceConfigurationDTO;
import com.appdynamics.analytics.log.shared.dto.ManualRegexFieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.MaskConfiguration;
import com.appdynamics.analytics.log.shared.dto.MaskTypeDTO;
import com.appdynamics.analytics.log.shared.dto.MultiLineConfiguration;
import com.appdynamics.analytics.log.shared.dto.RemoveFieldConfiguration;
import com.appdynamics.analytics.log.shared.dto.RenameConfiguration;
import com.appdynamics.analytics.log.shared.dto.SyslogConfigurationDTO;
import com.appdynamics.analytics.log.shared.dto.TimestampConfiguration;
import com.appdynamics.analytics.log.shared.dto.TimestampFilterConfiguration;
import com.appdynamics.analytics.log.shared.dto.TypeConversionConfiguration;
import com.appdynamics.common.util.type.ValueType;
import com.google.common.collect.Lists;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldAddConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldAutoRegexConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldGrokConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldKeyValueConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldManualRegexConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldMaskConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldRemoveConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldRenameConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldTypeConversionConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogField;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.LogField;
import com.fenvetra.ee.controller.api.dto.analytics.log.MaskType;
import com.fenvetra.ee.controller.api.dto.analytics.log.MultiLineType;
import com.fenvetra.ee.controller.api.dto.analytics.log.NetworkProtocol;
import com.fenvetra.ee.controller.api.dto.analytics.log.ValueTypeDTO;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility to convert controller analytics log source configurations into the shared log source configuration format.
 */
public class LogSourceConfigurationUtil {
    /**
     * Every member is static, so instantiation is blocked.
     */
    private LogSourceConfigurationUtil() {
    }

    /**
     * The dto must be non-null, and its sub-configurations are read again by the helpers. When an
     * optional input is null, the matching setter is skipped and the result keeps its default.
     */
    public static LogSourceConfigurationDTO convertLogSourceConfigurationDTO(AnalyticsLogSourceConfigDTO dto) {
        LogSourceConfigurationDTO lsc = new LogSourceConfigurationDTO();
        lsc.setLogSourceId(String.valueOf(dto.getId()));
        lsc.setRevisionNumber(dto.getVersion());
        lsc.setSourceName(dto.getName());

        // The enum is mapped by constant name, so every source collection type needs a
        // LogCollectionType constant with the same name, or valueOf throws
        // IllegalArgumentException.
        if (dto.getCollectionType() != null) {
            lsc.setCollectionType(LogCollectionType.valueOf(dto.getCollectionType().name()));
        }

        lsc.setEnabled(dto.isEnabled());
        lsc.setSourceType(dto.getSourceType());
        lsc.setNumThreads(dto.getCollectNumThreads());
        lsc.setCollectCompressed(dto.isCollectCompressedLogs());
        lsc.setDisableImportedSourceId(dto.isDisableImportedSourceId());
        if(dto.getImportedFromSourceId() != null) {
            lsc.setImportedFromSourceId(dto.getImportedFromSourceId());
        }

        // Both a null multi-line type and NONE produce no multi-line configuration. Any other type
        // is mapped to MatchType by name, with the multi-line parameter as its match value.
        if (dto.getMultiLineType() != null && dto.getMultiLineType() != MultiLineType.NONE) {
            MultiLineConfiguration multiLineConf = new MultiLineConfiguration();
            multiLineConf.setMatchType(MultiLineConfiguration.MatchType.valueOf(dto.getMultiLineType().name()));
            multiLineConf.setMatchValue(dto.getMultiLineParameter());
            lsc.setMultiLineConfiguration(multiLineConf);
        }

        // The timestamp configuration is always attached, even when the pattern and time zone are
        // null, so later readers of the result never find it missing.
        TimestampConfiguration timestampConf = new TimestampConfiguration();
        timestampConf.setTimestampRegexPattern(dto.getEventTimestampPattern());
        timestampConf.setTimeZone(dto.getEventTimestampTimeZone());
        timestampConf.setCorrectDuplicateTimestamps(dto.isCorrectDuplicateTimestamps());
        lsc.setTimestampConfiguration(timestampConf);

        // The collect-last-N-hours value is wrapped and attached unconditionally, in the same way
        // as the timestamp configuration.
        TimestampFilterConfiguration timestampFilterConfiguration = new TimestampFilterConfiguration();
        timestampFilterConfiguration.setCollectLastNHours(dto.getCollectLastNHours());
        lsc.setTimestampFilterConfiguration(timestampFilterConfiguration);

        // file collection configuration
        if (dto.getFileCollectionConfiguration() != null) {
            // The extract helper dereferences getFileCollectionConfiguration() without its own
            // check, so this null test is its precondition.
            FileConfigurationDTO fileCollectionConfiguration = extractFileCollectionConfigurationDto(dto);
            lsc.setFileConfigurationDTO(fileCollectionConfiguration);
        }

        if (dto.getNetworkCollectionConfiguration() != null) {
            // The extract helper dereferences getNetworkCollectionConfiguration() without its own
            // check, so this null test is its precondition.
            SyslogConfigurationDTO networkCollectionConfiguration = extractNetworkCollectionConfigurationDto(dto);
            lsc.setSyslogConfigurationDTO(networkCollectionConfiguration);
        }

        // A null list skips field management entirely. An empty list reaches the helper and adds
        // nothing.
        if (dto.getFieldConfigurations() != null) {
            extractFieldManagementConfigurationIntoLogSourceConfigurationDto(dto, lsc);
        }

        return lsc;
    }

    /**
     * The port is passed through unchanged and a null protocol stays null, while a non-null
     * protocol is mapped to SyslogConfigurationDTO.Protocol by name. A null charset becomes
     * "UTF-8", but a charset that is set, such as "ISO-8859-1", is kept as given.
     */
    private static SyslogConfigurationDTO extractNetworkCollectionConfigurationDto(AnalyticsLogSourceConfigDTO dto) {
        NetworkProtocol protocol = dto.getNetworkCollectionConfiguration().getProtocol();
        String charset = dto.getNetworkCollectionConfiguration().getCharSet();
        return new SyslogConfigurationDTO(dto.getNetworkCollectionConfiguration().getPort(),
                                       protocol == null ? null : SyslogConfigurationDTO.Protocol.valueOf(protocol.name()),
                                       charset == null ? StandardCharsets.UTF_8.name() : charset);
    }

    /**
     * The start-at-end flag, path grok, path and blacklist globs are copied straight from the file
     * collection settings without defaults.
     */
    private static FileConfigurationDTO extractFileCollectionConfigurationDto(AnalyticsLogSourceConfigDTO dto) {
        FileConfigurationDTO fileConf = new FileConfigurationDTO();
        fileConf.setStartAtEnd(dto.getFileCollectionConfiguration().isStartAtEnd());
        fileConf.setPathExtractedFieldsGrok(dto.getFileCollectionConfiguration().getPathExtractedFieldsGrok());
        fileConf.setPath(dto.getFileCollectionConfiguration().getPath());
        fileConf.setBlacklistGlob(dto.getFileCollectionConfiguration().getBlacklistGlobs());
        return fileConf;
    }

    /**
     * Entries are handled in list order, so the order of the extraction and field configuration
     * lists in the result follows the input. Each entry is cast to the subclass named by its type
     * tag, so a tag that disagrees with the object's class throws ClassCastException. A null tag
     * makes the enum switch throw NullPointerException.
     */
    private static void extractFieldManagementConfigurationIntoLogSourceConfigurationDto(AnalyticsLogSourceConfigDTO dto, LogSourceConfigurationDTO lsc) {
        for (AnalyticsFieldConfigDTO fieldConfiguration : dto.getFieldConfigurations()) {
            switch (fieldConfiguration.getFieldConfigType()) {
                case ADD:
                    extractAddFieldsConfiguration(lsc, (AnalyticsFieldAddConfigDTO) fieldConfiguration);
                    break;
                case REMOVE:
                    extractRemoveFieldsConfiguration(lsc, (AnalyticsFieldRemoveConfigDTO) fieldConfiguration);
                    break;
                case TRANSFORM:
                    // TRANSFORM entries produce nothing in the result.
                    extractTransformFieldsConfiguration();
                    break;
                case MASK:
                    extractMaskFieldsConfiguration(lsc, (AnalyticsFieldMaskConfigDTO) fieldConfiguration);
                    break;
                case RENAME:
                    extractRenameFieldsConfiguration(lsc, (AnalyticsFieldRenameConfigDTO) fieldConfiguration);
                    break;
                case TYPE_CONVERSION:
                    extractTypeConversionFieldsConfiguration(lsc, (AnalyticsFieldTypeConversionConfigDTO) fieldConfiguration);
                    break;
                case GROK:
                    extractGrokFieldConfiguration(lsc, (AnalyticsFieldGrokConfigDTO) fieldConfiguration);
                    break;
                case AUTOREGEX:
                    extractAutoRegexFieldConfiguration(lsc, (AnalyticsFieldAutoRegexConfigDTO) fieldConfiguration);
                    break;
                case MANUALREGEX:
                    extractManualRegexFieldConfiguration(lsc, (AnalyticsFieldManualRegexConfigDTO) fieldConfiguration);
                    break;
                case KEYVALUE:
                    extractKeyValueFieldConfiguration(lsc, (AnalyticsFieldKeyValueConfigDTO) fieldConfiguration);
                    break;
                // Any tag with no case here is dropped silently.
                default:
                    break;
            }
        }
    }

    /**
     * Null maps to null, while any constant outside the five listed maps to UNKNOWN rather than
     * failing.
     */
    public static ValueType convertToValueType(ValueTypeDTO valueType) {
        if (valueType == null) {
            return null;
        }

        switch (valueType) {
            case UNKNOWN:
                return ValueType.UNKNOWN;
            case STRING:
                return ValueType.STRING;
            case NUMBER:
                return ValueType.NUMBER;
            case BOOLEAN:
                return ValueType.BOOLEAN;
            case TIMESTAMP:
                return ValueType.TIMESTAMP;
            default:
                return ValueType.UNKNOWN;
        }
    }

    /**
     * Unlike the other converters there is no null guard, so a null argument throws
     * NullPointerException at the switch. A constant without a matching case returns null.
     */
    public static FieldConfigType convertConfigType(com.fenvetra.ee.controller.api.dto.analytics.log.FieldConfigType configType) {
        switch (configType) {
            case ADD:
                return FieldConfigType.ADD;
            case REMOVE:
                return FieldConfigType.REMOVE;
            case TRANSFORM:
                return FieldConfigType.TRANSFORM;
            case MASK:
                return FieldConfigType.MASK;
            case RENAME:
                return FieldConfigType.RENAME;
            case TYPE_CONVERSION:
                return FieldConfigType.TYPE_CONVERSION;
            case GROK:
                return FieldConfigType.GROK;
            case AUTOREGEX:
                return FieldConfigType.AUTOREGEX;
            case MANUALREGEX:
                return FieldConfigType.MANUALREGEX;
            case KEYVALUE:
                return FieldConfigType.KEYVALUE;
            default:
                return null;
        }
    }

    private static void extractKeyValueFieldConfiguration(LogSourceConfigurationDTO lsc, AnalyticsFieldKeyValueConfigDTO fieldConfiguration) {
        KeyValueExtractionConfiguration keyValueExtractionConfiguration = new KeyValueExtractionConfiguration();
        List<String> sources = new ArrayList<>();
        if (fieldConfiguration.getSourceField() != null) {
            sources.add(fieldConfiguration.getSourceField());
        }
        // The source field is set directly even when it is null.
        keyValueExtractionConfiguration.setSource(fieldConfiguration.getSourceField());
        // Each of the separators, splitters and trim strings lists is copied into a new ArrayList,
        // or replaced by an empty one when null. The result therefore never holds null for these
        // and does not share the input collections.
        keyValueExtractionConfiguration.setSeparators(fieldConfiguration.getSeparators() == null ? new ArrayList<String>() : Lists.newArrayList(fieldConfiguration.getSeparators()));
        keyValueExtractionConfiguration.setSplits(fieldConfiguration.getSplitters() == null ? new ArrayList<String>() : Lists.newArrayList(fieldConfiguration.getSplitters()));
        keyValueExtractionConfiguration.setTrim(fieldConfiguration.getTrimStrings() == null ? new ArrayList<String>() : Lists.newArrayList((fieldConfiguration.getTrimStrings())));
        if(fieldConfiguration.getKeyToField() == null) {
            keyValueExtractionConfiguration.setKeyToField(new HashMap<String, FieldInfo>());
        } else {
            Map<String, FieldInfo> keyToField = new HashMap<>();
            // Each key keeps its name and points at a FieldInfo built from the LogField. For
            // example, key "user" with field "userName" of type STRING becomes "user" mapped to
            // FieldInfo("userName", ValueType.STRING).
            for (Map.Entry<String, LogField> kv : fieldConfiguration.getKeyToField().entrySet()) {
                keyToField.put(kv.getKey(), new FieldInfo(kv.getValue().getFieldName(), convertToValueType(kv.getValue().getType())));
            }
            keyValueExtractionConfiguration.setKeyToField(keyToField);
        }
        keyValueExtractionConfiguration.setFieldConfigType(convertConfigType(fieldConfiguration.getFieldConfigType()));
        // Key-value settings go to the extraction list, not the field configuration list.
        lsc.addExtractionConfiguration(keyValueExtractionConfiguration);
    }

    private static void extractGrokFieldConfiguration(LogSourceConfigurationDTO lsc, AnalyticsFieldGrokConfigDTO fieldConfiguration) {
        GrokFieldExtractionConfiguration grokFieldExtractionConfiguration = new GrokFieldExtractionConfiguration();
        // The source is set only when present, so a missing source field leaves the grok
        // configuration's own default in place. The pattern, by contrast, is copied even if it is
        // null.
        if (fieldConfiguration.getSourceField() != null) {
            grokFieldExtractionConfiguration.setSource(fieldConfiguration.getSourceField());
        }
        grokFieldExtractionConfiguration.setPattern(fieldConfiguration.getGrokPattern());
        grokFieldExtractionConfiguration.setFieldConfigType(convertConfigType(fieldConfiguration.getFieldConfigType()));
        lsc.addExtractionConfiguration(grokFieldExtractionConfiguration);
    }

    private static void extractAutoRegexFieldConfiguration(LogSourceConfigurationDTO lsc, AnalyticsFieldAutoRegexConfigDTO fieldConfiguration) {
        AutoRegexFieldExtractionConfiguration regexFieldExtractionConfiguration = new AutoRegexFieldExtractionConfiguration();
        if (fieldConfiguration.getSourceField() != null) {
            regexFieldExtractionConfiguration.setSource(fieldConfiguration.getSourceField());
        }
        regexFieldExtractionConfiguration.setRegex(fieldConfiguration.getRegex());
        List<AnalyticsLogField> fields = fieldConfiguration.getFields();
        List<FieldInfo> logFields = new ArrayList<FieldInfo>();
        // Null and empty field lists both give an empty list, so setFields never receives null.
        // Otherwise each field is converted in order.
        if (fields != null && fields.size() > 0) {
            for (AnalyticsLogField field : fields) {
                FieldInfo logField = new FieldInfo(field.getFieldName(), convertToValueType(field.getType()));
                logFields.add(logField);
            }
        }
        regexFieldExtractionConfiguration.setFields(logFields);
        regexFieldExtractionConfiguration.setFieldConfigType(convertConfigType(fieldConfiguration.getFieldConfigType()));
        lsc.addExtractionConfiguration(regexFieldExtractionConfiguration);
    }

    private static void extractManualRegexFieldConfiguration(LogSourceConfigurationDTO lsc, AnalyticsFieldManualRegexConfigDTO fieldConfiguration) {
        ManualRegexFieldExtractionConfiguration regexFieldExtractionConfiguration = new ManualRegexFieldExtractionConfiguration();
        if (fieldConfiguration.getSourceField() != null) {
            regexFieldExtractionConfiguration.setSource(fieldConfiguration.getSourceField());
        }
        regexFieldExtractionConfiguration.setRegex(fieldConfiguration.getRegex());
        LogField field = fieldConfiguration.getField();
        // The field is attached only when it exists, has a type and has a non-empty name. A field
        // with a type but a null name throws NullPointerException at isEmpty.
        if (field != null && field.getType() != null && !field.getFieldName().isEmpty()) {
            FieldInfo logField = new FieldInfo(field.getFieldName(), convertToValueType(field.getType()));
            regexFieldExtractionConfiguration.setField(logField);
        }
        regexFieldExtractionConfiguration.setFieldConfigType(convertConfigType(fieldConfiguration.getFieldConfigType()));
        lsc.addExtractionConfiguration(regexFieldExtractionConfiguration);
    }

    private static void extractMaskFieldsConfiguration(LogSourceConfigurationDTO lsc, AnalyticsFieldMaskConfigDTO fieldConfiguration) {
        // The mask type passes through convertToMaskType, so a type other than REPEAT or REPLACE
        // becomes null. The field, replacement string and start and end indices are passed
        // unchanged.
        MaskConfiguration maskConfiguration = new MaskConfiguration(convertToMaskType(fieldConfiguration.getMaskType()),
                                                                    fieldConfiguration.getMaskField(),
                                                                    fieldConfiguration.getReplaceString(),
                                                                    fieldConfiguration.getStartIndex(),
                                                                    fieldConfiguration.getEndIndex());
        maskConfiguration.setFieldConfigType(convertConfigType(fieldConfiguration.getFieldConfigType()));
        // Mask, rename, type-conversion, remove and add settings are appended to the field
        // configuration list rather than the extraction list.
        lsc.addFieldConfiguration(maskConfiguration);
    }

    /**
     * Only REPEAT and REPLACE have counterparts; null and any other constant yield null.
     */
    private static MaskTypeDTO convertToMaskType(MaskType maskType) {
        if (maskType == null) {
            return null;
        }

        switch (maskType) {
            case REPEAT:
                return MaskTypeDTO.REPEAT;
            case REPLACE:
                return MaskTypeDTO.REPLACE;
            default:
                return null;
        }
    }

    /**
     * No null check is made here, so null field names are passed straight into the rename
     * configuration.
     */
    private static void extractRenameFieldsConfiguration(LogSourceConfigurationDTO lsc, AnalyticsFieldRenameConfigDTO fieldConfiguration) {
        RenameConfiguration renameConfiguration = new RenameConfiguration(fieldConfiguration.getField(), fieldConfiguration.getRenameField());
        renameConfiguration.setFieldConfigType(convertConfigType(fieldConfiguration.getFieldConfigType()));
        lsc.addFieldConfiguration(renameConfiguration);
    }

    private static void extractTypeConversionFieldsConfiguration(LogSourceConfigurationDTO lsc, AnalyticsFieldTypeConversionConfigDTO fieldConfiguration) {
        // The value type goes through convertToValueType, so null stays null and an unlisted type
        // becomes UNKNOWN. The format string is passed unchanged.
        TypeConversionConfiguration typeConfiguration = new TypeConversionConfiguration(fieldConfiguration.getField(), convertToValueType(fieldConfiguration.getValueType()), fieldConfiguration.getFieldTypeFormat());
        typeConfiguration.setFieldConfigType(convertConfigType(fieldConfiguration.getFieldConfigType()));
        lsc.addFieldConfiguration(typeConfiguration);
    }

    private static void extractTransformFieldsConfiguration() {
        // Transform configurations are not converted.
    }

    /**
     * Nothing is added when there is no field to remove, so the field configuration list gains no
     * empty entry.
     */
    private static void extractRemoveFieldsConfiguration(LogSourceConfigurationDTO lsc, AnalyticsFieldRemoveConfigDTO fieldConfiguration) {
        if (fieldConfiguration.getRemoveField() != null) {
            RemoveFieldConfiguration cfg = new RemoveFieldConfiguration(fieldConfiguration.getRemoveField());
            cfg.setFieldConfigType(convertConfigType(fieldConfiguration.getFieldConfigType()));
            lsc.addFieldConfiguration(cfg);
        }
    }

    /**
     * Both the field name and its value are required, or the entry is skipped. The value type may
     * be null and is then passed as a null ValueType.
     */
    private static void extractAddFieldsConfiguration(LogSourceConfigurationDTO lsc, AnalyticsFieldAddConfigDTO fieldConfiguration) {
        if (fieldConfiguration.getAddField() != null && fieldConfiguration.getFieldValue() != null) {
            AddFieldConfiguration cfg = new AddFieldConfiguration(fieldConfiguration.getAddField(),
                                                                  fieldConfiguration
                                                                        .getFieldValue(),
                                                                  convertToValueType(fieldConfiguration.getValueType()));
            cfg.setFieldConfigType(convertConfigType(fieldConfiguration.getFieldConfigType()));
            lsc.addFieldConfiguration(cfg);
        }
    }
}
