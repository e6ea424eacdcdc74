/*
 * Wraps calls on an EUMClient for synthetic schedules, device and network profiles, account
 * limits, utilizations, configurations, screenshots, coordinate events and stored credentials.
 * Every method except fetchCoordinateEvents builds an anonymous SynthHystrixCommand whose run()
 * makes exactly one client call, runs it with execute(), and on any exception throws whatever
 * hystrixExceptionHelper.unwrapHystrixRuntimeException returns. Schedule-related methods use
 * SynthDTOMapper to turn eumcloud DTOs into com.appdynamics.synthetic objects before the call and
 * to turn results back afterwards. Screenshot and credential methods hand client results back
 * unchanged. The client and credentials arrive with each call, so the two fields are the only
 * state the methods share.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.appdynamics.eum.client.EUMClient;
import com.appdynamics.eum.credentials.Credentials;
import com.appdynamics.eum.dis.core.rpc.hystrix.HystrixExceptionHelper;
import com.appdynamics.eum.dis.core.rpc.synth.SynthHystrixCommand;
import com.appdynamics.eum.rest.client.exception.ClientException;
import com.appdynamics.eum.rest.dto.Pageable;
import com.appdynamics.eumcloud.event.dto.EUMCloudSynthEvents;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthAccountLimit;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthConfiguration;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthDeviceEmulationProfile;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthNetworkProfile;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthPAScheduleUtilization;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthScheduleConfig;
import com.appdynamics.synthetic.SynthConfiguration;
import com.appdynamics.synthetic.SynthCoordinateEvents;
import com.appdynamics.synthetic.SynthCredential;
import com.appdynamics.synthetic.SynthCredentialSortField;
import com.appdynamics.synthetic.SynthDeviceEmulationProfile;
import com.appdynamics.synthetic.SynthNetworkProfile;
import com.appdynamics.synthetic.SynthSchedule;
import com.appdynamics.synthetic.SynthSchedulePAUtilization;
import com.appdynamics.synthetic.SynthSchedulerAccountLimit;
import com.appdynamics.synthetic.mapper.SynthDTOMapper;
import com.google.common.base.Optional;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Holds no per-request state, so one instance can serve calls made with different clients and
 * credentials.
 */
public class SyntheticManager {
  /**
   * Used in both directions: eumToRawSynthSchedule before create and update calls, and the rawTo*
   * methods on every schedule, profile, limit, utilization, configuration and event result.
   */
  private final SynthDTOMapper synthDTOMapper;

  /**
   * Read in every catch block to turn the exception thrown out of execute() into the one the
   * method rethrows.
   */
  private HystrixExceptionHelper hystrixExceptionHelper;

  public SyntheticManager(SynthDTOMapper synthDTOMapper) {
    /*
     * maps between com.appdynamics.eumcloud dtos and com.appdynamics.synthetic dtos
     */
    this.synthDTOMapper = synthDTOMapper;

    // Built here rather than passed in, so every instance gets its own helper and the catch blocks
    // can rely on it being non-null.
    hystrixExceptionHelper = new HystrixExceptionHelper();
  }

  /**
   * Creates a new synthetic schedule and returns the created schedule.
   *
   * @param eumCloudSynthScheduleConfig contains information about what to schedule, when to schedule, etc.
   */
  public EUMCloudSynthScheduleConfig createSchedule(final EUMClient eumClient,
                                                    EUMCloudSynthScheduleConfig eumCloudSynthScheduleConfig,
                                                    String appKey, final Credentials credentials)
    throws Exception {
    // Mapping runs before the command is built and outside the try, so a mapping failure
    // propagates as-is without going through the unwrap helper. The local is final so the
    // anonymous command can capture it.
    final SynthSchedule inputSynthSchedule = synthDTOMapper.eumToRawSynthSchedule(eumCloudSynthScheduleConfig, appKey);
    // Declared outside the try so it can be used after it; the catch always throws, so the return
    // below only runs once this has been assigned.
    SynthSchedule returnedSynthSchedule;

    try {
      // run() holds the only work done inside the command. execute() runs it synchronously and
      // either returns its value or throws.
      returnedSynthSchedule = new SynthHystrixCommand<SynthSchedule>() {
        @Override
        protected SynthSchedule run() throws Exception {
          return eumClient.createSchedule(credentials, inputSynthSchedule);
        }
      }.execute();
    } catch (Exception e) {
      // Whatever the helper returns is thrown, so the exception type callers see is decided by the
      // helper and not by this method; the throws Exception clause allows any type.
      throw hystrixExceptionHelper.unwrapHystrixRuntimeException(e);
    }

    // Converts the schedule the client returned, not the input, so the caller receives whatever
    // the service sent back.
    return synthDTOMapper.rawToEUMCloudSynthScheduleConfig(returnedSynthSchedule);
  }

