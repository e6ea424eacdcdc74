/*
 * Persists one saved preference of a user: an owner, a key made of entity type, entity id and type
 * string, a name, shared and default flags, and a value held as XStream XML bytes in a cascaded
 * FileContentEntity. doFromDTO resolves the owner and keeps the stored default flag and value row
 * for an existing preference, or makes an empty value row for a new one. It then validates and
 * copies the key. The value itself is written separately with setValue, which needs the value row
 * to be set up first.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.dto.preferences.AUserPreferenceValue;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreferenceKey;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.beans.XStreamFactory;
import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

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

@Entity
@Table(name = "user_preference")
public class UserPreferenceEntity extends AEntity<UserPreference> {

	private static final long serialVersionUID = 1L;

	@TableGenerator(name = "user_preference", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "user_preference", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "user_preference")
	private Long id;

	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "owner_id", nullable = false)
	private UserEntity owner;

	/**
	 * The three key columns are not updatable, so changing them on a stored preference doesn't
	 * reach the database.
	 */
	@Column(name = "entity_type", nullable = false, updatable = false)
	@Enumerated(EnumType.STRING)
	private EntityType entityType;

	@Column(name = "entity_id", nullable = false, updatable = false)
	private long entityId;

	@Column(name = "type", nullable = false, updatable = false)
	private String type;

	@Column(name = "name", nullable = false)
	private String name;

	@Column(name = "shared", nullable = false)
	private boolean shared;

	@Column(name = "default_preference", nullable = false)
	private boolean defaultPreference;

	/**
	 * Cascade ALL means the content row is saved and removed with the preference.
	 */
	@OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	@JoinColumn(name = "value_id", nullable = false)
	private FileContentEntity value;

	/**
	 * Reading owner and value may load lazy associations, and getValue deserializes the XML each
	 * time.
	 */
	@Override
	protected UserPreference doToDTO() {
		UserPreference dto = new UserPreference();
		dto.setId(this.id);
		dto.setOwner(this.owner.toDTO());
		dto.setName(this.name);
		dto.setShared(this.shared);
		dto.setDefaultPreference(this.defaultPreference);
		dto.setValue(this.getValue());
		dto.setPreferenceKey(this.getPreferenceKey());
		return dto;
	}

	public UserPreferenceKey getPreferenceKey() {
		UserPreferenceKey userPrefKey = new UserPreferenceKey();
		EntityDefinition entityDef = new EntityDefinition();
		entityDef.setEntityId(this.entityId);
		entityDef.setEntityType(this.entityType);
		userPrefKey.setType(this.type);
		userPrefKey.setEntityDefinition(entityDef);
		return userPrefKey;
	}

	/**
	 * On a new entity, setXMLContent must run before any setValue call, because it creates the
	 * value row that setValue writes into. The default flag from the DTO is not taken over; see
	 * setDefaultPreference.
	 */
	@Override
	protected void doFromDTO(UserPreference dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
			throws IllegalObjectStateException {
		setOwner(dto.getOwner(), entityManager);
		setName(dto.getName());
		setShared(dto.isShared());
		setDefaultPreference(dto.isDefaultPreference(), entityManager);
		setXMLContent(entityManager);
		setPreferenceKey(dto.getPreferenceKey());
	}

	/**
	 * For a stored preference the value row is taken from the persisted copy, so the current
	 * content is kept rather than replaced.
	 */
	public void setXMLContent(EntityManager entityManager) {
		if (this.id == null) {
			this.value = new FileContentEntity();
		}
		else {
			this.value = entityManager.find(UserPreferenceEntity.class, this.id).value;
		}
	}

	/**
	 * A null key fails with NullPointerException. An entity id of 0 or below counts as missing;
	 * for example, 0 is rejected.
	 */
	public static void validatePreferenceKey(UserPreferenceKey preferenceKey) {
		EntityDefinition entityDefinition = preferenceKey.getEntityDefinition();
		if (entityDefinition == null) {
			throw new IllegalArgumentException("Entity definition of the preference key is not specified");
		}
		if (entityDefinition.getEntityType() == null) {
			throw new IllegalArgumentException("Entity type of the preference key is not specified");
		}
		if (entityDefinition.getEntityId() <= 0) {
			throw new IllegalArgumentException("Entity id of the preference key not specified");
		}
		if (preferenceKey.getType() == null) {
			throw new IllegalArgumentException("Type of the preference key is not specified");
		}
	}

	private void setPreferenceKey(UserPreferenceKey preferenceKey) {
		validatePreferenceKey(preferenceKey);
		this.entityType = preferenceKey.getEntityDefinition().getEntityType();
		this.entityId = preferenceKey.getEntityDefinition().getEntityId();
		this.type = preferenceKey.getType();
	}

	/**
	 * The flag comes from the stored row, not from the argument: a new preference starts false and
	 * an existing one keeps its saved value. Use markAsDefaultPreference to change it.
	 */
	public void setDefaultPreference(boolean defaultPreference, EntityManager entityManager) {
		if (this.getId() == null) {
			this.defaultPreference = false;
		}
		else {
			this.defaultPreference = entityManager.find(UserPreferenceEntity.class, this.getId()).defaultPreference;
		}
	}

	public void markAsDefaultPreference(boolean defaultPreference) {
		this.defaultPreference = defaultPreference;
	}

	private void setShared(boolean shared) {
		this.shared = shared;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Resolves the owner by the DTO's id; an id with no user row gives the Owner is not specified
	 * error.
	 */
	private void setOwner(User owner, EntityManager entityManager) {
		this.owner = entityManager.find(UserEntity.class, owner.getId());
		if (this.owner == null) {
			throw new IllegalArgumentException("Owner is not specified");
		}
	}

	public UserEntity getOwner() {
		return this.owner;
	}

	public void setOwner(UserEntity owner) {
		this.owner = owner;
	}

	public void setEntityType(EntityType entityType) {
		this.entityType = entityType;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	public boolean isDefaultPreference() {
		return this.defaultPreference;
	}
	
	public boolean isShared() {
		return shared;
	}

	public EntityType getEntityType() {
		return this.entityType;
	}

	public long getEntityId() {
		return this.entityId;
	}

	public String getType() {
		return this.type;
	}

	/**
	 * Empty content yields null. Otherwise the shared XStream instance reads the bytes as XML and
	 * the result is cast to AUserPreferenceValue.
	 */
	public AUserPreferenceValue getValue() {
		XStreamFactory xstreamFactory = XStreamFactory.getInstance();
		XStream xstream = xstreamFactory.getXStream();
		AUserPreferenceValue dtoValue = null;
		byte[] content = value.getContent();
		if (content.length == 0) {
			return null;
		}
		dtoValue = (AUserPreferenceValue) xstream.fromXML(new ByteArrayInputStream(content));
		return dtoValue;
	}

	/**
	 * Serializes the value to XML bytes and stores them in the existing value row, which must
	 * already be set.
	 */
	public void setValue(AUserPreferenceValue value) throws IllegalObjectStateException, InternalServerException {
		XStreamFactory xstreamFactory = XStreamFactory.getInstance();
		XStream xstream = xstreamFactory.getXStream();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		xstream.toXML(value, os);
		this.value.setContent(os.toByteArray());
	}

	@Override
	public Long getId() {
		return this.id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}
}
