#!/usr/bin/env bash
# Runs inside `mvn` (exec-maven-plugin, phase generate-sources), after
# dependency:copy-dependencies has copied the AARs to target/aars/{main,test}.
#  1. unpacks each AAR and puts its classes.jar (and libs/*.jar) into
#     target/classes (main AARs) or target/test-classes (test-only AARs);
#  2. runs Debian's aapt (v1) over src/main/res plus every AAR's res/, writing
#     R.java for the app packages and for every AAR package, and the resource
#     apk that Robolectric loads;
#  3. writes com/android/tools/test_config.properties for Robolectric.
# Usage: android-resources.sh BASEDIR BUILD_DIR APP_EXTRA_PACKAGES(colon-separated)
set -euo pipefail
basedir=$1; build=$2; app_extra=${3:-}
fwres=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$fwres" ] || { echo "$fwres not found: apt-get install android-framework-res" >&2; exit 1; }

classes=$build/classes; test_classes=$build/test-classes; rdir=$build/generated-sources/r
mkdir -p "$classes" "$test_classes" "$rdir"

unpack() { # unpack AAR $1 into folder $2, then its jars into class folder $3
  rm -rf "$2"; mkdir -p "$2"
  (cd "$2" && jar xf "$1")
  for j in "$2"/classes.jar "$2"/libs/*.jar; do
    [ -f "$j" ] && (cd "$3" && jar xf "$j" && rm -rf META-INF/MANIFEST.MF)
  done
  return 0
}

res_args=(); pkgs=()
for aar in "$build"/aars/main/*.aar; do
  [ -e "$aar" ] || continue
  d=${aar%.aar}
  unpack "$aar" "$d" "$classes"
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
for aar in "$build"/aars/test/*.aar; do
  [ -e "$aar" ] || continue
  unpack "$aar" "${aar%.aar}" "$test_classes"
done

extra=$(IFS=:; echo "${pkgs[*]}")
[ -n "$app_extra" ] && extra="$app_extra${extra:+:$extra}"
assets=(); [ -d "$basedir/src/main/assets" ] && assets=(-A "$basedir/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$basedir/src/main/AndroidManifest.xml" \
  -I "$fwres" \
  -S "$basedir/src/main/res" "${res_args[@]}" \
  "${assets[@]}" \
  -J "$rdir" \
  -F "$build/resources.ap_" \
  ${extra:+--extra-packages "$extra"}

mkdir -p "$test_classes/com/android/tools"
cat > "$test_classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$basedir/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
PROPS
