/*
 * Stores metric baselines as JPA entities and hands them out as MetricBaseline DTOs, converting
 * with the entity's fromDTO and toDTO. Every query goes through the entity manager taken from the
 * injected provider, and most lookups share one query listing an application's baselines ordered
 * by id. Writes that set a default first clear the flag on the application's other baselines, and
 * deletion refuses the default. The creation and deletion hooks add a default baseline for a new
 * application and remove all baselines of deleted applications.
 */
package com.appdynamics.baselines.metadata.impl;

import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.MetricBaselineSeasonality;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.MetricBaselineEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the metric baselines of applications in the metric_baseline table. Every application has
 * one default baseline, created with the application.
 */
@Singleton
public class MetricBaselineServiceImpl implements MetricBaselineService {

    private static final Logger LOGGER = LoggerFactory.getLogger(MetricBaselineServiceImpl.class);

    static final String DEFAULT_BASELINE_NAME = "Daily Trend - Last 30 Days";
    static final int DEFAULT_BASELINE_NUMBER_OF_DAYS = 30;

    private static final String GET_FOR_APPLICATION =
            "select e from MetricBaselineEntity e where e.application.id = :applicationId order by e.id";
    private static final String GET_BY_NAME =
            "select e from MetricBaselineEntity e where e.application.id = :applicationId and e.name = :name";
    private static final String GET_BY_IDS =
            "select e from MetricBaselineEntity e where e.id in (:ids)";
    private static final String GET_DEFAULTS_FOR_APPLICATIONS =
            "select e from MetricBaselineEntity e where e.isDefault = true and e.application.id in (:applicationIds)";

    /**
     * Fetched per call through getEntityManager rather than held, so each operation uses the
     * instance the provider gives at that moment.
     */
    private final Provider<EntityManager> entityManagerProvider;

