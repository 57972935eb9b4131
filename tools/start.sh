#!/usr/bin/env bash
# Starts the program: the local server of stubs/ on PORT (default 8080), and the app in Robolectric
# from the manifest's launcher activity (StartProgram), with -Dtvlab.server pointing at the server.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${1:-8080}
mvn -B -q compile
java -cp target/classes org.garrivel.android.tvlab.stubs.server.LocalServer "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
sleep 1
mvn -B test -Dtest=StartProgram -Dtvlab.server="http://127.0.0.1:$PORT" | grep -vE '^\[|^\s*at '
