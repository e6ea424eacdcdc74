/*
 * JPA entity for one error redirect page, made of a required name, an embedded string match and a
 * disable flag. doFromDTO copies the three values from the DTO. It then replaces the recorded
 * property changes with this entity's own events plus a single event wrapping the embeddable's
 * changes. doToDTO copies the values back, including the id.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.ErrorRedirectPage;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.StringUtils;

@Entity
@Table(name = "error_redirect_page")
public class ErrorRedirectPageEntity extends APropertyChangeAuditingEntity<ErrorRedirectPage> {
	
	/**
	 * Same table-generator scheme as the other entities, using its own error_redirect_page row in
	 * the "sequence" table.
	 */
	@TableGenerator(name = "error_redirect_page", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "error_redirect_page", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "error_redirect_page")
	private Long id;
	
	@Column(nullable = false)
	private String name;
	
	/**
	 * Embedded, so the match is stored in columns of error_redirect_page. setMatch replaces it as
	 * a whole rather than updating it in place.
	 */
	@Embedded
	private StringMatchEmbeddable stringMatch;
	
	@Column(nullable = false)
	private boolean disable;
	
	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	private void setName(String name) {
		// Null, empty and whitespace-only names are all rejected before any change event fires.
		if (StringUtils.isBlank(name)) {
			throw new IllegalArgumentException("Name is not specified for error redirect page");
		}
		
		firePropertyChange("name", this.name, name);
		this.name = name;
	}
	
	public boolean isDisable() {
		return disable;
	}

	private void setDisable(boolean disable) {
		firePropertyChange("disable", this.disable, disable);
		this.disable = disable;
	}

	public StringMatch getMatch(){
		// Throws NullPointerException if no match has been set yet, since stringMatch starts null.
		return stringMatch.getMatch();
	}

	private void setMatch(StringMatch match) {
		// Fires no event itself; the new embeddable's own changes are collected later by
		// getStringMatchEmbeddableChanges.
		StringMatchEmbeddable stringMatchEmbeddable = new StringMatchEmbeddable();
		stringMatchEmbeddable.setMatch(match);
		this.stringMatch = stringMatchEmbeddable;
	}

	@Override
	protected void doFromDTO(ErrorRedirectPage dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
		// The name goes first, so a blank name aborts before the match or flag changes.
		setName(dto.getName());
		setMatch(dto.getMatch());
		setDisable(dto.isDisable());
		setAllPropertyChanges();
	}

	/**
	 * Replaces the stored change list with this entity's events plus the wrapped embeddable
	 * events. It needs setMatch to have run, or stringMatch is null.
	 */
	private void setAllPropertyChanges() {
		Collection<PropertyChangeEvent> errorConfigChanges = new ArrayList<>();

		errorConfigChanges.addAll(getCurrentEntityChanges());
		errorConfigChanges.addAll(getStringMatchEmbeddableChanges());
		setPropertyChanges(errorConfigChanges);
	}

	private Collection<PropertyChangeEvent> getCurrentEntityChanges() {
		return getPropertyChanges();
	}

	private Collection<PropertyChangeEvent> getStringMatchEmbeddableChanges() {
		Collection<PropertyChangeEvent> stringMatchChanges = new ArrayList<>();
		stringMatchChanges.addAll(stringMatch.getPropertyChanges());

		Collection<PropertyChangeEvent> changesToAudit = new ArrayList<>();
		// Groups all embeddable changes into one event named "StringMatchEmbeddable", with a null
		// old value and the change list as the new value.
		changesToAudit.add(new PropertyChangeEvent(this, "StringMatchEmbeddable", null, stringMatchChanges));
		return changesToAudit;
	}

	@Override
	protected ErrorRedirectPage doToDTO() {
		ErrorRedirectPage dto = new ErrorRedirectPage();
		dto.setId(id);
		dto.setName(getName());
		dto.setMatch(getMatch());
		dto.setDisable(isDisable());
		
		return dto;
	}
	
}
