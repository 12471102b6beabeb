#!/bin/bash
# Android resources without the Android SDK (see shared notes on the build): unpacks the AARs that Maven
# copied, makes R for the app and every AAR package and the resource table with one Debian aapt call,
# puts the AARs' classes on the class path, and writes Robolectric's test_config.properties.
# Also makes the keystore of the server stand-in's HTTPS side (stubs/).
# Usage: android-res.sh <build dir> <framework-res.apk> <stand-in's loopback address>
set -euo pipefail
BUILD=$1
FRAMEWORK=$2
STUB_IP=$3
ROOT=$(cd "$(dirname "$0")/.." && pwd)
X=$BUILD/aar/x
mkdir -p "$X" "$BUILD/classes" "$BUILD/test-classes" "$BUILD/generated-sources/r"

SDIRS=()
PKGS=()
for aar in "$BUILD"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$X/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # Debian's aapt does not take <id name="x"/> in values
        if [ -d "$dir/res" ]; then
            find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        fi
    fi
    if [ -f "$BUILD/aar/main/$name.aar" ]; then
        target=$BUILD/classes
        # the old support library (support-*) is there for its classes; its resources repeat androidx's
        if [[ $name != support-* ]] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            SDIRS+=(-S "$dir/res")
        fi
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [[ $name != support-* ]] && [ -n "$pkg" ] && PKGS+=("$pkg")
    else
        target=$BUILD/test-classes
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target" -x "META-INF/*" 2>/dev/null || true
    done
done

EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay \
    -J "$BUILD/generated-sources/r" \
    -M "$ROOT/src/main/AndroidManifest.xml" \
    -S "$ROOT/src/main/res" "${SDIRS[@]}" \
    --extra-packages "$EXTRA" \
    -I "$FRAMEWORK" \
    -F "$BUILD/resources.ap_"

mkdir -p "$BUILD/test-classes/com/android/tools"
cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$BUILD/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_custom_package=com.mi.laboratorio
EOF

# self-signed certificate for the stand-in's https hosts, trusted by the test JVM
if [ ! -f "$BUILD/stub-keystore.jks" ]; then
    keytool -genkeypair -keystore "$BUILD/stub-keystore.jks" -storepass changeit -keypass changeit \
        -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.sample-clinic.example" \
        -ext "SAN=dns:api.sample-clinic.example,dns:api.sample-host.example,dns:api.upload-service.example,dns:api.clinic-sync.example,dns:localhost,ip:127.0.0.1" \
        >/dev/null 2>&1
fi

# the stand-in's hosts file, at the address this run's stand-in listens on
sed "/ localhost$/! s/^127\.0\.0\.1 /$STUB_IP /" "$ROOT/stubs/hosts" > "$BUILD/hosts"
