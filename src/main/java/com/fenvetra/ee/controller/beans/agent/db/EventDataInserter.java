/*
 * Turns events into comma-separated, semicolon-terminated rows in a caller-supplied
 * MonitoredByteBuffer, then bulk-loads each filled buffer into one shard with a LOAD DATA
 * statement whose column list matches that row layout. Each add method pairs with one do insert
 * method, for the main, detail, property, affected and correlation key tables, and the field order
 * written by the first must equal the column list of the second. The remaining methods flag events
 * as read or resolved across shards, hand out event ids from the 'eventdata' row of the metadata
 * sequence table, and move events into the archive tables. Static byte tables, built once at class
 * load, hold the encoded enum names that the add methods reuse for every row.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.platform.services.cache.MonitoredByteBuffer;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EntityTypeHelper;
import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;

import java.nio.BufferOverflowException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;
import javax.validation.constraints.NotNull;

import org.slf4j.Logger;

/**
 * Keeps no per-call state besides the shard connection; buffers come in as arguments, so the
 * caller owns them and any sharing of them between threads.
 */
public class EventDataInserter {

	/**
	 * The 5 * 60 * 1000L argument is 300000 ms, five minutes; the other arguments go to
	 * RepetitiveMessageLogManager as given.
	 */
	private static final Logger LOGGER = RepetitiveMessageLogManager.getLogger(
            "com.appdynamics.EVENTS.WRITE", 1, 5 * 60 * 1000L, Markers.WRITE_EVENTS);

    /**
     * Supplies the shard data sources for inserts, flag updates and archiving, and the metadata
     * data source that holds the event id sequence.
     */
    private final PerfDataConnection shardConn;

    public EventDataInserter(PerfDataConnection shardConn) {
        this.shardConn = shardConn;
    }

    /**
     * Marks given events as read
     * @throws ServerException
     */
    public void markEventsAsRead(long[] eventSummaryIds, TimeRangeSpecifier timeSpec) throws ServerException {
    	
    	// The guard skips building Arrays.toString over a possibly long id array when debug
    	// logging is off.
    	if (LOGGER.isDebugEnabled())
    	{
    		LOGGER.debug("marking event as read: " + Arrays.toString(eventSummaryIds));
    	}
    	
    	// add sql and list of ids
    	String sql = "UPDATE eventdata_min SET marked_as_read = true WHERE id IN <IN> ";
    	
    	// With a null timeSpec the update matches on id alone; with one, it is also limited to an
    	// inclusive ts_min window.
    	if (timeSpec != null) {
    		TimeRange tr = timeSpec.getTimeRange();

    		// Bounds are epoch milliseconds concatenated into the SQL text, e.g. start 1000 and
    		// end 2000 give "(ts_min >= 1000 AND ts_min <= 2000)".
    		String startTimeClause = "(ts_min >= " + tr.getStartTime().getTime() + " AND ts_min <= " + tr.getEndTime().getTime() + ")";

    		sql = sql + " AND " + startTimeClause;
    	}

    	// The <IN> token is not SQL by itself; it goes with the id array to the shard connection's
    	// all-shards DML call, which builds the final statement.
    	shardConn.executeSqlDMLOnAllShardsWithIds(sql, true, eventSummaryIds);

    }
    
    /**
     *  Marks given events as resolved.
     * @throws ServerException
     */
    public void markEventsAsResolved(long[] eventSummaryIds, TimeRangeSpecifier timeSpec) throws ServerException {
    	
    	if (LOGGER.isDebugEnabled())
    	{
    		LOGGER.debug("marking event as resolved: " + Arrays.toString(eventSummaryIds));
    	}
    	
    	// add sql  and list of ids
    	String sql = "UPDATE eventdata_min SET marked_as_resolved = true WHERE id IN <IN> ";
    	
    	// Same optional inclusive ts_min window as markEventsAsRead; only the flag column set to
    	// true differs.
    	if (timeSpec != null) {
    		TimeRange tr = timeSpec.getTimeRange();

    		String startTimeClause = "(ts_min >= " + tr.getStartTime().getTime() + " AND ts_min <= " + tr.getEndTime().getTime() + ")";

    		sql = sql + " AND " + startTimeClause;
    	}

    	shardConn.executeSqlDMLOnAllShardsWithIds(sql, true, eventSummaryIds);
    	
    }

