/*
 * Waterfall element carrying a full url and a content size; it has no constructor, so type, marker
 * and hasTooltip keep what WaterfallElement gives them.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall;

import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElement;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class RelatedRecordWaterfallElement extends WaterfallElement {

    public String fullUrl;
    /**
     * Boxed, so it may be null.
     */
    public Long contentSizeBytes;
}