  /**
   * Updates a schedule and returns the updated schedule.
   *
   * @param eumCloudSynthScheduleConfig contains information about what to schedule, when to schedule, etc.
   */
  public EUMCloudSynthScheduleConfig updateSchedule(final EUMClient eumClient, final Credentials credentials,
                                                    EUMCloudSynthScheduleConfig eumCloudSynthScheduleConfig,
                                                    String appKey) throws Exception {
    // Follows the same map, call, map-back order as createSchedule, but credentials come second in
    // the parameters here and last in createSchedule, so check argument order when calling.
    final SynthSchedule inputSchedule = synthDTOMapper.eumToRawSynthSchedule(eumCloudSynthScheduleConfig, appKey);
    SynthSchedule outputSchedule;

    try {
      outputSchedule = new SynthHystrixCommand<SynthSchedule>() {
        @Override
        protected SynthSchedule run() throws Exception {
          // Goes to updateSchedule on the client rather than createSchedule; inputSchedule is sent
          // exactly as the mapper built it from the config and appKey.
          return eumClient.updateSchedule(credentials, inputSchedule);
        }
      }.execute();
    } catch (Exception e) {
      throw hystrixExceptionHelper.unwrapHystrixRuntimeException(e);
    }

    return synthDTOMapper.rawToEUMCloudSynthScheduleConfig(outputSchedule);
  }

  /**
   * Fetch the schedule that matches the given scheduleId
   *
   * @param scheduleId the schedule to return
   * @returns the requested object
   */
  public EUMCloudSynthScheduleConfig fetchSyntheticSchedule(final EUMClient eumClient, final Credentials credentials, final String scheduleId)
    throws Exception {

    // Only the result needs mapping here; scheduleId reaches the client unchanged.
    SynthSchedule synthSchedule;

    try {
      synthSchedule = new SynthHystrixCommand<SynthSchedule>() {
       @Override
       protected SynthSchedule run() throws Exception {
         return eumClient.fetchSchedule(credentials, scheduleId);
       }
     }.execute();
    } catch (Exception e) {
      // Exceptions from fetchSchedule, such as one for an unknown scheduleId, leave through the
      // same unwrap path as every other call.
      throw hystrixExceptionHelper.unwrapHystrixRuntimeException(e);
    }

    return synthDTOMapper.rawToEUMCloudSynthScheduleConfig(synthSchedule);
  }


  /**
   * Fetches a list of possible device emulation profiles.
   */
  public EUMCloudSynthDeviceEmulationProfile[] fetchDeviceEmulationProfiles(final EUMClient eumClient, final Credentials credentials) throws Exception {

    Collection<SynthDeviceEmulationProfile> deviceEmulationProfiles;

    try {
      // The client returns a collection, and the mapper turns it into the array this method
      // returns.
      deviceEmulationProfiles = new SynthHystrixCommand<Collection<SynthDeviceEmulationProfile>>() {
        @Override
        protected Collection<SynthDeviceEmulationProfile> run() throws Exception {
          return eumClient.fetchDeviceEmulationProfiles(credentials);
        }
      }.execute();
    } catch (Exception e) {
      throw hystrixExceptionHelper.unwrapHystrixRuntimeException(e);
    }

    return synthDTOMapper.rawToEUMCloudSynthDeviceEmulationProfiles(deviceEmulationProfiles);
  }


