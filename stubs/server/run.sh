#!/usr/bin/env bash
# Runs a command with the stand-in of the app's backend (stubs/server/Server.java) up.
#   bash stubs/server/run.sh <command...>
# 1. makes a fresh self-signed certificate (SANs: every *.example host the app names, localhost, 127.0.0.1),
#    a PKCS12 truststore holding it and a hosts file mapping those hosts to 127.0.0.1, all in target/server/;
# 2. starts the server (log: target/server/server.log) and waits until ports 443 and 80 accept;
# 3. runs the command with SERVER_JVM_ARGS exported (hosts file + truststore, for the test JVM);
# 4. stops the server on exit and returns the command's exit code.
set -u
ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/../.." && pwd)"
cd "$ROOT"
OUT="$ROOT/target/server"
up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
if up 443 || up 80; then echo "run.sh: port 80 or 443 is already in use" >&2; exit 1; fi
PASS=changeit
mkdir -p "$OUT"
rm -f "$OUT/server.p12" "$OUT/truststore.p12" "$OUT/server.crt" "$OUT/hosts"

HOSTS=$(grep -rhoE '[A-Za-z0-9-]+(\.[A-Za-z0-9-]+)*\.example\b' src/main/java stubs/src 2>/dev/null \
  | tr 'A-Z' 'a-z' | sort -u)
SAN="dns:localhost,ip:127.0.0.1"
for h in $HOSTS; do SAN="$SAN,dns:$h"; done

keytool -genkeypair -noprompt -alias server -keyalg RSA -keysize 2048 -validity 30 \
  -dname "CN=localhost" -ext "SAN=$SAN" \
  -storetype PKCS12 -keystore "$OUT/server.p12" -storepass "$PASS" -keypass "$PASS" >/dev/null 2>&1 \
  && keytool -exportcert -alias server -keystore "$OUT/server.p12" -storetype PKCS12 -storepass "$PASS" \
       -rfc -file "$OUT/server.crt" >/dev/null 2>&1 \
  && keytool -importcert -noprompt -alias server -file "$OUT/server.crt" \
       -storetype PKCS12 -keystore "$OUT/truststore.p12" -storepass "$PASS" >/dev/null 2>&1 \
  || { echo "run.sh: keytool failed" >&2; exit 1; }

{ echo "127.0.0.1 localhost"; for h in $HOSTS; do echo "127.0.0.1 $h"; done; } > "$OUT/hosts"

java stubs/server/Server.java "$OUT/server.p12" "$PASS" > "$OUT/server.log" 2>&1 &
SERVER_PID=$!
stop_server() { kill "$SERVER_PID" 2>/dev/null; wait "$SERVER_PID" 2>/dev/null; }
trap stop_server EXIT

for _ in $(seq 1 300); do
  if ! kill -0 "$SERVER_PID" 2>/dev/null; then
    echo "run.sh: the server did not start, see $OUT/server.log" >&2; cat "$OUT/server.log" >&2; exit 1
  fi
  up 443 && up 80 && break
  sleep 0.1
done
up 443 && up 80 || { echo "run.sh: the server's ports did not open" >&2; exit 1; }

export SERVER_JVM_ARGS="-Djdk.net.hosts.file=$OUT/hosts -Djavax.net.ssl.trustStore=$OUT/truststore.p12 -Djavax.net.ssl.trustStorePassword=$PASS -Djavax.net.ssl.trustStoreType=PKCS12"
"$@"
exit $?
