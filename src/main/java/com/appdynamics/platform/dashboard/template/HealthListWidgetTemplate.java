/*
 * Extends WidgetTemplate with the settings of a health list widget: an application reference, a
 * list of entity references with their entity type and selection type, icon size and position,
 * search box and list header flags, bar and pie flags, an inner radius and an aggregation type.
 * Each accessor reads or writes one field directly. The two int fields default to 0, while every
 * other field starts as null.
 */
package com.appdynamics.platform.dashboard.template;

import com.fenvetra.ee.controller.api.constants.AggregationType;
import com.fenvetra.ee.controller.api.constants.EntitySelectionType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.customdashboard.IconPosition;
import com.fenvetra.ee.controller.importexport.model.shared.EntityUniqueIdentifierTemplate;

import java.util.List;

public class HealthListWidgetTemplate extends WidgetTemplate{
	
	/**
	 * Identifies the application through an EntityUniqueIdentifierTemplate rather than a numeric
	 * id.
	 */
	private EntityUniqueIdentifierTemplate applicationReference;
	/**
	 * The list is stored and returned by reference, so callers share the same list object with the
	 * template, and a null list stays null.
	 */
	private List<EntityUniqueIdentifierTemplate> entityReferences;
    private EntityType entityType;
    private EntitySelectionType entitySelectionType;
    /**
     * iconSize and innerRadius are primitive ints, so they read 0 when never set instead of null.
     */
    private int iconSize;
    private IconPosition iconPosition;
    private Boolean showSearchBox;
    private Boolean showList;
    private Boolean showListHeader;
    private Boolean showBarPie;
    private Boolean showPie;
    private int innerRadius;
    private AggregationType aggregationType;

    public EntityUniqueIdentifierTemplate getApplicationReference() {
        return applicationReference;
    }

    /**
     * Although the parameter is named applicationId, it is the EntityUniqueIdentifierTemplate
     * stored in applicationReference.
     */
    public void setApplicationReference(EntityUniqueIdentifierTemplate applicationId) {
        this.applicationReference = applicationId;
    }

    public List<EntityUniqueIdentifierTemplate> getEntityReferences() {
        return entityReferences;
    }

    public void setEntityReferences(List<EntityUniqueIdentifierTemplate> entityReferences) {
        this.entityReferences = entityReferences;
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

    public Boolean getShowSearchBox() {
        return showSearchBox;
    }

    public void setShowSearchBox(Boolean showSearchBox) {
        this.showSearchBox = showSearchBox;
    }

    public Boolean getShowList() {
        return showList;
    }

    public void setShowList(Boolean showList) {
        this.showList = showList;
    }

    public Boolean getShowListHeader() {
        return showListHeader;
    }

    public void setShowListHeader(Boolean showListHeader) {
        this.showListHeader = showListHeader;
    }

    public Boolean getShowBarPie() {
        return showBarPie;
    }

    public void setShowBarPie(Boolean showBarPie) {
        this.showBarPie = showBarPie;
    }

    public Boolean getShowPie() {
        return showPie;
    }

    public void setShowPie(Boolean showPie) {
        this.showPie = showPie;
    }

    public int getInnerRadius() {
        return innerRadius;
    }

    public void setInnerRadius(int innerRadius) {
        this.innerRadius = innerRadius;
    }
    
    /**
     * Returns null if no aggregation type was set.
     */
    public AggregationType getAggregationType() {
        return aggregationType;
    }

    public void setAggregationType(AggregationType aggregationType) {
        this.aggregationType = aggregationType;
    }
}
