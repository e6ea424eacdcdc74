#!/usr/bin/env bash
# Stops what start/start.sh started: undeploys the application "controller", stops the Payara domain, the
# stand-ins of stubs/ and MariaDB. The domain, its settings and the database stay for the next start.
set -uo pipefail

CONTROLLER_ADMIN_PORT="${CONTROLLER_ADMIN_PORT:-4848}"
CONTROLLER_SERVER_DIR="${CONTROLLER_SERVER_DIR:-$HOME/controller-server}"
DOMAIN=controller
PAYARA_HOME="$CONTROLLER_SERVER_DIR/payara5"
MARIADB_SOCKET=/run/mysqld/mysqld.sock
SUDO=""
[ "$(id -u)" = 0 ] || SUDO=sudo

log() { echo "[stop] $*"; }

if [ -x "$PAYARA_HOME/bin/asadmin" ]; then
  asadmin() { "$PAYARA_HOME/bin/asadmin" --interactive=false --port "$CONTROLLER_ADMIN_PORT" "$@"; }
  if asadmin list-domains --domaindir "$CONTROLLER_SERVER_DIR/domains" 2>/dev/null | grep "^$DOMAIN running" >/dev/null; then
    log "undeploying controller"
    asadmin undeploy controller >/dev/null 2>&1 || true
    log "stopping domain $DOMAIN"
    asadmin stop-domain --domaindir "$CONTROLLER_SERVER_DIR/domains" "$DOMAIN" >/dev/null
  else
    log "domain $DOMAIN is not running"
  fi
fi

# the stand-ins of stubs/ that start/start.sh started
for pid in "$CONTROLLER_SERVER_DIR"/standins/*.pid; do
  [ -f "$pid" ] || continue
  log "stopping the $(basename "$pid" .pid) stand-in"
  kill "$(cat "$pid")" 2>/dev/null
  rm -f "$pid"
done

if $SUDO mysqladmin --socket="$MARIADB_SOCKET" -uroot ping >/dev/null 2>&1; then
  log "stopping MariaDB"
  $SUDO mysqladmin --socket="$MARIADB_SOCKET" -uroot shutdown
else
  log "MariaDB is not running"
fi
