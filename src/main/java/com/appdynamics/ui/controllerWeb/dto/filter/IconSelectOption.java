/*
 * Extends SelectOption with an icon string; the three-argument constructor passes name and value
 * up to SelectOption and keeps the icon here.
 */
package com.appdynamics.ui.controllerWeb.dto.filter;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A select option shown with an icon.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class IconSelectOption extends SelectOption {

    private String icon;

    /**
     * Leaves icon null and relies on the implicit call to SelectOption's no-argument constructor.
     */
    public IconSelectOption() {
    }

    public IconSelectOption(String name, Object value, String icon) {
        super(name, value);
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
