/*
 * Converts a controller-side log source configuration into the log store's
 * LogSourceConfigurationDTO. The public entry method copies the scalar settings, then builds the
 * multi-line, timestamp, timestamp-filter, file and network sub-objects. Last, it walks the field
 * configuration list and sends each entry, by its type, to a private helper. Those helpers all
 * append to the same target object: grok, auto regex, manual regex and key-value rules go to its
 * extraction list, while add, remove, mask, rename and type conversion rules go to its field list,
 * and transform entries are dropped. Enum values are mapped either by shared constant names or by
 * explicit switches.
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
 * Utility to help convert controller dto to log store dto
 */
public class LogSourceConfigurationUtil {

    /**
     * Only static methods are offered, so the empty constructor is private and no instances can be
     * made.
     */
    private LogSourceConfigurationUtil() {

    }

    /**
     * Builds a new target DTO from the controller DTO, which must be non-null. Optional parts
     * (collection type, imported source id, multi-line, file and network settings, field
     * configurations) are set only when present, so the target keeps its own defaults for them.
     * The timestamp and timestamp-filter objects are always created.
     */
    public static LogSourceConfigurationDTO convertLogSourceConfigurationDTO(
            AnalyticsLogSourceConfigDTO dto) {
        LogSourceConfigurationDTO lsc = new LogSourceConfigurationDTO();

        // basics
        lsc.setLogSourceId(String.valueOf(dto.getId()));
        lsc.setRevisionNumber(dto.getVersion());
        lsc.setSourceName(dto.getName());
        if (dto.getCollectionType() != null) {
            // Maps by constant name, so both enums must share names; LogCollectionType.valueOf
            // throws IllegalArgumentException for any name it lacks.
            lsc.setCollectionType(LogCollectionType.valueOf(dto.getCollectionType().name()));
        }
        lsc.setEnabled(dto.isEnabled());
        lsc.setSourceType(dto.getSourceType());
        lsc.setNumThreads(dto.getCollectNumThreads());
        lsc.setCollectCompressed(dto.isCollectCompressedLogs());
        lsc.setDisableImportedSourceId(
                dto.isDisableImportedSourceId());

        // Copied only when set, so the target's own value stays in place otherwise.
        if (dto.getImportedFromSourceId()!=null) {
            lsc.setImportedFromSourceId(dto.getImportedFromSourceId());
        }

        // A missing type or NONE means single-line events, so no multi-line object is attached at
        // all. Otherwise the type name must match a MatchType constant, and the parameter is
        // passed through unchanged as the match value.
        if ( dto.getMultiLineType() != null && dto.getMultiLineType() != MultiLineType.NONE ) {
            MultiLineConfiguration multiLineConf = new MultiLineConfiguration();
            multiLineConf.setMatchType(MultiLineConfiguration.MatchType.valueOf(dto.getMultiLineType().name()));
            multiLineConf.setMatchValue(dto.getMultiLineParameter());
            lsc.setMultiLineConfiguration(multiLineConf);
        }

        // timestamp
        TimestampConfiguration timestampConf = new TimestampConfiguration();
        // Timestamp settings are attached even when every source value is null, so the target
        // always holds this object.
        timestampConf.setTimestampRegexPattern(dto.getEventTimestampPattern());
        timestampConf.setTimeZone(dto.getEventTimestampTimeZone());
        timestampConf.setCorrectDuplicateTimestamps(dto.isCorrectDuplicateTimestamps());
        lsc.setTimestampConfiguration(timestampConf);

        // timestamp filter
        TimestampFilterConfiguration timestampFilterConfiguration = new TimestampFilterConfiguration();
        // The timestamp filter is likewise always attached and carries only the
        // collect-last-N-hours window.
        timestampFilterConfiguration.setCollectLastNHours(dto.getCollectLastNHours());
        lsc.setTimestampFilterConfiguration(timestampFilterConfiguration);

        // source specific
        if (dto.getFileCollectionConfiguration() != null) {
            // File and network settings are checked separately, so a source that carries both gets
            // both sub-objects.
            FileConfigurationDTO fileCollectionConfiguration = extractFileCollectionConfigurationDto(dto);
            lsc.setFileConfigurationDTO(fileCollectionConfiguration);
        }
        if (dto.getNetworkCollectionConfiguration() != null) {
            SyslogConfigurationDTO networkCollectionConfiguration = extractNetworkCollectionConfigurationDto(dto);
            lsc.setSyslogConfigurationDTO(networkCollectionConfiguration);
        }

        // field management configuration
        if (dto.getFieldConfigurations() != null) {
            // Skipped when the list is null; an empty list simply adds nothing.
            extractFieldManagementConfigurationIntoLogSourceConfigurationDto(dto, lsc);
        }
        return lsc;
    }

