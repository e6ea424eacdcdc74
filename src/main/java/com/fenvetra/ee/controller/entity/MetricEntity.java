/*
 * Maps one row of the metric table to a JPA entity and converts it to and from the Metric DTO and
 * the MetricProto.Metric protobuf message. The name is stored with a hash column beside it:
 * setName is blocked, and setNameWithSha1 updates the name, the hash and the cached short name
 * together, while a linked account-wide metric pins the name. Virtual metrics keep a set of child
 * metrics, and each child accessor checks the virtual flag first, so doFromDTO sets that flag
 * before it adds children. Static helpers split metric paths, pick custom-metric rollup defaults,
 * increment a hex hash and turn negative error ids into messages.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metric.query.MetricNameValidator;
import com.appdynamics.platform.services.common.interning.InternedObjectsStore;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.Metric;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.GenericGenerator;

@Entity
@EntityListeners({MetadataChangeListenerProxy.class})
@Table(name = "metric")
public class MetricEntity extends AAppConfigEntity<Metric> {
    
    // Negative ids that stand in for a metric id to report an error;
    // metricIdErrorCodeToUserMessage turns -2 and -3 into text, while 0 falls through to its
    // "Unknown" branch.
    public static final long INVALID_METRIC_ID = -2;
    // String forms of the sentinels, "-2" and "-3", for callers that pass ids as text.
    public static final String STRING_INVALID_METRIC_ID = Long.toString(INVALID_METRIC_ID);
    public static final long METRIC_REGISTRATION_LIMITED_METRIC_ID = -3;
    public static final long METRIC_REGISTRATION_NOT_LIMITED = 0;
    public static final String STRING_METRIC_REGISTRATION_LIMITED_METRIC_ID = Long.toString(METRIC_REGISTRATION_LIMITED_METRIC_ID);
    
	private static final long serialVersionUID = 1L;
	
    // Ids come from the custom generator class named here; until the entity is saved the field
    // holds 0, which getId reports as null.
    @GenericGenerator(name = "metric",
        strategy = "com.appdynamics.metric.query.MetricSequence"
        )
    @GeneratedValue(generator = "metric") @Id
    private long id;
    
    // Hex digest filled in by setNameWithSha1 and changed only by setSha1OfName or
    // incrementNameSha1; the column is not nullable, so a name must be set before persisting.
    @Column(name = "name_sha1", nullable = false)
    private String sha1OfName;

    @Enumerated(EnumType.STRING)
    @Column(name = "agent_type", nullable = false)
    private AgentType agentType;
    
    @Enumerated(EnumType.STRING)
    @Column(name = "time_rollup_type", nullable = true)
    private MetricTimeRollupType timeRollupType;
    
    @Enumerated(EnumType.STRING)
    @Column(name = "cluster_rollup_type", nullable = true)
    private MetricClusterRollupType clusterRollupType;
    
    @Enumerated(EnumType.STRING)
    @Column(name = "hole_handling_type", nullable = true)
    private MetricHoleHandlingType holeHandlingType;
    
    // Set from the clock in prePersist, so it stays 0 on an entity that has never been persisted.
    @Column(name = "created_on")
    private long createdOn;
    
    /**
     * Whether this is a virtual metric or not
     */
    @Column(name = "is_virtual", nullable = false)
    private boolean isVirtual;

    @Column(name = "cacheable", nullable = false)
    private boolean cacheable;

    @Column(name = "baseline_cacheable", nullable = false)
    private boolean baselineCacheable;
    
    // The metric's children metrics for virtual metrics
    @ManyToMany
    @JoinTable(name = "virtual_metric_metric_mapping",
    		joinColumns = @JoinColumn(name = "virtual_metric_id", columnDefinition = "integer", nullable = false),
    		inverseJoinColumns = @JoinColumn(name = "metric_id", columnDefinition = "integer", nullable = false))
    @ForeignKey(name = "FK_virtual_metric_virtual_metric_id", inverseName = "FK_virtual_metric_child_metric_id")
    private Set<MetricEntity> childMetrics = new HashSet<MetricEntity>();
    
    // With cascade ALL and orphanRemoval, a mapping removed from this collection is deleted with
    // the metric's next flush, and new ones are saved with it.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "metric", orphanRemoval = true)
    private Collection<MetricConfigMapEntity> configMapEntities = new ArrayList<MetricConfigMapEntity>();

    // Lazily loaded; when set, its name must match this metric's name ignoring case, which both
    // setAccountWideMetric and setNameWithSha1 enforce.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "account_wide_metric_id", nullable = true)
    private AccountWideMetricEntity accountWideMetric;

    @Deprecated
    public static MetricEntity getMetricEntityById(EntityManager entityManager, Long metricId) {
 		// EntityManager.find returns null for an id with no row, which callers here treat as
 		// "missing".
 		return entityManager.find(MetricEntity.class, metricId);
 	}    

    /**
     * Returns the MetricEntities for the passed in metric IDs.
     * IDs that don't exist yield null entries.
     */
    @Deprecated
    public static List<MetricEntity> getMetricEntitiesByIds(List<Long> metricIds, EntityManager entityManager) {
        // Output keeps the input order and length, one find per id, with null where no row exists.
        List<MetricEntity> result = new ArrayList<MetricEntity>();
        for(Long metricId : metricIds) {
            result.add(getMetricEntityById(entityManager, metricId));
        }
        return result;
    }
    

    @Override
    public void postPersist() {
        super.postPersist();
    }
    
    // AVERAGE maps to INDIVIDUAL and SUM to COLLECTIVE; any other value throws
    // IllegalArgumentException, and a null argument fails with NullPointerException at the switch.
    public static MetricClusterRollupType getCustomMetricDefaultClusterRollupType(MetricTimeRollupType timeRollupType) {
    	switch (timeRollupType) {
    	case AVERAGE:
    		return MetricClusterRollupType.INDIVIDUAL;
    	case SUM:
    		return MetricClusterRollupType.COLLECTIVE;
    	default:
    		throw new IllegalArgumentException(timeRollupType + " is not supported");
    	}
    }
    
    // Same choice for hole handling: AVERAGE gives RATE_COUNTER, SUM gives REGULAR_COUNTER, and
    // anything else throws.
    public static MetricHoleHandlingType getCustomMetricDefaultHoleHandlingType(MetricTimeRollupType timeRollupType) {
    	switch (timeRollupType) {
    	case AVERAGE:
    		return MetricHoleHandlingType.RATE_COUNTER;
    	case SUM:
    		return MetricHoleHandlingType.REGULAR_COUNTER;
    	default:
    		throw new IllegalArgumentException(timeRollupType + " is not supported");
    	}
    }
    
    // \Q and \E quote the pipe, so it matches a literal '|' rather than regex alternation.
    private static final Pattern SPLIT_METRIC_PATH = Pattern.compile("\\Q|\\E");
    
	// The path first goes through strReplace with ':' and '|', then splits on '|'; limit 0 drops
	// trailing empty parts but keeps leading ones, so "A|B||" gives [A, B] and "|A" gives ["", A].
	public static String[] splitMetricPath(String metricPath) {
		metricPath = PerfDataUtils.strReplace(metricPath, ":", "|");
		return SPLIT_METRIC_PATH.split(metricPath, 0);
	}

    @Override
    public Long getId() {
        // 0 is the unsaved value, so it is reported as null; setId maps null back to 0.
        if (0 == id) {
            return null;
        }
        return id;
    }
    
    @Override
    public void setId(Long id) {
    	if (id == null) {
    		this.id = 0;
    		return;
    	}
        this.id = id;
    }
    
    /**
     * Returns the number of child metrics in this metric
     * @throws IllegalStateException if this is not a virtual metric
     */
    public int getNumChildMetrics() {
    	if (!this.isVirtual) {
    		throw new IllegalStateException("Can't access children of a non virtual metric");
    	}
    	return this.childMetrics.size();
    }
    
    /**
     * Clears the children metrics of this metric
     */
    public void clearChildMetrics() {
    	if (!this.isVirtual) {
    		throw new IllegalStateException("Can't clear children of a non virtual metric");
    	}
    	this.childMetrics.clear();
    }

    // isVirtual must be set first; doFromDTO relies on this by calling setIsVirtual before it adds
    // children.
    public void addChildMetric(MetricEntity childMetric) {
    	if (childMetric == null) {
    		throw new IllegalArgumentException("child metric is null");
    	}
    	if (!this.isVirtual) {
    		throw new IllegalStateException("Can't add child to non virtual metric");
    	}
    	this.childMetrics.add(childMetric);
	}

	/**
	 * @return the childMetrics
	 */
	public Set<MetricEntity> getChildMetrics() {
		if (!this.isVirtual) {
    		throw new IllegalStateException("Can't get child list from non virtual metric");
    	}
		// Read-only view over the live set: later adds or clears show through it, but callers
		// cannot change it.
		return Collections.unmodifiableSet(this.childMetrics);
	}

	/**
	 * @return if this metric is virtual
	 */
	public boolean isVirtual() {
		return this.isVirtual;
	}

	/**
	 * @param isVirtual if this metric is virtual
	 */
	public void setIsVirtual(boolean isVirtual) {
		this.isVirtual = isVirtual;
	}
    
    @Override
    protected void doFromDTO(Metric dto, EntityManager entityManager, Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        // The application is resolved before anything else, and the name check below compares
        // case-sensitively, so a case-only change is also rejected.
        super.setApplicationEntity(entityManager, dto.getApplicationId(), appOrComponentEntityForBatchInsert);
        if (getName() != null && !getName().equals(dto.getFullyQualifiedName())) {
        	throw new IllegalArgumentException("Renaming the metric has consequences and can't be made in this simple way. Renaming from '" + getName() + "' to '" + dto.getFullyQualifiedName() + "'");
        }
        // Goes through setNameWithSha1 because setName throws; this also checks the name against
        // any linked account-wide metric.
        this.setNameWithSha1(dto.getFullyQualifiedName());
        setTimeRollupType(dto.getTimeRollupType());
        setClusterRollupType(dto.getClusterRollupType());
        setHoleHandlingType(dto.getHoleHandlingType());
        // Must precede the child loop, since addChildMetric throws for a non-virtual metric.
        setIsVirtual(dto.isVirtual());
        setAgentType(dto.getAgentType());
        
        final Metric[] dtoMetrics = dto.getChildMetrics();
        
        // Children are added to the existing set without clearing it first; a child id with no row
        // stops the load with IllegalObjectStateException.
        if (dtoMetrics != null) {
        	for (Metric met : dtoMetrics) {
        		final MetricEntity childMetric = getMetricEntityById(entityManager, met.getId());
        		if (childMetric == null) {
        			throw new IllegalObjectStateException("Child metric id: " + met.getId() + " does not exist");
        		}
        		this.addChildMetric(childMetric);
        	}
        }
    }

    @Override
    protected Metric doToSummaryDTO() {
        Metric dto = new Metric();
        dto.setId(getId());
        dto.setFullyQualifiedName(getName());
        dto.setTimeRollupType(getTimeRollupType());
        dto.setClusterRollupType(getClusterRollupType());
        dto.setHoleHandlingType(getHoleHandlingType());
        // Assumes an application is set; toProto instead writes 0 when it is missing.
        dto.setApplicationId(getApplication().getId());
        dto.setVirtual(isVirtual());
        dto.setAgentType(getAgentType());
        // Uses the cached short name, computed from the full name on first use.
        dto.setName(getShortName());
        AccountWideMetricEntity awme = getAccountWideMetric();
        if (awme != null) {
            dto.setAccountWideMetricId(awme.getId());
        }
        return dto;
    }
    
    @Override
	protected Metric doToDTO() {
        Metric dto = doToSummaryDTO();
		// Each child is converted through AEntity.toDTOs; the virtual check here keeps doToDTO
		// from tripping the exceptions of the child accessors.
		if (isVirtual) {
			dto.setChildMetrics(AEntity.toDTOs(this.childMetrics, Metric.class));
		} else {
			// non-virtual metrics get an empty child array rather than null
			dto.setChildMetrics(new Metric[0]);
		}
		
		return dto;
	}
    
    // Cache of the last path element; transient so it is not persisted, volatile so a value
    // written by one thread is seen by others, and reset to null whenever the name changes.
    private transient volatile String shortName = null;
    public String getShortName()
    {
        // Two threads may both compute it; they store the same value, so the race only repeats
        // work.
        if (shortName != null) return  shortName;
        shortName = getShortName(getName());
        return shortName;
    }

    /**
     * Strip out '|' keeping just the last element.
     */
    public static String getShortName(String metricFQName) throws IllegalArgumentException
    {
    	// Trailing separators are removed first so the last real element is kept:
    	// "App|Tier|Calls||" becomes "App|Tier|Calls" and returns "Calls". A name with no '|' is
    	// returned whole, and "|||" gives "".
    	if (metricFQName == null) {
    		throw new IllegalArgumentException("metric fully qualified name should not be null");
    	}
    	while (metricFQName.endsWith("|")) {
    		metricFQName = metricFQName.substring(0, metricFQName.length() - 1);
    	}
        int lastIndexOfMetricPathSeparator = metricFQName.lastIndexOf("|");
        String ret = metricFQName.substring(lastIndexOfMetricPathSeparator + 1);
        // The result goes through InternedObjectsStore.intern before returning.
        return InternedObjectsStore.intern(ret);

    }

    @Override
    public void setName(String name)
    {
        // Blocked so the name cannot change without its hash; use setNameWithSha1.
        throw new UnsupportedOperationException();
    }

    public void setNameWithSha1(String name)
    {
        // A null name or a missing account-wide metric skips this check; otherwise a name that
        // differs from the linked one, ignoring case, is refused before any field changes.
        if (accountWideMetric != null && name != null && !name.equalsIgnoreCase(accountWideMetric.getName())) {
            throw new IllegalStateException("Attempting to set name on metric " + getId() + " to " + name + ", different than account wide metric it references, " + accountWideMetric.getId() + "[" + accountWideMetric.getName());
        }
        super.setName(name);
        // The hash comes from computeSha1ForStringLowerCase, and the short-name cache is cleared
        // so getShortName recomputes it from the new name.
        setSha1OfName(computeSha1ForStringLowerCase(name));
        shortName = null;
    }

    public static String getIncrementedNameSha1(String sha1OfName) {

        // Reads the value as a base-16 number, so non-hex input throws NumberFormatException.
        // Example: forty digits ending in "0ff" become 0x100, printed as "100" with no leading
        // zeros, which the padding below widens back to 40 digits.
        BigInteger nameSha1ToBigInt = new BigInteger(sha1OfName, 16);
        nameSha1ToBigInt = nameSha1ToBigInt.add(BigInteger.ONE);
        String newSha1OfName = nameSha1ToBigInt.toString(16);
        
        // left-pad with zeros to 40 hex digits
        if (newSha1OfName.length() < 40) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0 ; i < (40 - newSha1OfName.length()) ; i++) {
                sb.append('0');
            }
            sb.append(newSha1OfName);
            newSha1OfName = sb.toString();
        }
        if (newSha1OfName.length() > 40) {
            // truncate to 40 hex digits
            newSha1OfName = newSha1OfName.substring(0, 40);
        }
        return newSha1OfName;        
        
    }
    
    // Replaces the stored hash with the value one higher, leaving the name as it was.
    public void incrementNameSha1()
    {
        String sha1OfName = getSha1OfName();
        setSha1OfName(getIncrementedNameSha1(sha1OfName));
    }

    // Overrides the cache directly; the next setNameWithSha1 clears whatever is set here.
    public void setShortName(String shortName)
    {
        this.shortName = shortName;
    }

    public MetricTimeRollupType getTimeRollupType() {
        return timeRollupType;
    }

    public void setTimeRollupType(MetricTimeRollupType timeRollupType) {
        this.timeRollupType = timeRollupType;
    }

    public MetricClusterRollupType getClusterRollupType() {
        return clusterRollupType;
    }

    public void setClusterRollupType(MetricClusterRollupType clusterRollupType) {
        this.clusterRollupType = clusterRollupType;
    }

    public MetricHoleHandlingType getHoleHandlingType() {
        return holeHandlingType;
    }

    public void setHoleHandlingType(MetricHoleHandlingType holeHandlingType) {
        this.holeHandlingType = holeHandlingType;
    }

    public AgentType getAgentType() {
        return agentType;
    }

    public void setAgentType(AgentType agentType) {
        this.agentType = agentType;
    }
    
    @Override
    public String toString() {
       // Returns the name, which is null until one has been set.
       return getName();
    }

    /**
     * Sets the metric config map entities of this metric for the given tree root type
     */
    public void setMetricConfigMapEntities(MetricTreeRootType rootType, Set<EntityDefinition> definitions) {
        // Copy so the caller's set is left alone; each definition already mapped for this root
        // type is removed from the copy, leaving only the ones still to place.
        Set<EntityDefinition> newEntityDefinitions = new HashSet<EntityDefinition>(definitions);
        List<MetricConfigMapEntity> configEntitiesToFree = new ArrayList<MetricConfigMapEntity>(configMapEntities.size());

        //get initial free ones
        for(MetricConfigMapEntity mce: configMapEntities) {
            // Mappings with no tree root type are never touched. Mappings for any other root type
            // go to the free list, so they are reused for, or removed in favour of, the new
            // definitions.
            if (!mce.getTreeRootType().isPresent()) {
                continue;
            }
            if (mce.getTreeRootType().get() != rootType) {
                configEntitiesToFree.add(mce);
                continue;
            }
            //skip mappings without a config entity type
            if (!mce.getConfigEntityType().isPresent()) {
                continue;
            }
            EntityDefinition def = mce.getEntityDefinition();
            // A same-root mapping whose definition is wanted is kept as is; one whose definition
            // is not wanted is freed.
            if (!newEntityDefinitions.remove(def)) {
                configEntitiesToFree.add(mce);
            }
        }

        // take the previously free ones and modify them with the residual new entity defs
        Iterator<MetricConfigMapEntity> mceIterator = configEntitiesToFree.iterator();
        List<MetricConfigMapEntity> netNewlyCreatedMces = new ArrayList<MetricConfigMapEntity>(newEntityDefinitions.size());

        // Freed mappings are reused in list order before new ones are made. Example: existing
        // (A,d1), (A,d2), (B,d3) and a call for A with {d1,d4,d5}: (A,d1) stays, (A,d2) and (B,d3)
        // are freed, then both are rewritten as A with d4 and d5, so nothing is created or
        // removed.
        for (EntityDefinition def : newEntityDefinitions) {
            boolean reused = mceIterator.hasNext();
            MetricConfigMapEntity modifiedMce;
            if (reused) {
                modifiedMce = mceIterator.next();
                // Taking the entity off the free list keeps it from being deleted in the removal
                // loop below.
                mceIterator.remove();
            } else {
                modifiedMce = new MetricConfigMapEntity();
                // only add these if we don't reuse existing
                netNewlyCreatedMces.add(modifiedMce);
                // Only new mappings need the back-reference; reused ones already belong to this
                // metric.
                modifiedMce.setMetric(this);
            }

            modifiedMce.setMetricTreeRootType(rootType);
            modifiedMce.setEntityDefinition(def);
        }

        // remove the mappings that were not reused
        for (MetricConfigMapEntity toFreeMce : configEntitiesToFree) {
            // Matching by reference, not equals, so only the exact freed object leaves the
            // collection, and orphanRemoval then deletes its row.
            Iterator<MetricConfigMapEntity> thisConfigMceIterator = this.configMapEntities.iterator();
            while (thisConfigMceIterator.hasNext()) {
                if (thisConfigMceIterator.next() == toFreeMce) {
                    thisConfigMceIterator.remove();
                    // we remove based on identity, so they can't repeat
                    break;
                }
            }
        }
        if (!netNewlyCreatedMces.isEmpty()) {
            // New mappings join the collection after the removals, and the cascade saves them.
            configMapEntities.addAll(netNewlyCreatedMces);
        }
    }

    public Collection<MetricConfigMapEntity> getMetricConfigMapEntities() {
        // Returns the live mapped collection, not a copy, so changes made through it are
        // persisted.
        return this.configMapEntities;
    }

    @Override
    protected boolean checkSpecialCharactersInName() {
        // metric names may contain path separators
        return false;
    }

    public void clearMetricConfigEntities() {
        // Empties the collection, so orphanRemoval deletes every mapping row of this metric.
        this.configMapEntities.clear();
    }

    public String getSha1OfName() {
        return sha1OfName;
    }

    public void setSha1OfName(String sha1OfName) {
        this.sha1OfName = sha1OfName;
    }
    
    @Override
    public void prePersist() {
        // Stamped before the parent hook runs, so createdOn is set before that hook and before the
        // insert.
        createdOn = ClockUtils.getCurrentTime();
        super.prePersist();
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public AccountWideMetricEntity getAccountWideMetric() {
        return accountWideMetric;
    }

    // A null argument fails with NullPointerException here. getApplication must already be set,
    // and the name comparison ignores case, matching the check in setNameWithSha1.
    public void setAccountWideMetric(AccountWideMetricEntity accountWideMetric) {
        // account id must match
        if (!accountWideMetric.getAccount().getId().equals(getApplication().getAccount().getId())) {
            throw new IllegalStateException("Attempting to associate metric " + getId() + " with account wide metric " + accountWideMetric.getId() + " from account " + accountWideMetric.getAccount().getId());
        }
        // name must match
        if (!accountWideMetric.getName().equalsIgnoreCase(getName())) {
            throw new IllegalStateException("Attempting to associate metric " + getId() + " [" + getName() + "]  with account wide metric " + accountWideMetric.getId() + " of different name [" + accountWideMetric.getName() + "]");
        }
        this.accountWideMetric = accountWideMetric;
    }
    
    public static String metricIdErrorCodeToUserMessage(long metricIdErrorCode) {
        
        // -2 names MetricNameValidator in the message and -3 returns the constant's name; every
        // other code, including 0, gives the "Unknown" text with the number.
        if (metricIdErrorCode == INVALID_METRIC_ID) {
            return "Invalid metric name, for example not iso-8859-1. See " + 
                    MetricNameValidator.class.getSimpleName();
        } else if (metricIdErrorCode == METRIC_REGISTRATION_LIMITED_METRIC_ID) {
            return "METRIC_REGISTRATION_LIMITED_METRIC_ID";
        } else {
            return "Unknown metric id error code " + metricIdErrorCode;
        }
    
    }
    
    /**
     * Check if metric is of the type of business transaction generated dynamically and not of the known, limited type of metrics
     */
    public static boolean isMetricNameEndToEndLatencyBTSpecificName(final String metricName) {
        // Null yields false; otherwise the name needs the business transaction prefix and one of
        // four end-to-end latency suffixes.
        return metricName != null &&
                metricName.startsWith(BusinessTransactionEntity.BT_METRIC_CATEGORY_PREFIX) &&
                (metricName.endsWith("Average End-to-end Latency Time (ms)") || 
                        metricName.endsWith("Number of slow End-to-end Latency Times") ||
                        metricName.endsWith("Number of very slow End-to-end Latency Times") ||
                        metricName.endsWith("Number of stalled End-to-end Latency Times"));
    }
    public MetricProto.Metric toProto() {
        ApplicationEntity applicationEntity = getApplication();
        // Enum fields are written as ordinals, so reordering the constants of these enums changes
        // the numbers this produces. agentType has no null check, unlike the three optional types
        // below, because its column is not nullable.
        MetricProto.Metric.Builder builder = MetricProto.Metric
                .newBuilder()
                .setName(InternedObjectsStore.intern(getName()))
                .setApplicationId(
                        applicationEntity == null ? 0L : applicationEntity.getId().longValue())
                .setId(id)
                .setCreatedOn(createdOn)
                .setIsVirtual(isVirtual)
                .setAgentType(agentType.ordinal());
        
        // Optional fields are left unset when null, so the proto readers below see hasX() as false
        // and return null.
        if (timeRollupType != null) {
            builder.setTimeRollupType(timeRollupType.ordinal());
        }
        
        if (clusterRollupType != null) {
            builder.setClusterRollupType(clusterRollupType.ordinal());
        }
        
        if (holeHandlingType != null) {
            builder.setHoleHandlingType(holeHandlingType.ordinal());
        }

        return builder.build();
    }
    
    public static List<MetricProto.Metric> toProtos(Collection<MetricEntity> metricEntities) {
        List<MetricProto.Metric> result = new ArrayList<MetricProto.Metric>();
        // One proto per entity, in the collection's iteration order.
        for(MetricEntity metricEntity : metricEntities) {
            result.add(metricEntity.toProto());
        }
        return result;
    }

    public static MetricTimeRollupType getTimeRollupType(MetricProto.Metric metric) {
        // The proto's int is passed to the enum type's valueOf; an absent field gives null rather
        // than a default.
        return metric.hasTimeRollupType() ?
                MetricTimeRollupType.valueOf(metric.getTimeRollupType()) : null;
    }

    public static MetricClusterRollupType getClusterRollupType(MetricProto.Metric metric) {
        return metric.hasClusterRollupType() ?
                MetricClusterRollupType.valueOf(metric.getClusterRollupType()) : null;
    }

    public static MetricHoleHandlingType getHoleHandlingType(MetricProto.Metric metric) {
        return metric.hasHoleHandlingType() ?
                MetricHoleHandlingType.valueOf(metric.getHoleHandlingType()) : null;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public boolean isBaselineCacheable() {
        return baselineCacheable;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public void setBaselineCacheable(boolean baselineCacheable) {
        this.baselineCacheable = baselineCacheable;
    }
}
