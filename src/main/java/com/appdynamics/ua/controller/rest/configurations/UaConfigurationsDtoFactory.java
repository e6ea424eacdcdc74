/*
 * Builds the configuration DTO from a stored entity: name, config and model go through the
 * constructor, then the referred rule book names are set.
 */
package com.appdynamics.ua.controller.rest.configurations;

import com.appdynamics.ua.controller.db.configurations.UaConfigurationEntity;

import java.util.List;

public class UaConfigurationsDtoFactory 
{

	public static UaConfigurationDto fromEntityToDto(UaConfigurationEntity configEntity) 
	{
		UaConfigurationDto configurationDto = 
				new UaConfigurationDto(configEntity.getName(),
						configEntity.getConfig(),
						configEntity.getModel());

		// The referred rule book list is not a constructor argument, so it is set after
		// construction.
		List<String> rules = configEntity.getReferredRuleBooks();
		configurationDto.setReferredRuleBooks(rules);

		return configurationDto;
	}

}
