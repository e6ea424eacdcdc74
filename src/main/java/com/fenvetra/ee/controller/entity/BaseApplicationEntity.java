/*
 * A persisted application record that keeps its own state and copies it to and from transfer
 * objects, shared by every subclass through one table. Each state setter that fires a change does
 * so with the old and new value before it assigns, so the inherited change tracking sees both.
 * doFromDTO reads the description and template flag from a transfer object, and populate writes
 * state back out. A name-keyed property map lets subclasses store extra long or string values as
 * text. equalsByValue compares the stored state after the inherited equality checks.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.platform.model.EntityMetadata;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.AScopedConfigObject;
import com.fenvetra.ee.controller.api.dto.BaseApplication;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

/**
 * Subclasses share the application table, and the string in its type column tells which subclass a
 * row holds.
 */
@Entity
@Table(name = "application")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
public abstract class BaseApplicationEntity<T extends AScopedConfigObject & BaseApplication> extends AScopedConfigEntity<T> implements EntityMetadata
{
    private static final long serialVersionUID = 1L;

    /**
     * Ids come from the row keyed application in the sequence table. An allocation size of 1 takes
     * one value per generated id.
     */
    @TableGenerator(name = "application",
                    table = "sequence",
                    pkColumnName = "seq_name",
                    valueColumnName = "seq_value",
                    pkColumnValue = "application",
                    allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "application")
    private Long id;

    /**
     * A new instance starts active. The running, template and purge flags start false.
     */
    private boolean active = true;

    private String description;

    private boolean template;

    private boolean running;

    /**
     * Epoch milliseconds when running began, or null when not set. populate turns it into a Date.
     */
    @Column(name = "running_since", nullable = true)
    private Long runningSince;

