#!/usr/bin/env bash
# Runs at generate-sources: unpacks the AARs that Maven copied into target/aars (their classes into
# target/classes, androidx.test's monitor into target/test-classes), then has Debian's aapt build the
# resource apk and R from src/main/res plus each AAR's res/, with R copies for the AARs' packages and
# for io.rong.imkit and io.agora.rtc, whose R the code reads.
# Usage: tools/resources.sh [R_DIR] [APK]   (default target/generated-sources/r, target/resources.ap_)
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
R_DIR=${1:-$T/generated-sources/r}
APK=${2:-$T/resources.ap_}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$R_DIR" "$T/aar"
res=(-S src/main/res)
packages=(io.rong.imkit io.agora.rtc)
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -f "$dir/AndroidManifest.xml" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    dest="$T/classes"; [ "$name" = monitor ] && dest="$T/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$FRAMEWORK" \
  -A src/main/assets -J "$R_DIR" -F "$APK" --extra-packages "$extra"
