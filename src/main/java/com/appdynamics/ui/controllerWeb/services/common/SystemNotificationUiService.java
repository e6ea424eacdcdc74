/*
 * Serves the REST endpoints under "notificationUiService" that list, mark as read and delete
 * system notifications for the current user. Listing returns nothing when the account disables
 * notifications. Otherwise it builds one 15-minute window ending now and collects event ids from
 * two sources: discovery events, for two trial editions only, and account-level events of the
 * types configured in "system.notification.event.types". It keeps only the ids the event manager
 * reports unread for the current identity and rebuilds UI items from their summaries. The same
 * configured type string is read again and passed to each SystemNotification.
 */
package com.appdynamics.ui.controllerWeb.services.common;

import com.appdynamics.metadata.protobuf.generated.IdentityProto;
import com.appdynamics.metadata.utils.IdentityTypeMapper;
import com.appdynamics.ui.api.platform.notification.SystemNotification;
import com.appdynamics.ui.api.platform.notification.SystemNotificationListViewData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.events.EventStreamUiItem;
import com.appdynamics.ui.common.api.events.EventStreamUiItemQuery;
import com.appdynamics.ui.common.api.events.EventStreamUiItemQueryResult;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.AccountEdition;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ConfigurationItem;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UserComment;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.ArrayUtils;

@Path("notificationUiService")
@UiCodeGen
@TSCodeGen(exclude = true)
public class SystemNotificationUiService extends AUiService {

  /**
   * Used only to warn about unrecognised event type names in the configured list.
   */
  private static final Logger logger = Logger.getLogger(SystemNotificationUiService.class.getName());
  /**
   * Length in minutes of the look-back window built by getTimeRangeSpecifier.
   */
  private static final int MINS_15 = 15;
  /**
   * Name looked up among the account's configuration properties by isSystemNotificationDisabled.
   */
  private static final String DISABLE_NOTIFICATION_PROP = "DISABLE_NOTIFICATIONS";

  @GET
  @Path("notifications")
  @Produces(MediaType.APPLICATION_JSON)
  public SystemNotificationListViewData getSystemNotificationListViewData() throws ServerException {
    // When notifications are disabled, the early return gives an empty array and leaves the entity
    // map unset.
    SystemNotificationListViewData rtn = new SystemNotificationListViewData();
    ArrayList<SystemNotification> systemNotifications = new ArrayList<>();
    if (isSystemNotificationDisabled()) {
      rtn.setNotifications(new SystemNotification[0]);
      return rtn;
    }
    TimeRangeSpecifier timeRangeSpecifier = getTimeRangeSpecifier();
    // Tokens are split on commas without trimming, so "A, B" yields "A" and " B".
    Set<String> accountProps = getAccountProps();
    EventStreamUiItemQueryResult events = getNotificationEvents(timeRangeSpecifier);
    if (events != null) {
      for (EventStreamUiItem eventItem : events.getEventStreamUiItems()) {
        systemNotifications.add(new SystemNotification(eventItem, accountProps));
      }
      // The entity map comes from the discovery query result, or from a freshly constructed result
      // when that query was skipped.
      rtn.setEntityMap(events.getEntityMap());
    }
    rtn.setNotifications(systemNotifications.toArray(new SystemNotification[systemNotifications.size()]));
    return rtn;
  }

  @POST
  @Path("read")
  public void setSystemEventNotificationRead(long[] eventIds) throws ServerException {
    // The read comment records the caller's name and mapped identity type. Marked ids are then
    // dropped by the unread check on later listings.
    IdentityProto.Identity currentIdentity = getCurrentIdentity();
    UserComment comment = UserComment.createNotificationReadComment(currentIdentity.getName(), IdentityTypeMapper.map(currentIdentity.getType()));
    getUIServiceLocator().getEventManager().markNotificationEventRead(comment, eventIds);
  }

  @POST
  @Path("delete")
  public void deleteSystemEventNotification(long[] eventIds) throws ServerException {
    getUIServiceLocator().getEventManager().deleteEvents(eventIds, null);
  }

