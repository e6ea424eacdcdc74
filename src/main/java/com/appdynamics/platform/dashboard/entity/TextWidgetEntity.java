/*
 * Maps a text widget between its row and its DTO, storing the text, its alignment and a margin
 * alongside the shared widget columns. Incoming values are copied after the parent fills the
 * common fields, and outgoing ones after populate does the same.
 */
package com.appdynamics.platform.dashboard.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.customdashboard.TextAlign;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.TextWidget;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

@Entity
@DiscriminatorValue(value="LABEL")
@Table(name="text_widget")
public class TextWidgetEntity extends WidgetEntity<TextWidget>{

	@Column(name="text")
	private String text;
	
	/**
	 * Stored by enum constant name rather than ordinal, so reordering the TextAlign constants does
	 * not change what saved rows mean.
	 */
	@Column(name="text_align")
	@Enumerated(EnumType.STRING)
	private TextAlign textAlign;

	@Column(name="margin")
	private Integer margin;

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


	@Override
	protected void doFromDTO(TextWidget o, EntityManager entityManager,
			Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
		super.doFromDTO(o, entityManager, AppOrComponentEntityForBatchInsert);
		
		// Each value is copied as is, including null, so a DTO missing a field clears it on the
		// entity.
		this.text = o.getText();
		this.textAlign = o.getTextAlign();
		this.margin = o.getMargin();
		
	}


	@Override
	protected TextWidget doToDTO() {
		TextWidget t = new TextWidget();
		
		populate(t);
		
		t.setText(this.text);
		t.setTextAlign(this.textAlign);
		t.setMargin(this.margin);
		
		return t;
	}


}
