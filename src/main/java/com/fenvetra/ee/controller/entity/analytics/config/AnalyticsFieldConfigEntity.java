/*
 * Persists one field-processing step of the analytics log configuration as a type name, a
 * serialized parameter string and an order number. doToDTO picks the DTO subclass that matches the
 * stored type, lets the base class populate the shared fields, then restores the type, parameters
 * and order. doFromDTO runs the other way: it sets a default name, runs the base mapping, then
 * stores the type's text, the FieldParameters.serialize output and the order. This class treats
 * the parameters column as opaque; its format belongs to FieldParameters, whose serialize and
 * deserialize must stay inverse to each other.
 */
package com.fenvetra.ee.controller.entity.analytics.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldAddConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldAutoRegexConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldGrokConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldKeyValueConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldManualRegexConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldMaskConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldRemoveConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldRenameConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldTransformConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldTypeConversionConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.FieldConfigType;
import com.fenvetra.ee.controller.api.dto.analytics.log.FieldParameters;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.AConfigEntity;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Access(AccessType.FIELD)
@Table(name = "analytics_field_configuration")
@EqualsAndHashCode(callSuper = false)
@ToString
public class AnalyticsFieldConfigEntity extends AConfigEntity<AnalyticsFieldConfigDTO> {


    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Ids come from the row keyed by this table name in the shared sequence table, one value per
     * insert.
     */
    @TableGenerator(
        name = "analytics_field_configuration",
        table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value",
        pkColumnValue = "analytics_field_configuration", allocationSize = 1
    )
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "analytics_field_configuration")
    @Getter @Setter
    private Long id;

    /**
     * Holds the FieldConfigType as text of at most 20 characters; for example, TYPE_CONVERSION
     * takes 15.
     */
    @Column(name = "config_type", nullable = false, length = 20)
    @Getter @Setter
    String configType;

    /**
     * Serialized FieldParameters, up to 65535 characters, produced in doFromDTO and parsed again
     * in doToDTO.
     */
    @Column(name = "parameters", nullable = false, length = 65535)
    @Getter @Setter
    String parameters;

    @Column(name = "seq_order_num", nullable = false)
    @Getter @Setter
    int seqOrderNum;

    @Column(name = "")
    @Override
    protected AnalyticsFieldConfigDTO doToDTO() {

        // Type text that is null or names no constant makes valueOf throw before any DTO is built.
        FieldConfigType configType = FieldConfigType.valueOf(getConfigType());
        AnalyticsFieldConfigDTO dto = null;

        // Ten types have a case here; any new FieldConfigType constant needs its own case, or dto
        // stays null.
        switch (configType){
            case ADD:
                dto = new AnalyticsFieldAddConfigDTO();
                break;
            case REMOVE:
                dto = new AnalyticsFieldRemoveConfigDTO();
                break;
            case TRANSFORM:
                dto = new AnalyticsFieldTransformConfigDTO();
                break;
            case MASK:
                dto = new AnalyticsFieldMaskConfigDTO();
                break;
            case RENAME:
                dto = new AnalyticsFieldRenameConfigDTO();
                break;
            case TYPE_CONVERSION:
                dto = new AnalyticsFieldTypeConversionConfigDTO();
                break;
            case GROK:
                dto = new AnalyticsFieldGrokConfigDTO();
                break;
            case AUTOREGEX:
                dto = new AnalyticsFieldAutoRegexConfigDTO();
                break;
            case MANUALREGEX:
                dto = new AnalyticsFieldManualRegexConfigDTO();
                break;
            case KEYVALUE:
                dto = new AnalyticsFieldKeyValueConfigDTO();
                break;
        }

        // The concrete subclass is created first, so the base class fills the shared fields on the
        // same object that is returned.
        super.populate(dto);
        // The type is set from the stored column, so the subclass and the reported type are both
        // decided by the same value.
        dto.setFieldConfigType(configType);
        dto.setFieldParameters(FieldParameters.deserialize(getParameters()));
        dto.setSeqOrderNum(seqOrderNum);

        return dto;
    }

    @Override
    protected void doFromDTO(AnalyticsFieldConfigDTO dto, EntityManager em, Optional optional) throws IllegalObjectStateException {

        // Writes a default name into the caller's DTO before the base mapping runs, so the base
        // class receives a non-empty name.
        if(dto.getName() == null || dto.getName().isEmpty()) {
            dto.setName("analytics field config");
        }

        super.doFromDTO(dto, em, optional);
        // Expects a non-null type and non-null parameters; the type's text must be what valueOf in
        // doToDTO can read back.
        setConfigType(dto.getFieldConfigType().toString());
        setParameters(dto.getFieldParameters().serialize());
        setSeqOrderNum(dto.getSeqOrderNum());
    }

}
