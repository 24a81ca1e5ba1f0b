#!/usr/bin/env bash
# app, generate-sources: $1 = project root (src/main/{res,assets,AndroidManifest.xml}), $2 = app target dir, $3 = android-deps target dir
set -euo pipefail
BASE=$1; TGT=$2; AARS=$3/aars
GEN=$TGT/generated-sources/aapt; ASSETS=$TGT/merged-assets; RES=$TGT/app-res
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PKG=site.zalnodor.xncomicdownloader
EXTRA_APP_PKGS=(site.zalnodor.xncontrols com.brisano.adapter_core)
command -v aapt >/dev/null && [ -f $FRAMEWORK ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf "$GEN" "$ASSETS" "$RES"; mkdir -p "$GEN" "$ASSETS" "$TGT/test-classes/com/android/tools"
cp -r "$BASE/src/main/res" "$RES"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$ASSETS/"
find "$RES" -name '*.xml' -not -path "$RES/values*" -print0 | xargs -0 -r perl -pi -e 's{="\@id/}{="\@+id/}g'

RES_ARGS=(-S "$RES"); PKGS=("${EXTRA_APP_PKGS[@]}")
for d in "$AARS"/*/; do
  PKGS+=("$(grep -o ' package="[^"]*"' "$d"AndroidManifest.xml | head -1 | cut -d'"' -f2)")
  if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then RES_ARGS+=(-S "${d}res"); fi
  if [ -d "$d"assets ]; then cp -rn "$d"assets/. "$ASSETS/"; fi
done
# one resource table; R.java (non-final ids, -m = package dirs) for the app package and every library package
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" -A "$ASSETS" -I $FRAMEWORK \
  -F "$TGT/resources.ap_" -J "$GEN" --custom-package $APP_PKG --extra-packages "$(IFS=:; echo "${PKGS[*]}")"

cat > "$TGT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$TGT/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$ASSETS
android_custom_package=$APP_PKG
PROPS

# test-only AARs (androidx.test:monitor, pulled by Robolectric): classes onto the test class path
for f in "$TGT"/test-aar-files/*.aar; do
  [ -f "$f" ] || continue
  unzip -p "$f" classes.jar > "$TGT/tmp-classes.jar"
  unzip -qo "$TGT/tmp-classes.jar" -d "$TGT/test-classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? -eq 11 ]
  rm -f "$TGT/tmp-classes.jar"
done

# self-signed TLS cert for the stand-in servers (hosts in src/test/hosts): server key store + trust store for the test JVM
if [ ! -f "$TGT/tls/truststore.p12" ]; then
  mkdir -p "$TGT/tls"
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=xnweb-api.example \
    -ext SAN=dns:xnweb-api.example,dns:xnweb.example,dns:yandanshe.com,dns:kumanwu.example,dns:acghexie.example,dns:localhost -keystore "$TGT/tls/server.p12" -storetype PKCS12 \
    -storepass changeit -keypass changeit -noprompt 2>/dev/null
  keytool -exportcert -alias server -keystore "$TGT/tls/server.p12" -storepass changeit -file "$TGT/tls/server.crt" 2>/dev/null
  keytool -importcert -alias server -file "$TGT/tls/server.crt" -keystore "$TGT/tls/truststore.p12" \
    -storetype PKCS12 -storepass changeit -noprompt 2>/dev/null
fi
echo "android-res: ${#PKGS[@]} R packages"
