#!/usr/bin/env bash
# Starts the app: the backend if it is not running, then the app under Robolectric (its host),
# which prints the Home screen's text and saves a screenshot in target/home.png.
set -euo pipefail
cd "$(dirname "$0")"
bash server/backend.sh status >/dev/null || bash server/backend.sh start
mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false "$@"
