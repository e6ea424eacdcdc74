/*
 * Converts log-collection job configurations, in a V1 and a V2 form, into an
 * AnalyticsLogSourceConfigDTO. Each converter creates the DTO and calls the public setters in a
 * fixed sequence. Scalar settings land directly on the DTO, while the add, grok, key-value and
 * transform steps, plus remove and mask in V2, each append entries to one shared field-config
 * list, so the list order follows the call order. setSourceTypeConfiguration removes the
 * sourceType entry from the job's fields map, and it runs before setAddConfiguration so that entry
 * is not also emitted as an added field.
 */
package com.appdynamics.ui.controllerWeb.util;

import com.appdynamics.analytics.log.shared.dynamic.DslBaseConfiguration;
import com.appdynamics.analytics.log.shared.dynamic.DslConfiguration;
import com.appdynamics.analytics.log.shared.dynamic.DslConfigurationV2;
import com.appdynamics.analytics.pipeline.xform.field.FieldMaskingConfiguration;
import com.appdynamics.analytics.pipeline.xform.field.FieldTransformationConfiguration;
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

public class AnalyticsLogSourceConfigUtil
{
    /**
     * These are keys and values read from the V2 job's source map; MESSAGE is the field that grok
     * patterns parse, and SOURCE_TYPE is the key pulled out of the fields map.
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

    /**
     * Builds the V1 DTO. It sets no collection type and always builds a file collection config,
     * and its field list holds add, grok, key-value and transform entries in that order.
     */
    public static AnalyticsLogSourceConfigDTO convertJobConfigurationToLogSourceConfigurationV1(DslConfiguration jobConfig)
    {
        AnalyticsLogSourceConfigDTO dto = new AnalyticsLogSourceConfigDTO();
        dto.setEnabled(jobConfig.isEnabled());
        setSourceTypeConfiguration(jobConfig, dto);

        // Setup collection types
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

    /**
     * A null job yields an empty DTO. Otherwise this also fills the duplicate-timestamp,
     * last-hours and network settings, and it appends remove and mask entries after the entries
     * that V1 also produces.
     */
    public static AnalyticsLogSourceConfigDTO convertJobConfigurationToLogSourceConfigurationV2(DslConfigurationV2 jobConfig)
    {
        AnalyticsLogSourceConfigDTO dto = new AnalyticsLogSourceConfigDTO();

        if(jobConfig != null)
        {

            // The source type is matched ignoring case, so file or FILE selects FILE and syslog
            // selects NETWORK. Any other value leaves the collection type unset, and
            // setCollectionTypeConfiguration then adds no collection config.
            if(jobConfig.getSource().get(TYPE).toString().equalsIgnoreCase(FILE))
            {
                dto.setCollectionType(CollectionType.FILE);
            }
            else if (jobConfig.getSource().get(TYPE).toString().equalsIgnoreCase(SYSLOG))
            {
                dto.setCollectionType(CollectionType.NETWORK);
            }

            setSourceTypeConfiguration(jobConfig, dto);
            dto.setEnabled(jobConfig.isEnabled());
            setMultilineConfiguration(jobConfig, dto);
            setEventTimestampConfiguration(jobConfig, dto);
            setDuplicateTimestampCorrectionConfiguration(jobConfig, dto);
            setCollectLastHoursConfiguration(jobConfig, dto);
            dto.setCollectCompressedLogs(false);
            // This must follow the collection type assignment above, because it branches on the
            // type already stored in the DTO.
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

    /**
     * Only the presence of a duplicate-timestamp correction block matters; its contents are not
     * read, and the flag defaults to false.
     */
    public static void setDuplicateTimestampCorrectionConfiguration(DslConfigurationV2 jobConfig, AnalyticsLogSourceConfigDTO dto)
    {
        dto.setCorrectDuplicateTimestamps(false);
        if(jobConfig.getDuplicateTimestampCorrection() != null)
        {
            dto.setCorrectDuplicateTimestamps(true);
        }
    }

    /**
     * Appends one mask entry per configured mask field. The mask type is mapped by enum constant
     * name, so a name that MaskType lacks makes valueOf throw IllegalArgumentException.
     */
    public static void setFieldMaskingConfiguration(DslConfigurationV2 jobConfig, List<AnalyticsFieldConfigDTO> fieldConfigs) {
        if(jobConfig.getFieldMasking() != null)
        {
            for(FieldMaskingConfiguration maskConfig : jobConfig.getFieldMasking().getMaskFields())
            {
                AnalyticsFieldMaskConfigDTO maskConfigDTO = new AnalyticsFieldMaskConfigDTO();
                maskConfigDTO.setMaskType(MaskType.valueOf(maskConfig.getMaskType().toString()));
                maskConfigDTO.setReplaceString(maskConfig.getReplaceString());
                maskConfigDTO.setMaskField(maskConfig.getField());
                maskConfigDTO.setStartIndex(maskConfig.getStartIndex());
                maskConfigDTO.setEndIndex(maskConfig.getEndIndex());
                fieldConfigs.add(maskConfigDTO);
            }
        }
    }

    /**
     * Every remaining entry of the fields map becomes an add entry typed as STRING, in the map's
     * iteration order; a null map adds nothing.
     */
    public static void setAddConfiguration(DslBaseConfiguration jobConfig, List<AnalyticsFieldConfigDTO> fieldConfigs)
    {
        if(jobConfig.getFields() != null)
        {
            for(Map.Entry<String, String> field : jobConfig.getFields().entrySet())
            {
                AnalyticsFieldAddConfigDTO addField = new AnalyticsFieldAddConfigDTO();
                addField.setAddField(field.getKey());
                addField.setFieldValue(field.getValue());
                addField.setValueType(ValueTypeDTO.STRING);
                fieldConfigs.add(addField);
            }
        }
    }

    /**
     * Appends one remove entry per listed field name, in list order.
     */
    public static void setRemoveConfiguration(DslConfigurationV2 jobConfig, List<AnalyticsFieldConfigDTO> fieldConfigs)
    {
        if(jobConfig.getRemoveFields() != null)
        {
            for(String removeField : jobConfig.getRemoveFields().getFields())
            {
                AnalyticsFieldRemoveConfigDTO removeConfigDTO = new AnalyticsFieldRemoveConfigDTO();
                removeConfigDTO.setRemoveField(removeField);
                fieldConfigs.add(removeConfigDTO);
            }
        }
    }

    /**
     * Without a timestamp filter, the DTO's collect-last-hours value keeps whatever it already
     * holds.
     */
    public static void setCollectLastHoursConfiguration(DslConfigurationV2 jobConfig, AnalyticsLogSourceConfigDTO dto)
    {
        if(jobConfig.getTimestampFilter() != null)
        {
            dto.setCollectLastNHours(jobConfig.getTimestampFilter().getCollectLastNHours());
        }
    }

    /**
     * Copies sourceType onto the DTO and deletes it from the job's own fields map, so the job
     * object is changed. A second call on the same job finds no entry, and Map.get then gives the
     * source type as null.
     */
    public static void setSourceTypeConfiguration(DslBaseConfiguration jobConfig, AnalyticsLogSourceConfigDTO dto)
    {
        if(jobConfig.getFields() != null)
        {
            dto.setSourceType(jobConfig.getFields().get(SOURCE_TYPE));
            jobConfig.getFields().remove(SOURCE_TYPE);
        }
    }

    public static void setCollectionTypeConfiguration(DslConfigurationV2 jobConfig, AnalyticsLogSourceConfigDTO dto)
    {
        // Reads the collection type already stored on the DTO, so that type must be set before
        // this call; with no type set, neither branch runs.
        if(dto.getCollectionType() == CollectionType.FILE)
        {
            AnalyticsFileCollectionConfigDTO fileCollectionConfigDTO = new AnalyticsFileCollectionConfigDTO();
            // Path and glob are joined with a slash, as in V1. startAtEnd is true only when its
            // text equals true ignoring case, per Boolean.parseBoolean.
            fileCollectionConfigDTO.setPath(jobConfig.getSource().get(PATH) + "/" + jobConfig.getSource().get(NAMEGLOB).toString());
            fileCollectionConfigDTO.setStartAtEnd(Boolean.parseBoolean(jobConfig.getSource().get(START_AT_END).toString()));

            if(jobConfig.getSource().get(PATH_EXTRACTED_FIELDS_GROK) != null)
            {
                fileCollectionConfigDTO.setPathExtractedFieldsGrok(jobConfig.getSource().get(PATH_EXTRACTED_FIELDS_GROK).toString());
            }
            dto.setFileCollectionConfiguration(fileCollectionConfigDTO);
        }

        else
        {
            if(dto.getCollectionType() == CollectionType.NETWORK)
            {
                AnalyticsNetworkCollectionConfigDTO networkCollectionConfigDTO = new AnalyticsNetworkCollectionConfigDTO();
                // The protocol is fixed to TCP. The port text is parsed as a decimal int, so 514
                // gives 514, and non-numeric text makes parseInt throw NumberFormatException.
                networkCollectionConfigDTO.setProtocol(NetworkProtocol.TCP);
                networkCollectionConfigDTO.setPort(Integer.parseInt(jobConfig.getSource().get(PORT).toString()));
                dto.setNetworkCollectionConfiguration(networkCollectionConfigDTO);
            }
        }
    }

    /**
     * Defaults to NONE, then inspects only the first key and first value of the multiline map.
     * startsWith and regex map to their own types; any other key keeps NONE but still records the
     * parameter.
     */
    public static void setMultilineConfiguration(DslBaseConfiguration dslConfig, AnalyticsLogSourceConfigDTO dto)
    {
        dto.setMultiLineType(MultiLineType.NONE);

        if (dslConfig.getMultiline() != null)
        {
            switch(dslConfig.getMultiline().keySet().iterator().next())
            {
                case startsWith :
                    dto.setMultiLineType(MultiLineType.STARTS_WITH);
                    break;

                case regex :
                    dto.setMultiLineType(MultiLineType.REGEX);
                    break;

                default :
                    dto.setMultiLineType(MultiLineType.NONE);
                    break;
            }
            // Taken from the values iterator, which matches the key read above when the map holds
            // a single entry.
            String multiLineParameter = dslConfig.getMultiline().values().iterator().next();
            dto.setMultiLineParameter(multiLineParameter);
        }
    }

    /**
     * Each grok pattern becomes a separate entry that parses the message field, in pattern order.
     */
    public static void setGrokConfiguration(DslBaseConfiguration jobConfig, List<AnalyticsFieldConfigDTO> fieldConfigs)
    {
        if(jobConfig.getGrok() != null)
        {
            for(String pattern : jobConfig.getGrok().getPatterns())
            {
                AnalyticsFieldGrokConfigDTO grokConfig = new AnalyticsFieldGrokConfigDTO();
                grokConfig.setSourceField(MESSAGE);
                grokConfig.setGrokPattern(pattern);
                fieldConfigs.add(grokConfig);
            }
        }
    }

    /**
     * Creates one key-value entry per source field. All of these entries share the same single
     * separator, single splitter and trim list, converted to a one-element array or a full array.
     */
    public static void setKeyValueConfiguration(DslBaseConfiguration jobConfig, List<AnalyticsFieldConfigDTO> fieldConfigs)
    {
        if(jobConfig.getKeyValue() != null)
        {
            for(String source : jobConfig.getKeyValue().getSource())
            {
                AnalyticsFieldKeyValueConfigDTO keyValueConfigDTO = new AnalyticsFieldKeyValueConfigDTO();
                keyValueConfigDTO.setSourceField(source);
                keyValueConfigDTO.setSeparators(new String[] {jobConfig.getKeyValue().getSeparator()});
                keyValueConfigDTO.setSplitters(new String[] {jobConfig.getKeyValue().getSplit()});
                keyValueConfigDTO.setTrimStrings(jobConfig.getKeyValue().getTrim().toArray(new String[0]));

                // With no include list the entry gets no key-to-field map. Otherwise each entry
                // gets its own fresh map, in which every included key maps to a field of the same
                // name.
                if(jobConfig.getKeyValue().getInclude() != null)
                {
                    HashMap<String, LogField> keyToField = new HashMap<>();
                    // Included keys are mapped as STRING fields
                    for(String field : jobConfig.getKeyValue().getInclude())
                    {
                        keyToField.put(field, new LogField(field, ValueTypeDTO.STRING));
                    }
                    keyValueConfigDTO.setKeyToField(keyToField);
                }
                fieldConfigs.add(keyValueConfigDTO);
            }
        }
    }

    /**
     * A single transform field may yield two entries, a type conversion followed by a rename, both
     * keyed on the original field name. For example, field status with both type and alias set
     * adds a conversion on status and then a rename of status to the alias.
     */
    public static void setTransformConfiguration(DslBaseConfiguration jobConfig, List<AnalyticsFieldConfigDTO> fieldConfigs)
    {
        if(jobConfig.getTransform() != null)
        {
            for(FieldTransformationConfiguration transConfig : jobConfig.getTransform().getFields())
            {
                if(transConfig.getType() != null)
                {
                    AnalyticsFieldTypeConversionConfigDTO typeConfig = new AnalyticsFieldTypeConversionConfigDTO();
                    typeConfig.setField(transConfig.getField());
                    // The type is mapped to ValueTypeDTO by constant name, so a name missing from
                    // ValueTypeDTO makes valueOf throw.
                    typeConfig.setValueType(ValueTypeDTO.valueOf(transConfig.getType().toString()));
                    fieldConfigs.add(typeConfig);
                }

                if(transConfig.getAlias() != null)
                {
                    AnalyticsFieldRenameConfigDTO renameConfig = new AnalyticsFieldRenameConfigDTO();
                    renameConfig.setField(transConfig.getField());
                    renameConfig.setRenameField(transConfig.getAlias());
                    fieldConfigs.add(renameConfig);
                }
            }
        }
    }

    /**
     * The event timestamp block is read without a null check, so every job passed here must carry
     * one; the pattern is always copied.
     */
    public static void setEventTimestampConfiguration(DslBaseConfiguration jobConfig, AnalyticsLogSourceConfigDTO dto)
    {
        dto.setEventTimestampPattern(jobConfig.getEventTimestamp().getPattern());

        // Set the overriding timezone when one is configured
        if (jobConfig.getEventTimestamp().getOverrideTimeZone() != null)
        {
            dto.setEventTimestampTimeZone(jobConfig.getEventTimestamp().getOverrideTimeZone());
        }
    }
}
