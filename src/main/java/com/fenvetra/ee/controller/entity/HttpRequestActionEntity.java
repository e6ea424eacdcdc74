/*
 * Persists an HTTP request action: a link to an HTTP request action plan and a sorted map of
 * custom name/value properties kept in a separate collection table. doFromDTO runs the base
 * conversion, then resolves the plan by id with an account check and replaces the custom
 * properties from name/value pairs. doToDTO copies the plan id and converts the map back to pairs.
 * Each setter reports its old and new value through firePropertyChange.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.ActionType;
import com.fenvetra.ee.controller.api.dto.HttpRequestAction;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.SortedMap;
import java.util.TreeMap;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;

@Entity
@DiscriminatorValue( "http_request_action" )
@Table( name = "http_request_action" )
@PrimaryKeyJoinColumn(name = "id")
@MappedEntityType(com.fenvetra.ee.controller.api.constants.EntityType.HTTP_REQUEST_ACTION)
public class HttpRequestActionEntity extends ActionEntity<HttpRequestAction> {
	private static final long serialVersionUID = 1L;

	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name="plan_id", nullable=false)
	private HttpRequestActionPlanEntity plan;

	/**
	 * Loaded eagerly with the action. Names use a binary collation, so names that differ only in
	 * case are distinct rows. Values are limited to 5000 characters, and neither column may be
	 * null.
	 */
	@ElementCollection(fetch=FetchType.EAGER)
	@CollectionTable(name="http_request_action_property", joinColumns=@JoinColumn(name="action_id", columnDefinition="integer", nullable=false))
	@ForeignKey(name="FK_http_request_action_property")
	@MapKeyColumn(name="name", length=255, nullable=false, columnDefinition="varchar(255) COLLATE utf8_bin")
	@Sort(type=SortType.NATURAL)
	@Column(name="value", length=5000, nullable=false, columnDefinition="varchar(5000)")
	private SortedMap<String, String> customProperties = new TreeMap<String, String>();

	public HttpRequestActionPlanEntity getPlan() {
		return plan;
	}

	public void setPlan(HttpRequestActionPlanEntity entity) {
		// The change event carries plan ids rather than plan objects, with null as the old id when
		// no plan was set yet.
		firePropertyChange("plan", plan == null ? null : plan.getId(), entity.getId());
		plan = entity;
	}

	/**
	 * A plan is accepted only if it exists and belongs to the account of this action's application
	 * or to the account named "system". E.g. an application in account 5 and a plan in account 7
	 * named system passes; account 7 under any other name throws IllegalObjectStateException.
	 */
	private void setPlan(long planId, EntityManager entityManager) throws IllegalObjectStateException {
		long accountId = getApplication().getAccount().getId();
		HttpRequestActionPlanEntity planEntity = entityManager.find(HttpRequestActionPlanEntity.class, planId);
		if (planEntity == null ) {
			throw new IllegalObjectStateException("HttpRequestActionPlanEntity with id " + planId + " does not exist.");
		}
		else if (accountId != planEntity.getAccount().getId() && ! planEntity.getAccount().getName().equals("system")) {
			throw new IllegalObjectStateException("HttpRequestActionPlanEntity with id " + planId +
							" is not in account: " + accountId);
		}
		else {
			setPlan(planEntity);
		}
	}

	public SortedMap<String, String> getCustomProperties() {
		return customProperties;
	}

	public void setCustomProperties(SortedMap<String, String> customProperties) {
		// The old contents are copied before clear() because the map is updated in place; without
		// the copy, the event's old and new values would be the same object.
		TreeMap<String, String> oldCustomProperties = new TreeMap<String, String>(this.customProperties);
		this.customProperties.clear();
		this.customProperties.putAll(customProperties);
		this.firePropertyChange("customProperties", oldCustomProperties, this.customProperties);
	}

   	/**
   	 * Simplifies setting custom properties directly from the DTOs
   	 * @param customPropertyNVPs
   	 */
	private void setCustomProperties(NameValuePair[] customPropertyNVPs) throws IllegalObjectStateException
	{
		TreeMap<String, String> oldCustomProperties = new TreeMap<String, String>(this.customProperties);
		NameValuePairComponentUtil.fromDTOs(customProperties, customPropertyNVPs);
		this.firePropertyChange("customProperties", oldCustomProperties, this.customProperties);

	}

	@Override
	protected void doFromDTO(HttpRequestAction dto, EntityManager entityManager, 
			Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
		// The base conversion comes first, since setPlan reads getApplication().getAccount() from
		// the base entity.
		super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
		setPlan(dto.getPlanId(), entityManager);
		setCustomProperties(dto.getCustomProperties());
	}

	@Override
	protected HttpRequestAction doToDTO() {
		HttpRequestAction dto = new HttpRequestAction();
		super.doToDTO(dto);
		dto.setPlanId(getPlan().getId());
		dto.setCustomProperties(NameValuePairComponentUtil.toDTOs(getCustomProperties()));
		return dto;
	}

	@Override
	public ActionType getActionType() {
		return ActionType.HTTP_REQUEST_ACTION;
	}
}
