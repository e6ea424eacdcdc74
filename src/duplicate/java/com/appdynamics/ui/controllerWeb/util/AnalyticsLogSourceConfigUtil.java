/*
 * Turns parsed log-collection job configurations (V1 and V2) into an AnalyticsLogSourceConfigDTO.
 * Each convert method creates the DTO and calls the static setters below. Some setters fill DTO
 * properties, and others append entries to one shared list of field configurations, which is
 * stored on the DTO at the end. Call order matters: setSourceTypeConfiguration removes sourceType
 * from the fields map before setAddConfiguration reads that map, and V2 sets the collection type
 * before setCollectionTypeConfiguration branches on it. The list always holds add, grok, key-value
 * and transform entries, followed in V2 only by remove and mask entries.
 */
package com.appdynamics.ui.controllerWeb.util;

import com.appdynamics.analytics.log.shared.dynamic.DslBaseConfiguration;
import com.appdynamics.analytics.log.shared.dynamic.DslConfiguration;
import com.appdynamics.analytics.log.shared.dynamic.DslConfigurationV2;
import com.appdynamics.analytics.pipeline.xform.field.FieldMaskingConfiguration;
import com.appdynamics.analytics.pipeline.xform.field.FieldTransformationConfiguration;
import com.appdynamics.analytics.pipeline.xform.text.MatchType;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldAddConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldGrokConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldKeyValueConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldMaskConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldRemoveConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldRenameConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldTypeConversionConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFileCollectionConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsNetworkCollectionConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.CollectionType;
import com.fenvetra.ee.controller.api.dto.analytics.log.LogField;
import com.fenvetra.ee.controller.api.dto.analytics.log.MaskType;
import com.fenvetra.ee.controller.api.dto.analytics.log.MultiLineType;
import com.fenvetra.ee.controller.api.dto.analytics.log.NetworkProtocol;
import com.fenvetra.ee.controller.api.dto.analytics.log.ValueTypeDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsLogSourceConfigUtil {
    /**
     * Keys looked up in the V2 source map and in the job's fields map.
     */
    private static final String TYPE = "type";
    private static final String FILE = "file";
    private static final String SYSLOG = "syslog";
    private static final String SOURCE_TYPE = "sourceType";
    private static final String MESSAGE = "message";
    private static final String PATH = "path";
    private static final String NAMEGLOB = "nameGlob";
    private static final String START_AT_END = "startAtEnd";
    private static final String PATH_EXTRACTED_FIELDS_GROK = "pathExtractedFieldsGrok";
    private static final String PORT = "port";

    /*Converts DslConfiguration to the LogSourceConfiguration*/
    public static AnalyticsLogSourceConfigDTO convertJobConfigurationToLogSourceConfigurationV1(DslConfiguration jobConfig) {
        AnalyticsLogSourceConfigDTO dto = new AnalyticsLogSourceConfigDTO();
        dto.setEnabled(jobConfig.isEnabled());

        // Runs before setAddConfiguration so that, when getFields() returns the same map both
        // times, sourceType is not also emitted as an added field.
        setSourceTypeConfiguration(jobConfig, dto);

        AnalyticsFileCollectionConfigDTO fileCollectionConfigDTO = new AnalyticsFileCollectionConfigDTO();
        fileCollectionConfigDTO.setPath(jobConfig.getFile().getPath() + "/" + jobConfig.getFile().getNameGlob());
        fileCollectionConfigDTO.setStartAtEnd(jobConfig.isStartAtEnd());
        dto.setFileCollectionConfiguration(fileCollectionConfigDTO);

        setMultilineConfiguration(jobConfig, dto);
        setEventTimestampConfiguration(jobConfig, dto);

        List<AnalyticsFieldConfigDTO> fieldConfigs = new ArrayList<>();
        setAddConfiguration(jobConfig, fieldConfigs);
        setGrokConfiguration(jobConfig, fieldConfigs);
        setKeyValueConfiguration(jobConfig, fieldConfigs);
        setTransformConfiguration(jobConfig, fieldConfigs);

        dto.setFieldConfigurations(fieldConfigs);
        return dto;
    }

    public static AnalyticsLogSourceConfigDTO convertJobConfigurationToLogSourceConfigurationV2(DslConfigurationV2 jobConfig) {
        AnalyticsLogSourceConfigDTO dto = new AnalyticsLogSourceConfigDTO();
        // A null config yields an empty DTO with nothing set.
        if(jobConfig!=null) {
            // The type is matched ignoring case, e.g. "Syslog" selects NETWORK; any other value
            // leaves the collection type unset, so neither a file nor a network configuration is
            // added later.
            if(jobConfig.getSource().get(TYPE).toString().equalsIgnoreCase(FILE)) {
                dto.setCollectionType(CollectionType.FILE);
            } else if(jobConfig.getSource().get(TYPE).toString().equalsIgnoreCase(SYSLOG)) {
                dto.setCollectionType(CollectionType.NETWORK);
            }

            // Placed before setAddConfiguration for the same reason as in the V1 conversion.
            setSourceTypeConfiguration(jobConfig, dto);
            dto.setEnabled(jobConfig.isEnabled());

            setMultilineConfiguration(jobConfig, dto);
            setEventTimestampConfiguration(jobConfig, dto);
            setDuplicateTimestampCorrectionConfiguration(jobConfig, dto);
            setCollectLastHoursConfiguration(jobConfig, dto);
            // V2 conversion always turns off compressed-log collection.
            dto.setCollectCompressedLogs(false);

            // Depends on the collection type chosen above, so it must stay after that block.
            setCollectionTypeConfiguration(jobConfig, dto);

            List<AnalyticsFieldConfigDTO> fieldConfigs = new ArrayList<>();
            setAddConfiguration(jobConfig, fieldConfigs);
            setGrokConfiguration(jobConfig, fieldConfigs);
            setKeyValueConfiguration(jobConfig, fieldConfigs);
            setTransformConfiguration(jobConfig, fieldConfigs);
            setRemoveConfiguration(jobConfig, fieldConfigs);
            setFieldMaskingConfiguration(jobConfig, fieldConfigs);

            dto.setFieldConfigurations(fieldConfigs);
        }
        return dto;
    }

    public static void setDuplicateTimestampCorrectionConfiguration(DslConfigurationV2 jobConfig, AnalyticsLogSourceConfigDTO dto) {
        // Only the presence of a duplicate-timestamp section matters; its contents are not read.
        dto.setCorrectDuplicateTimestamps(false);
        if(jobConfig.getDuplicateTimestampCorrection()!=null) {
            dto.setCorrectDuplicateTimestamps(true);
        }
    }

    public static void setFieldMaskingConfiguration(DslConfigurationV2 jobConfig, List<AnalyticsFieldConfigDTO> fieldConfigs) {
        if(jobConfig.getFieldMasking()!=null) {
            for(FieldMaskingConfiguration maskConfig: jobConfig.getFieldMasking().getMaskFields()) {
                AnalyticsFieldMaskConfigDTO maskConfigDTO = new AnalyticsFieldMaskConfigDTO();
                // The mask type is mapped by constant name; valueOf throws
                // IllegalArgumentException when MaskType has no constant of that name.
                maskConfigDTO.setMaskType(MaskType.valueOf(maskConfig.getMaskType().toString()));
                maskConfigDTO.setReplaceString(maskConfig.getReplaceString());
                maskConfigDTO.setMaskField(maskConfig.getField());
                maskConfigDTO.setStartIndex(maskConfig.getStartIndex());
                maskConfigDTO.setEndIndex(maskConfig.getEndIndex());

                fieldConfigs.add(maskConfigDTO);
            }
        }
    }

    public static void setAddConfiguration(DslBaseConfiguration jobConfig, List<AnalyticsFieldConfigDTO> fieldConfigs) {
        if(jobConfig.getFields()!=null) {
            // Adds one string-typed add-field entry per map entry, in the map's iteration order.
            for(Map.Entry<String, String> field: jobConfig.getFields().entrySet()) {
                AnalyticsFieldAddConfigDTO addField = new AnalyticsFieldAddConfigDTO();
                addField.setAddField(field.getKey());
                addField.setFieldValue(field.getValue());
                addField.setValueType(ValueTypeDTO.STRING);
                fieldConfigs.add(addField);
            }
        }
    }

    public static void setRemoveConfiguration(DslConfigurationV2 jobConfig, List<AnalyticsFieldConfigDTO> fieldConfigs) {
        if(jobConfig.getRemoveFields()!=null) {
            // Adds one remove entry per listed field name.
            for(String removeField: jobConfig.getRemoveFields().getFields()) {
                AnalyticsFieldRemoveConfigDTO removeConfigDTO = new AnalyticsFieldRemoveConfigDTO();
                removeConfigDTO.setRemoveField(removeField);
                fieldConfigs.add(removeConfigDTO);
            }
        }
    }

    public static void setCollectLastHoursConfiguration(DslConfigurationV2 jobConfig, AnalyticsLogSourceConfigDTO dto) {
        if(jobConfig.getTimestampFilter()!=null) {
            // Without a timestamp filter the DTO's collectLastNHours is left as it was.
            dto.setCollectLastNHours(jobConfig.getTimestampFilter().getCollectLastNHours());
        }
    }

    public static void setSourceTypeConfiguration(DslBaseConfiguration jobConfig, AnalyticsLogSourceConfigDTO dto) {
        if(jobConfig.getFields()!=null) {
            // If the map has no sourceType key, the source type is set to null.
            dto.setSourceType(jobConfig.getFields().get(SOURCE_TYPE));
            jobConfig.getFields().remove(SOURCE_TYPE);
        }
    }

    public static void setCollectionTypeConfiguration(DslConfigurationV2 jobConfig, AnalyticsLogSourceConfigDTO dto) {
        if(dto.getCollectionType()==CollectionType.FILE) {
            AnalyticsFileCollectionConfigDTO fileCollectionConfigDTO = new AnalyticsFileCollectionConfigDTO();
            // The path and glob are joined with a slash, e.g. "/logs" and "app*.log" give
            // "/logs/app*.log".
            fileCollectionConfigDTO.setPath(jobConfig.getSource().get(PATH) + "/"+jobConfig.getSource().get(NAMEGLOB).toString());
            // Boolean.parseBoolean returns true only for "true", ignoring case; any other text
            // means start from the beginning.
            fileCollectionConfigDTO.setStartAtEnd(Boolean.parseBoolean(jobConfig.getSource().get(START_AT_END).toString()));
            // The path-extracted grok is optional and is only set when present in the source map.
            if(jobConfig.getSource().get(PATH_EXTRACTED_FIELDS_GROK)!=null) {
                fileCollectionConfigDTO.setPathExtractedFieldsGrok(jobConfig.getSource().get(PATH_EXTRACTED_FIELDS_GROK).toString());
            }
            dto.setFileCollectionConfiguration(fileCollectionConfigDTO);
        } else if(dto.getCollectionType()==CollectionType.NETWORK) {
            AnalyticsNetworkCollectionConfigDTO networkCollectionConfigDTO = new AnalyticsNetworkCollectionConfigDTO();
            // The protocol is fixed to TCP; the port text is parsed as an int, and non-numeric
            // text throws NumberFormatException.
            networkCollectionConfigDTO.setProtocol(NetworkProtocol.TCP);
            networkCollectionConfigDTO.setPort(Integer.parseInt(jobConfig.getSource().get(PORT).toString()));
            dto.setNetworkCollectionConfiguration(networkCollectionConfigDTO);
        }
    }


    public static void setMultilineConfiguration(DslBaseConfiguration dslConfig, AnalyticsLogSourceConfigDTO dto) {
        // Defaults to NONE so the DTO has a type even without a multiline section.
        dto.setMultiLineType(MultiLineType.NONE);
        if(dslConfig.getMultiline()!=null) {
            // Only the first key and first value of the multiline map are used, e.g. {regex:
            // "^\\d+"} gives REGEX with parameter "^\\d+". With several entries, the chosen pair
            // follows the map's iteration order.
            MatchType key= dslConfig.getMultiline().keySet().iterator().next();
            switch(key) {
                case startsWith: dto.setMultiLineType(MultiLineType.STARTS_WITH);
                    break;
                case regex: dto.setMultiLineType(MultiLineType.REGEX);
                    break;
                // Other match types fall back to NONE, yet the parameter below is still copied.
                default: dto.setMultiLineType(MultiLineType.NONE);
                    break;
            }
            String multiLineParameter = dslConfig.getMultiline().values().iterator().next();
            dto.setMultiLineParameter(multiLineParameter);
        }
    }

    public static void setGrokConfiguration(DslBaseConfiguration jobConfig, List<AnalyticsFieldConfigDTO> fieldConfigs) {
        if(jobConfig.getGrok() != null) {
            for(String pattern : jobConfig.getGrok().getPatterns()) {
                AnalyticsFieldGrokConfigDTO grokConfig = new AnalyticsFieldGrokConfigDTO();
                // Every grok pattern is applied to the message field, one entry per pattern.
                grokConfig.setSourceField(MESSAGE);
                grokConfig.setGrokPattern(pattern);
                fieldConfigs.add(grokConfig);
            }
        }
    }

    public static void setKeyValueConfiguration(DslBaseConfiguration jobConfig, List<AnalyticsFieldConfigDTO> fieldConfigs) {
        if(jobConfig.getKeyValue() != null) {
            // Adds one key-value entry per source field; all entries share the same single
            // separator, single splitter and trim list.
            for(String source : jobConfig.getKeyValue().getSource()) {
                AnalyticsFieldKeyValueConfigDTO keyValueConfigDTO = new AnalyticsFieldKeyValueConfigDTO();

                keyValueConfigDTO.setSourceField(source);
                keyValueConfigDTO.setSeparators(new String[] {jobConfig.getKeyValue().getSeparator()});
                keyValueConfigDTO.setSplitters(new String[] {jobConfig.getKeyValue().getSplit()});
                keyValueConfigDTO.setTrimStrings(jobConfig.getKeyValue().getTrim().toArray(new String[0]));

                // Each included key maps to a string field of the same name; without an include
                // list, no key-to-field map is set.
                if(jobConfig.getKeyValue().getInclude()!=null) {
                    HashMap<String, LogField> keyToField = new HashMap<>();
                    for(String field:jobConfig.getKeyValue().getInclude()) {
                        keyToField.put(field, new LogField(field, ValueTypeDTO.STRING));
                    }
                    keyValueConfigDTO.setKeyToField(keyToField);
                }

                fieldConfigs.add(keyValueConfigDTO);
            }
        }
    }

    public static void setTransformConfiguration(DslBaseConfiguration jobConfig, List<AnalyticsFieldConfigDTO> fieldConfigs) {
        if(jobConfig.getTransform() != null) {
            for(FieldTransformationConfiguration transConfig: jobConfig.getTransform().getFields()) {
                // One transform can yield zero, one or two entries. When both a type and an alias
                // are given, the type conversion is added before the rename, and both name the
                // original field.
                if(transConfig.getType() != null) {
                    AnalyticsFieldTypeConversionConfigDTO typeConfig = new AnalyticsFieldTypeConversionConfigDTO();
                    typeConfig.setField(transConfig.getField());
                    // The value type is mapped by constant name, so a type with no matching
                    // ValueTypeDTO constant throws IllegalArgumentException.
                    typeConfig.setValueType(ValueTypeDTO.valueOf(transConfig.getType().toString()));
                    fieldConfigs.add(typeConfig);
                }
                if(transConfig.getAlias() != null) {
                    AnalyticsFieldRenameConfigDTO renameConfig = new AnalyticsFieldRenameConfigDTO();
                    renameConfig.setField(transConfig.getField());
                    renameConfig.setRenameField(transConfig.getAlias());
                    fieldConfigs.add(renameConfig);
                }
            }
        }
    }

    public static void setEventTimestampConfiguration(DslBaseConfiguration jobConfig, AnalyticsLogSourceConfigDTO dto) {
        // The event timestamp section is read without a null check. The pattern is always copied,
        // while the time zone is only set when an override exists, otherwise the DTO keeps its
        // current value.
        dto.setEventTimestampPattern(jobConfig.getEventTimestamp().getPattern());
        if(jobConfig.getEventTimestamp().getOverrideTimeZone() != null) {
            dto.setEventTimestampTimeZone(jobConfig.getEventTimestamp().getOverrideTimeZone());
        }
    }
}
