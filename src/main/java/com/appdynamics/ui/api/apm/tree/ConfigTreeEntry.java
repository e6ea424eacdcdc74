/*
 * Builds entries for a configuration navigation tree from an application, a tier or a node, and
 * orders entries by their display text. Each createEntry overload copies the source's name and id,
 * picks an icon and sets customConfig to false. Children and tooltip are left null for the caller
 * to fill in. The compare method lets callers sort sibling entries without regard to case.
 */
package com.appdynamics.ui.api.apm.tree;

import com.appdynamics.ui.api.apm.util.UiImageUtil;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;

import java.util.Comparator;

/*
 * Tree node entry for an application, tier or node, sortable by its text
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ConfigTreeEntry implements Comparator<ConfigTreeEntry>{

    private long id;
    /**
     * Boxed, so it reads null on an entry that no factory built, while the factories always set
     * false.
     */
    private Boolean customConfig;

    // Fields used to render the navigation tree
    private String text;
    /**
     * None of the factories fill this, so a fresh entry has no children array at all rather than
     * an empty one.
     */
    private ConfigTreeEntry[] children;
    private String tooltip;
    private String iconSource;

    // Node Type: Application
    public static ConfigTreeEntry createEntry(Application application) {

        ConfigTreeEntry configTreeEntry = new ConfigTreeEntry();
        configTreeEntry.setText(application.getName());
        configTreeEntry.setId(application.getId());

        // Applications use one fixed icon path, while tiers and nodes ask UiImageUtil for an icon
        // based on the component or node passed in.
        String icon = "images/iconNavApplication.png";

        configTreeEntry.setIconSource(icon);
        configTreeEntry.setCustomConfig(false);

        return configTreeEntry;
    }

    // Node Type: Tier
    public static ConfigTreeEntry createEntry(ApplicationComponent applicationComponent) {

        ConfigTreeEntry configTreeEntry = new ConfigTreeEntry();
        configTreeEntry.setText(applicationComponent.getName());
        configTreeEntry.setId(applicationComponent.getId());

        String icon = UiImageUtil.getComponentIcon(applicationComponent);

        configTreeEntry.setIconSource(icon);
        configTreeEntry.setCustomConfig(false);

        return configTreeEntry;
    }

    // Node Type: Leaf
    public static ConfigTreeEntry createEntry(ApplicationComponentNode applicationComponentNode) {

        ConfigTreeEntry configTreeEntry = new ConfigTreeEntry();
        configTreeEntry.setText(applicationComponentNode.getName());
        configTreeEntry.setId(applicationComponentNode.getId());

        String icon = UiImageUtil.getNodeIcon(applicationComponentNode);

        configTreeEntry.setIconSource(icon);
        configTreeEntry.setCustomConfig(false);

        return configTreeEntry;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public ConfigTreeEntry[] getChildren() {
        return children;
    }

    public void setChildren(ConfigTreeEntry[] children) {
        this.children = children;
    }

    public String getIconSource() {
        return iconSource;
    }

    public void setIconSource(String iconSource) {
        this.iconSource = iconSource;
    }

    /**
     * Returns the boxed value, so a caller that unboxes it must expect null on entries whose flag
     * was never set.
     */
    public Boolean isCustomConfig() {
        return customConfig;
    }

    public void setCustomConfig(Boolean customConfig) {
        this.customConfig = customConfig;
    }

    @Override
    public int compare(ConfigTreeEntry o1, ConfigTreeEntry o2) {
        // Null entries sort after non-null ones and two nulls are equal, so a sorted array keeps
        // its real entries first.
        if (o1 == null && o2 == null) {
            return 0;
        } else if (o1 != null && o2 == null) {
            return -1;
        } else if (o1 == null && o2 != null) {
            return 1;
        }
        // Case is ignored: "alpha" against "Beta" gives a negative result, so alpha sorts first
        // even though plain string order puts "Beta" first.
        return o1.getText().compareToIgnoreCase(o2.getText());
    }
}
