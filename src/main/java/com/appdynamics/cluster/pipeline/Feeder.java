/*
 * Buffers objects in a timestamp-ordered queue and periodically pushes each one through the
 * pipeline on a scheduled executor. Producers call feed, which checks the queue size against the
 * limit from the size provider. The scheduled run empties the queue, earliest timestamp first, and
 * close stops later runs.
 */
package com.appdynamics.cluster.pipeline;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class Feeder<T> implements Runnable
{
    /**
     * Initial delay for pipeline processing on startup of Feeder thread.
     */
    private static final int INITIAL_PROCESSING_DELAY_MSEC = 10000;
    /**
     * After the first 10 second delay, a drain starts every second, and fixed-rate runs of one
     * task never overlap.
     */
    private static final int PROCESSING_INTERVAL_MSEC = 1000;

    private final Pipeline pipeline;
    private final PriorityBlockingQueue<QueueItem<T>> priorityQueue;
    private final Provider<Integer> maxQueueSizeProvider;
    private final ScheduledExecutorService executor;
    private ScheduledFuture future;

    @Inject
    public Feeder(Pipeline pipeline, @MaxFeederQueueSize Provider<Integer> maxQueSizeProvider,
                  ScheduledExecutorService executor)
    {
        this.pipeline = pipeline;
        this.maxQueueSizeProvider = maxQueSizeProvider;
        this.executor = executor;
        priorityQueue = new PriorityBlockingQueue<>();
        // Scheduling happens in the constructor, so the countdown to the first drain starts as
        // soon as the Feeder is built, before any feed call.
        future = executor.scheduleAtFixedRate(this, INITIAL_PROCESSING_DELAY_MSEC,
                PROCESSING_INTERVAL_MSEC, TimeUnit.MILLISECONDS);
    }

    public void feed(long timestamp, @NonNull T object)
    {
        // Objects are dropped while the queue is full
        if (priorityQueue.size() < maxQueueSizeProvider.get())
        {
            // With the limit of 200, a queue holding 199 items accepts this one, and a queue
            // holding 200 turns away the next.
            priorityQueue.add(makeQueueItem(timestamp, object));
        }
    }

    @Override
    public void run()
    {
        // Items fed while this loop runs can be taken in the same pass.
        while (!priorityQueue.isEmpty())
        {
            QueueItem<T> item = priorityQueue.remove();
            try
            {
                pipeline.process(item.getItem());
            } catch (StageException e)
            {
                // Log and continue on pipeline failure
                log.warn("Continuing, but processing failed in pipeline due to: " + e);
            } catch (Throwable t)
            {
                // Serious error - but we must not allow the executor service to die
                // from uncaught exception (future tasks will not run)
                log.error("Pipeline processing encountered a serious error: " + t);
            }
        }
    }

    public void close()
    {
        // Passing false lets a drain already in progress finish, and items still queued are not
        // processed by later runs.
        boolean state = future.cancel(false);
        log.info("Closing pipeline feeder. Result of cancel: " + state);
    }

    private QueueItem<T> makeQueueItem(long timestamp, T item)
    {
        return new QueueItem<>(timestamp, item);
    }
}
