#!/usr/bin/env bash
# Starts MariaDB, the stand-in in stubs/ and the service on port 8080.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/mariadb.sh
bash scripts/stub.sh
mvn -B -q package -DskipTests
exec java -jar target/workflow-rest-1.0.0.jar
