#!/bin/bash
# Puts the AARs' classes on the class path (target/classes) and compiles the resources with aapt:
# R (compiled into target/classes) for the app, the AARs and com.brinotor.android.nms, and the resource
# package that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES_ARGS=()
PKGS=com.brinotor.android.nms
for f in $T/aar-files/*.aar; do
  a=$T/aars/$(basename "$f" .aar)
  [ -d "$a" ] || { mkdir -p "$a"; unzip -qo "$f" -d "$a"; }

  [ -f "$a/classes.jar" ] && { unzip -qo "$a/classes.jar" -d $T/classes -x 'META-INF/*' || [ $? = 11 ]; }
  for j in "$a"/libs/*.jar; do [ -f "$j" ] && { unzip -qo "$j" -d $T/classes -x 'META-INF/*' || [ $? = 11 ]; }; done
  if [ -d "$a/res" ] && [ -n "$(ls -A "$a/res")" ]; then RES_ARGS+=(-S "$a/res"); fi
  p=$(grep -o 'package="[^"]*"' "$a/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$PKGS" -J $T/generated-sources/r -F $T/resources.ap_
javac -nowarn -encoding UTF-8 -d $T/classes $(find $T/generated-sources/r -name R.java)
B=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_resource_apk=$B/$T/resources.ap_
android_custom_package=com.valtarel.paid
P
