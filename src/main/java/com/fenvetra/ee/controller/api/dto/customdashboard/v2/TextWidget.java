/*
 * Extends the base widget with a text, its alignment and a margin. The constructor sets the type
 * to LABEL, which is the name Widget registers for this class, so a text widget travels in JSON as
 * LABEL rather than as TEXT.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard.v2;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.customdashboard.TextAlign;

/**
 * A widget showing a text.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class TextWidget extends Widget {
    /**
     * Own serialization version, separate from Widget's.
     */
    private static final long serialVersionUID = 1L;

    private String text;
    private TextAlign textAlign;
    /**
     * Boxed, so null means no margin was set; no range is checked.
     */
    private Integer margin;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TextAlign getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(TextAlign textAlign) {
        this.textAlign = textAlign;
    }

    public Integer getMargin() {
        return margin;
    }

    public void setMargin(Integer margin) {
        this.margin = margin;
    }

    public TextWidget() {
        super();
        // Changing this constant without changing the Widget mapping would make the JSON form read
        // back as another class.
        setType(WidgetType.LABEL);
    }
}
