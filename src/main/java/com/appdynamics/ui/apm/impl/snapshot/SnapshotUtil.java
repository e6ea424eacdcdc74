package com.appdynamics.ui.apm.impl.snapshot;

import com.appdynamics.eumcloud.util.EUMCloudBrowserEventConstants;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.FilterProperty;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.ui.EUMSnapshotData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers for transaction snapshots shown in the UI.
 */
public final class SnapshotUtil {

    private static final Logger logger = Logger.getLogger(SnapshotUtil.class.getName());

    /**
     * The transaction property in which the agent records the GUID of the browser request that
     * started the transaction.
     */
    public static final String EUM_REQUEST_GUID = "EUM Request GUID";

    private SnapshotUtil() {
    }

    /**
     * The browser snapshot that started the given first-in-chain segment: the snapshot whose
     * client request GUID is the segment's "EUM Request GUID", searched in the 30 minutes around
     * the segment's start. Null when the segment carries no GUID or no snapshot is found.
     */
    public static EUMSnapshotData getEUMSnapshotDataFromRsd(RequestSegmentData rsd) {
        String guid = getEumRequestGuid(rsd.getTransactionProperties());
        if (guid == null) {
            return null;
        }
        EventQueryScope queryScope = new EventQueryScope();
        queryScope.setAffectedEntities(new EntityDefinition[] {
                new EntityDefinition(EntityType.APPLICATION, rsd.getApplicationId()) });
        queryScope.setEventTypes(new EventType[] {
                EventType.EUM_CLOUD_BROWSER_EVENT, EventType.EUM_CLOUD_SYNTHETIC_BROWSER_EVENT });
        queryScope.setTimeRange(TimeRangeUtil.get30MinsTimeRangeAroundTime(rsd.getServerStartTime()));
        queryScope.setMaxRows(1);
        queryScope.setFilterProperties(new FilterProperty[] {
                FilterProperty.createEquals(EUMCloudBrowserEventConstants.CLIENT_REQUEST_GUID, guid) });
        try {
            EUMSnapshotData[] snapshots = UiServiceLocator.instance().getEUMManager().getSnapshots(queryScope);
            return snapshots != null && snapshots.length > 0 ? snapshots[0] : null;
        } catch (ServerException e) {
            logger.log(Level.WARNING, "Failed to look up the browser snapshot with request guid " + guid, e);
            return null;
        }
    }

    private static String getEumRequestGuid(NameValuePair[] transactionProperties) {
        String guid = null;
        if (transactionProperties != null) {
            for (NameValuePair property : transactionProperties) {
                if (EUM_REQUEST_GUID.equals(property.getName())) {
                    guid = property.getValue();
                }
            }
        }
        return guid;
    }
}
