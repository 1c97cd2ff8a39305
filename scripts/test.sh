#!/usr/bin/env bash
# Builds the service and runs its tests against MariaDB and the stand-in in stubs/.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/mariadb.sh
bash scripts/stub.sh
mvn -B test
