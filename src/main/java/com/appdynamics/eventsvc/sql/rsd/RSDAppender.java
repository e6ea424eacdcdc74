/*
 * Enriches already loaded RequestSegmentData objects in place with exit calls and properties
 * fetched through a shared JDBI Handle. append reads the filter's flags, and for each enabled kind
 * it collects the RSD ids and runs one UNION query over a live table and an archive table for the
 * time window. The resulting rows are grouped by request id into a map, and each group is then
 * copied onto the matching RSD. Exit-call rows are built by RSDExitCallMapper into ExitCall pairs,
 * while property rows become Property pairs through an inline mapper.
 */
package com.appdynamics.eventsvc.sql.rsd;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.jdbi.v3.core.Handle;

/**
 * A helper class for appending extra data to RSD objects.
 */
@Slf4j
public class RSDAppender {

    /**
     * Template shared by both lookups: the %TABLE% and %ARCHIVE_TABLE% markers are swapped by
     * plain string replace, each <...> list is expanded by JDBI bindList into one bound value per
     * id, and each :name is bound singly. Both time bounds are inclusive, and UNION drops rows
     * that are identical across the two halves. Example: ids [7, 9] put two bound values into each
     * half's IN list.
     */
    public static final String QUERY = "" +
            "(\n" +
            "    SELECT * FROM %TABLE%\n" +
            "    WHERE request_id in (<rsd_id>)\n" +
            "        AND ts_ms >= :start_time \n" +
            "        AND ts_ms <= :end_time\n" +
            ")\n" +
            "UNION \n" +
            "(\n" +
            "    SELECT * FROM %ARCHIVE_TABLE%\n" +
            "    WHERE request_id in (<rsd_id_archived>)\n" +
            "        AND ts_ms >= :start_time_archived \n" +
            "        AND ts_ms <= :end_time_archived\n" +
            ")";
    /**
     * Every query runs on this handle; this class neither opens nor closes it, so the caller owns
     * its lifetime.
     */
    private final Handle h;
    /**
     * Supplies the flags that decide which kinds of data append fetches.
     */
    private final RequestSegmentDataFilter filter;

    /**
     * Fills in all the rsds with configured properties (props, exitcalls, etc)
     */
    public void append(List<RequestSegmentData> rsds, long startTime, long endTime) {
        // With no RSDs there are no ids to bind, so no query runs at all.
        if (rsds.isEmpty())
            return;
        if (filter.isNeedExitCalls())
            appendExitCalls(rsds, startTime, endTime);

        // Property rows serve both the props flag and the snapshot-data flag, so either flag
        // triggers the same single query; exit calls are filled first when requested.
        if (filter.isNeedProps() || filter.isNeedSnaphotData())
            appendProperties(rsds, startTime, endTime);
    }

    // These are the methods to query & fill in exit call data
    Map<Long, List<SnapshotExitCall>> queryExitCalls(List<Long> ids, long startTime, long endTime) {
        // Maps each request id to its exit calls in the order the rows stream back; ids with no
        // rows get no key.
        Map<Long, List<SnapshotExitCall>> exitCalls = new HashMap<>();
        h.createQuery(
                QUERY
                        .replace("%TABLE%", "requestdata_exitcall")
                        .replace("%ARCHIVE_TABLE%", "requestdata_archive_exitcall"))
                .bindList("rsd_id", ids)
                .bindList("rsd_id_archived", ids)
                .bind("start_time", startTime)
                .bind("start_time_archived", startTime)
                .bind("end_time", endTime)
                .bind("end_time_archived", endTime)
                .map(new RSDExitCallMapper())
                .stream()
                .forEach(x -> {
                    // Creates an id's list on first sight, then appends to it, so every row
                    // contributes exactly one entry.
                    if (!exitCalls.containsKey(x.getRsdId())) exitCalls.put(x.getRsdId(), new ArrayList<>());
                    exitCalls.get(x.getRsdId()).add(x.getExitCall());
                });
        return exitCalls;
    }

