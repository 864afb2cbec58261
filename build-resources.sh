#!/bin/bash
# Unpacks the AARs and the apklib that Maven copied to target/aars, puts their classes into
# target/classes, and makes R and the resource package that Robolectric reads with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
target=$1
aars=$target/aars
gen=$target/generated-sources
mkdir -p "$target/classes" "$gen/r" "$gen/vpi/com/viewpagerindicator" "$target/test-classes/com/android/tools"

package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

res_args=(-S src/main/res)
packages=()
for aar in "$aars"/*.aar "$aars"/*.apklib; do
    dir=${aar%.*}
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes"
    fi
    if [ "${aar##*.}" = apklib ]; then
        cp "$dir"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java "$gen/vpi/com/viewpagerindicator/"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(package_of "$dir/AndroidManifest.xml")")
    fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.obnomex.icon
EOF

# The stand-in for the native algorithm library (stubs/libEsense), for this machine's architecture.
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$target/native/libEsense.so" stubs/libEsense/esense.c

# The stand-in cloud's certificate for broker.example and localhost, and a trust store holding it.
cloud=$target/cloud
if [ ! -f "$cloud/truststore.jks" ]; then
    mkdir -p "$cloud"
    keytool -genkeypair -alias cloud -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
        -ext SAN=dns:broker.example,dns:localhost -keystore "$cloud/keystore.jks" -storepass changeit -keypass changeit
    keytool -exportcert -alias cloud -keystore "$cloud/keystore.jks" -storepass changeit -file "$cloud/cloud.cer"
    keytool -importcert -noprompt -alias cloud -file "$cloud/cloud.cer" -keystore "$cloud/truststore.jks" -storepass changeit
fi
