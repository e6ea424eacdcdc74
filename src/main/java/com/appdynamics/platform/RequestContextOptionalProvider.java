/*
 * Injectable supplier of an optional request context. When the container holds no context, it
 * yields an absent Optional instead of failing, unlike the checked RequestContextProvider.
 */
package com.appdynamics.platform;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * Optional injectable provider for {@link RequestContext}
 *
 */
public class RequestContextOptionalProvider implements Provider<Optional<RequestContext>> {

    private final Container containerBean;

    @Inject
    RequestContextOptionalProvider(Container containerBean) {
        this.containerBean = containerBean;
    }

    @Override
    public Optional<RequestContext> get() {
        return Optional.fromNullable(containerBean.getRequestContextNullable());
    }
}
