/*
 * Stateless local EJB for Image objects, built on AConfigObjectPersistorBean. On account deletion
 * it removes every ImageEntity of the current account, then every ImageTypeEntity. Image types are
 * reached through an ImageTypeManagerBean that postConstruct builds from this bean's context and
 * collaborators. Both bulk deletes go through DeleteEntitiesHelper with this bean's EntityManager.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.Image;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IImageManager;
import com.fenvetra.ee.controller.entity.ImageEntity;
import com.fenvetra.ee.controller.entity.ImageTypeEntity;

import java.util.List;
import java.util.stream.Collectors;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

@Stateless
@Local({IImageManager.class})
@Interceptors({GuiceInterceptor.class})
public class ImageManagerBean extends AConfigObjectPersistorBean<Image, ImageEntity>
  implements IImageManager
{
  // Null until postConstruct runs, and handleAccountDelete depends on it.
  private ImageTypeManagerBean imgTypeDelegator;
  @Inject
  private AuditLogService auditLogService;
  @Inject
  private DeleteEntitiesHelper deleteEntitiesHelper;
  
  public void postConstruct()
  {
    super.postConstruct();
    imgTypeDelegator = new ImageTypeManagerBean(context, permissionManager, identityManager, requestContextOptionalProvider, auditLogService);
  }
  
  public void handleAccountDelete()
    throws ServerException
  {
    List<ImageEntity> allImages = _getAllEntities(_getCurrentAccount(), null, false);
    // Ids are collected into a Set, so each id is passed once. An account with no images yields an
    // empty set.
    deleteEntitiesHelper.deleteEntities(ImageEntity.class, allImages.stream().map(ImageEntity::getId).collect(Collectors.toSet()), getEntityManager());
    List<ImageTypeEntity> allImageTypes = imgTypeDelegator._getAllEntities(_getCurrentAccount(), null, false);
    // Types are deleted only after the images, and in the same EntityManager.
    deleteEntitiesHelper.deleteEntities(ImageTypeEntity.class, allImageTypes.stream().map(ImageTypeEntity::getId).collect(Collectors.toSet()), getEntityManager());
  }
}
