/*
 * Stores a named JMX instance for one application, with its path and a lazily loaded many-to-many
 * set of application components, in jmx_instance_name. doToDTO builds on doToSummaryDTO and adds
 * the component ids, while doFromDTO copies the scalar fields and resolves component ids through
 * the EntityManager. toSummaryProto produces the same summary fields as a protobuf message, and
 * toString gives the text that JMXMatchCriteriaEntity records in its audit events.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.metadata.protobuf.generated.JMXInstanceNameProto;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.JMXInstanceName;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.Collection;
import java.util.LinkedHashSet;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "jmx_instance_name")
public class JMXInstanceNameEntity extends AEntity<JMXInstanceName> implements INamedEntity
{
    private static final long serialVersionUID = 1L;

    /**
     * allocationSize 10 reserves ids from the jmx_instance_name sequence row in blocks of ten, so
     * ids from one block are handed out without further reads of the sequence table.
     */
    @TableGenerator(name = "jmx_instance_name",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "jmx_instance_name",
            allocationSize = 10)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "jmx_instance_name")
    private Long id;

    @Column(name = "application_id", nullable = false)
    private long applicationId;

    @Column(name = "name", nullable = false)
    private String name;

    @Column(name ="path", nullable = false)
    private String path;

    /**
     * A LinkedHashSet drops a component already present and keeps insertion order, which is the
     * order doToDTO writes the ids in.
     */
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name="jmx_instance_name_component_mapping",
            joinColumns={@JoinColumn(name="jmx_instance_name_id")},
            inverseJoinColumns={@JoinColumn(name="application_component_id")})
    private Collection<ApplicationComponentEntity> components = new LinkedHashSet<ApplicationComponentEntity>();

    public JMXInstanceNameEntity()
    {
    }

    @Override
    protected JMXInstanceName doToDTO()
    {
        // Iterating components loads the lazy association, so this conversion has to run while the
        // entity is still attached to an open persistence context.
        JMXInstanceName result = doToSummaryDTO();
        long[] componentIds = new long[components.size()];
        int i = 0;
        for (ApplicationComponentEntity component: components)
        {
            // getId() returns a Long that is unboxed here, so each component must already have an
            // assigned id.
            componentIds[i] = component.getId();
            i++;
        }
        result.setComponentIds(componentIds);
        return result;
    }

    @Override
    protected JMXInstanceName doToSummaryDTO()
    {
        JMXInstanceName result = new JMXInstanceName();
        result.setId(getId());
        result.setName(getName());
        result.setPath(getPath());
        result.setApplicationId(getApplicationId());
        return result;
    }

    @Override
    protected void doFromDTO(JMXInstanceName dto, EntityManager entityManager, Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException
    {
        // The id is copied from the DTO as well, which lets one DTO be turned back into the entity
        // with the same key.
        setId(dto.getId());
        setName(dto.getName());
        setPath(dto.getPath());
        setApplicationId(dto.getApplicationId());
        long[] componentIds = dto.getComponentIds();
        if (componentIds != null && componentIds.length > 0)
        {
            ApplicationComponentEntity component;
            for (long componentId : componentIds)
            {
                // Ids that find no component are skipped without error, and found components are
                // added to the existing set rather than replacing it. Inside one persistence
                // context find returns the same instance for the same id, so a repeated id adds
                // nothing.
                component = entityManager.find(ApplicationComponentEntity.class, componentId);
                if (component != null)
                {
                    components.add(component);
                }
            }
        }
    }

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

    @Override
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public long getApplicationId()
    {
        return applicationId;
    }

    public void setApplicationId(long applicationId)
    {
        this.applicationId = applicationId;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public Collection<ApplicationComponentEntity> getComponents()
    {
        return components;
    }

    public void setComponents(Collection<ApplicationComponentEntity> components)
    {
        this.components = components;
    }

    /**
     * this.id is unboxed into the builder, so this needs an entity whose id has been assigned.
     */
    public JMXInstanceNameProto.JMXInstanceName toSummaryProto() {
        return JMXInstanceNameProto.JMXInstanceName.newBuilder().setId(this.id).setApplicationId(this.applicationId).setName(this.name).setPath(this.path).build();
    }

    /**
     * Leaves out id and components; two instances with the same path, name and application print
     * identically.
     */
    @Override
    public String toString()
    {
        return "JMXInstanceNameEntity{" +
                "path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", applicationId=" + applicationId +
                '}';
    }
}
