/*
 * Builds a new AccountEntity that uses one random UUID string as its name, access key, key,
 * display name and global name, with standard edition and internal security provider. Each call
 * therefore yields a distinct account.
 */
package com.appdynamics.platform.model;

import com.fenvetra.ee.controller.api.constants.AccountEdition;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.entity.AccountEntity;

import java.util.UUID;

public class AccountFactory {
  public static AccountEntity createRandom() {
    String randomString = UUID.randomUUID().toString();
    AccountEntity account = new AccountEntity();
    account.setName(randomString);
    account.setAccessKeyInPlainText(randomString);
    account.setKey(randomString);
    account.setDisplayName(randomString);
    account.setGlobalAccountName(randomString);
    account.setEdition(AccountEdition.STANDARD);
    account.setSecurityProviderType(SecurityProviderType.INTERNAL);
    return account;
  }
}