    /**
     * The caller must have checked that the network configuration is non-null. A null protocol
     * stays null and a null charset falls back to "UTF-8". Any other protocol name must match a
     * SyslogConfigurationDTO.Protocol constant, or valueOf throws IllegalArgumentException.
     */
    private static SyslogConfigurationDTO extractNetworkCollectionConfigurationDto(AnalyticsLogSourceConfigDTO dto) {

        NetworkProtocol protocol = dto.getNetworkCollectionConfiguration().getProtocol();
        String charset = dto.getNetworkCollectionConfiguration().getCharSet();
        return new SyslogConfigurationDTO(
                dto.getNetworkCollectionConfiguration().getPort(),
                protocol == null ? null : SyslogConfigurationDTO.Protocol.valueOf(protocol.name()),
                charset == null ? StandardCharsets.UTF_8.name() : charset);
    }

    /**
     * The caller must have checked that the file configuration is non-null; the four values are
     * copied as they are, with no defaults.
     */
    private static FileConfigurationDTO extractFileCollectionConfigurationDto(AnalyticsLogSourceConfigDTO dto) {
        FileConfigurationDTO fileConf = new FileConfigurationDTO();
        fileConf.setStartAtEnd(dto.getFileCollectionConfiguration().isStartAtEnd());
        fileConf.setPathExtractedFieldsGrok(dto.getFileCollectionConfiguration().getPathExtractedFieldsGrok());
        fileConf.setPath(dto.getFileCollectionConfiguration().getPath());
        // The plural blacklist globs from the source feed the singular setter on the target.
        fileConf.setBlacklistGlob(dto.getFileCollectionConfiguration().getBlacklistGlobs());

        return fileConf;
    }

    /**
     * Entries are handled in list order, and each entry's type decides which helper runs. An
     * entry's runtime class must match its declared type, because the cast throws
     * ClassCastException otherwise. A null type makes the switch throw NullPointerException.
     */
    private static void extractFieldManagementConfigurationIntoLogSourceConfigurationDto(
            AnalyticsLogSourceConfigDTO dto, LogSourceConfigurationDTO lsc) {
        for (AnalyticsFieldConfigDTO fieldConfiguration : dto.getFieldConfigurations()) {
            switch (fieldConfiguration.getFieldConfigType()) {
            case ADD:
                extractAddFieldsConfiguration(lsc, (AnalyticsFieldAddConfigDTO) fieldConfiguration);
                break;
            case REMOVE:
                extractRemoveFieldsConfiguration(lsc, (AnalyticsFieldRemoveConfigDTO) fieldConfiguration);
                break;
            case TRANSFORM:
                // Transform entries reach a helper that does nothing, so they leave no trace in
                // the target.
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
            }
        }
    }

