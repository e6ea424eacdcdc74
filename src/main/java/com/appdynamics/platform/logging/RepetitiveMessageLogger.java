/*
 * Throttles repeated log lines per message: each distinct key gets an AtomicLong counter in a
 * Guava LoadingCache, and a line reaches the wrapped SLF4J logger only while that counter is below
 * maxMessageCount. Every throttle method first checks the level, then calls shouldLog with a key
 * built from the log id and message, and only on success logs the text with SERVICE=, MODULE= and
 * LOGID= headers and the combined marker. Entries expire a fixed time after they are first loaded,
 * and when one leaves the cache the removal listener logs how many calls were held back. The three
 * limits come from the constructor arguments unless system properties named after the service and
 * module override them.
 */
package com.appdynamics.platform.logging;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Ticker;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;
import org.slf4j.helpers.MessageFormatter;

/**
 * Class that manages repetitive logging of the same message. This is acheived by setting max number
 * of repetitions and expiration time for each message. Each message is maintained in a cache along
 * with its repetition count.
 *
 */
public class RepetitiveMessageLogger
{

    /**
     * To throttle log messages by providing a similar argument ex: core imgs etc
     */
    private static final boolean THROTTLE_WITH_ARGUMENT = true;

    /**
     * To throttle log messages by not providing a similar argument, the message itself is used to throttle ex:
     * source not found
     */
    private static final boolean THROTTLE_WITHOUT_ARGUMENT = false;

    /**
     * Property name templates: the first %s takes the service name and the second the module name,
     * so service INFRA_CORE and module CPU give
     * appdynamics.aip.INFRA_CORE.repetitiveLogging.CPU.maxMessageCount.
     */
    private static final String PROPERTY_AIP_REPETITIVE_LOGGER_MAX_MESSAGE_COUNT =
            "appdynamics.aip.%s.repetitiveLogging.%s.maxMessageCount";

    private static final String PROPERTY_AIP_REPETITIVE_LOGGER_TIME_SECS =
            "appdynamics.aip.%s.repetitiveLogging.%s.turnoverTimeInSeconds";

    private static final String PROPERTY_AIP_REPETITIVE_LOGGER_MAX_CACHE_ENTRY =
            "appdynamics.aip.%s.repetitiveLogging.%s.maxCacheEntry";

    /**
     * Header prefixes shared by createLogMessage and createSuppressedMessage; each is followed by
     * its value and a single space.
     */
    private static final String LOG_MESSAGE_HEADER_SERVICE = "SERVICE=";

    private static final String LOG_MESSAGE_HEADER_MODULE = "MODULE=";

    private static final String LOG_MESSAGE_HEADER_LOGID = "LOGID=";


    /**
     * Listener to monitor message loader separately from the builtin cache eviction system.
     * It logs the suppressed message as info
     *
     */
    private final RemovalListener<String, AtomicLong> removalListener;

    /**
     * Base logger used for writing the logs
     */
    private final Logger baseLogger;

    /**
     * Cache to store incoming messages
     */
    private final LoadingCache<String, AtomicLong> messageCache;

    /**
     * Max number of times the message can be logged before being suppressed
     */
    private final long maxMessageCount;

    /**
     * Time in seconds after which the cache should expire
     */
    private final long cacheTurnoverSeconds;

    /**
     * Max size of cache
     */
    private final long maxCacheEntry;

    /**
     * Holds both the service and the module markers
     */
    private final Marker markerForLogging;


    /**
     * Passes the enum constant names on, so they become both the marker names and the segments of
     * the override property names.
     */
    public RepetitiveMessageLogger( ServiceMarker serviceMarkerValue,
                                    ModuleMarker moduleMarkerValue,
                                    Logger baseLoggerInput,
                                    long maxMessageCountInput,
                                    long cacheTurnoverSecondsInput,
                                    long maxCacheEntryInput )
    {

        this( serviceMarkerValue.name(), moduleMarkerValue
                .name(), baseLoggerInput, maxMessageCountInput, cacheTurnoverSecondsInput, maxCacheEntryInput );
    }

