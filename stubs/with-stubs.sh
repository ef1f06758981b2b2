#!/usr/bin/env bash
# Starts the stand-ins (content server on 127.0.0.1:80, Mosquitto on 127.0.0.1:1883), runs "$@", stops them, exits with its code.
# The content server stands in for api.service.example / terminal.device.example (see stubs/hosts);
# its log is target/stubs-server/server.log. Tests switch the pay status to paid by creating the
# file named in $STUB_PAID_FILE (target/stubs-server/paid).
set -uo pipefail

ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
OUT="$ROOT/target/stubs-server"
HTTP_PORT=80
MQTT_PORT=1883
export STUB_PAID_FILE="$OUT/paid"
STARTED=()

listening() {
	# true when something accepts TCP connections on 127.0.0.1:$1
	(exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null
}

stop_started() {
	local pid
	for pid in "${STARTED[@]}"; do
		kill "$pid" 2>/dev/null
	done
	for pid in "${STARTED[@]}"; do
		wait "$pid" 2>/dev/null
	done
	STARTED=()
}
trap stop_started EXIT
trap 'exit 130' INT
trap 'exit 143' TERM

wait_for() {
	# wait_for PORT PID NAME: up to 30 s for the port to accept, while PID lives
	local i
	for i in $(seq 1 150); do
		if listening "$1"; then
			return 0
		fi
		if ! kill -0 "$2" 2>/dev/null; then
			echo "with-stubs: $3 exited before listening on port $1" >&2
			return 1
		fi
		sleep 0.2
	done
	echo "with-stubs: $3 does not listen on port $1" >&2
	return 1
}

mkdir -p "$OUT"
rm -f "$STUB_PAID_FILE"

if listening "$HTTP_PORT"; then
	echo "with-stubs: port $HTTP_PORT already in use; using what listens there" >&2
else
	rm -rf "$OUT/classes"
	mkdir -p "$OUT/classes"
	if ! javac -encoding UTF-8 -d "$OUT/classes" "$ROOT"/stubs/server/*.java; then
		echo "with-stubs: cannot compile stubs/server" >&2
		exit 1
	fi
	java -Dstub.paid.file="$STUB_PAID_FILE" -cp "$OUT/classes" ContentServer "$HTTP_PORT" "$ROOT/stubs/server/data" \
		>"$OUT/server.log" 2>&1 &
	STARTED+=($!)
	if ! wait_for "$HTTP_PORT" "$!" "content server"; then
		cat "$OUT/server.log" >&2
		exit 1
	fi
fi

if listening "$MQTT_PORT"; then
	echo "with-stubs: a broker already listens on port $MQTT_PORT" >&2
else
	if ! command -v mosquitto >/dev/null 2>&1; then
		echo "with-stubs: mosquitto is not installed (apt-get install mosquitto)" >&2
		exit 1
	fi
	mosquitto -p "$MQTT_PORT" >"$OUT/mosquitto.log" 2>&1 &
	STARTED+=($!)
	if ! wait_for "$MQTT_PORT" "$!" "mosquitto"; then
		cat "$OUT/mosquitto.log" >&2
		exit 1
	fi
fi

"$@"
code=$?
stop_started
exit "$code"
