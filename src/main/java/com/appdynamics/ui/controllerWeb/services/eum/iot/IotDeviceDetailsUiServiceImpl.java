/*
 * Reads one IoT device's records from the analytics store through ADQL statements built here, and
 * shapes them for the device-details views. Each query method parses the time range string and
 * builds a statement over IoTRecord events, most of them filtered by deviceFilter on application
 * key, device type and device guid. It runs the statement through a fresh EumAdqlQueryUtil and
 * reads the rows into the small nested row classes. The activity stream turns records into
 * waterfall elements, and getActivityStreamBtData later takes each request's BT records back from
 * the caller and correlates them with business transactions and snapshots. Beyond the constant
 * mapper and logger, no state is kept between calls.
 */
package com.appdynamics.ui.controllerWeb.services.eum.iot;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Comparison;
import com.appdynamics.analytics.framework.adql.statement.Filters;
import com.appdynamics.analytics.framework.adql.statement.FromClause;
import com.appdynamics.analytics.framework.adql.statement.LimitClause;
import com.appdynamics.analytics.framework.adql.statement.NameOnlyFieldReference;
import com.appdynamics.analytics.framework.adql.statement.RawSelectClause;
import com.appdynamics.analytics.framework.adql.statement.Statement;
import com.appdynamics.analytics.framework.adql.statement.WhereClause;
import com.appdynamics.eumanalytics.search.dto.EUMBTDataRecord;
import com.appdynamics.ui.api.eum.common.EumBusinessTransaction;
import com.appdynamics.ui.api.eum.common.analytics.UiEumBtDataRecord;
import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElement;
import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElementBtData;
import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElementBtDataRequest;
import com.appdynamics.ui.api.eum.iot.deviceDetails.EumIotActivityStreamBtData;
import com.appdynamics.ui.api.eum.iot.deviceDetails.EumIotActivityStreamData;
import com.appdynamics.ui.api.eum.iot.deviceDetails.EumIotDeviceDetailsGraphQuery;
import com.appdynamics.ui.api.eum.iot.deviceDetails.EumIotDeviceGraphData;
import com.appdynamics.ui.api.eum.iot.deviceDetails.IotDeviceDetailsUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.eum.impl.util.EumAdqlQueryUtil;
import com.appdynamics.ui.eum.impl.util.EumBusinessTransactionUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvetra.ee.controller.api.dto.GraphPoint;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * The details of one device of an IoT application: its activity stream (its records, a network
 * request each when it made one) and a graph of one of its fields, from the IoT records of the EUM
 * event service; and the business transactions the network requests of the stream called.
 */
public class IotDeviceDetailsUiServiceImpl extends AUiService implements IotDeviceDetailsUiService {

    /**
     * Handed to every EumAdqlQueryUtil that queryUtil() creates.
     */
    private static final Logger logger = Logger.getLogger(IotDeviceDetailsUiServiceImpl.class.getName());

    /**
     * Used by btDataRecords to turn a map of property values into an EUMBTDataRecord; a Jackson
     * mapper can be shared across threads once it is configured.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Name of the event type that every statement here reads from.
     */
    static final String IOT_RECORD = "IoTRecord";

    /**
     * Element type for a record that has a URL; getActivityStreamBtData also passes it to the BT
     * lookup.
     */
    static final String NETWORK_REQUEST = "NETWORK_REQUEST";

    /**
     * Element type for a record without a URL.
     */
    static final String EVENT = "EVENT";

    /**
     * The most records of an activity stream.
     */
    static final int MAX_RECORDS = 1000;

    /**
     * An IoT record as the activity stream reads it.
     */
    public static class IotRecord {
        /**
         * Each field has the name of a select alias in getIotActivityStream; a null url is read as
         * a record with no network request.
         */
        public Long eventTimestamp;
        public String guid;
        public String url;
        public Long duration;
    }

    /**
     * A device of an IoT record.
     */
    public static class IotDevice {
        /**
         * Has the name of the alias that getDeviceGuidForEvent gives the deviceguid column.
         */
        public String deviceGuid;
    }

    /**
     * A point of a device graph.
     */
    public static class IotGraphPoint {
        /**
         * time is the start of a series interval and value the field's average in it; points with
         * a null time are dropped, and null values are kept.
         */
        public Long time;
        public Double value;
    }

