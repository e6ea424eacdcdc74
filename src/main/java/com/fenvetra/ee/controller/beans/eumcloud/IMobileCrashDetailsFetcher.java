/*
 * Contract for loading mobile crash data for one application and crash group, as full details, a
 * snapshot or a report.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCodeEventReportData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCrashDetailsData;

public interface IMobileCrashDetailsFetcher {

    public EUMMobileCrashDetailsData fetchMobileCrashDetails(long appId, String groupId) throws Exception;

    public EUMMobileCrashDetailsData fetchMobileCrashSnapshot(long appId, String groupId) throws Exception;

    /**
     * Only this method carries the AS3CodeGen exclusion.
     */
    @AS3CodeGen(exclude = true)
    public EUMMobileCodeEventReportData fetchMobileCrashReport(long appId, String groupId, boolean includeMobileThreadsData) throws Exception;
}
