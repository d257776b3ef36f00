#!/bin/bash
# Starts or stops the local Parse Server (http://127.0.0.1:1337/parse) and its PostgreSQL.
# Usage: server/backend.sh start|stop|status
set -euo pipefail

DIR="$(cd "$(dirname "$0")" && pwd)"
DATA="${DATA_DIR:-$DIR/data}"
PID_FILE="$DATA/server.pid"
LOG_FILE="$DATA/server.log"
HEALTH_URL="http://127.0.0.1:${PORT:-1337}/parse/health"
DB_NAME=garrovia DB_USER=garrovia DB_PASS=garrovia

running() { [ -f "$PID_FILE" ] && kill -0 "$(cat "$PID_FILE")" 2>/dev/null; }
healthy() { curl -sf "$HEALTH_URL" >/dev/null 2>&1; }
as_postgres() { (cd / && runuser -u postgres -- "$@"); }

start_postgres() {
  if ! command -v pg_lsclusters >/dev/null; then
    apt-get install -y postgresql || { apt-get update && apt-get install -y postgresql; }
  fi
  local cluster
  cluster="$(pg_lsclusters -h | head -n1)"
  if [ -z "$cluster" ]; then
    pg_createcluster "$(ls /usr/lib/postgresql | sort -n | tail -n1)" main
    cluster="$(pg_lsclusters -h | head -n1)"
  fi
  read -r version name port status _ <<<"$cluster"
  # a server left running from an earlier run may answer though its cluster reads as down
  [ "$status" = online ] || pg_isready -q -h 127.0.0.1 -p "$port" || pg_ctlcluster "$version" "$name" start
  for _ in $(seq 30); do pg_isready -q -h 127.0.0.1 -p "$port" && break; sleep 1; done
  if [ "$(as_postgres psql -p "$port" -tAc "SELECT 1 FROM pg_roles WHERE rolname='$DB_USER'")" != 1 ]; then
    as_postgres psql -p "$port" -c "CREATE ROLE $DB_USER LOGIN PASSWORD '$DB_PASS'"
  fi
  if [ "$(as_postgres psql -p "$port" -tAc "SELECT 1 FROM pg_database WHERE datname='$DB_NAME'")" != 1 ]; then
    as_postgres createdb -p "$port" -O "$DB_USER" "$DB_NAME"
  fi
  export DATABASE_URI="${DATABASE_URI:-postgres://$DB_USER:$DB_PASS@127.0.0.1:$port/$DB_NAME}"
}

start() {
  start_postgres
  [ -d "$DIR/node_modules" ] || (cd "$DIR" && npm ci --no-audit --no-fund)
  mkdir -p "$DATA"
  if ! running; then
    setsid nohup node "$DIR/index.js" >>"$LOG_FILE" 2>&1 </dev/null &
    echo $! >"$PID_FILE"
  fi
  for _ in $(seq 60); do
    healthy && break
    running || { echo "server exited, see $LOG_FILE" >&2; tail -n 20 "$LOG_FILE" >&2; exit 1; }
    sleep 1
  done
  healthy || { echo "server did not answer at $HEALTH_URL, see $LOG_FILE" >&2; exit 1; }
  SERVER_URL="http://127.0.0.1:${PORT:-1337}/parse" node "$DIR/seed.js"
  echo "Parse Server running at http://127.0.0.1:${PORT:-1337}/parse/ (pid $(cat "$PID_FILE"))"
}

stop() {
  if running; then
    local pid
    pid="$(cat "$PID_FILE")"
    kill "$pid"
    for _ in $(seq 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
    echo "Parse Server stopped"
  else
    echo "Parse Server not running"
  fi
  rm -f "$PID_FILE"
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  status) if running && healthy; then echo running; else echo stopped; exit 1; fi ;;
  *) echo "usage: $0 start|stop|status" >&2; exit 2 ;;
esac
