/*
 * Contract for a session log buffer that is appended to, drained as an array and asked for the
 * next index.
 */
package com.fenvetra.ee.controller.beans.agent.event;

import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSessionLog;

public interface ISessionLogsManager {
    TransientSessionLog[] drainLogs();

    void addLog(TransientSessionLog info);

    int nextIndex();
}
