/*
 * Converts license usage records between the controller's DTOs and the MDS DTOs, in both
 * directions. The forward map looks up the controller account in the metadata cache, parses its
 * key as the MDS account UUID, and truncates the creation time from milliseconds to whole minutes.
 * Each reverse map turns minutes back into milliseconds and fills the allowed and provisioned
 * counts from the account's license module for the given module type, using zero when the account
 * has no such module. The aggregated reverse map derives the total from max minus min for EUM
 * usage types and averages it over a fixed twelve samples per hour. The list converters apply the
 * matching reverse map to each element in order.
 */
package com.appdynamics.licensing;

import com.appdynamics.licensing.model.LicenseModules;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.license.dto.AggLicenseUsageDto;
import com.appdynamics.platform.services.license.dto.LicenseUsageDto;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.LicenseModuleType;
import com.fenvetra.ee.controller.api.dto.AggregatedLicenseUsage;
import com.fenvetra.ee.controller.api.dto.LicenseUsage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class ControllerToMdsLicenseUsageMapper {

    /**
     * Fixed divisor for hourly averages, used in place of the record's own sample count; a total
     * of 120 units gives an average of 10.
     */
    private static final long SAMPLE_COUNT_PER_HOUR = 12; // one sample per 5 minutes

    /**
     * Usage types whose aggregated total is taken as max minus min instead of the stored total;
     * two entries are literal names and the rest come from LicenseModuleType names.
     */
    private static final Set<String> EUM_USAGE_TYPES = ImmutableSet.of("web-eum-agent",
            "mobile-eum-agent",
            LicenseModuleType.BROWSER_RUM.getName(),
            LicenseModuleType.MOBILE_RUM.getName(),
            LicenseModuleType.SYNTHETIC.getName(),
            LicenseModuleType.IOT.getName());

    /**
     * Used only by map, to resolve a controller account id to the account whose key becomes the
     * MDS UUID.
     */
    private final IMetadataCache metadataCache;
    /**
     * Source of the allowed and provisioned counts in both reverse maps, looked up by account id
     * and the module type's enum name.
     */
    private final LicenseModules licenseModules;

    @Inject
    public ControllerToMdsLicenseUsageMapper(IMetadataCache metadataCache, final LicenseModules licenseModules) {
        this.metadataCache = metadataCache;
        this.licenseModules = licenseModules;
    }

    /**
     * Converts a Controller level LicenseUsage to MDS representation
     *
     * @param licenseUsage license usage
     * @return an optional LicenseUsage. If the account is not found, the optional is considered absent
     */
    public Optional<LicenseUsageDto> map(final LicenseUsage licenseUsage) {
        // A null usage fails with NullPointerException before any cache lookup.
        Preconditions.checkNotNull(licenseUsage);

        final AccountProto.Account account = metadataCache.getAccountById(licenseUsage.getAccountId());
        // An account missing from the cache yields an absent result rather than an exception, so
        // callers must check isPresent.
        if (account == null) {
            return Optional.absent();
        }

        // UUID.fromString throws IllegalArgumentException if the account key is not in UUID form.
        final UUID mdsAccountId = UUID.fromString(account.getKey());
        final long createdOn = licenseUsage.getCreatedOn();
        // Truncates to whole minutes, so 90,500 ms becomes 1; a reverse map of that record gives
        // back 60,000 ms, not the original value.
        final long tsMin = TimeUnit.MILLISECONDS.toMinutes(createdOn);

        final LicenseUsageDto mdsLicenseUsage = new LicenseUsageDto();
        mdsLicenseUsage.setAccountId(mdsAccountId);
        mdsLicenseUsage.setUsageType(licenseUsage.getAgentType());
        mdsLicenseUsage.setUnitsUsed(licenseUsage.getUnitsUsed());
        mdsLicenseUsage.setTsMin(tsMin);

        return Optional.of(mdsLicenseUsage);
    }

    public LicenseUsage reverseMap(final long accountId,
                                   final LicenseModuleType licenseModuleType,
                                   final LicenseUsageDto mdsLicenseUsage) {
        // Restores milliseconds at the start of the stored minute, e.g. 1 minute becomes 60,000
        // ms.
        final long createdOn = TimeUnit.MINUTES.toMillis(mdsLicenseUsage.getTsMin());
        final Optional<AccountLicenseModule> accountLicenseModuleOptional = licenseModules.get(
                accountId, licenseModuleType.name());
        // Both counts stay zero when the account has no module of this type.
        long max = 0L;
        long provisioned = 0L;
        if (accountLicenseModuleOptional.isPresent()) {
            max = accountLicenseModuleOptional.get().getMaxNumberOfLicenses().intValue();
            provisioned = accountLicenseModuleOptional.get().getNumberOfLicenses();
        }
        // A null units-used value becomes 0 instead of failing.
        final Long unitsUsed = mdsLicenseUsage.getUnitsUsed() == null ? 0L : mdsLicenseUsage.getUnitsUsed().longValue();

        LicenseUsage licenseUsage = new LicenseUsage();
        licenseUsage.setAccountId(accountId);
        licenseUsage.setAgentType(mdsLicenseUsage.getUsageType());
        licenseUsage.setCreatedOn(createdOn);
        licenseUsage.setUnitsUsed(unitsUsed);
        licenseUsage.setUnitsAllowed(max);
        licenseUsage.setUnitsProvisioned(provisioned);
        return licenseUsage;
    }

    public AggregatedLicenseUsage reverseMap(final long accountId,
                                             final LicenseModuleType licenseModuleType,
                                             final AggLicenseUsageDto mdsLicenseUsage) {
        Preconditions.checkNotNull(mdsLicenseUsage, "mdsLicenseUsage is null");

        // Same minute-to-millisecond conversion as the single-record reverse map.
        final long createdOn = TimeUnit.MINUTES.toMillis(mdsLicenseUsage.getTsMin());

        final Optional<AccountLicenseModule> accountLicenseModuleOptional = licenseModules.get(
                accountId, licenseModuleType.name());

        long max = 0L;
        long provisioned = 0L;
        if (accountLicenseModuleOptional.isPresent()) {
            max = accountLicenseModuleOptional.get().getMaxNumberOfLicenses().intValue();
            provisioned = accountLicenseModuleOptional.get().getNumberOfLicenses();
        }
        final String usageType = mdsLicenseUsage.getUsageType();
        // Null min or max values become 0, so an EUM record with both missing gets a total of 0.
        final long minUnitsUsed = mdsLicenseUsage.getMinUnitsUsed() == null ? 0L : mdsLicenseUsage.getMinUnitsUsed().longValue();
        final long maxUnitsUsed = mdsLicenseUsage.getMaxUnitsUsed() == null ? 0L : mdsLicenseUsage.getMaxUnitsUsed().longValue();

        final long totalUnitsUsed;
        // For EUM types the total is the growth over the period, e.g. min 400 and max 1000 give
        // 600, and the stored total is ignored; other types use the stored total, with null as 0.
        if (isEumUsageType(usageType)) {
            totalUnitsUsed = (maxUnitsUsed - minUnitsUsed);
        }
        else {
            totalUnitsUsed = mdsLicenseUsage.getTotalUnitsUsed() == null ? 0L : mdsLicenseUsage.getTotalUnitsUsed().longValue();
        }
        long sampleCount = mdsLicenseUsage.getSampleCount();
        // Integer division by 12 regardless of sampleCount, so it truncates: 125 units gives an
        // average of 10.
        final long avgUnitsUsed = totalUnitsUsed / SAMPLE_COUNT_PER_HOUR;

        AggregatedLicenseUsage licenseUsage = new AggregatedLicenseUsage();
        licenseUsage.setAgentType(usageType);
        licenseUsage.setAccountId(accountId);
        licenseUsage.setCreatedOn(createdOn);
        licenseUsage.setMinUnitsUsed(minUnitsUsed);
        licenseUsage.setMaxUnitsUsed(maxUnitsUsed);
        licenseUsage.setTotalUnitsUsed(totalUnitsUsed);
        licenseUsage.setSampleCount(sampleCount);
        licenseUsage.setAvgUnitsUsed(avgUnitsUsed);
        // The allowed and provisioned figures are the module's current counts, copied as they are
        // and not averaged.
        licenseUsage.setAvgUnitsAllowed(max);
        licenseUsage.setAvgUnitsProvisioned(provisioned);
        return licenseUsage;
    }

    /**
     * Calls the single-record reverse map for each DTO in list order, repeating the module lookup
     * per element; an empty input gives an empty list.
     */
    public List<LicenseUsage> convertLicenseUsages(long accountId,
                                                   LicenseModuleType licenseModuleType,
                                                   List<LicenseUsageDto> licenseUsageDtos) {
        Preconditions.checkNotNull(licenseUsageDtos, "licenseUsageDtos is null");

        List<LicenseUsage> licenseUsages = new ArrayList<>(licenseUsageDtos.size());
        licenseUsages.addAll(licenseUsageDtos.stream()
                .map(licenseUsageDto -> reverseMap(accountId, licenseModuleType, licenseUsageDto))
                .collect(Collectors.toList()));

        return licenseUsages;
    }

    /**
     * Aggregated counterpart of convertLicenseUsages, with the same ordering and empty-list
     * behaviour.
     */
    public List<AggregatedLicenseUsage> convertAggLicenseUsages(long currentAccountId, LicenseModuleType licenseModuleType, List<AggLicenseUsageDto> licenseUsageDtos){
        Preconditions.checkNotNull(licenseUsageDtos, "licenseUsageDtos is null");

        List<AggregatedLicenseUsage> licenseUsages = new ArrayList<>(licenseUsageDtos.size());
        licenseUsages.addAll(licenseUsageDtos.stream()
                .map(licenseUsageDto -> reverseMap(currentAccountId, licenseModuleType, licenseUsageDto))
                .collect(Collectors.toList()));

        return licenseUsages;
    }

    private boolean isEumUsageType(String usageType) {
        // The match is exact and case-sensitive against the set above.
        return EUM_USAGE_TYPES.contains(usageType);
    }
}
