#!/usr/bin/env bash
# Android build step for Maven (no Gradle, no SDK): unpacks the AARs that Maven resolved, puts their classes into
# target/classes, runs Debian's aapt over the app's res/ and every AAR's res/ to make R.java and the resource
# package that Robolectric reads, and hands kotlinc its class path (see ../shared/BUILD-NOTES.md).
set -euo pipefail
base=$(pwd)
t=$base/target
aar=$t/aar
mkdir -p "$aar/x" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

list() { tr ':' '\n' < "$1"; echo; }
res_args=() pkgs=() kcp=()
seen=" "
for f in $(list "$aar/test.txt") $(list "$aar/main.txt"); do
  [ -n "$f" ] || continue
  case "$seen" in *" $f "*) continue;; esac
  seen="$seen$f "
  d=$aar/x/$(basename "$f" .aar)
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"; chmod -R u+rwX "$d"
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$t/classes" -x 'META-INF/*'
  done
done
for f in $(list "$aar/main.txt"); do
  [ -n "$f" ] || continue
  d=$aar/x/$(basename "$f" .aar)
  [ -f "$d/classes.jar" ] && kcp+=("$d/classes.jar")
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && kcp+=("$j"); done
  # the old support library (only Dexter 2's run time needs its classes) clashes with AndroidX's res: classes only
  case "$(basename "$d")" in support-*) continue;; esac
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.cylatra.tipapp
P
cp=$(IFS=:; echo "${kcp[*]}"):$(cat "$aar/main-jars.txt")
echo "kotlinc.classpath=$cp" > "$aar/prep.properties"
