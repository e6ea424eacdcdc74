/*
 * Maps the policy criteria that select which entities a policy affects into a joined-inheritance
 * table with its own table-generated id. Two static createEmptyObject overloads and a static class
 * map pair each criteria DTO type with its entity subclass. doFromDTO copies missing-entity
 * identifiers and any component criteria in from a DTO, and doToDTO builds the paired empty DTO
 * through createEmptyObject and fills it in populate. The transient application must be set before
 * doFromDTO, setComponents or validateComponents run, because it is handed to new component
 * criteria and used to check component ownership.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.ComponentMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.customdashboard.EntityUniqueIdentifier;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.ApplicationDiagnosticDataMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BackendAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.DBServerAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.ErrorsAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfoPointAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.JMXAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.MobileApplicationEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.OtherAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.OverallAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.SimAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.OrderColumn;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;

import org.apache.commons.lang.ArrayUtils;

@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@Table(name = "apolicy_affected_match_criteria")
public abstract class APolicyAffectedMatchCriteriaEntity<T extends APolicyAffectedEntityMatchCriteria>
        extends APropertyChangeAuditingEntity<T> {
    /**
     * Pairs each of the twelve criteria DTO classes with its entity subclass. Keys are exact
     * classes, so a lookup with a subclass of one of these DTO types returns null, unlike the
     * instanceof chains in createEmptyObject.
     */
    public static Map<Class<? extends APolicyAffectedEntityMatchCriteria>, Class<? extends APolicyAffectedMatchCriteriaEntity>> typeVsCriteriaEntityClass = 
        new HashMap<Class<? extends APolicyAffectedEntityMatchCriteria>, Class<? extends APolicyAffectedMatchCriteriaEntity>>();
    static {
        typeVsCriteriaEntityClass.put(BTAffectedEntityMatchCriteria.class, BTAffectedMatchCriteriaEntity.class);
        typeVsCriteriaEntityClass.put(ErrorsAffectedEntityMatchCriteria.class, ErrorsAffectedMatchCriteriaEntity.class);
        typeVsCriteriaEntityClass.put(InfrastructureAffectedEntityMatchCriteria.class, InfrastructureAffectedMatchCriteriaEntity.class);
        typeVsCriteriaEntityClass.put(JMXAffectedEntityMatchCriteria.class, JMXAffectedMatchCriteriaEntity.class);
        typeVsCriteriaEntityClass.put(OtherAffectedEntityMatchCriteria.class, OtherAffectedEntityMatchCriteriaEntity.class);
        typeVsCriteriaEntityClass.put(OverallAffectedEntityMatchCriteria.class, OverallAffectedMatchCriteriaEntity.class);
        typeVsCriteriaEntityClass.put(ApplicationDiagnosticDataMatchCriteria.class, ADDAffectedMatchCriteriaEntity.class);
        typeVsCriteriaEntityClass.put(BackendAffectedEntityMatchCriteria.class, BackendAffectedEntityMatchCriteriaEntity.class);
        typeVsCriteriaEntityClass.put(DBServerAffectedEntityMatchCriteria.class, DBServerAffectedEntityMatchCriteriaEntity.class);
        typeVsCriteriaEntityClass.put(InfoPointAffectedEntityMatchCriteria.class, InfoPointAffectedEntityMatchCriteriaEntity.class);
        typeVsCriteriaEntityClass.put(SimAffectedEntityMatchCriteria.class, SimAffectedEntityMatchCriteriaEntity.class);
        typeVsCriteriaEntityClass.put(MobileApplicationEntityMatchCriteria.class, MobileApplicationEntityMatchCriteriaEntity.class);
        
        // The field is swapped for a read-only view once every entry is in, so any put has to stay
        // above this line or it throws UnsupportedOperationException.
        typeVsCriteriaEntityClass = Collections.unmodifiableMap(typeVsCriteriaEntityClass);
    }
    
    /**
     * Comma separator that subclasses can pass to the split and concat helpers below.
     */
    protected static final String STRING_DELIMITER = ",";

    /**
     * Picks the entity subclass for a DTO through instanceof tests in a fixed order, where the
     * first match wins; if one DTO type ever extended another, the subtype's test would have to
     * come earlier. A null source fails every test and reaches the else branch, where
     * source.getClass() throws NullPointerException instead of UnsupportedOperationException.
     */
    public static APolicyAffectedMatchCriteriaEntity createEmptyObject(APolicyAffectedEntityMatchCriteria source) {
        if(source instanceof BTAffectedEntityMatchCriteria) {
            return new BTAffectedMatchCriteriaEntity();
        } else if(source instanceof ErrorsAffectedEntityMatchCriteria) {
            return new ErrorsAffectedMatchCriteriaEntity();
        } else if(source instanceof JMXAffectedEntityMatchCriteria) {
            return new JMXAffectedMatchCriteriaEntity();
        } else if(source instanceof OverallAffectedEntityMatchCriteria) {
            return new OverallAffectedMatchCriteriaEntity();
        } else if(source instanceof InfrastructureAffectedEntityMatchCriteria) {
            return new InfrastructureAffectedMatchCriteriaEntity();
        } else if(source instanceof OtherAffectedEntityMatchCriteria) {
            return new OtherAffectedEntityMatchCriteriaEntity();
        } else if(source instanceof ApplicationDiagnosticDataMatchCriteria) {
            return new ADDAffectedMatchCriteriaEntity();
        } else if(source instanceof BackendAffectedEntityMatchCriteria) {
            return new BackendAffectedEntityMatchCriteriaEntity();
        } else if(source instanceof DBServerAffectedEntityMatchCriteria) {
            return new DBServerAffectedEntityMatchCriteriaEntity();
        } else if(source instanceof InfoPointAffectedEntityMatchCriteria) {
            return new InfoPointAffectedEntityMatchCriteriaEntity();
        } else if(source instanceof SimAffectedEntityMatchCriteria) {
            return new SimAffectedEntityMatchCriteriaEntity();
        } else if(source instanceof MobileApplicationEntityMatchCriteria) {
            return new MobileApplicationEntityMatchCriteriaEntity();
        } else {
            throw new UnsupportedOperationException("Unknown type " + source.getClass().getName());
        }
    }

    /**
     * Reverse of the overload above: it returns a new, empty DTO of the type paired with the
     * entity subclass. doToDTO depends on it, so every new entity subclass needs a branch here and
     * one in the other overload, or conversion throws UnsupportedOperationException.
     */
    public static APolicyAffectedEntityMatchCriteria createEmptyObject(APolicyAffectedMatchCriteriaEntity source) {
        if(source instanceof BTAffectedMatchCriteriaEntity) {
            return new BTAffectedEntityMatchCriteria();
        } else if(source instanceof ErrorsAffectedMatchCriteriaEntity) {
            return new ErrorsAffectedEntityMatchCriteria();
        } else if(source instanceof InfrastructureAffectedMatchCriteriaEntity) {
            return new InfrastructureAffectedEntityMatchCriteria();
        } else if(source instanceof JMXAffectedMatchCriteriaEntity) {
            return new JMXAffectedEntityMatchCriteria();
        } else if(source instanceof OtherAffectedEntityMatchCriteriaEntity) {
            return new OtherAffectedEntityMatchCriteria();
        } else if(source instanceof OverallAffectedMatchCriteriaEntity) {
            return new OverallAffectedEntityMatchCriteria();
        } else if(source instanceof ADDAffectedMatchCriteriaEntity) {
            return new ApplicationDiagnosticDataMatchCriteria();
        } else if(source instanceof BackendAffectedEntityMatchCriteriaEntity) {
            return new BackendAffectedEntityMatchCriteria();
        } else if(source instanceof DBServerAffectedEntityMatchCriteriaEntity) {
            return new DBServerAffectedEntityMatchCriteria();
        } else if(source instanceof InfoPointAffectedEntityMatchCriteriaEntity) {
            return new InfoPointAffectedEntityMatchCriteria();
        } else if(source instanceof SimAffectedEntityMatchCriteriaEntity) {
            return new SimAffectedEntityMatchCriteria();
        }else if(source instanceof MobileApplicationEntityMatchCriteriaEntity) {
            return new MobileApplicationEntityMatchCriteria();
        }
          else {
            throw new UnsupportedOperationException("Unknown type " + source.getClass().getName());
        }
    }

    /**
     * Ids are taken from the apolicy_affected_match_criteria row of the shared sequence table;
     * with allocationSize 1 the row is read and incremented once for every new id.
     */
    @TableGenerator(name = "apolicy_affected_match_criteria", table = "sequence",
            pkColumnName = "seq_name", valueColumnName = "seq_value",
            pkColumnValue = "apolicy_affected_match_criteria", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "apolicy_affected_match_criteria")
    private Long id;

    /**
     * Missing-entity identifiers are stored as rows of a separate collection table keyed by this
     * criteria's id and loaded eagerly with it, and the ordinal column keeps list order. On a new
     * object the list stays null until doFromDTO receives a non-empty array or a caller sets it.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(
            name = "apolicy_affected_match_criteria_missing_entities",
            joinColumns = @JoinColumn(name = "apolicy_affected_match_criteria_id", nullable = false))
    @OrderColumn(name = "apolicy_affected_match_criteria_ordinal", nullable = false)
    private List<EntityUniqueIdentifierEntityComponent> missingEntities;

    /**
     * The component criteria lives in its own row joined through component_match_criteria_id, and
     * CascadeType.ALL makes every persist, merge or remove of this entity apply to it as well.
     */
    @OneToOne(cascade = {CascadeType.ALL}, fetch = FetchType.LAZY)
    @JoinColumn(name = "component_match_criteria_id")
    private ComponentMatchCriteriaEntity componentMatchCriteria;

    /**
     * Not persisted, so it has to be set again after loading and before setComponents, doFromDTO
     * or validateComponents, which all read it.
     */
    @Transient
    private ApplicationEntity application;

    public void setApplication(ApplicationEntity application) {
        // Only the application names go into the audit event; switching between two applications
        // that share a name records nothing, because the names compare equal.
        firePropertyChange("application",(this.application == null) ? null : this.application.getName(), (application == null) ? null : application.getName());
        this.application = application;
    }

    public ApplicationEntity getApplication() {
        return this.application;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public List<EntityUniqueIdentifierEntityComponent> getMissingEntities() {
        return missingEntities;
    }

    public void setMissingEntities(List<EntityUniqueIdentifierEntityComponent> missingEntities) {
        this.missingEntities = missingEntities;
    }

    /**
     * Resolves the ids against this criteria's application and then applies them. An empty id
     * array yields an empty list, which the overload below ignores, so the existing components are
     * kept.
     */
    protected void setComponents(EntityManager entityManager, long... componentIds) {
        this.setComponents(this.validateComponents(entityManager, componentIds));
    }

    public void setComponents(Collection<ApplicationComponentEntity> componentEntities) {
        // Null or empty input leaves the current component criteria untouched, so this method can
        // add or replace components but never clear them.
        if ((componentEntities == null) || componentEntities.isEmpty()) {
            return;
        }

        // The component criteria is created lazily on first use, typed SPECIFIC and tied to the
        // current application; an existing one keeps its own type and application.
        if (componentMatchCriteria == null) {
            //Only allow specific match criteria manipulations through this method
            componentMatchCriteria = new ComponentMatchCriteriaEntity();
            componentMatchCriteria.setApplication(application);
            componentMatchCriteria.setType(ComponentMatchCriteriaType.SPECIFIC);
        }

        componentMatchCriteria.setComponents(componentEntities);
        // Because the old value is null, an event is added on every call that gets here whenever
        // the nested criteria returns a non-null change collection, even an empty one.
        firePropertyChange("componentMatchCriteria", null, componentMatchCriteria.getPropertyChanges());
    }

    public Collection<ApplicationComponentEntity> getComponents() {
        // Never returns null; without component criteria it returns an immutable empty list, so
        // callers must not add to the result.
        if (componentMatchCriteria == null) {
            return Collections.emptyList();
        } else {
            return componentMatchCriteria.getComponents();
        }
    }

    public ComponentMatchCriteriaEntity getComponentMatchCriteria() {
        return componentMatchCriteria;
    }

    /**
     * Assigns directly without recording a property change, unlike setComponents.
     */
    public void setComponentMatchCriteria(ComponentMatchCriteriaEntity componentMatchCriteria) {
        this.componentMatchCriteria = componentMatchCriteria;
    }

    protected ArrayList<ApplicationComponentEntity> validateComponents(EntityManager entityManager,
            long... componentIds) {
        // Checks ownership against the transient application field, so that field must already be
        // set.
        return validateComponents(this.application, entityManager, componentIds);
    }

    /**
     * Looks up each id with entityManager.find in input order and stops at the first failure: an
     * id with no row, or one whose application differs, throws IllegalArgumentException and
     * nothing is returned. For example, with ids {5, 9} where 9 belongs to another application, 5
     * is found and the call then throws for 9. A duplicate id is looked up again and appears twice
     * in the result.
     */
    public static ArrayList<ApplicationComponentEntity> validateComponents(ApplicationEntity application,
            EntityManager entityManager, long... componentIds) {
        ArrayList<ApplicationComponentEntity> componentEntities =
                new ArrayList<ApplicationComponentEntity>();

        // ArrayUtils.isEmpty covers both a null and a zero-length array; either way a new empty
        // list is returned.
        if (ArrayUtils.isEmpty(componentIds)) {
            return componentEntities;
        }

        for (long compId : componentIds) {
            ApplicationComponentEntity componentEntity = entityManager.find(
                    ApplicationComponentEntity.class,
                    compId);

            if ((componentEntity == null) ||
                    !componentEntity.getApplication()
                            .equals(application)) {
                throw new IllegalArgumentException("Invalid component id:" + compId +
                        " is specified");
            }

            componentEntities.add(componentEntity);
        }

        return componentEntities;
    }

    /**
     * StringTokenizer treats every character of delim as a separator and skips empty tokens, so
     * "a,,b" yields {"a", "b"} and an empty string yields an empty array; a null string throws
     * NullPointerException.
     */
    protected String[] splitStringByDelimiter(String metricPathsStr, String delim) {
        StringTokenizer tokenizer = new StringTokenizer(metricPathsStr, delim);
        // countTokens sizes the array up front, so the loop fills every slot exactly once.
        String[] str = new String[tokenizer.countTokens()];
        int idx = 0;
        while (tokenizer.hasMoreTokens()) {
            str[idx++] = tokenizer.nextToken();
        }

        return str;
    }

    /**
     * Puts delim before every element and then drops the first character, so {"a", "b"} with ","
     * becomes "a,b". This assumes a one-character delim and at least one input, since an empty
     * array makes substring(1) throw StringIndexOutOfBoundsException; a null element is written as
     * "null".
     */
    protected String concatStringsWithDelim(String[] inputs, String delim) {
        StringBuilder builder = new StringBuilder();
        for (String str : inputs) {
            builder.append(delim + str);
        }
        return builder.substring(1);
    }

    @Override
    protected void doFromDTO(T dto, EntityManager entityManager,
    		Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        
        // A null or empty array leaves missingEntities as it was, so an existing list is not
        // cleared; a non-empty array replaces it with new components, one per identifier in array
        // order.
        EntityUniqueIdentifier[] missingEntitiesDTOs = dto.getMissingEntities();
        if ((missingEntitiesDTOs != null) && (missingEntitiesDTOs.length > 0)) {
            this.missingEntities = new ArrayList<EntityUniqueIdentifierEntityComponent>(
                    missingEntitiesDTOs.length);
            for (EntityUniqueIdentifier missingEntityDTO : missingEntitiesDTOs) {
                EntityUniqueIdentifierEntityComponent missingEntityEntity =
                        new EntityUniqueIdentifierEntityComponent();
                missingEntityEntity.doFromDTO(missingEntityDTO, entityManager);
                this.missingEntities.add(missingEntityEntity);
            }
        }

        if (dto.getComponentMatchCriteria() != null) {
            // Whenever the DTO has component criteria, a new entity replaces any current one, and
            // it receives this entity's application before its own doFromDTO runs; a null DTO
            // criteria keeps the current one.
            this.componentMatchCriteria = new ComponentMatchCriteriaEntity();
            this.componentMatchCriteria.setApplication(this.application);
            this.componentMatchCriteria.doFromDTO(dto.getComponentMatchCriteria(), entityManager, Optional.absent());
        }
    }

    @Override
    protected T doToDTO() {
        // The cast holds only while createEmptyObject pairs each entity subclass with the DTO type
        // its T declares; otherwise a ClassCastException surfaces where the caller uses the
        // result.
        @SuppressWarnings("unchecked")
		T dto = (T) createEmptyObject(this);
        populate(dto);
        return dto;
    }

    
    /**
     * Copies missing entities and component criteria into the DTO and leaves a DTO field untouched
     * when the matching entity value is null or empty, so the fresh DTO from doToDTO keeps its
     * defaults there.
     */
    protected void populate(T dto) {
        if ((this.missingEntities != null) && !this.missingEntities.isEmpty()) {
            // The array is sized from the list and filled in list order, which matches the
            // persisted ordinal order.
            EntityUniqueIdentifier[] missingEntityDTOs = new EntityUniqueIdentifier[this.missingEntities.size()];
            int index = 0;
            for (EntityUniqueIdentifierEntityComponent missingEntityEntity : this.missingEntities) {
                missingEntityDTOs[index] = missingEntityEntity.doToDTO();
                index++;
            }
            dto.setMissingEntities(missingEntityDTOs);
        }

        if (this.componentMatchCriteria != null) {
            dto.setComponentMatchCriteria(this.componentMatchCriteria.doToDTO());
        }
    }
}
