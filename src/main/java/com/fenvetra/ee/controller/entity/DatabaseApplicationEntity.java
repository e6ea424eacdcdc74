/*
 * Application entity stored under the "DATABASE" discriminator. Its DTO is a DatabaseApplication
 * filled entirely by the inherited populate.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.DatabaseApplication;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("DATABASE")
@MappedEntityType(EntityType.APPLICATION)
public class DatabaseApplicationEntity extends BaseApplicationEntity<DatabaseApplication> {

	/**
	 * Name constant for the database monitoring application.
	 */
	public static final String DB_APP_NAME = "Database Monitoring";
	
    @Override
    protected DatabaseApplication doToDTO() {
        final DatabaseApplication application = new DatabaseApplication();
        
        populate(application);

        return application;
    }

    @Override
    public boolean equalsByValue(Object obj) {
    	// Value comparison is left entirely to the base class.
    	return super.equalsByValue(obj); 
    }

}