    public RepetitiveMessageLogger( String serviceMarkerValue,
                                    String moduleMarkerValue,
                                    Logger baseLoggerInput,
                                    long maxMessageCountInput,
                                    long cacheTurnoverSecondsInput,
                                    long maxCacheEntryInput )
    {
        // The system ticker makes expiry follow real elapsed time.
        this( serviceMarkerValue, moduleMarkerValue , baseLoggerInput, maxMessageCountInput, cacheTurnoverSecondsInput, maxCacheEntryInput, Ticker.systemTicker() );
    }

    /**
     * A fake Ticker lets tests move cache time forward and trigger expiry without waiting.
     */
    @VisibleForTesting
    RepetitiveMessageLogger( String serviceMarkerValue,
                             String moduleMarkerValue,
                             Logger baseLoggerInput,
                             long maxMessageCountInput,
                             long cacheTurnoverSecondsInput,
                             long maxCacheEntryInput,
                             Ticker ticker )
    {
        baseLogger = baseLoggerInput;

        // getMarker returns the shared named service marker from the factory, while a detached
        // module marker is not registered there, so adding the service reference to it leaves the
        // factory's marker of the same name unchanged.
        final Marker serviceMarker = MarkerFactory.getMarker( serviceMarkerValue );
        final Marker moduleMarker = MarkerFactory.getDetachedMarker( moduleMarkerValue );

        // The module marker is a detached instance owned by this logger. createLogMessage and
        // createSuppressedMessage read the service name back as its first reference.
        moduleMarker.add( serviceMarker );

        markerForLogging = moduleMarker;

        // Computing appdynamics.aip.servicemarker.repetitiveLogging.modulemarker.turnoverTimeInSeconds property name

        final String systemPropertyTurnoverTimeSeconds = String
                .format( PROPERTY_AIP_REPETITIVE_LOGGER_TIME_SECS,
                        serviceMarkerValue,
                        moduleMarkerValue );

        // Computing appdynamics.aip.servicemarker.repetitiveLogging.modulemarker.maxCacheEntry property name

        final String systemPropertyMaxCacheEntry = String
                .format( PROPERTY_AIP_REPETITIVE_LOGGER_MAX_CACHE_ENTRY,
                        serviceMarkerValue,
                        moduleMarkerValue );

        // Computing appdynamics.aip.servicemarker.repetitiveLogging.modulemarker.maxMessageCount property name

        final String systemPropertyMaxMessageCount = String
                .format( PROPERTY_AIP_REPETITIVE_LOGGER_MAX_MESSAGE_COUNT, serviceMarkerValue, moduleMarkerValue );

        // Each setting is read from its system property and falls back to the constructor
        // argument; a property that is not a whole number makes Long.parseLong throw
        // NumberFormatException, so construction fails.
        final String cacheTurnoverSecondsString = System.getProperty(
                systemPropertyTurnoverTimeSeconds,
                String.valueOf( cacheTurnoverSecondsInput ) );

        cacheTurnoverSeconds = Long.parseLong( cacheTurnoverSecondsString );

        final String maxCacheEntryString = System.getProperty(
                systemPropertyMaxCacheEntry,
                String.valueOf( maxCacheEntryInput ) );

        maxCacheEntry = Long.parseLong( maxCacheEntryString );

        final String maxMessageCountString = System.getProperty(
                systemPropertyMaxMessageCount,
                String.valueOf( maxMessageCountInput ) );

        maxMessageCount = Long.parseLong( maxMessageCountString );

        // Guava calls this whenever an entry leaves the cache, expiry included; it runs during
        // cache maintenance on a calling thread (a later read or write, or cacheCleanUp), not on
        // its own timer, so a summary can appear some time after the entry expired.
        removalListener = notification -> {

            final String suppressedMessage = notification.getKey();
            final AtomicLong logCount = notification.getValue();
            if ( suppressedMessage != null && logCount != null ) {
                // Getting total messages suppressed
                final long suppressedCount = logCount.get() - maxMessageCount;
                // The counter counts every shouldLog call for the key, logged ones included, so
                // with maxMessageCount 3 and a final count of 5, three lines were written and 2 is
                // reported; counts at or below the limit report nothing.
                if ( suppressedCount > 0 ) {
                    // The summary puts the cache key after LOGID=, and that key already starts
                    // with the log id and carries the message text, e.g. "LOGID=42 disk full has
                    // been suppressed for 2 times".
                    final String suppressedMessageToLog = createSuppressedMessage( suppressedMessage, suppressedCount );
                    // Summaries are written at info level whatever level the suppressed lines had,
                    // so they appear only when info is enabled on the base logger.
                    baseLogger.info( markerForLogging, suppressedMessageToLog );
                }
            }
        };

        // expireAfterWrite counts from when the entry was loaded; the counter is incremented in
        // place and never put back, so the window is fixed from a key's first occurrence rather
        // than sliding. After expiry the next occurrence loads a fresh counter at zero and can log
        // again. A negative cacheTurnoverSeconds makes expireAfterWrite throw
        // IllegalArgumentException.
        messageCache = CacheBuilder.newBuilder()
                .expireAfterWrite( cacheTurnoverSeconds, TimeUnit.SECONDS )
                .removalListener( removalListener )
                .ticker(ticker)
                .build( new CacheLoader<String, AtomicLong>()
                {
                    @Override
                    public AtomicLong load( String message ) throws IllegalStateException
                    {
                        // The size cap lives in the loader instead of maximumSize, so existing
                        // keys are never evicted to make room; once the cache is full a new key
                        // fails to load and shouldLog lets it through uncounted. With
                        // maxCacheEntry 0 every line is logged without throttling.
                        if ( messageCache.size() < maxCacheEntry ) {
                            // Starts at zero because shouldLog compares the value before the
                            // increment, so the first call sees 0.
                            return new AtomicLong( 0 );
                        }

                        // If control reaches here, it means cache size limit has been reached.
                        // This exception will be caught and handled appropriately
                        throw new IllegalStateException( "Maximum cache entry limit reached" );
                    }
                } );
    }

