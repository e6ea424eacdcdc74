/*
 * Stores an issue tracking widget as an issue id, a filter id and three string lists, with each
 * list in its own collection table keyed by the widget id. doFromDTO turns the DTO's arrays into
 * lists and doToDTO turns them back into arrays, each after the base class handles the shared
 * widget state. A null array or list is skipped in both directions rather than cleared.
 */
package com.appdynamics.platform.dashboard.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.IssueTrackingWidget;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.Arrays;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

@Entity
@DiscriminatorValue("ISSUE_TRACKING")
@Table(name="issue_tracking_widget")
public class IssueTrackingWidgetEntity extends WidgetEntity<IssueTrackingWidget> {
	/**
	 * Primitive ids default to 0 when never set, and both are copied unconditionally in each
	 * direction.
	 */
	@Column(name = "issue_id")
	private long issueId;

	@Column(name = "filter_id")
	private long filterId;

	/**
	 * Each string becomes a row in the named table, joined back by issue_tracking_widget_id; the
	 * people and date lists follow the same pattern with their own tables.
	 */
	@ElementCollection
	@CollectionTable(name="issue_tracking_widget_detail_fields",
			joinColumns = @JoinColumn(name="issue_tracking_widget_id"))
	@Column(name="field_value")
	private List<String> detailFields;
	
	@ElementCollection
	@CollectionTable(name="issue_tracking_widget_people_fields",
			joinColumns = @JoinColumn(name="issue_tracking_widget_id"))
	@Column(name="field_value")
	private List<String> peopleFields;
	
	@ElementCollection
	@CollectionTable(name="issue_tracking_widget_date_fields",
			joinColumns = @JoinColumn(name="issue_tracking_widget_id"))
	@Column(name="field_value")
	private List<String> dateFields;

	public long getIssueId() {
		return issueId;
	}

	public void setIssueId(long issueId) {
		this.issueId = issueId;
	}

	public long getFilterId() {
		return filterId;
	}

	public void setFilterId(long filterId) {
		this.filterId = filterId;
	}

	public List<String> getDetailFields() {
		return detailFields;
	}

	public void setDetailFields(List<String> detailFields) {
		this.detailFields = detailFields;
	}

	public List<String> getPeopleFields() {
		return peopleFields;
	}

	public void setPeopleFields(List<String> peopleFields) {
		this.peopleFields = peopleFields;
	}

	public List<String> getDateFields() {
		return dateFields;
	}

	public void setDateFields(List<String> dateFields) {
		this.dateFields = dateFields;
	}

	@Override
	protected void doFromDTO(IssueTrackingWidget dto, EntityManager entityManager,
			Optional AppOrComponentEntityForBatchInsert)
			throws IllegalObjectStateException {
		super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);

		issueId = dto.getIssueId();
		filterId = dto.getFilterId();
		// A null DTO array leaves the current list in place, so an update that omits a field keeps
		// the stored values. Arrays.asList returns a fixed-size view over the DTO's array, so
		// adding to or removing from it later throws UnsupportedOperationException.
		if (dto.getDetailFields() != null) {
			detailFields = Arrays.asList(dto.getDetailFields());
		}
		if (dto.getDateFields() != null) {
			dateFields = Arrays.asList(dto.getDateFields());
		}
		if (dto.getPeopleFields() != null) {
			peopleFields = Arrays.asList(dto.getPeopleFields());
		}
	}

	@Override
	protected IssueTrackingWidget doToDTO() {
		IssueTrackingWidget widget = new IssueTrackingWidget();
		populate(widget);

		widget.setIssueId(issueId);
		widget.setFilterId(filterId);
		// With no stored list, the DTO field keeps whatever value a new IssueTrackingWidget starts
		// with; toArray with an empty argument allocates a String[] of the list's size.
		if (detailFields != null) {
			widget.setDetailFields(detailFields.toArray(new String[] {}));
		}
		if (dateFields != null) {
			widget.setDateFields(dateFields.toArray(new String[] {}));
		}
		if (peopleFields != null) {
			widget.setPeopleFields(peopleFields.toArray(new String[] {}));
		}

		return widget;
	}
}
