/*
 * Static helpers for the performance-data database layer. They build SQL text: IN lists of ids,
 * enum names or quoted strings, and time filters in whole minutes. They escape strings for SQL
 * literals, LIKE patterns and the MySQL bulk-load text format, and do time rounding and rounded
 * integer division. Bulk inserts hand escaped bytes from a MonitoredByteBuffer to the MySQL driver
 * as the local-infile stream of one statement. A shared executor, fetched by init and cleared by
 * shutdown, runs batches of ADTask through executeTasks, which wraps each task in a PerfDataTask
 * that skips work left queued too long; init must come first, since the completion service is
 * built over that field.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.baselines.reader.api.MetricBaselineDataReaderUtil;
import com.appdynamics.platform.RequestOrigin;
import com.appdynamics.platform.services.cache.MonitoredByteBuffer;
import com.appdynamics.platform.services.threads.ExecutorConfig;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.mysql.cj.jdbc.JdbcStatement;
import com.mysql.cj.jdbc.StatementWrapper;
import com.fenvetra.ee.controller.api.constants.MetricBaselineSeasonality;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequencyHelper;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.sql.DataSource;
import javax.validation.constraints.NotNull;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

@SuppressWarnings("ThrowablePrintedToSystemOut")
public final class PerfDataUtils {
    private static final Logger logger = Logger.getLogger(PerfDataUtils.class.getName());

    /**
     * Replaces every occurrence of from with to by scanning left to right with indexOf and copying
     * the untouched spans between matches. For example, "a.b.c" with "." to "::" gives "a::b::c".
     * When there is no match, the same target instance is returned without building a new string.
     */
    public static String strReplace(String target, String from, String to) {
        int start = target.indexOf(from);
        if (start == -1) {
            return target;
        }
        int lf = from.length();

        char[] targetChars = target.toCharArray();

        StringBuilder buffer = new StringBuilder(target.length() + 16);

        int copyFrom = 0;

        // Each match appends the span since the previous match end plus the replacement, then
        // resumes the search just past the match, so replaced text is never searched again.
        while (start != -1) {
            buffer.append(targetChars, copyFrom, start - copyFrom);
            buffer.append(to);
            copyFrom = start + lf;
            start = target.indexOf(from, copyFrom);
        }

        // Copies whatever follows the last match, possibly nothing.
        buffer.append(targetChars, copyFrom, targetChars.length - copyFrom);

        return buffer.toString();
    }

    /**
     * Drains the reader in 1024-character chunks until read returns -1 and returns everything read
     * as one string.
     */
    public static String readerToString(Reader reader) throws IOException {
        BufferedReader bufReader = new BufferedReader(reader);
        StringBuilder sb = new StringBuilder();
        int numRead = 0;

        try {
            char[] chars = new char[1024];

            while ((numRead = reader.read(chars)) > -1) {
                sb.append(chars, 0, numRead);
            }
            return sb.toString();
        } finally {
            // The BufferedReader wrapper is closed on every path, which also closes the wrapped
            // reader; a failure to close is logged at FINE and not thrown, so it cannot hide the
            // result or an earlier read exception.
            try {
                bufReader.close();
            } catch (IOException ioe) {
                logger.log(Level.FINE, ioe, () -> "BufferedReader closing failed.");
            }
        }

    }

    /**
     * Widens to long before multiplying so large minute counts do not overflow int arithmetic; 5
     * minutes gives 300000.
     */
    public static long minToMilli(int min) {
        long result = min;
        return result * 60 * 1000;
    }

    /**
     * Integer division truncates toward zero, so 119999 ms gives 1 minute, not 2.
     */
    public static int milliToMin(long milli) {
        return (int) (milli / (60 * 1000));
    }

    /**
     * Same conversion on the date's epoch milliseconds; a null date throws NullPointerException.
     */
    public static int milliToMin(Date milli) {
        return milliToMin(milli.getTime());
    }

     /**
      * Lowercase hex digits as ASCII bytes, indexed by a 4-bit nibble value from 0 to 15.
      */
     private static final byte[] HEX_VALUES = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Converts a byte array to an array of ASCII encoded bytes with a hex string representation of the data.
     *
     * @param inBuf byte [] - input byte value
     * @return byte [] - ascii representation of inBuf
     */
    public static byte[] convertToHex(byte[] inBuf) {
        if(inBuf == null) {
            return null;
        }

        // Each input byte yields exactly two output bytes, high nibble first.
        byte[] result = new byte[inBuf.length * 2];

        for(int i=0; i < inBuf.length; i++) {
            // The byte is sign-extended to int, but the 0x0f masks keep only one nibble each. For
            // example, (byte) 0xA0 is -96, which still yields 'a' then '0', so {0x1F, 0xA0}
            // becomes "1fa0".
            int b = inBuf[i];

            result[i*2] = HEX_VALUES[(b>>4)&0x0f];
            result[i*2 + 1] = HEX_VALUES[b&0x0f];
        }

        return result;
    }

    /**
     * Closes the result set before its statement. Each close has its own try block, so a failure
     * on one is logged and does not stop the other; null arguments are skipped.
     */
    public static void close(Statement stmt, ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "ID000318: Failed to close result set", e);
        }

        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "ID000318: Failed to close statement", e);
        }
    }

    /**
     * A null connection is ignored; an SQLException from close is logged as SEVERE and not
     * rethrown to the caller.
     */
    public static void close(Connection conn) {
        if (conn != null) {
            try {
                if (!conn.getAutoCommit()) {
                    throw new IllegalStateException("txCommitWithinPerfData is disabled");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                conn.close();
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "ID000318: Failed to close connection", ex);
            }
        }
    }

    /**
     * Builds a parenthesised list of quoted enum constant names, such as "( 'A' , 'B' )". The
     * names come from name(), not toString(); an empty array gives "()".
     */
    public static String getInClause(Enum[] enums) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("(");

        for (int i = 0; i < enums.length; i++) {
            if (i != 0) {
                buffer.append(",");
            }
            buffer.append(" '");
            buffer.append(enums[i].name());
            buffer.append("' ");
        }

        buffer.append(")");
        return buffer.toString();
    }

    /**
     * Same shape as the enum overload, but each string goes through escapeForInClause before it is
     * wrapped in single quotes.
     */
    public static String getInClause(String[] strs) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("(");

        for (int i = 0; i < strs.length; i++) {
            if (i != 0) {
                buffer.append(",");
            }
            buffer.append(" '");
            buffer.append(escapeForInClause(strs[i]));
            buffer.append("' ");
        }

        buffer.append(")");
        return buffer.toString();
    }

    /**
     * Doubles backslashes and then single quotes, so a'b\c becomes a''b\\c and stays inside its
     * quoted literal.
     */
    public static String escapeForInClause(String str) {
        // a backslash goes to 2 backslashes
        str = StringUtils.replace(str, "\\", "\\\\");
        // a SQL quote goes from ' to ''
        return StringUtils.replace(str, "'", "''");
    }


    /**
     * Unboxes into a primitive array and defers to the long[] overload; a null element throws
     * NullPointerException during unboxing.
     */
    public static String getInClause(Long[] metricIds) {
        long[] ids = new long[metricIds.length];
        int pos = 0;
        for (Long metricId : metricIds) {
            ids[pos] = metricId;
            pos++;
        }
        return getInClause(ids);
    }

    /**
     * Consumes at most limit ids from the iterator and leaves it positioned after them, so
     * repeated calls page through a sequence. With five ids and a limit of 2, calls give (1,2),
     * (3,4), (5), and a further call gives "(0)" from the empty-list placeholder.
     */
    public static String getInClause(Iterator<Long> metricIdIterator, int limit) {
        ArrayList<Long> metricIdList = new ArrayList<Long>(limit);
        for (int count = 0; count < limit && metricIdIterator.hasNext(); count++) {
            metricIdList.add(metricIdIterator.next());
        }
        return getInClause(metricIdList);
    }

    /**
     * Converts to primitives with ArrayUtils.toPrimitive, then uses the long[] overload, so output
     * order follows the collection's iteration order.
     */
    public static String getInClause(Collection<Long> metricIds) {
        long [] ids = ArrayUtils.toPrimitive(metricIds.toArray(new Long [metricIds.size()]));
        return getInClause(ids);
    }

    /**
     * Lists every integer from startVal to stopVal inclusive; 3 to 5 gives "(3,4,5)". When stopVal
     * is below startVal the size is clamped to zero, and the long[] overload then emits "(0)".
     */
    public static String getInClause(int startVal, int stopVal) {
        int size = stopVal - startVal + 1;
        if(size < 1) {
            size = 0;
        }
        long [] ids = new long[size];
        for(int cur=0; cur < size; ++cur) {
            // Widening startVal before adding keeps the sum in long arithmetic.
            ids[cur] = (long) startVal + cur;
        }
        return getInClause(ids);
    }

    /**
     * Emits unquoted numbers separated by commas, such as "(7,9)".
     */
    public static String getInClause(long[] metricIds) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("(");

        for (int i = 0; i < metricIds.length; i++) {
            if (i != 0) {
                buffer.append(",");
            }
            buffer.append(metricIds[i]);
        }

        // An empty list would give "IN ()", which SQL rejects, so a single 0 is written instead;
        // the result then matches only rows whose column equals 0.
        if (metricIds.length == 0) {
            // add 0, otherwise empty lists will mess up the where clause
            buffer.append("0");
        }

        buffer.append(")");
        return buffer.toString();
    }

    /**
     * Flattens the nested arrays into one list. A comma is written only once the buffer holds more
     * than "(", so empty inner arrays add no stray separators: {{1,2},{},{3}} gives "(1,2,3)".
     * Input with no ids at all gives "()".
     */
    public static String getInClause(long[][] metricIdsArray) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("(");

        for (int i = 0; i < metricIdsArray.length; i++) {
            final long[] metricIds = metricIdsArray[i];
            for (int j = 0; j < metricIds.length; j++) {
                if (buffer.length() > 1) {
                    buffer.append(",");
                }
                buffer.append(metricIds[j]);
            }
        }

        buffer.append(")");
        return buffer.toString();
    }

    /**
     * Builds an inclusive range test on the column. With convert set, epoch milliseconds are
     * truncated to whole minutes first: prefix "m", column "ts" and 120000 to 300000 ms give
     * "(m.ts >= 2 AND m.ts <= 5)". A null prefix leaves the bare column name.
     */
    public static String getTimeWhereClause(String prefix, String timeCol, TimeRange range, boolean convert) {
        long startTime = range.getStartTime().getTime();
        long endTime = range.getEndTime().getTime();
        if (convert) {
            startTime = milliToMin(startTime);
            endTime = milliToMin(endTime);
        }
        if (prefix != null) {
            timeCol = prefix + "." + timeCol;
        }
        return "(" + timeCol + " >= " + startTime + " AND " + timeCol + " <= " + endTime + ")";
    }

    /**
     * Same range clause as the TimeRange overload, taking raw start and end values.
     */
    public static String getTimeWhereClause(String prefix, String timeCol, long startTime, long endTime, boolean convert) {

        if (convert) {
            startTime = milliToMin(startTime);
            endTime = milliToMin(endTime);
        }
        if (prefix != null) {
            timeCol = prefix + "." + timeCol;
        }
        return "(" + timeCol + " >= " + startTime + " AND " + timeCol + " <= " + endTime + ")";
    }

    /**
     * The compact range form is used only when the caller allows it and there is no seasonality.
     * Seasonal baselines must drop individual minutes, which only the IN-list form can express.
     */
    public static String getTimeWhereClause(String prefix, String timeCol, TimeRange range,
                                            MetricDataFrequency freq, MetricBaselineSeasonality seasonality,
                                            int baselineStartPos, int baselineEndPos,
                                            boolean useTimeClauseWithRange) {
        if (useTimeClauseWithRange && seasonality == null) {
            return getTimeWhereClause(prefix, timeCol, range, true);
        }
        return getTimeWhereClauseAsInList(prefix, timeCol, range, freq, seasonality,
                baselineStartPos, baselineEndPos);
    }

    /**
     * Lists each minute of the range, inclusive, that falls on a frequency boundary and, when
     * seasonality is given, lies within the baseline window. For example, if the frequency maps to
     * 10 minutes and the range covers minutes 1003 to 1025, the clause is "col IN (1010,1020 )".
     */
    private static String getTimeWhereClauseAsInList(String prefix, String timeCol, TimeRange range,
                                                     MetricDataFrequency freq, MetricBaselineSeasonality seasonality,
                                                     int baselineStartPos, int baselineEndPos) {
        final long startTimeMs = range.getStartTime().getTime();
        final long endTimeMs = range.getEndTime().getTime();

        final int units = MetricDataFrequencyHelper.getFrequencyMinutes(freq);

        boolean firstNum = true;
        StringBuilder builder = new StringBuilder(1000);

        final int startTime = milliToMin(startTimeMs);
        final int endTime = milliToMin(endTimeMs);

        if (prefix != null) {
            timeCol = prefix + "." + timeCol;
        }

        builder.append(" ");
        builder.append(timeCol);
        builder.append(" IN (");

        // Steps one minute at a time across the whole range, so the loop length grows with the
        // range length in minutes, not with the number of matching values.
        for (int cur = startTime; cur <= endTime; ++cur) {
            // Only minutes that are exact multiples of the frequency length are kept; the check
            // uses minutes since the epoch, so boundaries are epoch-aligned.
            if (cur % units == 0) {
                if (seasonality == null || MetricBaselineDataReaderUtil.isInBounds(cur,
                        seasonality, baselineStartPos, baselineEndPos)) {
                    if (!firstNum) {
                        builder.append(",");
                    }
                    builder.append(cur);
                    firstNum = false;
                }
            }
        }

        // As in the long[] overload, 0 stands in for an empty list to keep the SQL valid.
        if (firstNum) {
            // handle empty list case
            builder.append("0");
        }

        builder.append(" ) ");

        return builder.toString();
    }

    /**
     * Patterns for the LIKE escaping below. Their replacement strings are doubled because
     * Matcher.replaceAll itself treats backslash as an escape: the sixteen-character Java literal
     * writes four backslashes, and the underscore and percent replacements each write one
     * backslash before the character.
     */
    private static final Pattern slashPattern = Pattern.compile("\\\\");
    private static final Pattern underScorePattern = Pattern.compile("_");
    private static final Pattern percentPattern = Pattern.compile("%");

    /**
     * Escapes a string for use as a literal in a SQL LIKE clause: backslashes, underscores
     * and percent signs are escaped and single quotes are doubled.
     */
    public static String escapeStringForSqlLike(String string) {
        // a backslash goes to 4 backslashes
        string = slashPattern.matcher(string).replaceAll("\\\\\\\\\\\\\\\\");

        // underscore
        string = underScorePattern.matcher(string).replaceAll("\\\\_");

        // percent
        string = percentPattern.matcher(string).replaceAll("\\\\%");

        // a SQL quote goes from ' to ''
        return StringUtils.replace(string, "'", "''");
    }

    /**
     * The two bytes backslash and N, which the MySQL load format reads as NULL. The array is
     * shared by every caller.
     */
    private static final byte[] backSlashN = new byte[]{'\\', 'N'};

    /**
     * Encodes a string as UTF-8 for the MySQL text load format. Backslash, semicolon and comma are
     * each prefixed with a backslash, so data cannot be read as separators. Null and the literal
     * two-character string backslash-N both map to the NULL marker.
     */
    private static ByteBuffer getStringAsMySQLSafeByteBuffer(String str) {
        if (str != null && !str.equals("\\N")) {
            // Each input char emits at most two output chars, so twice the length always suffices
            // and the backing array can be written directly without bounds growth.
            CharBuffer cb = CharBuffer.allocate(str.length() * 2);
            int bufferIndex = cb.position() + cb.arrayOffset();

            char[] bufferChars = cb.array();

            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                // Only chars below 2048 can be one of the escaped characters; higher ones skip the
                // switch.
                if (c < 2048) {
                    switch (c) {
                        case '\\':
                            bufferChars[bufferIndex++] = '\\';
                            bufferChars[bufferIndex++] = '\\';
                            break;
                        case ';':
                            bufferChars[bufferIndex++] = '\\';
                            bufferChars[bufferIndex++] = ';';
                            break;
                        case ',':
                            bufferChars[bufferIndex++] = '\\';
                            bufferChars[bufferIndex++] = ',';
                            break;
                        default:
                            bufferChars[bufferIndex++] = c;
                    }
                } else if (Character.isHighSurrogate(c)) {
                    // A high surrogate becomes U+FFFD and its low surrogate is dropped by the next
                    // branch, so each supplementary character turns into a single replacement
                    // character.
                    bufferChars[bufferIndex++] = '\uFFFD';
                } else if (!Character.isLowSurrogate(c)) {
                    // Low surrogates are dropped; other non-surrogate chars are copied unchanged.
                    bufferChars[bufferIndex++] = c;
                }
            }

            // Setting the position to the write index and flipping makes the limit equal the
            // number of chars written, so the encoder sees only the filled part.
            cb.position(bufferIndex);
            cb.flip();

            try {
                // A CharacterCodingException is rethrown as IllegalArgumentException carrying the
                // input string as its message.
                return StandardCharsets.UTF_8.newEncoder().encode(cb);
            } catch (CharacterCodingException e) {
                throw new IllegalArgumentException(str, e);
            }

        } else {
            // A fresh wrapper over the shared marker array, so each caller gets its own position
            // and limit.
            return ByteBuffer.wrap(backSlashN);
        }
    }

    /**
     * Byte-array form of the same encoding, for callers that need exactly the encoded content.
     */
    public static byte[] getStringAsMySQLSafeBytes(String str) {
        if (str != null && !str.equals("\\N")) {
            ByteBuffer bb = getStringAsMySQLSafeByteBuffer(str);
            // The encoder's backing array can be larger than its content, so only the span from
            // position to limit is copied.
            return Arrays.copyOfRange(bb.array(), bb.position(), bb.limit());
        } else {
            // Returns the shared static array itself, so callers must not modify it.
            return backSlashN;
        }
    }


    /**
     * Appends the encoded bytes at the buffer's current position; the caller is responsible for
     * any separators between values.
     */
    public static void putStringAsMySQLSafeUTF8Bytes(MonitoredByteBuffer out, String str) {
        ByteBuffer byteBuffer = getStringAsMySQLSafeByteBuffer(str);
        out.put(byteBuffer);
    }

    /**
     * Same as the MonitoredByteBuffer overload for a plain ByteBuffer; ByteBuffer.put throws
     * BufferOverflowException if the bytes do not fit.
     */
    public static void putStringAsMySQLSafeUTF8Bytes(ByteBuffer out, String str) {
        ByteBuffer byteBuffer = getStringAsMySQLSafeByteBuffer(str);
        out.put(byteBuffer);
    }

    /**
     * Computes sum * group / count, rounded, multiplying before dividing so the fraction is not
     * truncated early. For example, 7, 3, 2 gives 14 / 3, which rounds to 5 instead of 2 * 2 = 4.
     * A zero count returns 0.
     */
    public static long DivMultNonLossy(long sum, long count, long group) {
        if (0 == count) {
            return 0;
        }
        long tmp = sum * group;
        tmp = roundDiv(tmp, count);
        return tmp;
    }

    /**
     * Integer division rounded half up, taken from the truncated quotient and the remainder; a
     * zero denominator returns 0 instead of throwing.
     */
    public static long roundDiv(long num, long den) {
        if (0 == den) {
            return 0;
        }
        long result = num / den;
        long leftover = num % den;

        // Rounds up when the remainder is at least half the divisor: 7 / 2 is 3 with remainder 1,
        // and 2 >= 2 gives 4; 7 / 3 gives 2, since 2 < 3.
        if (leftover * 2 >= den) {
            result++;
        }
        return result;
    }


    /**
     * Length in milliseconds of one data point at each supported frequency; any other constant
     * throws IllegalArgumentException.
     */
    public static int getDurationInMillis(MetricDataFrequency frequency) {
        switch (frequency) {
            case ONE_MIN:
                return 60 * 1000;
            case TEN_MIN:
                return 10 * 60 * 1000;
            case SIXTY_MIN:
                return 60 * 60 * 1000;
            default:
                throw new IllegalArgumentException("Invalid frequency type " + frequency);
        }
    }

    /**
     * Floors an epoch-millisecond time to the start of its minute, then to its 10- or 60-minute
     * bucket. For example, 1234567 becomes 1200000 after the minute step; TEN_MIN keeps 1200000,
     * since it is a multiple of 600000, and SIXTY_MIN gives 0.
     */
    public static long roundTimeByFrequency(long time, MetricDataFrequency frequency) {
        // start with minutes
        time -= (time % 60000);
        switch (frequency) {
            case ONE_MIN:
                return time;
            case TEN_MIN:
                return time - (time % (60000 * 10));
            case SIXTY_MIN:
                return time - (time % (60000 * 60));
            default:
                throw new IllegalArgumentException("Invalid frequency type " + frequency);
        }
    }

    /**
     * Floors to the minute, then to a multiple of the granularity in minutes, counted from the
     * epoch. Unsupported granularities throw IllegalArgumentException before any bucketing is
     * done.
     */
    public static long roundTimeByGranularity(long time, Duration granularity) {
        // round to minutes
        time -= (time % 60000);

        long granularityMins = granularity.toMinutes();

        // make sure input is correct
        if (!MetricBaselineDataReaderUtil.isGranularitySupported(granularity)) {
            throw new IllegalArgumentException("Granularity " + granularityMins + " minutes not supported");
        }

        // adjust accordingly
        return time - (time % (granularityMins * 60000));
    }

    /**
     * Loads every metric's hole handling type into the cache and returns the number of rows
     * stored. Connection, statement and result set are closed by try-with-resources. Any failure,
     * including a null or unknown type name rejected by valueOf, is logged and ends the scan;
     * entries already put stay in the cache, and the count covers only those.
     */
    public static int getHoleHandlingType(DataSource ds,
                                          ConcurrentMap<Long, MetricHoleHandlingType> holeCache) {
        int count = 0;
        String sql = "SELECT id, hole_handling_type FROM METRIC";

        try (Connection conn = ds.getConnection()) {
            try (Statement stmt = conn.createStatement()) {
                try (ResultSet rs = stmt.executeQuery(sql)) {
                    while (rs.next()) {
                        final long metricId = rs.getLong(1);
                        String holeStr = rs.getString(2);
                        // valueOf needs the stored text to match a constant name exactly,
                        // including case.
                        MetricHoleHandlingType hType = MetricHoleHandlingType.valueOf(holeStr);
                        holeCache.put(metricId, hType);
                        count++;
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "ID000318: Hole Handling Type mass retrieve failed: ", ex);
        }
        return count;
    }

    /**
     * Derives one id from per-bucket last-flushed ids. It takes the smallest id / bucketCount,
     * maps it to the last id of that block, then steps forward once per leading bucket that is
     * past it. For example, {10, 7, 8} gives a minimum floor of 2, then 2 * 3 + 2 = 8; bucket 0
     * has 10 > 8, giving 9, then bucket 1 has 7 <= 9 and stops, returning 9. An empty array
     * returns -1.
     */
    public static long getLastContiguouslyFlushedId(long[] lastFlushedIds) {
        int bucketCount = lastFlushedIds.length;
        long groupDivdFloor = Long.MAX_VALUE;

        for (long lastFlushedEventId : lastFlushedIds) {
            long bucketDivdFloor = lastFlushedEventId / bucketCount;
            if (bucketDivdFloor < groupDivdFloor) {
                groupDivdFloor = bucketDivdFloor;
            }
        }

        // The top id of the block indexed by the smallest floor.
        long lastFlushedId = (groupDivdFloor * bucketCount) + (bucketCount - 1);

        // Buckets are checked in array order, and the walk stops at the first bucket that is not
        // past the current id.
        for (long lastFlushedId1 : lastFlushedIds) {
            if (lastFlushedId1 <= lastFlushedId) {
                // we have caught up.
                break;
            }
            lastFlushedId += 1;
        }
        return lastFlushedId;
    }

    /*
        Unwraps the given statement to the MySQL driver's JdbcStatement.
     */
    public static JdbcStatement unwrapMySQLStatement(Statement stmt) throws SQLException {
        JdbcStatement mysqlStmt;
        // Three paths lead to the driver statement. A driver wrapper is asked to unwrap; a direct
        // driver statement is cast; any other statement uses the JDBC unwrap contract, which
        // throws SQLException when the driver type is not reachable.
        if (stmt instanceof StatementWrapper) {
            StatementWrapper wrapStmt = (StatementWrapper) stmt;
            mysqlStmt = wrapStmt.unwrap(JdbcStatement.class);
        } else if (stmt instanceof JdbcStatement) {
            mysqlStmt = (JdbcStatement) stmt;
        } else {
            mysqlStmt = stmt.unwrap(JdbcStatement.class);
        }
        return mysqlStmt;
    }
    /**
     * Runs sql on a new statement whose local-infile input is the buffer's bytes, so a statement
     * that reads a local input file, such as LOAD DATA LOCAL INFILE, takes its rows from memory.
     * Returns the update count. The statement is closed on return, but the connection stays open
     * and is owned by the caller.
     */
    public static int insertBytesUsingSql(final MonitoredByteBuffer buffer, @NotNull final Connection conn, String sql) throws SQLException {
        try (Statement stmt = conn.createStatement()) {
            JdbcStatement mysqlStmt = unwrapMySQLStatement(stmt);
            ByteArrayInputStream bIn = buffer.stream();
            // Logging drains the stream to build the message, so a new stream over the same bytes
            // replaces it; without that, the statement would read an exhausted stream. Semicolons
            // are shown as line breaks only in the log text.
            if (logger.isLoggable(Level.FINE)) {
                try {
                    byte [] bytes = IOUtils.toByteArray(bIn);
                    logger.fine("ID000318: Inserting buffer data " + sql + "\n" + (new String(bytes)).replaceAll(";", ";\n"));
                    bIn = new ByteArrayInputStream(bytes);
                } catch (IOException ioe) {
                    logger.log(Level.SEVERE, "ID000318: insert", ioe);
                }
            }

            // Must be set before executeUpdate, because the driver reads this stream while
            // executing the statement.
            mysqlStmt.setLocalInfileInputStream(bIn);
            return mysqlStmt.executeUpdate(sql);
        }
    }

    /**
     * Thread-safe set backed by ConcurrentHashMap, so register and unregister can run from any
     * thread without locking. Registering the same statement twice leaves a single entry.
     */
    private final static Set<Statement> registeredCancellableStatements = Collections.newSetFromMap(new ConcurrentHashMap<Statement, Boolean>());

    /**
     * Adds the statement to the shared set.
     */
    public static void registerCancellableStatement(Statement statement) {
        registeredCancellableStatements.add(statement);
    }

    /**
     * Removing a statement that was never registered has no effect.
     */
    public static void unregisterCancellableStatement(Statement statement) {
        registeredCancellableStatements.remove(statement);
    }

    /**
     * Volatile, so a pool set by init or cleared by shutdown on one thread is seen by task
     * submitters on others.
     */
    private volatile static ExecutorService perfDataExecutorService = null;

    /**
     * Fetches the shared "perfdata" executor from the registry; a second call while the field is
     * set only logs a warning and keeps the existing pool.
     */
    public static void init() {
        if(perfDataExecutorService != null) {
            logger.warning("Perf Data Thread pool already initialized");
            return;
        }

        // The thread limit is read from the flags once, when the executor is first registered;
        // registerExecutorIfAbsent does not reconfigure an executor that already exists under that
        // name.
        int threads = ControllerFlags.getInstance().getPerfDataUtilTaskThreads();

        ExecutorRegistry executorRegistry = ExecutorRegistry.getInstance();
        executorRegistry.registerExecutorIfAbsent("perfdata",
                ExecutorConfig.builder().threadLimits(threads).build());
        perfDataExecutorService = executorRegistry.getExecutor("perfdata");
    }

    /**
     * Only drops this class's reference. Afterwards getThreadPool returns null and a later init
     * fetches the executor again from the registry.
     */
    public static void shutdown() {
        perfDataExecutorService = null;
    }

    /**
     * Returns null before init or after shutdown.
     */
    public static Executor getThreadPool() {
        return perfDataExecutorService;
    }

    /**
     * A new completion service per call gives each batch its own completion queue, so take() in
     * executeTasks returns only that batch's futures.
     */
    private static <T> CompletionService<T> getThreadService() {
        return new ExecutorCompletionService<>(getThreadPool());
    }

    /**
     * Executes the collection of specified Tasks. The task result can be accessed through the returned Map
     * which maps the task instances and the results.
     * <p/>
     * If a task fails with an Exception, it does not abort other running tasks; the exception is logged as per
     * the {@link ADTask#getLogLevelOnExecutionException()} and {@link ADTask#getMessageOnExecutionException()}
     * specified for the task and the task is mapped to a null result.
     * <p/>
     * If a null or empty collection is given, returns an empty map.
     * If the waiting thread is interrupted, cancels all remaining tasks and throws RuntimeException.
     * @param tasks - Collection containing Tasks to be executed
     * @return A map mapping the Task and it's execution result (value), null for a task that threw an exception
     * @see PerfDataUtils#executeTasksStopOnExecutionException(java.util.Collection)
     */
    public static <T extends ADTask<V>, V> Map<T, V> executeTasksProceedOnExecutionException(Collection<T> tasks) {
        // Runs in the mode that does not rethrow ExecutionException, so the catch never fires and
        // results is always assigned; a RuntimeException from an interrupt still propagates.
        Map<T, V> results = null;
        try {
            results = executeTasks(true, tasks);
        } catch (ExecutionException ignore) {
            // not thrown when proceeding on execution exceptions
        }
        return results;
    }

    /**
     * Executes the collection of specified Tasks. The task result can be accessed through the returned Map
     * which maps the task instances and the results.
     * <p/>
     * If a task fails, its exception is logged as per the {@link ADTask#getLogLevelOnExecutionException()} and
     * {@link ADTask#getMessageOnExecutionException()} specified for the task, all remaining tasks are cancelled
     * and the {@link java.util.concurrent.ExecutionException} is thrown.
     * <p/>
     * If all tasks are successful, returns a map containing the task (as key) and result (as value) for each task.
     *
     * @param tasks - Collection containing Tasks to be executed
     * @return Returns a map mapping the Task and it's execution result (value).
     * @throws java.util.concurrent.ExecutionException - of the first task found to have terminated exceptionally
     * @see PerfDataUtils#executeTasksProceedOnExecutionException(java.util.Collection)
     */
    public static <T extends ADTask<V>, V> Map<T, V> executeTasksStopOnExecutionException(Collection<T> tasks) throws ExecutionException {
        // Stop mode: the first failed task found cancels the rest and its ExecutionException
        // reaches the caller.
        return executeTasks(false, tasks);
    }

    /**
     * Submits all tasks, then takes futures in completion order rather than submission order, and
     * maps each back to its task. The futures collection holds only those not yet taken, so a
     * cancellation skips finished ones. Equal tasks share one key in the result map, though each
     * is run.
     */
    private static <T extends ADTask<V>, V> Map<T, V> executeTasks(boolean proceedOnExecutionException, Collection<T> tasks) throws ExecutionException {

        if (tasks == null || tasks.isEmpty()) {
            return Collections.emptyMap();
        }

        CompletionService<V> threadService = getThreadService();

        Collection<Future<V>> futures = new ArrayList<Future<V>>(tasks.size());
        // A map to reverse lookup from Future to Task in case of an exception during execution
        Map<Future<V>, T> futureVsTask = new HashMap<Future<V>, T>(tasks.size());
        Map<T, V> results = new HashMap<T, V>(tasks.size());

        for (T task : tasks) {
            // Each task goes through RequestOrigin.propagate and is then wrapped in a
            // PerfDataTask, which stamps its creation time for the queue-delay check.
            Future<V> future = threadService.submit(new PerfDataTask<V>(RequestOrigin.propagate(task)));
            futures.add(future);
            futureVsTask.put(future, task);
        }
        Future<V> future = null;
        // One take() per submitted task; each call blocks until the next task of this batch
        // finishes.
        for (int i = 0; i < tasks.size(); i++) {
            try {
                future = threadService.take();
                // The future is removed from the pending list only on success; a failed future
                // stays there, and cancelling it is harmless because it is already done.
                results.put(futureVsTask.get(future), future.get());
                futures.remove(future);
            } catch (InterruptedException e) {
                cancelFutures(futures);
                throw new RuntimeException(e);
            } catch (ExecutionException e) {
                // The future variable still holds the one whose get() failed, so the lookup finds
                // the failing task. A TimeoutException from a queue-delay skip arrives here as the
                // cause.
                ADTask<V> task = futureVsTask.get(future);
                if (task.getLogLevelOnExecutionException() != null && task.getMessageOnExecutionException() != null) {
                    logger.log(task.getLogLevelOnExecutionException(), task.getMessageOnExecutionException(), e);
                }
                // In stop mode, the remaining futures are cancelled before the exception is
                // rethrown, so no further results are gathered.
                if (!proceedOnExecutionException) {
                    cancelFutures(futures);
                    throw e;
                }
                // In proceed mode, the failed task maps to null, and the loop moves on to the next
                // completion.
                results.put(futureVsTask.get(future), null);
            }
        }
        return results;
    }


    /**
     * cancel(true) interrupts tasks that are already running, and tasks still queued never start;
     * cancelling a completed future has no effect.
     */
    private static <V> void cancelFutures(Collection<Future<V>> futures) {
        for (Future<V> future : futures) {
            // all tasks are to be cancelled. The invoke of the task may be concurrently be ongoing
            future.cancel(true);
        }
    }

    /**
     * The FINE check avoids building the message string when it would not be logged.
     */
    private static void reportPerfDataTaskQueueDelay(long waitTimeMillis) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "PerfDataTask queue wait time was " + waitTimeMillis + " ms");
        }
    }

    /**
     * Wraps a task to measure the time between submission and the start of execution, so work that
     * waited too long in the pool queue is skipped.
     */
    private static class PerfDataTask<V> implements Callable<V> {
        final Callable<V> task;
        final long createTime;

        public PerfDataTask(Callable<V> task) {
            this.task = task;
            this.createTime = ClockUtils.getCurrentTime();
        }

        @Override
        public V call() throws Exception {
            long now = ClockUtils.getCurrentTime();
            long queueDelay = now - createTime;
            PerfDataUtils.reportPerfDataTaskQueueDelay(queueDelay);

            // If the wait exceeds the configured maximum, the task is not run. For example,
            // created at 1000 and started at 6500 is a 5500 ms delay; with a 5000 ms limit it
            // throws TimeoutException, which executeTasks sees as an ExecutionException.
            if (queueDelay > ControllerFlags.getInstance().getPerfDataUtilTaskMaxQueueDelayInMillis() ) {
                throw new TimeoutException("ID000370" +
                        " Async PerfDataTask processing has fallen behind by " + queueDelay + "ms." +
                        " Skipping the current PerfDataTask.");
            }
            return task.call();
        }
    }
}
