/*
 * Derives one MySQL writer configuration for events from the controller's buffer size and flush
 * interval, splitting the total buffer across ten per-data-type buffers. Live event data gets 90%
 * of the total and the archived types 10%, and each share is rounded up to a whole number.
 */
package com.appdynamics.events.dis.guice;

import com.appdynamics.dis.MySQLBufferConfiguration;
import com.appdynamics.dis.MySQLWriterConfiguration;
import com.appdynamics.dis.events.metadata.EventDataType;
import com.appdynamics.dis.events.metadata.EventType;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

public class MySQLWriterConfigurationBuilder {
  private static final Logger log = RepetitiveMessageLogManager.getLogger("com.appdynamics.EVENTS.DIS.WRITE");

  public static Set<MySQLWriterConfiguration> build(IConfigurationManagerInternal configManager) {

    int totalBufferSizeMb = configManager.getEventsBufferSize();
    int mySQLFlushInterval = configManager.getEventsMySQLFlushInterval();
    log.info("DIS0035 MySQL configuration info [ Events totalBufferSizeMb: {} mySQLFlushInterval: {} ]",
            totalBufferSizeMb, mySQLFlushInterval);
    // Fixed writer thread count; it is not read from configuration.
    int writerThreadsCount = 4;
    // A zero or negative configured size is raised to 1. Each of the ten shares then rounds up to
    // 1, so the buffers add up to 10.
    if(totalBufferSizeMb <= 0) {
      totalBufferSizeMb = 1;
    }
    // Live shares are 9, 18, 9, 27 and 27 percent, and archived shares are 1, 2, 1, 3 and 3. A
    // total of 100 gives exactly those sizes. Because of Math.ceil, small totals round every share
    // up, so the sum can exceed the total.
    MySQLBufferConfiguration eventBuffer = new MySQLBufferConfiguration(EventDataType.EVENTDATA.name(),
        (int) Math.ceil(totalBufferSizeMb * 0.09));
    MySQLBufferConfiguration eventAffectedBuffer = new MySQLBufferConfiguration(EventDataType.AFFECTED.name(),
            (int) Math.ceil(totalBufferSizeMb * 0.18));
    MySQLBufferConfiguration eventCorrelationKeyBuffer = new MySQLBufferConfiguration(EventDataType.CORRELATED.name(),
            (int) Math.ceil(totalBufferSizeMb * 0.09));
    MySQLBufferConfiguration eventDetailBuffer = new MySQLBufferConfiguration(EventDataType.DETAILS.name(),
            (int) Math.ceil(totalBufferSizeMb * 0.27));
    MySQLBufferConfiguration eventPropertyBuffer = new MySQLBufferConfiguration(EventDataType.PROPERTIES.name(),
            (int) Math.ceil(totalBufferSizeMb * 0.27));
    MySQLBufferConfiguration eventArchivedBuffer = new MySQLBufferConfiguration(EventDataType.EVENTDATA_ARCHIVED.name(),
            (int) Math.ceil(totalBufferSizeMb * 0.01));
    MySQLBufferConfiguration eventAffectedArchivedBuffer = new MySQLBufferConfiguration(EventDataType.AFFECTED_ARCHIVED.name(),
            (int) Math.ceil(totalBufferSizeMb * 0.02));
    MySQLBufferConfiguration eventCorrelationKeyArchivedBuffer = new MySQLBufferConfiguration(EventDataType.CORRELATED_ARCHIVED.name(),
            (int) Math.ceil(totalBufferSizeMb * 0.01));
    MySQLBufferConfiguration eventDetailArchivedBuffer = new MySQLBufferConfiguration(EventDataType.DETAILS_ARCHIVED.name(),
            (int) Math.ceil(totalBufferSizeMb * 0.03));
    MySQLBufferConfiguration eventPropertyArchivedBuffer = new MySQLBufferConfiguration(EventDataType.PROPERTIES_ARCHIVED.name(),
            (int) Math.ceil(totalBufferSizeMb * 0.03));
    // Collected into a HashSet, so order is not kept; each of the ten entries carries a different
    // data type name.
    Set<MySQLBufferConfiguration> bufferConfigSet = new HashSet<>(
        Arrays.asList(eventBuffer, eventAffectedBuffer, eventCorrelationKeyBuffer, eventDetailBuffer,
                eventPropertyBuffer, eventArchivedBuffer, eventAffectedArchivedBuffer,
                eventCorrelationKeyArchivedBuffer, eventDetailArchivedBuffer, eventPropertyArchivedBuffer));
    // The returned set always holds exactly one writer configuration, named after
    // EventType.EVENTS.
    return new HashSet<>(Arrays.asList(
        new MySQLWriterConfiguration(EventType.EVENTS.name(), writerThreadsCount, mySQLFlushInterval, bufferConfigSet)
    ));
  }
}
