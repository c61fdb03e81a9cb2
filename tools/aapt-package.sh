#!/usr/bin/env bash
# Called by Maven (maven-antrun-plugin <exec>, phase generate-sources):
#   tools/aapt-package.sh <project.basedir> <project.build.directory>
# Expects maven-dependency-plugin (copy-dependencies, includeTypes=aar) to have copied every
# compile-scope AAR into <build>/aar-files/ and every test-only AAR into <build>/aar-files-test/.
# Each AAR is unzipped here into <build>/aars/<artifactId>-<version>/ (aars-test/ for test ones).
# Produces:
#   <build>/generated-sources/r/**/R.java   (app R + one R per library package)
#   <build>/app-resources.apk             (compiled resources + manifest, for Robolectric)
#   <build>/classes/**                      (each AAR's classes.jar + libs/*.jar, unzipped)
#   <build>/test-classes/**                 (the same for test-only AARs)
#   <build>/test-classes/com/android/tools/test_config.properties
set -euo pipefail
BASE=$(cd "$1" && pwd)
OUT=$2
mkdir -p "$OUT"
OUT=$(cd "$OUT" && pwd)
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST=$BASE/src/main/AndroidManifest.xml
GEN=$OUT/generated-sources/r
APK=$OUT/app-resources.apk

command -v "$AAPT" >/dev/null || { echo "aapt not found: run ./setup.sh first" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: run ./setup.sh first" >&2; exit 1; }

unzip_classes() { # <aar dir> <dest>
  local d=$1 dest=$2 j
  mkdir -p "$dest"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*/module-info.class'
  done
  return 0
}

shopt -s nullglob
explode() { # <dir of .aar files> <dest root>
  local f n
  rm -rf "$2"; mkdir -p "$2"
  for f in "$1"/*.aar; do
    n=$(basename "$f" .aar)
    unzip -qo "$f" -d "$2/$n"
  done
}
explode "$OUT/aar-files" "$OUT/aars"
explode "$OUT/aar-files-test" "$OUT/aars-test"

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
res_args=(-S "$BASE/src/main/res")
pkgs=()
for d in "$OUT"/aars/*/; do
  d=${d%/}
  unzip_classes "$d" "$OUT/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$app_pkg" ] && pkgs+=("$p")
done
for d in "$OUT"/aars-test/*/; do
  unzip_classes "${d%/}" "$OUT/test-classes"
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

rm -rf "$GEN"; mkdir -p "$GEN"
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$APK"
{ set +x; } 2>/dev/null
# The manifest declares the JPUSH_MESSAGE permission, so aapt writes Manifest.java too; the app checks
# in that same class (src/main/java/.../Manifest.java): keep that one copy.
rm -f "$GEN/${app_pkg//.//}/Manifest.java"

mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$app_pkg
PROPS
echo "aapt-package: $(find "$GEN" -name R.java | wc -l) R.java files, apk $(stat -c %s "$APK") bytes"
