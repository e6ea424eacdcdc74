package com.appdynamics.voltron.rest.client.ssl;

import com.appdynamics.voltron.rest.client.VoltronFeign;
import com.google.common.base.Optional;
import com.google.inject.Key;
import com.google.inject.PrivateModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.binder.LinkedBindingBuilder;

import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;

import lombok.NonNull;

/**
 * A private module that exposes HostnameVerifier and SSLContext objects
 * that are suitable for SSL communication using Feign.
 * <p>
 * Extending modules can override the configure methods to easily customize
 * SSL communication as needed.  As an input to any methods below,
 * {@link LinkedBindingBuilder} is provided as a convenience (i.e. it allows
 * something like .toInstance(..) to be called).
 */
public class FeignSslClientModule extends PrivateModule {

    private final Key<Optional<HostnameVerifier>> hostnameVerifierKey;
    private final Key<Optional<SSLContext>> sslContextKey;

    public FeignSslClientModule(Key<Optional<HostnameVerifier>> hostnameVerifierKey,
                                Key<Optional<SSLContext>> sslContextKey) {
        this.hostnameVerifierKey = hostnameVerifierKey;
        this.sslContextKey = sslContextKey;
    }

    @Override
    public final void configure() {
        bind(HostnameVerifier.class).annotatedWith(VoltronFeignSsl.class)
                .toProvider(HostnameVerifierProvider.class)
                .in(Scopes.SINGLETON);

        bind(SSLContext.class).annotatedWith(VoltronFeignSsl.class)
                .toProvider(SslContextProvider.class)
                .in(Scopes.SINGLETON);

        configureTrustManager(); // configure trust management
        configureKeyManager(); // configure key management
        configureSslProtocol(bind(String.class).annotatedWith(SslProtocol.class)); // configure ssl protocol

        bind(hostnameVerifierKey).to(Key.get(new TypeLiteral<Optional<HostnameVerifier>>() {}, VoltronFeignSsl.class));
        bind(sslContextKey).to(Key.get(new TypeLiteral<Optional<SSLContext>>() {}, VoltronFeignSsl.class));
        expose(hostnameVerifierKey);
        expose(sslContextKey);
    }

    /**
     * Wraps the provided SSLContext in an Optional.
     */
    @Provides
    @VoltronFeignSsl
    private Optional<SSLContext> provideSslContext(@VoltronFeignSsl SSLContext sslContext) {
        return Optional.of(sslContext);
    }

    /**
     * Similar to provideSslContext
     */
    @Provides
    @VoltronFeignSsl
    private Optional<HostnameVerifier> provideHostnameVerifier(@VoltronFeignSsl HostnameVerifier hostnameVerifier) {
        return Optional.of(hostnameVerifier);
    }

    /*
        Provide bindings for TrustStore configurations
     */

    protected void configureTrustStorePath(LinkedBindingBuilder<Optional<String>> bind) {
        bind.toInstance(Optional.<String>absent());
    }

    protected void configureTrustStorePassword(LinkedBindingBuilder<Optional<String>> bind) {
        bind.toInstance(Optional.<String>absent());
    }

    /*
        Provide bindings for KeyStore configurations
     */

    protected void configureKeyStorePath(LinkedBindingBuilder<Optional<String>> bind) {
        bind.toInstance(Optional.<String>absent());
    }

    protected void configureKeyStorePassword(LinkedBindingBuilder<Optional<String>> bind) {
        bind.toInstance(Optional.<String>absent());
    }

    protected void configureKeyStorePrivateKeyPassword(LinkedBindingBuilder<Optional<String>> bind) {
        bind.toInstance(Optional.<String>absent());
    }

    /**
     * The KeyManagerFactory used to create the key managers.
     */
    protected void configureKeyManagerFactory(LinkedBindingBuilder<KeyManagerFactory> bind) {
        bind.toProvider(DefaultKeyManagerFactoryProvider.class);
    }

    /**
     * Whether client authentication is performed with the local client certificate (asserting the identity of this client
     * to the server) or not.
     */
    protected void configureClientAuthenticationEnabled(LinkedBindingBuilder<Boolean> bind) {
        bind.toInstance(Boolean.FALSE);
    }