    private void appendExitCalls(List<RequestSegmentData> rsds, long startTime, long endTime) {
        // Ids are taken in list order; a repeated id simply appears twice in the IN list.
        List<Long> ids = rsds.stream().map(RequestSegmentData::getId).collect(Collectors.toList());
        Map<Long, List<SnapshotExitCall>> exitCalls = queryExitCalls(ids, startTime, endTime);
        for (RequestSegmentData rsd : rsds) {
            // Only RSDs that have at least one exit call are set, so the others keep whatever
            // snapshotExitCalls they already held. Example: the map {7:[a,b]} gives RSD 7 the
            // array [a,b] and leaves RSD 9 untouched.
            if (exitCalls.containsKey(rsd.getId()))
                rsd.setSnapshotExitCalls(exitCalls.get(rsd.getId()).toArray(new SnapshotExitCall[0]));
        }
    }

    // These are the methods to query & fill in property data
    Map<Long, List<Property>> queryProperties(List<Long> ids, long startTime, long endTime) {
        // Same query shape, run against the property tables; groupingBy builds the request-id map
        // and keeps row order within each list. getLong gives 0 for a NULL prop_num, so
        // numberProperty reads as 0 in that case.
        return h.createQuery(
                QUERY
                        .replace("%TABLE%", "requestdata_properties")
                        .replace("%ARCHIVE_TABLE%", "requestdata_archive_properties"))
                .bindList("rsd_id", ids)
                .bindList("rsd_id_archived", ids)
                .bind("start_time", startTime)
                .bind("start_time_archived", startTime)
                .bind("end_time", endTime)
                .bind("end_time_archived", endTime)
                .map((rs,ctx) -> new Property(
                        rs.getLong("request_id"),
                        rs.getString("type"),
                        rs.getString("name"),
                        rs.getString("value"),
                        rs.getLong("prop_num"),
                        rs.getString("prop_str")
                )).stream()
                .collect(Collectors.groupingBy(Property::getRsdId, Collectors.toList()));
    }

    private void appendProperties(List<RequestSegmentData> rsds, long startTime, long endTime) {
        List<Long> ids = rsds.stream().map(RequestSegmentData::getId).collect(Collectors.toList());
        Map<Long, List<Property>> properties = queryProperties(ids, startTime, endTime);
        for (RequestSegmentData rsd : rsds) {
            if (properties.containsKey(rsd.getId())) {
                // Each property row is applied in turn through setProperty with its type, name,
                // value and both typed fields; how repeats of the same name resolve is left to
                // setProperty.
                properties.get(rsd.getId())
                        .forEach(x -> rsd.setProperty(x.getType(), x.getName(), x.getValue(), x.getNumberProperty(), x.getStringProperty()));
            }
        }
    }

    @ConstructorProperties({"h", "filter"})
    public RSDAppender(Handle h, RequestSegmentDataFilter filter) {
        this.h = h;
        this.filter = filter;
    }

    /**
     * One property row tagged with its request id, which queryProperties uses as the grouping key.
     */
    @Data
    static class Property {
        private final long rsdId;
        private final String type;
        private final String name;
        private final String value;
        private final long numberProperty;
        private final String stringProperty;

        @ConstructorProperties({"rsdId","type","name","value","numberProperty","stringProperty"})
        public Property(long rsdId, String type, String name, String value, long numberProperty, String stringProperty) {
            this.rsdId = rsdId;
            this.type = type;
            this.name = name;
            this.value = value;
            this.numberProperty = numberProperty;
            this.stringProperty = stringProperty;
        }
    }

    /**
     * Pairs a mapped exit call with the request id it came from, which queryExitCalls uses as the
     * grouping key.
     */
    @Data
    static class ExitCall {
        private final long rsdId;
        private final SnapshotExitCall exitCall;

        @ConstructorProperties({"rsdId", "exitCall"})
        public ExitCall(long rsdId, SnapshotExitCall exitCall) {
            this.rsdId = rsdId;
            this.exitCall = exitCall;
        }
    }
}