  /**
   * Fetches the network profiles.
   */
  public EUMCloudSynthNetworkProfile[] fetchNetworkProfiles(final EUMClient eumClient, final Credentials credentials) throws Exception {

    Collection<SynthNetworkProfile> networkProfiles;

    try {
      // Same pattern as the device profiles fetch; only the client call and mapper method differ.
      networkProfiles = new SynthHystrixCommand<Collection<SynthNetworkProfile>>() {
        @Override
        protected Collection<SynthNetworkProfile> run() throws Exception {
          return eumClient.fetchNetworkProfiles(credentials);
        }
      }.execute();
    } catch (Exception e) {
      throw hystrixExceptionHelper.unwrapHystrixRuntimeException(e);
    }

    return synthDTOMapper.rawToEUMCloudSynthNetworkProfiles(networkProfiles);
  }

  /**
   * Fetches the Account Limit for Synthetic Scheduler
   */
  public EUMCloudSynthAccountLimit fetchSchedulerAccountLimit(final EUMClient eumClient, final Credentials credentials) throws Exception {

    SynthSchedulerAccountLimit accountLimit;

    try {
      // Returns a single SynthSchedulerAccountLimit, which the mapper turns into its eumcloud
      // form.
      accountLimit = new SynthHystrixCommand<SynthSchedulerAccountLimit>() {
        @Override
        protected SynthSchedulerAccountLimit run() throws Exception {
          return eumClient.fetchAccountLimit(credentials);
        }
      }.execute();
    } catch (Exception e) {
      throw hystrixExceptionHelper.unwrapHystrixRuntimeException(e);
    }

    return synthDTOMapper.rawToEUMCloudSynthAccountLimit(accountLimit);
  }

  /**
   * Deletes the schedule with the given scheduleId.
   */
  public Void deleteSyntheticSchedule(final EUMClient eumClient, final Credentials credentials, final String scheduleId)
    throws Exception {

    try {
      // The command is typed Void because deleteSchedule returns nothing; run() returns null, so a
      // successful delete gives the caller null.
      return new SynthHystrixCommand<Void>() {
        @Override
        protected Void run() throws Exception {
          eumClient.deleteSchedule(credentials, scheduleId);
          return null;
        }
      }.execute();
    } catch (Exception e) {
      throw hystrixExceptionHelper.unwrapHystrixRuntimeException(e);
    }

  }

  /**
   * Fetch all synthetic schedules for the given application.
   *
   * @param appKey application to return schedules for
   * @returns the synthetic schedules of the application
   */
  public EUMCloudSynthScheduleConfig[] fetchSyntheticSchedules(final EUMClient eumClient, final Credentials credentials, final String appKey)
   throws Exception {

    Collection<SynthSchedule> synthSchedules;

    try {
      // Results are limited to one application by wrapping appKey in a Guava Optional.
      synthSchedules = new SynthHystrixCommand<Collection<SynthSchedule>>() {
        @Override
        protected Collection<SynthSchedule> run() throws Exception {
          // Optional.of throws NullPointerException on a null appKey. Because that happens inside
          // run(), it goes through the command and the unwrap helper rather than failing before
          // execution.
          return eumClient.fetchAllSchedules(credentials, Optional.of(appKey));
        }
      }.execute();
    } catch (Exception e) {
      throw hystrixExceptionHelper.unwrapHystrixRuntimeException(e);
    }
    return synthDTOMapper.rawToEUMCloudSynthScheduleConfigs(synthSchedules);
  }

