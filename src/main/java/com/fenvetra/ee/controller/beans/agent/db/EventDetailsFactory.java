/*
 * Turns raw name-value event details into an EventDetails object by choosing a type-specific
 * decoder from EventDecoderFactory by event type, then stamping the result with the event summary
 * id. Types without a decoder, and agent-diagnostics events that are not a decodable BT overflow,
 * fall through to a generic EventDetails. That generic object holds the ordered pairs together
 * with the typed properties.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.dto.EventDetails;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.SystemLogEventDetails;
import com.fenvetra.ee.controller.api.dto.TypedNameValuePair;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.events.translate.EventDecoderFactory;

public class EventDetailsFactory
{		
	public EventDetails getEventDetails(NameValuePair[] eventDetails,TypedNameValuePair[] eventProperties,EventType eventType,String subType, final long eventSummaryId) throws IllegalObjectStateException
	{
		// These null checks sit outside the try block, so they reach the caller as
		// NullPointerException rather than being wrapped.
		if (eventDetails == null)
		{
			throw new NullPointerException("name-value pair event details is null");
		}
		if (eventType ==null)
		{
			throw new NullPointerException("event type is null");
		}
		try
		{
			switch (eventType) {
		    case ALERT:		      
		    	// A decoder may return null; that null is returned as is rather than falling back
		    	// to the generic holder.
		    	EventDetails decodeEventData = EventDecoderFactory
								.getDecoderFactory().getAlertEventDecoder()
								.decodeEventData(eventDetails);
		    	if ( decodeEventData != null ) {
		    		decodeEventData.setEventId(eventSummaryId);
		    	}
		    	return decodeEventData;
		    	
		    // ERROR, BT_SLOW and INFO_BT_SNAPSHOT share the response-time violation decoder.
		    case ERROR:
		    case BT_SLOW:
		    case INFO_BT_SNAPSHOT:
		    	decodeEventData = EventDecoderFactory.getDecoderFactory()
						.getBTResponseTimeViolationEventDecoder()
						.decodeEventData(eventDetails);
				if ( decodeEventData != null ) {
					decodeEventData.setEventId(eventSummaryId);
				}
				
				return decodeEventData;
		    	
		    case SYSTEM_LOG:
		    	decodeEventData = new SystemLogEventDetails(eventDetails);
		    	if ( decodeEventData != null ) {
					decodeEventData.setEventId(eventSummaryId);
				}
		    	return decodeEventData;
		    	
		    case ACTIVITY_TRACE:
		    	decodeEventData = EventDecoderFactory.getDecoderFactory()
								.getActivityTraceEventDecoder()
								.decodeEventData(eventDetails);
		    	if ( decodeEventData != null ) {
					decodeEventData.setEventId(eventSummaryId);
				}
		    	return decodeEventData;
		    case OBJECT_CONTENT_SUMMARY:
		    	decodeEventData = EventDecoderFactory.getDecoderFactory().getObjectContentSummaryDecoder().decodeEventData(eventDetails);
		    	if ( decodeEventData != null ) {
		    		decodeEventData.setEventId(eventSummaryId);
		    	}
		    	return decodeEventData;
		    case AGENT_DIAGNOSTICS:
		    	// A null subType throws here, and because this is inside the try it reaches the
		    	// caller as IllegalObjectStateException; any other subType, or a null decode
		    	// result, breaks to the generic path below.
		    	if (subType.equals("OVERFLOW_BT")) {
		    		EventDetails details = EventDecoderFactory.getDecoderFactory().getBtOverflowDataDecoder().decodeEventData(eventDetails);
			    	if (details != null) {
			    		details.setEventId(eventSummaryId);
			    		return details;
			    	}
				}
		      break;
			}

	      // Only this generic path keeps eventProperties; the typed decoders receive just the
	      // name-value pairs.
	      eventDetails = NameValuePair.orderNameValuePairs(eventDetails);
	      EventDetails untypedEventDetails = new EventDetails();
	      untypedEventDetails.setEventDetails(eventDetails);
			untypedEventDetails.setEventProperties(eventProperties);
			untypedEventDetails.setEventId(eventSummaryId);
	      return untypedEventDetails;
		}catch(Exception e)
		{		  
		    // Wraps any decoding failure, including runtime exceptions from the decoders, in the
		    // checked IllegalObjectStateException.
		    throw new IllegalObjectStateException("Error decoding Event Details", e);
		}
	}
	
}
