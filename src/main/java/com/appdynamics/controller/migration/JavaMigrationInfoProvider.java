package com.appdynamics.controller.migration;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.flywaydb.core.api.MigrationVersion;
import org.flywaydb.core.api.migration.MigrationChecksumProvider;
import org.flywaydb.core.api.migration.MigrationInfoProvider;
import org.flywaydb.core.internal.resolver.MigrationInfoHelper;
import org.flywaydb.core.internal.util.ClassUtils;
import org.flywaydb.core.internal.util.Pair;

/**
 * Base interface for java migration scripts
 */
public interface JavaMigrationInfoProvider extends MigrationChecksumProvider, MigrationInfoProvider {

    /**
     * Hash based checksum of the migration script class file
     *
     * @return the checksum value
     */
    @Override
    default Integer getChecksum() {
        try {
            // read the compiled class file of the migration script and hash its bytes
            URL resource = getClass().getClassLoader().getResource(getClass().getName().replace('.', '/') + ".class");
            // Read through the resource URL, so a class in a jar is read as well as one in a directory.
            byte[] data = IOUtils.toByteArray(resource);
            // Any change to the class file bytes changes the checksum, even one that does not
            // change behaviour.
            return Arrays.hashCode(data);
        } catch (IOException e) {
            // The method declares no checked exceptions, so read failures surface unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Extract version number from class name.
     *
     * @return migration version which is extracted from class name (ex. V01_1__MyMigrationScript)
     */
    @Override
    default MigrationVersion getVersion() {

        String shortName = ClassUtils.getShortName(getClass());

        // The first character of the name is the prefix, "__" separates version from description,
        // and there is no suffix. For example, V01_1__MyMigrationScript gives prefix "V", version
        // text "01_1" and description "MyMigrationScript". A leading "R" marks the migration as
        // repeatable.
        Pair<MigrationVersion, String> result = MigrationInfoHelper.extractVersionAndDescription(
                shortName,
                shortName.substring(0, 1),
                "__",
                new String[]{""},
                shortName.startsWith("R")
        );

        return result.getLeft();
    }

    /**
     * Detect if the migration is undo only, i.e. its class name starts with the "U" character.
     *
     * @return true if the migration is "undo" only.
     */
    default boolean isUndo() {
        String shortName = ClassUtils.getShortName(getClass());
        // Only the first character of the short class name decides.
        return shortName.startsWith("U");
    }
}
