/*
 * Builds CommonModel.ObjectShortSummary messages from entity-store short summaries or from full
 * object summaries. It copies id, name, type and account id through protobuf builders.
 */
package com.appdynamics.platform.services.configuration.impl.business;

import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.entity.EntityShortSummary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ObjectShortSummaryFactory {

  /**
   * The entity summary supplies only id and name. Type and accountId come from the caller.
   */
  static CommonModel.ObjectShortSummary convertEntitySSToObjectSS(EntityShortSummary entityShortSummary,
      String type, String accountId) {

    CommonModel.ObjectShortSummary.Builder objectSummary = CommonModel.ObjectShortSummary.newBuilder();
    objectSummary.setType(type);
    objectSummary.setId(entityShortSummary.getId());
    objectSummary.setName(entityShortSummary.getName());
    objectSummary.setAccountId(accountId);

    return objectSummary.build();
  }

  /**
   * Converts entries in iteration order and uses one type and account id for all of them. The
   * collection must not be null, because its size is read first.
   */
  static List<CommonModel.ObjectShortSummary> convertEntitySSToObjectSS(
      Collection<EntityShortSummary> entityShortSummaryList, String type, String accountId) {

    List<CommonModel.ObjectShortSummary> objectShortSummaryList = new ArrayList<>(entityShortSummaryList.size());
    for (EntityShortSummary entityShortSummary : entityShortSummaryList) {
      objectShortSummaryList.add(convertEntitySSToObjectSS(entityShortSummary, type, accountId));
    }

    return objectShortSummaryList;
  }

  /**
   * Copies the four fields a short summary holds; nothing else from the full summary is kept.
   */
  static CommonModel.ObjectShortSummary convertObjectSummaryToObjectSS(CommonModel.ObjectSummary objectSummary) {
    CommonModel.ObjectShortSummary.Builder objectSS = CommonModel.ObjectShortSummary.newBuilder();
    objectSS.setName(objectSummary.getName());
    objectSS.setAccountId(objectSummary.getAccountId());
    objectSS.setType(objectSummary.getType());
    objectSS.setId(objectSummary.getId());
    return objectSS.build();
  }

}
