/*
 * Maps a name and an optional value to columns and converts them to and from the NameValuePair
 * DTO. Helpers for subclasses sort pairs with nulls first, reject arrays that contain a pair with
 * a null name, and compare this pair with a DTO.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.Comparator;

import javax.persistence.Column;
import javax.persistence.EntityManager;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class ANameValuePairComponent
                             extends AComponent<NameValuePair> {

    /**
     * The name column is non-nullable and the value column is nullable, but neither the
     * constructors nor the setters check for null.
     */
    @Column(nullable = false)
    private String name;
    @Column(nullable = true)
    private String value;


    public ANameValuePairComponent() {
    }

    public ANameValuePairComponent(String name,
                                     String value) {
        this.name = name;
        this.value = value;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Both fields are copied as given, with no null checks, and the EntityManager is not used.
     */
    @Override
    public void doFromDTO(NameValuePair dto,
                          EntityManager em)
                                               throws IllegalObjectStateException {
        this.name = dto.getName();
        this.value = dto.getValue();
    }

    @Override
    public NameValuePair doToDTO() {
        NameValuePair nvp = new NameValuePair();
        nvp.setName(this.name);
        nvp.setValue(this.value);

        return nvp;
    }

    /**
     * Null pairs sort first, then pairs are ordered by name with null names first, and ties are
     * broken by value with null values first. E.g. (a,null) comes before (a,x), which comes before
     * (b,null).
     */
    protected static final Comparator<NameValuePair> NVP_COMPARATOR_NULL_FIRST_ASC = new Comparator<NameValuePair>() {
        @Override
        public int compare(NameValuePair nvp1,
                           NameValuePair nvp2) {
            int nameResult;
            // nameResult is assigned inside the chained conditional so the name comparison runs
            // once and is reused when it is non-zero.
            return nvp1 == null ? (nvp2 == null ? 0 : -1):    //both null
                    nvp2 == null ? 1:                           //1 is null
                    (nameResult = nvp1.getName() == null ? (nvp2.getName() == null? 0: -1):    //both nulls
                                 nvp2.getName() == null? 1:
                                 nvp1.getName().compareTo(nvp2.getName()))
                     != 0 ? nameResult:
                    nvp1.getValue() == null ? (nvp2.getValue() == null? 0: -1):
                    nvp2.getValue() == null? 1: nvp1.getValue().compareTo(nvp2.getValue());
        }
    };

    /**
     * Null elements of the array are skipped, but the array itself must not be null or the loop
     * throws.
     */
    protected static void assertNamesNotNull(String fieldName,
                                             NameValuePair[] dtos) {
        for (NameValuePair dto: dtos) {
            if (dto != null && dto.getName() == null) {
                throw new IllegalArgumentException(fieldName + " cannot have a null name");
            }
        }
    }

    /**
     * A null DTO is never equal. If this pair has a null name, it matches any DTO whose name is
     * also null. Otherwise the names must be equal, and the values must both be null or be equal.
     */
    @Override
    protected boolean equalsDTO(
                            NameValuePair dto) {
        if (dto == null) {
            return false;
        }

        if (this.getName() == null) {
            if (dto.getName() != null) {
                return false;
            }
        }
        else if (!this.getName().equals(dto.getName()) ||
                    (this.getValue() == null? dto.getValue() != null:
                    !this.getValue().equals(dto.getValue()))) {
            return false;
        }

        return true;
    }

}
