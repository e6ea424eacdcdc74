/*
 * Holds one account record for the entity store: its name, descriptive fields, keys, security
 * provider and links to a source and a controller. Jackson reads and writes it through the
 * JsonCreator constructor and the setters, and the @class property written by @JsonTypeInfo
 * records which class to rebuild. The natural key is derived from the name each time it is asked
 * for, and isValueEqual decides whether two loaded copies hold the same values. Apart from the
 * constructor, every field is set only through its setter and stays null until then.
 */
package com.appdynamics.platform.services.auth.impl.persistenceapi.model;

import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.entitystore.model.entity.VersionedEntity;
import com.appdynamics.platform.services.entitystore.model.features.Auditable;
import com.appdynamics.platform.services.entitystore.model.features.Cacheable;
import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.features.PubSubSupport;
import com.appdynamics.platform.services.entitystore.model.features.SearchInclude;
import com.appdynamics.platform.services.entitystore.model.features.Searchable;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.NameNaturalKey;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * An account of the MDS auth store. Account names are unique across the whole store, so the natural key
 * is the name alone; the account id of the reference is the account that owns the account record
 * (the root account, or none).
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class AccountEntity extends VersionedEntity<UuidEntityId, NameNaturalKey> implements Cacheable<UuidEntityId, NameNaturalKey>, Searchable<UuidEntityId, NameNaturalKey>, PubSubSupport, Auditable {

    @SearchInclude private String name;
    @SearchInclude private String displayName;
    @SearchInclude private String description;
    private String accessKey;
    private String encryptionScheme;
    /**
     * Only the id of the account source is held here, not the entity itself.
     */
    private UuidEntityId accountSourceId;
    private Model.SecurityProviderType securityProvider;
    private String controllerUrl;
    @SearchInclude private String globalAccountName;
    private String oauthSecretKey;

    /**
     * Creates an account with a new random id.
     */
    public AccountEntity(String name, UuidEntityId accountId) {
        // The entity type id constant ties every instance to the account entity type, and
        // accountId becomes the owning account in the base class.
        super(UuidEntityId.class, AuthMetadata.Account_ENTITY_TYPE_ID, accountId);
        this.name = name;
    }

    /**
     * Jackson builds the object through this constructor from the id, name and accountId
     * properties, then fills every other field through its setter.
     */
    @JsonCreator
    public AccountEntity(@JsonProperty("id") UuidEntityId id, @JsonProperty("name") String name,
                         @JsonProperty("accountId") UuidEntityId accountId) {
        super(id, AuthMetadata.Account_ENTITY_TYPE_ID, accountId);
        this.name = name;
    }

    /**
     * The key is rebuilt from the current name on each call, so it always reflects the latest
     * setName. A null name yields a key holding null.
     */
    @Override
    @JsonIgnore
    public NameNaturalKey getNaturalKey() {
        return new NameNaturalKey(name);
    }

    public String getName() {
        return name;
    }

    /**
     * Renaming changes the natural key returned by getNaturalKey.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getEncryptionScheme() {
        return encryptionScheme;
    }

    public void setEncryptionScheme(String encryptionScheme) {
        this.encryptionScheme = encryptionScheme;
    }

    public UuidEntityId getAccountSourceId() {
        return accountSourceId;
    }

    public void setAccountSourceId(UuidEntityId accountSourceId) {
        this.accountSourceId = accountSourceId;
    }

    public Model.SecurityProviderType getSecurityProvider() {
        return securityProvider;
    }

    public void setSecurityProvider(Model.SecurityProviderType securityProvider) {
        this.securityProvider = securityProvider;
    }

    public String getControllerUrl() {
        return controllerUrl;
    }

    public void setControllerUrl(String controllerUrl) {
        this.controllerUrl = controllerUrl;
    }

    public String getGlobalAccountName() {
        return globalAccountName;
    }

    public void setGlobalAccountName(String globalAccountName) {
        this.globalAccountName = globalAccountName;
    }

    public String getOauthSecretKey() {
        return oauthSecretKey;
    }

    public void setOauthSecretKey(String oauthSecretKey) {
        this.oauthSecretKey = oauthSecretKey;
    }


    /**
     * Same class, same reference, and equal values in every field, the active flag and the version; tags are not compared.
     * The modification time is not compared, since storing an entity touches it.
     */
    @Override
    public boolean isValueEqual(Persistable obj) {
        // The exact class is required, so an instance of a subclass with identical fields is never
        // value-equal to this one. A null argument yields false.
        if (obj == null || obj.getClass() != AccountEntity.class) {
            return false;
        }
        AccountEntity other = (AccountEntity) obj;
        // equals is not defined in this class, so the inherited one decides the first check.
        // Objects.equals treats two null fields as equal. For example, two copies that differ only
        // in description return false at the description comparison, after the active flag and
        // version have matched.
        return this.equals(other)
            && this.isActive() == other.isActive()
            && this.getVersion() == other.getVersion()
            && Objects.equals(this.name, other.name)
            && Objects.equals(this.displayName, other.displayName)
            && Objects.equals(this.description, other.description)
            && Objects.equals(this.accessKey, other.accessKey)
            && Objects.equals(this.encryptionScheme, other.encryptionScheme)
            && Objects.equals(this.accountSourceId, other.accountSourceId)
            && Objects.equals(this.securityProvider, other.securityProvider)
            && Objects.equals(this.controllerUrl, other.controllerUrl)
            && Objects.equals(this.globalAccountName, other.globalAccountName)
            && Objects.equals(this.oauthSecretKey, other.oauthSecretKey);
    }
}