    /**
     * Adds agent data to the common data stream so a single load data command can be sent instead of one
     * command per agent upload.
     */
    public int addEventData(MonitoredByteBuffer outStream, EventInternal event) {
        // Get the current position of the buffer, in case there is an overrun and we need to reset
        int initialPosition = outStream.position();
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("Adding agent upload to data stream for inserting event data into DB: " +
                         "Timestamp (millis): " + event.getEventTime() + " Time: " + new Date(event.getEventTime()) +
                         " Event id : " + event.getId());
        }
        try {
            // Field order here must stay equal to the column list in doEventInsert: ts_min, id,
            // event_type, severity, summary, marked_as_read, marked_as_resolved, end_time, guid,
            // sub_type, triggered_entity_type, triggered_entity_id.
            outStream.put(Long.toString(event.getEventTime()).getBytes());
            outStream.put((byte) ',');
            outStream.put(Long.toString(event.getId()).getBytes());
            outStream.put((byte) ',');

            // Looks up the event type name, already encoded by the static block, by its ordinal
            // instead of encoding it again for each row.
            outStream.put(eventTypeToBytes[event.getEventType().ordinal()]);
            outStream.put((byte) ',');

            // Free-text fields go through PerfDataUtils.putStringAsMySQLSafeUTF8Bytes, while
            // numeric fields are written as the plain digits of Long.toString.
            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, event.getSeverity().name());
            outStream.put((byte) ',');

            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, event.getEventSummary());
            outStream.put((byte) ',');

            //mark_as_read
            outStream.put(Integer.toString(0).getBytes());
            // Both flags start at 0 for a new row; markEventsAsRead and markEventsAsResolved later
            // set them to true.
            outStream.put((byte) ',');

            //mark_as_resolved
            outStream.put(Integer.toString(0).getBytes());
            outStream.put((byte) ',');

            //end_time
            outStream.put(Long.toString(event.getEndTime()).getBytes());
            outStream.put((byte) ',');

            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, event.getGuid());
            outStream.put((byte) ',');

            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, event.getSubType());
            outStream.put((byte) ',');

            EntityDefinition triggeredEntity = event.getTriggeredEntity();
            
            // With no triggered entity the type field takes the null path and the id is written as
            // 0, so the row keeps the same number of fields.
            if (triggeredEntity == null) {
            	PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, null);
            	outStream.put((byte) ',');
            	
            	outStream.put(Long.toString((long)0).getBytes());
            	outStream.put((byte) ',');
            } else {
            	// The entity type's ordinal must be below
            	// EntityTypeHelper.getEntityTypes().size(), the length that entityTypeToBytes was
            	// given.
            	byte[] bytes =  entityTypeToBytes[triggeredEntity.getEntityType().ordinal()];
            	outStream.put(bytes);
            	outStream.put((byte) ',');

            	outStream.put(Long.toString(triggeredEntity.getEntityId()).getBytes());
            	outStream.put((byte) ',');

            }
            //put one more trailing , before the line terminator
            outStream.put((byte) ',');
            // After the last field's comma one more comma is written, so an event row ends like
            // "...,APPLICATION,42,,;" before the ';' line terminator.
            outStream.put((byte) ';');
            // 1 means one whole event row was appended; 0 means nothing from this event is left in
            // the buffer.
            return 1;
        } catch (BufferOverflowException boe) {
            // On overflow the position is rewound to where this row began, so earlier rows stay
            // intact and no half-written row reaches LOAD DATA.
            LOGGER.warn(Markers.WRITE_EVENTS, "Event Data Buffer full. Dropping data. Buffer Size: " + outStream.capacity() + " bytes");
            // Reset the buffer back to its original size
            outStream.position(initialPosition);
            return 0;
        }
    }
    
    /**
     * Writes one property row per map entry in the column order of doEventPropertyInsert. Overflow
     * on any entry rewinds to before the first one, so 1 means every entry was written, and an
     * empty map writes nothing and returns 1.
     */
    public int addEventPropertiesData(MonitoredByteBuffer outStream, long eventId, long timestamp, Map<String,Object> eventProperties) {
        int initialPosition = outStream.position();

        try {
            // Encoded once, because every row of this call repeats the same event id and
            // timestamp.
            byte[] eventIdBytes = Long.toString(eventId).getBytes();
            byte[] timestampBytes = Long.toString(timestamp).getBytes();

            for (Map.Entry<String, Object> entry : eventProperties.entrySet()) {
                outStream.put(timestampBytes);
                outStream.put((byte) ',');

                outStream.put(eventIdBytes);
                outStream.put((byte) ',');

                String name = entry.getKey();

                if (name != null) {
                    // Keeps at most the first 500 characters, counted in chars and not bytes; a
                    // 620-char name keeps indexes 0 to 499.
                    name = name.substring(0, Math.min(500, name.length()));
                }

                PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, name);
                outStream.put((byte) ',');

                Object val = entry.getValue();

                // A Long value fills long_value and a String fills string_value, each leaving the
                // other on the null path; any other type, e.g. an Integer 5 or null, leaves both
                // on the null path.
                if (val instanceof Long) {
                	long longValue = ((Long) val).longValue();
                	// Digits encode the same in UTF-8 as in the default charset used for the other
                	// numeric fields.
                	outStream.put(Long.toString(longValue).getBytes(StandardCharsets.UTF_8));
                } else {
                    PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, null); //No value assuming it is not of long type
                }

                outStream.put((byte) ',');

                if (val instanceof String) {

                	String value = (String) val;
                	// String values are cut to their first 5000 characters before encoding.
                	value = value.substring(0, Math.min(5000, value.length()));
                	PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, value);
                } else {
                    PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, null); //No value assuming it is not of string type
                }

                outStream.put((byte) ',');
                // Property rows end right after the string_value comma, with no extra comma as
                // event rows have.
                outStream.put((byte) ';');
            }

            return 1;
        } catch (BufferOverflowException e) {
            LOGGER.warn(Markers.WRITE_EVENTS, "Event Detail Data Buffer full. Dropping data. Buffer Size: " + outStream.capacity() + " bytes");
            // Reset the buffer back to its original size
            outStream.position(initialPosition);
            return 0;
        }
    }




    /**
     * Encoded entity type names indexed by ordinal, sized from EntityTypeHelper.getEntityTypes()
     * rather than from EntityType.values().
     */
    private static final byte[][] entityTypeToBytes = new byte[EntityTypeHelper.getEntityTypes().size()][];

    static {
        for (EntityType entityType : EntityTypeHelper.getEntityTypes()) {
            // Static blocks run in source order at class initialisation, so each table is filled
            // before any instance method can read it.
            entityTypeToBytes[entityType.ordinal()] = PerfDataUtils.getStringAsMySQLSafeBytes(entityType.name());
        }
    }

    /**
     * Encoded correlation type names, looked up by ordinal in addCorrelationKeyData.
     */
    private static final byte[][] eventCorrelationTypeToBytes = new byte[EventCorrelationType.values().length][];

    static {
        for (EventCorrelationType eventCorrelationType : EventCorrelationType.values()) {
            eventCorrelationTypeToBytes[eventCorrelationType.ordinal()] = PerfDataUtils.getStringAsMySQLSafeBytes(eventCorrelationType.name());
        }
    }

    /**
     * Encoded event type names, looked up by ordinal in addEventData.
     */
    private static final byte[][] eventTypeToBytes = new byte[EventType.values().length][];

    static {
        for (EventType eventType : EventType.values()) {
            eventTypeToBytes[eventType.ordinal()] = PerfDataUtils.getStringAsMySQLSafeBytes(eventType.name());
        }
    }


    /**
     * Writes one row per entity id in each set, in the column order of doEventAffectedInsert:
     * ts_min, event_id, entity_id, entity_type. A map with two types of three ids each gives six
     * rows, all dropped together on overflow.
     */
    public int addEventAffectedData(MonitoredByteBuffer outStream, long eventId, long timeInMillis, Map<EntityType, Set<Long>> transformedEntityManagerPayload) {

        int initialPosition = outStream.position();

        byte[] timeInMillisBytes = Long.toString(timeInMillis).getBytes();
        byte[] eventIdBytes = Long.toString(eventId).getBytes();

        try {
            for (Map.Entry<EntityType, Set<Long>> entry : transformedEntityManagerPayload.entrySet()) {
                // Looked up once per entity type and reused for every id in that type's set.
                byte[] entityTypeBytes = entityTypeToBytes[entry.getKey().ordinal()];
                for (Long itemId : entry.getValue()) {

                    outStream.put(timeInMillisBytes);
                    outStream.put((byte)',');

                    outStream.put(eventIdBytes);
                    outStream.put((byte)',');

                    // Written as the int value of the Long, e.g. 42L as the bytes of "42".
                    outStream.put(Integer.toString(itemId.intValue()).getBytes());
                    outStream.put((byte)',');

                    outStream.put(entityTypeBytes);
                    outStream.put((byte)',');

                    //put one more trailing , before the line terminator
                    outStream.put((byte) ',');
                    // Like event rows, the last field's comma is followed by one more comma before
                    // ';'.
                    outStream.put((byte) ';');
                }
            }

            return 1;

        } catch (BufferOverflowException boe) {
            LOGGER.warn(Markers.WRITE_EVENTS, "Event Affected Data Buffer full. Dropping data. Buffer Size: " + outStream.capacity() + " bytes");
            // Reset the buffer back to its original size
            outStream.position(initialPosition);
            return 0;
        }

    }

    /**
     * Writes one row per key string in each set, in the column order of
     * doEventCorrelationKeyInsert: ts_min, event_id, key_type, key_value; the rows are kept or
     * dropped as a group, like the other add methods.
     */
    public int addCorrelationKeyData(MonitoredByteBuffer outStream, long eventId, long timeInMillis, Map<EventCorrelationType, Set<String>> correlationKeyMap){

        int initialPosition = outStream.position();

        byte[] timeInMillisBytes = Long.toString(timeInMillis).getBytes();
        byte[] eventIdBytes = Long.toString(eventId).getBytes();

        try {
            for (Map.Entry<EventCorrelationType, Set<String>> keyEntry : correlationKeyMap.entrySet()) {
                // The key type's ordinal selects its name encoded by the static block.
                byte[] eventCorrelationTypeBytes = eventCorrelationTypeToBytes[keyEntry.getKey().ordinal()];

                for (String key : keyEntry.getValue()) {

                    outStream.put(timeInMillisBytes);
                    outStream.put((byte)',');

                    outStream.put(eventIdBytes);
                    outStream.put((byte) ',');

                    outStream.put(eventCorrelationTypeBytes);
                    outStream.put((byte)',');

                    // Key values are written whole; unlike detail and property names and values,
                    // no length cut is made here.
                    PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, key);
                    outStream.put((byte)',');

                    //put one more trailing , before the line terminator
                    outStream.put((byte) ',');
                    outStream.put((byte) ';');
                }
            }

            return 1;

        } catch (BufferOverflowException boe) {
            LOGGER.warn(Markers.WRITE_EVENTS, "Event Correlation Key Data Buffer full. Dropping data. Buffer Size: " + outStream.capacity() + " bytes");
            // Reset the buffer back to its original size
            outStream.position(initialPosition);
            return 0;
        }
    }

    /**
     * Writes one detail row per entry in the column order of doEventDetailInsert. Names are cut to
     * 500 characters and values to 5000, while null names or values stay null and go to the put
     * helper as is.
     */
    public int addEventDetailData(MonitoredByteBuffer outStream, long eventId, long timeInMillis, Map<String, String> transformedDetailMap) {
        int initialPosition = outStream.position();

        try {
            byte[] timeInMillisBytes = Long.toString(timeInMillis).getBytes();
            byte[] eventIdBytes = Long.toString(eventId).getBytes();

            for (Map.Entry<String, String> entry : transformedDetailMap.entrySet()) {
                outStream.put(timeInMillisBytes);
                outStream.put((byte) ',');

                outStream.put(eventIdBytes);
                outStream.put((byte) ',');

                String key = entry.getKey();
                if (key != null) {
                    key = key.substring(0, Math.min(500, key.length()));
                }
                PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, key);
                outStream.put((byte) ',');

                String val = entry.getValue();
                if (val != null) {
                    val = val.substring(0, Math.min(5000, val.length()));
                }

                PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, val);
                outStream.put((byte) ',');
                // Detail rows end right after the value's comma, with no extra comma.
                outStream.put((byte) ';');
            }

            return 1;
        } catch (BufferOverflowException boe) {
            LOGGER.warn(Markers.WRITE_EVENTS, "Event Detail Data Buffer full. Dropping data. Buffer Size: " + outStream.capacity() + " bytes");
            // Reset the buffer back to its original size
            outStream.position(initialPosition);
            return 0;
        }

    }


    /**
     * Loads a buffer filled by addEventData; the row bytes come from buf through
     * PerfDataUtils.insertBytesUsingSql, not from a file on disk.
     */
    public int doEventInsert(int threadPos, MonitoredByteBuffer buf) {
        // This column list and addEventData's field order must change together or fields land in
        // the wrong columns.
        String sql = "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' "
                + "INTO TABLE eventdata_min "
                + "FIELDS TERMINATED BY ',' LINES TERMINATED BY ';' "
                + "(ts_min, id, event_type, severity, summary, marked_as_read, marked_as_resolved, end_time, guid, sub_type, triggered_entity_type, triggered_entity_id)  ";

        return doInsert(threadPos, buf, sql);
    }


    /**
     * Loads rows written by addEventDetailData into eventdata_detail.
     */
    public int doEventDetailInsert(int threadPos, MonitoredByteBuffer buf) {
        String sql = "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' "
                + "INTO TABLE eventdata_detail "
                + "FIELDS TERMINATED BY ',' LINES TERMINATED BY ';' "
                + "(ts_min, event_id, name,value)  ";

        return doInsert(threadPos, buf, sql);
    }
    
    /**
     * Loads rows written by addEventPropertiesData into eventdata_property.
     */
    public int doEventPropertyInsert(int threadPos, MonitoredByteBuffer buf) {
        String sql = "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' "
                + "INTO TABLE eventdata_property "
                + "FIELDS TERMINATED BY ',' LINES TERMINATED BY ';' "
                + "(ts_min, event_id, name, long_value, string_value)  ";
        return doInsert(threadPos, buf, sql);
    }


    /**
     * Loads rows written by addEventAffectedData; entity_id comes before entity_type here, as in
     * the rows.
     */
    public int doEventAffectedInsert(int threadPos, MonitoredByteBuffer buf) {
        String sql = "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' "
                + "INTO TABLE eventdata_affected "
                + "FIELDS TERMINATED BY ',' LINES TERMINATED BY ';' "
                + "(ts_min, event_id, entity_id, entity_type)  ";

        return doInsert(threadPos, buf, sql);
    }

    /**
     * Loads rows written by addCorrelationKeyData into eventdata_correlation_key.
     */
    public int doEventCorrelationKeyInsert(int threadPos, MonitoredByteBuffer buf) {
        String sql = "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' "
                + "INTO TABLE eventdata_correlation_key "
                + "FIELDS TERMINATED BY ',' LINES TERMINATED BY ';' "
                + "(ts_min, event_id, key_type, key_value)  ";

        return doInsert(threadPos, buf, sql);
    }

    public int doInsert(int threadPos, MonitoredByteBuffer buf, String sql) {
        Connection con = null;
        try {
            // The shard is threadPos modulo the shard count, e.g. 4 shards and threadPos 6 give
            // shard 2, so one thread position always loads into the same shard.
            int shardID = threadPos % shardConn.getShardSize();
            DataSource ds = shardConn.getShardDataSource(shardID);
            con = ds.getConnection();
            return PerfDataUtils.insertBytesUsingSql(buf, con, sql);
        } catch (SQLException sqle) {
            // The failure is logged and reported as 0 rather than thrown, so callers must check
            // the return value.
            LOGGER.error("ID000499: event insert failed: ", sqle);
            return 0;
        } finally {
            // Runs on both success and failure, including when getConnection failed and con is
            // still null.
            PerfDataUtils.close(con);
        }
    }


    /**
     * Overwrites the sequence value with no lock or check, unlike the two allocation methods; SQL
     * errors reach the caller and the statement and connection are closed either way.
     */
    public void setLatestEventId(long latestId) throws SQLException, InternalServerException {
        PreparedStatement pStmnt = null;
        Connection connnection = null;
        try {
            connnection = shardConn.getMetadataDataSource().getConnection();
            pStmnt = connnection.prepareStatement("UPDATE sequence SET seq_value = ? WHERE seq_name = 'eventdata' ");
            pStmnt.setLong(1, latestId);
            pStmnt.executeUpdate();
        } finally {
            PerfDataUtils.close(pStmnt, null);
            PerfDataUtils.close(connnection);
        }
    }

    /**
     * Allocating event ids for specified size.
     * @return the end of the allocated id range
     * @throws SQLException
     * @throws InternalServerException
     */
    public long getNewEventIds(int size) throws SQLException, InternalServerException {
        long result = 0;
        boolean isAutoCommit = true;
        Connection con = null;
        try {
            con = shardConn.getMetadataDataSource().getConnection();
            // Auto-commit is turned off so the FOR UPDATE lock holds until commit; the finally
            // block puts the old setting back before the connection is closed.
            isAutoCommit = con.getAutoCommit();
            if (isAutoCommit) {
                con.setAutoCommit(false);
            }
            try (PreparedStatement pStmt = con.prepareStatement("SELECT seq_value FROM sequence WHERE seq_name = 'eventdata' FOR UPDATE ")) {
                try (ResultSet rs = pStmt.executeQuery()) {
                    if (rs.next()) {
                        result = rs.getLong(1);
                    }
                }
            }
            try (PreparedStatement pStmt = con.prepareStatement("UPDATE sequence SET seq_value = ? WHERE seq_name = 'eventdata' ")) {
                pStmt.setLong(1, result + size);
                pStmt.executeUpdate();
            }
            result += size;
            con.commit();
        } catch (SQLException sqle) {
            if (con != null) {
                // Rolling back releases the row lock and undoes the update before the exception is
                // rethrown.
                con.rollback();
            }
            throw sqle;
        } finally {
            if (con != null) {
                try {
                    con.setAutoCommit(isAutoCommit);
                } catch (SQLException e) {
                    LOGGER.warn(Markers.WRITE_EVENTS, "Could not restore auto-commit on event sequence connection", e);
                }
            }
            PerfDataUtils.close(con);
        }
        return result;
    }

    /**
     * Allocating event ids for specified size.
     * <p> Unlike {@link #getNewEventIds(int)}, this uses a conditional update on the current sequence value
     * instead of a row lock, retrying when another connection changed it, and returns the start of the range.
     * @return the start of the allocated id range
     * @throws InternalServerException
     */
    public long allocateEventIds(int size) throws InternalServerException {

        try (Connection conn = shardConn.getMetadataDataSource().getConnection()) {
            int retryCount = 0;

            while (true) {
                long eventId = -1L;

                try (PreparedStatement ps = conn.prepareStatement("SELECT seq_value FROM sequence WHERE seq_name = 'eventdata'")) {

                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            eventId = rs.getLong(1);

                            if (rs.wasNull()) {
                                throw new InternalServerException("can not find eventdata sequence value");
                            }
                        }
                    }
                }

                //try to update eventdata row
                //might fail due to another connection is updating it at the same time.

                try (PreparedStatement ps = conn.prepareStatement("UPDATE sequence SET seq_value = ? WHERE seq_name = 'eventdata' AND seq_value = ?")) {
                    ps.setLong(1, eventId + size);
                    ps.setLong(2, eventId);

                    int affectedRows = ps.executeUpdate();
                    // Exactly one changed row means no other connection moved the value between
                    // the read and this update, so the range from eventId is taken.
                    if (affectedRows == 1) {
                        //if success then we can use these events id we start from
                        return eventId;
                    }
                }

                //otherwise keep retry

                if (retryCount++ < 5) {
                    continue;
                }

                throw new InternalServerException("unable to allocate event ids of size " + size);
            }

        } catch (SQLException e) {
            // Any SQL failure, including one from opening or closing the connection, is wrapped as
            // an InternalServerException.
            throw new InternalServerException("error to allocate events ids of size " + size, e);
        }
    }

    //eventdata_min > eventdata_archive_min
    //eventdata_detail > eventdata_archive_detail
    //eventdata_property > eventdata_archive_property
    //eventdata_affected > eventdata_archive_affected
    //eventdata_correlation_key > eventdata_archive_correlation_key
    public int archiveEvents(@NotNull final Set<Long> eventIds) {

        // The memory data store is passed with the statements, the ids and the shard connection to
        // MemoryDataStoreUtil.archive.
        EventMemoryDataStore store = EventMemoryDataStore.getMemoryDataStore();

        String[] sqlArray = {
                "INSERT INTO eventdata_archive_min " +
                        "(ts_min, id, event_type, severity, summary, marked_as_read, marked_as_resolved, end_time, sub_type, triggered_entity_type, triggered_entity_id, guid) " +
                        "SELECT ts_min, id, event_type, severity, summary, marked_as_read, marked_as_resolved, end_time, sub_type, triggered_entity_type, triggered_entity_id, guid " +
                        "FROM eventdata_min " +
                        "WHERE id in <IN> ",

                "INSERT INTO eventdata_archive_detail " +
                        "(ts_min, event_id, name, value) " +
                        "SELECT ts_min, event_id, name, value " +
                        "FROM eventdata_detail " +
                        "WHERE event_id in <IN> ",

                "INSERT INTO eventdata_archive_property " +
                        "(ts_min, event_id, name, long_value, string_value) " +
                        "SELECT ts_min, event_id, name, long_value, string_value " +
                        "FROM eventdata_property " +
                        "WHERE event_id in <IN> ",

                "INSERT INTO eventdata_archive_affected " +
                        "(ts_min, event_id, entity_id, entity_type) " +
                        "SELECT ts_min, event_id, entity_id, entity_type " +
                        "FROM eventdata_affected " +
                        "WHERE event_id in <IN> ",

                "INSERT INTO eventdata_archive_correlation_key " +
                        "(ts_min, event_id, key_type, key_value) " +
                        "SELECT ts_min, event_id, key_type, key_value " +
                        "FROM eventdata_correlation_key " +
                        "WHERE event_id in <IN> ",

                "DELETE E, A, P, D, C FROM eventdata_min E " +
                        "LEFT JOIN eventdata_affected A ON A.event_id = E.id AND A.ts_min = E.ts_min " +
                        "LEFT JOIN eventdata_property P ON P.event_id = E.id AND P.ts_min = E.ts_min " +
                        "LEFT JOIN eventdata_detail D ON D.event_id = E.id AND D.ts_min = E.ts_min " +
                        "LEFT JOIN eventdata_correlation_key C ON C.event_id = E.id AND C.ts_min = E.ts_min " +
                        "WHERE E.id in <IN> "

        };

        // Every statement keeps the <IN> token for MemoryDataStoreUtil.archive to fill with
        // eventIds; the array lists the five copies before the delete.
        return MemoryDataStoreUtil.archive(store, eventIds, shardConn, sqlArray);

    }
}