    /**
     * Each row must reference a configuration. Persist, merge and remove on this entity cascade to
     * it, and it is fetched lazily.
     */
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "application_configuration_id", nullable = false)
    private ApplicationConfigurationEntity applicationConfiguration;
    /**
     * Indicates whether the last attempt to purge this applications data resulted in an error.
     */
    @Column(name = "purge_error_occurred")
    private boolean purgeErrorOccurred;

    /**
     * The last error message encountered from the last attempt to purge this application's data.
     */
    @Column(name = "purge_error_message")
    private String purgeErrorMessage;
    
    /**
     * The id of the last Synth Injection Event
     */
    @Column(name = "eum_last_synth_event_id")
    private String eumLastSynthEventId;
    
    
    @Column(name = "eum_app_name")
    private String eumAppName;

    /**
     * Maps each property's name column to its property entity, owned by that entity's application
     * side. Entries dropped from the map are deleted as orphans.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "application")
    @MapKeyColumn(name = "name")
    private Map<String, ApplicationPropertyEntity> properties = new HashMap<String, ApplicationPropertyEntity>();
    
    
    @Override
    public Long getId()
    {
        return this.id;
    }

    @Override
    public void setId(Long id)
    {
        this.id = id;
    }

    public boolean isActive()
    {
        return this.active;
    }

    public void setActive(boolean active)
    {
        // The event is fired before the assignment because this.active still holds the old value
        // at this point.
        firePropertyChange("active", this.active, active);
        this.active = active;
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setDescription(String description)
    {
        firePropertyChange("description", this.description, description);
        this.description = description;
    }

    public boolean isTemplate()
    {
        return this.template;
    }

    public void setTemplate(boolean template)
    {
        firePropertyChange("template", this.template, template);
        this.template = template;
    }

    public boolean isRunning()
    {
        return this.running;
    }

    public void setRunning(boolean running)
    {
        firePropertyChange("running", this.running, running);
        this.running = running;
    }

    public Long getRunningSinceTime()
    {
        return this.runningSince;
    }

    public void setRunningSinceTime(Long runningSince)
    {
        firePropertyChange("runningSince", this.runningSince, runningSince);
        this.runningSince = runningSince;
    }

    public ApplicationConfigurationEntity getApplicationConfiguration()
    {
        return this.applicationConfiguration;
    }

    public void setApplicationConfiguration(ApplicationConfigurationEntity applicationConfiguration)
    {
        // This setter, the purge setters and setEumLastSynthEventId assign without firing a
        // property change.
        this.applicationConfiguration = applicationConfiguration;
    }

    public long getConfigChangeTimestamp()
    {
        // Fails with a NullPointerException when no configuration has been set.
        return getApplicationConfiguration().getConfigChangeTimestamp();
    }

    public String getPurgeErrorMessage()
    {
        return this.purgeErrorMessage;
    }

    public boolean isPurgeErrorOccurred()
    {
        return this.purgeErrorOccurred;
    }

    public void setPurgeErrorOccurred(boolean purgeErrorOccurred)
    {
        this.purgeErrorOccurred = purgeErrorOccurred;
    }

    public void setPurgeErrorMessage(String purgeErrorMessage)
    {
        this.purgeErrorMessage = purgeErrorMessage;
    }

    public String getEumLastSynthEventId() {
		return eumLastSynthEventId;
	}

	public void setEumLastSynthEventId(String eumLastSynthEventId) {
		this.eumLastSynthEventId = eumLastSynthEventId;
	}

	public String getEumAppName() {
		return eumAppName;
	}

	public void setEumAppName(String eumAppName) {
		this.firePropertyChange("eumAppName", this.eumAppName, eumAppName);
		this.eumAppName = eumAppName;
	}
	 @Override
	    protected void doFromDTO(T dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException
	    {
	        // Inherited fields are copied first. Only description and template come from the DTO
	        // here, so active, running and runningSince keep their entity values.
	        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);

	        setDescription(dto.getDescription());
	        setTemplate(dto.isTemplate());
	    }

	    @Override
	    public void populate(T dto)
	    {
	        super.populate(dto);

	        // Only the five fields named in these lines are written to the DTO. Purge, synth-event
	        // and app-name fields are not.
	        dto.setDescription(this.description);
	        dto.setTemplate(this.template);
	        dto.setActive(this.active);
	        dto.setRunning(this.running);

	        // When runningSince is null, setRunningSince is not called, so the DTO keeps whatever
	        // it already held.
	        if (getRunningSinceTime() != null) {
	            dto.setRunningSince(new Date(getRunningSinceTime()));
	        }
	    }

    protected Long getLongProperty(String name)
    {
        // The value is stored as text. A name that is absent or holds non-numeric text throws
        // instead of returning null.
        return Long.parseLong(properties.get(name).getValue());
    }

    protected void setProperty(String name, Long value)
    {
        // A new property entity replaces the map entry for this name rather than updating the old
        // one. The old value is read first, and an event fires only when old and new differ.
        // Example: a stored "5" set to 7 fires (5, 7) and stores "7"; set to 5, nothing fires.
        ApplicationPropertyEntity prop = new ApplicationPropertyEntity(getId(), name);

        Long oldValue = getLongProperty(name);
        if (!Objects.equals(oldValue, value)) {
            firePropertyChange(name, oldValue, value);
        }

        prop.setValue(Long.toString(value));

        properties.put(name, prop);
    }

    protected String getStringProperty(String name)
    {
        return properties.get(name).getValue();
    }

    protected void setProperty(String name, String value)
    {
        // This works like the long form but stores the string unchanged. Objects.equals means two
        // nulls count as equal, so no event fires for them.
        ApplicationPropertyEntity prop = new ApplicationPropertyEntity(getId(), name);

        String oldValue = getStringProperty(name);
        if (!Objects.equals(oldValue, value)) {
            firePropertyChange(name, oldValue, value);
        }

        prop.setValue(value);

        properties.put(name, prop);
    }

    @Override
    public boolean equalsByValue(Object obj)
    {
        if (obj == null) {
            return false;
        }
        else if (!(obj instanceof BaseApplicationEntity)) {
            return false;
        }

        BaseApplicationEntity<?> other = (BaseApplicationEntity<?>) obj;

        // The inherited equals must hold before any field is compared.
        if (!equals(other)) {
            return false;
        }

        // active and eumAppName are not part of this comparison. properties is compared entry by
        // entry through Map.equals.
        return super.equalsByValue(other) && Objects.equals(description, other.description) && template == other.template && running == other.running
               && Objects.equals(runningSince, other.runningSince) && purgeErrorOccurred == other.purgeErrorOccurred
               && Objects.equals(purgeErrorMessage, other.purgeErrorMessage) && Objects.equals(eumLastSynthEventId, other.eumLastSynthEventId) && Objects.equals(applicationConfiguration, other.applicationConfiguration)
               && properties.equals(other.properties);
    }
}
