/*
 * Spring configuration that, for a given ControllerClient, builds an HTTP invoker proxy for
 * ControllerAutomationService. The endpoint URL comes from the client's SSL flag, host and port.
 * Each request goes through an executor that adds an HTTP Basic Authorization header built from
 * the client's user, account and password.
 */
package com.appdynamics.controllercommander.proxy;

import com.appdynamics.controllercommander.api.ControllerAutomationService;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;
import org.springframework.remoting.httpinvoker.HttpInvokerRequestExecutor;
import org.springframework.remoting.httpinvoker.SimpleHttpInvokerRequestExecutor;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.crypto.codec.Base64;

@Configuration
public class SpringConfiguration {

    /**
     * Creates a HTTP Invoker request executor that sets the correct authentication header prior to
     * serialization.
     */
    private HttpInvokerRequestExecutor getHttpInvokerRequestExecutor(ControllerClient controllerClient) {
        // The login name is user@account; for example, user "admin" and account "customer1" give
        // "admin@customer1".
        String userName = controllerClient.getControllerUser() + "@" + controllerClient.getControllerAccount();
        String password = controllerClient.getControllerPassword();
        Authentication authentication = new UsernamePasswordAuthenticationToken(userName, password);
        return new AuthenticationHttpInvokerRequestExecutor(authentication);
    }


    /**
     * Prototype scope creates a new factory bean on each lookup, so each ControllerClient gets its
     * own URL and credentials rather than sharing the first one built.
     */
    @Scope("prototype")
    @Bean
    public FactoryBean<ControllerAutomationService> automationService(ControllerClient controllerClient) {
        String controllerSpringUrl = (controllerClient.isControllerSslEnabled() ? "https://" : "http://") + controllerClient.getControllerHost() + ":" + controllerClient.getControllerPort() +
                "/controller-commander/automation/AutomationService-httpinvoker";

        HttpInvokerProxyFactoryBean httpInvokerProxyFactoryBean = new HttpInvokerProxyFactoryBean();
        httpInvokerProxyFactoryBean.setServiceUrl(controllerSpringUrl);
        httpInvokerProxyFactoryBean.setServiceInterface(ControllerAutomationService.class);
        httpInvokerProxyFactoryBean.setHttpInvokerRequestExecutor(
                this.getHttpInvokerRequestExecutor(controllerClient));
        // HttpInvokerProxyFactoryBean implements FactoryBean<Object>, so it is cast through the
        // raw FactoryBean type to fit the declared generic return type.
        return (FactoryBean) httpInvokerProxyFactoryBean;
    }

    private static final class AuthenticationHttpInvokerRequestExecutor extends SimpleHttpInvokerRequestExecutor {
        private final Authentication authentication;

        AuthenticationHttpInvokerRequestExecutor(Authentication authentication) {
            this.authentication = authentication;
            // Runs only when assertions are enabled; otherwise a null authentication is not caught
            // here.
            assert this.authentication != null;
        }

        @Override
        protected void prepareConnection(HttpURLConnection con, int contentLength) throws IOException {
            // The superclass sets up the connection first, and the header is then added on top of
            // that.
            super.prepareConnection(con, contentLength);
            // The header is set only when both name and credentials are present; otherwise the
            // request goes out without Authorization. The name:credentials text is encoded with
            // the platform default charset from getBytes().
            if (authentication.getName() != null && authentication.getCredentials() != null) {
                String base64 = authentication.getName() + ":" + authentication.getCredentials().toString();
                con.setRequestProperty("Authorization", "Basic " + new String(Base64.encode(base64.getBytes())));
            }
        }
    }
}
