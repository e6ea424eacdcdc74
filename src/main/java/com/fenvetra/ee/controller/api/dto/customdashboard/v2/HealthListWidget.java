/*
 * Holds the settings of a HEALTH_LIST dashboard widget as a plain bean. It stores an application
 * id and which entities to show and how they are picked. It also stores display options for icons,
 * a search box, a list with an optional header, pie and bar-pie charts, and an aggregation type.
 * The constructor stamps the type through the inherited setType, and every other member only
 * stores or returns one field, so fields can be set in any order.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard.v2;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.AggregationType;
import com.fenvetra.ee.controller.api.constants.EntitySelectionType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.customdashboard.IconPosition;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class HealthListWidget extends Widget {

    /**
     * Primitive fields read as 0 or false when never set, so an unset application id cannot be
     * told apart from an explicit 0.
     */
    private long applicationId;
    private EntityType entityType;
    private EntitySelectionType entitySelectionType;
    /**
     * Ids of the chosen entities, null until set. The setter keeps the caller's array and the
     * getter hands back that same array, so later changes to it by either side show up in this
     * widget.
     */
    private long[] entityIds;
    private int iconSize;
    private IconPosition iconPosition;
    private boolean showSearchBox;
    private boolean showList;
    private boolean showListHeader;
    private boolean showBarPie;
    private boolean showPie;
    /**
     * Like the other int fields, this reads as 0 when never supplied.
     */
    private int innerRadius;
    private AggregationType aggregationType;

    public HealthListWidget() {
        // Setting the type here means each new instance reports HEALTH_LIST before any other
        // setter runs.
        setType(WidgetType.HEALTH_LIST);
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public EntitySelectionType getEntitySelectionType() {
        return entitySelectionType;
    }

    public void setEntitySelectionType(EntitySelectionType entitySelectionType) {
        this.entitySelectionType = entitySelectionType;
    }

    public long[] getEntityIds() {
        return entityIds;
    }

    public void setEntityIds(long[] entityIds) {
        this.entityIds = entityIds;
    }

    public int getIconSize() {
        return iconSize;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public IconPosition getIconPosition() {
        return iconPosition;
    }

    public void setIconPosition(IconPosition iconPosition) {
        this.iconPosition = iconPosition;
    }

    public boolean getShowSearchBox() {
        return showSearchBox;
    }

    public void setShowSearchBox(boolean showSearchBox) {
        this.showSearchBox = showSearchBox;
    }

    public boolean getShowBarPie() {
        return showBarPie;
    }

    public void setShowBarPie(boolean showBarPie) {
        this.showBarPie = showBarPie;
    }

    public boolean getShowList() {
        return showList;
    }

    public void setShowList(boolean showList) {
        this.showList = showList;
    }

    public boolean getShowListHeader() {
        return showListHeader;
    }

    public void setShowListHeader(boolean showListHeader) {
        this.showListHeader = showListHeader;
    }

    public boolean getShowPie() {
        return showPie;
    }

    public void setShowPie(boolean showPie) {
        this.showPie = showPie;
    }

    public int getInnerRadius() {
        return innerRadius;
    }

    public void setInnerRadius(int innerRadius) {
        this.innerRadius = innerRadius;
    }

    public AggregationType getAggregationType() {
        return aggregationType;
    }

    public void setAggregationType(AggregationType aggregationType) {
        this.aggregationType = aggregationType;
    }

}
