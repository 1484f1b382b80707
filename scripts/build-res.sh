#!/usr/bin/env bash
# Makes what Maven can't: the AARs' classes on the class path, R for the app and every
# library (Debian's aapt), the resource apk Robolectric loads, and the backend's certificate.
set -euo pipefail
cd "$(dirname "$0")/.."
T="${1:-target}"
rm -rf $T/aar $T/generated-sources/r && mkdir -p $T/aar $T/classes/res/drawable $T/generated-sources/r
res=() pkgs=()
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x "META-INF/*" 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && { [ -d "$d/res" ] || [ -f "$d/R.txt" ]; } && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cp src/main/res/drawable/logo.png $T/classes/res/drawable/logo.png
# The backend stand-in's certificate, for server.example, api.example and backend.example.
if [ ! -f $T/backend-trust.jks ]; then
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=server.example \
    -ext SAN=dns:server.example,dns:api.example,dns:backend.example -keystore $T/backend.jks \
    -storepass changeit -keypass changeit -storetype JKS -noprompt >/dev/null 2>&1
  keytool -exportcert -alias backend -keystore $T/backend.jks -storepass changeit -file $T/backend.crt >/dev/null 2>&1
  keytool -importcert -alias backend -file $T/backend.crt -keystore $T/backend-trust.jks \
    -storepass changeit -storetype JKS -noprompt >/dev/null 2>&1
fi
ip="${2:-127.0.0.1}"
printf "$ip server.example\n$ip api.example\n$ip backend.example\n" > $T/hosts
