/*
 * Persists one property definition (type, name, required flag, string limits, numeric bounds,
 * default value or default file) and converts it to and from PropertyDefinition DTOs. fromDTO
 * fills the fields in a fixed order and checks the DTO with a validator looked up by type. It
 * turns IllegalArgumentException from its setters into IllegalObjectStateException. doToDTO writes
 * back only the fields that belong to the stored type. toConnectorDTO wraps the entity in adapters
 * for STRING and FILE definitions whose setters write straight through to the entity.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.connectors.entity.api.IFilePropertyDefinition;
import com.fenvetra.ee.connectors.entity.api.IPropertyDefinition;
import com.fenvetra.ee.connectors.entity.api.IStringPropertyDefinition;
import com.fenvetra.ee.controller.api.constants.PropertyType;
import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.connectors.IConnectorDTOTransformable;
import com.fenvetra.ee.controller.entity.propertyvalidators.APropertyValidator;
import com.fenvetra.ee.controller.entity.propertyvalidators.BooleanValidator;
import com.fenvetra.ee.controller.entity.propertyvalidators.FileValidator;
import com.fenvetra.ee.controller.entity.propertyvalidators.NumberValidator;
import com.fenvetra.ee.controller.entity.propertyvalidators.StringValidator;
import com.fenvetra.ee.util.string.ArrayEncoder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.StringUtils;

@Entity
@Table(name="property_definition")
public class PropertyDefinitionEntity extends AEntity<PropertyDefinition>
        implements IConnectorDTOTransformable<IPropertyDefinition> {

    private static final long serialVersionUID = 1L;
    /**
     * Allowed string values are packed into the single allowed_string_values column with this
     * separator, and unpacked with it in getAllowedStringValues.
     */
    public static final char ALLOWED_VALUES_SEPARATOR = ',';

    //-------------------------------------------------------------------------
    // Fields
    //-------------------------------------------------------------------------


    private static final Map<PropertyType, APropertyValidator> propertyTypeVsValidator = new HashMap<PropertyType, APropertyValidator>();

	/**
	 * Ids come from the property_definition row of the sequence table, and the provider reserves
	 * them in blocks of 100.
	 */
	@TableGenerator(name = "property_definition", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "property_definition", allocationSize = 100)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "property_definition")
    private Long id;

    @Enumerated(EnumType.STRING)
    @Column(nullable=false)
    private PropertyType type;

    @Column(nullable=false)
    private String name;

    @Column(nullable=true)
    private String description;

    @Column(name="default_value", nullable=true)
    private String defaultValue;

    @Column(nullable=false)
    private boolean required;

    @Column(name="allowed_string_values", nullable=true)
    private String allowedStringValues;

    @Column(name="string_max_len", nullable=true)
    private int stringMaxLength;

    @Column(name="upper_numeric_bound", nullable=true)
    private String upperNumericBound;

    @Column(name="lower_numeric_bound", nullable=true)
    private String lowerNumericBound;

    /**
     * Only used for FILE definitions. It is loaded lazily, and every entity operation cascades to
     * the file.
     */
    @OneToOne(cascade=CascadeType.ALL, fetch= FetchType.LAZY)
    @JoinColumn(name="file_id", nullable = true)
    private FileEntity defaultFile;

    //-------------------------------------------------------------------------
    // Getters and Setters
    //-------------------------------------------------------------------------

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public PropertyType getType() {
        return type;
    }

    public void setType(PropertyType type) {
        this.type = type;
    }
    
    public String getName() {
		return name;
	}

    private void setName(String name) {
        // StringUtils.isBlank rejects null, empty and whitespace-only names.
        if(StringUtils.isBlank(name)) {
            throw new IllegalArgumentException("Property definition name is not specified");
        }

    	this.name = name;
	}

    public String getUpperNumericBound() {
		return upperNumericBound;
	}

	public String getLowerNumericBound() {
		return lowerNumericBound;
	}

	public boolean isRequired() {
        return required;
    }

    private void setRequired(boolean required) {
        this.required = required;
    }

    public String getDescription() {
        return description;
    }

    private void setDescription(String description) {
        this.description = description;
    }

    public String getDefaultValue()
    {
    	return defaultValue;
    }

    private void setDefaultValue(String defaultValue) {
        // The type must already be set, because FILE definitions keep their default in defaultFile
        // instead. When no default is given, the first allowed value is used: with allowed values
        // {"low","high"}, a null default becomes "low".
        if(type == PropertyType.FILE) {
            throw new IllegalArgumentException(name +" is a "+ PropertyType.FILE +" property and " + type + " is specified");
        }
        String[] allowedValues = getAllowedStringValues();
        if(defaultValue == null && allowedValues.length > 0) {
            defaultValue = allowedValues[0];
        }
        this.defaultValue = defaultValue;
    }

    public String[] getAllowedStringValues() {
        return ArrayEncoder.safeStringToStringArray(allowedStringValues, ALLOWED_VALUES_SEPARATOR);
    }

    public int getStringMaxLength() {
        return stringMaxLength;
    }

    private void setStringMaxLength(int stringMaxLength) {
        this.stringMaxLength = stringMaxLength;
    }

    public FileEntity getDefaultFile() {
        return defaultFile;
    }

    private void setDefaultFile(FileEntity defaultFile) {
        // Only FILE definitions may hold a default file, so the type must be set before this is
        // called.
        if(type != PropertyType.FILE) {
            throw new IllegalArgumentException(name +" is a "+ PropertyType.FILE +" property and " + type + " is specified");
        }
        this.defaultFile = defaultFile;
    }

    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

    @Override
    protected void doFromDTO(PropertyDefinition dto, EntityManager em, Optional appOrComponentEntityForBatchInsert) {
        // Entities are built only through the account-aware fromDTO below, which needs the account
        // id for the default file.
        throw new UnsupportedOperationException("cannot create from dto");
    }

    public void fromDTO(PropertyDefinition dto, Long accountId, EntityManager em) throws IllegalObjectStateException {
        try {
            // A zero id marks a new definition, so the id is left for the table generator. Only
            // existing definitions copy their id and version.
            if(dto.getId() != 0) {
                setId(dto.getId());
                setVersion(dto.getVersion());
            }
            // The order matters. The type must be set before the validator lookup and before
            // setDefaultValue or setDefaultFile, which check it. Allowed values must be stored
            // before setDefaultValue, which falls back to the first one.
            setType(dto.getType());
            setRequired(dto.isRequired());
            setName(dto.getName());
            setDescription(dto.getDescription());
            propertyTypeVsValidator.get(type).validate(dto); // validate the dto against its type
            setStringMaxLength(dto.getStringMaxLen());
            setAllowedStringValues(dto.getAllowedStringValues());
            setLowerNumericBound(dto.getLowerNumericBound());
            setUpperNumerBound(dto.getUpperNumericBound());
            // Non-FILE types take the string default. A FILE type gets a new FileEntity, owned by
            // the given account, only when the DTO carries a default binary.
            if (type != PropertyType.FILE) {
                setDefaultValue(dto.getDefaultStringValue());
            } else if (dto.getDefaultFileBinary() != null) {
            	FileEntity defaultFile = new FileEntity();
            	defaultFile.fromDTO(dto.getDefaultFileBinary(), em);
            	defaultFile.setAccountId(accountId);
            	setDefaultFile(defaultFile);
            }
        } catch(IllegalArgumentException e) {
            throw new IllegalObjectStateException(e.getMessage(), e);
        }
    }

    private void setAllowedStringValues(String[] allowedStringValues) {
        this.allowedStringValues = ArrayEncoder.stringArrayToString(allowedStringValues, ALLOWED_VALUES_SEPARATOR);
    }

    private void setUpperNumerBound(String upperNumericBound) {
        this.upperNumericBound = upperNumericBound;
    }
    private void setLowerNumericBound(String lowerNumricBound) {
        lowerNumericBound = lowerNumricBound;
    }

    @Override
    protected PropertyDefinition doToDTO() {
        PropertyDefinition dto = new PropertyDefinition();
        dto.setId(id);
        dto.setType(type);
        dto.setName(name);
        dto.setRequired(required);
        dto.setDescription(description);
        // Only type-specific fields are copied. STRING gets its allowed values and max length,
        // INTEGER and FLOATING_POINT get their bounds, and FILE gets its default file's DTO when
        // one is set.
        switch (type) {
            case STRING:
                dto.setDefaultStringValue(defaultValue);
                dto.setAllowedStringValues(getAllowedStringValues());
                dto.setStringMaxLen(stringMaxLength);
                break;
            case INTEGER:
            case FLOATING_POINT:
                dto.setUpperNumericBound(upperNumericBound);
                dto.setLowerNumericBound(lowerNumericBound);
                break;
            case FILE:
                if (defaultFile != null) {
                    dto.setDefaultFileBinary(defaultFile.toDTO());
                }
                break;
            default:
                break;
        }
        // This runs after the switch, so the stored default string is copied for every type,
        // including those the switch leaves out.
        dto.setDefaultStringValue(defaultValue);
        return dto;
    }

    @Override
    public IPropertyDefinition toConnectorDTO(EntityManager em, AccountEntity ae) {
        // Only STRING and FILE definitions have connector adapters. Any other type throws
        // IllegalStateException. The FILE adapter keeps the entity manager and the account id so
        // it can create and persist a default file later.
        if(getType() == PropertyType.STRING) {
            return new StringPropertyConnectorWrapper(this);
        } else if(getType() == PropertyType.FILE) {
            return new FilePropertyConnectorWrapper(this, em, ae.getId());
        } else {
            throw new IllegalStateException("property definition type " + getType() + " is not supported");
        }
    }

    public static PropertyDefinitionEntity getDefinitionByName(Collection<PropertyDefinitionEntity> definitions, String name) {
        // Returns the first definition whose name equals the given one exactly, case-sensitively,
        // or null if none match. Each definition in the collection must have a non-null name.
        if(definitions == null) { return null; }

        for(PropertyDefinitionEntity definition : definitions) {
            if(definition.getName().equals(name)) {
                return definition;
            }
        }
        return null;
    }

    public static List<PropertyDefinitionEntity> fromDTOs(PropertyDefinition[] propertyDefinitions, Long accountId, EntityManager em) throws IllegalObjectStateException {
        // A null array gives an empty mutable list. Otherwise the entities keep the DTOs' order.
        if (propertyDefinitions == null) return new ArrayList<PropertyDefinitionEntity>(0);

        List<PropertyDefinitionEntity> entities = new ArrayList<PropertyDefinitionEntity>(propertyDefinitions.length);
        Set<String> uniqueNames = new HashSet<String>();
        for (PropertyDefinition definition : propertyDefinitions) {
            String name = definition.getName();
            // A name is checked against earlier ones before its entity is built, so the second
            // "size" in {"size","size"} throws "Duplicate property size". A failure in any element
            // throws, and no partial list is returned.
            if(uniqueNames.contains(name)) {
                throw new IllegalObjectStateException("Duplicate property " + name);
            }
            PropertyDefinitionEntity entity = new PropertyDefinitionEntity();
            entity.fromDTO(definition, accountId, em);
            entities.add(entity);
            // The name is recorded only after fromDTO succeeds.
            uniqueNames.add(name);
        }
        return entities;
    }

    static {
        // INTEGER and FLOATING_POINT share one validator class. Each type gets its own instance.
        propertyTypeVsValidator.put(PropertyType.INTEGER, new NumberValidator());
        propertyTypeVsValidator.put(PropertyType.BOOLEAN, new BooleanValidator());
        propertyTypeVsValidator.put(PropertyType.FLOATING_POINT, new NumberValidator());
        propertyTypeVsValidator.put(PropertyType.STRING, new StringValidator());
        propertyTypeVsValidator.put(PropertyType.FILE, new FileValidator());
    }

    public static APropertyValidator getValidator(PropertyType type) {
        // Returns null for a type without a registered validator.
        return propertyTypeVsValidator.get(type);
    }

    /**
     * Adapts the entity to the connector IPropertyDefinition interface. The setters change the
     * wrapped entity directly, including its private setters, so the checks in setName apply to
     * connector writes too.
     */
    private static abstract class ConnectorWrapper implements IPropertyDefinition {
        protected final PropertyDefinitionEntity entity;

        protected ConnectorWrapper(PropertyDefinitionEntity entity) {
            this.entity = entity;
        }

        public Object getWrappedEntity() {
            return entity;
        }

        public com.fenvetra.ee.connectors.entity.api.PropertyType getType() {
            // Only STRING and FILE map to connector types, which matches the types that
            // toConnectorDTO wraps.
            switch(entity.getType()) {
                case STRING: return com.fenvetra.ee.connectors.entity.api.PropertyType.STRING;
                case FILE: return com.fenvetra.ee.connectors.entity.api.PropertyType.FILE;
                default: throw new IllegalStateException("property definition type " + entity.getType() + " not implemented");
            }
        }

        public void setType(com.fenvetra.ee.connectors.entity.api.PropertyType type) {
            throw new UnsupportedOperationException("property type is read-only");
        }

        public String getDescription() {
            return entity.getDescription();
        }

        public String getName() {
            return entity.getName();
        }

        public boolean isRequired() {
            return entity.isRequired();
        }

        public void setDescription(String description) {
            entity.setDescription(description);
        }

        public void setName(String name) {
            entity.setName(name);
        }

        public void setRequired(boolean required) {
            entity.setRequired(required);
        }
    }

    private static class StringPropertyConnectorWrapper extends ConnectorWrapper implements IStringPropertyDefinition {
        public StringPropertyConnectorWrapper(PropertyDefinitionEntity entity) {
            super(entity);
        }

        public String[] getAllowedValues() {
            return entity.getAllowedStringValues();
        }

        public String getDefaultValue() {
            return entity.getDefaultValue();
        }

        public int getMaxLength() {
            return entity.getStringMaxLength();
        }

        /**
         * This goes through the entity's setter, so the values are packed with
         * ALLOWED_VALUES_SEPARATOR.
         */
        public void setAllowedValues(String[] allowedValues) {
            entity.setAllowedStringValues(allowedValues);
        }

        public void setDefaultValue(String defaultValue) {
            // Changes to the default value follow the same rules as fromDTO: a null default
            // becomes the first allowed value.
            entity.setDefaultValue(defaultValue);
        }

        public void setMaxLength(int maxLength) {
            entity.setStringMaxLength(maxLength);
        }
    }

    private static class FilePropertyConnectorWrapper extends ConnectorWrapper implements IFilePropertyDefinition {
        private final EntityManager em;
        private final Long accountId;

        public FilePropertyConnectorWrapper(PropertyDefinitionEntity entity, EntityManager em, Long accountId) {
            super(entity);
            this.em = em;
            this.accountId = accountId;
        }

        public byte[] getDefaultFileBytes() {
            if (entity.getDefaultFile() == null) return null;
            // Any failure while reading the file bytes, checked or not, is rethrown as
            // RuntimeException, because this interface method declares no exceptions.
            try {
                return entity.getDefaultFile().getFileBytes();
            } catch (Exception e) {
                throw new RuntimeException("downloading file bytes failed", e);
            }
        }

        public String getDefaultFileName() {
            if (entity.getDefaultFile() == null) return null;
            return entity.getDefaultFile().getName();
        }

        public void setDefaultFile(String name, byte[] fileBytes) {
            FileEntity file;
            // An existing default file is updated in place. Otherwise a new FileEntity is created.
            if(entity.getDefaultFile() == null) {
                file = new FileEntity();
            } else {
                file = entity.getDefaultFile();
            }
            try {
                file.setAccountId(accountId);
                file.setName(name);
                // Content is set directly from the given bytes, so the file is marked as not
                // pending upload and stamped with the wrapper's account.
                file.setUploadPending(false);
                file.setContent(fileBytes);
                entity.setDefaultFile(file);
                // Only a file with no id yet is persisted. An existing managed file is saved
                // through the entity's cascade. Failures, including the non-FILE check in
                // setDefaultFile, are rethrown as RuntimeException.
                if (file.getId() == null) {
                    em.persist(file);
                }
            } catch(Exception e) {
                throw new RuntimeException("uploading file bytes failed", e);
            }
        }
    }

    protected PropertyDefinition doToSummaryDTO()
    {
    	// The summary carries only the id and version, without the type, name or values.
    	PropertyDefinition pdDTO = new PropertyDefinition();
    	pdDTO.setId(getId());
    	pdDTO.setVersion(getVersion());
    	
    	return pdDTO;
    }

    public static void main(String args[]) {
        // Prints how many elements safeStringToStringArray decodes from an empty stored string
        // with this separator.
        System.out.println(ArrayEncoder.safeStringToStringArray("", ALLOWED_VALUES_SEPARATOR).length);
    }
}
