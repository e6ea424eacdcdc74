/*
 * Maps the settings that every dashboard widget shares between the persisted widget row and the
 * widget DTO, in both directions. doFromDTO copies a DTO into the fields, rebuilds the data series
 * children and, when the DTO carries them, replaces the missing-entity list. populate does the
 * reverse for subclasses building their own DTO. Background gradient colors pass through
 * getBackgroundColors and setBackgroundColors both ways, which turn an int array into one
 * comma-separated column and back. The dashboard link must be set before doFromDTO runs, because
 * each new data series copies it.
 */
package com.appdynamics.platform.dashboard.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.customdashboard.EntityUniqueIdentifier;
import com.fenvetra.ee.controller.api.dto.customdashboard.LegendPosition;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.Widget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.WidgetMetricMatchCriteriaV2;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.WidgetType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.AConfigEntity;
import com.fenvetra.ee.controller.entity.EntityUniqueIdentifierEntityComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang3.StringUtils;

/**
 * Base entity of the widgets of a custom dashboard. The common settings are kept in the widget
 * table; each widget type keeps its own settings in its own table, joined on the widget id.
 */
@Entity
@Table(name = "widget")
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(name = "widget_type", discriminatorType = DiscriminatorType.STRING)
public abstract class WidgetEntity<T extends Widget> extends AConfigEntity<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * Static and shared by every subclass; getLogger hands it out, so subclasses log under this
	 * class's name unless they override that method.
	 */
	private static final Logger logger = Logger.getLogger(WidgetEntity.class.getName());

	/**
	 * Used both to join and to split the stored colors, so changing it would make existing rows
	 * such as "1,2,3" unreadable.
	 */
	private static final String COLOR_SEPARATOR = ",";

	/**
	 * Ids come from the "widget" row of the sequence table; with an allocation size of 1 each
	 * insert reads and bumps that row instead of reserving a block of ids.
	 */
	@TableGenerator(name = "widget",
			table = "sequence",
			pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "widget",
			allocationSize = 1)
	@Id @GeneratedValue(strategy = GenerationType.TABLE, generator = "widget")
	private Long id;

	/**
	 * The dashboard owns the widget list and writes dashboard_id; this side only reads it.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "dashboard_id", insertable = false, updatable = false)
	private CustomDashboardEntity dashboard;

	/**
	 * Stored as the enum constant's name, so renaming a WidgetType constant breaks rows already
	 * saved with the old name.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "type")
	private WidgetType type;

	@Column(name = "guid")
	private String guid;

	@Column(name = "title")
	private String title;

	@Column(name = "label")
	private String label;

	@Column(name = "description")
	private String description;

	@Column(name = "drill_down_url")
	private String drillDownUrl;

	/**
	 * Position and size are primitives, so an unset value is 0 rather than null, and both mapping
	 * directions copy them unconditionally.
	 */
	@Column(name = "x")
	private int x;

	@Column(name = "y")
	private int y;

	@Column(name = "width")
	private int width;

	@Column(name = "height")
	private int height;

	/**
	 * Boolean wrappers keep null distinct from false, and that null is passed through to and from
	 * the DTO unchanged.
	 */
	@Column(name = "border_enabled")
	private Boolean borderEnabled;

	@Column(name = "border_thickness")
	private int borderThickness;

	/**
	 * Colors are kept as plain ints and copied as is; no conversion or range check happens here.
	 */
	@Column(name = "border_color")
	private int borderColor;

	@Column(name = "background_color")
	private int backgroundColor;

	@Column(name = "background_alpha")
	private double backgroundAlpha;

	/**
	 * The gradient colors, stored comma separated.
	 */
	@Column(name = "background_colors")
	private String backgroundColorsStr;

	@Column(name = "color")
	private int color;

	@Column(name = "font_size")
	private int fontSize;

	@Column(name = "use_automatic_font_size")
	private Boolean useAutomaticFontSize;

	@Column(name = "use_metric_browser_as_drill_down")
	private Boolean useMetricBrowserAsDrillDown;

	@Column(name = "show_values")
	private Boolean showValues;

	@Column(name = "show_time_range")
	private Boolean showTimeRange;

	@Column(name = "show_legend")
	private Boolean showLegend;

	@Enumerated(EnumType.STRING)
	@Column(name = "legend_position")
	private LegendPosition legendPosition;

	@Column(name = "legend_column_count")
	private Long legendColumnCount;

	@Column(name = "compact_mode")
	private Boolean compactMode;

	@Column(name = "render_in_3d")
	private Boolean renderIn3D;

	@Column(name = "is_global")
	private Boolean isGlobal;

	@Column(name = "start_time")
	private Long startTime;

	@Column(name = "end_time")
	private Long endTime;

	@Column(name = "mins_before_anchor_time")
	private Long minutesBeforeAnchorTime;

	@Column(name = "format_number")
	private Boolean formatNumber;

	@Column(name = "num_decimals")
	private Integer numDecimals;

	@Column(name = "remove_zeros")
	private Boolean removeZeros;

	/**
	 * The data series own the foreign key (mappedBy "widget"); with cascade ALL and orphanRemoval,
	 * an entry dropped from this collection is deleted and a new one is inserted when the widget
	 * is saved.
	 */
	@OneToMany(mappedBy = "widget", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
	private Collection<WidgetMetricMatchCriteriaEntity> dataSeries = new ArrayList<WidgetMetricMatchCriteriaEntity>();

	/**
	 * Free-form key/value pairs stored in widget_properties; neither doFromDTO nor populate
	 * touches them, so applying a DTO leaves them as they were.
	 */
	@ElementCollection(fetch = FetchType.LAZY)
	@CollectionTable(name = "widget_properties", joinColumns = @JoinColumn(name = "widget_id", nullable = false))
	@MapKeyColumn(name = "property_name")
	@Column(name = "property_value")
	private Map<String, String> properties = new HashMap<String, String>();

	/**
	 * Entities the widget refers to that were not found, for example after an import. Stays null
	 * until a DTO with missing entities is applied.
	 */
	@ElementCollection(fetch = FetchType.LAZY)
	@CollectionTable(name = "widget_missing_entities", joinColumns = @JoinColumn(name = "widget_id", nullable = false))
	@OrderColumn(name = "widget_ordinal", nullable = false)
	private List<EntityUniqueIdentifierEntityComponent> missingEntities;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Builds the DTO of the widget type; implementations call populate for the shared settings.
	 */
	@Override
	protected abstract T doToDTO();

	/**
	 * Subclasses reach the shared logger through this method.
	 */
	protected Logger getLogger() {
		return logger;
	}

	public CustomDashboardEntity getDashboard() {
		return dashboard;
	}

	public void setDashboard(CustomDashboardEntity dashboard) {
		this.dashboard = dashboard;
	}

	/**
	 * The order matters: the base class's fields first, then the scalar settings, then the
	 * children, which need this widget and its dashboard already in place.
	 */
	@Override
	protected void doFromDTO(T dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
			throws IllegalObjectStateException {
		// Widgets are not required to have a name.
		if (StringUtils.isNotBlank(dto.getName())) {
			// When the name is blank or null, the base class mapping is skipped entirely, so
			// whatever it stored before stays unchanged.
			super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
		}
		// A null type keeps the current type, unlike the fields below, which are overwritten even
		// with null.
		if (dto.getType() != null) {
			this.type = dto.getType();
		}
		// From here on every value is copied as given, so a DTO that leaves a wrapper field null
		// clears the stored value.
		this.guid = dto.getGuid();
		this.title = dto.getTitle();
		this.label = dto.getLabel();
		this.description = dto.getDescription();
		this.drillDownUrl = dto.getDrillDownUrl();
		this.x = dto.getX();
		this.y = dto.getY();
		this.width = dto.getWidth();
		this.height = dto.getHeight();
		this.borderEnabled = dto.getBorderEnabled();
		this.borderThickness = dto.getBorderThickness();
		this.borderColor = dto.getBorderColor();
		this.backgroundColor = dto.getBackgroundColor();
		this.backgroundAlpha = dto.getBackgroundAlpha();
		// Goes through the setter so the array is joined into the stored string; a null array
		// clears the column.
		setBackgroundColors(dto.getBackgroundColors());
		this.color = dto.getColor();
		this.fontSize = dto.getFontSize();
		this.useAutomaticFontSize = dto.getUseAutomaticFontSize();
		this.useMetricBrowserAsDrillDown = dto.getUseMetricBrowserAsDrillDown();
		this.showValues = dto.getShowValues();
		this.showTimeRange = dto.getShowTimeRange();
		this.showLegend = dto.getShowLegend();
		this.legendPosition = dto.getLegendPosition();
		this.legendColumnCount = dto.getLegendColumnCount();
		this.compactMode = dto.getCompactMode();
		this.renderIn3D = dto.getRenderIn3D();
		this.isGlobal = dto.getIsGlobal();
		this.startTime = dto.getStartTime();
		this.endTime = dto.getEndTime();
		this.minutesBeforeAnchorTime = dto.getMinutesBeforeAnchorTime();

		// The data series are rebuilt from the DTO; the old ones are removed as orphans.
		this.dataSeries.clear();
		WidgetMetricMatchCriteriaV2[] dataSeriesDtos = dto.getWidgetsMetricMatchCriterias();
		if (dataSeriesDtos != null) {
			for (WidgetMetricMatchCriteriaV2 dataSeriesDto : dataSeriesDtos) {
				// Each DTO produces a brand-new child, so rows of the old series are never reused,
				// only deleted and inserted.
				WidgetMetricMatchCriteriaEntity dataSeriesEntity = new WidgetMetricMatchCriteriaEntity();
				dataSeriesEntity.setWidget(this);
				// Copies the dashboard as it is at this moment; if setDashboard has not been
				// called yet, every new data series gets a null dashboard.
				dataSeriesEntity.setDashboard(this.dashboard);
				dataSeriesEntity.fromDTO(dataSeriesDto, entityManager);
				this.dataSeries.add(dataSeriesEntity);
			}
		}

		// A null array keeps the current missing entities; a non-null one replaces them.
		EntityUniqueIdentifier[] missingEntityDtos = dto.getMissingEntities();
		if (missingEntityDtos != null) {
			// An empty array yields an empty list rather than null, so populate will later emit an
			// empty array instead of leaving the field unset.
			this.missingEntities = new ArrayList<EntityUniqueIdentifierEntityComponent>(missingEntityDtos.length);
			for (EntityUniqueIdentifier missingEntityDto : missingEntityDtos) {
				EntityUniqueIdentifierEntityComponent missingEntity = new EntityUniqueIdentifierEntityComponent();
				// Calls the component's doFromDTO directly; each entry becomes a separate ordered
				// row in widget_missing_entities.
				missingEntity.doFromDTO(missingEntityDto, entityManager);
				this.missingEntities.add(missingEntity);
			}
		}
	}

	/**
	 * Fills the settings shared by all widgets into the DTO.
	 */
	@Override
	protected void populate(T dto) {
		// The base class fills its part first; the shared widget settings are written on top.
		super.populate(dto);
		// The dashboard id is only set once the dashboard is attached and has an id, so a widget
		// on an unsaved dashboard leaves the DTO's dashboard id untouched.
		if (this.dashboard != null && this.dashboard.getId() != null) {
			dto.setDashboardId(this.dashboard.getId());
		}
		// A null type leaves whatever type the DTO already holds, which lets the subclass's own
		// DTO keep its type.
		if (type != null) {
			dto.setType(type);
		}
		dto.setGuid(guid);
		dto.setTitle(title);
		dto.setLabel(label);
		dto.setDescription(description);
		dto.setDrillDownUrl(drillDownUrl);
		dto.setX(x);
		dto.setY(y);
		dto.setWidth(width);
		dto.setHeight(height);
		dto.setBorderEnabled(borderEnabled);
		dto.setBorderThickness(borderThickness);
		dto.setBorderColor(borderColor);
		dto.setBackgroundColor(backgroundColor);
		dto.setBackgroundAlpha(backgroundAlpha);
		// The stored string is split back into ints here; an empty or null string gives the DTO a
		// null array.
		dto.setBackgroundColors(getBackgroundColors());
		dto.setColor(color);
		dto.setFontSize(fontSize);
		dto.setUseAutomaticFontSize(useAutomaticFontSize);
		dto.setUseMetricBrowserAsDrillDown(useMetricBrowserAsDrillDown);
		dto.setShowValues(showValues);
		dto.setShowTimeRange(showTimeRange);
		dto.setShowLegend(showLegend);
		dto.setLegendPosition(legendPosition);
		dto.setLegendColumnCount(legendColumnCount);
		dto.setCompactMode(compactMode);
		dto.setRenderIn3D(renderIn3D);
		dto.setIsGlobal(isGlobal);
		dto.setStartTime(startTime);
		dto.setEndTime(endTime);
		dto.setMinutesBeforeAnchorTime(minutesBeforeAnchorTime);

		// The array is sized to the collection and filled in its iteration order, so an empty
		// collection yields an empty array, never null.
		WidgetMetricMatchCriteriaV2[] dataSeriesDtos = new WidgetMetricMatchCriteriaV2[dataSeries.size()];
		int i = 0;
		for (WidgetMetricMatchCriteriaEntity dataSeriesEntity : dataSeries) {
			dataSeriesDtos[i++] = dataSeriesEntity.toDTO();
		}
		dto.setWidgetsMetricMatchCriterias(dataSeriesDtos);

		// A null list leaves the DTO's missing entities unset, whereas an empty list sends an
		// empty array; the two cases stay distinct in the DTO.
		if (this.missingEntities != null) {
			EntityUniqueIdentifier[] missingEntityDtos = new EntityUniqueIdentifier[this.missingEntities.size()];
			int j = 0;
			for (EntityUniqueIdentifierEntityComponent missingEntity : this.missingEntities) {
				missingEntityDtos[j++] = missingEntity.doToDTO();
			}
			dto.setMissingEntities(missingEntityDtos);
		}
	}

	public WidgetType getType() {
		return type;
	}

	public void setType(WidgetType type) {
		this.type = type;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDrillDownUrl() {
		return drillDownUrl;
	}

	public void setDrillDownUrl(String drillDownUrl) {
		this.drillDownUrl = drillDownUrl;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public Boolean getBorderEnabled() {
		return borderEnabled;
	}

	public void setBorderEnabled(Boolean borderEnabled) {
		this.borderEnabled = borderEnabled;
	}

	public int getBorderThickness() {
		return borderThickness;
	}

	public void setBorderThickness(int borderThickness) {
		this.borderThickness = borderThickness;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public double getBackgroundAlpha() {
		return backgroundAlpha;
	}

	public void setBackgroundAlpha(double backgroundAlpha) {
		this.backgroundAlpha = backgroundAlpha;
	}

	/**
	 * Splits the stored string on commas and parses each trimmed piece, so "16711680, 255" gives
	 * [16711680, 255]. A null or empty string returns null, and a non-numeric piece makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public int[] getBackgroundColors() {
		if (StringUtils.isEmpty(backgroundColorsStr)) {
			return null;
		}
		String[] pieces = backgroundColorsStr.split(COLOR_SEPARATOR);
		int[] colors = new int[pieces.length];
		for (int i = 0; i < pieces.length; i++) {
			colors[i] = Integer.parseInt(pieces[i].trim());
		}
		return colors;
	}

	/**
	 * Joins the values with commas and no spaces: [1, 2, 3] becomes "1,2,3". An empty array stores
	 * "", which getBackgroundColors reads back as null, so an empty array does not survive a round
	 * trip.
	 */
	public void setBackgroundColors(int[] backgroundColors) {
		if (backgroundColors == null) {
			this.backgroundColorsStr = null;
			return;
		}
		StringBuilder colors = new StringBuilder();
		for (int i = 0; i < backgroundColors.length; i++) {
			if (i > 0) {
				colors.append(COLOR_SEPARATOR);
			}
			colors.append(backgroundColors[i]);
		}
		this.backgroundColorsStr = colors.toString();
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public Boolean getUseAutomaticFontSize() {
		return useAutomaticFontSize;
	}

	public void setUseAutomaticFontSize(Boolean useAutomaticFontSize) {
		this.useAutomaticFontSize = useAutomaticFontSize;
	}

	public Boolean getUseMetricBrowserAsDrillDown() {
		return useMetricBrowserAsDrillDown;
	}

	public void setUseMetricBrowserAsDrillDown(Boolean useMetricBrowserAsDrillDown) {
		this.useMetricBrowserAsDrillDown = useMetricBrowserAsDrillDown;
	}

	public Boolean getShowValues() {
		return showValues;
	}

	public void setShowValues(Boolean showValues) {
		this.showValues = showValues;
	}

	public Boolean getShowTimeRange() {
		return showTimeRange;
	}

	public void setShowTimeRange(Boolean showTimeRange) {
		this.showTimeRange = showTimeRange;
	}

	public Boolean getShowLegend() {
		return showLegend;
	}

	public void setShowLegend(Boolean showLegend) {
		this.showLegend = showLegend;
	}

	public LegendPosition getLegendPosition() {
		return legendPosition;
	}

	public void setLegendPosition(LegendPosition legendPosition) {
		this.legendPosition = legendPosition;
	}

	public Long getLegendColumnCount() {
		return legendColumnCount;
	}

	public void setLegendColumnCount(Long legendColumnCount) {
		this.legendColumnCount = legendColumnCount;
	}

	public Boolean getCompactMode() {
		return compactMode;
	}

	public void setCompactMode(Boolean compactMode) {
		this.compactMode = compactMode;
	}

	public Boolean getRenderIn3D() {
		return renderIn3D;
	}

	public void setRenderIn3D(Boolean renderIn3D) {
		this.renderIn3D = renderIn3D;
	}

	public Boolean getIsGlobal() {
		return isGlobal;
	}

	public void setIsGlobal(Boolean isGlobal) {
		this.isGlobal = isGlobal;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public Long getMinutesBeforeAnchorTime() {
		return minutesBeforeAnchorTime;
	}

	public void setMinutesBeforeAnchorTime(Long minutesBeforeAnchorTime) {
		this.minutesBeforeAnchorTime = minutesBeforeAnchorTime;
	}

	public Boolean getFormatNumber() {
		return formatNumber;
	}

	public void setFormatNumber(Boolean formatNumber) {
		this.formatNumber = formatNumber;
	}

	public Integer getNumDecimals() {
		return numDecimals;
	}

	public void setNumDecimals(Integer numDecimals) {
		this.numDecimals = numDecimals;
	}

	public Boolean getRemoveZeros() {
		return removeZeros;
	}

	public void setRemoveZeros(Boolean removeZeros) {
		this.removeZeros = removeZeros;
	}

	/**
	 * Returns the live managed collection, so callers that add or remove entries change what is
	 * saved through the cascade and orphan removal.
	 */
	public Collection<WidgetMetricMatchCriteriaEntity> getDataSeries() {
		return dataSeries;
	}

	/**
	 * Replaces the collection instance itself, whereas doFromDTO clears and refills the existing
	 * one in place.
	 */
	public void setDataSeries(Collection<WidgetMetricMatchCriteriaEntity> dataSeries) {
		this.dataSeries = dataSeries;
	}

	/**
	 * Returns the live map; changes to it are written to widget_properties when the widget is
	 * saved.
	 */
	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	/**
	 * May be null when no DTO with missing entities has been applied; callers must check before
	 * iterating.
	 */
	public List<EntityUniqueIdentifierEntityComponent> getMissingEntities() {
		return missingEntities;
	}

	public void setMissingEntities(List<EntityUniqueIdentifierEntityComponent> missingEntities) {
		this.missingEntities = missingEntities;
	}
}
