package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportType;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchImportData;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.MySQLBatchWrapper;
import com.fenvetra.ee.controller.entity.AEntity;

import java.util.List;

/**
 * Supports application batch import
 */
public interface IApplicationBatchReader {

	/**
	 * Process The XML element under the "application" tag
	 * 
	 * @return - Any specific data set storages through which require analysis
	 *         of other dependent objects
	 */
	<T extends AEntity> List<MySQLBatchWrapper> onConfigObjectBatchImport(Element parentEle,
			MySQLBatchImportData batchImportData) throws Exception;

	/**
	 * Check if there are any objects of the particular type
	 */
	Optional<ConfigurationBatchImportType> checkIfElementExists(Element rootElement);

	/**
	 * Post Create Actions
	 */
	<T extends AEntity> void postCreate(MySQLBatchImportData batchImportData) throws Exception;
}
