/*
 * Embeddable group of three columns that is converted to and from a response-match-criteria DTO:
 * an expected status code, a require-content flag and an optional media type reference. doFromDTO
 * fills the fields and looks up the media type through the EntityManager, and doToDTO reverses
 * this. equalsDTO compares against a DTO without converting it, while equals and hashCode compare
 * the embedded fields and use the media type entity's own equals and hashCode.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.HttpRequestActionMediaType;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionResponseMatchCriteria;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Embeddable
public class HttpRequestActionResponseMatchCriteriaComponent extends AComponent<HttpRequestActionResponseMatchCriteria> {

    @Column(name = "status_code", nullable = false)
    private int statusCode;

    @Column(name = "require_content", nullable = false)
    private boolean requireContent;

    /**
     * Unlike the required content type on the payload entity, this reference may be null, and a
     * null round-trips as null through both DTO conversions.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "content_type_id", nullable = true)
    private HttpRequestActionMediaTypeEntity contentType;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isRequireContent() {
        return requireContent;
    }

    public void setRequireContent(boolean requireContent) {
        this.requireContent = requireContent;
    }

    public HttpRequestActionMediaTypeEntity getContentType() {
        return contentType;
    }

    /**
     * A null DTO clears the reference. A non-null DTO must name an existing media type id;
     * otherwise IllegalObjectStateException is thrown and the field keeps its old value.
     */
    private void setContentType(HttpRequestActionMediaType contentTypeDTO, EntityManager entityManager)
            throws IllegalObjectStateException {
        if (contentTypeDTO == null) {
            this.contentType = null;
        } else {
            HttpRequestActionMediaTypeEntity contentTypeEntity = entityManager
                    .find(HttpRequestActionMediaTypeEntity.class, contentTypeDTO.getId());
            if (contentTypeEntity == null) {
                throw new IllegalObjectStateException(
                        "HTTPRequestActionMediaTypeEntity with id " + contentTypeDTO.getId() + " does not exist.");
            }
            this.contentType = contentTypeEntity;
        }
    }

    @Override
    protected void doFromDTO(HttpRequestActionResponseMatchCriteria dto, EntityManager entityManager)
            throws IllegalObjectStateException {
        setStatusCode(dto.getStatusCode());
        setRequireContent(dto.isRequireContent());
        setContentType(dto.getContentType(), entityManager);
    }

    @Override
    protected HttpRequestActionResponseMatchCriteria doToDTO() {
        HttpRequestActionResponseMatchCriteria dto = new HttpRequestActionResponseMatchCriteria();

        dto.setStatusCode(getStatusCode());
        dto.setRequireContent(isRequireContent());
        dto.setContentType(getContentType() == null ? null : getContentType().toDTO());

        return dto;
    }

    /**
     * The media type check has three outcomes: both null matches, exactly one null does not, and
     * two non-null values defer to the entity's equalsDTO. Example: status 200 with requireContent
     * false and no media type on either side returns true.
     */
    @Override
    protected boolean equalsDTO(HttpRequestActionResponseMatchCriteria dto) {
        if (dto == null) {
            return false;
        }

        if (statusCode != dto.getStatusCode()) {
            return false;
        }
        if (requireContent != dto.isRequireContent()) {
            return false;
        }
        if (contentType != null ? (dto.getContentType() == null || !contentType.equalsDTO(dto.getContentType()))
                : dto.getContentType() != null) {
            return false;
        }

        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        HttpRequestActionResponseMatchCriteriaComponent that = (HttpRequestActionResponseMatchCriteriaComponent) o;

        if (statusCode != that.statusCode) {
            return false;
        }
        if (requireContent != that.requireContent) {
            return false;
        }
        if (contentType != null ? !contentType.equals(that.contentType) : that.contentType != null) {
            return false;
        }

        return true;
    }

    /**
     * Uses the 31-multiplier scheme over the same three fields that equals reads, so equal
     * components hash equally. Example: status 200, requireContent true and a null media type give
     * (200*31+1)*31 = 192231.
     */
    @Override
    public int hashCode() {
        int result = statusCode;
        result = 31 * result + (requireContent ? 1 : 0);
        result = 31 * result + (contentType != null ? contentType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the media type's name rather than the entity, and the text "null" when there is
        // none.
        return "statusCode:" + statusCode + " requireContent:" + requireContent + " contentType:" + (contentType == null ? "null" : contentType.getName());
    }
}
