/*
 * Fetches crash or event groups for one registered application from the EUM client, converts them
 * into the UI's EUMEventGroups result, and can also change a crash group's status. getGroups picks
 * the crash path or the event path from the type string. Each path builds its request, calls the
 * client with the shared credentials and application key, logs and rethrows a ClientException, and
 * then maps every returned group through an overloaded toEventGroupData that stamps the controller
 * app id. A null response gives an empty result with a count of zero. The only state is the three
 * final fields set at construction.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.appdynamics.eum.client.EUMClient;
import com.appdynamics.eum.credentials.Credentials;
import com.appdynamics.eum.eventgrouper.dto.EUMCrashGroup;
import com.appdynamics.eum.eventgrouper.dto.EUMCrashGroups;
import com.appdynamics.eum.eventgrouper.dto.EUMEventGroup;
import com.appdynamics.eum.eventgrouper.dto.EUMEventGroupsQuery;
import com.appdynamics.eum.rest.client.exception.ClientException;
import com.appdynamics.eumcloud.mobile.dto.EUMCloudCrashGroupStatus;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.ui.EUMEventGroupData;
import com.fenvetra.ee.controller.api.dto.ui.EUMEventGroups;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import edu.emory.mathcs.backport.java.util.Arrays;

import lombok.EqualsAndHashCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lombok builds equals and hashCode from the three instance fields; the static logger is not part
 * of them.
 */
@EqualsAndHashCode
public class EventGroupsManager {

    private static final Logger logger = Logger.getLogger(EventGroupsManager.class.getName());

    /**
     * These are the accepted values for the groupType argument of getGroups, matched exactly, case
     * included.
     */
    public static final String CRASH_TYPE = "crash";
    public static final String EVENT_TYPE = "event";

    private final RegisteredApplicationInfo appInfo;
    private final EUMClient eumClient;
    private final Credentials credentials;

    /**
     * The constructor is package-private, so instances are made within this package; all three
     * fields are stored as given and used on every client call.
     */
    EventGroupsManager(RegisteredApplicationInfo appInfo, EUMClient eumClient, Credentials credentials) {
        this.appInfo = appInfo;
        this.eumClient = eumClient;
        this.credentials = credentials;
    }

    /**
     * A null groupType throws NullPointerException from the String switch; any other unknown type
     * returns a default-constructed EUMEventGroups without calling the client.
     */
    EUMEventGroups getGroups(String[] requestGroupIds, String groupType) throws ServerException, ClientException {
        switch (groupType) {
            case CRASH_TYPE:
                return getCrashGroups(requestGroupIds);
            case EVENT_TYPE:
                return getEventGroups(requestGroupIds);
            default: return new EUMEventGroups();
        }
    }

    /**
     * The status string is passed to the client unchanged; a ClientException is logged at SEVERE
     * with the group id and then rethrown, so the caller still sees the failure.
     */
    public void setCrashGroupStatus(String groupId, String status) throws ClientException {
        try {
            eumClient.setCrashGroupStatus(credentials, appInfo.getApplicationKey(), groupId, status);
        } catch (ClientException e) {
            logger.log(Level.SEVERE, String.format("Unexpected server exception (%s) while fetching crash group details for group id %s.", e.getMessage(), groupId));
            throw e;
        }
    }



    private EUMEventGroups getCrashGroups(String[] requestGroupIds) throws ClientException, ServerException {
        // This stays null when no ids are given, and fromNullable turns that into an absent
        // filter, so the request carries no id list.
        String requestGroups = null;
        if (requestGroupIds != null) {
            StringBuilder sb = new StringBuilder();
            for (String groupId : requestGroupIds){
                // Each id gets a trailing comma, e.g. {"a","b"} becomes "a,b,"; an empty array
                // yields an empty string, which is sent as a present value rather than absent.
                sb.append(groupId).append(",");
            }
            requestGroups = sb.toString();
        }
        EUMCrashGroups crashGroupsEUM;
        try {
            // Only the id filter is set; the remaining four optional arguments are left absent.
            crashGroupsEUM = eumClient.fetchCrashGroups(credentials, appInfo.getApplicationKey(),
                    Optional.fromNullable(requestGroups),
                    Optional.absent(),
                    Optional.absent(),
                    Optional.absent(),
                    Optional.absent());
        } catch (ClientException e) {
            logger.log(Level.SEVERE, String.format("Unexpected server exception (%s) while fetching crash groups.", e.getMessage()));
            throw e;
        }

        Collection<EUMEventGroupData> crashGroups = new ArrayList<EUMEventGroupData>();
        int totalCount = 0;
        // A null response gives an empty array and a count of zero rather than an error.
        if (crashGroupsEUM != null) {
            for (EUMCrashGroup group : crashGroupsEUM.crashGroups) {
                crashGroups.add(toEventGroupData(group));
            }
            // The count comes from the response's totalCount field, not from the number of groups
            // mapped here.
            totalCount = crashGroupsEUM.totalCount;
        }

        return new EUMEventGroups(
                crashGroups.toArray(new EUMEventGroupData[crashGroups.size()]),
                totalCount);
    }