    /**
     * The key is the log id plus the message formatted with params, so calls whose arguments
     * change the formatted text get separate counters; params are also passed to SLF4J for the
     * printed line. The level check comes first, so disabled levels never consume counts.
     */
    public void throttleWithArgumentLogInfo( String logId, String msg, Object... params )
    {
        if ( isInfoEnabled() ) {
            if ( shouldLog( THROTTLE_WITH_ARGUMENT, createLogMessageWithLogId( logId, msg ), params ) ) {
                final String logMessage = createLogMessage( logId, msg );
                baseLogger.info( markerForLogging, logMessage, params );
            }
        }
    }

    /**
     * The exception serves as the formatting argument for the key and as the throwable for the
     * logger, so every line that passes carries its stack trace.
     */
    public void throttleWithArgumentLogInfo( String logId, String msg, Throwable ex )
    {
        if ( isInfoEnabled() ) {
            if ( shouldLog( THROTTLE_WITH_ARGUMENT, createLogMessageWithLogId( logId, msg ), ex ) ) {
                final String logMessage = createLogMessage( logId, msg );
                baseLogger.info( markerForLogging, logMessage, ex );
            }
        }
    }

    public void throttleWithArgumentLogDebug( String logId, String msg, Object... params )
    {
        if ( isDebugEnabled() ) {
            if ( shouldLog( THROTTLE_WITH_ARGUMENT, createLogMessageWithLogId( logId, msg ), params ) ) {
                final String logMessage = createLogMessage( logId, msg );
                baseLogger.debug( markerForLogging, logMessage, params );
            }
        }
    }

