/*
 * Persists one JMX match criterion: a criteria type, an optional embedded name match and a
 * many-to-many list of JMXInstanceNameEntity rows. Changes go through firePropertyChange for the
 * auditing superclass. The two collection-like setters record a summary of the new value with null
 * as the old value, not a before-and-after pair. doToDTO flattens the instance names to their ids,
 * and doFromDTO resolves those ids back through the EntityManager.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.JMXMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.policies.JMXMatchCriteria;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@DiscriminatorValue("jmx_match_criteria")
@Table(name = "jmx_match_criteria")
public class JMXMatchCriteriaEntity extends APropertyChangeAuditingEntity<JMXMatchCriteria>
{

    @TableGenerator(name = "jmx_match_criteria",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "jmx_match_criteria",
            allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "jmx_match_criteria")
    private Long id;

    /**
     * Stored as the constant's name, so renaming a JMXMatchCriteriaType constant would stop
     * existing rows from mapping.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "type", nullable = false)
    private JMXMatchCriteriaType type;

    @Embedded
    private StringMatchEmbeddable customNameMatch;

    @ManyToMany
    @JoinTable(name="jmx_match_instance_name_mapping",
            joinColumns={@JoinColumn(name="jmx_match_id")},
            inverseJoinColumns={@JoinColumn(name="jmx_instance_name_id")})
    private Collection<JMXInstanceNameEntity> jmxInstanceNames = new ArrayList<>();


    public JMXMatchCriteriaType getType() {
        return type;
    }

    public void setType(JMXMatchCriteriaType type) {
        this.firePropertyChange("type", this.type, type);
        this.type = type;
    }

    public StringMatchEmbeddable getCustomNameMatch() {
        return customNameMatch;
    }

    public void setCustomNameMatch(StringMatchEmbeddable customNameMatch) {
        // The event carries the embeddable's own property changes as its new value; a null
        // argument throws here, because getPropertyChanges is called on it.
        this.firePropertyChange("customNameMatch", null, customNameMatch.getPropertyChanges());
        this.customNameMatch = customNameMatch;
    }

    public Collection<JMXInstanceNameEntity> getJmxInstanceNames() {
        return jmxInstanceNames;
    }

    public void setJmxInstanceNames(Collection<JMXInstanceNameEntity> jmxInstanceNames) {
        // The event value is the list of each instance's toString, for example
        // "[JMXInstanceNameEntity{path='p', name='n', applicationId=5}]". A null collection throws
        // before anything is stored.
        String jmxInstanceNamesList =  jmxInstanceNames.stream().map(JMXInstanceNameEntity::toString).collect(Collectors.toList()).toString();
        this.firePropertyChange("jmxInstanceNames", null, jmxInstanceNamesList);
        this.jmxInstanceNames = jmxInstanceNames;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    protected JMXMatchCriteria doToDTO()
    {
        JMXMatchCriteria dto = new JMXMatchCriteria();
        dto.setId(id);
        dto.setType(type);
        if(customNameMatch != null)
        {
            dto.setJmxNameMatchCriteria(customNameMatch.getMatch());
        }
        // The ids keep the collection's iteration order, and each instance's Long id is unboxed,
        // so every linked instance must have an id.
        long[] jmxInstanceNameIds = new long[jmxInstanceNames.size()];
        int i = 0;
        for(JMXInstanceNameEntity jmxInstanceName : jmxInstanceNames)
        {
            jmxInstanceNameIds[i] = jmxInstanceName.getId();
            i++;
        }
        dto.setJmxInstanceNameIds(jmxInstanceNameIds);
        return dto;
    }

    @Override
    protected void doFromDTO(JMXMatchCriteria dto, EntityManager entityManager, Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException
    {
        // The type goes straight into the field, so no property-change event is raised for it on
        // this path, unlike setType.
        this.type = dto.getType();
        // With no name criteria in the DTO, the current customNameMatch is left as it is.
        if(dto.getJmxNameMatchCriteria() != null)
        {
            StringMatchEmbeddable stringMatch = new StringMatchEmbeddable();
            stringMatch.setMatch(dto.getJmxNameMatchCriteria());
            this.setCustomNameMatch(stringMatch);
        }
        // The instance-name list is always replaced, even with an empty list when the DTO has no
        // ids, and ids that find no row are dropped without error.
        List<JMXInstanceNameEntity> jmxInstanceNameList = new ArrayList<>();
        long[] jmxInstanceNameIds = dto.getJmxInstanceNameIds();
        if (jmxInstanceNameIds != null && jmxInstanceNameIds.length > 0 )
        {
            JMXInstanceNameEntity jmxInstanceName;
            for(long jmxInstanceNameId : jmxInstanceNameIds)
            {
                jmxInstanceName = entityManager.find(JMXInstanceNameEntity.class, jmxInstanceNameId);
                if(jmxInstanceName != null)
                {
                    jmxInstanceNameList.add(jmxInstanceName);
                }
            }
        }
        this.setJmxInstanceNames(jmxInstanceNameList);
    }
}
