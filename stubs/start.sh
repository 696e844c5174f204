#!/usr/bin/env bash
# Starts the app's backend on this machine: the stand-in Kriti web service (stubs/ws, not the real
# server) and its PostgreSQL database (Debian's postgresql package), with schema and seed laid anew.
# The port is the one that ws.url in src/main/assets/kriti_ws.properties names. Waits until the
# stand-in answers. Needs: postgresql, Maven, a JDK.
set -euo pipefail
cd "$(dirname "$0")/.."
url=$(sed -n 's/^ws.url=//p' src/main/assets/kriti_ws.properties)
port=$(echo "$url" | sed -n 's|^http://127.0.0.1:\([0-9]*\)/.*|\1|p')
path=$(echo "$url" | sed -n 's|^http://127.0.0.1:[0-9]*\(/.*\)|\1|p')
out=target/stubs
mkdir -p "$out/lib"

# PostgreSQL runs as its own user; the database is kriti, owned by the role kriti.
version=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$version main" || pg_createcluster "$version" main
pg_ctlcluster "$version" main start > /dev/null 2>&1 || true
until su postgres -c "pg_isready -q"; do sleep 1; done
su postgres -c "psql -qtAc \"SELECT 1 FROM pg_roles WHERE rolname = 'kriti'\"" | grep -q 1 \
    || su postgres -c "psql -qc \"CREATE ROLE kriti LOGIN PASSWORD 'kriti'\""
su postgres -c "psql -qtAc \"SELECT 1 FROM pg_database WHERE datname = 'kriti'\"" | grep -q 1 \
    || su postgres -c "createdb -O kriti kriti"
PGPASSWORD=kriti PGOPTIONS=--client-min-messages=warning psql -q -h 127.0.0.1 -U kriti -d kriti -v ON_ERROR_STOP=1 -o /dev/null -f stubs/ws/schema.sql

# The stand-in, built with the app's CryptoUtil so that its encrypted answers are the app's.
for artifact in org.postgresql:postgresql:42.7.13 com.googlecode.json-simple:json-simple:1.1.1; do
    mvn -q -B -Dstyle.color=never dependency:copy -Dartifact="$artifact" -DoutputDirectory="$out/lib" > /dev/null
done
javac -d "$out/classes" -cp "$out/lib/*" stubs/ws/KritiWsStandIn.java \
    src/main/java/com/zalmemex/kriti/wgsdi/utils/crypto/CryptoUtil.java
# An earlier stand-in on this port, from any clone, is stopped by the id that its start recorded.
pidfile=/tmp/kriti-ws-$port.pid
if [ -f "$pidfile" ] && grep -qs KritiWsStandIn "/proc/$(cat "$pidfile")/cmdline"; then
    kill "$(cat "$pidfile")"
    while [ -d "/proc/$(cat "$pidfile")" ] || curl -s -o /dev/null -X POST "${url}select"; do sleep 1; done
fi
nohup java -cp "$out/classes:$out/lib/*" KritiWsStandIn "$port" "$path" \
    jdbc:postgresql://127.0.0.1:5432/kriti kriti kriti > "$out/ws.log" 2>&1 &
echo $! > "$pidfile"
for i in $(seq 60); do
    curl -s -o /dev/null -X POST "${url}select" && exit 0
    sleep 1
done
echo "stand-in did not answer; see $out/ws.log" >&2
exit 1