  /**
   * Fetches the utilization for a set of schedules.
   */
  public EUMCloudSynthPAScheduleUtilization[] fetchSchedulePAUtilizations(final EUMClient eumClient, final Credentials credentials,
                                                                          final String appKey, final Set<String> scheduleIds) throws Exception {

    Collection<SynthSchedulePAUtilization> synthSchedulePAUtilizations;

    try {
      synthSchedulePAUtilizations = new SynthHystrixCommand<Collection<SynthSchedulePAUtilization>>() {
        @Override
        protected Collection<SynthSchedulePAUtilization> run() throws Exception {
          // appKey and the scheduleIds set are forwarded unchanged; nothing here checks for an
          // empty set.
          return eumClient.fetchSchedulePAUtilizations(credentials, appKey, scheduleIds);
        }
      }.execute();
    } catch (Exception e) {
      throw hystrixExceptionHelper.unwrapHystrixRuntimeException(e);
    }
    // Each returned utilization is converted by the mapper into the array handed to the caller.
    return synthDTOMapper.rawToEUMCloudSynthSchedulePAUtilizations(synthSchedulePAUtilizations);
  }


  /**
   * Fetch all synthetic configurations for a given account.
   *
   * @returns all synthetic configurations for  a given account.
   */
  public EUMCloudSynthConfiguration[] fetchConfigurations(final EUMClient eumClient, final Credentials credentials)
    throws Exception
  {
    Collection<SynthConfiguration> synthConfigurations;

    try {
      // Takes only credentials, so the scope of the result is whatever the client derives from
      // them.
      synthConfigurations = new SynthHystrixCommand<Collection<SynthConfiguration>>() {
        @Override
        protected Collection<SynthConfiguration> run() throws Exception {
          return eumClient.fetchAllConfigurations(credentials);
        }
      }.execute();
    } catch (Exception e) {
      throw hystrixExceptionHelper.unwrapHystrixRuntimeException(e);
    }
    // The collection of raw configurations becomes an eumcloud configuration array.
    return synthDTOMapper.rawToEUMCloudSynthConfigurations(synthConfigurations);
  }

  /**
   * Returns the raw bytes of the screenshot with the given image hash.
   */
  public byte[] fetchScreenshot(final EUMClient eumClient, final Credentials credentials, final String imageHash)
    throws Exception {

    try {
      return new SynthHystrixCommand<byte[]>() {
        @Override
        protected byte[] run() throws Exception {
          // The byte array from the client is returned without mapping or copying here.
          return eumClient.fetchScreenshotByHash(credentials, imageHash);
        }
      }.execute();
    } catch (Exception e) {
      throw hystrixExceptionHelper.unwrapHystrixRuntimeException(e);
    }
  }

  /**
   * Returns the raw bytes of a thumbnail of the screenshot with the given image hash, sized by width.
   */
  public byte[] fetchScreenshotThumbnail(final EUMClient eumClient, final Credentials credentials, final String imageHash,
                                         final int width)
    throws Exception
  {

    try {
      return new SynthHystrixCommand<byte[]>() {
        @Override
        protected byte[] run() throws Exception {
          // width is passed straight to the client; no range check is made here, so zero or
          // negative values reach the service as given.
          return eumClient.fetchScreenshotThumbnailByHash(credentials, imageHash, width);
        }
      }.execute();
    } catch (Exception e) {
      throw hystrixExceptionHelper.unwrapHystrixRuntimeException(e);
    }
  }

  /**
   * Fetches the coordinate events after a given event id
   */
  public EUMCloudSynthEvents fetchCoordinateEvents(final EUMClient eumClient, final Credentials credentials, String appKey,
                                                  Optional<String> filterAfterEventId) throws ClientException {

    // Unlike every other method, this call is not wrapped in a SynthHystrixCommand and has no try
    // block, so a ClientException from the client reaches the caller directly and nothing the
    // command adds applies. filterAfterEventId is a Guava Optional, forwarded unchanged.
    SynthCoordinateEvents events = eumClient.fetchCoordinateEvents(credentials, appKey, filterAfterEventId);

    return synthDTOMapper.rawToEUMCloudSynthCoordinateEvents(events);
  }

  /**
   * Returns nothing; the Void result of execute() is discarded, so success is signalled only by
   * not throwing.
   */
  public void saveCredential(final EUMClient eumClient, final Credentials credentials, final SynthCredential request) throws Exception {

    try {
      new SynthHystrixCommand<Void>() {
        @Override
        protected Void run() throws Exception {
          eumClient.saveCredential(credentials, request);
          return null;
        }
      }.execute();
    } catch (Exception e) {
      throw hystrixExceptionHelper.unwrapHystrixRuntimeException(e);
    }
  }

