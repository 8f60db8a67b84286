#!/usr/bin/env bash
# The start command: builds the app and starts the stand-in servers (stubs/servers.sh: the replacement
# API server and prosody), then runs the app under Robolectric from the launcher activity the
# manifest declares. Type commands on standard input, one a line; the screen is printed after each
# (README, "Start the app", lists them). Arguments -Dname=value are passed on as settings (README,
# "Settings"), e.g. ./start.sh -Dqkn.camera.frame=card.png
# Maven runs offline: everything it needs was fetched by `mvn -B test`.
set -e
cd "$(dirname "$0")"
# stops what servers.sh started, also when it fails half-way
trap 'bash stubs/servers.sh stop >/dev/null' EXIT
bash stubs/servers.sh start
api=http://127.0.0.1:${STUB_PORT:-8090}
# the phone runs in Maven's own JVM (forkCount 0), where standard input is this terminal; it needs
# what the tests' argLine opens (Gson on Void), and java.io for the native graphics' picture decoding
export MAVEN_OPTS="$MAVEN_OPTS --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.io=ALL-UNNAMED"
mvn -B -q -o surefire:test -Dtest=PhoneDriver -DforkCount=0 -Dsurefire.failIfNoSpecifiedTests=false \
  -Drobolectric.usePreinstrumentedJars=false -Dapi.host=$api -Dapi.openhost=$api -Dapi.servicehost=$api \
  -Dweb.host=$api -Dweb.openhost=$api -Doauth.qqhost=$api -Doauth.sinahost=$api/sina -Doauth.host=$api \
  -Dxmpp.host=${XMPP_HOST:-127.0.0.1} "$@"