    public void throttleWithArgumentLogDebug( String logId, String msg, Throwable ex )
    {
        if ( isDebugEnabled() ) {
            if ( shouldLog( THROTTLE_WITH_ARGUMENT, createLogMessageWithLogId( logId, msg ), ex ) ) {
                final String logMessage = createLogMessage( logId, msg );
                baseLogger.debug( markerForLogging, logMessage, ex );
            }
        }
    }

    /**
     * The key holds no level, so the same id and message logged at info and at warn share one
     * counter and one limit.
     */
    public void throttleWithArgumentLogWarn( String logId, String msg, Object... params )
    {
        if ( isWarnEnabled() ) {
            if ( shouldLog( THROTTLE_WITH_ARGUMENT, createLogMessageWithLogId( logId, msg ), params ) ) {
                final String logMessage = createLogMessage( logId, msg );
                baseLogger.warn( markerForLogging, logMessage, params );
            }
        }
    }

    public void throttleWithArgumentLogWarn( String logId, String msg, Throwable ex )
    {
        if ( isWarnEnabled() ) {
            if ( shouldLog( THROTTLE_WITH_ARGUMENT, createLogMessageWithLogId( logId, msg ), ex ) ) {
                final String logMessage = createLogMessage( logId, msg );
                baseLogger.warn( markerForLogging, logMessage, ex );
            }
        }
    }

    public void throttleWithArgumentLogError( String logId, String msg, Object... params )
    {
        if ( isErrorEnabled() ) {
            if ( shouldLog( THROTTLE_WITH_ARGUMENT, createLogMessageWithLogId( logId, msg ), params ) ) {
                final String logMessage = createLogMessage( logId, msg );
                baseLogger.error( markerForLogging, logMessage, params );
            }
        }
    }

    public void throttleWithArgumentLogError( String logId, String msg, Throwable ex )
    {
        if ( isErrorEnabled() ) {
            if ( shouldLog( THROTTLE_WITH_ARGUMENT, createLogMessageWithLogId( logId, msg ), ex ) ) {
                final String logMessage = createLogMessage( logId, msg );
                baseLogger.error( markerForLogging, logMessage, ex );
            }
        }
    }

    public void throttleWithArgumentLogTrace( String logId, String msg, Object... params )
    {
        if ( isTraceEnabled() ) {
            if ( shouldLog( THROTTLE_WITH_ARGUMENT, createLogMessageWithLogId( logId, msg ), params ) ) {
                final String logMessage = createLogMessage( logId, msg );
                baseLogger.trace( markerForLogging, logMessage, params );
            }
        }
    }

    public void throttleWithArgumentLogTrace( String logId, String msg, Throwable ex )
    {
        if ( isTraceEnabled() ) {
            if ( shouldLog( THROTTLE_WITH_ARGUMENT, createLogMessageWithLogId( logId, msg ), ex ) ) {
                final String logMessage = createLogMessage( logId, msg );
                baseLogger.trace( markerForLogging, logMessage, ex );
            }
        }
    }

    /**
     * The key is only the log id and the message template, so all calls sharing them count against
     * one limit whatever params they carry; the params still fill in the printed line.
     */
    public void throttleWithoutArgumentLogInfo( String logId, String msg, Object... params )
    {
        if ( isInfoEnabled() ) {
            if ( shouldLog( THROTTLE_WITHOUT_ARGUMENT, createLogMessageWithLogId( logId, msg ) ) ) {
                final String logMessage = createLogMessage( logId, msg );
                baseLogger.info( markerForLogging, logMessage, params );
            }
        }
    }

    /**
     * The exception plays no part in the key, so different exceptions with the same id and message
     * are throttled together.
     */
    public void throttleWithoutArgumentLogInfo( String logId, String msg, Throwable ex )
    {
        if ( isInfoEnabled() ) {
            if ( shouldLog( THROTTLE_WITHOUT_ARGUMENT, createLogMessageWithLogId( logId, msg ) ) ) {
                final String logMessage = createLogMessage( logId, msg );
                baseLogger.info( markerForLogging, logMessage, ex );
            }
        }
    }


