/*
 * Extends IUserPreferenceManager with three UserPreference operations. One hands a preference to
 * another User, one looks a preference up by two longs, an EntityType and two Strings, and
 * createUserPreferenceNewTx returns the stored preference. It has no @Local annotation.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IUserPreferenceManager;

public abstract interface IUserPreferenceManagerInternal
  extends IUserPreferenceManager
{
  public abstract void changeOwnerTo(User paramUser, UserPreference paramUserPreference)
    throws ServerException;
  
  public abstract UserPreference getUserPreferenceWithUniquenessConstraints(long paramLong1, EntityType paramEntityType, long paramLong2, String paramString1, String paramString2)
    throws ServerException;
  
  public abstract UserPreference createUserPreferenceNewTx(UserPreference paramUserPreference)
    throws ServerException;
}
