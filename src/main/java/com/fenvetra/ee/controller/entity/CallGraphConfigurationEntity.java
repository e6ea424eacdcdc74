/*
 * Persists how call graphs are captured: a sampling rate, a minimum duration for database calls,
 * raw SQL and hotspot switches, and included and excluded packages kept as child
 * CallGraphPackageEntity rows. doFromDTO validates and applies each DTO field in turn through
 * setters that report old and new values via firePropertyChange. It rebuilds the package children
 * from the DTO's string arrays and finally stamps the owning application configuration as changed.
 * doToDTO turns the children back into two string arrays, split by their include flag. The owning
 * application configuration is not persisted here and must be attached with
 * setApplicationConfiguration before doFromDTO runs.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.CallGraphConfiguration;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;

@Entity
@Table(name = "call_graph_configuration")
@MappedEntityType(EntityType.CALL_GRAPH_CONFIGURATION)
public class CallGraphConfigurationEntity extends APropertyChangeAuditingEntity<CallGraphConfiguration>
{
    @TableGenerator(name = "call_graph_configuration",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "call_graph_configuration",
            allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "call_graph_configuration")
    private Long id;

    /**
     * Transient back-link used only to stamp the parent's change timestamp; it is not loaded from
     * the database, so a freshly loaded entity has it null until it is set.
     */
    @Transient
    private ApplicationConfigurationEntity applicationConfiguration;

    /**
     * The children hold the foreign key; with cascade ALL and orphanRemoval, packages removed from
     * this collection are deleted and new ones are persisted along with this entity.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "callGraphConfiguration", orphanRemoval = true)
    private Collection<CallGraphPackageEntity> packages = new ArrayList<>();

    @Column(name = "min_duration_for_db_calls_in_millis", nullable = false)
    private int minDurationForDBCallsInMillis;

    @Column(name = "call_graph_sampling_rate_in_millis", nullable = false)
    private int callGraphSamplingRateInMillis;

    @Column(name = "raw_sql", nullable = false)
    private boolean rawSQL;

    @Column(name = "hotspots_enabled", nullable = false)
    private boolean hotspotsEnabled;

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

    private ApplicationConfigurationEntity getApplicationConfiguration()
    {
        return applicationConfiguration;
    }

    void setApplicationConfiguration(ApplicationConfigurationEntity applicationConfiguration)
    {
        this.applicationConfiguration = applicationConfiguration;
    }

    public Collection<CallGraphPackageEntity> getCallGraphPackages()
    {
        return packages;
    }

    private void setCallGraphPackages(CallGraphConfiguration config, EntityManager entityManager)
            throws IllegalObjectStateException
    {
        // Old values are captured before clear, because after clear the collection can no longer
        // supply them for the change events.
        String[] oldExcludedPackages = this.getPackagesAsStrings(this.packages, false);
        String[] oldIncludedPackages = this.getPackagesAsStrings(this.packages, true);

        this.packages.clear();
        this.firePropertyChange("excludedPackages", oldExcludedPackages, config.getExcludedPackages());
        this.firePropertyChange("includedPackages", oldIncludedPackages, config.getIncludedPackages());

        // Excluded packages are added before included ones, so the collection keeps them grouped
        // in that order.
        packages.addAll(this.getStringsAsPackages(config.getExcludedPackages(), false));
        packages.addAll(this.getStringsAsPackages(config.getIncludedPackages(), true));
    }

    public int getMinDurationForDBCallsInMilliSeconds()
    {
        return minDurationForDBCallsInMillis;
    }

    private void setMinDurationForDBCallsInMilliSeconds(int duration)
    {
        // Inclusive lower bound of 10 ms: 10 is accepted and 9 throws.
        if (duration < 10)
        {
            throw new IllegalArgumentException("Minimum duration " + duration
                    + " of the DB exit calls should be >= " + 10);
        }
        this.firePropertyChange("minDurationForDBCallsInMillis", minDurationForDBCallsInMillis, duration);
        minDurationForDBCallsInMillis = duration;
    }

    public int getCallGraphSamplingRateInMillis()
    {
        return callGraphSamplingRateInMillis;
    }

    protected void setCallGraphSamplingRateInMillis(int callGraphSamplingRateInMillis, int minSamplingRate,
                    int maxSamplingRate)
    {
        // Both bounds are inclusive; with the 10 and 60000 passed by doFromDTO, 10 and 60000 pass
        // while 9 and 60001 throw.
        if (callGraphSamplingRateInMillis < minSamplingRate)
        {
            throw new IllegalArgumentException("Sampling rate " + callGraphSamplingRateInMillis + " cannot be less than " + minSamplingRate);
        }
        if (callGraphSamplingRateInMillis > maxSamplingRate)
        {
            throw new IllegalArgumentException("Sampling rate " + callGraphSamplingRateInMillis + " cannot be greater than " + maxSamplingRate);
        }
        this.firePropertyChange("callGraphSamplingRateInMillis", this.callGraphSamplingRateInMillis,
                callGraphSamplingRateInMillis);
        this.callGraphSamplingRateInMillis = callGraphSamplingRateInMillis;
    }

    public boolean isRawSQL()
    {
        return rawSQL;
    }

    private void setRawSQL(boolean rawSQL)
    {
        this.firePropertyChange("rawSQL", this.rawSQL, rawSQL);
        this.rawSQL = rawSQL;
    }

    public boolean isHotspotsEnabled()
    {
        return hotspotsEnabled;
    }

    public void setHotspotsEnabled(boolean hotspotsEnabled)
    {
        this.firePropertyChange("hotspotsEnabled", this.hotspotsEnabled, hotspotsEnabled);
        this.hotspotsEnabled = hotspotsEnabled;
    }

    private Collection<CallGraphPackageEntity> getStringsAsPackages(String[] packageArray, boolean isInclude)
            throws IllegalObjectStateException
    {
        // A null array from the DTO means no packages of that kind rather than an error.
        if (packageArray == null)
        {
            return new LinkedList<>();
        }

        Collection<CallGraphPackageEntity> packages = new ArrayList<>(packageArray.length);
        for (String packageStr : packageArray)
        {
            CallGraphPackageEntity packageEntity = new CallGraphPackageEntity();
            // The back-reference fills the child's non-null join column, which the mappedBy side
            // here does not write.
            packageEntity.setCallGraphConfiguration(this);
            // setInclude runs before doFromString so that a blank-name error names include or
            // exclude correctly; it may force canDelete to true, but doFromString then overwrites
            // canDelete with the parsed value.
            packageEntity.setInclude(isInclude);
            packageEntity.doFromString(packageStr);
            packages.add(packageEntity);
        }
        return packages;
    }

    private String[] getPackagesAsStrings(Collection<CallGraphPackageEntity> packagesEntities,
            boolean includePackages)
    {
        Collection<String> packages = new ArrayList<>(packagesEntities.size());
        for (CallGraphPackageEntity packageEntity : packagesEntities)
        {
            // Keeps only packages whose flag matches, so one call yields the excluded list and
            // another the included list.
            if (includePackages == packageEntity.isInclude())
            {
                packages.add(packageEntity.toString());
            }
        }
        return packages.toArray(new String[packages.size()]);
    }

    @Override
    protected CallGraphConfiguration doToDTO()
    {
        CallGraphConfiguration config = new CallGraphConfiguration();
        config.setSamplingRateInMilliSeconds(this.getCallGraphSamplingRateInMillis());
        config.setExcludedPackages(this.getPackagesAsStrings(this.getCallGraphPackages(), false));
        config.setIncludedPackages(this.getPackagesAsStrings(this.getCallGraphPackages(), true));
        config.setRawSQL(this.isRawSQL());
        config.setHotspotsEnabled(this.isHotspotsEnabled());
        config.setMinDurationForJDBCCallsInMilliSeconds(this.getMinDurationForDBCallsInMilliSeconds());
        return config;
    }

    @Override
    protected void doFromDTO(CallGraphConfiguration dto,
                             EntityManager entityManager,
                             Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException
    {
        // The setters run in a fixed order and stop at the first invalid value; fields set before
        // it keep their new values and the timestamp is not updated.
        try
        {
            this.setCallGraphSamplingRateInMillis(dto.getSamplingRateInMilliSeconds(), 10, 60000);
            this.setCallGraphPackages(dto, entityManager);
            this.setMinDurationForDBCallsInMilliSeconds(dto.getMinDurationForJDBCCallsInMilliSeconds());
            this.setRawSQL(dto.isRawSQL());
            this.setHotspotsEnabled(dto.isHotspotsEnabled());
            // Needs the application configuration attached beforehand, and runs last so the
            // timestamp moves only after every field was accepted.
            this.getApplicationConfiguration().updateConfigChangeTimestamp();
        }
        catch (IllegalArgumentException e)
        {
            // Range and blank-name failures from the setters become the
            // IllegalObjectStateException this method declares; a malformed package string already
            // throws that type directly.
            throw new IllegalObjectStateException(e);
        }
    }

}
