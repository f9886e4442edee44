#!/usr/bin/env bash
# Makes the certificate of the portal server stand-in (stubs/server), used by the tests and the
# start command: a self-signed certificate for the portal's host names and its identity provider's,
# in a PKCS12 keystore (read by the stand-in through -Dportal.keystore / -Dportal.keystore.password),
# a truststore holding it (-Djavax.net.ssl.trustStore / -Djavax.net.ssl.trustStorePassword) and a
# PEM copy (curl --cacert).
# Usage: build/portal-cert.sh <target-dir>   (writes <target-dir>/portal-cert/, only what is missing)
set -euo pipefail
target=${1:?usage: portal-cert.sh <target-dir>}
dir="$target/portal-cert"
pass=portalstub
keystore="$dir/portal-keystore.p12"
truststore="$dir/portal-truststore.p12"
pem="$dir/portal-cert.pem"
keytool=keytool
[ -n "${JAVA_HOME:-}" ] && [ -x "$JAVA_HOME/bin/keytool" ] && keytool="$JAVA_HOME/bin/keytool"

if [ -f "$keystore" ] && [ -f "$truststore" ] && [ -f "$pem" ]; then
  exit 0
fi
rm -rf "$dir"
mkdir -p "$dir"
san="dns:*.lms-host.example,dns:*.portal.example,dns:lms-host.example,dns:portal.example"
san="$san,dns:*.partner-app.example,dns:partner-app.example,dns:idp.example,ip:127.0.0.1"
"$keytool" -genkeypair -noprompt -alias portal -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=portal.example, O=Portal stand-in" -ext "SAN=$san" -ext "EKU=serverAuth" \
  -storetype PKCS12 -keystore "$keystore" -storepass "$pass" -keypass "$pass" >/dev/null 2>&1
"$keytool" -exportcert -rfc -alias portal -keystore "$keystore" -storepass "$pass" -file "$pem" >/dev/null 2>&1
"$keytool" -importcert -noprompt -alias portal -file "$pem" \
  -storetype PKCS12 -keystore "$truststore" -storepass "$pass" >/dev/null 2>&1
echo "portal-cert: wrote $dir"
