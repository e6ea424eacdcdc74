/*
 * Holds the sharing state of a dashboard as a row with a generated id, a security token and a
 * revoked flag, and converts it to and from its DTO. New instances come from newInstance, which
 * assigns a random token. Every path that sets the token, including doFromDTO, goes through
 * setSecurityToken and so rejects blank values.
 */
package com.appdynamics.platform.dashboard.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.SharedEntityState;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.AEntity;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.StringUtils;

/**
 * Entity object that represents when a dashboard is shared
 * Includes authorization and revocation fields for shared dashboards
 *
 */

@Entity
@Table(name = "shared_entity_state")
public class SharedEntityStateEntity extends AEntity<com.fenvetra.ee.controller.api.dto.SharedEntityState> {


    private static final long serialVersionUID = 1L;

    /**
     * Auto generated unique identifier.
     */
    @TableGenerator(name = "shared_entity_state", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "shared_entity_state", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "shared_entity_state")
    private Long id;

    /**
     * The security token that can be used to authenticate the client to the shared dashboard
     */
    @Column(name = "security_token", nullable = false)
    private String securityToken;


    /**
     * A flag to indicate whether this dashboard has been revoked for sharing
     */
    @Column(name = "revoked", nullable = false)
    private boolean sharingRevoked;


    /**
     * Builds an unsaved instance ready to share: the token is a random UUID in its 36-character
     * hyphenated string form, and sharing starts as not revoked. The id stays null until the
     * entity is persisted and the table generator assigns one.
     */
    public static SharedEntityStateEntity newInstance(){
        SharedEntityStateEntity s = new SharedEntityStateEntity();
        s.setSecurityToken(UUID.randomUUID().toString());
        s.setSharingRevoked(false);
        return s;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        // StringUtils.isBlank treats null, the empty string and whitespace-only strings alike, so
        // each of them raises IllegalArgumentException and the field keeps its previous value.
        if(StringUtils.isBlank(securityToken)){
            throw new IllegalArgumentException("security token is not specified");
        }
        this.securityToken = securityToken;
    }

    public boolean isSharingRevoked() {
        return sharingRevoked;
    }

    public void setSharingRevoked(boolean sharingRevoked) {
        this.sharingRevoked = sharingRevoked;
    }

    @Override
    protected com.fenvetra.ee.controller.api.dto.SharedEntityState doToDTO() {
        SharedEntityState dto = new SharedEntityState();
        // The id is copied out, but doFromDTO does not read it back, so converting a DTO never
        // changes the entity's identity.
        dto.setId(getId());
        dto.setSecurityToken(getSecurityToken());
        dto.setSharingRevoked(isSharingRevoked());
        return dto;
    }

    @Override
    protected void doFromDTO(SharedEntityState dto, EntityManager entityManager,
                             Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        // A DTO with a blank token makes this call throw IllegalArgumentException before the
        // revoked flag is copied.
        setSecurityToken(dto.getSecurityToken());
        setSharingRevoked(dto.isSharingRevoked());
    }
}
