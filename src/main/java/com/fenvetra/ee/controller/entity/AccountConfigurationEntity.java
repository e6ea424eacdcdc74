/*
 * JPA entity holding one account's configuration: a cross-app resolution flag plus a sorted map of
 * named string properties stored in a separate collection table. doFromDTO resolves the DTO's
 * account id through the EntityManager, then copies the flag and properties in. doToDTO reads them
 * back, including the properties. toProto carries the id, account id and flag but no properties.
 * Both read paths dereference the account, so they need an entity whose account has been set, as
 * doFromDTO does.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.metadata.protobuf.generated.AccountConfigurationProto;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.AccountConfiguration;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.SortedMap;
import java.util.TreeMap;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;

/**
 * Stores account level extra configurations and toggles e.g. {@code CROSSAPP_RESOLUTION_ENABLED}
 *
 */
@Entity
@Table(name = AccountConfigurationEntity.TABLE_NAME)
public class AccountConfigurationEntity extends AEntity<AccountConfiguration> {
	public static final String TABLE_NAME = "account_configuration";

	/**
	 * Ids come from the row in the shared "sequence" table whose seq_name equals the table name.
	 * With allocationSize 1, each new id is taken from that row one at a time rather than reserved
	 * in blocks.
	 */
	@TableGenerator(
            name = TABLE_NAME, table = "sequence",
            pkColumnName = "seq_name", valueColumnName = "seq_value",
            pkColumnValue = TABLE_NAME, allocationSize = 1
    )
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = TABLE_NAME)
    private Long id;

    /**
     * Lazy one-to-one link stored in the account_id column of this table.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "account_id")
    private AccountEntity account;

    @Column(name = "cross_app_resolution_enabled")
    private boolean crossAppResolutionEnabled;

    /**
     * Properties live in account_configuration_property rows keyed by this configuration's id. The
     * binary utf8_bin collation on the name column keeps keys case-sensitive in the database, as
     * the TreeMap's natural String ordering is, so "Key" and "key" are separate entries. Neither
     * column takes null, and values are capped at 5000 characters.
     */
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "account_configuration_property",
            joinColumns = {
                    @JoinColumn(name = "account_configuration_id", columnDefinition = "integer", nullable = false)
            }
    )
    @ForeignKey(name = "FK_account_configuration_property")
    @MapKeyColumn(name = "name", length = 255, nullable = false, columnDefinition="varchar(255) COLLATE utf8_bin")
    @Sort(type = SortType.NATURAL)
    @Column(name = "value", length = 5000, nullable = false, columnDefinition = "varchar(5000)")
    private SortedMap<String, String> properties = new TreeMap<String, String>();

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public AccountEntity getAccount() {
        return account;
    }

    public void setAccount(AccountEntity account) {
        this.account = account;
    }

    public boolean isCrossAppResolutionEnabled() {
        return crossAppResolutionEnabled;
    }

    public void setCrossAppResolutionEnabled(boolean crossAppResolutionEnabled) {
        this.crossAppResolutionEnabled = crossAppResolutionEnabled;
    }

    /**
     * Returns the live map held by the entity, so changes made by callers go straight into the
     * mapped collection.
     */
    public SortedMap<String, String> getProperties() {
        return properties;
    }

    /**
     * The existing map instance is passed to the helper to be filled, so the field keeps pointing
     * at the same map.
     */
    private void setProperties(NameValuePair[] propertyDTOs) {
        NameValuePairComponentUtil.fromDTOs(this.properties, propertyDTOs);
    }

    @Override
    protected AccountConfiguration doToDTO() {
        AccountConfiguration dto = new AccountConfiguration();
        // Throws NullPointerException if no account was ever set.
        dto.setAccountId(getAccount().getId());
        dto.setCrossAppResolutionEnabled(isCrossAppResolutionEnabled());
        dto.setProperties(NameValuePairComponentUtil.toDTOs(properties));
        return dto;
    }

    @Override
    protected void doFromDTO(AccountConfiguration dto, EntityManager em, Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        // The account must already exist. A missing id throws before any field is assigned, so the
        // entity is left unchanged on that failure.
        AccountEntity account = em.find(AccountEntity.class, dto.getAccountId());
        if (account == null) {
            throw new IllegalObjectStateException("Can't find account " + dto.getAccountId());
        }
        setAccount(account);
        setCrossAppResolutionEnabled(dto.isCrossAppResolutionEnabled());
        setProperties(dto.getProperties());
    }

    public AccountConfigurationProto.AccountConfiguration toProto() {
        AccountConfigurationProto.AccountConfiguration.Builder builder = AccountConfigurationProto.AccountConfiguration.newBuilder()
                .setId(getId())
                .setAccount(getAccount().getId())
                .setCrossAppResolutionEnabled(isCrossAppResolutionEnabled());
        return builder.build();
    }
}
