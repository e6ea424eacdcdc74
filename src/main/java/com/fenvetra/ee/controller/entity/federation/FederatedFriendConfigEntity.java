/*
 * Maps one row of federation_friend_config, which holds a federated friend's account key, API key
 * and controller address (host, port, protocol), along with the local account key, a last-update
 * time and a deletion mark. doToDTO copies every column into a FederatedFriendConfig. doFromDTO
 * copies the DTO's friend, account, timestamp and deletion fields back onto the entity and leaves
 * the generated id alone. The port is stored as a Long but carried in the DTO as an int, so both
 * directions convert it.
 */
package com.fenvetra.ee.controller.entity.federation;

import com.appdynamics.apm.federation.api.FederatedFriendConfig;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.AEntity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "federation_friend_config")
@EqualsAndHashCode
@ToString
public class FederatedFriendConfigEntity extends AEntity<com.appdynamics.apm.federation.api.FederatedFriendConfig> {
    /**
     * Ids come from the row whose seq_name is federation_friend_config in the shared sequence
     * table. With allocationSize 1, each new entity takes the next single value from that row and
     * none are reserved ahead.
     */
    @TableGenerator(name = "federation_friend_config", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "federation_friend_config", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "federation_friend_config")
    @Getter
    @Setter
    private Long id;

    @Column(name = "config_key", nullable = false)
    @Getter
    @Setter
    private String configKey;

    @Column(name = "friend_account_key", nullable = false)
    @Getter
    @Setter
    private String friendAccountKey;

    @Column(name = "friend_api_key", nullable = false)
    @Getter
    @Setter
    private String friendApiKey;

    @Column(name = "friend_controller_host", nullable = false)
    @Getter
    @Setter
    private String friendControllerHost;

    @Column(name = "friend_controller_port", nullable = false)
    @Getter
    @Setter
    private Long friendControllerPort;

    @Column(name = "friend_controller_protocol", nullable = false)
    @Getter
    @Setter
    private String friendControllerProtocol;

    @Column(name = "account_key", nullable = false)
    @Getter
    @Setter
    private String accountKey;

    @Column(name = "last_update_timestamp", nullable = false)
    @Getter
    @Setter
    private Long lastUpdateTimestamp;

    @Column(name = "marked_for_deletion", nullable = false)
    @Getter
    @Setter
    private boolean markedForDeletion;


    @Override
    protected FederatedFriendConfig doToDTO() {
        FederatedFriendConfig dto = new FederatedFriendConfig();
        dto.setId(getId());
        dto.setConfigKey(getConfigKey());
        dto.setFriendAccountKey(getFriendAccountKey());
        dto.setFriendApiKey(getFriendApiKey());
        dto.setFriendControllerHost(getFriendControllerHost());
        // The column is non-nullable, so a loaded row carries a port. intValue narrows it to the
        // int the DTO holds; for example, 8090L becomes 8090.
        dto.setFriendControllerPort(getFriendControllerPort().intValue());
        dto.setFriendControllerProtocol(getFriendControllerProtocol());
        dto.setAccountKey(getAccountKey());
        dto.setLastUpdateTimestamp(getLastUpdateTimestamp());
        dto.setMarkedForDeletion(isMarkedForDeletion());

        return dto;
    }

    @Override
    protected void doFromDTO(FederatedFriendConfig dto, EntityManager entityManager, Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        //not setting the dto id here
        setFriendAccountKey(dto.getFriendAccountKey());
        setFriendApiKey(dto.getFriendApiKey());
        setFriendControllerHost(dto.getFriendControllerHost());
        // Converts the DTO's port to the Long the column stores; for example, 443 becomes 443L.
        setFriendControllerPort(Long.valueOf(Integer.valueOf(dto.getFriendControllerPort())));
        setFriendControllerProtocol(dto.getFriendControllerProtocol());
        setAccountKey(dto.getAccountKey());
        setLastUpdateTimestamp(dto.getLastUpdateTimestamp());
        setMarkedForDeletion(dto.isMarkedForDeletion());

    }
}
