/*
 * Stores a rule's schedule, which adds an end-time cron expression to the fields handled by the
 * schedule superclass. When filled from a DTO it copies the superclass fields and the end-time
 * expression, then trims the recorded property-change events down to a fixed set of audited names.
 * Converting back builds a fresh RuleSchedule, lets the superclass fill it, then adds the end-time
 * expression.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.RuleSchedule;
import com.fenvetra.ee.controller.api.dto.Schedule;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

@Entity
@DiscriminatorValue("rule_schedule")
@Table(name = "rule_schedule")
@PrimaryKeyJoinColumn(name = "id")
@MappedEntityType(EntityType.RULE)
public class RuleScheduleEntity extends ScheduleEntity<RuleSchedule> {

	private static final long serialVersionUID = 1L;

	public static final String PROP_END_TIME_CRON_EXPRESS = "endTimeCronExpr";

	@Column(name = "end_time_cron_expr")
	private String endTimeCronExpr;

	@Override
	protected void doFromDTO(RuleSchedule dto, EntityManager entityManager, Optional superEntityForBatchImport)
			throws IllegalObjectStateException {
		// The batch-import optional given to this method is not forwarded, so the superclass
		// always receives absent here.
		super.doFromDTO(dto, entityManager, Optional.absent());
		RuleSchedule realDto = dto;
		setEndTimeCronExpr(realDto.getEndTimeCronExpr());
		// Filtering must run after every setter has fired its change event; if it ran earlier, the
		// end-time change fired just above would be left out of the audited set.
		setFilteredPropertiesForAuditing();
	}

    private void setFilteredPropertiesForAuditing() {
        // Only events with these four property names survive. For example, if changes were
        // recorded for "cronExpr" and for a name not in the list, only the "cronExpr" event is
        // kept.
        List<String> RULE_SCHEDULE_PROPERTY_LIST = Arrays.asList(PROP_END_TIME_CRON_EXPRESS,
                "cronExpr", "description", "name");
		Collection<PropertyChangeEvent> currentProperties = getPropertyChanges();
		Collection<PropertyChangeEvent> filteredProperties = new ArrayList<PropertyChangeEvent>();
		// A null or empty collection of changes falls through and is replaced by an empty list.
		if (currentProperties != null && currentProperties.size() > 0) {
			for (PropertyChangeEvent pce : currentProperties) {
				if (RULE_SCHEDULE_PROPERTY_LIST.contains(pce.getPropertyName())) {
					filteredProperties.add(pce);
				}
			}
		}
		setPropertyChanges(filteredProperties);
	}

	@Override
	protected RuleSchedule doToDTO() {
		RuleSchedule dto = new RuleSchedule();
		super.doToDTO(dto);
		dto.setEndTimeCronExpr(getEndTimeCronExpr());
		return dto;
	}

	public String getEndTimeCronExpr() {
		return endTimeCronExpr;
	}

	public void setEndTimeCronExpr(String endTimeCronExpr) {
		// The event is fired before the field is assigned, so the old value is still available to
		// pass as the event's previous value.
		firePropertyChange(PROP_END_TIME_CRON_EXPRESS, this.endTimeCronExpr, endTimeCronExpr);
		this.endTimeCronExpr = endTimeCronExpr;
	}

}
