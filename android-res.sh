#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied each AAR
# to target/aars/<groupId>.<artifactId>.aar:
# 1. unpacks each AAR and puts the classes of its jars into target/classes;
# 2. links the app's res with the res of the AARs that have any (aapt): R.java and resources.ap_;
# 3. writes com/android/tools/test_config.properties, where Robolectric finds those resources.
set -euo pipefail
base=$1
target=$2
manifest=$base/src/main/AndroidManifest.xml
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=(-S "$base/src/main/res")
pkgs=()
for f in "$target"/aars/*.aar; do
  aar=${f%.aar}/
  rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "$f")
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && (cd "$target/classes" && jar xf "$jar")
  done
  if [ -n "$(ls -A "$aar"res 2>/dev/null)" ]; then
    res_args+=(-S "$aar"res)
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)")
  fi
done

aapt package -f -m --auto-add-overlay \
  -M "$manifest" "${res_args[@]}" -I "$framework" \
  -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
PROPS
