/*
 * Persists one method-invocation data gatherer config and converts it to and from its DTO,
 * including an embedded object data transformer. doFromDTO copies the name, gatherer type,
 * position and transformer through setters that report changes. Transformer changes are found by
 * comparing audit maps of the old and new transformer, and they are merged into the entity's
 * property changes. The static fromDTOs helper turns a DTO array into new, unsaved entities and
 * requires unique names across that array.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.AuditHelper;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ObjectDataTransformer;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

@Entity
@Table(name = "method_invocation_data_gatherer_config")
public class MethodInvocationDataGathererConfigEntity extends
		APropertyChangeAuditingEntity<MethodInvocationDataGathererConfig> {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "method_invocation_data_gatherer_config")
	@TableGenerator(name = "method_invocation_data_gatherer_config", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "method_invocation_data_gatherer_config", allocationSize = 1)
	private Long id;

	@Column(name = "name", nullable = true)
	private String name;

	/**
	 * Nullable in the table; getPosition reports a null as 0.
	 */
	@Column(nullable = true)
	private Integer position;

	/**
	 * Stored as a free-form string; doToDTO treats the exact value "RETURN_VALUE_GATHERER_TYPE"
	 * specially.
	 */
	@Column(name = "gatherer_type", nullable = false)
	private String gathererType;

	@Embedded
	private ObjectDataTransformerEmbeddable objectDataTransformer;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		firePropertyChange("name", this.name, name);
		this.name = name;
	}

	@Override
	protected MethodInvocationDataGathererConfig doToDTO() {
		MethodInvocationDataGathererConfig dto = new MethodInvocationDataGathererConfig();

		dto.setId(getId());
		dto.setName(getName());
		dto.setPosition(getPosition());

		dto.setGathererType(gathererType);

		/*
		 * Mark the DTO as a return value gatherer when the gatherer type is
		 * "RETURN_VALUE_GATHERER_TYPE".
		 */
		if (gathererType.equals("RETURN_VALUE_GATHERER_TYPE")) {
			dto.setReturnValue(true);
		}
		// Unwrapped from the embeddable, or null when no embeddable is present.
		dto.setObjectDataTransformer(getObjectDataTransformer());

		return dto;
	}

	@Override
	protected void doFromDTO(MethodInvocationDataGathererConfig dto,
			EntityManager entityManager, Optional parent)
			throws IllegalObjectStateException {

		setName(dto.getName());
		// Rejects null or "", so conversion stops here for a DTO without a type, after the name
		// has already been set.
		setGathererType(dto.getGathererType());
		setPosition(dto.getPosition());
		setObjectDataTransformer(dto.getObjectDataTransformer());
	}

	private void setGathererType(String type) {
		if (StringUtils.isEmpty(type)) {
			throw new IllegalArgumentException("Gatherer type is not specified");
		}

		firePropertyChange("gathererType", this.gathererType, type);
		this.gathererType = type;
	}

	private ObjectDataTransformer getObjectDataTransformer() {
		if (objectDataTransformer != null) {
			return objectDataTransformer.getObjectDataTransformer();
		}
		return null;
	}

	private void setObjectDataTransformer(
			ObjectDataTransformer objectDataTransformer) {
		// The field is replaced with a new embeddable on every call, even when the new transformer
		// is null.
		ObjectDataTransformerEmbeddable objectDataTransformerEmbeddable = new ObjectDataTransformerEmbeddable();
		objectDataTransformerEmbeddable
				.setObjectDataTransformer(objectDataTransformer);

		// Must run before the field is reassigned, because getObjectDataTransformer still returns
		// the old transformer at this point.
		setTransformerPropertyChanges(getObjectDataTransformer(),
				objectDataTransformer);

		this.objectDataTransformer = objectDataTransformerEmbeddable;
	}

	private void setTransformerPropertyChanges(
			ObjectDataTransformer oldTransformer,
			ObjectDataTransformer newTransformer) {

		// Each map stays null when its transformer is null, so adding or removing a transformer is
		// compared against a null map.
		Map<String, Object> oldMap = null;
		Map<String, Object> newMap = null;

		if (oldTransformer != null) {
			oldMap = oldTransformer.toAuditMap();
		}

		if (newTransformer != null) {
			newMap = newTransformer.toAuditMap();
		}

		Collection<PropertyChangeEvent> events = AuditHelper
				.generatePropertyChangeEvents(newTransformer, oldMap, newMap);
		// Merged into the existing change list instead of fired as one event, so each transformer
		// setting appears as its own change.
		setPropertyChanges(AuditHelper.mergePropertyChangeEvents(
				getPropertyChanges(), events));
	}

	public int getPosition() {
		if (position == null) {
			return 0;
		}
		return position;
	}

	private void setPosition(int position) {
		// The old value may be null for a row loaded without a position.
		firePropertyChange("position", this.position, position);
		this.position = position;
	}

	/**
	 * Returns new entities in the order of the DTO array; none of them are persisted here.
	 */
	static Collection<MethodInvocationDataGathererConfigEntity> fromDTOs(
			MethodInvocationDataGathererConfig[] dtos,
			boolean failIfEmpty, EntityManager entityManager)
			throws IllegalObjectStateException {
		
		boolean empty = ArrayUtils.isEmpty(dtos);

		// A null array counts as empty. With null input and failIfEmpty true it throws; with false
		// it returns an empty collection.
		if (failIfEmpty && empty) {
			throw new IllegalArgumentException(
					"Method data transformers are not specified");
		}

		Set<String> uniqueNames = new HashSet<String>();
		Collection<MethodInvocationDataGathererConfigEntity> entities = new LinkedList<MethodInvocationDataGathererConfigEntity>();

		if (empty) {
			return entities;
		}

		for (MethodInvocationDataGathererConfig dto : dtos) {
			MethodInvocationDataGathererConfigEntity entity = new MethodInvocationDataGathererConfigEntity();

			// Each DTO is converted before its name is checked, so a conversion error is reported
			// ahead of a duplicate name.
			entity.fromDTO(dto, entityManager);

			// Example: names "a", "b", "a" fail on the third with "Method data transformer a is
			// already defined". Two null names also collide, because the set can hold null only
			// once.
			if (!uniqueNames.add(dto.getName())) {
				throw new IllegalArgumentException(
						"Method data transformer " + dto.getName()
								+ " is already defined");
			}

			entities.add(entity);
		}

		return entities;
	}
}