  /**
   * Visible application ids are collected into a HashSet so repeats collapse. For example, apps
   * with ids 4, 4 and 7 give the two ids 4 and 7, in no fixed order.
   */
  private EventStreamUiItemQueryResult getNotificationEvents(TimeRangeSpecifier timeRangeSpecifier) throws ServerException {
    Application[] apps = getUIServiceLocator().getApplicationManager().getAllVisibleApplications();
    Set<Long> uniqueAppIds = new HashSet<>();
    for (Application app : apps) {
      uniqueAppIds.add(app.getId());
    }

    Long[] appIds = uniqueAppIds.toArray(new Long[uniqueAppIds.size()]);

    List<Long> totalEvents = new ArrayList<>();
    EventStreamUiItemQuery query = new EventStreamUiItemQuery();
    EventStreamUiItemQueryResult result;
    // discovery events are only fetched for Azure Pro Trial and Enterprise Trial accounts,
    // then the account level events are added
    if (appIds.length > 0 && isAccountProTrial()) {
      query.setEventStreamItemFilter(getDefaultSystemNotificationFilter(timeRangeSpecifier, appIds));
      result = getUIServiceLocator().getEventsUiService().getEvents(query);

      // Only the ids are kept here. The items themselves are replaced below by ones rebuilt from
      // unread summaries.
      for (EventStreamUiItem uiItem : result.getEventStreamUiItems()) {
        totalEvents.add(uiItem.getId());
      }
    } else {
      result = new EventStreamUiItemQueryResult();
    }

    // get account level events and combine them together
    totalEvents.addAll(getAccountEvents(timeRangeSpecifier, appIds));

    EventStreamUiItem[] filteredItems = filterOutUnreadEvents(totalEvents, timeRangeSpecifier);
    // This overwrites the discovery items, so only the result's other fields, such as its entity
    // map, come from the discovery query.
    result.setEventStreamUiItems(filteredItems);

    return result;
  }

  /**
   * Builds a filter that unboxes the application ids, enables all six discovery categories and
   * caps the query at 600 rows in the given window.
   */
  private EventStreamItemFilter getDefaultSystemNotificationFilter(TimeRangeSpecifier timeRangeSpecifier, Long[] appIds) {
    EventStreamItemFilter rtn = new EventStreamItemFilter();
    long[] ids = new long[appIds.length];
    int i = 0;
    for (Long id : appIds) {
      ids[i++] = id;
    }
    rtn.setApplicationIds(ids);
    rtn.setApplicationDiscovered(true);
    rtn.setBtDiscovered(true);
    rtn.setNodeDiscovered(true);
    rtn.setTierDiscovered(true);
    rtn.setBackendDiscovered(true);
    rtn.setServiceEndpointDiscovered(true);
    rtn.setMaxRows(600);
    rtn.setTimeRange(timeRangeSpecifier);
    return rtn;
  }

  /**
   * Builds the affected-entity list from the current account plus each application. For account 10
   * and apps [4, 7], that gives three definitions. It then queries event ids of the configured
   * types in the window, capped at 600 rows.
   */
  private List<Long> getAccountEvents(TimeRangeSpecifier timeRangeSpecifier, Long[] appIds) throws ServerException {
    List<EventType> eventTypeList = new ArrayList<>();
    ConfigurationItem item = getUIServiceLocator().getConfigurationManager().getConfigurationItem("system.notification.event.types");

    List<EntityDefinition> affectedList = new ArrayList<>();
    affectedList.add(new EntityDefinition(EntityType.ACCOUNT, getCurrentAccount().getId()));
    for (Long appId : appIds) {
      affectedList.add(new EntityDefinition(EntityType.APPLICATION, appId));
    }

    // Each token must match an EventType constant exactly, including case. An empty token, as in
    // "A,,B", or an unknown name, is logged and skipped rather than failing the request.
    for (String type : item.getValue().split(",")) {
      try {
        EventType eventTypeEnumValue = EventType.valueOf(type);
        eventTypeList.add(eventTypeEnumValue);
      } catch (Exception ex) {
        long currentAccountId = getCurrentAccount().getId();
        logger.warning("Invalid event type [" + type + "] specified in [system.notification.event.types] for account [" + currentAccountId + "].");
      }
    }

    EventQueryScope scope = new EventQueryScope();
    scope.setEventTypes(eventTypeList.toArray(new EventType[eventTypeList.size()]));
    scope.setMaxRows(600);
    scope.setTimeRange(timeRangeSpecifier);
    scope.setAffectedEntities(affectedList.toArray(new EntityDefinition[affectedList.size()]));
    // The returned list is fixed-size, which is fine here because the caller only copies it with
    // addAll.
    return Arrays.asList(getUIServiceLocator().getEventManager().getEventSummaryIdsNoAuth(scope));
  }

