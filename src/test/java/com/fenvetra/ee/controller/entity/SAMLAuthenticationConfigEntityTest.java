/*
 * Persists a SAML configuration through Hibernate into a real MySQL-protocol database and reads it
 * back, comparing the PEM certificate loaded from test resources. It rebuilds a scratch schema
 * from the controller's schema script, keeping only the sequence and saml_authentication_config
 * tables, then builds a SessionFactory over that schema with the entity classes mapped alongside
 * the SAML entity. Clearing the session before the read makes the get load the row from the
 * database rather than return the persisted instance.
 */
package com.fenvetra.ee.controller.entity;

import static org.testng.Assert.assertEquals;

import com.appdynamics.platform.dashboard.entity.CustomTimeRangeEntity;
import com.fenvetra.ee.controller.entity.analytics.AnalyticsDataAccessEntity;
import com.fenvetra.ee.controller.entity.analytics.AnalyticsEventAccessFilterEntity;
import com.fenvetra.ee.controller.entity.analytics.AnalyticsSearchFilterEntity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.testng.annotations.Test;

/**
 * A SAML configuration with an ordinary IdP certificate (self-signed RSA 2048, PEM) is persisted by
 * Hibernate in the saml_authentication_config table of the controller's schema, in the MariaDB of
 * the DAO tests, and read back whole.
 */
public class SAMLAuthenticationConfigEntityTest {

    /**
     * Scratch database, dropped and recreated on every run.
     */
    private static final String SCHEMA = "saml_config_test";
    private static final String URL = "jdbc:mysql://localhost:3306/";

    @Test
    public void configWithAnRsa2048IdpCertificateIsStored() throws Exception {
        String schema;
        String certificate;
        // Both resources are read fully into strings and closed before any database work starts.
        try (InputStream in = getClass().getResourceAsStream("/db/controller-schema.sql");
             InputStream cert = getClass().getResourceAsStream("/saml/idp-rsa2048.crt")) {
            schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            certificate = new String(cert.readAllBytes(), StandardCharsets.UTF_8);
        }
        try (Connection connection = DriverManager.getConnection(URL, "controller", "controller");
             Statement statement = connection.createStatement()) {
            // Dropping first keeps a previous run's tables from affecting this one.
            statement.execute("DROP DATABASE IF EXISTS " + SCHEMA);
            statement.execute("CREATE DATABASE " + SCHEMA);
            statement.execute("USE " + SCHEMA);
            // Matching ignores case, and DOTALL lets the lazy .*? run across lines up to the first
            // semicolon, so each match is one whole CREATE TABLE statement for one of the two
            // tables.
            Matcher table = Pattern.compile("(?i)CREATE TABLE (sequence|saml_authentication_config) \\(.*?;", Pattern.DOTALL)
                    .matcher(schema);
            while (table.find()) {
                statement.execute(table.group());
            }
        }
        // Hibernate connects to the scratch schema with the same account used above.
        Configuration configuration = new Configuration()
                .setProperty("hibernate.connection.url", URL + SCHEMA)
                .setProperty("hibernate.connection.username", "controller")
                .setProperty("hibernate.connection.password", "controller")
                .setProperty("hibernate.dialect", "org.hibernate.dialect.MySQL5InnoDBDialect");
        // Each listed entity class is registered with the configuration, so the SessionFactory
        // holds its mapping.
        for (Class<?> entity : new Class<?>[] {SAMLAuthenticationConfigEntity.class, SAMLGroupToAccountRolePairEntity.class,
                AccountRoleEntity.class, AccountEntity.class, PermissionEntity.class, RoleEntity.class, IdentityEntity.class,
                AnalyticsDataAccessEntity.class, AnalyticsEventAccessFilterEntity.class, AnalyticsSearchFilterEntity.class,
                CustomTimeRangeEntity.class, LDAPConfigurationEntity.class, NotificationConfigEntity.class}) {
            configuration.addAnnotatedClass(entity);
        }
        SessionFactory factory = configuration.buildSessionFactory();
        Session session = factory.openSession();
        SAMLAuthenticationConfigEntity config = new SAMLAuthenticationConfigEntity();
        config.setLoginUrl("https://idp.example.com/sso/login");
        config.setIdpCertificate(certificate);

        // The commit writes the row and gives config its id.
        session.beginTransaction();
        session.persist(config);
        session.getTransaction().commit();
        // Clearing detaches config, so the get below has to load it from the table.
        session.clear();

        // The whole certificate text must come back unchanged.
        assertEquals(((SAMLAuthenticationConfigEntity) session.get(SAMLAuthenticationConfigEntity.class, config.getId())).getIdpCertificate(),
                certificate);
        factory.close();
    }
}
