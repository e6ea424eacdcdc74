/*
 * Declares the local EJB view that widens IMobileApplicationManager with internal calls for mobile
 * applications. Some calls return MobileApplication DTOs and others return MobileApplicationEntity
 * objects. Every method except getAllMobileApplicationEntities declares ServerException.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IMobileApplicationManager;
import com.fenvetra.ee.controller.entity.MobileApplicationEntity;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

@Local
public abstract interface IMobileApplicationManagerInternal
  extends IMobileApplicationManager
{
  public abstract long helpRegisterMobileApplication(long paramLong, String paramString1, String paramString2, String paramString3)
    throws ServerException;
  
  public abstract MobileApplication createMobileApplicationInternal(MobileApplication paramMobileApplication)
    throws ObjectNotFoundException, ObjectAlreadyExistsException, IllegalObjectStateException, ServerException;
  
  public abstract MobileApplication getMobileApplicationByIdInternal(long paramLong)
    throws ServerException;
  
  public abstract MobileApplication[] getAllMobileApplicationsInternal(long paramLong)
    throws ServerException;
  
  public abstract List<MobileApplicationEntity> getAllMobileApplicationEntities(long paramLong);
  
  /**
   * The varargs ids may be given as separate values or as an array. If they are omitted, the
   * method receives an empty array.
   */
  public abstract List<MobileApplicationEntity> getMobileApplicationEntitiesById(long paramLong, long... paramVarArgs)
    throws ServerException;
  
  public abstract MobileApplicationEntity getMobileApplicationEntityByName(long paramLong, String paramString)
    throws ServerException;
  
  public abstract void deleteMobileApplicationInternal(long paramLong, boolean paramBoolean)
    throws ObjectNotFoundException, IllegalOperationException, ServerException;
  
  /**
   * Accepts any APersistentObject subclass with a Set of ids, so each id arrives at most once.
   */
  public abstract void onBeforeDelete(Class<? extends APersistentObject> paramClass, Set<Long> paramSet)
    throws ServerException;
}
