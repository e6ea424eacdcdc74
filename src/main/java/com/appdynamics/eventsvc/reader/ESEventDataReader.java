/*
 * Reads events for an account from the event service and turns them into controller DTOs:
 * summaries, details, per-type counts, category counts and the ids of commented events. Each
 * public method builds a query with EventESQueryBuilder, runs it through
 * EventService.getInstance().getEventDataHandler() with the account's global name and access key,
 * then translates the returned EventDataPoint objects. The scope-based methods change the caller's
 * scope in place (subtypes, types, time range, event id bounds) while they query, and put most of
 * it back afterwards. While a call runs, the scope is in that changed state, so it should not be
 * used elsewhere at the same time. getEventSummariesByFilter pages through results with the
 * handle's server cursor: each full page records a scroll timestamp and the ids to de-duplicate,
 * and the next call turns that timestamp into its end time.
 */
package com.appdynamics.eventsvc.reader;

import com.appdynamics.eventsvc.EventService;
import com.appdynamics.eventsvc.dto.EventAggregationBucket;
import com.appdynamics.eventsvc.dto.EventDataPoint;
import com.appdynamics.eventsvc.esql.EventESQueryBuilder;
import com.appdynamics.eventsvc.shared.EventServiceDTOTranslationException;
import com.appdynamics.eventsvc.shared.EventServiceException;
import com.appdynamics.eventsvc.sql.ValidationUtils;
import com.appdynamics.eventsvc.translator.EventDataTranslator;
import com.appdynamics.eventsvc.translator.UserCommentTranslator;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.fenvetra.ee.controller.api.constants.EventSubType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.EventTypeCategoryConstants;
import com.fenvetra.ee.controller.api.constants.EventTypeHelper;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.EventCountQueryScope;
import com.fenvetra.ee.controller.api.dto.EventCounts;
import com.fenvetra.ee.controller.api.dto.EventDetails;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.NameValuePairType;
import com.fenvetra.ee.controller.api.dto.PolicyViolationEventCounts;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.TypedNameValuePair;
import com.fenvetra.ee.controller.api.dto.UserComment;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ResponseHandle;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;
import com.fenvetra.ee.controller.api.exceptions.EventCategoryNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.agent.db.EventDetailsFactory;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ESEventDataReader {

  private static final Logger log = LoggerFactory.getLogger(ESEventDataReader.class);

  private static final EventDataTranslator translator = new EventDataTranslator();
  /**
   * Looked up once, when the class loads, from the global bean context; it supplies the fallback
   * row limit used when a scope has no positive maxRows.
   */
  private static final IConfigurationManagerInternal configurationManager = ContextImpl.getInstance().getGlobalBeanInstance(IConfigurationManagerInternal.class);

  private static Comparator<EventDataPoint> EVENT_DATAPOINT_TS_DESC = new Comparator<EventDataPoint>() {
    @Override
    public int compare(EventDataPoint o1, EventDataPoint o2) {
      return o1.getTimestampMsec() < o2.getTimestampMsec() ? 1 : -1;
    }
  };

  /**
   * Copies the ids into a list and selects every field of those events from the non-archived
   * store; results come back in the order the search returns them.
   */
  private static EventDataPoint[] getEvents(AccountProto.Account account, Iterable<Long> eventIds, TimeRangeSpecifier timeSpec) throws EventServiceException {
    List<Long> ids = new ArrayList<>();
    for (Long id : eventIds)
      ids.add(id);
    // ArrayUtils.toPrimitive unboxes each id, so a null id throws a NullPointerException here,
    // before any query is sent.
    String searchQuery = EventESQueryBuilder.newBuilder(ArrayUtils.toPrimitive(ids.toArray(new Long[ids.size()]))).buildSelect("*");
    List<EventDataPoint> edpList = EventService.getInstance().getEventDataHandler().search(
        account.getGlobalAccountName(), account.getAccessKey(), searchQuery, false);
    return edpList.toArray(new EventDataPoint[edpList.size()]);
  }

  /**
   * A limit of 0 asks for no rows, only the match count; the archived flag comes from the scope.
   */
  private static int getCount(AccountProto.Account account, EventQueryScope scope)
      throws EventServiceException {
    String query = EventESQueryBuilder.newBuilder(scope).withLimit(0).buildSelect();
    return EventService.getInstance().getEventDataHandler().count(
        account.getGlobalAccountName(), account.getAccessKey(), query, scope.isArchived());
  }

  /**
   * Returns an array containing count of events per subType OR event type OR the overall count depending on the supplied EventQueryScope.
   * Preference given for subType count if subType is specified else event type count is determined.
   * @param account the account to use
   * @param scope the query scope; its types and subtypes are restored before returning
   * @return the counts
   * @throws EventServiceException
   */
  public static int[] getEventCount(AccountProto.Account account, EventQueryScope scope) throws EventServiceException {
    String[] origSubTypes = scope.getSubTypes();
    EventType[] origTypes = scope.getEventTypes();
    // pos indexes result in the same order as the original subtypes or types, e.g. subtypes
    // {"A","B"} give {count of A, count of B} from two separate queries.
    int pos = 0, result[];

    // Compute count per subtype
    if(origSubTypes != null && origSubTypes.length != 0) {
      result = new int[origSubTypes.length];
      for (String subType : origSubTypes) {
        scope.setSubTypes(new String[]{subType});
        result[pos] = getCount(account, scope);
        pos++;
      }
    }
    // Compute count per event type
    else if(origTypes != null && origTypes.length > 0) {
      result = new int[origTypes.length];
      for (EventType type : origTypes) {
        // The type is set by name for each single-type query; the original EventType array is put
        // back after the loop.
        scope.setEventTypesString(new String[]{type.name()});
        result[pos] = getCount(account, scope);
        pos++;
      }
    }
    // Compute overall count
    else {
      result = new int[1];
      result[0] = getCount(account, scope);
    }
    // This restore is not in a finally block, so if a count query throws, the scope keeps the
    // single subtype or type it held for that query.
    scope.setEventTypes(origTypes);
    scope.setSubTypes(origSubTypes);
    return result;
  }

  private static Collection<EventSummary> getEventSummariesByFilterHelper(AccountProto.Account account, EventQueryScope eventQueryScope, ResponseHandle handle) throws EventServiceException {
    // A start time after the end time gives an empty list and an error log without querying.
    if(eventQueryScope.getTimeRange().getTimeRange().getStartTime().after(eventQueryScope.getTimeRange().getTimeRange().getEndTime())) {
      log.error("endTime is earlier than startTime!");
      return Collections.emptyList();
    }
    // The row limit is the scope's maxRows when it is positive, otherwise the configured retrieval
    // size.
    String query = EventESQueryBuilder.newBuilder(eventQueryScope).withLimit(eventQueryScope.getMaxRows() > 0 ? eventQueryScope.getMaxRows() : configurationManager.getEventServiceEventsRetrievalSize()).buildSelect("*");
    List<EventDataPoint> eventDataPoints = EventService.getInstance().getEventDataHandler().search(
        account.getGlobalAccountName(),  account.getAccessKey(), query, eventQueryScope.isArchived());

    if(eventDataPoints.size() == 0) {
      return Collections.emptyList();
    } else {
      List<EventSummary> eventSummaryCollection = new ArrayList<>();
      for(EventDataPoint event : eventDataPoints) {
        EventInternal eventInternal = translator.fromEventServiceDTO(event);
        eventSummaryCollection.add(eventInternal.convertToEventSummary());
      }
      
      // The cursor is updated only when a handle is given and the page came back full (size at
      // least maxRows), which signals that more events may follow.
      if(handle != null && eventSummaryCollection.size() >= eventQueryScope.getMaxRows()) {
        // The last summary's event time becomes the scroll id; the next getEventSummariesByFilter
        // call uses it as the end of its time range, so the next page starts from there.
        long lastTimestamp = eventSummaryCollection.get(eventSummaryCollection.size() - 1).getEventTime().getTime();
        handle.getServerCursor().setScrollId(lastTimestamp);
        
        // Because that next range includes the boundary time, events at exactly that time can come
        // back again. Walking backwards from the end, this loop collects the ids of every trailing
        // summary sharing the last timestamp and stops at the first different one. For example,
        // times [900, 1000, 1000] collect the last two ids.
        Set<Long> idsToDedup = new HashSet<Long>();
        idsToDedup.add(eventSummaryCollection.get(eventSummaryCollection.size() - 1).getId());
        for(int i=eventSummaryCollection.size()-2;i>=0;i--) {
          if(eventSummaryCollection.get(i).getEventTime().getTime() == lastTimestamp) {
            idsToDedup.add(eventSummaryCollection.get(i).getId());
          } else {
            break;
          }
        }
        handle.getServerCursor().setIdsToDeDuplicate(ArrayUtils.toPrimitive(idsToDedup.toArray(new Long[idsToDedup.size()])));
        if(log.isDebugEnabled()) {
          log.debug("Updating serverCursor to [{}]", handle.getServerCursor().toString());  
        }
      }
      
      return eventSummaryCollection;
    }
  }

  public static Collection<EventSummary> getEventSummariesByFilter(AccountProto.Account account, EventQueryScope eventQueryScope, ResponseHandle handle)
      throws EventServiceException {
    TimeRangeSpecifier originalTRS = eventQueryScope.getTimeRange();
    // A null result means the given range was rejected; that branch logs a warning and returns an
    // empty list.
    TimeRangeSpecifier validTRS = ValidationUtils.validateTimeRangeSpecifier(eventQueryScope.getTimeRange());
    if(validTRS != null) {
      eventQueryScope.setTimeRange(validTRS);
      log.debug("Following TRS will be used for search.\nTRS given: {}\n\nTRS being used: {}\n", originalTRS != null ? originalTRS.toString() : "null", validTRS.toString());
      
      long originalStartId = -1, originalEndId = -1;
      // A server cursor with a positive scroll id continues an earlier page. The id bounds are
      // saved here so they can be restored after the query.
      if(eventQueryScope.getServerCursor() != null && eventQueryScope.getServerCursor().getScrollId() > 0) {
        originalStartId = eventQueryScope.getStartingEventId();
        originalEndId = eventQueryScope.getEndEventId();
        
        // The new range keeps the validated start time and ends at the scroll timestamp. The start
        // and end event ids are set to -1 so they do not narrow the follow-on page.
        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        timeRangeSpecifier.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
        timeRangeSpecifier.setStartTime(new Date(eventQueryScope.getTimeRange().getTimeRange().getStartTime().getTime()));
        timeRangeSpecifier.setEndTime(new Date(eventQueryScope.getServerCursor().getScrollId()));
        eventQueryScope.setTimeRange(timeRangeSpecifier);
        eventQueryScope.setStartingEventId(-1);
        eventQueryScope.setEndEventId(-1);
        
        if(log.isDebugEnabled()) {
          log.debug("ServerCursor is given. TimeRangeSpecifier updated from [{}] to [{}]", validTRS.toString(), timeRangeSpecifier.toString());  
        }
      }

      // The default row limit is written into the caller's scope and is not restored afterwards. A
      // positive maxRows also makes the helper's full-page check meaningful.
      if(eventQueryScope.getMaxRows() <= 0) {
        eventQueryScope.setMaxRows(ControllerFlags.getInstance().getDefaultMaxRowsForEventRetrieval());
      }
      
      Collection<EventSummary> eventSummaries = null;
      try {
        eventSummaries = getEventSummariesByFilterHelper(account, eventQueryScope, handle);
      } catch (EventServiceException e) {
        // The failure is logged with the scope and handle, then rethrown unchanged.
        log.error("Error while fetching events for account [{}] with queryScope [{}] and handle [{}]", account, eventQueryScope, handle);
        throw e;
      } finally {
        // Restores the caller's original, unvalidated time range on success and on failure. The id
        // bounds are restored only when the same cursor condition that saved them still holds.
        eventQueryScope.setTimeRange(originalTRS);
        if(eventQueryScope.getServerCursor() != null && eventQueryScope.getServerCursor().getScrollId() > 0) {
          eventQueryScope.setStartingEventId(originalStartId);
          eventQueryScope.setEndEventId(originalEndId);
        }
      }
      
      return eventSummaries;
    } else {
      log.warn("Given TRS had invalid values for startTime {} and endTime {}, returning empty result.", originalTRS.getTimeRange().getStartTime(), originalTRS.getTimeRange().getEndTime());
      return Collections.emptyList();
    }
  }
  
  /**
   * Each matching event is translated to an EventInternal and then to a summary, in the order the
   * search returns them; an empty result gives an empty list.
   */
  public static Collection<EventSummary> getEventSummariesByIds(AccountProto.Account account, Iterable<Long> eventSummaryIds, TimeRangeSpecifier timeSpec) throws EventServiceException {
    EventDataPoint[] events = getEvents(account, eventSummaryIds, timeSpec);
    if(events.length == 0) {
      return Collections.emptyList();
    } else {
      List<EventSummary> eventSummaries = new ArrayList<>();
      for(EventDataPoint event : events) {
        EventInternal eventInternal = translator.fromEventServiceDTO(event);
        eventSummaries.add(eventInternal.convertToEventSummary());
      }
      return eventSummaries;
    }
  }

  /**
   * Returns null when no event has that id; otherwise the first returned data point is used.
   */
  public static EventSummary getEventSummaryById(AccountProto.Account account, long id, TimeRangeSpecifier timeSpec) throws EventServiceException {
    EventDataPoint[] events = getEvents(account, Collections.singleton(id), timeSpec);
    if(events.length == 0) {
      return null;
    }
    return translator.fromEventServiceDTO(events[0]).convertToEventSummary();
  }

  public static Set<Long> getUserCommentedEvents(AccountProto.Account account, long[] eventIds, UserComment userComment) throws EventServiceException {
    // Selects only the id field, searching with the archived flag set to true, for the given event
    // ids combined with the user-comment filter. The returned set therefore holds those of the ids
    // whose events match the comment.
    String query = EventESQueryBuilder.newBuilder(eventIds, userComment).buildSelect("id");
    List<EventDataPoint> eventDataPoints = EventService.getInstance().getEventDataHandler().search(
        account.getGlobalAccountName(),  account.getAccessKey(), query, true);
    
    Set<Long> ids = new HashSet<>(eventIds.length);
    for (EventDataPoint event : eventDataPoints) {
      ids.add(event.getId());
    }
    return ids;
  }

  public static EventDetails getEventDetailsById(AccountProto.Account account, long id, TimeRangeSpecifier timeSpec) throws EventServiceException {
    EventDataPoint[] events = getEvents(account, Collections.singleton(id), timeSpec);
    if (events.length == 0)
      return null;

    EventDataPoint dataPoint = events[0];
    // create a list of all nvPairs DTO objects for dataPoint event details
    List<NameValuePair> nameValuePairsList = new ArrayList<NameValuePair>();

    // Event details become untyped name/value pairs; a null details list leaves the array empty.
    if(dataPoint.getEventDetails() != null) {
      for (EventDataPoint.NameValuePair<String> nvp : dataPoint.getEventDetails()) {
        NameValuePair pair = new NameValuePair();
        pair.setName(nvp.getName());
        pair.setValue(nvp.getValue());
        nameValuePairsList.add(pair);
      }
    }
    
    // convert the nameValuePairsList to an array
    NameValuePair[] nvPairs = nameValuePairsList.toArray(new NameValuePair[nameValuePairsList.size()]);

    // create a list for typed nameValuePairs to hold long and string properties
    List<TypedNameValuePair> list = new ArrayList<TypedNameValuePair>();
    if(dataPoint.getNumericProperties() != null) {
      for (EventDataPoint.NameValuePair<Long> nvp : dataPoint.getNumericProperties()) {
        TypedNameValuePair pair = new TypedNameValuePair();
        pair.setName(nvp.getName());
        pair.setLongValue(nvp.getValue());
        // The type is taken from the runtime class of the stored value, upper-cased, e.g. a Long
        // value gives "LONG" and so NameValuePairType.LONG.
        pair.setType(NameValuePairType.valueOf(pair.getObjectValue().getClass().getSimpleName().toUpperCase()));
        list.add(pair);
      }
    }

    if(dataPoint.getTextProperties() != null) {
      for(EventDataPoint.NameValuePair<String> nvp : dataPoint.getTextProperties()) {
        TypedNameValuePair pair = new TypedNameValuePair();
        pair.setName(nvp.getName());
        pair.setStringValue(nvp.getValue());
        // A null string value cannot supply a class name, so STRING is set directly; a non-null
        // String gives "STRING" through the same class-name lookup.
        if(pair.getObjectValue() != null)
          pair.setType(NameValuePairType.valueOf(pair.getObjectValue().getClass().getSimpleName().toUpperCase()));
        else
          pair.setType(NameValuePairType.STRING);
        list.add(pair);
      }
    }

    TypedNameValuePair[] typedNVPairs = list.toArray(new TypedNameValuePair[list.size()]);

    // create EventDetails dto using the EventDetails Factory
    EventDetailsFactory factory = new EventDetailsFactory();
    EventType eventType = EventType.valueOf(dataPoint.getEventType());

    // A data point whose event type cannot be resolved is reported as a translation failure naming
    // both the type and the event id.
    if (eventType == null)
      throw new EventServiceDTOTranslationException("Unknown event type: " + dataPoint.getEventType()
          + " present in the EventDataPoint with id: " + dataPoint.getId());
    // The factory builds the DTO without comments; an IllegalObjectStateException from it is
    // wrapped as a translation exception.
    try {
      // get event DTO without comments so as to add filtered comments later on
      EventDetails details =  factory.getEventDetails(nvPairs, typedNVPairs, eventType, dataPoint
          .getSubType(), dataPoint.getId());

      ArrayList<UserComment> filteredComments = new ArrayList<UserComment>();

      // transform the UserComments from eventsvc model to users dto
      for(com.appdynamics.eventsvc.dto.UserComment comment : dataPoint.getUserComment()) {
        UserComment uiUserComment = UserCommentTranslator.toControllerDTO(comment);
        // Comments that are system notification-read markers are dropped; the others are converted
        // and kept in their original order.
        if(UserComment.isSysNotificationReadComment(uiUserComment)){
          continue;
        }
        filteredComments.add(uiUserComment);
      }
      details.setUserComments(filteredComments.toArray(new UserComment[filteredComments.size()]));
      return details;
    } catch (IllegalObjectStateException e) {
      throw new EventServiceDTOTranslationException("Could not translate event service DTO into EventDetails.", e);
    }
  }

  public static EventCounts getEventCounts(AccountProto.Account account, EventCountQueryScope scope) throws EventServiceException {
    // Every category and policy-violation summary starts as an empty PerformanceStateSummary, so
    // categories with no matching buckets are still present, with nothing counted.
    EventCounts eventCounts = new EventCounts();
    eventCounts.setErrorEvents(new PerformanceStateSummary());
    eventCounts.setCodeProblems(new PerformanceStateSummary());
    eventCounts.setApplicationChanges(new PerformanceStateSummary());
    eventCounts.setAppDynamicsInternalDiagnostics(new PerformanceStateSummary());
    eventCounts.setAppDynamicsConfigurationWarninigs(new PerformanceStateSummary());
    eventCounts.setCustomEvents(new PerformanceStateSummary());
    eventCounts.setInfrastructureEvents(new PerformanceStateSummary());
    eventCounts.setDiscoveryEvents(new PerformanceStateSummary());
    eventCounts.setNetworkEvents(new PerformanceStateSummary());
    eventCounts.setAnomalies(new PerformanceStateSummary());

    PolicyViolationEventCounts policyViolationEventCounts = new PolicyViolationEventCounts();
    policyViolationEventCounts.setTotalPolicyViolations(new PerformanceStateSummary());
    policyViolationEventCounts.setOverallApplicationPolicyViolations(new PerformanceStateSummary());
    policyViolationEventCounts.setBusinessTransactionPolicyViolations(new PerformanceStateSummary());
    policyViolationEventCounts.setNodePolicyViolations(new PerformanceStateSummary());
    policyViolationEventCounts.setErrorPolicyViolations(new PerformanceStateSummary());
    policyViolationEventCounts.setInformationPointPolicyViolations(new PerformanceStateSummary());
    policyViolationEventCounts.setMobileApplicationPolicyViolations(new PerformanceStateSummary());
    policyViolationEventCounts.setBackendPolicyViolations(new PerformanceStateSummary());
    policyViolationEventCounts.setDbServerPolicyViolations(new PerformanceStateSummary());
    policyViolationEventCounts.setCustomPolicyViolations(new PerformanceStateSummary());


    eventCounts.setPolicyViolationEventCounts(policyViolationEventCounts);

    // A single aggregation query returns a count for each bucket, keyed by event type, subtype and
    // severity.
    Map<EventAggregationBucket, Long> buckets =
        EventService.getInstance().getEventDataHandler().aggregateEventCounts(account.getGlobalAccountName(),  account.getAccessKey(),
            EventESQueryBuilder.newBuilder(scope).buildCountQuery());

    for (Map.Entry<EventAggregationBucket, Long> entry : buckets.entrySet()) {
      EventAggregationBucket bucket = entry.getKey();
      try {
        // Each bucket's count is added, narrowed from long to int, to the category resolved from
        // its subtype and type, under the bucket's severity.
        eventCounts.increment(getCategory(toEventSubType(bucket.getSubType()), EventType.valueOf(bucket.getEventType())),
            bucket.getSeverity(), entry.getValue().intValue());
      } catch(EventCategoryNotFoundException e) {
        // buckets without a known category are not counted
      }
    }

    return eventCounts;
  }

  private static EventSubType toEventSubType(String subType) {
    // A subtype string that is not a valid subtype maps to NULL_EVENT_SUBTYPE, so the category
    // comes from the event type.
    return EventTypeCategoryConstants.isValidSubType(subType) ? EventSubType.valueOf(subType) : EventSubType.NULL_EVENT_SUBTYPE;
  }

  private static String getCategory(EventSubType subType, EventType type) {
    String eventSubTypeCategory = subType.getCategory();
    String eventTypeCategory = EventTypeHelper.getCategory(type);
    // The subtype's category is used only when both categories are non-empty. Otherwise the type's
    // category is used, even when that one is the empty one, e.g. an empty subtype category with a
    // type category of "X" gives "X".
    return !StringUtils.isEmpty(eventSubTypeCategory) && !StringUtils.isEmpty(eventTypeCategory) ? eventSubTypeCategory : eventTypeCategory;
  }
}
