#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes into
# target/classes, and runs Debian's aapt over the app's and the AARs' resources: R.java for the app
# and for each AAR package (--extra-packages), and the resource apk that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/generated-sources/r target/classes src/main/assets
extra=""
for a in target/aar/*.aar; do
  [ -e "$a" ] || continue
  d=${a%.aar}
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && (cd target/classes && unzip -qo "../../$d/classes.jar")
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd target/classes && unzip -qo "../../$j"); done
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  extra="$extra${extra:+:}$p"
done
# test-scope AARs (e.g. androidx.test:monitor for Robolectric): classes only, on the test classpath
mkdir -p target/test-classes
for a in target/aar-test/*.aar; do
  [ -e "$a" ] && [ ! -e "target/aar/$(basename "$a")" ] || continue
  d=${a%.aar}
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && (cd target/test-classes && unzip -qo "../../$d/classes.jar")
done
res=""
for d in target/aar/*/res; do [ -d "$d" ] && res="$res -S $d"; done
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages $extra} \
  -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
