/*
 * Persists an image widget's URL. doFromDTO copies it from the DTO after the base class runs, and
 * doToDTO writes it onto a new DTO after the inherited populate call.
 */
package com.appdynamics.platform.dashboard.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.ImageWidget;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Table;

@Entity
@DiscriminatorValue("IMAGE")
@Table(name="image_widget")
public class ImageWidgetEntity extends WidgetEntity<ImageWidget> {

	@Column(name = "image_url")
	private String imageURL;

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	@Override
	protected void doFromDTO(ImageWidget dto, EntityManager entityManager,
			Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
		super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);

		// Stored as given, including null; the URL is not checked or normalized here.
		imageURL = dto.getImageURL();
	}

	@Override
	protected ImageWidget doToDTO() {
		ImageWidget widget = new ImageWidget();
		// Shared widget fields are filled by populate before the image URL is added.
		populate(widget);

		widget.setImageURL(imageURL);

		return widget;
	}
}
