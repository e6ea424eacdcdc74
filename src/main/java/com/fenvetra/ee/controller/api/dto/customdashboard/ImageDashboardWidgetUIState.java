/*
 * Holds the picture address and heading of a legacy image widget as two nullable strings on top of
 * the common legacy widget state, with plain accessors.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A legacy image widget.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class ImageDashboardWidgetUIState extends ACustomDashboardWidgetUIState {
    /**
     * Own serialization version, separate from the parent class's.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Kept as a raw string; it is not parsed or checked here.
     */
    private String imageURL;
    private String title;

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
