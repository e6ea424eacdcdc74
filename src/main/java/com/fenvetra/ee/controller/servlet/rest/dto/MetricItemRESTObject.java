/*
 * Converts a metric tree item into the REST object that XStream writes under the element
 * "metric-item", keeping only its name and whether it is a leaf or a folder.
 */
package com.fenvetra.ee.controller.servlet.rest.dto;

import com.fenvetra.ee.controller.api.dto.AMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.LeafMetricTreeItem;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("metric-item")
public class MetricItemRESTObject extends ARESTObject<AMetricTreeItem>
{
	private String type;
	private String name;
	
	/**
	 * Both setters take the whole item and pull what they need from it.
	 */
	public void fromDTO(AMetricTreeItem child)
	{
		setName(child);
		setType(child);
	}

	public String getName()
	{
		return name;
	}

	public void setName(AMetricTreeItem item) {
		this.name = item.getName();
	}

	public String getType()
	{
		return type;
	}

	/**
	 * Anything that is not a LeafMetricTreeItem becomes "folder", so a new item subtype would also
	 * report "folder".
	 */
	public void setType(AMetricTreeItem item) {
		this.type = item instanceof LeafMetricTreeItem ? "leaf" : "folder";
	}
}
