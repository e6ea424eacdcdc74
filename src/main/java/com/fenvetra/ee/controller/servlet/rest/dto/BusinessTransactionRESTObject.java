/*
 * Converts a business transaction DTO: the base class copies id and name, then this class copies
 * the internal name, tier, entry point type and background flag unchanged. A non-null DTO is
 * required.
 */
package com.fenvetra.ee.controller.servlet.rest.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * A business transaction with its tier and entry point type. Also read back from request bodies,
 * where only the id is used.
 */
@XStreamAlias("business-transaction")
public class BusinessTransactionRESTObject extends AConfigRESTObject<BusinessTransaction>
{
	private String internalName;
	private long tierId;
	private String tierName;
	private String entryPointType;
	private boolean background;

	public void fromDTO(BusinessTransaction dto)
	{
		// Id and name are read reflectively by the base class before this class's own fields are
		// copied.
		super.fromDTO(dto);
		setInternalName(dto.getInternalName());
		// Component id and name are written as tierId and tierName.
		setTierId(dto.getComponentId());
		setTierName(dto.getApplicationComponentName());
		// The entry point type is copied as the DTO's string form, not as an enum.
		setEntryPointType(dto.getEntryPointTypeString());
		setBackground(dto.isBackground());
	}

	public String getInternalName()
	{
		return internalName;
	}

	public void setInternalName(String internalName)
	{
		this.internalName = internalName;
	}

	public long getTierId()
	{
		return tierId;
	}

	public void setTierId(long tierId)
	{
		this.tierId = tierId;
	}

	public String getTierName()
	{
		return tierName;
	}

	public void setTierName(String tierName)
	{
		this.tierName = tierName;
	}

	public String getEntryPointType()
	{
		return entryPointType;
	}

	public void setEntryPointType(String entryPointType)
	{
		this.entryPointType = entryPointType;
	}

	public boolean isBackground()
	{
		return background;
	}

	public void setBackground(boolean background)
	{
		this.background = background;
	}
}
