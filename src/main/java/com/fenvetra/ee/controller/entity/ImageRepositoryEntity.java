/*
 * Persists an image repository: a description, a type that is either built in or belongs to this
 * entity's account, and a cascade-owned collection of properties. doFromDTO runs the base
 * conversion, validates the description, finds the type by id, and then builds properties from
 * that type's property definitions. toConnectorDTO returns a new ImageStore filled at call time,
 * unlike the image entity, which hands out a wrapper that reads the entity live.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.util.entity.dto.DTOUtils;
import com.google.common.base.Optional;
import com.fenvetra.ee.connectors.entity.api.IImageStore;
import com.fenvetra.ee.connectors.entity.api.IProperty;
import com.fenvetra.ee.connectors.entity.impl.ImageStore;
import com.fenvetra.ee.controller.api.dto.ImageRepository;
import com.fenvetra.ee.controller.api.dto.Property;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.connectors.IConnectorDTOTransformable;

import java.io.Serializable;
import java.util.Collection;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.StringUtils;

@Entity
@Table(name = "image_repository")
public class ImageRepositoryEntity extends AScopedConfigEntity<ImageRepository> implements
        IConnectorDTOTransformable<IImageStore>, Serializable {

    private static final long serialVersionUID = 1L;

    @TableGenerator(name = "image_repository", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "image_repository", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "image_repository")
    private Long id;

    /**
     * Fetched lazily, so doToDTO and toConnectorDTO load it on first access.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "type_id")
    private ImageRepositoryTypeEntity type;
    private String description;
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinTable(name = "image_repository_property_mapping", joinColumns = @JoinColumn(name = "image_repository_id"), inverseJoinColumns = @JoinColumn(name = "property_id"))
    private Collection<PropertyEntity> properties;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public ImageRepositoryTypeEntity getType() {
        return type;
    }

    /**
     * Ownership is checked by comparing account ids directly rather than through
     * isAssignedToAccount, so getAccount() and its id must already be set on this entity.
     */
    public void setType(ImageRepositoryTypeEntity type) {
        if (type == null) {
            throw new IllegalArgumentException("image repository type not specified");
        }
        // if ImageRepositoryType is not builtIn, it has account assigned, hence
        // check
        // whether it belongs to this entity's account
        // otherwise if ImageRepositoryType is builtIn, it does not have account
        // assigned
        // and permit it to be assigned directly.
        if (!type.isBuiltIn() && !this.getAccount().getId().equals(type.getAccount().getId())) {
            throw new IllegalArgumentException("image repository type id:" + type.getId() + " is not present");
        }
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        if (StringUtils.isBlank(description)) {
            throw new IllegalArgumentException("description is not specified");
        }
        this.description = description;
    }

    public Collection<PropertyEntity> getProperties() {
        return properties;
    }

    public void setProperties(Collection<PropertyEntity> properties) {
        this.properties = properties;
    }

    /**
     * The description is checked before the type lookup. dto.getImageRepositoryType() is
     * dereferenced directly, so the DTO must carry a type; an id with no row yields null, which
     * setType rejects. Properties follow because they need the type's property definitions.
     */
    @Override
    protected void doFromDTO(ImageRepository dto, EntityManager entityManager,
            Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException {
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
        setDescription(dto.getDescription());
        setType(entityManager.find(ImageRepositoryTypeEntity.class, dto.getImageRepositoryType().getId()));
        setProperties(PropertyEntity.fromDTOs(dto.getProperties(), type.getPropertyDefinitions(), getAccount()
                .getId(), entityManager));
    }

    @Override
    protected ImageRepository doToDTO() {
        ImageRepository dto = new ImageRepository();
        populate(dto);
        dto.setDescription(description);
        dto.setImageRepositoryType(type.toDTO());
        dto.setProperties(AEntity.toDTOs(properties, Property.class));
        return dto;
    }

    /**
     * Each call builds a new ImageStore whose properties and type are converted with the
     * EntityManager and account passed in at that moment.
     */
    @Override
    public IImageStore toConnectorDTO(EntityManager entityManager, AccountEntity account) {

        ImageStore rawImageStore = new ImageStore();
        rawImageStore.setName(getName());
        rawImageStore.setDescription(getDescription());
        rawImageStore.setProperties(DTOUtils.toConnectorDTOs(properties, IProperty.class, entityManager, account));
        rawImageStore.setImageStoreType(getType().toConnectorDTO(entityManager, account));

        return rawImageStore;
    }

}
