package com.appdynamics.eum.dis.core.log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging helpers of the EUM cloud data processing.
 */
public class EUMLoggerHelper {

    private final Logger logger;

    public EUMLoggerHelper(Logger logger) {
        this.logger = logger;
    }

    /**
     * Logs the exception as a warning with its stack trace.
     */
    public void logException(Exception ex, String message) {
        logger.log(Level.WARNING, message, ex);
    }

    /**
     * Throttles a kind of log message: at most ticketsPerPeriod messages of that key per periodMs.
     *
     * @param throttlers the throttlers by key, created here on first use of a key
     * @return true when the message may be logged
     */
    public static boolean tryTakeThrottledTicketToLog(ConcurrentHashMap<String, FastThrottler> throttlers, String key,
                                                      long periodMs, long ticketsPerPeriod) {
        FastThrottler throttler = throttlers.computeIfAbsent(key, k -> new FastThrottler(periodMs, ticketsPerPeriod));
        return throttler.tryTakeTicket(System.currentTimeMillis());
    }
}