    private EUMEventGroups getEventGroups(String[] requestGroups) throws ClientException {
        // Ids go into a HashSet, so duplicates collapse and their order is not kept; e.g.
        // {"a","a","b"} sends two ids.
        Set<String> ids = new HashSet<>();
        ids.addAll(Arrays.asList(requestGroups));

        EUMEventGroupsQuery eventGroupsQuery = new EUMEventGroupsQuery();
        eventGroupsQuery.ids = ids;

        com.appdynamics.eum.eventgrouper.dto.EUMEventGroups eventGroupsEUM;
        try {
            eventGroupsEUM = eumClient.fetchEventGroups(credentials, appInfo.getApplicationKey(), eventGroupsQuery);
        } catch (ClientException e) {
            logger.log(Level.SEVERE, String.format("Unexpected server exception (%s) while fetching event groups.", e.getMessage()));
            throw e;
        }

        Collection<EUMEventGroupData> eventGroups = new ArrayList<EUMEventGroupData>();
        int totalCount = 0;
        if (eventGroupsEUM != null) {
            for (EUMEventGroup group : eventGroupsEUM.eventGroups) {
                eventGroups.add(toEventGroupData(group));
            }
            // Unlike the crash path, the count is the size of the returned list, so it always
            // matches the number of mapped groups.
            totalCount = eventGroupsEUM.eventGroups.size();
        }

        return new EUMEventGroups(eventGroups.toArray(new EUMEventGroupData[eventGroups.size()]), totalCount);
    }

    /**
     * Maps a crash group; the controller app id comes from appInfo, not from the group.
     */
    private EUMEventGroupData toEventGroupData(EUMCrashGroup group) {
        EUMEventGroupData data = new EUMEventGroupData();
        data.setApplicationId(appInfo.getAppId());
        data.setRuntime(group.runtime);
        data.setGroupLocation(group.crashGroupLocation);
        data.setFirstSeenTimestamp(group.firstSeenTimestamp);
        data.setLastSeenTimestamp(group.lastSeenTimestamp);
        data.setAppVersion(group.mobileAppVersion);
        data.setGroupIds(group.crashGroupIds.toArray(new String[group.crashGroupIds.size()]));
        // A missing status is reported as OPEN.
        data.setStatus(group.status == null ? EUMCloudCrashGroupStatus.OPEN.toString() : group.status);
        data.setName(group.name);
        data.setExceptionName(group.exceptionName);
        data.setSymbolName(group.symbolName);
        data.setFileName(group.fileName);
        // The null check avoids unboxing a null line number; otherwise the value is converted to
        // long.
        data.setLineNumber(group.lineNumber == null ? null : (long)group.lineNumber);
        return data;
    }

    private EUMEventGroupData toEventGroupData(EUMEventGroup group) {
        EUMEventGroupData data = new EUMEventGroupData();
        data.setApplicationId(appInfo.getAppId());
        data.setFirstSeenTimestamp(group.firstSeenTimestamp);
        data.setLastSeenTimestamp(group.lastSeenTimestamp);
        data.setAgentVersion(group.agentVersion);
        data.setName(group.name);
        data.setGroupId(group.groupId);
        data.setCanonicalEventId(group.canonicalEventId);
        // The single group id is also wrapped in a one-element array, so groupIds is filled for
        // both kinds of group.
        data.setGroupIds(new String[]{group.groupId});
        data.setFileName(group.fileName);
        data.setLineNumber(group.lineNumber == null ? null : (long)group.lineNumber);
        data.setSymbolName(group.symbolName);
        data.setRuntime(group.runtime);
        data.setSeverity(group.severity);
        data.setEventType(group.eventType);
        // The description takes the group's exceptionString.
        data.setDescription(group.exceptionString);
        data.setAppVersion(group.mobileAppVersion);
        return data;
    }
}
