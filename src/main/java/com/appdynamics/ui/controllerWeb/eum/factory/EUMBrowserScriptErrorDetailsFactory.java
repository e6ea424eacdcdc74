/*
 * Converts script-error data from the analytics search into UI detail DTOs. The list overload
 * hands each element to the single-item overload and collects the results. The single-item
 * overload copies message, origin, line number and timestamp.
 */
package com.appdynamics.ui.controllerWeb.eum.factory;

import com.appdynamics.eumanalytics.search.dto.EUMBrowserScriptErrorData;
import com.appdynamics.ui.api.eum.web.browserRecords.EUMBrowserScriptErrorDetails;

import java.util.LinkedList;
import java.util.List;

public class EUMBrowserScriptErrorDetailsFactory
{
    public static List<EUMBrowserScriptErrorDetails> from(List<EUMBrowserScriptErrorData> scriptErrorDataList)
    {
        // The output keeps the input order, and an empty input gives an empty list. A null input
        // list throws NullPointerException at the for-each loop.
        List<EUMBrowserScriptErrorDetails> scriptErrorDetailsList = new LinkedList<EUMBrowserScriptErrorDetails>();
        for (EUMBrowserScriptErrorData scriptErrorData : scriptErrorDataList)
        {
            scriptErrorDetailsList.add(from(scriptErrorData));
        }
        return scriptErrorDetailsList;
    }
    
    /**
     * No null check is made, so a null element in the input list throws here.
     */
    public static EUMBrowserScriptErrorDetails from(EUMBrowserScriptErrorData scriptErrorData)
    {
        EUMBrowserScriptErrorDetails scriptErrorDTO = new EUMBrowserScriptErrorDetails();
        scriptErrorDTO.message = scriptErrorData.getMessage();
        scriptErrorDTO.origin = scriptErrorData.getOrigin();
        scriptErrorDTO.linenumber = scriptErrorData.getLineNumber();
        scriptErrorDTO.timestamp = scriptErrorData.getTimestamp();
        return scriptErrorDTO;        
    }
}
