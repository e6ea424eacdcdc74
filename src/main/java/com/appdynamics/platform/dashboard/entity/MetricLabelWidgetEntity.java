/*
 * Persists a metric label widget's text, alignment, margin and label-visibility flag in
 * label_widget. doFromDTO copies all four from the DTO after the base class handles the shared
 * widget state, and doToDTO writes them onto a new DTO after populate, so the four values make the
 * round trip as they are.
 */
package com.appdynamics.platform.dashboard.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.customdashboard.TextAlign;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.MetricLabelWidget;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

@Entity
@DiscriminatorValue("METRIC_LABEL")
@Table(name="label_widget")
public class MetricLabelWidgetEntity extends WidgetEntity<MetricLabelWidget> {

	@Column(name = "text")
	private String text;
	
	/**
	 * Stored by constant name, so renaming a TextAlign constant stops existing rows from mapping
	 * back to it.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name="text_align")
	private TextAlign textAlign;
	
	/**
	 * Boxed Integer, so a missing margin stays null through storage and back to the DTO instead of
	 * becoming 0.
	 */
	@Column(name = "margin")
	private Integer margin;
	
	/**
	 * The FALSE default covers only entities never filled from a DTO; doFromDTO overwrites it with
	 * the DTO's value.
	 */
	@Column(name = "show_label")
	private Boolean showLabel = Boolean.FALSE;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public TextAlign getTextAlign() {
		return textAlign;
	}

	public void setTextAlign(TextAlign textAlign) {
		this.textAlign = textAlign;
	}

	public Integer getMargin() {
		return margin;
	}

	public void setMargin(Integer margin) {
		this.margin = margin;
	}

	public Boolean getShowLabel() {
		return showLabel;
	}

	public void setShowLabel(Boolean showLabel) {
		this.showLabel = showLabel;
	}

	@Override
	protected void doFromDTO(MetricLabelWidget dto, EntityManager entityManager,
			Optional AppOrComponentEntityForBatchInsert)
			throws IllegalObjectStateException {
		super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);

		this.text = dto.getText();
		this.textAlign = dto.getTextAlign();
		this.margin = dto.getMargin();
		this.showLabel = dto.getShowLabel();
	}

	@Override
	protected MetricLabelWidget doToDTO() {
		MetricLabelWidget widget = new MetricLabelWidget();
		populate(widget);

		widget.setText(text);
		widget.setTextAlign(textAlign);
		widget.setMargin(margin);
		widget.setShowLabel(showLabel);

		return widget;
	}
}
