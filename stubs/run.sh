#!/usr/bin/env bash
# stubs/run.sh: runs a command with the stand-in servers up (stubs/server/StubServer.java, standing
# in for the app data service, the bus company's route files, the card company and the
# pharmacists' chamber). Usage: bash stubs/run.sh COMMAND [ARGS...]
# It makes the key store stubs/target/stub.p12 when missing, starts the server on 127.0.0.1:80 and
# :443, waits until both answer, runs the command from the project root, stops the server and
# exits with the command's status. Server output goes to stubs/target/stub-server.log.
set -u
ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
cd "$ROOT" || exit 1
[ $# -gt 0 ] || { echo "usage: bash stubs/run.sh COMMAND [ARGS...]" >&2; exit 2; }

mkdir -p stubs/target
if [ ! -s stubs/target/stub.p12 ]; then
  rm -f stubs/target/stub.p12
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -dname CN=m.kentkart.com \
    -ext san=dns:m.kentkart.com -validity 3650 -keystore stubs/target/stub.p12 \
    -storetype PKCS12 -storepass stubpass >/dev/null 2>&1 \
    || { echo "stubs/run.sh: keytool could not make stubs/target/stub.p12" >&2; exit 1; }
fi

LOG=stubs/target/stub-server.log
java stubs/server/StubServer.java stubs/target/stub.p12 >"$LOG" 2>&1 &
PID=$!
stop_server() {
  if kill -0 "$PID" 2>/dev/null; then
    kill "$PID" 2>/dev/null
    wait "$PID" 2>/dev/null
  fi
}
CMD=
trap stop_server EXIT
# On INT or TERM the command gets TERM (background jobs here ignore INT), then the server stops.
trap '[ -n "$CMD" ] && kill -TERM "$CMD" 2>/dev/null; exit 130' INT
trap '[ -n "$CMD" ] && kill -TERM "$CMD" 2>/dev/null; exit 143' TERM

# Ready when the server has said so and both ports take connections (up to 60 s).
port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
ready=
for _ in $(seq 1 120); do
  if ! kill -0 "$PID" 2>/dev/null; then break; fi
  if grep -q '^STUB READY' "$LOG" 2>/dev/null && port_open 80 && port_open 443; then ready=1; break; fi
  sleep 0.5
done
if [ -z "$ready" ]; then
  echo "stubs/run.sh: the stub server did not start; its log ($LOG):" >&2
  cat "$LOG" >&2
  exit 1
fi

# Run in the background so signals are handled at once; keep stdin when there is one.
if { true <&0; } 2>/dev/null; then "$@" <&0 & else "$@" & fi
CMD=$!
wait "$CMD"
status=$?
CMD=
stop_server
exit "$status"
