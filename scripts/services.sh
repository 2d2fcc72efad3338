#!/usr/bin/env bash
# Installs (where missing) and starts PostgreSQL and RabbitMQ from Debian's packages, then creates
# the role and database that application.conf names.
set -e
SUDO=""; [ "$(id -u)" -ne 0 ] && SUDO="sudo"
if ! command -v pg_ctlcluster >/dev/null || ! command -v rabbitmq-server >/dev/null || ! command -v amqp-publish >/dev/null \
   || ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
  $SUDO apt-get update
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y postgresql rabbitmq-server amqp-tools
fi
PGV=$(ls /usr/lib/postgresql | sort -n | tail -1)
$SUDO pg_ctlcluster "$PGV" main start 2>/dev/null || true
pg_isready -q -h localhost || sleep 3
DB_USER=${DB_USER:-materiel}; DB_PASSWORD=${DB_PASSWORD:-materiel}; DB_NAME=${DB_NAME:-materiel}
psql_pg() { $SUDO su postgres -c "psql -tAq -c \"$1\""; }
[ "$(psql_pg "select 1 from pg_roles where rolname='$DB_USER'")" = "1" ] || psql_pg "create role $DB_USER login password '$DB_PASSWORD'"
[ "$(psql_pg "select 1 from pg_database where datname='$DB_NAME'")" = "1" ] || psql_pg "create database $DB_NAME owner $DB_USER"
if ! $SUDO rabbitmqctl -q status >/dev/null 2>&1; then
  $SUDO rabbitmq-server -detached
fi
# -detached returns before the node registers, and await_startup fails at once on an unknown node
for _ in $(seq 60); do $SUDO rabbitmqctl -q status >/dev/null 2>&1 && break; sleep 1; done
$SUDO rabbitmqctl await_startup