    @Override
    public EumIotActivityStreamData getIotActivityStream(long appKeyId, String deviceType, String deviceGuid, String timeRangeString)
            throws ServerException {
        // Only the concrete range is needed; the specifier is parsed from the URL form of the time
        // range.
        TimeRange range = getTimeRangeFromUrlParam(timeRangeString).getTimeRange();
        // Selects four columns of the device's records, at most MAX_RECORDS rows, and aliases each
        // column to the name of an IotRecord field.
        Statement statement = Statement.newBuilder()
                .addAllSelectFields(RawSelectClause.newBuilder()
                        .addAliasedField("eventTimestamp", "eventTimestamp")
                        .addAliasedField("guid", "guid")
                        .addAliasedField("networkrequestevent.url", "url")
                        .addAliasedField("networkrequestevent.duration", "duration")
                        .build())
                .fromClause(FromClause.from(IOT_RECORD))
                .whereClause(deviceFilter(appKey(appKeyId), deviceType, deviceGuid))
                .limitClause(LimitClause.newBuilder().addLimit(MAX_RECORDS).build())
                .build();
        IotRecord[] records = queryUtil().queryAnalyticsNoRbac(statement.serializeToString(), range, IotRecord[].class);
        List<WaterfallElement> elements = new ArrayList<>();
        Set<String> types = new LinkedHashSet<>();
        long start = Long.MAX_VALUE;
        long end = Long.MIN_VALUE;
        for (IotRecord record : records) {
            // A record without a timestamp can't be placed on the waterfall or in the start and
            // end bounds, so it is skipped.
            if (record.eventTimestamp == null) {
                continue;
            }
            // A URL marks a network request, which is labelled by its URL; a plain event is
            // labelled by the device type.
            String type = record.url == null ? EVENT : NETWORK_REQUEST;
            WaterfallElement element = new WaterfallElement(record.eventTimestamp, type, record.url == null ? deviceType : record.url,
                    false, record.url != null);
            element.guid = record.guid;
            element.duration = record.duration;
            elements.add(element);
            // The LinkedHashSet keeps each type once, in the order it was first met.
            types.add(type);
            start = Math.min(start, record.eventTimestamp);
            // The stream ends at the latest record end, and a missing duration counts as 0.
            // Example: a record at 1000 lasting 200 and one at 1500 with no duration give start
            // 1000 and end max(1200, 1500) = 1500.
            end = Math.max(end, record.eventTimestamp + (record.duration == null ? 0 : record.duration));
        }
        // A null comparator sorts by WaterfallElement's natural order.
        elements.sort(null);
        EumIotActivityStreamData data = new EumIotActivityStreamData();
        data.deviceType = deviceType;
        data.waterfallElements = elements.toArray(new WaterfallElement[elements.size()]);
        data.waterfallElementTypes = new ArrayList<>(types);
        // Left empty here; BT data is fetched later through getActivityStreamBtData.
        data.btData = new ArrayList<>();
        data.graphOptions = new ArrayList<>();
        // With no elements, start and end still hold Long.MAX_VALUE and Long.MIN_VALUE, so the
        // time fields are left unset. In the example above, the duration is 1500 - 1000 = 500 and
        // lastUpdated is 1500.
        if (!elements.isEmpty()) {
            data.activityStreamStartTime = start;
            data.activityStreamDuration = end - start;
            data.lastUpdated = end;
        }
        return data;
    }

    /**
     * The device of the IoT record with the event guid, or null when no record has it.
     */
    @Override
    public String getDeviceGuidForEvent(String eventGuid, String timeRangeString) throws ServerException {
        TimeRange range = getTimeRangeFromUrlParam(timeRangeString).getTimeRange();
        // Matches on the event guid alone, without an application or device filter.
        WhereClause.Builder where = WhereClause.newBuilder();
        where.setFilter(Filters.compare(NameOnlyFieldReference.from("guid"), ConstantReference.of(eventGuid), Comparison.EQ));
        Statement statement = Statement.newBuilder()
                .addAllSelectFields(RawSelectClause.newBuilder().addAliasedField("deviceguid", "deviceGuid").build())
                .fromClause(FromClause.from(IOT_RECORD))
                .whereClause(where.build())
                .limitClause(LimitClause.newBuilder().addLimit(1).build())
                .build();
        IotDevice[] devices = queryUtil().queryAnalyticsNoRbac(statement.serializeToString(), range, IotDevice[].class);
        // With a limit of 1 at most one row comes back, and its device guid is the answer.
        return devices.length == 0 ? null : devices[0].deviceGuid;
    }