    @Inject
    public MetricBaselineServiceImpl(Provider<EntityManager> entityManagerProvider) {
        this.entityManagerProvider = entityManagerProvider;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public MetricBaseline getBaselineById(long baselineId) {
        // An unknown id gives a null result here rather than the exception thrown by the private
        // find helper.
        MetricBaselineEntity entity = getEntityManager().find(MetricBaselineEntity.class, baselineId);
        return entity == null ? null : entity.toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public MetricBaseline getBaselineByNameAndAppId(long appId, String name) {
        TypedQuery<MetricBaselineEntity> query = getEntityManager().createQuery(GET_BY_NAME, MetricBaselineEntity.class);
        query.setParameter("applicationId", appId);
        query.setParameter("name", name);
        List<MetricBaselineEntity> entities = query.getResultList();
        // The query has no ordering, so with several rows of the same name the first row returned
        // is used; no row gives null.
        return entities.isEmpty() ? null : entities.get(0).toDTO();
    }

    /**
     * A new application gets its default baseline: daily seasonality over the last 30 days.
     */
    @Override
    public void onCreate(APersistentObject application) {
        // Makes the hook idempotent: an application that already has a default keeps it and gets
        // no second one.
        if (getDefaultBaseline(application.getId()).isPresent()) {
            return;
        }
        MetricBaseline baseline = new MetricBaseline();
        baseline.setName(DEFAULT_BASELINE_NAME);
        baseline.setApplicationId(application.getId());
        baseline.setSeasonality(MetricBaselineSeasonality.DAILY);
        baseline.setFixed(false);
        baseline.setAllData(false);
        baseline.setNumberOfDays(DEFAULT_BASELINE_NUMBER_OF_DAYS);
        baseline.setDefaultBaseline(true);
        createMetricBaseline(baseline);
    }

    @Override
    public void onBeforeDelete(Class<?> clazz, Set<Long> appIds) {
        // Acts only when the deleted class is exactly Application; other classes or a null id set
        // are ignored.
        if (Application.class != clazz || appIds == null) {
            return;
        }
        EntityManager entityManager = getEntityManager();
        for (Long appId : appIds) {
            for (MetricBaselineEntity entity : getEntitiesForApplication(appId)) {
                // Removes through the entity manager directly, so the default baseline goes too,
                // which deleteMetricBaseline would refuse.
                entityManager.remove(entity);
            }
        }
    }

    @Override
    public List<MetricBaseline> getBaselineByIds(List<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            // A null or empty id list returns a new empty list without querying.
            return new ArrayList<>();
        }
        TypedQuery<MetricBaselineEntity> query = getEntityManager().createQuery(GET_BY_IDS, MetricBaselineEntity.class);
        query.setParameter("ids", ids);
        // Copies the converted results into a new ArrayList the caller may change.
        return new ArrayList<>(AEntity.toDTOCollection(query.getResultList(), MetricBaseline.class));
    }

    /**
     * Describes the baseline and the part of it that applies at the given time, for instance
     * "Daily Trend - Last 30 Days (daily, last 30 days) at 10:00AM".
     */
    @Override
    public String getBaselineDetailMsgForTimeById(long id, Date startTime) {
        MetricBaseline baseline = getBaselineById(id);
        if (baseline == null) {
            return null;
        }
        // Example: the default baseline at 10:37 gives "Daily Trend - Last 30 Days (daily trend,
        // last 30 days) at 10:00AM" in an English locale, with the hour taken in the JVM's default
        // time zone; a baseline without seasonality gets no time part.
        StringBuilder message = new StringBuilder(describe(baseline));
        SimpleDateFormat format = getSeasonalityFormat(baseline.getSeasonality());
        if (format != null && startTime != null) {
            message.append(" at ").append(format.format(startTime));
        }
        return message.toString();
    }

    @Override
    public String getBaselineDetailMsgForTimeById(long baselineId, Date startDate, Date endDate) {
        MetricBaseline baseline = getBaselineById(baselineId);
        if (baseline == null) {
            return null;
        }
        StringBuilder message = new StringBuilder(describe(baseline));
        SimpleDateFormat format = getSeasonalityFormat(baseline.getSeasonality());
        // Both dates are needed, otherwise only the description is returned. A weekly baseline
        // from Monday 09:15 to Monday 17:40 adds " from Mon 09:00AM to Mon 05:00PM" in an English
        // locale.
        if (format != null && startDate != null && endDate != null) {
            message.append(" from ").append(format.format(startDate)).append(" to ").append(format.format(endDate));
        }
        return message.toString();
    }

    @Override
    public Optional<MetricBaseline> getDefaultBaseline(long applicationId) {
        // Rows come ordered by id, so if several are flagged default the lowest id is returned.
        for (MetricBaselineEntity entity : getEntitiesForApplication(applicationId)) {
            if (entity.isDefault()) {
                return Optional.of(entity.toDTO());
            }
        }
        return Optional.empty();
    }

    /**
     * @param appIds application ids (numbers)
     * @return the default baseline id of each application that has one
     */
    @Override
    public Map<Long, Long> getAppIdVsDefaultBaselineId(List<Object> appIds) {
        Map<Long, Long> defaults = new HashMap<>();
        if (appIds == null || appIds.isEmpty()) {
            return defaults;
        }
        List<Long> applicationIds = new ArrayList<>(appIds.size());
        for (Object applicationId : appIds) {
            // Each element must be a Number; an Integer 7 becomes 7L, and a null or non-number
            // element fails here.
            applicationIds.add(((Number) applicationId).longValue());
        }
        TypedQuery<MetricBaselineEntity> query = getEntityManager().createQuery(GET_DEFAULTS_FOR_APPLICATIONS, MetricBaselineEntity.class);
        query.setParameter("applicationIds", applicationIds);
        for (MetricBaselineEntity entity : query.getResultList()) {
            // Applications without a default are absent from the map; if one had two defaults, the
            // row read last would win.
            defaults.put(entity.getApplication().getId(), entity.getId());
        }
        return defaults;
    }

    @Override
    public MetricBaseline createMetricBaseline(MetricBaseline metricBaseline) {
        EntityManager entityManager = getEntityManager();
        MetricBaselineEntity entity = new MetricBaselineEntity();
        fromDTO(entity, metricBaseline, entityManager);
        if (entity.isDefault()) {
            // Clearing before persist keeps the new entity out of the rows clearDefault reads, so
            // its own flag survives; keptId is null because it has no id yet.
            clearDefault(metricBaseline.getApplicationId(), null);
        }
        entityManager.persist(entity);
        return entity.toDTO();
    }

    @Override
    public MetricBaseline updateMetricBaseline(MetricBaseline metricBaseline) {
        EntityManager entityManager = getEntityManager();
        // An unknown id throws IllegalArgumentException; the returned entity is managed, so the
        // copied fields are saved without a persist call.
        MetricBaselineEntity entity = find(metricBaseline.getId(), entityManager);
        fromDTO(entity, metricBaseline, entityManager);
        if (entity.isDefault()) {
            // Keeps this baseline's flag and clears every other default of its application.
            clearDefault(entity.getApplication().getId(), entity.getId());
        }
        return entity.toDTO();
    }

    /**
     * The default baseline of an application cannot be deleted; another one has to be made the
     * default first.
     */
    @Override
    public void deleteMetricBaseline(long metricBaselineId) {
        EntityManager entityManager = getEntityManager();
        // An unknown id fails in find before the default check.
        MetricBaselineEntity entity = find(metricBaselineId, entityManager);
        if (entity.isDefault()) {
            throw new IllegalArgumentException("The default baseline '" + entity.getName() + "' cannot be deleted");
        }
        entityManager.remove(entity);
    }

    @Override
    public String[] getBaselineNamesByAppId(long applicationId) {
        List<MetricBaselineEntity> entities = getEntitiesForApplication(applicationId);
        String[] names = new String[entities.size()];
        for (int i = 0; i < names.length; i++) {
            // Names come in id order, matching getBaselinesByAppId, which uses the same query.
            names[i] = entities.get(i).getName();
        }
        return names;
    }

    @Override
    public MetricBaseline[] getBaselinesByAppId(long applicationId) {
        return AEntity.toDTOs(getEntitiesForApplication(applicationId), MetricBaseline.class);
    }

    @Override
    public MetricBaseline markMetricBaselineAsDefault(long baselineId) {
        MetricBaselineEntity entity = find(baselineId, getEntityManager());
        // Clearing the others before setting the flag leaves this baseline as the only default,
        // even when it already was one.
        clearDefault(entity.getApplication().getId(), entity.getId());
        entity.setDefault(true);
        LOGGER.info("Baseline {} is now the default of application {}", entity.getName(), entity.getApplication().getId());
        return entity.toDTO();
    }

    private void clearDefault(long applicationId, Long keptId) {
        for (MetricBaselineEntity other : getEntitiesForApplication(applicationId)) {
            // A null keptId clears every default; otherwise the baseline with that id is left as
            // it is.
            if (other.isDefault() && (keptId == null || !keptId.equals(other.getId()))) {
                other.setDefault(false);
            }
        }
    }

    private static String describe(MetricBaseline baseline) {
        StringBuilder message = new StringBuilder(baseline.getName()).append(" (");
        MetricBaselineSeasonality seasonality = baseline.getSeasonality();
        // Example: "Nightly", weekly, not fixed, all data gives "Nightly (weekly trend, all
        // data)"; null or NONE reads "no trend", and a fixed window takes precedence over all data
        // and the day count.
        message.append(seasonality == null || seasonality == MetricBaselineSeasonality.NONE
                ? "no trend" : seasonality.name().toLowerCase() + " trend");
        if (baseline.isFixed()) {
            // Fixed start and end are printed to the hour; the minutes always read 00 and the
            // JVM's default time zone applies.
            SimpleDateFormat window = new SimpleDateFormat("MM/dd/yyyy hh:00 a");
            message.append(", ").append(window.format(baseline.getFixedStartTime()))
                    .append(" - ").append(window.format(baseline.getFixedEndTime()));
        } else if (baseline.isAllData()) {
            message.append(", all data");
        } else {
            message.append(", last ").append(baseline.getNumberOfDays()).append(" days");
        }
        return message.append(')').toString();
    }

    /**
     * The part of the baseline that applies at a time: the hour of the day, of the week or of the
     * month; none without seasonality.
     */
    private static SimpleDateFormat getSeasonalityFormat(MetricBaselineSeasonality seasonality) {
        if (seasonality == null) {
            return null;
        }
        switch (seasonality) {
            case DAILY:
                // The 00 is literal text, so only the hour of the time shows.
                return new SimpleDateFormat("hh:00a");
            case WEEKLY:
                return new SimpleDateFormat("EEE hh:00a");
            case MONTHLY:
                return new SimpleDateFormat("dd hh:00a");
            default:
                return null;
        }
    }

    private static void fromDTO(MetricBaselineEntity entity, MetricBaseline dto, EntityManager entityManager) {
        try {
            entity.fromDTO(dto, entityManager);
        } catch (IllegalObjectStateException e) {
            // Turns the checked conversion error into an IllegalArgumentException naming the
            // baseline, so callers see one exception type for bad input.
            throw new IllegalArgumentException("Invalid metric baseline " + dto.getName() + ": " + e.getMessage(), e);
        }
    }

    private List<MetricBaselineEntity> getEntitiesForApplication(long applicationId) {
        TypedQuery<MetricBaselineEntity> query = getEntityManager().createQuery(GET_FOR_APPLICATION, MetricBaselineEntity.class);
        query.setParameter("applicationId", applicationId);
        List<MetricBaselineEntity> entities = query.getResultList();
        // A null result list becomes an empty one so callers can iterate without a check.
        return entities == null ? Collections.emptyList() : entities;
    }

    private MetricBaselineEntity find(long id, EntityManager entityManager) {
        MetricBaselineEntity entity = entityManager.find(MetricBaselineEntity.class, id);
        if (entity == null) {
            // Unlike getBaselineById, writes treat an unknown id as an error.
            throw new IllegalArgumentException("Metric baseline id: " + id + " does not exist");
        }
        return entity;
    }

    private EntityManager getEntityManager() {
        return entityManagerProvider.get();
    }
}
