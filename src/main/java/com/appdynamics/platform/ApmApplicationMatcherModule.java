/*
 * Configures Guice so that, for each of four kinds of object (Application, ApplicationEntity,
 * ApplicationComponent, ApplicationComponentNode), an @Apm-annotated Predicate is available that
 * accepts an object only when no registered non-APM matcher accepts it. Each kind gets a
 * Multibinder set of non-APM matchers: database and analytics matchers for applications and
 * application entities, and an analytics matcher alone for components and nodes. The private
 * predicate classes receive that set by injection, keep their own copy, and return false on the
 * first matcher that claims the input. Adding another exclusion needs only one more addBinding
 * line; the predicates pick it up from the injected set.
 */
package com.appdynamics.platform;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.beans.model.Apm;
import com.fenvetra.ee.controller.beans.model.ApplicationComponentManagerBean;
import com.fenvetra.ee.controller.beans.model.ApplicationManagerBean;
import com.fenvetra.ee.controller.beans.model.NonApmApplicationComponentMatcher;
import com.fenvetra.ee.controller.beans.model.NonApmApplicationComponentNodeMatcher;
import com.fenvetra.ee.controller.beans.model.NonApmApplicationEntityMatcher;
import com.fenvetra.ee.controller.beans.model.NonApmApplicationMatcher;
import com.fenvetra.ee.controller.entity.ApplicationEntity;

import java.util.Set;

public class ApmApplicationMatcherModule extends AbstractModule {

    @Override
    protected void configure() {
        // The set binder gathers every NonApmApplicationMatcher bound through it into one
        // injectable Set, and Guice merges bindings made for the same set type in any other
        // installed module.
        Multibinder<NonApmApplicationMatcher> nonApmAppBinder = Multibinder.newSetBinder(binder(),
                NonApmApplicationMatcher.class
        );
        nonApmAppBinder.addBinding().to(ApplicationManagerBean.DbAppMatcher.class);
        nonApmAppBinder.addBinding().to(ApplicationManagerBean.AnalyticsAppMatcher.class);

        // The anonymous TypeLiteral is needed because a generic type like Predicate<Application>
        // has no class literal; consumers must ask for @Apm Predicate<Application> to get this
        // implementation.
        bind(new TypeLiteral<Predicate<Application>>() {}).annotatedWith(Apm.class).to(ApmApplicationMatcher.class);

        Multibinder<NonApmApplicationEntityMatcher> nonApmAppEntityBinder = Multibinder.newSetBinder(binder(),
                NonApmApplicationEntityMatcher.class
        );
        nonApmAppEntityBinder.addBinding().to(ApplicationManagerBean.DbAppEntityMatcher.class);
        nonApmAppEntityBinder.addBinding().to(ApplicationManagerBean.AnalyticsAppEntityMatcher.class);

        bind(new TypeLiteral<Predicate<ApplicationEntity>>() {}).annotatedWith(Apm.class).to(
                ApmApplicationEntityMatcher.class
        );

        Multibinder<NonApmApplicationComponentMatcher> nonApmAppCompBinder = Multibinder.newSetBinder(binder(),
                NonApmApplicationComponentMatcher.class
        );
        // Components and nodes are excluded only by analytics matchers, unlike applications and
        // entities, which also exclude database applications.
        nonApmAppCompBinder.addBinding().to(ApplicationComponentManagerBean.AnalyticsAppCompMatcher.class);

        bind(new TypeLiteral<Predicate<ApplicationComponent>>() {}).annotatedWith(Apm.class).to(
                ApmApplicationComponentMatcher.class
        );

        Multibinder<NonApmApplicationComponentNodeMatcher> nonApmAppCompNodeBinder = Multibinder.newSetBinder(binder(),
                NonApmApplicationComponentNodeMatcher.class
        );
        nonApmAppCompNodeBinder.addBinding().to(ApplicationComponentManagerBean.AnalyticsAppCompNodeMatcher.class);

        bind(new TypeLiteral<Predicate<ApplicationComponentNode>>() {}).annotatedWith(Apm.class).to(
                ApmApplicationComponentNodeMatcher.class
        );
    }

    /**
     * Accepts an application unless a non-APM matcher claims it: with the two matchers bound
     * above, an application matched by the database matcher gives false, one matched by neither
     * gives true, and with an empty set every application is accepted.
     */
    private static class ApmApplicationMatcher implements Predicate<Application> {

        private final Set<NonApmApplicationMatcher> filters;

        @Inject
        public ApmApplicationMatcher(Set<NonApmApplicationMatcher> filters) {
            // ImmutableSet.copyOf keeps an unmodifiable copy, so the loop in apply works on a
            // fixed set.
            this.filters = ImmutableSet.copyOf(filters);
        }

        @Override
        public boolean apply(Application input) {
            // Stops at the first matching filter; filter order decides only how many filters run,
            // never the result.
            for (NonApmApplicationMatcher filter : filters) {
                if (filter.apply(input)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Same rule as the application predicate, applied to application entities with their own
     * matcher set.
     */
    private static class ApmApplicationEntityMatcher implements Predicate<ApplicationEntity> {
        private final Set<NonApmApplicationEntityMatcher> filters;

        @Inject
        public ApmApplicationEntityMatcher(Set<NonApmApplicationEntityMatcher> filters) {
            this.filters = ImmutableSet.copyOf(filters);
        }

        @Override
        public boolean apply(ApplicationEntity input) {
            for (NonApmApplicationEntityMatcher filter : filters) {
                if (filter.apply(input)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Same exclusion rule for application components, using only the matchers bound to the
     * component set.
     */
    private static class ApmApplicationComponentMatcher implements Predicate<ApplicationComponent> {
        private final Set<NonApmApplicationComponentMatcher> filters;

        @Inject
        public ApmApplicationComponentMatcher(Set<NonApmApplicationComponentMatcher> filters) {
            this.filters = ImmutableSet.copyOf(filters);
        }

        @Override
        public boolean apply(ApplicationComponent input) {
            for (NonApmApplicationComponentMatcher filter : filters) {
                if (filter.apply(input)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Same exclusion rule for component nodes; an input that no node matcher claims is treated as
     * APM.
     */
    private static class ApmApplicationComponentNodeMatcher implements Predicate<ApplicationComponentNode> {
        private final Set<NonApmApplicationComponentNodeMatcher> filters;

        @Inject
        public ApmApplicationComponentNodeMatcher(Set<NonApmApplicationComponentNodeMatcher> filters) {
            this.filters = ImmutableSet.copyOf(filters);
        }

        @Override
        public boolean apply(ApplicationComponentNode input) {
            for (NonApmApplicationComponentNodeMatcher filter : filters) {
                if (filter.apply(input)) {
                    return false;
                }
            }
            return true;
        }
    }

}
