/*
 * Persists one typed property value against its PropertyDefinitionEntity, holding either a string
 * value or a linked FileEntity depending on the definition's type. fromDTOs turns a batch of
 * Property DTOs into entities, checking each one against the given definitions for presence,
 * duplicates and validity before the private fromDTO copies the value or builds a file; doToDTO
 * goes back the other way. toConnectorDTO hands connectors a wrapper whose setters write straight
 * into this entity. setValue and setFile read the definition, so setDefinition must be called
 * before either. Static helpers look up properties by definition name and copy file contents
 * between two property collections.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.connectors.entity.api.IFileProperty;
import com.fenvetra.ee.connectors.entity.api.IProperty;
import com.fenvetra.ee.connectors.entity.api.IPropertyDefinition;
import com.fenvetra.ee.connectors.entity.api.IStringProperty;
import com.fenvetra.ee.controller.api.constants.PropertyType;
import com.fenvetra.ee.controller.api.dto.File;
import com.fenvetra.ee.controller.api.dto.Property;
import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.model.IFileManagerInternal;
import com.fenvetra.ee.controller.connectors.IConnectorDTOTransformable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "property")
public class PropertyEntity extends AEntity<Property> implements
		IConnectorDTOTransformable<IProperty>, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Ids come from the row keyed "property" in the "sequence" table; with allocationSize 100 the
	 * provider reserves 100 ids per update of that row.
	 */
	@TableGenerator(name = "property", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "property", allocationSize = 100)
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "property")
	private Long id;

	@Column(name = "property_value", nullable = true)
	private String value;

	/**
	 * Cascade ALL means persisting or removing this property does the same to its linked file.
	 */
	@OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	@JoinColumn(name = "file_id", nullable = true)
	private FileEntity file;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "property_definition_id")
	private PropertyDefinitionEntity definition;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public String getStringValue() {
		return this.value;
	}

	/**
	 * Only FILE definitions are rejected, so every other type stores the string; a null definition
	 * fails here, which is why the definition must be set first.
	 */
	public void setValue(String value) {
		if (definition.getType() == PropertyType.FILE) {
			throw new IllegalArgumentException(definition.getName() + " is a "
					+ PropertyType.FILE + " property and "
					+ PropertyType.STRING + " is specified");
		}

		this.value = value;
	}

	public FileEntity getFile() {
		return this.file;
	}

	public void setFile(FileEntity file) {
		PropertyType type = definition.getType();
		if (type != PropertyType.FILE) {
			throw new IllegalArgumentException(definition.getName() + " is a "
					+ type + " property and " + PropertyType.FILE
					+ " is specified");
		}

		// A required file property cannot be given a null file; null is accepted only when the
		// definition is not required.
		if (definition.isRequired() && file == null) {
			throw new IllegalArgumentException(definition.getName()
					+ " is required and not specified");
		}

		this.file = file;
	}

	public PropertyDefinitionEntity getDefinition() {
		return definition;
	}

	public void setDefinition(PropertyDefinitionEntity definition) {
		this.definition = definition;
	}

	@Override
	protected void doFromDTO(
			Property dto,
			EntityManager entityManager,
			@SuppressWarnings("rawtypes") Optional AppOrComponentEntityForBatchInsert)
			throws IllegalObjectStateException {
		// Creating a property needs an account id for its file, so this generic path refuses;
		// callers go through fromDTOs, which passes the account id to the private fromDTO.
		throw new UnsupportedOperationException(
				"cannot create property from dto without account");
	}

	private void fromDTO(Property dto, PropertyDefinitionEntity definition,
			Long accountId, EntityManager entityManager)
			throws IllegalObjectStateException {
		// An id of 0 marks a new property; only a nonzero id, which names an already stored
		// property, carries its id and version over.
		if (dto.getId() != 0) {
			this.setId(dto.getId());
			this.setVersion(dto.getVersion());
		}

		// Must come before setValue or setFile, since both read the definition to check the type.
		setDefinition(definition);
		if (definition.getType() != PropertyType.FILE) {
			setValue(dto.getStringValue());
		} else {
			FileEntity file = null;
			// With no file binary, setFile(null) is called, which throws for a required
			// definition.
			if (dto.getFileBinary() != null) {
				file = new FileEntity();
				file.setAccountId(accountId);
				file.fromDTO(dto.getFileBinary(), entityManager);
			}
			setFile(file);
		}
	}

	/**
	 * Creates a shallow copy of this property (only value is copied) and
	 * returns. The primary key of the returned entity is set to 0 as it is a
	 * new entity and will be persisted to the store.
	 * 
	 * @return A shallow copy of this entity
	 */
	PropertyEntity createShallowCopy() {
		if (definition.getType() == PropertyType.FILE) {
			throw new IllegalArgumentException(
					PropertyType.FILE
							+ " type properties cannot be shallowed copied since you must also copy the file content");
		}

		PropertyEntity copy = new PropertyEntity();
		copy.setId(0L); // entity is not yet persisted
		copy.setDefinition(definition);
		// Safe to call here because the definition was set on the line before and is known not to
		// be FILE.
		copy.setValue(value);
		return copy;
	}

	@Override
	protected Property doToDTO() {
		Property dto = new Property();
		dto.setId(id);
		dto.setDefinition(definition.toDTO());
		// The string value is copied for every type; the file DTO is added only when a file is
		// linked.
		dto.setStringValue(value);

		if (file != null) {
			dto.setFileBinary(file.toDTO());
		}

		return dto;
	}

	@Override
	public IProperty toConnectorDTO(EntityManager entityManager,
			AccountEntity account) {
		// Only STRING and FILE get wrappers, and any other type throws; the wrapper holds this
		// entity, so connector writes change it directly.
		if (getDefinition().getType() == PropertyType.STRING) {
			return new StringPropertyConnectorWrapper(this, entityManager,
					account);
		} else if (getDefinition().getType() == PropertyType.FILE) {
			return new FilePropertyConnectorWrapper(this, entityManager,
					account);
		} else {
			throw new IllegalStateException("property definition type "
					+ getDefinition().getType() + " is not supported");
		}
	}

	/**
	 * Linear search on exact, case-sensitive definition name; returns the first match, or null for
	 * a null collection or no match.
	 */
	public static PropertyEntity getPropertyByName(
			Collection<PropertyEntity> properties, String name) {
		if (properties == null) {
			return null;
		}

		for (PropertyEntity property : properties) {
			if (property.getDefinition().getName().equals(name)) {
				return property;
			}
		}
		return null;
	}

	/**
	 * Same search as above, over connector-facing properties.
	 */
	public static IProperty getPropertyByName(IProperty[] properties, String name) {
		if (properties == null) {
			return null;
		}

		for (IProperty property : properties) {
			if (property.getDefinition().getName().equals(name)) {
				return property;
			}
		}
		return null;
	}

	/**
	 * Returns true only when value is an instance of the Java type for the definition's type; a
	 * null value returns false in every case, since instanceof is false for null.
	 */
	public boolean validate(Object value) {
		boolean required = definition.isRequired();
		if (required && value == null) {
			return false;
		}

		switch (definition.getType()) {
		case STRING:
			return value instanceof String;
		case FILE:
			return value instanceof File;
		default:
			throw new IllegalStateException("property type "
					+ definition.getType() + " not recognized");
		}
	}

	/**
	 * Returns null when the name is not found; any non-STRING property yields its FileEntity,
	 * which may itself be null.
	 */
	public static Object getPropertyValueByName(
			Collection<PropertyEntity> properties, String name) {
		PropertyEntity property = getPropertyByName(properties, name);
		if (property == null) {
			return null;
		}

		if (property.getDefinition().getType() == PropertyType.STRING) {
			return property.getStringValue();
		} else {
			// any other type is returned as its file entity
			return property.getFile();
		}
	}

	public static String getStringPropertyValueByName(IProperty[] properties,
			String name) {
		IProperty property = getPropertyByName(properties, name);
		if (property == null) {
			return null;
		}

		// Compares against the connector API's PropertyType enum, not the controller one used
		// elsewhere in this class.
		if (property.getDefinition().getType() == com.fenvetra.ee.connectors.entity.api.PropertyType.STRING) {
			return ((IStringProperty) property).getValue();
		} else {
			throw new IllegalStateException("property [" + name
					+ "] is not type " + property.getDefinition().getType());
		}
	}

	/**
	 * One default DTO per definition, in the collection's iteration order; an empty collection
	 * gives an empty array.
	 */
	public static Property[] createDefaultProperties(
			Collection<PropertyDefinitionEntity> definitions) {
		Property[] properties = new Property[definitions.size()];
		int i = 0;
		for (PropertyDefinitionEntity definition : definitions) {
			properties[i++] = definition.toDTO().createValidProperty();
		}
		return properties;
	}

	public static List<PropertyEntity> fromDTOs(Property[] dtos,
			Collection<PropertyDefinitionEntity> definitions, Long accountId,
			EntityManager entityManager) throws IllegalObjectStateException {

		// Keyed by definition id; each entry records whether a DTO has already used that
		// definition, so duplicates can be caught.
		Map<Long, DefinitionEntry> idVsDefinitions = new HashMap<Long, DefinitionEntry>();
		for (PropertyDefinitionEntity definition : definitions) {
			idVsDefinitions.put(definition.getId(), new DefinitionEntry(
					definition));
		}

		// A null array is accepted only when there are no definitions, giving an empty list.
		if (dtos == null) {
			if (definitions.size() == 0) {
				return new ArrayList<PropertyEntity>();
			} else {
				throw new IllegalObjectStateException(
						"No properties are specified");
			}
		}

		// The length check plus the duplicate check give each definition exactly one DTO: with
		// three definitions, DTOs for ids 5, 5, 7 pass here but the second 5 fails as a duplicate.
		if (dtos.length != definitions.size()) {
			throw new IllegalObjectStateException(
					"Not all properties are specified");
		}

		List<PropertyEntity> entities = new ArrayList<PropertyEntity>(
				dtos.length);

		try {
			PropertyEntity entity;
			for (Property property : dtos) {
				PropertyDefinition definition = property.getDefinition();
				if (definition == null) {
					throw new IllegalObjectStateException(
							"Some property's definition is not specified");
				}

				DefinitionEntry entry = idVsDefinitions.get(definition.getId());
				if (entry == null) {
					throw new IllegalObjectStateException("Definition id = "
							+ definition.getId() + " is not present");
				}

				if (entry.isChecked) {
					throw new IllegalObjectStateException(
							"Duplicate property for the definition "
									+ entry.definition.getName());
				}

				// The validator is picked by the type on the DTO's definition but checks the value
				// against the stored definition entity.
				PropertyDefinitionEntity.getValidator(definition.getType())
						.validate(property.getStringValue(), entry.definition);

				entity = new PropertyEntity();
				entity.fromDTO(property, entry.definition, accountId,
						entityManager);
				entities.add(entity);

				// Marked only after the entity is built, so a failure above leaves the entry
				// unused.
				entry.isChecked = true;
			}
		} catch (IllegalArgumentException e) {
			// Type and required-file errors from setValue or setFile surface as
			// IllegalObjectStateException with the same message.
			throw new IllegalObjectStateException(e.getMessage(), e);
		}
		return entities;
	}

	/**
	 * Pairs a definition with a flag that fromDTOs sets once a DTO for it has been processed.
	 */
	private static class DefinitionEntry {
		PropertyDefinitionEntity definition;
		boolean isChecked;

		public DefinitionEntry(PropertyDefinitionEntity definition) {
			super();
			this.isChecked = false;
			this.definition = definition;
		}
	}

	/**
	 * Shared base for the connector wrappers; the definition is read-only and getWrappedEntity
	 * exposes the underlying entity.
	 */
	private static abstract class ConnectorWrapper implements IProperty {
		protected final PropertyEntity entity;
		protected final EntityManager entityManager;
		protected final AccountEntity account;

		protected ConnectorWrapper(PropertyEntity entity,
				EntityManager entityManager, AccountEntity account) {
			this.entity = entity;
			this.entityManager = entityManager;
			this.account = account;
		}

		@Override
		public IPropertyDefinition getDefinition() {
			// Builds a new connector definition on each call rather than caching one.
			return entity.getDefinition().toConnectorDTO(entityManager,
					account);
		}

		@Override
		public void setDefinition(IPropertyDefinition definition) {
			throw new UnsupportedOperationException(
					"property definition is read-only");
		}

		@Override
		public Object getWrappedEntity() {
			return entity;
		}
	}

	private static class StringPropertyConnectorWrapper extends
			ConnectorWrapper implements IStringProperty {
		public StringPropertyConnectorWrapper(PropertyEntity entity,
				EntityManager entityManager, AccountEntity account) {
			super(entity, entityManager, account);
		}

		@Override
		public String getValue() {
			return entity.getStringValue();
		}

		@Override
		public void setValue(String value) {
			// Goes through the entity's setValue, so its FILE type check still applies.
			entity.setValue(value);
		}
	}

	private static class FilePropertyConnectorWrapper extends
			ConnectorWrapper implements IFileProperty {
		public FilePropertyConnectorWrapper(PropertyEntity entity,
				EntityManager entityManager, AccountEntity account) {
			super(entity, entityManager, account);
		}

		@Override
		public byte[] getFileBytes() {
			// Returns null when no file is linked; any failure reading the bytes is rethrown
			// unchecked.
			if (entity.getFile() == null) {
				return null;
			} else {
				try {
					return entity.getFile().getFileBytes();
				} catch (Exception e) {
					throw new RuntimeException(
							"downloading file bytes failed", e);
				}
			}
		}

		@Override
		public String getFileName() {
			if (entity.getFile() == null) {
				return null;
			} else {
				return entity.getFile().getName();
			}
		}

		@Override
		public void setFile(String name, byte[] fileBytes) {
			// Reuses the linked file so the one-to-one link keeps the same row; a new FileEntity
			// is made only when none exists.
			FileEntity file;
			if (entity.getFile() == null) {
				file = new FileEntity();
			} else {
				file = entity.getFile();
			}

			try {
				// Without an account the file's account id is set to null.
				file.setAccountId(account != null ? account.getId() : null);
				file.setName(name);
				file.setUploadPending(false);
				file.setContent(fileBytes);

				// setFile enforces the FILE type and required rule before the file is linked.
				entity.setFile(file);
				// Only a file without an id yet is persisted here; a file that already has one is
				// not persisted again.
				if (file.getId() == null) {
					entityManager.persist(file);
				}
			} catch (Exception e) {
				throw new RuntimeException("uploading file bytes failed", e);
			}
		}
	}

	/**
	 * Flushes pending changes first, then copies as copyFileContentOfFileProperties does.
	 */
	public static void copyFileContentOfFilePropertiesWithEntitysFlushed(
			Collection<PropertyEntity> fromProperties,
			Collection<PropertyEntity> toProperties, EntityManager entityManager)
			throws InternalServerException {
		// flush pending changes before copying the file contents
		entityManager.flush();
		copyFileContentOfFileProperties(fromProperties, toProperties,
				entityManager);
	}

	public static void copyFileContentOfFileProperties(
			Collection<PropertyEntity> fromProperties,
			Collection<PropertyEntity> toProperties, EntityManager entityManager)
			throws InternalServerException {
		// copy over the file contents for any File properties
		for (PropertyEntity fromProperty : fromProperties) {
			// Only FILE properties are copied, matched to the target by definition name.
			if (fromProperty.getDefinition().getType() != PropertyType.FILE) {
				continue;
			}
			String propertyName = fromProperty.getDefinition().getName();
			// skip properties the target collection does not have
			PropertyEntity toProperty = getPropertyByName(toProperties,
					propertyName);
			if (toProperty == null) {
				continue;
			}

			try {
				IFileManagerInternal fileManagerInternal = ContextImpl
						.getInstance().getGlobalBeanInstance(
								IFileManagerInternal.class);
				// Both properties must have a linked file; a null file makes getId throw, which is
				// caught and reported as InternalServerException naming the property.
				fileManagerInternal.copyContent(fromProperty.getFile().getId(),
						toProperty.getFile().getId());
			} catch (Exception e) {
				throw new InternalServerException(
						"Failed to upload the file content of property "
								+ propertyName, e);
			}
		}
	}
}