    /**
     * Per request of the activity stream, the business transactions its records name and the
     * snapshots taken for it within 30 minutes of its time; the transactions of all requests.
     */
    @Override
    public EumIotActivityStreamBtData getActivityStreamBtData(List<WaterfallElementBtDataRequest> waterfallElementBtDataRequests) {
        // Both lists are created before the null check, so a null request list gives empty lists
        // rather than nulls.
        EumIotActivityStreamBtData data = new EumIotActivityStreamBtData();
        data.waterfallElementBtDataItems = new ArrayList<>();
        data.eumBusinessTransactions = new ArrayList<>();
        if (waterfallElementBtDataRequests == null) {
            return data;
        }
        for (WaterfallElementBtDataRequest request : waterfallElementBtDataRequests) {
            // A fresh map and element for each request keep one request's BTs and correlation out
            // of the next.
            Map<Long, EumBusinessTransaction> btDataMap = new LinkedHashMap<>();
            WaterfallElement element = new WaterfallElement();
            // Fills btDataMap with the BTs named by the request's records, after btDataRecords
            // converts them, and hands the element to the lookup.
            EumBusinessTransactionUtil.lookupAggregateBTs(btDataRecords(request.uiEumBtDataRecords), btDataMap, element,
                    NETWORK_REQUEST, getUIServiceLocator().getBtService());
            // Distinct application ids of the found BTs, in the order first seen; BTs without an
            // application are left out.
            Set<Long> applicationIds = new LinkedHashSet<>();
            for (EumBusinessTransaction bt : btDataMap.values()) {
                if (bt.getApplicationId() != null) {
                    applicationIds.add(bt.getApplicationId());
                }
            }
            // Copied into a primitive array, since the snapshot lookup takes a long[].
            long[] ids = new long[applicationIds.size()];
            int i = 0;
            for (Long id : applicationIds) {
                ids[i++] = id;
            }
            List<EumBusinessTransaction> bts = new ArrayList<>();
            // Looks up snapshots for the request's client guid in a 30-minute range around its
            // timestamp, fills bts, and leaves the correlation fields on element, from which they
            // are copied below.
            EumBusinessTransactionUtil.lookupSnapshotsAndUpdateBTTimes(request.clientRequestGuid, btDataMap, bts, ids,
                    TimeRangeUtil.get30MinsTimeRangeAroundTime(request.absoluteTimestamp), element,
                    getUIServiceLocator().getRequestSegmentManager(), getUIServiceLocator().getBtService());
            // One item is added per request, in request order, so the caller can pair items with
            // its requests by index.
            WaterfallElementBtData btData = new WaterfallElementBtData();
            btData.correlated = element.correlated;
            btData.snapshotTimestamp = element.snapshotTimestamp;
            btData.correlationSnapshotGuid = element.correlationSnapshotGuid;
            btData.correlatedBtId = element.correlatedBtId;
            btData.correlatedBtAppId = element.correlatedBtAppId;
            btData.correlatedBtName = element.correlatedBtName;
            data.waterfallElementBtDataItems.add(btData);
            // The BTs of all requests go into one flat list.
            data.eumBusinessTransactions.addAll(bts);
        }
        return data;
    }