    public void throttleWithoutArgumentLogDebug( String logId, String msg, Object... params )
    {
        if ( isDebugEnabled() ) {
            if ( shouldLog( THROTTLE_WITHOUT_ARGUMENT, createLogMessageWithLogId( logId, msg ) ) ) {
                final String logMessage = createLogMessage( logId, msg );
                baseLogger.debug( markerForLogging, logMessage, params );
            }
        }
    }

    public void throttleWithoutArgumentLogDebug( String logId, String msg, Throwable ex )
    {
        if ( isDebugEnabled() ) {
            if ( shouldLog( THROTTLE_WITHOUT_ARGUMENT, createLogMessageWithLogId( logId, msg ) ) ) {
                final String logMessage = createLogMessage( logId, msg );
                baseLogger.debug( markerForLogging, logMessage, ex );
            }
        }
    }

    public void throttleWithoutArgumentLogWarn( String logId, String msg, Object... params )
    {
        if ( isWarnEnabled() ) {
            if ( shouldLog( THROTTLE_WITHOUT_ARGUMENT, createLogMessageWithLogId( logId, msg ) ) ) {
                final String logMessage = createLogMessage( logId, msg );
                baseLogger.warn( markerForLogging, logMessage, params );
            }
        }
    }

    public void throttleWithoutArgumentLogWarn( String logId, String msg, Throwable ex )
    {
        if ( isWarnEnabled() ) {
            if ( shouldLog( THROTTLE_WITHOUT_ARGUMENT, createLogMessageWithLogId( logId, msg ) ) ) {
                final String logMessage = createLogMessage( logId, msg );
                baseLogger.warn( markerForLogging, logMessage, ex );
            }
        }
    }

    public void throttleWithoutArgumentLogError( String logId, String msg, Object... params )
    {
        if ( isErrorEnabled() ) {
            if ( shouldLog( THROTTLE_WITHOUT_ARGUMENT, createLogMessageWithLogId( logId, msg ) ) ) {
                final String logMessage = createLogMessage( logId, msg );
                baseLogger.error( markerForLogging, logMessage, params );
            }
        }
    }

    public void throttleWithoutArgumentLogError( String logId, String msg, Throwable ex )
    {
        if ( isErrorEnabled() ) {
            if ( shouldLog( THROTTLE_WITHOUT_ARGUMENT, createLogMessageWithLogId( logId, msg ) ) ) {
                final String logMessage = createLogMessage( logId, msg );
                baseLogger.error( markerForLogging, logMessage, ex );
            }
        }
    }

    /**
     * Same flow as the other throttleWithoutArgument methods, at trace level.
     */
    public void throttleWithoutArgumentLogTrace( String logId, String msg, Object... params )
    {
        if ( isTraceEnabled() ) {
            if ( shouldLog( THROTTLE_WITHOUT_ARGUMENT, createLogMessageWithLogId( logId, msg ) ) ) {
                final String logMessage = createLogMessage( logId, msg );
                baseLogger.trace( markerForLogging, logMessage, params );
            }
        }
    }

    public void throttleWithoutArgumentLogTrace( String logId, String msg, Throwable ex )
    {
        if ( isTraceEnabled() ) {
            if ( shouldLog( THROTTLE_WITHOUT_ARGUMENT, createLogMessageWithLogId( logId, msg ) ) ) {
                final String logMessage = createLogMessage( logId, msg );
                baseLogger.trace( markerForLogging, logMessage, ex );
            }
        }
    }


    /**
     * The level queries go to the base logger without the marker, so marker-based backend
     * filtering is not taken into account before the cache is touched.
     */
    public boolean isTraceEnabled()
    {
        return baseLogger.isTraceEnabled();
    }

    public boolean isErrorEnabled()
    {
        return baseLogger.isErrorEnabled();
    }

