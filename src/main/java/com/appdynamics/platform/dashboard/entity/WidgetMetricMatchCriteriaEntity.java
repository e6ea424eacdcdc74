/*
 * Persists the link between a dashboard widget and the metric match criteria that select its
 * series, along with display settings such as series type, axis position and color palette, and
 * converts it to and from its DTO. The criteria entity is owned by this row and replaced wholesale
 * when a new criteria DTO arrives. The palette is kept both as an object and as a stored string,
 * and the two are held in step by setColorPalette and getColorPalette.
 */
package com.appdynamics.platform.dashboard.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.CustomDashboardGraphSeriesType;
import com.fenvetra.ee.controller.api.constants.PolicyTemplateType;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.customdashboard.ColorPalette;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.WidgetMetricMatchCriteriaV2;
import com.fenvetra.ee.controller.api.dto.dashboard.AxisPosition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.AConfigEntity;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;

@Entity
@Table(name="widget_metric_match_criteria")
public class WidgetMetricMatchCriteriaEntity extends AConfigEntity<WidgetMetricMatchCriteriaV2> {

	public static final int NAME_LENGTH = 250;

	private static final long serialVersionUID = 1L;


	@TableGenerator(name="widget_metric_match_criteria",
			table = "sequence",
			pkColumnName = "seq_name", valueColumnName="seq_value", pkColumnValue="widget_metric_match_criteria",
			allocationSize=1) 

	@Id @GeneratedValue(strategy = GenerationType.TABLE, generator = "widget_metric_match_criteria")
	private Long id;

	/**
	 * Parent dashboard associated with this criteria
	 */
	@OneToOne(optional = false, fetch = FetchType.EAGER)
	@JoinColumn(name="dashboard_id")
	private CustomDashboardEntity dashboard;
	
