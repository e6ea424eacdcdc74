package com.appdynamics.ua.controller.rest.events;

import com.appdynamics.ua.controller.db.events.UaEventEntity;
import com.appdynamics.ua.controller.db.events.UaEventTuple;
import com.google.common.base.Optional;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UaEventsDtoFactory 
{

	public static UaEventDto fromTupleToDto(UaEventTuple eventTuple) 
	{
		return fromEntityToDto(eventTuple.getUaEventEntity(), eventTuple.getAgentName());
	}

	public static UaEventDto fromEntityToDto(UaEventEntity eventEntity, String agentName) 
	{
		// SSS'000' prints milliseconds as the first three of six fraction digits, so 123 ms prints as 123000. It uses the
		// default time zone with no offset.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000'");
		
		UaEventDto eventDto = 
				new UaEventDto(dateFormat.format(new Date(eventEntity.getTimestamp())), 
						agentName,
						eventEntity.getType(), 
						eventEntity.getCode(),
						Optional.fromNullable(eventEntity.getMessage()), 
						Optional.fromNullable(eventEntity.getDetails()));
		return eventDto;
	}
}