    public boolean isInfoEnabled()
    {
        return baseLogger.isInfoEnabled();
    }

    public boolean isDebugEnabled()
    {
        return baseLogger.isDebugEnabled();
    }

    public boolean isWarnEnabled()
    {
        return baseLogger.isWarnEnabled();
    }

    /**
     * Builds "SERVICE=<service> MODULE=<module> LOGID=<logId> <msg>"; msg keeps its {}
     * placeholders for SLF4J to fill. The service name is read from the only reference the
     * constructor added to the module marker.
     */
    private String createLogMessage( String logId, String msg )
    {
        final Marker serviceMarker = markerForLogging.iterator().next();
        final String serviceName = serviceMarker.getName();
        final String moduleName = markerForLogging.getName();

        final StringBuilder sb = new StringBuilder();

        sb.append( LOG_MESSAGE_HEADER_SERVICE );
        sb.append( serviceName );
        sb.append( " " );

        sb.append( LOG_MESSAGE_HEADER_MODULE );
        sb.append( moduleName );
        sb.append( " " );

        sb.append( LOG_MESSAGE_HEADER_LOGID );
        sb.append( logId );
        sb.append( " " );

        sb.append( msg );

        return sb.toString();
    }

    /**
     * Same header layout as createLogMessage, but the cache key follows LOGID= and the suppressed
     * count ends the line.
     */
    private String createSuppressedMessage( String suppressedMessage, long suppressedCount )
    {

        final Marker serviceMarker = markerForLogging.iterator().next();
        final String serviceName = serviceMarker.getName();
        final String moduleName = markerForLogging.getName();

        final StringBuilder sb = new StringBuilder();

        sb.append( LOG_MESSAGE_HEADER_SERVICE );
        sb.append( serviceName );
        sb.append( " " );

        sb.append( LOG_MESSAGE_HEADER_MODULE );
        sb.append( moduleName );
        sb.append( " " );

        sb.append( LOG_MESSAGE_HEADER_LOGID );
        sb.append( suppressedMessage );
        sb.append( " has been suppressed for " );
        sb.append( suppressedCount );
        sb.append( " times" );

        return sb.toString();
    }

    /**
     * Joining id and message with a space keeps the same text under different ids apart: id 7 and
     * "timeout" give the key "7 timeout".
     */
    private String createLogMessageWithLogId( String logId, String logMessage )
    {
        final StringBuilder sb = new StringBuilder();
        sb.append( logId );
        sb.append( " " );
        sb.append( logMessage );
        return sb.toString();
    }


    /**
     * Returns true for the first maxMessageCount calls per key within a window: with
     * maxMessageCount 2, calls see 0, 1, 2 and return true, true, false. A maxMessageCount of 0
     * suppresses every call unless the cache is full.
     */
    @VisibleForTesting
    boolean shouldLog( boolean throttleWithArgument, String message, Object... args )
    {
        String keyToQuery;

        if ( throttleWithArgument ) {
            // MessageFormatter fills {} placeholders from args; when the message has no
            // placeholder the key is the message unchanged.
            keyToQuery = MessageFormatter.format( message, args ).getMessage();
        } else {
            keyToQuery = message;
        }

        try {
            // getUnchecked loads a counter on first use and delivers the loader's
            // IllegalStateException wrapped in UncheckedExecutionException. getAndIncrement is
            // atomic, so concurrent callers sharing one counter lose no counts.
            final AtomicLong messageCount = messageCache.getUnchecked( keyToQuery );
            return messageCount.getAndIncrement() < maxMessageCount;
        }
        catch ( UncheckedExecutionException ex ) {
            // When the cache is full this key cannot be counted, so the line is logged rather than
            // dropped.
            return true;
        }
    }

    @VisibleForTesting
    void cacheCleanUp()
    {
        // Runs pending expirations now, so removal listener summaries are emitted without waiting
        // for other cache traffic.
        messageCache.cleanUp();
    }
}
