/*
 * Maps a network collection config between its table row and its DTO in both directions. doToDTO
 * lets the superclass populate the new DTO first and then adds the three own columns, turning the
 * stored protocol string back into the enum. doFromDTO first gives an unnamed DTO a default name,
 * then runs the superclass step, then copies protocol, port and character set into the entity.
 */
package com.fenvetra.ee.controller.entity.analytics.config;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsNetworkCollectionConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.NetworkProtocol;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.AConfigEntity;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

/**
 * Where a log source receives its events over the network: protocol, port and character set. The
 * protocol is stored as its constant name.
 */
@Entity
@Table(name = "analytics_network_collection_configuration")
@Access(AccessType.FIELD)
@EqualsAndHashCode(callSuper = false)
@ToString
@FieldDefaults(level= AccessLevel.PRIVATE)
public class AnalyticsNetworkCollectionConfigEntity extends AConfigEntity<AnalyticsNetworkCollectionConfigDTO> {

    /**
     * Ids come from the row "analytics_network_collection_configuration" of the shared sequence
     * table; allocationSize 1 reserves one id at a time instead of a block.
     */
    @TableGenerator(
            name = "analytics_network_collection_configuration",
            table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value",
            pkColumnValue = "analytics_network_collection_configuration", allocationSize = 1
    )
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "analytics_network_collection_configuration")
    @Getter @Setter
    private Long id;

    /**
     * Holds the name() of a NetworkProtocol constant, as written by doFromDTO, and is read back
     * with valueOf in doToDTO.
     */
    @Column(name = "protocol", nullable = false, length = 20)
    @Getter @Setter
    private String protocol;

    /**
     * No range check is made on the port here; doFromDTO copies the DTO value as it is.
     */
    @Column(name = "port", nullable = false)
    @Getter @Setter
    private int port;

    @Column(name = "char_set", length = 100)
    @Getter @Setter
    private String charSet;

    @Override
    protected AnalyticsNetworkCollectionConfigDTO doToDTO() {
        // A new DTO is built on every call, so changes to it never reach the entity.
        AnalyticsNetworkCollectionConfigDTO dto = new AnalyticsNetworkCollectionConfigDTO();
        super.populate(dto);
        // A null column leaves the DTO protocol unset; any other value must be a constant name.
        if (getProtocol() != null) {
            // Enum.valueOf is case sensitive and throws IllegalArgumentException out of doToDTO
            // when the stored text matches no constant name exactly.
            dto.setProtocol(NetworkProtocol.valueOf(getProtocol()));
        }
        dto.setPort(getPort());
        dto.setCharSet(getCharSet());
        return dto;
    }

    @Override
    protected void doFromDTO(AnalyticsNetworkCollectionConfigDTO dto, EntityManager em, Optional optional) throws IllegalObjectStateException {
        // A default name is given before super.doFromDTO, so the superclass receives a non-empty
        // name.
        if(dto.getName() == null || dto.getName().isEmpty()) {
            // This writes into the caller's DTO, so the caller sees the default name after the
            // call returns.
            dto.setName("analytics network collection config");
        }

        super.doFromDTO(dto, em, optional);
        // A null protocol is stored as null rather than as a name.
        setProtocol(dto.getProtocol() == null ? null : dto.getProtocol().name());
        setPort(dto.getPort());
        setCharSet(dto.getCharSet());
    }
}
