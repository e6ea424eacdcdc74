/*
 * Maps a status light widget, which shows the state of one health rule, between its row and its
 * DTO. The rule is held as a lazily loaded reference to the policy entity found by the DTO's
 * health rule id. On the way out, that policy yields both the health rule id and the id of its
 * application.
 */
package com.appdynamics.platform.dashboard.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.StatusLightWidget;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.PolicyEntity;

import java.util.logging.Logger;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@DiscriminatorValue(value="STATUS_LIGHT")
@Table(name="status_light_widget")
public class StatusLightWidgetEntity extends WidgetEntity<StatusLightWidget>{
	private static final Logger logger = Logger.getLogger(StatusLightWidgetEntity.class.getName());

	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name="policy_id")
	private PolicyEntity policy;

	@Column(name="inner_radius")
	private int innerRadius;
	

	public PolicyEntity getPolicy() {
		return policy;
	}

	public void setPolicy(PolicyEntity policy) {
		this.policy = policy;
	}

	public int getInnerRadius() {
		return innerRadius;
	}

	public void setInnerRadius(int innerRadius) {
		this.innerRadius = innerRadius;
	}

	@Override
	protected void doFromDTO(StatusLightWidget o, EntityManager em,
			Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
		super.doFromDTO(o, em, AppOrComponentEntityForBatchInsert);
		// em.find returns null when no policy has that id, which leads to the warning below rather
		// than an exception.
		PolicyEntity tmpPolicy = em.find(PolicyEntity.class, o.getHealthRuleId());
		if(tmpPolicy == null){
		    // a missing health rule is only logged; the widget keeps no policy
		    logger.warning("Health rule " + o.getHealthRuleId() + " no longer exists. It will be dropped from the status light widget "
		            + this.getGuid());
		}
		// Assigned even when null, so a policy that was linked before is cleared once its rule no
		// longer exists.
		policy = tmpPolicy;
		innerRadius = o.getInnerRadius();
		
	}

	@Override
	protected StatusLightWidget doToDTO() {
		StatusLightWidget w = new StatusLightWidget();
		super.populate(w);
		
		// Without a policy, the health rule and application ids are left unset on the DTO. With
		// one, reading its application may trigger loading of the lazy policy reference.
		if(policy!=null){
			w.setHealthRuleId(policy.getId());
			w.setApplicationId(policy.getApplication().getId());
		}
		
		w.setInnerRadius(innerRadius);
		
		
		return w;
	}

}
