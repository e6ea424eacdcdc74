/*
 * Stateless local EJB for ImageRepository objects. Repository types are handled by an
 * ImageRepositoryTypeManagerBean that postConstruct creates. Account deletion deletes every
 * repository of the current account, then every repository type, each through a private method
 * that checks rights first. Repositories need the system role or the account-level
 * CONFIG_IMAGE_REPOSITORY permission, while types need the system role alone. validateOnDelete
 * refuses to remove a repository that any ImageEntity still references.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.ImageRepository;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IImageRepositoryManager;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.entity.ImageRepositoryEntity;
import com.fenvetra.ee.controller.entity.ImageRepositoryTypeEntity;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.Query;

@Stateless
@Local({IImageRepositoryManager.class})
@Interceptors({GuiceInterceptor.class})
public class ImageRepositoryManagerBean extends AConfigObjectPersistorBean<ImageRepository, ImageRepositoryEntity>
  implements IImageRepositoryManager
{
  @Inject
  private AuditLogService auditLogService;
  private ImageRepositoryTypeManagerBean irTypeDelegator;
  
  private void deleteImageRepositoryType(long id)
    throws ServerException
  {
    // Only the system role is accepted here. Account-level permissions are not consulted for
    // types.
    if (!UserLoginContext.isSystemRole())
      throw new PermissionException("Current user does not have permission to execute this method.");
    deleteImageRepositoryTypeInternal(id);
  }
  
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  private void deleteImageRepositoryTypeInternal(long id)
    throws ServerException
  {
    irTypeDelegator._delete(id);
  }
  
  protected void validateOnDelete(ImageRepositoryEntity entity)
    throws ServerException
  {
    // JPQL query over images whose imageRepository is this entity. For example, a single image
    // pointing at repository X makes deleting X throw.
    Query query = getEntityManager().createQuery("select e from ImageEntity e where e.imageRepository = :repository");
    query.setParameter("repository", entity);
    if (query.getResultList().size() > 0) {
      throw new IllegalOperationException("Cannot delete image repository " + entity.getName() + " as some images refers to it");
    }
  }
  
  private void deleteImageRepository(long id)
    throws ServerException
  {
    // The system-role test is evaluated first, so permissionManager is consulted only for
    // non-system users.
    if ((!UserLoginContext.isSystemRole()) && (!permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG_IMAGE_REPOSITORY, false))) {
      throw new PermissionException("Current user does not have permission to execute this method.");
    }
    deleteImageRepositoryInternal(id);
  }
  
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  private void deleteImageRepositoryInternal(long id)
    throws ServerException
  {
    _delete(id);
  }
  
  protected boolean canViewSystemEntities()
  {
    // Always answers false. Nothing in this class calls it.
    return false;
  }
  
  public void handleAccountDelete()
    throws ServerException
  {
    List<ImageRepositoryEntity> allRepos = _getAllEntities(_getCurrentAccount(), null, false);
    // Deletes one repository per iteration. A PermissionException stops the loop, so no later
    // repository and no type is deleted.
    for (ImageRepositoryEntity imageRepo : allRepos) {
      deleteImageRepository(imageRepo.getId());
    }
    List<ImageRepositoryTypeEntity> allRepoTypes = irTypeDelegator._getAllEntities(_getCurrentAccount(), null, false);
    // Type deletion needs the system role. A caller who passed the repository checks through
    // CONFIG_IMAGE_REPOSITORY alone gets a PermissionException here once any type exists.
    for (ImageRepositoryTypeEntity imageRepoType : allRepoTypes) {
      deleteImageRepositoryType(imageRepoType.getId());
    }
  }
  
  public void postConstruct()
  {
    super.postConstruct();
    init();
  }
  
  private void init()
  {
    // Built from this bean's session context, managers and audit service, so type operations share
    // them with this bean.
    irTypeDelegator = new ImageRepositoryTypeManagerBean(context, permissionManager, identityManager, requestContextOptionalProvider, auditLogService);
  }
}
