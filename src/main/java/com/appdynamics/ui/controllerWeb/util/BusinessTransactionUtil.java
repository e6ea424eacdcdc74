package com.appdynamics.ui.controllerWeb.util;

import com.fenvetra.ee.controller.api.dto.AMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ContainerMetricTreeItem;

public class BusinessTransactionUtil {
	
	/**
	 * Replaces the default business transaction name with All Other Traffic
	 * @param root AMetricTreeItem[] to clean
	 * @param applicationComponent component whose name is appended, may be null
	 * @return cleaned up AMetricTreeItem[]
	 */
	public static AMetricTreeItem[] cleanupBTNames(AMetricTreeItem[] root, ApplicationComponent applicationComponent)
	{
		// Base case no items
		for(int i = 0; root != null && i < root.length; i++)
		{
			// If it is the base name
			if(isOverflowBT(root[i].getName()))
			{
				// Change Name
                if(applicationComponent != null)
                {
                    // Renames in place. The input array and its children are changed and also
                    // returned.
                    root[i].setName("All Other Traffic - " + applicationComponent.getName());
                }
                else
                {
                    root[i].setName("All Other Traffic");
                }
			}
			// Base case - does not have children - ends recursion
			if(!(root[i] instanceof ContainerMetricTreeItem))
			{
				continue;
			}
			
			// Recursive step - convert to ContainerMetricTreeItem and check children
			// If there are children, do recursive step	
			ContainerMetricTreeItem currentItemCasted = (ContainerMetricTreeItem)root[i];
			// A container's children must be non-null; only the length is checked.
			if(currentItemCasted.getChildren().length > 0)
			{
                cleanupBTNames(currentItemCasted.getChildren(), applicationComponent);
			}	
		}
		
		// Return the cleaned up Btree
		return root;
	}
	
	/**
	 * Check if the passed in name matches the default business transaction name
	 * @param name Name of a business transaction
	 * @return Boolean indicating if it is or not
	 */
	public static Boolean isOverflowBT(String name)
	{
		// The name must be non-null. The match is exact and case-sensitive.
		if(name.equals("_APPDYNAMICS_DEFAULT_TX_")) 
		{
			return true;
		}
		return false;
	}
}
