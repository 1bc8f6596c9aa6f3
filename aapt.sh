#!/bin/bash
# Unpacks the AAR dependencies (classes onto the class path, res for aapt) and writes R with aapt.
set -e
cd "$(dirname "$0")"
T=${1:-$PWD/target}
S=""; P=""
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  # unzip exits 11 when a jar holds no META-INF to leave out
  [ -f "$d/classes.jar" ] && { unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]; }
  [ -d "$d/res" ] && S="$S -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && P="$P:$p"
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --extra-packages "${P#:}" -J $T/generated-sources/r -M AndroidManifest.xml -S res -A assets $S -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/resources.ap_" "$PWD/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
