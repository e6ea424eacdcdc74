/*
 * Converts an unresolved backend call into the REST object that XStream writes as "backend". The
 * display name, the exit point type and the properties come from the DTO and its resolution info.
 * The node id and the tier id come straight from the DTO; the tier id is the application component
 * id.
 */
package com.fenvetra.ee.controller.servlet.rest.dto;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.NodeResolutionInfo;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("backend")
public class BackendRESTObject extends AConfigRESTObject<UnresolvedBackendCallInfo> {

	/**
	 * Holds the enum constant's name as text, so the setter takes the enum but the getter returns
	 * a String.
	 */
	private String exitPointType;
	private NameValuePairRESTObject[] properties;
	private long applicationComponentNodeId;
	private long tierId;

	/**
	 * The DTO must return a non-null resolution info, because its exit point type and properties
	 * are read without a check.
	 */
	@Override
	public void fromDTO(UnresolvedBackendCallInfo dto) {
		super.fromDTO(dto);
		// Runs after super.fromDTO, so the display name replaces any name the inherited conversion
		// set.
		setName(dto.getDisplayName());
		NodeResolutionInfo resultInfo = dto.getResolutionInfo();
		setExitPointType(resultInfo.getExitPointType());
		setProperties(resultInfo.getProperties());
		setApplicationComponentNodeId(dto.getApplicationComponentNodeId());
		setTierId(dto.getApplicationComponentId());
	}

	public String getExitPointType() {
		return exitPointType;
	}

	/**
	 * Stores name(), so a constant named, for example, HTTP is stored as "HTTP".
	 */
	public void setExitPointType(TransactionExitPointType exitPointType) {
		this.exitPointType = exitPointType.name();
	}

	public NameValuePairRESTObject[] getProperties() {
		return properties;
	}

	/**
	 * Converts each pair through NameValuePairRESTObject.toRESTObjects; a null array stays null.
	 */
	public void setProperties(NameValuePair[] properties) {
		this.properties = NameValuePairRESTObject.toRESTObjects(properties);
	}

	public long getApplicationComponentNodeId() {
		return applicationComponentNodeId;
	}

	public void setApplicationComponentNodeId(long applicationComponentNodeId) {
		this.applicationComponentNodeId = applicationComponentNodeId;
	}

	public long getTierId() {
		return tierId;
	}

	public void setTierId(long tierId) {
		this.tierId = tierId;
	}

}
