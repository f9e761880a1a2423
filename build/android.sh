#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, merges their classes into target/classes
# (test-only ones into target/test-classes), and builds the resource apk and the R classes of the
# app and of every library with Debian's aapt, for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# Nothing to redo while the resource apk is newer than the pom, the manifest and the resources.
if [ $T/resources.apk -nt pom.xml ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml -newer $T/resources.apk)" ]; then
  exit 0
fi
rm -rf $T/aar/x $T/generated-sources/r
mkdir -p $T/aar/x $T/classes $T/test-classes $T/generated-sources/r

res=() pkgs=()
for aar in $T/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/x/$name
  unzip -q -o "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
  if [ -f "$T/aar/main/$name.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$dir/res" ]; then
    # This aapt knows neither <id name=".."/> nor attributes newer than its framework.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr name="android:lStar"\s*/>||g' {} +
    res+=(-S "$dir/res")
  fi
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx 'com.galsalix.app' | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FRAMEWORK --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.apk

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$(realpath $T/resources.apk)
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
EOF
