#!/usr/bin/env bash
# The database of the DAO tests: MariaDB on 127.0.0.1:3306 with the user controller/controller, and the
# schemas of the metadata services (mds_topology, mds_auth, mds_config) and of the entity-store tests
# (entitystore_test), made anew and migrated by the code's own migrator. Run as root, from the checkout's root.
set -euo pipefail
if ! command -v mariadbd >/dev/null; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server mariadb-client
fi
if ! mysqladmin -uroot ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  [ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql --datadir=/var/lib/mysql --lower-case-table-names=1 >/dev/null
  # as start/start.sh starts it
  (mysqld_safe --user=mysql --bind-address=127.0.0.1 --local-infile=1 --lower-case-table-names=1 >/tmp/test-mariadb.log 2>&1 &)
  for _ in $(seq 1 60); do mysqladmin -uroot ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -uroot <<'SQL'
CREATE USER IF NOT EXISTS 'controller'@'localhost' IDENTIFIED BY 'controller';
CREATE USER IF NOT EXISTS 'controller'@'127.0.0.1' IDENTIFIED BY 'controller';
GRANT ALL ON *.* TO 'controller'@'localhost';
GRANT ALL ON *.* TO 'controller'@'127.0.0.1';
DROP DATABASE IF EXISTS mds_topology; CREATE DATABASE mds_topology;
DROP DATABASE IF EXISTS mds_auth; CREATE DATABASE mds_auth;
DROP DATABASE IF EXISTS mds_config; CREATE DATABASE mds_config;
DROP DATABASE IF EXISTS entitystore_test; CREATE DATABASE entitystore_test;
SQL
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-cp.txt
classpath="target/test-classes:target/classes:$(cat target/test-cp.txt)"
migrator=com.appdynamics.platform.services.entitystore.jdbi.upgrade.JdbiModuleMigrator
while read -r upgrade schema; do
  java -cp "$classpath" "$migrator" "$upgrade" UPGRADE "$schema" controller controller jdbc:mysql://localhost:3306 0
done <<'UPGRADES'
com.appdynamics.modules.apm.topology.impl.jdbi.upgrade.JdbiTopologyUpgrade mds_topology
com.appdynamics.platform.services.auth.impl.jdbi.upgrade.JdbiAuthUpgrade mds_auth
com.appdynamics.platform.services.configuration.impl.jdbi.upgrade.JdbiConfigurationUpgrade mds_config
com.appdynamics.platform.services.entitystore.jdbi.upgrade.TestModuleUpgrade entitystore_test
UPGRADES
