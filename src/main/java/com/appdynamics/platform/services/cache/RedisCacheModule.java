package com.appdynamics.platform.services.cache;

import com.appdynamics.platform.services.cache.redis.JedisCacheStore;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import redis.clients.jedis.JedisPool;

/**
 * Binds the shared CacheStore to a Redis server. The server is given by the system properties
 * redis.host and redis.port (this machine, port 6379, when unset). Connections are opened on
 * first use, so the injector is built whether or not the server is running; until it answers,
 * the store's ruok() is not "iamok" and the caches stay in local memory.
 */
public class RedisCacheModule extends AbstractModule {

    static final String HOST_PROPERTY = "redis.host";
    static final String PORT_PROPERTY = "redis.port";
    static final String DEFAULT_HOST = "localhost";
    static final int DEFAULT_PORT = 6379;

    @Override
    protected void configure() {
        bind(CacheStore.class).to(JedisCacheStore.class);
    }

    @Provides
    @Singleton
    JedisCacheStore provideCacheStore() {
        String host = System.getProperty(HOST_PROPERTY, DEFAULT_HOST);
        int port = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
        return new JedisCacheStore("Redis " + host + ":" + port, new JedisPool(host, port));
    }
}
