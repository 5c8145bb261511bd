#!/usr/bin/env bash
# Unzips the AARs' classes where kotlinc, javac and the tests see them, makes R and the
# resource apk with aapt, writes Robolectric's test_config.properties, builds stubs/native.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK="${1:-/usr/share/android-framework-res/framework-res.apk}"
T=target
rm -rf $T/aar-x $T/generated-sources/r && mkdir -p $T/assets $T/aar-x $T/classes $T/generated-sources/r $T/native $T/test-config/com/android/tools
RES_ARGS=() ; PKGS=()
for aar in $T/aars/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" --extra-packages "$EXTRA" -J $T/generated-sources/r -F $T/resources.ap_ 2>&1 | grep -v "^warning" || true
[ -f $T/resources.ap_ ] || { echo "aapt failed"; exit 1; }
cat > $T/test-config/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=zalvebex.instastory.storysaver
PROPS
JH="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/native/native-lib.c -o $T/native/libnative-lib.so
