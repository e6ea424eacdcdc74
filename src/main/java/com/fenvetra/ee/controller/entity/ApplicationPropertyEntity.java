/*
 * Maps one named property value of an application, keyed by the composite PropertyId of
 * application id and property name. The application association shares the application_id column
 * but is read-only; the key's applicationId field writes that column. Entity equality and hash use
 * both the key and the value.
 */
package com.fenvetra.ee.controller.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "application_property")
public class ApplicationPropertyEntity {

	@EmbeddedId
	private PropertyId propertyId;

	@Column(name = "value")
	private String value;

	/**
	 * Marked insertable and updatable false, so assigning this field never changes application_id;
	 * set PropertyId.applicationId instead.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "application_id", nullable = false, insertable = false, updatable = false)
	ApplicationEntity application;

    public ApplicationPropertyEntity() {
    }

    /**
     * The value stays null until setValue is called.
     */
    public ApplicationPropertyEntity(long applicationId, String name) {
        this.propertyId = new PropertyId(applicationId, name);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Requires propertyId to be set; an instance made with the no-argument constructor and no key
     * throws NullPointerException here.
     */
    public String getName() {
        return propertyId.propertyName;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ApplicationPropertyEntity)) {
            return false;
        }
        final ApplicationPropertyEntity other = (ApplicationPropertyEntity) obj;
        // Two entities with the same key but different values are not equal.
        return Objects.equals(this.propertyId, other.propertyId) && Objects.equals(this.value, other.value);
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Combines the same two fields that equals compares, with a null field contributing 0.
        result = 37 * result + (propertyId == null ? 0 : propertyId.hashCode());
        result = 37 * result + (value == null ? 0 : value.hashCode());
        return result;
    }

    @Embeddable
    public static class PropertyId implements Serializable {

        @Column(name = "application_id", nullable = false)
        private long applicationId;

        @Column(name = "name", nullable = false)
        private String propertyName;

        public PropertyId() {
        }

        public PropertyId(long applicationId, String name) {
            this.applicationId = applicationId;
            this.propertyName = name;
        }

        public long getApplicationId() {
            return applicationId;
        }

        public void setApplicationId(long applicationId) {
            this.applicationId = applicationId;
        }

        public String getPropertyName() {
            return propertyName;
        }

        public void setPropertyName(String propertyName) {
            this.propertyName = propertyName;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof PropertyId)) {
                return false;
            }
            final PropertyId other = (PropertyId) obj;
            return (this.applicationId == other.applicationId)
                    && Objects.equals(this.propertyName, other.propertyName);
        }

        @Override
        public int hashCode() {
            int result = 17;
            // The int cast keeps only the low 32 bits, so ids 1 and 4294967297 hash alike; equals
            // still tells them apart.
            result = 37 * result + (int)applicationId;
            result = 37 * result + (propertyName == null ? 0 : propertyName.hashCode());
            return result;
        }
    }
}
