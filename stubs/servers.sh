#!/bin/bash
# Starts and stops the stand-ins for the app's servers: Debian's prosody as the XMPP server
# (stubs/prosody/prosody.cfg.lua) and the replacement API server (stubs/server, run with the
# test class path). Usage: stubs/servers.sh start|stop
# Settings (environment): STUB_PORT (API port, default 8090), XMPP_HOST (the app's xmpp.host,
# default 127.0.0.1), BUILD_DIR (Maven build folder, default target).
# Logs, pids and prosody's data go under stubs/run/.
set -e
cd "$(dirname "$0")/.."
ROOT=$PWD
RUN=$ROOT/stubs/run
PORT=${STUB_PORT:-8090}
export XMPP_HOST=${XMPP_HOST:-127.0.0.1}
BUILD=$ROOT/${BUILD_DIR:-target}
CFG=$ROOT/stubs/prosody/prosody.cfg.lua

listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

start() {
	mkdir -p "$RUN/prosody"
	for port in 5222 "$PORT"; do
		if listening "$port"; then echo "port $port is taken; run '$0 stop' or pick another" >&2; exit 1; fi
	done
	# offline: everything the build needs was fetched by `mvn -B test`; the build writes the
	# server's class path to server-classpath.txt (pom, antrun)
	mvn -B -q -o process-test-classes -DbuildDir="$BUILD" >"$RUN/build.log" 2>&1 \
		|| { echo "build failed: see $RUN/build.log" >&2; exit 1; }

	prosody -F --config "$CFG" >"$RUN/prosody.out" 2>&1 &
	echo $! >"$RUN/prosody.pid"
	for i in $(seq 50); do listening 5222 && break; sleep 0.1; done
	listening 5222 || { echo "prosody did not start: see $RUN/prosody.out" >&2; stop >/dev/null; exit 1; }
	echo "prosody on 127.0.0.1:5222, VirtualHost $XMPP_HOST"

	java -Dxmpp.host="$XMPP_HOST" -Dprosody.config="$CFG" \
		-cp "$(cat "$BUILD/server-classpath.txt")" stubserver.StubServer "$PORT" >"$RUN/server.log" 2>&1 &
	echo $! >"$RUN/server.pid"
	for i in $(seq 300); do grep -q "ready" "$RUN/server.log" && break; sleep 0.2; done
	grep "ready" "$RUN/server.log" || { echo "API server did not start: see $RUN/server.log" >&2; stop >/dev/null; exit 1; }
}

stop() {
	for name in server prosody; do
		if [ -f "$RUN/$name.pid" ]; then
			pid=$(cat "$RUN/$name.pid")
			kill "$pid" 2>/dev/null || true
			# gone before this returns
			for i in $(seq 100); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
			rm -f "$RUN/$name.pid"
		fi
	done
	echo "stopped"
}

case "$1" in
	start) start ;;
	stop) stop ;;
	*) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