    /**
     * Null maps to null, and each listed constant maps to the ValueType of the same name.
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
        // Any constant not listed above falls back to UNKNOWN rather than failing.
        default:
            return ValueType.UNKNOWN;
        }
    }

    /**
     * Translates the controller field config type into the log-store enum, one constant at a time.
     * A null argument throws NullPointerException from the switch.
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
        }
        // Reached only for a constant with no case above, in which case the caller stores a null
        // type.
        return null;
    }

    /**
     * Builds a key-value extraction rule and appends it to the target's extraction list.
     */
    private static void extractKeyValueFieldConfiguration(LogSourceConfigurationDTO lsc,
            AnalyticsFieldKeyValueConfigDTO fieldConfiguration) {
        KeyValueExtractionConfiguration keyValueExtractionConfiguration = new KeyValueExtractionConfiguration();
        List<String> sources = new ArrayList<>();

        if (fieldConfiguration.getSourceField() != null ) {
            sources.add(fieldConfiguration.getSourceField());
        }

        // The source field is set here even when it is null.
        keyValueExtractionConfiguration.setSource(fieldConfiguration.getSourceField());
        // Each list is copied into a new ArrayList and a null list becomes an empty one, so
        // separators, splitters and trim strings are each set to a list, not null.
        keyValueExtractionConfiguration.setSeparators(fieldConfiguration.getSeparators() == null ? new ArrayList<>() : Lists.newArrayList(fieldConfiguration.getSeparators()));
        keyValueExtractionConfiguration.setSplits(fieldConfiguration.getSplitters() == null ? new ArrayList<>() : Lists.newArrayList(fieldConfiguration.getSplitters()));
        keyValueExtractionConfiguration.setTrim(fieldConfiguration.getTrimStrings() == null ? new ArrayList<>() : Lists.newArrayList(fieldConfiguration.getTrimStrings()));

        // A null map becomes an empty one. Otherwise each key keeps its name and gets a FieldInfo
        // built from the field name and the converted type. For example, key "status" mapped to a
        // LogField named "http_status" of type NUMBER yields "status" -> FieldInfo("http_status",
        // NUMBER).
        if (fieldConfiguration.getKeyToField() == null) {
            keyValueExtractionConfiguration.setKeyToField(new HashMap<>());
        } else {
            Map<String, FieldInfo> keyToField = new HashMap<>();
            for (Map.Entry<String, LogField> kv : fieldConfiguration.getKeyToField().entrySet()) {
                // Each LogField value must be non-null, since its getters are called directly.
                keyToField.put(kv.getKey(), new FieldInfo(kv.getValue().getFieldName(), convertToValueType(kv.getValue().getType())));
            }
            keyValueExtractionConfiguration.setKeyToField(keyToField);
        }
        keyValueExtractionConfiguration.setFieldConfigType(convertConfigType(fieldConfiguration.getFieldConfigType()));

        // Key-value rules go to the extraction list, not the field list.
        lsc.addExtractionConfiguration(keyValueExtractionConfiguration);
    }

    private static void extractGrokFieldConfiguration(LogSourceConfigurationDTO lsc,
                                                     AnalyticsFieldGrokConfigDTO fieldConfiguration) {
        GrokFieldExtractionConfiguration grokFieldExtractionConfiguration = new GrokFieldExtractionConfiguration();

        // The source is set only when present, so a null leaves the target's default source
        // untouched.
        if (fieldConfiguration.getSourceField() != null) {
            grokFieldExtractionConfiguration.setSource( fieldConfiguration.getSourceField() );
        }

        // The grok pattern is copied as it is, even when null.
        grokFieldExtractionConfiguration.setPattern(fieldConfiguration.getGrokPattern());
        grokFieldExtractionConfiguration.setFieldConfigType(convertConfigType(fieldConfiguration.getFieldConfigType()));
        lsc.addExtractionConfiguration(grokFieldExtractionConfiguration);
    }

