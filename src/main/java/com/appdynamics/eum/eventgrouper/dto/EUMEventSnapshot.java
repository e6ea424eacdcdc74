/*
 * A formatted event snapshot plus its thread stacks.
 */
package com.appdynamics.eum.eventgrouper.dto;

import java.io.Serializable;

public class EUMEventSnapshot implements Serializable {

    private static final long serialVersionUID = 1L;

    public String eventSnapshotFormatted;
    /**
     * Reuses the crash details' StackTrace type for each thread.
     */
    public EUMMobileCrashDetails.StackTrace[] stackTraces;
    public String eventSnapshotFormattedWithEverything;
}
