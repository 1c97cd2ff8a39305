#!/usr/bin/env bash
# Starts the stand-in of the user directory, sign-in service and callback receiver (stubs/)
# on port 8090 in the background, unless it already answers.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! curl -s -o /dev/null "http://localhost:8090/token"; then
    mkdir -p target
    nohup java stubs/DirectoryStub.java 8090 stubs/directory.txt > target/stub.log 2>&1 &
    for _ in $(seq 1 30); do
        curl -s -o /dev/null "http://localhost:8090/token" && break
        sleep 1
    done
fi
echo "Directory stand-in is up on port 8090"
