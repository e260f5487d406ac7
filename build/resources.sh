#!/bin/bash
# Unpacks the AARs and the PullToRefresh apklib fetched by Maven, puts their
# classes on the class path and runs aapt for R and the resource package.
set -e
T="$1"; FRAMEWORK="$2"; BASE="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/aapt"
RES=(); PKGS="com.handmark.pulltorefresh.library"
for f in "$T"/deps/*.aar; do
  n=$(basename "$f" .aar); d="$T/aar/$n"
  [ -d "$d" ] || unzip -q -o "$f" -d "$d"
  # androidx.test comes with Robolectric: test class path only
  case "$n" in androidx.test*) dest="$T/test-classes";; *) dest="$T/classes";; esac
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$dest"; fi
  [ "$dest" = "$T/classes" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
for f in "$T"/deps/*.apklib; do
  [ -d "$T/apklib" ] || unzip -q -o "$f" -d "$T/apklib"
done
RES+=(-S "$T/apklib/res")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/aapt" \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${RES[@]}" \
  -I "$FRAMEWORK" --extra-packages "$PKGS" -F "$T/app.ap_"
# the project keeps its own com.evnevo.parent.Manifest
rm -f "$T/generated-sources/aapt/com/evnevo/parent/Manifest.java"
