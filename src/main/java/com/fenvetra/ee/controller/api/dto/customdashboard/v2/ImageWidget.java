/*
 * Holds an IMAGE dashboard widget's image URL. The constructor sets the widget type after the
 * parent constructor runs, and the URL stays null until setImageURL is called.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard.v2;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen (exclude = true )
@UiCodeGen
@TSCodeGen (exclude = true)
public class ImageWidget extends Widget
{
    private String imageURL;

    public ImageWidget()
    {
        super();
        setType(WidgetType.IMAGE);
    }

    public String getImageURL()
    {
        return imageURL;
    }

    public void setImageURL( String imageURL )
    {
        this.imageURL = imageURL;
    }
}