  /**
   * The whole set goes to the client in one call rather than one call per credential.
   */
  public void saveCredentials(final EUMClient eumClient, final Credentials credentials, final Set<SynthCredential> request) throws Exception {

    try {
      new SynthHystrixCommand<Void>() {
        @Override
        protected Void run() throws Exception {
          eumClient.saveCredentials(credentials, request);
          return null;
        }
      }.execute();
    } catch (Exception e) {
      throw hystrixExceptionHelper.unwrapHystrixRuntimeException(e);
    }
  }


  /**
   * key is forwarded unchanged, and the SynthCredential returned by the client goes back without
   * mapping.
   */
  public SynthCredential fetchCredential(final EUMClient eumClient, final Credentials credentials, final String key) throws Exception
  {
    try {
      return new SynthHystrixCommand<SynthCredential>() {
        @Override
        protected SynthCredential run() throws Exception {
          return eumClient.fetchCredential(credentials, key);
        }
      }.execute();
    } catch (Exception e) {
      throw hystrixExceptionHelper.unwrapHystrixRuntimeException(e);
    }
  }

  /**
   * The map from the client is returned as-is; this code does not define what its keys and values
   * hold.
   */
  public Map<String,String> fetchCredentialList(final EUMClient eumClient, final Credentials credentials) throws Exception
  {
    try {
      return new SynthHystrixCommand<Map<String,String>>() {
        @Override
        protected Map<String,String> run() throws Exception {
          return eumClient.fetchCredentialList(credentials);
        }
      }.execute();
    } catch (Exception e) {
      throw hystrixExceptionHelper.unwrapHystrixRuntimeException(e);
    }
  }


  /**
   * search and pageId are java.util.Optional, not the Guava Optional imported above, so callers
   * must pass the JDK type here but the Guava type to fetchSyntheticSchedules and
   * fetchCoordinateEvents.
   */
  public Pageable<SynthCredential> fetchCredentials(final EUMClient eumClient, final Credentials credentials,
                                                    final boolean redacted,
                                                    final SynthCredentialSortField sort,
                                                    final boolean ascending,
                                                    final java.util.Optional<String> search,
                                                    final java.util.Optional<String> pageId) throws Exception
  {
    try {
      return new SynthHystrixCommand<Pageable<SynthCredential>>() {
        @Override
        protected Pageable<SynthCredential> run() throws Exception {
          // All six arguments are forwarded in the order given; paging and sorting happen in the
          // client or service, not here.
          return eumClient.fetchCredentials(credentials, redacted, sort, ascending, search, pageId);
        }
      }.execute();
    } catch (Exception e) {
      throw hystrixExceptionHelper.unwrapHystrixRuntimeException(e);
    }
  }

  /**
   * Same shape as saveCredential but calls updateCredential, and success is likewise shown only by
   * the absence of an exception.
   */
  public void updateCredential(final EUMClient eumClient, final Credentials credentials, final SynthCredential request) throws Exception
  {
    try {
      new SynthHystrixCommand<Void>() {
        @Override
        protected Void run() throws Exception {
          eumClient.updateCredential(credentials, request);
          return null;
        }
      }.execute();
    } catch (Exception e) {
      throw hystrixExceptionHelper.unwrapHystrixRuntimeException(e);
    }
  }

  /**
   * Sends the whole set of keys in one client call; the outcome for keys that do not exist is
   * decided by the client or service.
   */
  public void deleteCredentials(final EUMClient eumClient, final Credentials credentials, final Set<String> keys) throws Exception {

    try {
      new SynthHystrixCommand<Void>() {
        @Override
        protected Void run() throws Exception {
          eumClient.deleteCredentials(credentials, keys);
          return null;
        }
      }.execute();
    } catch (Exception e) {
      throw hystrixExceptionHelper.unwrapHystrixRuntimeException(e);
    }
  }
}
