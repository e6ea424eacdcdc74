#!/usr/bin/env bash
# Starts the controller on this machine: builds target/controller.ear, installs MariaDB from Debian's
# packages where it is missing and starts it (local_infile=ON, 127.0.0.1 only), creates the database
# "controller" and its user and loads the schema, takes Payara Server 5.2022.5 from Maven Central,
# creates its domain (JDBC pool and resource jdbc/controller_ds, realm controller_realm), starts it,
# starts the stand-ins of the events and reports services (stubs/) and deploys the EAR as the application
# "controller". Run again to redeploy; start/stop.sh stops it.
set -euo pipefail

ROOT="$(cd "$(dirname "$0")/.." && pwd)"

# ---- settings (each can be set in the environment) ----
CONTROLLER_PORT="${CONTROLLER_PORT:-8090}"                      # HTTP port of the controller (the clients' default)
CONTROLLER_ADMIN_PORT="${CONTROLLER_ADMIN_PORT:-4848}"          # Payara admin port
CONTROLLER_SERVER_DIR="${CONTROLLER_SERVER_DIR:-$HOME/controller-server}"  # Payara and its domain go here
CONTROLLER_HEAP="${CONTROLLER_HEAP:-2g}"                        # -Xmx of the server
CONTROLLER_DB_PORT="${CONTROLLER_DB_PORT:-3306}"                # MariaDB port (127.0.0.1)
CONTROLLER_DB_USER="${CONTROLLER_DB_USER:-controller}"
CONTROLLER_DB_PASSWORD="${CONTROLLER_DB_PASSWORD:-controller}"
CONTROLLER_SKIP_BUILD="${CONTROLLER_SKIP_BUILD:-}"              # non-empty: deploy the target/controller.ear there is
DB_NAME=controller                                              # the code's SQL names this schema
PAYARA_VERSION=5.2022.5
CONNECTOR_J=com.mysql:mysql-connector-j:8.0.33
DEPENDENCY_PLUGIN=org.apache.maven.plugins:maven-dependency-plugin:3.6.1
DOMAIN=controller
# ---------------------------------------------------------

SCHEMA_SQL="$ROOT/src/main/resources/db/controller-schema.sql"
DATA_SQL="$ROOT/src/main/resources/db/controller-data.sql"
EAR="$ROOT/target/controller.ear"
PAYARA_HOME="$CONTROLLER_SERVER_DIR/payara5"
DOMAIN_DIR="$CONTROLLER_SERVER_DIR/domains/$DOMAIN"
MARIADB_SOCKET=/run/mysqld/mysqld.sock
MARIADB_LOG="$CONTROLLER_SERVER_DIR/mariadb.log"
SUDO=""
[ "$(id -u)" = 0 ] || SUDO=sudo

log() { echo "[start] $*"; }
apt_install() {
  $SUDO apt-get update -q
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q "$@"
}

# ---- tools ----
if ! command -v mvn >/dev/null || ! command -v javac >/dev/null; then
  log "installing Maven and JDK 17"
  apt_install maven openjdk-17-jdk-headless
fi
if ! command -v mariadbd >/dev/null && ! command -v mysqld >/dev/null; then
  log "installing MariaDB"
  apt_install mariadb-server mariadb-client
fi
command -v mysql >/dev/null || apt_install mariadb-client
mkdir -p "$CONTROLLER_SERVER_DIR"

# ---- build ----
if [ -z "$CONTROLLER_SKIP_BUILD" ] || [ ! -f "$EAR" ]; then
  log "building $EAR"
  (cd "$ROOT" && mvn -B -q -DskipTests package)
fi

# ---- MariaDB ----
db_root() { $SUDO mysql --socket="$MARIADB_SOCKET" -uroot "$@"; }
if ! $SUDO mysqladmin --socket="$MARIADB_SOCKET" -uroot ping >/dev/null 2>&1; then
  log "starting MariaDB on 127.0.0.1:$CONTROLLER_DB_PORT"
  $SUDO mkdir -p /run/mysqld
  $SUDO chown mysql:mysql /run/mysqld
  if [ ! -d /var/lib/mysql/mysql ]; then
    $SUDO mariadb-install-db --user=mysql --datadir=/var/lib/mysql --lower-case-table-names=1 >/dev/null
  fi
  # the code's SQL names some tables in capitals (EVENTDATA_min, METRIC): names are case-insensitive
  $SUDO nohup mysqld_safe --user=mysql --bind-address=127.0.0.1 --port="$CONTROLLER_DB_PORT" \
    --socket="$MARIADB_SOCKET" --local-infile=1 --lower-case-table-names=1 >"$MARIADB_LOG" 2>&1 &
  for _ in $(seq 1 60); do
    $SUDO mysqladmin --socket="$MARIADB_SOCKET" -uroot ping >/dev/null 2>&1 && break
    sleep 1
  done
  $SUDO mysqladmin --socket="$MARIADB_SOCKET" -uroot ping >/dev/null
