/*
 * Persists the body of an HTTP request action. It holds a media type found by id, a charset stored
 * as the enum's name, sorted form fields kept in their own collection table, and a large text
 * payload. doFromDTO copies a DTO into the entity through setters that each pass the old and new
 * value to firePropertyChange before assigning, so every inbound change goes through the auditing
 * base class. doToDTO builds the reverse DTO, including id and version, and converts the media
 * type and form data back to their DTO forms.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionCharset;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionMediaType;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionPayload;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.SortedMap;
import java.util.TreeMap;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;

@Entity
@Table(name = "http_request_action_payload")
public class HttpRequestActionPayloadEntity extends
        APropertyChangeAuditingEntity<HttpRequestActionPayload> {

    private static final long serialVersionUID = 1L;

    /**
     * Ids come from the http_request_action_payload row of the shared sequence table, and
     * allocationSize 1 advances that row by one for each new id.
     */
    @TableGenerator(name = "http_request_action_payload", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "http_request_action_payload", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "http_request_action_payload")
    private Long id;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "content_type_id", nullable = false)
    private HttpRequestActionMediaTypeEntity contentType;

    @Enumerated(EnumType.STRING)
    @Column(name = "charset", nullable = false)
    private HttpRequestActionCharset charset;

    /**
     * Form fields live in a separate table keyed by payload_id. The utf8_bin collation on name
     * compares names by their bytes, so names that differ only in case are distinct keys. Each
     * value holds up to 5000 characters.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "http_request_action_payload_form_data", joinColumns = @JoinColumn(name = "payload_id", columnDefinition = "integer", nullable = false))
    @ForeignKey(name = "FK_http_request_action_payload_form_data")
    @MapKeyColumn(name = "name", length = 255, nullable = false, columnDefinition = "varchar(255) COLLATE utf8_bin")
    @Sort(type = SortType.NATURAL)
    @Column(name = "value", length = 5000, nullable = false, columnDefinition = "varchar(5000)")
    private SortedMap<String, String> formData = new TreeMap<String, String>();

    @Lob
    @Column(name = "payload", nullable = false)
    private String payload;

    public HttpRequestActionPayloadEntity() {
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public HttpRequestActionMediaTypeEntity getContentType() {
        return contentType;
    }

    /**
     * The DTO's media type id is turned into a managed entity instead of using the DTO directly.
     * An unknown id throws IllegalObjectStateException before the field or any change event is
     * touched. The event carries media type names rather than entities, with a null old name on
     * first assignment.
     */
    private void setContentType(HttpRequestActionMediaType contentTypeDTO, EntityManager entityManager)
            throws IllegalObjectStateException {
        HttpRequestActionMediaTypeEntity contentTypeEntity = entityManager
                .find(HttpRequestActionMediaTypeEntity.class, contentTypeDTO.getId());
        if (contentTypeEntity == null) {
            throw new IllegalObjectStateException(
                    "HTTPRequestActionMediaTypeEntity with id " + contentTypeDTO.getId() + " does not exist.");
        }
        firePropertyChange("contentType", this.contentType == null ? null : this.contentType.getName(),
                contentTypeEntity.getName());
        this.contentType = contentTypeEntity;
    }

    public HttpRequestActionCharset getCharset() {
        return charset;
    }

    public void setCharset(HttpRequestActionCharset charset) {
        firePropertyChange("charset", this.charset, charset);
        this.charset = charset;
    }

    /**
     * The live map is returned, not a copy, so edits made through it do not raise the change event
     * that setFormData raises.
     */
    public SortedMap<String, String> getFormData() {
        return formData;
    }

    private void setFormData(NameValuePair[] formDataNVPs) throws IllegalObjectStateException {
        // fromDTOs is handed formData itself and its result is not assigned, so the map is filled
        // in place. Copying it first keeps a distinct old value for the event; without the copy,
        // old and new would be the same map.
        TreeMap<String, String> oldFormData = new TreeMap<String, String>(formData);
        NameValuePairComponentUtil.fromDTOs(formData, formDataNVPs);
        firePropertyChange("formData", oldFormData, formData);
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        firePropertyChange("payload", this.payload, payload);
        this.payload = payload;
    }

    /**
     * contentType is resolved first, so a missing media type aborts the conversion before charset,
     * form data or payload change.
     */
    @Override
    protected void doFromDTO(HttpRequestActionPayload dto, EntityManager entityManager,
            Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException {
        setContentType(dto.getContentType(), entityManager);
        setCharset(dto.getCharset());
        setFormData(dto.getFormData());
        setPayload(dto.getPayload());
    }

    @Override
    protected HttpRequestActionPayload doToDTO() {
        HttpRequestActionPayload dto = new HttpRequestActionPayload();
        dto.setId(getId());
        dto.setVersion(getVersion());
        // contentType is mapped as non-nullable, so a persisted payload always has one to convert.
        dto.setContentType(getContentType().toDTO());
        dto.setCharset(getCharset());
        dto.setFormData(NameValuePairComponentUtil.toDTOs(getFormData()));
        dto.setPayload(getPayload());

        return dto;
    }
}