    /**
     * The average of the query's field over the device's records, per small chart interval of the
     * time range.
     */
    @Override
    public EumIotDeviceGraphData getDeviceGraph(EumIotDeviceDetailsGraphQuery query) throws ServerException {
        // A missing field is rejected before any query is built.
        if (query.field == null || query.field.fieldName == null) {
            throw new ServerException("No field given");
        }
        // The field name is written straight into the statement text, so only dot-separated
        // segments of word characters or backtick-quoted text pass. Example: sensor.temp and `my
        // field`.x pass; avg(x) fails.
        if (!query.field.fieldName.matches("(\\w+|`[^`]+`)(\\.(\\w+|`[^`]+`))*")) {
            throw new ServerException("Invalid field name");
        }
        TimeRangeSpecifier range = getTimeRangeFromUrlParam(query.timeRangeString);
        EumAdqlQueryUtil queryUtil = queryUtil();
        // The series interval follows the length of the range, by the small-chart rules of
        // EumAdqlQueryUtil.
        String interval = queryUtil.getIntervalStringForSmallCharts(range.getDurationInMinutes());
        // Groups the device's records by interval and averages the field in each; unlike the
        // activity stream, this statement sets no limit.
        Statement statement = Statement.newBuilder()
                .addAllSelectFields(RawSelectClause.newBuilder()
                        .addAliasedField("series(eventTimestamp, \"" + interval + "\")", "time")
                        .addAliasedField("avg(" + query.field.fieldName + ")", "value")
                        .build())
                .fromClause(FromClause.from(IOT_RECORD))
                .whereClause(deviceFilter(appKey(query.applicationId), query.deviceType, query.deviceGuid))
                .build();
        // One util instance serves both the interval and the query.
        IotGraphPoint[] points = queryUtil.queryAnalyticsNoRbac(statement.serializeToString(), range.getTimeRange(),
                IotGraphPoint[].class);
        List<GraphPoint> graphPoints = new ArrayList<>();
        for (IotGraphPoint point : points) {
            // A point without a time can't be placed; a null value is passed on as it is.
            if (point.time != null) {
                graphPoints.add(new GraphPoint(point.value, point.time));
            }
        }
        EumIotDeviceGraphData data = new EumIotDeviceGraphData();
        data.points = graphPoints.toArray(new GraphPoint[graphPoints.size()]);
        // The chart bounds are the requested range, not the span of the returned points.
        data.startTime = range.getTimeRange().getStartTime().getTime();
        data.endTime = range.getTimeRange().getEndTime().getTime();
        return data;
    }

    /**
     * All three conditions must hold: appkey, devicetype and deviceguid each equal the given
     * value.
     */
    private WhereClause deviceFilter(String appKey, String deviceType, String deviceGuid) {
        WhereClause.Builder where = WhereClause.newBuilder();
        where.setFilter(Filters.compare(NameOnlyFieldReference.from("appkey"), ConstantReference.of(appKey), Comparison.EQ));
        where.and(Filters.compare(NameOnlyFieldReference.from("devicetype"), ConstantReference.of(deviceType), Comparison.EQ));
        where.and(Filters.compare(NameOnlyFieldReference.from("deviceguid"), ConstantReference.of(deviceGuid), Comparison.EQ));
        return where.build();
    }

    /**
     * The EUM records of the request as BT data records, each with its measured time, or else its
     * estimated time.
     */
    private static List<EUMBTDataRecord> btDataRecords(List<UiEumBtDataRecord> records) {
        // Each record becomes a two-entry map that Jackson converts, so the keys must match
        // EUMBTDataRecord's property names. Example: time null and estimatedTime 350 give
        // realOrEstimatedDuration 350. A null list gives an empty list.
        List<EUMBTDataRecord> btDataRecords = new ArrayList<>();
        if (records != null) {
            for (UiEumBtDataRecord record : records) {
                Map<String, Object> values = new LinkedHashMap<>();
                values.put("btId", record.btId);
                values.put("realOrEstimatedDuration", record.time != null ? record.time : record.estimatedTime);
                btDataRecords.add(JSON.convertValue(values, EUMBTDataRecord.class));
            }
        }
        return btDataRecords;
    }

    /**
     * The application's EUM cloud key from its configuration; IoT records are filtered by this
     * key, not by the numeric id.
     */
    private String appKey(long applicationId) throws ServerException {
        return getUIServiceLocator().getApplicationManager().getApplicationConfiguration(applicationId).getEumConfiguration()
                .getEumCloudApplicationKey();
    }

    /**
     * A new util for each call; because it is package-private and not static, it can be overridden
     * from the same package.
     */
    EumAdqlQueryUtil queryUtil() {
        return new EumAdqlQueryUtil(logger);
    }
}
