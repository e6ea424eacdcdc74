/*
 * Maps an iframe dashboard widget between its stored row and its DTO. doFromDTO copies the source
 * URL and sandbox flag in after the base class handles the shared widget state, and doToDTO copies
 * them onto a new DTO after the inherited populate step.
 */
package com.appdynamics.platform.dashboard.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.IFrameWidget;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Table;

@Entity
@DiscriminatorValue("IFRAME")
@Table(name="iframe_widget")
public class IFrameWidgetEntity extends WidgetEntity<IFrameWidget> {

	@Column(name = "source_url")
	private String sourceURL;
	
	/**
	 * Primitive column, so an entity that never had the flag set reads as false.
	 */
	@Column(name = "sandbox")
	private boolean sandbox;

	public String getSourceURL() {
		return sourceURL;
	}

	public void setSourceURL(String sourceURL) {
		this.sourceURL = sourceURL;
	}

	public boolean isSandbox() {
		return sandbox;
	}

	public void setSandbox(boolean sandbox) {
		this.sandbox = sandbox;
	}

	@Override
	protected void doFromDTO(IFrameWidget dto, EntityManager entityManager,
			Optional AppOrComponentEntityForBatchInsert)
			throws IllegalObjectStateException {
		super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);

		sourceURL = dto.getSourceURL();
		sandbox = dto.getSandbox();
	}

	@Override
	protected IFrameWidget doToDTO() {
		IFrameWidget widget = new IFrameWidget();
		// The inherited populate step runs on the fresh DTO before the iframe-specific fields are
		// set.
		populate(widget);

		widget.setSourceURL(sourceURL);
		widget.setSandbox(sandbox);

		return widget;
	}
}
