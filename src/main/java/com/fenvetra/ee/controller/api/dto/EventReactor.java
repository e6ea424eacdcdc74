/*
 * A configuration object that pairs an event filter and entity filters with an array of action
 * wrappers, plus an enabled flag, a batching flag, a type and a duration. Identity for equals and
 * hashCode comes solely from the inherited getId, so two reactors with the same id compare equal
 * whatever their content. deepCopy fills another EventReactor with serialized copies of the
 * filters and wrappers whose own ids are reset to 0. toString(boolean) chooses between the full
 * field dump and a short form.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteria;

import java.util.Arrays;

import org.apache.commons.lang3.SerializationUtils;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EventReactor extends AAppConfigObject implements SingularitySerializable 
{
    private static final long serialVersionUID = 1L;
    
    private EventStreamItemFilter eventFilter;
    private APolicyAffectedEntityMatchCriteria[] entityFilters;
    private boolean enabled;
    private boolean batchActionsPerMinute;
    private ActionExecutionWrapper[] actionWrappers;
    private EventReactorType type;
    private int durationInMins;
    private Identity createdBy;
    private Identity modifiedBy;
    
    /* Gives the target copies of this reactor's filters and action wrappers with their ids reset
     * to 0; the remaining fields are copied by assignment.
     * */
    @Override
    public void deepCopy(AConfigObject dto) {

        // The target must be an EventReactor; the type check runs before the cast so that a
        // mismatched target fails with IllegalArgumentException rather than ClassCastException.
        if (!(dto instanceof EventReactor)) {
            throw new IllegalArgumentException("invalid AppConfigObject[" + dto.getClass().getName()+"]");
        }

        EventReactor newReactor = (EventReactor)dto;
        
        // The filter and wrapper objects are copied by serialization, so resetting their ids to 0
        // leaves this reactor's own ones unchanged. A null event filter, entity-filter array or
        // action-wrapper array throws NullPointerException.
        EventStreamItemFilter filter = SerializationUtils.clone(this.getEventFilter());
        filter.setId(0);
        newReactor.setEventFilter(filter);
        
        APolicyAffectedEntityMatchCriteria[] originalEntityFilters = SerializationUtils.clone(this.getEntityFilters());
        for(APolicyAffectedEntityMatchCriteria theFilter : originalEntityFilters)
        {
        	theFilter.setId(0);
        }  
        newReactor.setEntityFilters(originalEntityFilters);
        
        //Set whether this reactor is enabled or not
        newReactor.setEnabled(this.isEnabled());
        
        // The batching flag, type and duration are copied by plain assignment. This method leaves
        // createdBy, modifiedBy and the target's own id untouched.
        newReactor.setBatchActionsPerMinute(this.isBatchActionsPerMinute());
        
        newReactor.setType(this.getType());
        
        newReactor.setDurationInMins(this.getDurationInMins());
        
        ActionExecutionWrapper[] originalActionWrappers = SerializationUtils.clone(this.getActionWrappers());
        for(ActionExecutionWrapper wrapper : originalActionWrappers)
        {
	        wrapper.setId(0);
        }
        newReactor.setActionWrappers(originalActionWrappers);
    }
    
    public EventStreamItemFilter getEventFilter()
    {
        return eventFilter;
    }
    
    public void setEventFilter(EventStreamItemFilter eventFilter)
    {
        this.eventFilter = eventFilter;
    }
    
    public APolicyAffectedEntityMatchCriteria[] getEntityFilters()
    {
        return entityFilters;
    }
    
    public void setEntityFilters(APolicyAffectedEntityMatchCriteria[] entityFilters)
    {
        this.entityFilters = entityFilters;
    }
    
    public boolean isEnabled()
    {
        return enabled;
    }
    
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
    
    public boolean isBatchActionsPerMinute()
    {
        return batchActionsPerMinute;
    }
    
    public void setBatchActionsPerMinute(boolean batchActionsPerMinute)
    {
        this.batchActionsPerMinute = batchActionsPerMinute;
    }
    
    public void setType(EventReactorType type)
	{
		this.type = type;
	}

	public EventReactorType getType()
	{
		return this.type;
	}

	public void setDurationInMins(int durationInMins)
	{
		this.durationInMins = durationInMins;
	}

	public int getDurationInMins()
	{
		return durationInMins;
	}

    public void setActionWrappers(ActionExecutionWrapper[] actionWrappers) {
        this.actionWrappers = actionWrappers;
    }

    public ActionExecutionWrapper[] getActionWrappers() {
        return actionWrappers;
    }
    
    public Identity getCreatedBy()
	{
		return createdBy;
	}

	public void setCreatedBy(Identity createdBy)
	{
		this.createdBy = createdBy;
	}

	public Identity getModifiedBy()
	{
		return modifiedBy;
	}

	public void setModifiedBy(Identity modifiedBy)
	{
		this.modifiedBy = modifiedBy;
	}
	
	@Override
    public final boolean equals(Object obj)
    {
        // The identity check returns early before any id lookup.
        if (obj == this)
        {
            return true;
        }
        
        if (obj instanceof EventReactor)
        {
            EventReactor compare = (EventReactor)obj;
            // Only ids are compared, so a reactor whose fields have been edited still equals the
            // stored one with the same id.
            return this.getId() == compare.getId();
        }
        
        return false;
    }
    
    @Override
    public final int hashCode()
    {
        // Folds the 64-bit id into an int by XORing its high and low halves, then adds 17; for id
        // 5 the result is 22. Both methods are final, so subclasses cannot break the
        // equals/hashCode agreement.
        return 17 + (int)(this.getId() ^ (this.getId() >>> 32));
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("EventReactor [eventFilter=");
        builder.append(eventFilter);
        builder.append(", entityFilters=");
        // Arrays.toString renders a null array as "null" instead of throwing, so this method works
        // on a partly built reactor.
        builder.append(Arrays.toString(entityFilters));
        builder.append(", enabled=");
        builder.append(enabled);
        builder.append(", batchActionsPerMinute=");
        builder.append(batchActionsPerMinute);
        builder.append(", actionWrappers=");
        builder.append(Arrays.toString(actionWrappers));
        builder.append(", type=");
        builder.append(type);
        builder.append(", durationInMins=");
        builder.append(durationInMins);
        builder.append(", super.toString()=");
        builder.append(super.toString());
        builder.append("]");
        return builder.toString();
    }
    
    public String toString(boolean detailed)
    {
        // With detailed false, only the superclass's text is shown and this class's own fields are
        // omitted.
        if(detailed) return toString();
        StringBuilder builder = new StringBuilder();

        builder.append("EventReactor [super.toString()=");
        builder.append(super.toString());
        builder.append("]");
        return builder.toString();
    }
}
