/*
 * Serves crash details, snapshots and reports for one application from a per-instance DataCache.
 * It calls the supplied IMobileCrashDetailsFetcher only on a miss and stores each non-null result.
 * Keys are the crash id plus a suffix naming the view, and every addCache call passes the
 * getEumMobileCrashDetailsBytesPerApplicationLimit flag value as its limit.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCodeEventReportData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCrashDetailsData;
import com.fenvetra.ee.controller.beans.ControllerFlags;

public class MobileCrashDetailsManager {
    ControllerFlags.DTO controllerFlagsDto;
    private final DataCache crashDetailsCache = new DataCache();
    private final long applicationId;

    public MobileCrashDetailsManager(ControllerFlags.DTO controllerFlagsDto, long applicationId) {
        this.controllerFlagsDto = controllerFlagsDto;
        this.applicationId = applicationId;
    }

    public EUMMobileCrashDetailsData getCrashDetails(IMobileCrashDetailsFetcher fetcher, String crashId) throws Exception {
        return getCrashText(fetcher, crashId, false);
    }

    public EUMMobileCrashDetailsData getCrashSnapshot(IMobileCrashDetailsFetcher fetcher, String crashId) throws Exception {
        return getCrashText(fetcher, crashId, true);
    }

    private EUMMobileCrashDetailsData getCrashText(IMobileCrashDetailsFetcher fetcher, String crashId, boolean showAllData)
        throws Exception {

        // The suffix keeps the views of one crash apart: crash abc is cached as abc-details and
        // abc-snapshot, and getCrashReport uses abc-report.
        String suffix = showAllData ? "-snapshot" : "-details";
        DataCache.Key key = new DataCache.Key(crashId + suffix);
        DataCache.Value value = crashDetailsCache.getCache(key);
        if(value != null) {
            return value.getData(EUMMobileCrashDetailsData.class);
        }

        EUMMobileCrashDetailsData data;
        if(showAllData) {
            data = fetcher.fetchMobileCrashSnapshot(applicationId, crashId);
        }
        else {
            data = fetcher.fetchMobileCrashDetails(applicationId, crashId);
        }
        // Null results, such as a crash the fetcher could not find, are not cached, so the next
        // request asks the fetcher again.
        if(data != null) {
            crashDetailsCache.addCache(key, new DataCache.Value(data),
                controllerFlagsDto.getEumMobileCrashDetailsBytesPerApplicationLimit());
        }
        return data;
    }

    @AS3CodeGen(exclude = true)
    public EUMMobileCodeEventReportData getCrashReport(IMobileCrashDetailsFetcher fetcher, String crashId, boolean symbolicate) throws Exception {
        String suffix = "-report";
        DataCache.Key key = new DataCache.Key(crashId + suffix);
        DataCache.Value value = crashDetailsCache.getCache(key);
        //Reuse the cached report unless a symbolicated one is requested and the cached one isn't
        if(value != null) {
            EUMMobileCodeEventReportData reportData = value.getData(EUMMobileCodeEventReportData.class);
            // When symbolicate is true and the cached report is not symbolicated, control falls
            // through to a fresh symbolicated fetch, and its result is added under the same key.
            if( !symbolicate || reportData.getSymbolicatedDeobfuscated() ) {
                return reportData;
            }
        }

        EUMMobileCodeEventReportData data = fetcher.fetchMobileCrashReport(applicationId, crashId, symbolicate);
        if(data != null){
            crashDetailsCache.addCache(key, new DataCache.Value(data),
                controllerFlagsDto.getEumMobileCrashDetailsBytesPerApplicationLimit());
        }
        return data;
    }
}