fi
# the code runs LOAD DATA LOCAL INFILE
db_root -e "SET GLOBAL local_infile = 1"
log "database $DB_NAME and user $CONTROLLER_DB_USER"
db_root <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB_NAME\`;
CREATE USER IF NOT EXISTS '$CONTROLLER_DB_USER'@'localhost' IDENTIFIED BY '$CONTROLLER_DB_PASSWORD';
CREATE USER IF NOT EXISTS '$CONTROLLER_DB_USER'@'127.0.0.1' IDENTIFIED BY '$CONTROLLER_DB_PASSWORD';
ALTER USER '$CONTROLLER_DB_USER'@'localhost' IDENTIFIED BY '$CONTROLLER_DB_PASSWORD';
ALTER USER '$CONTROLLER_DB_USER'@'127.0.0.1' IDENTIFIED BY '$CONTROLLER_DB_PASSWORD';
GRANT ALL PRIVILEGES ON *.* TO '$CONTROLLER_DB_USER'@'localhost';
GRANT ALL PRIVILEGES ON *.* TO '$CONTROLLER_DB_USER'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
# the schema and the rows the start reads, once, into an empty database
TABLES=$(db_root -N -e "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = '$DB_NAME'")
if [ "$TABLES" = 0 ]; then
  for f in "$SCHEMA_SQL" "$DATA_SQL"; do
    if [ -f "$f" ]; then
      log "loading $(basename "$f")"
      db_root --local-infile=1 "$DB_NAME" <"$f"
    else
      log "no $(basename "$f") yet: $DB_NAME stays without it"
    fi
  done
elif [ -f "$SCHEMA_SQL" ]; then
  # tables the schema gained since the database was loaded: each statement made to skip what exists
  log "$DB_NAME already has $TABLES tables: adding what $(basename "$SCHEMA_SQL") has beyond them"
  sed -E 's/^([[:space:]]*)(create|CREATE)[[:space:]]+(table|TABLE)[[:space:]]+/\1CREATE TABLE IF NOT EXISTS /
    s/\b(ADD|add)[[:space:]]+(INDEX|index)[[:space:]]+/ADD INDEX IF NOT EXISTS /g
    s/\b(ADD|add)[[:space:]]+(COLUMN|column)[[:space:]]+/ADD COLUMN IF NOT EXISTS /g
    s/^(CREATE|create)[[:space:]]+(VIEW|view)[[:space:]]+/CREATE OR REPLACE VIEW /' "$SCHEMA_SQL" |
    db_root "$DB_NAME" 2>&1 | { grep -v '^Note' || true; }
fi

# ---- Payara ----
if [ ! -f "$PAYARA_HOME/bin/asadmin" ]; then
  log "taking Payara Server $PAYARA_VERSION from Maven Central"
  (cd "$CONTROLLER_SERVER_DIR" && mvn -B -q "$DEPENDENCY_PLUGIN:unpack" \
    -Dartifact="fish.payara.distributions:payara:$PAYARA_VERSION:zip" -DoutputDirectory="$CONTROLLER_SERVER_DIR")
  chmod +x "$PAYARA_HOME"/bin/* "$PAYARA_HOME"/glassfish/bin/*
fi
asadmin() { "$PAYARA_HOME/bin/asadmin" --interactive=false --port "$CONTROLLER_ADMIN_PORT" "$@"; }

# The realm controller_realm and its login module are loaded by the server, not by the application:
# they and the classes they use (found with jdeps in the built classes) go into the domain's lib as
# controller-realm.jar, with slf4j (logging to the server log) that those classes call. The
# application, whose class loader asks the server's first, then shares these classes with the realm.
realm_jar() {
  jdeps -verbose:class -filter:none "$ROOT/target/classes" 2>/dev/null |
  python3 -c '
import sys, os, re, zipfile, collections
classes, out = sys.argv[1:]
deps = collections.defaultdict(set)
for line in sys.stdin:
    m = re.match(r"\s+(\S+)\s+->\s+(\S+)", line)
    if m:
        deps[m.group(1)].add(m.group(2))
todo = ["com.fenvetra.ee.controller.auth.AuthRealm", "com.fenvetra.ee.controller.auth.AuthLoginModule"]
seen = set()
while todo:
    c = todo.pop()
    if c in seen or not os.path.isfile(os.path.join(classes, c.replace(".", "/") + ".class")):
        continue
    seen.add(c)
    todo.extend(deps.get(c, ()))
with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as z:
    for c in sorted(seen):
        f = c.replace(".", "/") + ".class"
        z.write(os.path.join(classes, f), f)
print(len(seen), "classes")
' "$ROOT/target/classes" "$DOMAIN_DIR/lib/controller-realm.jar"
}

if [ ! -d "$DOMAIN_DIR" ]; then
  log "creating domain $DOMAIN (HTTP 127.0.0.1:$CONTROLLER_PORT, admin 127.0.0.1:$CONTROLLER_ADMIN_PORT)"
  "$PAYARA_HOME/bin/asadmin" --interactive=false create-domain --nopassword=true \
    --domaindir "$CONTROLLER_SERVER_DIR/domains" --adminport "$CONTROLLER_ADMIN_PORT" \
    --instanceport "$CONTROLLER_PORT" "$DOMAIN" >/dev/null
  for a in "$CONNECTOR_J" org.slf4j:slf4j-api:1.7.36 org.slf4j:slf4j-jdk14:1.7.36; do
    (cd "$CONTROLLER_SERVER_DIR" && mvn -B -q "$DEPENDENCY_PLUGIN:copy" -Dartifact="$a" \
      -DoutputDirectory="$DOMAIN_DIR/lib")
  done
  NEW_DOMAIN=1
else
  NEW_DOMAIN=
fi
# the JAAS context of the realm, named as the code logs in (UserLoginContext: new LoginContext("controller_realm"))
if ! grep -q '^controller_realm {' "$DOMAIN_DIR/config/login.conf"; then
  cat >>"$DOMAIN_DIR/config/login.conf" <<'EOF'

controller_realm {
	com.fenvetra.ee.controller.auth.AuthLoginModule required;
};
EOF
fi
# the realm's classes, fresh from this build
log "realm classes into $DOMAIN_DIR/lib/controller-realm.jar: $(realm_jar)"

if asadmin list-domains --domaindir "$CONTROLLER_SERVER_DIR/domains" 2>/dev/null | grep "^$DOMAIN running" >/dev/null; then
  # the running application goes first: redeployed over one that the restart loads again, the web
  # module can be refused as already loaded
  asadmin undeploy controller >/dev/null 2>&1 || true
  log "restarting domain $DOMAIN"
  asadmin restart-domain --domaindir "$CONTROLLER_SERVER_DIR/domains" "$DOMAIN" >/dev/null
else
  log "starting domain $DOMAIN"
  asadmin start-domain --domaindir "$CONTROLLER_SERVER_DIR/domains" "$DOMAIN" >/dev/null
fi

if [ -n "$NEW_DOMAIN" ]; then
  log "configuring domain $DOMAIN"
  L=configs.config.server-config.network-config.network-listeners.network-listener
  asadmin set "$L.http-listener-1.address=127.0.0.1" "$L.http-listener-2.address=127.0.0.1" \
    "$L.admin-listener.address=127.0.0.1" >/dev/null
  O=configs.config.server-config.iiop-service.iiop-listener
  asadmin set "$O.orb-listener-1.address=127.0.0.1" "$O.SSL.address=127.0.0.1" \
    "$O.SSL_MUTUALAUTH.address=127.0.0.1" >/dev/null
  # no clustering, no JMS broker and no JMX connector (the controller uses none of them; asadmin
  # talks to the admin listener): nothing else listens
  asadmin set-hazelcast-configuration --enabled=false --dynamic=true >/dev/null
  asadmin set configs.config.server-config.jms-service.type=DISABLED \
    configs.config.server-config.admin-service.jmx-connector.system.enabled=false >/dev/null
  asadmin delete-jvm-options -Xmx512m >/dev/null
  asadmin create-jvm-options "-Xmx$CONTROLLER_HEAP" >/dev/null
  # web.xml names @EJB references whose beans are not built yet by the JNDI name they will have: the
  # server is not to refuse the deploy because that name does not resolve yet
  asadmin create-jvm-options -Ddeployment.resource.validation=false >/dev/null
  asadmin create-jdbc-connection-pool --datasourceclassname com.mysql.cj.jdbc.MysqlDataSource \
    --restype javax.sql.DataSource --steadypoolsize 2 --maxpoolsize 64 \
    --property "user=$CONTROLLER_DB_USER:password=$CONTROLLER_DB_PASSWORD:serverName=127.0.0.1:portNumber=$CONTROLLER_DB_PORT:databaseName=$DB_NAME:useSSL=false:allowPublicKeyRetrieval=true:allowLoadLocalInfile=true:characterEncoding=UTF-8" \
    controller_pool >/dev/null
  asadmin create-jdbc-resource --connectionpoolid controller_pool jdbc/controller_ds >/dev/null
  asadmin create-auth-realm --classname com.fenvetra.ee.controller.auth.AuthRealm \
    --property jaas-context=controller_realm controller_realm >/dev/null
  log "restarting domain $DOMAIN"
  asadmin restart-domain --domaindir "$CONTROLLER_SERVER_DIR/domains" "$DOMAIN" >/dev/null
fi
asadmin ping-connection-pool controller_pool >/dev/null

# The stand-ins of stubs/ run from the EAR's classes unpacked below: the running ones stop first.
STANDINS_DIR="$CONTROLLER_SERVER_DIR/standins"
mkdir -p "$STANDINS_DIR"
for pid in "$STANDINS_DIR"/*.pid; do
  [ -f "$pid" ] && { kill "$(cat "$pid")" 2>/dev/null || true; rm -f "$pid"; }
done

# The schemas of the metadata services (mds_topology, mds_auth, mds_config), made or brought up to date
# by the code's own migrator (Liquibase changelogs mds_*_migrations.xml), run from the built EAR.
log "metadata service schemas"
MIGRATOR_DIR="$CONTROLLER_SERVER_DIR/migrator"
rm -rf "$MIGRATOR_DIR" && mkdir -p "$MIGRATOR_DIR"
(cd "$MIGRATOR_DIR" && jar xf "$EAR" && jar xf controller-beans.war WEB-INF/lib/controller-classes.jar)
MIGRATOR_CP="$MIGRATOR_DIR/WEB-INF/lib/controller-classes.jar:$MIGRATOR_DIR/lib/*"
while read -r upgrade schema; do
  db_root -e "CREATE DATABASE IF NOT EXISTS \`$schema\`" </dev/null
  java -cp "$MIGRATOR_CP" com.appdynamics.platform.services.entitystore.jdbi.upgrade.JdbiModuleMigrator \
    "$upgrade" UPGRADE "$schema" "$CONTROLLER_DB_USER" "$CONTROLLER_DB_PASSWORD" \
    "jdbc:mysql://127.0.0.1:$CONTROLLER_DB_PORT" 0 </dev/null >"$MIGRATOR_DIR/$schema.log" 2>&1 ||
    { cat "$MIGRATOR_DIR/$schema.log"; exit 1; }
done <<'UPGRADES'
com.appdynamics.modules.apm.topology.impl.jdbi.upgrade.JdbiTopologyUpgrade mds_topology
com.appdynamics.platform.services.auth.impl.jdbi.upgrade.JdbiAuthUpgrade mds_auth
com.appdynamics.platform.services.configuration.impl.jdbi.upgrade.JdbiConfigurationUpgrade mds_config
UPGRADES

# The stand-ins of the analytics events service and of the reports service (stubs/), each at the address
# the controller's setting names when that is on this machine; their logs and the reports kept go to
# $STANDINS_DIR.
setting() { db_root -N -e "SELECT value FROM \`$DB_NAME\`.global_configuration_cluster WHERE name = '$1'" </dev/null; }
standin() {  # name, address, main class, further arguments
  local name=$1 url=$2 class=$3; shift 3
  case "$url" in
    http://localhost:*|http://127.0.0.1:*) ;;
    *) log "$name: '$url' is not an address on this machine, no stand-in"; return ;;
  esac
  nohup java -cp "$MIGRATOR_CP" "$class" "$url" "$@" >"$STANDINS_DIR/$name.log" 2>&1 </dev/null &
  echo $! >"$STANDINS_DIR/$name.pid"
  log "$name stand-in at $url (log: $STANDINS_DIR/$name.log)"
}
standin events-service "$(setting appdynamics.on.premise.event.service.url)" \
  com.appdynamics.analytics.standin.EventsServiceStandIn
standin reports-service "$(setting reports.host.http)" \
  com.appdynamics.reports.standin.ReportsServiceStandIn "$STANDINS_DIR/reports"

log "deploying $EAR as controller"
asadmin deploy --force=true --name controller "$EAR"
# InitServlet imports the task definition archives it finds in systemdata/tasks of the deployed web module
# (none ship); the server does not unpack an empty folder of the archive, so the start makes it
mkdir -p "$DOMAIN_DIR/applications/controller/controller-beans_war/systemdata/tasks"
# the application's version (/controller/rest/serverstatus) is read from the manifest at
# domains/domain1/applications/controller/META-INF/MANIFEST.MF under the server's working directory,
# the domain's config directory: the EAR's manifest goes there
mkdir -p "$DOMAIN_DIR/config/domains/domain1/applications/controller"
(cd "$DOMAIN_DIR/config/domains/domain1/applications/controller" && jar xf "$EAR" META-INF/MANIFEST.MF)
log "the controller answers at http://localhost:$CONTROLLER_PORT/controller/ (log: $DOMAIN_DIR/logs/server.log)"
