/*
 * Maps a pie chart widget between its persisted row and its DTO. On top of the shared widget
 * columns, it stores whether labels and percentage values are shown, and copies both flags in each
 * direction.
 */
package com.appdynamics.platform.dashboard.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.PieWidget;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Table;

@Entity
@DiscriminatorValue(value="PIE")
@Table(name="pie_widget")
public class PieWidgetEntity extends WidgetEntity<PieWidget>{

	@Column(name="show_labels")
	private Boolean showLabels;

	@Column(name="show_percent_values")
	private Boolean showPercentValues;


	public Boolean getShowLabels() {
		return showLabels;
	}

	public void setShowLabels(Boolean showLabels) {
		this.showLabels = showLabels;
	}

	public Boolean getShowPercentValues() {
		return showPercentValues;
	}

	public void setShowPercentValues(Boolean showPercentValues) {
		this.showPercentValues = showPercentValues;
	}

	@Override
	protected void doFromDTO(PieWidget o, EntityManager entityManager,
			Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
		// The parent conversion runs first so the shared widget fields are filled. Both flags are
		// then copied as they are, so the Boolean columns hold null when the DTO leaves a flag
		// unset.
		super.doFromDTO(o, entityManager, AppOrComponentEntityForBatchInsert);
		
		this.showLabels = o.getShowLabels();
		this.showPercentValues = o.getShowPercentValues();
	}

	@Override
	protected PieWidget doToDTO() {
		PieWidget p = new PieWidget();
		
		// Fills the common widget fields before the pie-specific flags are set on the new DTO.
		populate(p);
		p.setShowLabels(showLabels);
		p.setShowPercentValues(showPercentValues);
		
		return p;
	}

	

}
