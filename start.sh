#!/usr/bin/env bash
# The start command: builds the app, starts the stand-in servers (stubs/servers.sh: the replacement
# API server and prosody), then runs the app under Robolectric from the launcher activity the
# manifest declares. Type commands on standard input, one a line; the screen is printed after each:
#   tap ID | type ID TEXT | pick ID ROW | back | wait MS | shot FILE.png | quit
set -e
cd "$(dirname "$0")"
mvn -B -q process-test-classes
bash stubs/servers.sh start
trap 'bash stubs/servers.sh stop >/dev/null' EXIT
api=http://127.0.0.1:${STUB_PORT:-8090}
mvn -B -q -o surefire:test -Dtest=PhoneDriver -DforkCount=0 -Dsurefire.failIfNoSpecifiedTests=false \
  -Drobolectric.usePreinstrumentedJars=false -Dapi.host=$api -Dapi.openhost=$api -Dapi.servicehost=$api \
  -Dweb.host=$api -Dweb.openhost=$api -Doauth.qqhost=$api -Doauth.sinahost=$api/sina \
  -Dxmpp.host=${XMPP_HOST:-127.0.0.1}