    /**
     * Required only when client authentication is enabled (see {@link #configureClientAuthenticationEnabled(LinkedBindingBuilder)}).
     * Specifies the alias of the key to pick for client authentication.
     *
     * If you do not specify this, and a key store contains many client keys for client authentication,
     * then it is entirely up to the Java runtime library to select one which matches the indicated key type.
     * That selection is not specifically tied to any particular key.
     *
     * If you do specify a key alias, then the selection logic will select any key that matches to that alias, provided it matches key type.
     */

    protected void configureKeyStoreAlias(LinkedBindingBuilder<Optional<String>> bind) {
        bind.toInstance(Optional.<String>absent());
    }

    /**
     * Configure whether rigorous SSL certificate validation is enforced in the client.
     */
    protected void configureFullChainValidationEnabled(LinkedBindingBuilder<Boolean> bind) {
        bind.toInstance(true);
    }

    /**
     * Configure the SSL protocol to use for HTTPS communication.
     * See {@link javax.net.ssl.SSLContext#getInstance(String)} for more detail.
     */
    protected void configureSslProtocol(LinkedBindingBuilder<String> bind) { bind.toInstance("TLSv1.2"); }

    /**
     * Implementation method for configuring TrustManager
     */
    private void configureTrustManager() {
        bind(TrustManager.class).annotatedWith(VoltronFeignSsl.class).to(FlexibleX509TrustManager.class).in(Scopes.SINGLETON);

        configureFullChainValidationEnabled(bind(Boolean.class).annotatedWith(FullChainValidation.class));
        configureTrustStorePath(bind(new TypeLiteral<Optional<String>>(){}).annotatedWith(TrustStorePath.class));
        configureTrustStorePassword(bind(new TypeLiteral<Optional<String>>(){}).annotatedWith(TrustStorePassword.class));
    }


    /**
     * Implementation method for configuring KeyManager
     */
    private void configureKeyManager() {
        configureKeyManagerFactory(bind(KeyManagerFactory.class).annotatedWith(FeignKeyStore.class));
        bind(X509KeyManager.class).annotatedWith(VoltronFeign.class).toProvider(FlexibleX509KeyManagerProvider.class).in(Scopes.SINGLETON);
        bind(KeyManager.class).annotatedWith(VoltronFeignSsl.class).to(FlexibleX509KeyManager.class).in(Scopes.SINGLETON);

        configureClientAuthenticationEnabled(bind(new TypeLiteral<Boolean>(){}).annotatedWith(ClientAuthentication.class));
        configureKeyStorePath(bind(new TypeLiteral<Optional<String>>(){}).annotatedWith(KeyStorePath.class));
        configureKeyStorePassword(bind(new TypeLiteral<Optional<String>>(){}).annotatedWith(KeyStorePassword.class));
        configureKeyStorePrivateKeyPassword(bind(new TypeLiteral<Optional<String>>(){}).annotatedWith(KeyStorePrivateKeyPassword.class));
        configureKeyStoreAlias(bind(new TypeLiteral<Optional<String>>(){}).annotatedWith(ClientKeyAlias.class));
    }

    @Provides @FeignTrustStore @Singleton
    KeyStoreLoader provideKeyStoreLoaderForTrustStore(@TrustStorePath @NonNull Optional<String> keyStorePath, @TrustStorePassword @NonNull Optional<String> keyStorePassword) {
        return new KeyStoreLoader(keyStorePath, keyStorePassword);
    }

    @Provides @FeignTrustStore @Singleton
    Optional<KeyStore> provideTrustStore(@FeignTrustStore @NonNull KeyStoreLoader keyStoreLoader) {
        return keyStoreLoader.read();
    }

    @Provides @FeignKeyStore @Singleton
    KeyStoreLoader provideKeyStoreLoaderForKeyStore(@KeyStorePath @NonNull Optional<String> keyStorePath, @KeyStorePassword @NonNull Optional<String> keyStorePassword) {
        return new KeyStoreLoader(keyStorePath, keyStorePassword);
    }

    @Provides @FeignKeyStore @Singleton
    Optional<KeyStore> provideKeyStore(@FeignKeyStore @NonNull KeyStoreLoader keyStoreLoader) {
        return keyStoreLoader.read();
    }
}
