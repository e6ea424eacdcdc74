/*
 * Keeps controller account records in step with account license changes published on the pub/sub
 * LICENSE_CHANGE topic. The constructor subscribes the handler, and each message arrives in
 * handle(). handle() checks the topic and entity type, loads the license by id and passes it to
 * syncAccount(). syncAccount() maps the license's tenant to a controller account, copies EUM
 * fields unless the account counts as legacy, then sets edition and expiration and saves the
 * account.
 */
package com.appdynamics.licensing;

import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.license.AccountLicenseResourceBridge;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.license.dto.AccountLicenseDto;
import com.appdynamics.platform.services.license.dto.LicenseEdition;
import com.appdynamics.platform.services.license.model.LicenseEntityMetadata;
import com.appdynamics.platform.services.pubsub.PubSubEntitySupport;
import com.appdynamics.platform.services.pubsub.PubSubService;
import com.appdynamics.platform.services.pubsub.Subscriber;
import com.appdynamics.platform.services.pubsub.Topic;
import com.appdynamics.platform.services.pubsub.TopicFilter;
import com.appdynamics.platform.services.pubsub.TopicFilterCondition;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AccountEdition;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountLicenseSyncHandler implements Subscriber {

  private static final Logger log = LoggerFactory.getLogger(AccountLicenseSyncHandler.class);

  private final static String SUBSCRIBER_NAME = "License Sync Subscriber";
  private final IAccountManagerInternal accountManager;
  private final MdsMappingRowManager mdsMappingRowManager;
  private final AccountLicenseResourceBridge accountLicenseResource;

  @Inject
  public AccountLicenseSyncHandler(IAccountManagerInternal accountManager,
                                   MdsMappingRowManager mdsMappingRowManager,
                                   PubSubService pubSubService,
                                   AccountLicenseResourceBridge accountLicenseResource){
    this.accountManager = accountManager;
    this.mdsMappingRowManager = mdsMappingRowManager;
    this.accountLicenseResource = accountLicenseResource;
    // subscribe for LICENSE_CHANGE messages
    final TopicFilterCondition topicFilterCondition =
        new TopicFilterCondition(TopicFilter.ENTITY_ID, null);

    // Subscribing comes last, so the fields handle() reads are already assigned before this
    // instance is passed to the pub/sub service.
    pubSubService.subscribe(Topic.LICENSE_CHANGE, topicFilterCondition, this);
  }

  @Override
  public Void handle(Topic topic, String... args) {
    // safety check
    if(Topic.LICENSE_CHANGE != topic) {
      // Messages for any other topic are logged and dropped. Every path returns null, which is all
      // the Void return type allows.
      log.error("Invalid topic: {}", topic.name());
      return null;
    }

    // Only ServerException is caught. Other exceptions, such as the IllegalArgumentException from
    // fromLicenseEdition for an unmapped edition, leave this method, and the account is then not
    // updated.
    try {
      // deserialize the EntityReference<UuidEntityId> from args
      EntityReference<UuidEntityId> accountLicenseRef = PubSubEntitySupport.deSerialize(args);

      //check type is as expected
      if(!accountLicenseRef.getTypeId().equals(LicenseEntityMetadata.ACCOUNT_LICENSE_ENTITY_TYPE_ID)) {
        // A reference to any entity type other than an account license is rejected before any
        // lookup is made.
        log.error("Unexpected entity type: {}", accountLicenseRef.getTypeId());
        return null;
      }

      //get the ID string
      final String accountLicenseId = accountLicenseRef.getId().getIdString();

      // The message carries only the entity reference, so the license details are read fresh by
      // id.
      AccountLicenseDto accountLicense = accountLicenseResource.getById(accountLicenseId);
      syncAccount(accountLicense);

    } catch (ServerException e) {
      log.error("Unexpected error syncing account license details", e);
    }
    return null;
  }

  @Override
  public String getDisplayName() {
    return SUBSCRIBER_NAME;
  }

  private void syncAccount(AccountLicenseDto accountLicense) throws ServerException{
    // The license identifies the tenant by its MDS GUID, and the mapping manager turns that into
    // the controller's numeric account id. A missing mapping or a missing account only logs at
    // debug level and changes nothing.
    Long accountId = mdsMappingRowManager.getControllerIdByMdsGuid(accountLicense.getTenantAccountId());
    if(accountId == null){
      log.debug("Account id not found for MDS account id: " + accountLicense.getTenantAccountId());
      return;
    }
    Account account = accountManager.getAccountById(accountId);
    if(account == null){
      log.debug("Account not found for account id: " + accountId);
      return;
    }

    // Only update the EUM-field if we're not dealing with a legacy account
    // Legacy accounts have an EUM-license key, but no EUM-account name.
    // That is what is checked for by checkForLegacyEUMInformation().
    if (!checkForLegacyEUMInformation(account, accountLicense)) {

      // Example: a license with EUM account name "x", cloud key K and no event service key sets
      // the name to "x" and the cloud key to K. Through the fallback below, it also sets the event
      // service key to K.
      account.setEumAccountName(accountLicense.getEumAccountName());
      account.setEumCloudLicenseKey(accountLicense.getEumCloudLicenseKey());
      String eumEventServiceKey = accountLicense.getEumEventServiceKey();
      // Use old eum key if eum service key doesn't exist
      if (eumEventServiceKey == null) {
        eumEventServiceKey = accountLicense.getEumCloudLicenseKey();
      }
      account.setEumEventServiceKey(eumEventServiceKey);
    }

    // Edition and expiration are updated for every account that gets this far, legacy or not. The
    // expiration goes through Date(long), so it is read as epoch milliseconds.
    account.setEdition(fromLicenseEdition(accountLicense.getEdition()));
    account.setExpirationDate(new Date(accountLicense.getExpirationDate()));
    // Up to this call the changes exist only on the Account object. This call hands the whole
    // account to the account manager.
    accountManager.updateAccountInternal(account);
  }

  /**
   * Checks for EUM Legacy information
   * @return true if account is legacy, false otherwise
   */
  private boolean checkForLegacyEUMInformation(Account account, AccountLicenseDto accountLicenseDto) {
    // Legacy status needs both conditions: the account reports itself as legacy EUM, and the
    // license has no EUM cloud key. A legacy account whose license now carries a cloud key is
    // treated as non-legacy, and its EUM fields are overwritten.
    boolean hasLegacyInfo = account.isLegacyEUMAccount()
        && accountLicenseDto.getEumCloudLicenseKey() == null;
    if (hasLegacyInfo) {
      log.info("Account is a Legacy EUM Account i.e. has 'EUM License Key' but no 'EUM Account Name'"
          + " and License File doesn't have EUM License Details. Skipped 'populateAccountFromLicenseInfo' ");
    }
    return hasLegacyInfo;
  }

  /**
   * PRO becomes ENTERPRISE, PRO_TRIAL becomes ENTERPRISE_TRIAL and LITE stays LITE. Any other
   * edition throws, and handle() does not catch that. A null edition fails at the switch with
   * NullPointerException.
   */
  private AccountEdition fromLicenseEdition(LicenseEdition licenseEdition){
    switch (licenseEdition) {
      case PRO:
        return AccountEdition.ENTERPRISE;
      case PRO_TRIAL:
        return AccountEdition.ENTERPRISE_TRIAL;
      case LITE:
        return AccountEdition.LITE;
      default:
        throw new IllegalArgumentException("Unknown LicenseEdition type");
    }
  }

}
