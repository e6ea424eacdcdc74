/*
 * Common accessors for an entity's owning account, its creator and modifier identities, and its
 * creation and modification times; creation time can be set from a long or a Date.
 */
package com.appdynamics.platform.model;

import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;

import java.util.Date;

public interface EntityMetadata {
  void setAccount(AccountEntity account);

  void setCreatedBy(IdentityEntity identity);

  void setCreatedOn(long time);

  void setCreatedOn(Date date);

  void setModifiedBy(IdentityEntity identity);

  void setModifiedOn(long time);

  Long getId();

  AccountEntity getAccount();

  Date getCreatedOn();

  IdentityEntity getCreatedBy();
}
