/*
 * Describes one mobile screen view: its timing, name, UI event, crash flag, waterfall elements and
 * types, business transactions, screenshots and a grid id. The constructor sets only screenName
 * and startTime; the rest are public fields filled later, with objects null and uiGridId 0 until
 * set.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.api.eum.common.EumBusinessTransaction;
import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElement;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall.MobileScreenshotDetails;

import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileScreenViewDetailsData {

    public Long duration;

    public Long startTime;

    public String screenName;
    public String uiEvent;

    public Boolean crashed;

    public WaterfallElement[] waterfallElements;
    public List<String> waterfallElementTypes;

    public List<EumBusinessTransaction> btData;

    public List<MobileScreenshotDetails> mobileScreenshotDetailsList;

    public long uiGridId;

    public EUMMobileScreenViewDetailsData(String screenName, Long startTime) {
        this.screenName = screenName;
        this.startTime = startTime;
    }

}
