/*
 * A policy match criterion for JMX metrics, stored in its own table and joined to the parent table
 * by id. It keeps a type name, a metric path prefix, and owned node and JMX match criteria.
 * doFromDTO runs the superclass first, then sets the type, the components when ids are given, both
 * nested criteria and the prefix, and populate copies these back into a DTO. The type is stored as
 * a string and turned back into the enum with Enums.getIfPresent, so a stored string that names no
 * constant reads back as absent or null.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.JMXAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.policies.JMXAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.JMXMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.NodeMatchCriteria;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

@Entity
@DiscriminatorValue("jmx_affected_match_criteria")
@Table(name = "jmx_affected_match_criteria")
@PrimaryKeyJoinColumn(name = "id")
public class JMXAffectedMatchCriteriaEntity extends APolicyAffectedMatchCriteriaEntity<JMXAffectedEntityMatchCriteria> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * It holds the DTO enum's toString value, which getType and populate read back by constant
	 * name.
	 */
	@Column(name = "type", nullable = false)
	private String type;
	
	@Column(name = "metric_path", nullable = false)
	private String metricPathPrefix;
	
	@OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	@JoinColumn(name = "node_match_criteria_id")
	private NodeMatchCriteriaEntity nodeMatchCriteria;
	
	@OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	@JoinColumn(name = "jmx_match_criteria_id")
	private JMXMatchCriteriaEntity jmxMatchCriteria;
	
	/**
	 * It returns absent rather than throwing when the stored string matches no
	 * JMXAffectedEntityMatchCriteriaType constant.
	 */
	public Optional<JMXAffectedEntityMatchCriteriaType> getType() {
		return Enums.getIfPresent(JMXAffectedEntityMatchCriteriaType.class, type);
	}
	
	public NodeMatchCriteriaEntity getNodeMatchCriteria() {
		return nodeMatchCriteria;
	}
	
	public JMXMatchCriteriaEntity getJmxMatchCriteria() {
		return jmxMatchCriteria;
	}

	@Override
	protected void populate(JMXAffectedEntityMatchCriteria dto) {
		// The superclass fills its shared fields first, and the lines below then overwrite the id
		// and add the JMX-specific values.
		super.populate(dto);
		dto.setId(getId());
		dto.setType(Enums.getIfPresent(JMXAffectedEntityMatchCriteriaType.class, type).orNull());
		// A missing nested criterion leaves that DTO field untouched instead of setting it to
		// null.
		if(nodeMatchCriteria != null) {
			dto.setNodeMatchCriteria(nodeMatchCriteria.doToDTO());
		}
		if(jmxMatchCriteria != null) {
			dto.setJmxMatchCriteria(jmxMatchCriteria.doToDTO());
		}
		dto.setComponentIds(AEntity.getIds(getComponents()));
		dto.setMetricPathPrefix(metricPathPrefix);
	}
	
	@Override
	protected void doFromDTO( JMXAffectedEntityMatchCriteria dto, EntityManager entityManager,  Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
		super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
		setType(dto.getType().toString());
		// A null id array keeps the existing components; an empty array is passed on to
		// setComponents.
		if(dto.getComponentIds() != null) {
			setComponents(entityManager, dto.getComponentIds());
		}
		setNodeMatchCriteria(dto.getNodeMatchCriteria(), entityManager);
		setJmxMatchCriteria(dto.getJmxMatchCriteria(), entityManager);
		setMetricPathPrefix(dto.getMetricPathPrefix());
	}

	/**
	 * Both nested criteria are required, and a new entity is built from the DTO on each call, so
	 * the previous one is replaced.
	 */
	private void setNodeMatchCriteria(NodeMatchCriteria nmc, EntityManager entityManager) throws IllegalObjectStateException {
		if( nmc == null ) {
			throw new IllegalObjectStateException("NodeMatchCriteriaEntity cannot be null");
		}
		NodeMatchCriteriaEntity entity = new NodeMatchCriteriaEntity();
		// The application is assigned before fromDTO so the node criteria conversion can use it.
		entity.setApplication(getApplication());
		entity.fromDTO(nmc, entityManager);
		setNodeMatchCriteria(entity);
	}

	private void setJmxMatchCriteria(JMXMatchCriteria jmc, EntityManager entityManager) throws IllegalObjectStateException {
		if( jmc == null ) {
			throw new IllegalObjectStateException("JmxMatchCriteriaEntity cannot be null");
		}
		JMXMatchCriteriaEntity entity = new JMXMatchCriteriaEntity();
		entity.fromDTO(jmc, entityManager);
		setJmxMatchCriteria(entity);
	}

	public void setType(String type) {
		if(type == null) {
			throw new IllegalArgumentException("Jmx match criteria type is not specified");
		}
		// The event fires before assignment so that it reports the old type.
		firePropertyChange("type", this.type, type);
		this.type = type;
	}
	
	public void setNodeMatchCriteria(NodeMatchCriteriaEntity matchCriteria) {
		// The old value is always reported as null, while the new one is the nested entity's own
		// property-change set.
		firePropertyChange("nodeMatchCriteria", null, matchCriteria.getPropertyChanges());
		this.nodeMatchCriteria = matchCriteria;
	}
	
	public void setJmxMatchCriteria(JMXMatchCriteriaEntity matchCriteria) {
		firePropertyChange("jmxMatchCriteria", null, matchCriteria.getPropertyChanges());
		this.jmxMatchCriteria = matchCriteria;
	}
	public String getMetricPathPrefix() {
		return metricPathPrefix;
	}

	public void setMetricPathPrefix(String metricPathPrefix) {
		if(metricPathPrefix == null) {
			throw new IllegalArgumentException("jmx metric path prefix is not specified");
		}
		firePropertyChange("metricPathPrefix", this.metricPathPrefix, metricPathPrefix);
		this.metricPathPrefix = metricPathPrefix;
	}
}
