/*
 * Exports an application's metric baselines to XML and imports them back, matching baselines by
 * name. Export puts an id-to-name map in the shared registry under MetricBaseline and writes one
 * metric-baseline element per stored baseline. Import replaces that registry entry with a
 * name-to-baseline map of the stored baselines, then updates matches, creates the rest, marks one
 * default, and deletes whatever stayed unmatched. Batch import runs the same import and, on
 * failure, calls onBeforeDelete for the application before rethrowing. checkIfElementExists
 * reports METRIC_BASELINES only when at least one metric-baseline child is present.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.MetricBaselineSeasonality;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportType;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchImportData;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.MySQLBatchWrapper;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.MetricBaselineEntity;
import com.fenvetra.ee.controller.entity.SeasonalityInfo;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

public class MetricBaselineReader extends AConfigObjectXMLReader implements IApplicationBatchReader {
    
	
	private static final String IS_DEFAULT_TAG = "is-default";
	private static final String NUMBER_OF_DAYS_TAG = "number-of-days";
	private static final String ALL_DATA_TAG = "all-date";
	private static final String FIXED_END_TIME_TAG = "fixed-end-time";
	private static final String FIXED_START_TIME_TAG = "fixed-start-time";
	private static final String FIXED_TAG = "fixed";
	private static final String SEASONALITY_ATTR = "seasonality";
	private static final String METRIC_BASELINES_TAG = "metric-baselines";
	public MetricBaselineReader(ServletContext context, XMLWriter xmlWriter,
			Map<Class<? extends APersistentObject>, Map> registry, ILoggerWrapper logger) throws NamingException {
		super(context, xmlWriter, registry,logger);	
	}

	@Override
	public void onConfigObjectExport(Element appEle, APersistentObject object) throws Exception {
		ConfigObjectListenerHelper.assertAConfigObjectType(object, Application.class);
		
		// The map is put in the shared registry before the loop fills it, so it replaces any
		// earlier MetricBaseline entry and ends up holding every exported baseline's id and name.
		final HashMap<Long, String> idVsName = new HashMap<Long, String>();
		registry.put(MetricBaseline.class, idVsName);
		long applicationId = object.getId();
		Element btsEle = xmlWriter.createElement(METRIC_BASELINES_TAG, appEle);
		for(MetricBaseline dto : metricBaselineService.getBaselinesByAppId(applicationId)){
			idVsName.put(dto.getId(), dto.getName());
			appendBaseline(idVsName, btsEle, dto);
		}
		
	}
	
	
	/**
	 * Name, the seasonality attribute, and the fixed and default flags are always written. A fixed
	 * baseline adds its start and end times. Otherwise the all-data flag is written, plus
	 * number-of-days only when all-data is false. readBaseline reads exactly this layout back.
	 */
	private void appendBaseline(HashMap<Long, String> idVsName, Element parent, MetricBaseline dto) {
		
		Element _el = xmlWriter.createElement("metric-baseline", parent);
		xmlWriter.addTextNode(_el, "name", dto.getName());
		// The enum constant name is written because import rebuilds it with valueOf, which accepts
		// only an exact constant name.
		_el.setAttribute(SEASONALITY_ATTR, dto.getSeasonality().name());
		xmlWriter.addTextNode(_el, FIXED_TAG, dto.isFixed());
		xmlWriter.addTextNode(_el, IS_DEFAULT_TAG, dto.isDefaultBaseline());
		if(dto.isFixed()){
			// readBaseline parses these texts with Long.parseLong, so they round-trip only if they
			// are rendered as epoch milliseconds.
			xmlWriter.addTextNode(_el, FIXED_START_TIME_TAG, dto.getFixedStartTime());
			xmlWriter.addTextNode(_el, FIXED_END_TIME_TAG, dto.getFixedEndTime());
		}else{
			xmlWriter.addTextNode(_el, ALL_DATA_TAG, dto.isAllData());
			if(!dto.isAllData()){
				xmlWriter.addTextNode(_el, NUMBER_OF_DAYS_TAG, dto.getNumberOfDays());	
			}
		}
	}


	@Override
	public void onConfigObjectImport(Element parent, APersistentObject object, StringBuilder stringBuilder) throws Exception {
		ConfigObjectListenerHelper.assertAConfigObjectType(object, Application.class);
		
		// With no metric-baselines section, the import returns early and nothing is updated,
		// created or deleted.
		parent = XMLParseUtility.getFirstDirectChildUnderWithName(parent, METRIC_BASELINES_TAG);
		if(parent == null){
			return;
		}
		final Map<String, MetricBaseline> nameVsDto = new HashMap<String, MetricBaseline>();
    	
    	// This map is mutated in place below. Each matched name is removed from it, so after the
    	// loop it holds only the stored baselines the XML did not mention.
    	registry.put(MetricBaseline.class, nameVsDto);
    	
    	for(MetricBaseline _dto : metricBaselineService.getBaselinesByAppId(object.getId())){
    		nameVsDto.put(_dto.getName(), _dto);
    	}
    	
    	
    	// If several elements are flagged default, each later one overwrites this, so the last one
    	// wins.
    	MetricBaseline _defaultBts = null;
    	
		for(Element btsEle : XMLParseUtility.getListOfDirectSiblingsUnderWithName(parent, "metric-baseline")){
    		MetricBaseline _dto = readBaseline(object.getId(), btsEle);
    		// The flag is captured now because _dto is replaced by the object the service returns.
    		boolean isDefaultBaseline = _dto.isDefaultBaseline();
    		MetricBaseline existingBaseline = nameVsDto.get(_dto.getName());
    		if(existingBaseline != null){
    			// The stored record is re-fetched so the id and version copied onto the imported
    			// DTO come from it, not from the listing loaded earlier.
    			existingBaseline = metricBaselineService.getBaselineById(existingBaseline.getId());
    			_dto.setId(existingBaseline.getId());
    			_dto.setVersion(existingBaseline.getVersion());
    			_dto = metricBaselineService.updateMetricBaseline(_dto);
    			// Because the name is removed after the first match, a duplicate name in the XML
    			// is treated as new. For example, elements "A","A" over a stored "A" update it
    			// once and then create a second "A".
    			nameVsDto.remove(_dto.getName());
    		}else{
    			_dto = metricBaselineService.createMetricBaseline(_dto);
    		}
    		if(isDefaultBaseline){
    			_defaultBts = _dto;
    		}
    	}
		// The default is marked once, after all saves, so it uses the saved id. When no element is
		// flagged, the current default is left as it is.
		if(_defaultBts != null){
			metricBaselineService.markMetricBaselineAsDefault(_defaultBts.getId());
		}
		
		// Remove baselines not in import
		for(MetricBaseline _dto : nameVsDto.values()){
			// For example, stored A, B and C with an import of A and C leaves only B here to be
			// deleted.
			metricBaselineService.deleteMetricBaseline(_dto.getId());
		}
	}
	
	
	/**
	 * Any flag text other than "true" (ignoring case) reads as false. An unknown seasonality makes
	 * valueOf throw IllegalArgumentException, and a missing or non-numeric time or day count makes
	 * parseLong or parseInt throw NumberFormatException. Either exception aborts the whole import.
	 */
	private MetricBaseline readBaseline(long applicationId, Element ele) throws ServerException, ObjectNotFoundException{
		
		MetricBaseline dto = new MetricBaseline();
		dto.setApplicationId(applicationId);
		dto.setName(XMLParseUtility.getTextForTagForElement(ele, "name"));
		dto.setSeasonality(MetricBaselineSeasonality.valueOf(ele.getAttribute(SEASONALITY_ATTR)));
		dto.setFixed(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(ele, FIXED_TAG)));
		dto.setDefaultBaseline(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(ele, IS_DEFAULT_TAG)));
		
		if(dto.isFixed()){
			dto.setFixedStartTime(new Date(Long.parseLong(XMLParseUtility.getTextForTagForElement(ele, FIXED_START_TIME_TAG))));
			dto.setFixedEndTime(new Date(Long.parseLong(XMLParseUtility.getTextForTagForElement(ele, FIXED_END_TIME_TAG))));	
		}else{
			dto.setAllData(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(ele, ALL_DATA_TAG)));
			if(!dto.isAllData()){
				dto.setNumberOfDays(Integer.parseInt(XMLParseUtility.getTextForTagForElement(ele, NUMBER_OF_DAYS_TAG)));
				// When the seasonality has no entry in the map, the number of days is kept as
				// written. Otherwise it is clamped by two independent checks: with a range of 1 to
				// 30, a value of 0 becomes 1 and 45 becomes 30.
				MetricBaselineEntity.SeasonalityInfo seasonalityInfo = MetricBaselineEntity.seasonalityInfo.get(dto.getSeasonality());
				// Clamp the number of days to the seasonality's min and max range
				if(seasonalityInfo != null){
					if(dto.getNumberOfDays() < seasonalityInfo.getMinNoOfDays()){
						dto.setNumberOfDays(seasonalityInfo.getMinNoOfDays());
					}
					if(dto.getNumberOfDays() > seasonalityInfo.getMaxNoOfDays()){
						dto.setNumberOfDays(seasonalityInfo.getMaxNoOfDays());
					}
				}
			}
		}
		
		return dto;
	}


    /**
     * The application is resolved from the batch id and imported directly through the services
     * with a null builder. Returning null means no batch wrappers are produced. On any failure,
     * onBeforeDelete is called with just this application's id, and the exception is rethrown
     * wrapped with a prefixed message.
     */
    @Override
	public <T extends AEntity> List<MySQLBatchWrapper> onConfigObjectBatchImport(Element parent, MySQLBatchImportData batchImportData) throws Exception {
    	APersistentObject application = applicationManager.getApplicationById(batchImportData.getApplicationId());

		try {
			onConfigObjectImport(parent, application, null);
			return null;
		}catch(Exception e){
			Set<Long> ids = new HashSet<Long>();
			ids.add(application.getId());
			metricBaselineService.onBeforeDelete(Application.class, ids);
			throw new Exception("Failed while importing MetricBaseLine. " + e.getMessage(), e);
		}
		
	}
    
    @Override
	public Optional<ConfigurationBatchImportType> checkIfElementExists(Element rootElement) {
		Element parentEle = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, METRIC_BASELINES_TAG);
		if(parentEle==null)
			return Optional.absent();
		List<Element> configEles = XMLParseUtility.getListOfDirectSiblingsUnderWithName(parentEle, "metric-baseline");
		// Both a null list and an empty list count as absent, so an empty metric-baselines section
		// produces no import type.
		if(configEles==null || configEles.size() == 0)
			return Optional.absent();
		return Optional.of(ConfigurationBatchImportType.METRIC_BASELINES);
	}
    
    /**
     * Does nothing, since onConfigObjectBatchImport already saves baselines through the service
     * and returns no wrappers.
     */
    @Override
    public <T extends AEntity> void postCreate(MySQLBatchImportData batchImportData) throws Exception {
    	
    }

}