    private static void extractAutoRegexFieldConfiguration(LogSourceConfigurationDTO lsc,
                                                           AnalyticsFieldAutoRegexConfigDTO fieldConfiguration) {
        AutoRegexFieldExtractionConfiguration regexFieldExtractionConfiguration = new AutoRegexFieldExtractionConfiguration();
        // As with grok, a null source field leaves the target's default in place.
        if (fieldConfiguration.getSourceField() != null) {
            regexFieldExtractionConfiguration.setSource(fieldConfiguration.getSourceField());
        }
        regexFieldExtractionConfiguration.setRegex(fieldConfiguration.getRegex());
        List<AnalyticsLogField> fields = fieldConfiguration.getFields();
        List<FieldInfo> logFields = new ArrayList<>();
        // A null or empty field list yields an empty FieldInfo list, so the rule always receives a
        // list. Each entry's type goes through convertToValueType, so a null type becomes null.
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

    private static void extractManualRegexFieldConfiguration(LogSourceConfigurationDTO lsc,
                                                           AnalyticsFieldManualRegexConfigDTO fieldConfiguration) {
        ManualRegexFieldExtractionConfiguration regexFieldExtractionConfiguration = new ManualRegexFieldExtractionConfiguration();
        if (fieldConfiguration.getSourceField() != null) {
            regexFieldExtractionConfiguration.setSource(fieldConfiguration.getSourceField());
        }
        regexFieldExtractionConfiguration.setRegex(fieldConfiguration.getRegex());
        LogField field = fieldConfiguration.getField();
        // The field is attached only when it is present, typed and has a non-empty name. Otherwise
        // the rule holds no field but is still added with its regex.
        if (field != null && field.getType() != null && !field.getFieldName().isEmpty()) {

            FieldInfo logField = new FieldInfo(field.getFieldName(), convertToValueType(field.getType()));
            regexFieldExtractionConfiguration.setField(logField);
        }

        regexFieldExtractionConfiguration.setFieldConfigType(convertConfigType(fieldConfiguration.getFieldConfigType()));
        lsc.addExtractionConfiguration(regexFieldExtractionConfiguration);
    }

    private static void extractMaskFieldsConfiguration(LogSourceConfigurationDTO lsc,
            AnalyticsFieldMaskConfigDTO fieldConfiguration) {
        // Constructor arguments come in the order mask type, field, replacement, start index, end
        // index, and the indices are passed through unchecked. A mask type other than REPEAT or
        // REPLACE becomes null.
        MaskConfiguration maskConfiguration = new MaskConfiguration(
                convertToMaskType(fieldConfiguration.getMaskType()),
                fieldConfiguration.getMaskField(), fieldConfiguration.getReplaceString(),
                fieldConfiguration.getStartIndex(), fieldConfiguration.getEndIndex());
        maskConfiguration.setFieldConfigType(convertConfigType(fieldConfiguration.getFieldConfigType()));
        // Mask rules go to the field list, like rename, type conversion, add and remove.
        lsc.addFieldConfiguration(maskConfiguration);
    }

    /**
     * Null maps to null, and so does any constant other than REPEAT and REPLACE.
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
        }
        return null;
    }

    /**
     * Pairs the existing field name with its new name; neither value is checked for null.
     */
    private static void extractRenameFieldsConfiguration(LogSourceConfigurationDTO lsc,
            AnalyticsFieldRenameConfigDTO fieldConfiguration) {
        RenameConfiguration renameConfiguration = new RenameConfiguration(fieldConfiguration.getField(),
                fieldConfiguration.getRenameField());
        renameConfiguration.setFieldConfigType(convertConfigType(fieldConfiguration.getFieldConfigType()));
        lsc.addFieldConfiguration(renameConfiguration);
    }

    /**
     * The target value type goes through convertToValueType, so an unlisted type becomes UNKNOWN
     * and a null type stays null. The format string is copied as it is.
     */
    private static void extractTypeConversionFieldsConfiguration(LogSourceConfigurationDTO lsc,
            AnalyticsFieldTypeConversionConfigDTO fieldConfiguration) {
        TypeConversionConfiguration typeConfiguration = new TypeConversionConfiguration(fieldConfiguration.getField(),
                convertToValueType(fieldConfiguration.getValueType()), fieldConfiguration.getFieldTypeFormat());
        typeConfiguration.setFieldConfigType(convertConfigType(fieldConfiguration.getFieldConfigType()));
        lsc.addFieldConfiguration(typeConfiguration);
    }

    /**
     * It takes no arguments, so nothing from the transform entry is read.
     */
    private static void extractTransformFieldsConfiguration() {
        // transform configurations are not converted
    }

    private static void extractRemoveFieldsConfiguration(LogSourceConfigurationDTO lsc,
            AnalyticsFieldRemoveConfigDTO fieldConfiguration) {
        // A remove entry without a field name is skipped and adds nothing.
        if (fieldConfiguration.getRemoveField() != null) {
            RemoveFieldConfiguration cfg = new RemoveFieldConfiguration(fieldConfiguration.getRemoveField());
            cfg.setFieldConfigType(convertConfigType(fieldConfiguration.getFieldConfigType()));
            lsc.addFieldConfiguration(cfg);
        }
    }

    private static void extractAddFieldsConfiguration(LogSourceConfigurationDTO lsc,
            AnalyticsFieldAddConfigDTO fieldConfiguration) {
        // Both the field name and its value must be present; if either is null the entry adds
        // nothing. The value type may be null, and it then stays null after conversion.
        if (fieldConfiguration.getAddField() != null && fieldConfiguration.getFieldValue() != null) {
            AddFieldConfiguration cfg = new AddFieldConfiguration(fieldConfiguration.getAddField(),
                    fieldConfiguration.getFieldValue(), convertToValueType(fieldConfiguration.getValueType()));
            cfg.setFieldConfigType(convertConfigType(fieldConfiguration.getFieldConfigType()));
            lsc.addFieldConfiguration(cfg);
        }
    }
}
