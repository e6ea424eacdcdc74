/*
 * JPA entity, a joined subclass keyed by id, for a policy criterion that picks which errors a
 * policy affects. The type is stored as an enum constant name. After the superclass fills common
 * fields, doFromDTO sets the type and then fills only the field that type uses. CUSTOM fills a
 * string match, SPECIFIC a validated list of error entities, and ERRORS_OF_SPECIFIC_TIERS the
 * components; ALL fills nothing more. populate writes every field back to the DTO.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.controller.audit.AuditLogHelper;
import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.ErrorsAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.policies.ErrorsAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import org.apache.commons.lang.ArrayUtils;

@Entity
@DiscriminatorValue("errors_affected_match_criteria")
@Table(name = "errors_affected_match_criteria")
@PrimaryKeyJoinColumn(name = "id")
public class ErrorsAffectedMatchCriteriaEntity extends APolicyAffectedMatchCriteriaEntity<ErrorsAffectedEntityMatchCriteria> {
	
	/**
	 * No cascade, so the referenced diagnostic entities are neither persisted nor deleted through
	 * this field; only the mapping rows link them.
	 */
	@ManyToMany
	@JoinTable(
	name = "errors_affected_match_criteria_error_mapping", joinColumns = { @JoinColumn(name = "errors_affected_match_criteria_id") }, 
	inverseJoinColumns = { @JoinColumn(name = "error_id") })
	private Collection<ApplicationDiagnosticDataEntity> errors = new ArrayList<>();
	
	@Embedded
	private StringMatchEmbeddable stringMatch;
	
	@Column(name = "type", nullable = false)
	private String type;
	
	public void setType(String type) {
		
		// Only null is rejected here; the string is not checked against the enum.
		if (type == null) {
			throw new IllegalArgumentException("Error match criteria type is not specified");
		}
		
		firePropertyChange("type", this.type, type);
		this.type = type;
	}
	
	public void setErrors(Collection<ApplicationDiagnosticDataEntity> errors) {
		
		// The audit event compares error names, not ids. The argument must be non-null because it
		// is streamed, and the collection itself is stored, not copied.
		List<String> oldErrors = this.errors.stream().map(AConfigEntity::getName).collect(Collectors.toList());
		List<String> newErrors = errors.stream().map(AConfigEntity::getName).collect(Collectors.toList());
		
		firePropertyChange("errors", 
				AuditLogHelper.convertCollectionToArray(oldErrors), 
				AuditLogHelper.convertCollectionToArray(newErrors));
		this.errors = errors;
	}
	
	public void setStringMatch(StringMatchEmbeddable stringMatch) {
		this.stringMatch = stringMatch;
	}
	
	/**
	 * Each id must resolve to an entity of ERROR type belonging to this criterion's application.
	 * For ids {5, 9} where 9 belongs to another application, it throws on 9, and nothing is
	 * assigned because setErrors runs only after the loop. A null or empty array sets an empty
	 * list.
	 */
	private void setErrors(long[] errorIds, EntityManager entityManager) {
		
		List<ApplicationDiagnosticDataEntity> newErrors = new ArrayList<>();
		
		if (! ArrayUtils.isEmpty(errorIds)) {
			for (long errorId : errorIds) {
				ApplicationDiagnosticDataEntity entity = entityManager.find(ApplicationDiagnosticDataEntity.class, errorId);
				
				if (entity == null || entity.getDiagnosticType() != ApplicationDiagnosticDataType.ERROR || 
						! entity.getApplication(entityManager).equals(getApplication())) {
					throw new IllegalArgumentException("Invalid Error id:" + errorId + " is specified");
				}
				
				newErrors.add(entity);
			}
		}
		
		setErrors(newErrors);
	}
	
	//the string match only applies to the CUSTOM type; for any other type it is cleared
	private void setStringMatch(StringMatch stringMatch) throws IllegalObjectStateException {
		// Reference comparison is enough for enum constants. It relies on setType having already
		// run, so getType reflects the new type.
		if (getType().orNull() != ErrorsAffectedEntityMatchCriteriaType.CUSTOM) {
			this.stringMatch = null;
			return;
		}
		
		if (stringMatch == null) {
			throw new IllegalArgumentException("Error match criteria string match is not specified");
		}
		
		this.stringMatch = new StringMatchEmbeddable();
		this.stringMatch.setMatch(stringMatch);
		// Old value null, new value the new embeddable's change list.
		firePropertyChange("stringMatch", null, this.stringMatch.getPropertyChanges());
	}
	
	@Override
	protected void populate(ErrorsAffectedEntityMatchCriteria dto) {
		
		super.populate(dto);
		
		dto.setId(getId());
		// Enums.getIfPresent turns an unrecognised stored string into a null type instead of
		// throwing.
		dto.setType(Enums.getIfPresent(ErrorsAffectedEntityMatchCriteriaType.class, type).orNull());
		// Non-CUSTOM criteria have no string match, so null is passed through.
		dto.setNameMatchCriteria(stringMatch == null ? null : stringMatch.getMatch());
		dto.setComponentIds(AEntity.getIds(getComponents()));
		dto.setErrorIds(AEntity.getIds(errors));
	}

	@Override
	protected void doFromDTO(ErrorsAffectedEntityMatchCriteria dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
		
		super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
		// Set before the switch so setStringMatch's type check sees the new type.
		setType(dto.getType().toString());
		
		// Only the field for the chosen type is written; fields used by other types keep whatever
		// they held before.
		switch (dto.getType()) {
		case ALL:
			break;
		case CUSTOM:
			setStringMatch(dto.getNameMatchCriteria());
			break;
		case SPECIFIC:
			setErrors(dto.getErrorIds(), entityManager);
			break;
		case ERRORS_OF_SPECIFIC_TIERS:
			setComponents(entityManager, dto.getComponentIds());
			break;
		default:
			// Reached only for enum constants that have no case above.
			throw new IllegalArgumentException("ID000185 Unknown Errors match criteria type sent");
		}
	}
	
	public Collection<ApplicationDiagnosticDataEntity> getErrors() {
		return errors;
	}
	
	public StringMatchEmbeddable getStringMatch() {
		return stringMatch;
	}
	
	public Optional<ErrorsAffectedEntityMatchCriteriaType> getType() {
		// Returns an absent Optional when the stored string names no constant.
		return Enums.getIfPresent(ErrorsAffectedEntityMatchCriteriaType.class, type);
	}
}
