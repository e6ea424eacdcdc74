/*
 * Carries one migration-state update: a module name, an optional entity type and a completed flag.
 * Instances are made by the builder, whose setters return the builder for chaining and whose build
 * copies the three values into the private constructor; afterwards the object offers only getters.
 */
package com.appdynamics.platform.services.entitysearch.api;

/**
 * Migration state of the entities of one module (and entity type) into the search index.
 */
public class MigrationUpdateConfig {

    private String moduleName;
    /**
     * Null means the update covers every entity type of the module, which is how the migration
     * resource reads it.
     */
    private String entityType;
    private boolean completed;

    public MigrationUpdateConfig() {
    }

    private MigrationUpdateConfig(MigrationUpdateConfigBuilder builder) {
        this.moduleName = builder.moduleName;
        this.entityType = builder.entityType;
        this.completed = builder.completed;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getEntityType() {
        return entityType;
    }

    public boolean isCompleted() {
        return completed;
    }

    public static class MigrationUpdateConfigBuilder {
        private String moduleName;
        private String entityType;
        /**
         * Stays false unless setCompleted is called, so a builder used without it reports an
         * incomplete migration.
         */
        private boolean completed;

        public MigrationUpdateConfigBuilder setModuleName(String moduleName) {
            this.moduleName = moduleName;
            return this;
        }

        public MigrationUpdateConfigBuilder setEntityType(String entityType) {
            this.entityType = entityType;
            return this;
        }

        public MigrationUpdateConfigBuilder setCompleted(boolean completed) {
            this.completed = completed;
            return this;
        }

        public MigrationUpdateConfig build() {
            return new MigrationUpdateConfig(this);
        }
    }
}
