/*
 * Deletes rows for the given entities asynchronously from a component's archive table and, unless
 * limited to the archive, its live table. A subclass builds the delete SQL and its parameters. The
 * SQL is then run once per table and once per time bucket, with the component name swapped for
 * each table's name, and the affected rows are summed. Work runs on the common fork-join pool, and
 * the result is reported through a future.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.fenvetra.ee.controller.api.constants.EntityType;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;

import javax.sql.DataSource;

import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.Update;
import org.skife.jdbi.v2.logging.SLF4JLog;

abstract class DataEraser
{

    private final DBI dbi;
    private final String component;

    public DataEraser(DataSource dataSource, String component)
    {
        this.dbi = new DBI(dataSource);
        this.dbi.setSQLLog(new SLF4JLog());
        this.component = component;
    }

    /**
     * With archive false, adds hoursBefore+1 one-hour windows walking back from now, then always
     * adds a final window covering all times. E.g. hoursBefore 2 gives [now-1h,now],
     * [now-2h,now-1h], [now-3h,now-2h], then [0, Long.MAX_VALUE]. With archive true, only the full
     * window is returned.
     */
    public long[][] createTimeBuckets(int hoursBefore, boolean archive)
    {
        List<long[]> buckets = new ArrayList<>();
        if (archive == false)
        {
            Instant start = Instant.now();
            Instant end = start.minus(hoursBefore + 1, ChronoUnit.HOURS);
            while (start.isAfter(end))
            {
                buckets.add(new long[]{
                        start.minus(1, ChronoUnit.HOURS).toEpochMilli(),
                        start.toEpochMilli()
                });
                start = start.minus(1, ChronoUnit.HOURS);
            }
        }
        buckets.add(new long[]{0, Long.MAX_VALUE});
        return buckets.toArray(new long[buckets.size()][]);
    }

    public final CompletableFuture<Integer> eraseArchiveOnly(Map<EntityType, List<Long>> affected)
    {
        return erase(0, affected, true);
    }

    public final CompletableFuture<Integer> eraseAll(int hoursBefore, Map<EntityType, List<Long>> affected)
    {
        return erase(hoursBefore, affected, false);
    }

    /**
     * Completes the future with the deleted count, or exceptionally with any exception that
     * execute throws.
     */
    private CompletableFuture<Integer> erase(int hoursBefore, Map<EntityType, List<Long>> affected, boolean archiveOnly)
    {
        CompletableFuture<Integer> future = new CompletableFuture<>();
        ForkJoinPool.commonPool().execute(() -> {
            try
            {
                future.complete(execute(hoursBefore, affected, archiveOnly));
            }
            catch (Exception x)
            {
                future.completeExceptionally(x);
            }
        });
        return future;
    }

    /**
     * Returns 0 without opening a handle when affected is null or empty, or when the subclass
     * returns null SQL. The subclass's arguments are bound once per table pass, and start and end
     * are rebound before each bucket run.
     */
    private int execute(int hoursBefore, Map<EntityType, List<Long>> affected, boolean archiveOnly)
    {
        int deleted = 0;
        if (null != affected && !affected.isEmpty())
        {
            Map<String, Object> args = new HashMap<>();
            String deletion = buildEraseSql(affected, args);

            if (null != deletion)
            {
                try (Handle handle = dbi.open())
                {
                    for (boolean flag : isArchiveOnly(archiveOnly))
                    {
                        Update update = handle.createStatement(substituteArchive(deletion, flag));
                        for (Map.Entry<String, Object> entry : args.entrySet())
                        {
                            update.bind(entry.getKey(), entry.getValue());
                        }
                        for (long[] bucket : createTimeBuckets(hoursBefore, flag))
                        {
                            update.bind("start", bucket[0]);
                            update.bind("end", bucket[1]);
                            deleted += update.execute();
                        }
                    }
                }
            }
        }
        return deleted;
    }

    /**
     * Must return SQL that names the component and uses named parameters start and end, putting
     * any other parameter values into args. Returns null when there is nothing to delete.
     */
    abstract String buildEraseSql(Map<EntityType, List<Long>> affected, Map<String, Object> args);

    private boolean[] isArchiveOnly(boolean archiveOnly)
    {
        // The archive pass comes first; the live table pass follows only when not archive-only.
        return archiveOnly ? new boolean[]{true} : new boolean[]{true, false};
    }

    private String substituteArchive(String query, boolean archive)
    {
        // Replaces every occurrence of the component name; e.g. component Foo becomes foo_archive
        // or foo.
        return archive ? query.replace(component, component.toLowerCase() + "_archive") : query.replace(component, component.toLowerCase());
    }

}
