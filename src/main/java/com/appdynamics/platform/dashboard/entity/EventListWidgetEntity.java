/*
 * Maps an event list widget, stored as the "LIST" discriminator value with its own
 * event_list_widget table, and converts it to and from an EventListWidget DTO. It owns one
 * EventFilterEntity, which it rebuilds from the DTO's filter and converts back when it builds the
 * DTO.
 */
package com.appdynamics.platform.dashboard.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.EventListWidget;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@DiscriminatorValue("LIST")
@Table(name = "event_list_widget")
public class EventListWidgetEntity extends WidgetEntity<EventListWidget>
{
	/**
	 * Defaults to FALSE, while showSearchBox has no default and stays null until it is set.
	 */
	@Column(name = "use_timeline")
	private Boolean useTimeline = Boolean.FALSE;
	
	/**
	 * Loaded eagerly with the widget; cascade ALL and orphan removal tie the filter's lifecycle to
	 * this widget.
	 */
	@OneToOne(cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
	@JoinColumn(name = "event_filter_id")
	EventFilterEntity eventFilter;

	@Column(name = "show_search_box")
	private Boolean showSearchBox;

	public Boolean getUseTimeline() {
		return this.useTimeline;
	}

	public void setUseTimeline(Boolean useTimeline) {
		this.useTimeline = useTimeline;
	}

	public EventFilterEntity getEventFilter() {
		return eventFilter;
	}

	public void setEventFilter(EventFilterEntity eventFilter) {
		this.eventFilter = eventFilter;
	}

	public Boolean getShowSearchBox() {
		return showSearchBox;
	}

	public void setShowSearchBox(Boolean showSearchBox) {
		this.showSearchBox = showSearchBox;
	}

	@Override
	protected void doFromDTO(EventListWidget dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
			throws IllegalObjectStateException {
		// The inherited fields are read before the fields of this class.
		super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);

		EventStreamItemFilter eventStreamItemFilter = dto.getEventFilter();
		// A null DTO filter leaves the existing filter in place; a non-null one removes the old
		// filter with entityManager and replaces it with a newly built entity.
		if (eventStreamItemFilter != null) {
			if (this.eventFilter != null) {
				entityManager.remove(eventFilter);
			}
			EventFilterEntity eventFilterEntity = new EventFilterEntity();
			eventFilterEntity.doFromDTO(eventStreamItemFilter, entityManager, Optional.absent());
			this.eventFilter = eventFilterEntity;
		}
		// Both flags are copied as given, so a null in the DTO stores null.
		this.useTimeline = dto.getUseTimeline();
		this.showSearchBox = dto.getShowSearchBox();
	}

	@Override
	protected EventListWidget doToDTO() {
		EventListWidget widget = new EventListWidget();
		// populate is called on the new widget before the filter and flags of this class are set.
		populate(widget);
		// Without a filter, the widget's event filter is left unset.
		if (this.eventFilter != null) {
			EventStreamItemFilter eventStreamItemFilter = this.eventFilter.doToDTO();
			widget.setEventFilter(eventStreamItemFilter);
		}
		widget.setUseTimeline(this.useTimeline);
		widget.setShowSearchBox(this.showSearchBox);
		return widget;
	}
	

}
