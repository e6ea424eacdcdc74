/*
 * Loads LogId and LogMessage twice in fresh class loaders, initializing a different enum first
 * each time, then checks that each message's id points back to that same message constant and that
 * both runs log the same texts.
 */
package com.appdynamics.platform.logging;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertSame;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.helpers.MessageFormatter;
import org.testng.annotations.Test;

/**
 * Each log id names its message and each message its id, and the logged text is the same, whichever
 * of the two enums a fresh class loader initializes first.
 */
public class LogIdTest {

    @Test
    public void idsAndMessagesNameEachOtherWhicheverLoadsFirst() throws Exception {
        List<List<String>> texts = new ArrayList<>();
        for (Class<?> first : new Class<?>[] {LogId.class, LogMessage.class}) {
            // With a null parent, the loader sees only these two code sources plus the bootstrap
            // classes, so both enums are loaded and initialized afresh instead of reusing the
            // test's copies; the second URL supplies slf4j's MessageFormatter.
            ClassLoader loader = new URLClassLoader(new URL[] {LogId.class.getProtectionDomain().getCodeSource().getLocation(),
                    MessageFormatter.class.getProtectionDomain().getCodeSource().getLocation()}, null);
            // Passing true forces static initialization, so the enum named by first runs its
            // initializer before the other.
            Class.forName(first.getName(), true, loader);
            Class<?> messages = Class.forName(LogMessage.class.getName(), true, loader);
            List<String> logged = new ArrayList<>();
            for (Object message : messages.getEnumConstants()) {
                // Reflection is needed because these classes come from the new loader and cannot
                // be cast to the test's LogId or LogMessage.
                Object id = messages.getMethod("getLogId").invoke(message);
                assertSame(id.getClass().getMethod("getLogMessage").invoke(id), message);
                logged.add((String) messages.getMethod("getLogIdAndMessage").invoke(message));
            }
            texts.add(logged);
        }
        // texts.get(0) comes from loading LogId first and texts.get(1) from loading LogMessage
        // first.
        assertEquals(texts.get(1), texts.get(0));
    }
}
