/*
 * Builds the DTO for a streaming graph widget from the graph fields inherited from
 * GraphWidgetEntity; only the outbound conversion is defined here.
 */
package com.appdynamics.platform.dashboard.entity;

import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.StreamingGraphWidget;
import com.fenvetra.ee.controller.api.dto.dashboard.StaticThreshold;
import com.fenvetra.ee.controller.entity.StaticThresholdComponent;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@DiscriminatorValue(value="STREAMING_GRAPH")
@Table(name="streaming_graph_widget")
public class StreamingGraphWidgetEntity extends GraphWidgetEntity{
	
	@Override
	protected StreamingGraphWidget doToDTO() {
		StreamingGraphWidget dto = new StreamingGraphWidget();
		super.populate(dto);
		
		// The event filter is converted only when one is stored, so a widget without a filter
		// leaves the DTO's filter unset.
		if(eventFilter != null){
			EventStreamItemFilter eventStreamItemFilter = eventFilter.doToDTO();
			dto.setEventFilter(eventStreamItemFilter);
		}
		dto.setHideHorizontalAxis(hideHorizontalAxis);
		dto.setHorizontalAxisLabel(horizontalAxisLabel);
		dto.setVerticalAxisLabel(verticalAxisLabel);
		dto.setAxisType(axisType);
		dto.setStackMode(stackMode);
		dto.setCustomVerticalAxisMin(customVerticalAxisMin);
		dto.setCustomVerticalAxisMax(customVerticalAxisMax);
		dto.setMultipleYAxis(multipleYAxis);
		dto.setInterpolateDataGaps(interpolateDataGaps);
		dto.setShowAllTooltips(showAllTooltips);
		dto.setShowEvents(showEvents);
		
		// When the threshold collection is empty, the DTO's static thresholds keep whatever a new
		// StreamingGraphWidget holds. Otherwise each threshold component is converted in
		// collection order; for example, two stored thresholds give a two-element list.
		if (!staticThresholds.isEmpty()) {
			List<StaticThreshold> l = new ArrayList<StaticThreshold>();

			for (StaticThresholdComponent staticThresholdComponent : staticThresholds) {
				l.add(staticThresholdComponent.toDTO());
			}
			dto.setStaticThresholds(l);
		}

		return dto;
	}
}