  private Set<String> getAccountProps() {
    Set<String> accountProps = new HashSet<>();
    accountProps.addAll(Arrays.asList(getUIServiceLocator()
      .getConfigurationManager().getConfigurationItem("system.notification.event.types").getValue()
      .split(",")));
    return accountProps;
  }

  /**
   * Returns UI items only for the ids the event manager reports unread for this identity. The
   * combined ids are unboxed first because the event manager takes a primitive array.
   */
  private EventStreamUiItem[] filterOutUnreadEvents(List<Long> totalEvents, TimeRangeSpecifier timeRangeSpecifier) throws ServerException {
    long[] eventIds = ArrayUtils.toPrimitive(totalEvents.toArray(new Long[totalEvents.size()]));

    IdentityProto.Identity identity = getCurrentIdentity();

    Long[] unreadEventIds = getUIServiceLocator().getEventManager().getUnreadSystemNotifications(eventIds, timeRangeSpecifier,
      identity.getId(), identity.getName());

    // When nothing is unread, the summary lookup is skipped and an empty array is returned.
    EventSummary[] unreadEventSummaries =
      unreadEventIds.length == 0 ? new EventSummary[0] : getUIServiceLocator().getEventManager().getEventSummariesById(ArrayUtils.toPrimitive(unreadEventIds), timeRangeSpecifier);
    EventStreamUiItem[] unreads = new EventStreamUiItem[unreadEventSummaries.length];
    for (int i = 0; i < unreadEventSummaries.length; i++) {
      unreads[i] = new EventStreamUiItem(unreadEventSummaries[i]);
    }

    return unreads;
  }

  /**
   * True only for the AZURE_PRO_TRIAL and ENTERPRISE_TRIAL editions. These are the only accounts
   * that receive discovery events.
   */
  private boolean isAccountProTrial() throws ServerException {
    boolean result = false;
    if (getCurrentAccount().getEdition().equals(AccountEdition.AZURE_PRO_TRIAL) ||
      getCurrentAccount().getEdition().equals(AccountEdition.ENTERPRISE_TRIAL)) {
      result = true;
    }
    return result;
  }

  private boolean isSystemNotificationDisabled() throws ServerException {
    NameValuePair[] nameValuePairs = getUIServiceLocator().getAccountConfigurationManager().getConfigurationProperties();
    Map<String, String> nameToValueMap = NameValuePair.convertNameValuePairsToMap(nameValuePairs);

    // Boolean.valueOf maps a missing property to false, so notifications stay enabled unless the
    // value is "true" in any letter case.
    return Boolean.valueOf(nameToValueMap.get(DISABLE_NOTIFICATION_PROP));
  }

  /**
   * A new specifier is built per listing request and shared by every query in it, so all the
   * queries cover the same BEFORE_NOW window of 15 minutes from the current time.
   */
  private TimeRangeSpecifier getTimeRangeSpecifier() {
    TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
    timeRangeSpecifier.setType(TimeRangeSpecifierType.BEFORE_NOW);
    timeRangeSpecifier.setDurationInMinutes(MINS_15);
    timeRangeSpecifier.setStartTime(new Date());
    return timeRangeSpecifier;
  }

}