	/**
	 * Parent widget associated with this criteria
	 */
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name="widget_id")
	private WidgetEntity widget;
	
	/**
	 * GUID for the widget associated with this criteria
	 */
	@Column(name="widget_guid", nullable=false)
	private String widgetGuid;
	
	/**
	 * CascadeType.ALL with orphanRemoval means the criteria row is saved and deleted together with
	 * this one, and a criteria that loses this reference is deleted.
	 */
	@OneToOne(cascade=CascadeType.ALL, optional=false, fetch=FetchType.EAGER, orphanRemoval=true)
	@JoinColumn(name="metric_match_criteria_id", nullable=false)
	private MetricMatchCriteriaEntity metricMatchCriteria;
	
	@Enumerated(EnumType.STRING)
	@Column(name="series_type")
    private CustomDashboardGraphSeriesType seriesType;
    
    @Enumerated(EnumType.STRING)
    @Column(name="metric_type")
    private PolicyTemplateType metricType;

	@Column(name="show_raw_metric_name")
	private Boolean showRawMetricName;
	
	/**
	 * Not persisted; it caches the parsed form of colorPaletteStr and is rebuilt from that string
	 * on demand.
	 */
	@Transient
	private ColorPalette colorPalette;
	
	@Column(name="color_palette")
	private String colorPaletteStr;
	
	@Enumerated(EnumType.STRING)
	@Column(name="axis_position")
	private AxisPosition axisPosition;


	@Override
	public Long getId() {
		return id;
	}


	@Override
	public void setId(Long id) {
		this.id = id;
	}


	public WidgetEntity getWidget() {
		return widget;
	}

	/**
	 * The widget must be non-null, since its GUID and dashboard are read at once. Both are copied,
	 * so this criteria follows the widget's dashboard even if a different one was set before.
	 */
	public void setWidget(WidgetEntity widget) {
		this.widget = widget;
		this.widgetGuid = widget.getGuid();
		
		// also assign the dashboard of the widget to this criteria
		this.dashboard = widget.getDashboard();
	}

	public CustomDashboardEntity getDashboard() {
		return dashboard;
	}


	public void setDashboard(CustomDashboardEntity dashboard) {
		this.dashboard = dashboard;
	}


	public String getWidgetGuid() {
		return widgetGuid;
	}

	public MetricMatchCriteriaEntity getMetricMatchCriteria() {
		return metricMatchCriteria;
	}


	public void setMetricMatchCriteria(MetricMatchCriteriaEntity metricMatchCriteria) {
		this.metricMatchCriteria = metricMatchCriteria;
	}


	public void setMetricMatchCriteria(MetricMatchCriteria dto, EntityManager em)
			throws IllegalObjectStateException {

		// Null is rejected before anything changes, so the old criteria stays in place.
		if(dto == null){
			throw new IllegalObjectStateException("metric match criteria is not specified");
		}

		// The old criteria is removed through the entity manager before the replacement is built
		// from the DTO with no batch-insert parent.
		if(this.metricMatchCriteria != null){
			em.remove(this.metricMatchCriteria);
		}
		MetricMatchCriteriaEntity mmc = new MetricMatchCriteriaEntity();
		mmc.doFromDTO(dto, em, Optional.absent());
		this.metricMatchCriteria = mmc;
	}

	
	public CustomDashboardGraphSeriesType getSeriesType() {
		return seriesType;
	}


	public void setSeriesType(CustomDashboardGraphSeriesType seriesType) {
		this.seriesType = seriesType;
	}

	public AxisPosition getAxisPosition() {
		return axisPosition;
	}
	
	public void setAxisPosition(AxisPosition axisPosition) {
		this.axisPosition = axisPosition;
	}

	public PolicyTemplateType getMetricType() {
		return metricType;
	}


	public void setMetricType(PolicyTemplateType metricType) {
		this.metricType = metricType;
	}


	public Boolean getShowRawMetricName() {
		return showRawMetricName;
	}


	public void setShowRawMetricName(Boolean showRawMetricName) {
		this.showRawMetricName = showRawMetricName;
	}

	@Override
	protected WidgetMetricMatchCriteriaV2 doToDTO() {
		WidgetMetricMatchCriteriaV2 ret = new WidgetMetricMatchCriteriaV2();
		super.populate(ret);
		
		// The widget id is set only when a widget is attached and already has an id. For example,
		// a widget not yet persisted contributes its GUID but no id.
		ret.setWidgetGuid(this.widgetGuid);
		if(this.widget != null && this.widget.getId() != null){
			ret.setWidgetId(this.widget.getId());
		}

		if(this.dashboard != null){
			ret.setDashboardId(this.dashboard.getId());
		}
		
		ret.setShowRawMetricName(this.showRawMetricName);
		ret.setName(this.getName());
		ret.setSeriesType(this.seriesType);
		ret.setMetricType(this.metricType);
		ret.setAxisPosition(this.axisPosition);
		// The palette is parsed from its stored string on every conversion, refreshing the cached
		// object as a side effect.
		this.colorPalette = CustomDashboardConverter.deserializeColorPaletteStr(colorPaletteStr);
		ret.setColorPalette(this.colorPalette);
		// Expects a criteria entity to be present, which holds once doFromDTO or
		// setMetricMatchCriteria has run.
		ret.setMetricMatchCriteria(this.getMetricMatchCriteria().toDTO());
		return ret;
	}


	@Override
	protected void doFromDTO(WidgetMetricMatchCriteriaV2 o, EntityManager em,
			Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
		super.doFromDTO(o, em, AppOrComponentEntityForBatchInsert);
		// A dashboard id of zero or less keeps the current dashboard. A positive id is looked up,
		// and em.find yields null if no such dashboard exists.
		if(o.getDashboardId() > 0){
			this.dashboard = em.find(CustomDashboardEntity.class, o.getDashboardId());
		}
		// Only the widget GUID is taken from the DTO; the widget reference itself is not resolved
		// here.
		this.widgetGuid = o.getWidgetGuid();
    	this.showRawMetricName = o.getShowRawMetricName();
    	this.seriesType = o.getSeriesType();
    	this.metricType = o.getMetricType();
    	this.axisPosition = o.getAxisPosition();
    	// Going through the setter stores both the palette object and its serialized string.
    	this.setColorPalette(o.getColorPalette());
    	
    	// Runs last, after the other fields are copied, and throws IllegalObjectStateException
    	// when the DTO carries no criteria.
    	setMetricMatchCriteria(o.getMetricMatchCriteria(), em);
		
	}



	public ColorPalette getColorPalette() {
		// The string is parsed only on first access after loading. When the stored string is null,
		// the result stays null.
		if(colorPalette == null){
			if(colorPaletteStr != null){
				this.colorPalette = CustomDashboardConverter.deserializeColorPaletteStr(colorPaletteStr);
			}
		}
		return colorPalette;
	}


	public void setColorPalette(ColorPalette colorPalette) {
		this.colorPalette = colorPalette;
		this.colorPaletteStr = CustomDashboardConverter.serializeColorPalette(colorPalette);
	}


}
