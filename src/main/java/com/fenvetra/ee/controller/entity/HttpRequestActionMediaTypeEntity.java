/*
 * Persists a media type for HTTP request actions. Its id is drawn from the shared sequence table,
 * and it adds no columns beyond those of the scoped config base. Both DTO directions delegate
 * entirely to the base: doFromDTO passes its arguments through, and doToDTO creates an empty DTO
 * for populate to fill.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionMediaType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

/**
 * With allocationSize 1 on the table generator, each inserted row takes its id through its own
 * read and update of the sequence table row named http_request_action_media_type.
 */
@Entity
@Table( name = "http_request_action_media_type" )
@MappedEntityType(com.fenvetra.ee.controller.api.constants.EntityType.HTTP_REQUEST_ACTION_MEDIA_TYPE_CONFIG)
public class HttpRequestActionMediaTypeEntity extends AScopedConfigEntity<HttpRequestActionMediaType> {
	private static final long serialVersionUID = 1L;

	// surrogate id of the media type
	@TableGenerator(name = "http_request_action_media_type", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "http_request_action_media_type", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "http_request_action_media_type")
	private Long id;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * For the media type convert the corresponding DTO to hibernate object
	 * 
	 * @param dto
	 * @param entityManager
	 * @throws com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException
	 */
	@Override
	protected void doFromDTO(HttpRequestActionMediaType dto, EntityManager entityManager, 
			Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
		super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
	}

	@Override
	protected HttpRequestActionMediaType doToDTO() {
		HttpRequestActionMediaType dto = new HttpRequestActionMediaType();
		super.populate(dto);
		return dto;
	}
}
