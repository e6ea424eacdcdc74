/*
 * Guice module that binds one singleton Jackson ObjectMapper with Guava type support plus any
 * extra Jackson modules it is given. Builder wraps each custom serializer or deserializer in its
 * own SimpleModule and passes the list to the all-args constructor. buildObjectMapper makes a
 * fresh injector just to get a mapper with no extra modules.
 */
package com.appdynamics.voltron.serialization;

import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fasterxml.jackson.module.guice.ObjectMapperModule;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Singleton;

import java.beans.ConstructorProperties;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor(onConstructor=@__(@ConstructorProperties("modules")))
public class SimDtoSerializationModule extends AbstractModule {
    private final List<Module> modules;

    // With no modules, only GuavaModule is registered in configure.
    public SimDtoSerializationModule() {
        modules = Collections.emptyList();
    }

    @Override
    protected void configure() {
        ObjectMapperModule omm = new ObjectMapperModule();
        omm.registerModule(new GuavaModule());
        // A null list from the all-args constructor is skipped instead of causing a
        // NullPointerException.
        if (modules != null) {
            for (Module m : modules) {
                omm.registerModule(m);
            }
        }
        // Scoping it as a singleton makes the injector hand out one shared ObjectMapper.
        install(omm.in(Singleton.class));
    }

    public static ObjectMapper buildObjectMapper() {
        // A new injector is created on each call, so each call returns a separate mapper.
        return Guice.createInjector(new SimDtoSerializationModule()).getInstance(ObjectMapper.class);
    }

    public static class Builder {
        @NonNull
        private final List<Module> moduleList = new LinkedList<>();

        public <T> Builder registerDeserializer(Class<T> clazz, JsonDeserializer<T> deserializer) {
            // Each registration adds its own SimpleModule, so registering two types adds two
            // modules to the list.
            SimpleModule customModule = new SimpleModule();
            customModule.addDeserializer(clazz, deserializer);
            moduleList.add(customModule);
            return this;
        }

        public <T> Builder registerSerializer(Class<T> clazz, JsonSerializer<T> serializer) {
            SimpleModule customModule = new SimpleModule();
            customModule.addSerializer(clazz, serializer);
            moduleList.add(customModule);
            return this;
        }

        public SimDtoSerializationModule build() {
            return new SimDtoSerializationModule(moduleList);
        }
    }
}
