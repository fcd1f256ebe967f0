#!/usr/bin/env bash
# Starts the app under the engine host (stubs/host): builds it, then plays the commands in the
# file given, or read from standard input. Settings of the stand-ins go as -Dkey=value in JAVA_OPTS.
set -euo pipefail
commands=""
if [ $# -gt 0 ]; then commands="$(realpath "$1")"; fi
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests test-compile dependency:build-classpath \
    -Dmdep.outputFile=target/host.classpath -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/hosts \
    -Djavax.net.ssl.trustStore=target/stub-trust.p12 -Djavax.net.ssl.trustStorePassword=changeit \
    ${JAVA_OPTS:-} -cp "target/test-classes:target/classes:$(cat target/host.classpath)" host.EngineHost $commands
