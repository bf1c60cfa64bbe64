#!/bin/bash
# Unpacks the AAR dependencies, puts their classes on the class path and builds R and the resource package with aapt.
set -e
cd "$(dirname "$0")"
rm -rf target/aar && mkdir -p target/aar target/classes target/generated-sources/r
S=() P=""
for a in target/aars/*.aar; do
  d=target/aar/$(basename "$a" .aar)
  unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d target/classes -x 'META-INF/*' 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d target/classes -x 'META-INF/*' 2>/dev/null || true; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  # The old support library (uCrop 2.2.0's) clashes with androidx appcompat's attrs: its classes only.
  case "$pkg" in android.support.*) continue;; esac
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' -e 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' {} +
    S+=(-S "$d/res"); P="$P:$pkg"
  fi
done
# The tree's own modules import R under these packages too: one res folder serves them all.
P="$P:com.header.chat.nim:com.header.upgrade:com.netease.nim.uikit:com.pribetia.picsdk:com.pribetia.sdk.bztwebview"
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  --extra-packages "${P#:}" -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
