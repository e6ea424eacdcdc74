/*
 * Stores a log collection setting for an application component: a name, a file path, a frequency,
 * compression and truncation thresholds, and an optional filter expression. Setters validate as
 * they go: blank names and paths are rejected and thresholds must stay within fixed inclusive
 * bounds. Zero for a numeric setting leaves the current value, which the constructor seeds with
 * defaults. Names must be unique among the collectors of the same component, checked by walking
 * that component's collector collection when the name is set. DTO import runs through these same
 * setters, so imported data obeys the same rules.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.LogCollector;

import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.StringUtils;

@Entity(name="LogCollectorEntity")
@Table(name="log_collector")
public class LogCollectorEntity extends AEntity<LogCollector>
{
    private static final long serialVersionUID = 1L;

    /**
     * Defaults used by the constructor. Each lies inside its setter's bounds (4096 within 1024 to
     * 65536, 65536 within 1024 to 1048576), so construction cannot throw.
     */
    public static final int DEFAULT_FREQUENCY = 60;
    public static final int DEFAULT_COMPRESS_THRESHOLD = 4096;
    public static final int DEFAULT_TRUNCATE_THRESHOLD = 65536;

    // low and high bounds checking
    private static final int COMPRESS_THRESHOLD_LOWER_BOUND = 1024;
    /**
     * Bounds are inclusive: 65536 is accepted as a compression threshold and 65537 is not.
     */
    private static final int COMPRESS_THRESHOLD_UPPER_BOUND = 65536;
    private static final int TRUNCATE_THRESHOLD_LOWER_BOUND = 1024;
    private static final int TRUNCATE_THRESHOLD_UPPER_BOUND = 1048576;

    @Id
    @TableGenerator(name="log_collector", table="sequence", pkColumnName="seq_name", valueColumnName="seq_value", pkColumnValue="log_collector", allocationSize=1)
    @GeneratedValue(strategy=GenerationType.TABLE, generator="log_collector")
    private Long id;

    private String name;

    private String path;

    private int frequency;

    @Column(name="compress_threshold")
    private int compressThreshold;

    @Column(name="truncate_threshold")
    private int truncateThreshold;

    @Column(name="filter_expression")
    private String filterExpression;

    @ManyToOne(fetch=FetchType.LAZY)
    @JoinColumn(name="application_component_id", nullable=false)
    private ApplicationComponentEntity applicationComponent;

    public LogCollectorEntity()
    {
        setFrequency(DEFAULT_FREQUENCY);
        setCompressThreshold(DEFAULT_COMPRESS_THRESHOLD);
        setTruncateThreshold(DEFAULT_TRUNCATE_THRESHOLD);
    }

    @Override
    public void setId(Long id)
    {
        this.id = id;
    }

    @Override
    public Long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Assigns the new name before checking, so verifyNameUnique compares against it. Any runtime
     * failure restores the previous value, so a rejected name leaves the entity unchanged.
     */
    public void setName(String name)
    {
        if(StringUtils.isBlank(name))
            throw new IllegalArgumentException("name is not specified");

        final String oldName = this.name;

        try
        {
            this.name = name;
            verifyNameUnique();
        }
        catch(RuntimeException rte)
        {
            // restore the previous name before rethrowing
            this.name = oldName;
            throw rte;
        }
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        if(StringUtils.isBlank(path))
            throw new IllegalArgumentException("path is not specified");

        this.path = path;
    }

    public int getFrequency()
    {
        return frequency;
    }

    public void setFrequency(int frequency)
    {
        // Zero keeps whatever is already stored, not the default. An entity already set to 120
        // stays at 120 when given 0.
        if(frequency == 0)   // 0 is valid value that indicates default
            return;

        if(frequency < 0)
            throw new IllegalArgumentException("log collector frequency must be a positive value");

        this.frequency = frequency;
    }

    public int getCompressThreshold()
    {
        return compressThreshold;
    }

    public void setCompressThreshold(int compressThreshold)
    {
        if(compressThreshold == 0)   // 0 is valid value that indicates default
            return;

        // For example, 512 throws and 4096 is stored.
        if(     compressThreshold < COMPRESS_THRESHOLD_LOWER_BOUND
             || compressThreshold > COMPRESS_THRESHOLD_UPPER_BOUND  )
            throw new IllegalArgumentException("The compression threshold must be " +
                                                    "between " + COMPRESS_THRESHOLD_LOWER_BOUND + " and " + COMPRESS_THRESHOLD_UPPER_BOUND +
                                               "; value=" + compressThreshold);

        this.compressThreshold = compressThreshold;
    }

    public int getTruncateThreshold()
    {
        return truncateThreshold;
    }

    public void setTruncateThreshold(int truncateThreshold)
    {
        if(truncateThreshold == 0)   // 0 is valid value that indicates default
            return;

        // For example, 2000000 throws as above 1048576, while 65536 is stored.
        if(     truncateThreshold < TRUNCATE_THRESHOLD_LOWER_BOUND
             || truncateThreshold > TRUNCATE_THRESHOLD_UPPER_BOUND  )
            throw new IllegalArgumentException("The truncate threshold must be " +
                                                    "between " + TRUNCATE_THRESHOLD_LOWER_BOUND + " and " + TRUNCATE_THRESHOLD_UPPER_BOUND +
                                               "; value=" + truncateThreshold);

        this.truncateThreshold = truncateThreshold;
    }

    public String getFilterExpression()
    {
        return filterExpression;
    }

    public void setFilterExpression(String filterExpression)
    {
        // Blank input is ignored rather than clearing the field, so once set, the expression
        // cannot be reset to null through this setter.
        if(StringUtils.isNotBlank(filterExpression))
            this.filterExpression = filterExpression;
    }

    public ApplicationComponentEntity getApplicationComponent()
    {
        return applicationComponent;
    }

    public void setApplicationComponent(ApplicationComponentEntity applicationComponent)
    {
        this.applicationComponent = applicationComponent;
    }

    /**
     * Does nothing while no component is attached. A name set before setApplicationComponent is
     * therefore unchecked until this is called again.
     */
    public void verifyNameUnique()
    {
        ApplicationComponentEntity appComponent = getApplicationComponent();

        if(appComponent == null)
            return;

        Collection<LogCollectorEntity> logCollectors = appComponent.getLogCollectors();

        for(LogCollectorEntity logCollector : logCollectors)
        {
            // Identity comparison skips this instance, since the component's collection may
            // already contain it. Names match case-sensitively, so "App" and "app" may coexist.
            if(     logCollector != this
                    && logCollector.getName() != null
                    && logCollector.getName().equals(getName())
                    )
            {
                throw new IllegalArgumentException("The log collector name " + getName() +
                                                   " is not unique across all log collectors in the application component " + appComponent.getName() +
                                                   "; app component id=" + appComponent.getId());
            }
        }
    }

    @Override
    protected LogCollector doToDTO()
    {
        LogCollector log = new LogCollector();
        log.setId( getId() );
        log.setName( getName() );
        log.setPath( getPath() );
        log.setCompressThreshold( getCompressThreshold() );
        log.setTruncateThreshold( getTruncateThreshold() );
        log.setFrequency( getFrequency() );
        log.setFilterExpression(getFilterExpression());

        return log;
    }

    @Override
    protected void doFromDTO(LogCollector dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
    {
        // Any blank name or path in the DTO throws IllegalArgumentException. Zero numeric values
        // keep the constructor defaults. With no component attached yet, the name's uniqueness is
        // not checked here.
        setName( dto.getName() );
        setPath( dto.getPath() );
        setCompressThreshold( dto.getCompressThreshold() );
        setTruncateThreshold( dto.getTruncateThreshold() );
        setFrequency( dto.getFrequency() );
        setFilterExpression(dto.getFilterExpression());
    }

}
