/*
 * Persists a machine descriptor as a collection of string-typed properties and converts it to the
 * MachineDescriptor DTO and to a read-only connector view. Both fromDTO paths discard the current
 * properties and rebuild them through addProperty, which rejects any property whose definition
 * type is not STRING. toConnectorDTO gives connectors a wrapper around a fresh descriptor holding
 * copied properties, so the list they see is not the persisted one.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.util.entity.dto.DTOUtils;
import com.google.common.base.Optional;
import com.fenvetra.ee.connectors.entity.api.IMachineDescriptor;
import com.fenvetra.ee.connectors.entity.api.IProperty;
import com.fenvetra.ee.controller.api.constants.PropertyType;
import com.fenvetra.ee.controller.api.dto.MachineDescriptor;
import com.fenvetra.ee.controller.api.dto.Property;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.connectors.IConnectorDTOTransformable;

import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity(name="MachineDescriptorEntity")
@Table(name="machine_descriptor")
public class MachineDescriptorEntity extends AEntity<MachineDescriptor>
                                     implements IConnectorDTOTransformable<IMachineDescriptor>
{
    private static final long serialVersionUID = 1L;

    @Id
    @TableGenerator(name="machine_descriptor", table="sequence", pkColumnName="seq_name", valueColumnName="seq_value", pkColumnValue="machine_descriptor", allocationSize=1)
    @GeneratedValue(strategy=GenerationType.TABLE, generator="machine_descriptor")
    private Long id;

    /**
     * orphanRemoval deletes property rows dropped from this collection. This is what makes
     * properties.clear() in the import paths remove the old rows when the change is flushed.
     */
    @OneToMany(cascade = {CascadeType.ALL}, orphanRemoval=true)
    @JoinTable(name = "machine_descriptor_property_mapping",
        joinColumns   = @JoinColumn(name = "machine_descriptor_id"),
        inverseJoinColumns = @JoinColumn(name = "property_id")
    )
    private Collection<PropertyEntity> properties = new ArrayList<PropertyEntity>();

    @Override
    public Long getId()
    {
        return id;
    }

    @Override
    public void setId(Long id)
    {
        this.id = id;
    }

    public Collection<PropertyEntity> getProperties()
    {
        return properties;
    }

    /**
     * The property's definition is read first, so it must be set. Any type other than STRING
     * throws before the property is added.
     */
    public void addProperty(PropertyEntity property)
    {
        PropertyType propertyType = property.getDefinition().getType();
        if(propertyType != PropertyType.STRING)
            throw new IllegalArgumentException("machine descriptor does not allow property type " + propertyType);

        properties.add(property);
    }

    @Override
    protected void doFromDTO(MachineDescriptor dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException
    {
        // A missing or empty property array is rejected before anything is cleared, so a bad DTO
        // leaves the current properties intact.
        if(dto.getProperties() == null || dto.getProperties().length == 0)
            throw new IllegalObjectStateException("machine descriptor must have set properties");

        // clear the existing properties before adding the new ones
        properties.clear();

        // This local shadows the field and holds the newly converted properties. Each one is
        // re-added to the field through addProperty so the type rule is enforced.
        Collection<PropertyEntity> properties = AEntity.fromDTOs(dto.getProperties(), PropertyEntity.class, entityManager);
        for(PropertyEntity property : properties)
            addProperty(property);
    }

    /**
     * Alternative import that builds property definitions from the given machine-descriptor
     * definitions for an OS type. A null DTO is replaced by an empty one. Unlike doFromDTO, it
     * does not reject a DTO without properties.
     */
    public void fromDTO(MachineDescriptor dto, Collection<MachineDescriptorPropertyDefinition> definitions, OSTypeEntity osType) throws IllegalObjectStateException
    {
        if(dto == null)
            dto = new MachineDescriptor();

        // A zero id marks a new descriptor. Id 42 with version 3 copies both onto the entity,
        // while id 0 leaves the entity's own id and version.
        if(dto.getId() != 0)
        {
            setId(dto.getId());
            setVersion(dto.getVersion());
        }

        // clear the existing properties before adding the new ones
        properties.clear();

        Collection<PropertyEntity> properties = PropertyEntity.fromDTOs(dto.getProperties(),
                                                                        MachineDescriptorPropertyDefinition.toPropertyDefinitions(definitions, osType),
                                                                        null,
                                                                        null);
        for(PropertyEntity property : properties)
            addProperty(property);
    }

    @Override
    protected MachineDescriptor doToDTO()
    {
        MachineDescriptor descriptor = new MachineDescriptor();
        descriptor.setId(id);
        descriptor.setProperties(AEntity.toDTOs(properties, Property.class));

        return descriptor;
    }

    @Override
    public IMachineDescriptor toConnectorDTO(EntityManager entityManager, AccountEntity account)
    {
        // Each call builds a new wrapper, which copies the properties as they stand at that
        // moment.
        return new ConnectorWrapper(this, entityManager, account);
    }


    // will be passed to Connector
    private static class ConnectorWrapper implements IMachineDescriptor
    {
        private final MachineDescriptorEntity entity;
        private final EntityManager entityManager;
        private final AccountEntity account;

        public ConnectorWrapper(MachineDescriptorEntity entity, EntityManager entityManager, AccountEntity account)
        {
            this.entityManager = entityManager;
            this.account = account;

            // wrap an unsaved copy holding shallow copies of the properties
            MachineDescriptorEntity macDesCopy = new MachineDescriptorEntity();
            // Id 0 marks the copy as unsaved. Each copy goes through addProperty, so the
            // STRING-type rule holds for the copy as well.
            macDesCopy.setId(0l);
            for (PropertyEntity originalProperty : entity.getProperties()) {
                PropertyEntity copy = originalProperty.createShallowCopy();
                macDesCopy.addProperty(copy);
            }
            this.entity = macDesCopy;
        }

        @Override
        public IProperty[] getProperties()
        {
            // Converts the copied properties on every call, using the entity manager and account
            // captured when the wrapper was built.
            return DTOUtils.toConnectorDTOs(entity.getProperties(), IProperty.class, entityManager, account);
        }

        @Override
        public void setProperties(IProperty[] properties)
        {
            // Connectors cannot push properties back through this view.
            throw new UnsupportedOperationException("properties are read-only");
        }

        @Override
        public Object getWrappedEntity() {
            // Returns the copy made in the constructor, not the entity that was passed in.
            return entity;
        }

    }
}
