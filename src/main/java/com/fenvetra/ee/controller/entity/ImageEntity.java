/*
 * Persists an image record tied to an account. It holds OS type, image type and repository
 * references, a description, a status, and a cascade-owned collection of properties. doFromDTO
 * runs the base class conversion first, then finds each referenced entity by id and passes it to a
 * setter that rejects null and, for account-owned references, checks account assignment.
 * Properties are built last because they depend on the image type's property definitions and the
 * account id. toConnectorDTO gives connectors a wrapper that reads through to the entity and lets
 * them change only its status.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.util.entity.dto.DTOUtils;
import com.google.common.base.Optional;
import com.fenvetra.ee.connectors.entity.api.IImage;
import com.fenvetra.ee.connectors.entity.api.IImageStore;
import com.fenvetra.ee.connectors.entity.api.IImageType;
import com.fenvetra.ee.connectors.entity.api.IProperty;
import com.fenvetra.ee.connectors.entity.api.ImageState;
import com.fenvetra.ee.controller.api.constants.ImageStatus;
import com.fenvetra.ee.controller.api.dto.Image;
import com.fenvetra.ee.controller.api.dto.Property;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.connectors.IConnectorDTOTransformable;

import java.io.Serializable;
import java.util.Collection;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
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
@Table(name = "image")
public class ImageEntity extends AScopedConfigEntity<Image> implements IConnectorDTOTransformable<IImage>,
        Serializable {

    private static final long serialVersionUID = 1L;

    @TableGenerator(name = "image", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "image", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "image")
    private Long id;

    /**
     * The three references are fetched lazily, so reading them later, as doToDTO and the wrapper
     * do, loads them on first access.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "os_type_id", nullable = false)
    private OSTypeEntity osType;
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "image_repository_id")
    private ImageRepositoryEntity imageRepository;
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "type_id")
    private ImageTypeEntity type;
    private String description;
    @Enumerated(EnumType.STRING)
    @Column(name = "status", nullable = false)
    private ImageStatus status;
    /**
     * All operations cascade to the properties, and orphanRemoval deletes a property once it
     * leaves this image's collection.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinTable(name = "image_property_mapping", joinColumns = @JoinColumn(name = "image_id"), inverseJoinColumns = @JoinColumn(name = "property_id"))
    private Collection<PropertyEntity> properties;

    public ImageEntity() {
        super();
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public ImageStatus getStatus() {
        return status;
    }

    public void setStatus(ImageStatus status) {
        this.status = status;
    }

    public OSTypeEntity getOSType() {
        return osType;
    }

    public void setOSType(OSTypeEntity osType) {
        if (osType == null) {
            throw new IllegalArgumentException("OS type is not specified");
        }
        this.osType = osType;
    }

    public ImageTypeEntity getType() {
        return type;
    }

    /**
     * Null is rejected before the ownership check because that check dereferences type.
     */
    public void setType(ImageTypeEntity type) {
        if (type == null) {
            throw new IllegalArgumentException("image type is not specified");
        }
        // if ImageType is not builtIn, it has account assigned, hence check
        // whether it is assigned properly using isAssignedToAccount
        // otherwise if ImageType is builtIn, it does not have account assigned
        // and permit it to be assigned directly.
        if (!type.isBuiltIn() && !isAssignedToAccount(type.getAccount())) {
            throw new IllegalArgumentException("image type id:" + type.getId() + " is not present");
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

    private void setProperties(Collection<PropertyEntity> properties) {
        this.properties = properties;
    }

    public ImageRepositoryEntity getImageRepository() {
        return imageRepository;
    }

    /**
     * Unlike setType, there is no built-in exemption here: every repository must pass
     * isAssignedToAccount for its own account.
     */
    public void setImageRepository(ImageRepositoryEntity imageRepository) {
        if (imageRepository == null) {
            throw new IllegalArgumentException("image repository is not specified");
        }
        if (!isAssignedToAccount(imageRepository.getAccount())) {
            throw new IllegalArgumentException("image repository id:" + imageRepository.getId() + " is not present ");
        }
        this.imageRepository = imageRepository;
    }

    /**
     * The base conversion runs first, and the description is validated before any lookup. A DTO
     * reference that is null, or whose id finds no row, reaches its setter as null and throws
     * IllegalArgumentException. Properties come last because they read type's property definitions
     * and getAccount(), so type must already be assigned.
     */
    @Override
    protected void doFromDTO(Image dto, EntityManager entityManager,
            Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException {
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
        setDescription(dto.getDescription());
        OSTypeEntity osType = null;
        if (dto.getOsType() != null) {
            osType = entityManager.find(OSTypeEntity.class, dto.getOsType().getId());
        }
        setOSType(osType);
        ImageTypeEntity imageType = null;
        if (dto.getImageType() != null) {
            imageType = entityManager.find(ImageTypeEntity.class, dto.getImageType().getId());
        }
        setType(imageType);
        ImageRepositoryEntity imageRepository = null;
        if (dto.getImageRepository() != null) {
            imageRepository = entityManager.find(ImageRepositoryEntity.class, dto.getImageRepository().getId());
        }
        setImageRepository(imageRepository);
        setProperties(PropertyEntity.fromDTOs(dto.getProperties(), type.getPropertyDefinitions(), getAccount()
                .getId(), entityManager));
    }

    @Override
    protected Image doToDTO() {
        Image dto = new Image();
        populate(dto);
        dto.setDescription(description);
        dto.setOsType(osType.toDTO());
        dto.setImageType(type.toDTO());
        dto.setImageRepository(imageRepository.toDTO());
        dto.setProperties(AEntity.toDTOs(properties, Property.class));
        dto.setStatus(status);

        return dto;
    }

    @Override
    public IImage toConnectorDTO(EntityManager entityManager, AccountEntity account) {
        return new ConnectorWrapper(this, entityManager, account);
    }

    /**
     * Adapts the entity to the connector-facing IImage. Getters read the entity on each call,
     * setState writes straight into the entity's status, and every other setter throws
     * UnsupportedOperationException.
     */
    private static class ConnectorWrapper implements IImage {

        private final ImageEntity entity;
        private final EntityManager entityManager;
        private final AccountEntity account;

        public ConnectorWrapper(ImageEntity entity, EntityManager entityManager, AccountEntity account) {
            this.entity = entity;
            this.entityManager = entityManager;
            this.account = account;
        }

        @Override
        public String getDescription() {
            return entity.getDescription();
        }

        @Override
        public IImageStore getImageStore() {
            // Converted on each call, using the EntityManager and account captured when the
            // wrapper was built.
            return entity.getImageRepository().toConnectorDTO(entityManager, account);
        }

        @Override
        public IImageType getImageType() {
            return entity.getType().toConnectorDTO(entityManager, account);
        }

        @Override
        public String getOsType() {
            return entity.getOSType().getName();
        }

        @Override
        public String getName() {
            return entity.getName();
        }

        @Override
        public IProperty[] getProperties() {
            return DTOUtils.toConnectorDTOs(entity.getProperties(), IProperty.class, entityManager, account);
        }

        /**
         * Maps the persisted ImageStatus onto the connector's ImageState by matching constant; a
         * status not listed in the switch throws IllegalStateException.
         */
        @Override
        public ImageState getState() {
            ImageStatus status = entity.getStatus();
            switch (status) {
            case COPY_IN_PROGRESS:
                return ImageState.COPY_IN_PROGRESS;
            case SAVE_IN_PROGRESS:
                return ImageState.SAVE_IN_PROGRESS;
            case READY:
                return ImageState.READY;
            case COPY_FAILED:
                return ImageState.COPY_FAILED;
            case SAVE_FAILED:
                return ImageState.SAVE_FAILED;
            default:
                throw new IllegalStateException("image status " + status + " not implemented");
            }
        }

        @Override
        public void setDescription(String description) {
            throw new UnsupportedOperationException("description is read-only");
        }

        @Override
        public void setImageStore(IImageStore imageStore) {
            throw new UnsupportedOperationException("image store is read-only");
        }

        @Override
        public void setImageType(IImageType imageType) {
            throw new UnsupportedOperationException("image type is read-only");
        }

        @Override
        public void setOsType(String osType) {
            throw new UnsupportedOperationException("os type is read-only");
        }

        @Override
        public void setName(String name) {
            throw new UnsupportedOperationException("name is read-only");
        }

        @Override
        public void setProperties(IProperty[] properties) {
            throw new UnsupportedOperationException("properties are read-only");
        }

        /**
         * Reverse of getState and the only setter through which a connector changes the entity;
         * the new status is set on the entity object and nothing is flushed here.
         */
        @Override
        public void setState(ImageState state) {
            switch (state) {
            case COPY_IN_PROGRESS:
                entity.setStatus(ImageStatus.COPY_IN_PROGRESS);
                return;
            case SAVE_IN_PROGRESS:
                entity.setStatus(ImageStatus.SAVE_IN_PROGRESS);
                return;
            case READY:
                entity.setStatus(ImageStatus.READY);
                return;
            case COPY_FAILED:
                entity.setStatus(ImageStatus.COPY_FAILED);
                return;
            case SAVE_FAILED:
                entity.setStatus(ImageStatus.SAVE_FAILED);
                return;
            default:
                throw new IllegalStateException("image state " + state + " not implemented");
            }
        }

        /**
         * Lets a caller that holds only the IImage get back to the underlying ImageEntity.
         */
        @Override
        public Object getWrappedEntity() {
            return entity;
        }
    }
}
