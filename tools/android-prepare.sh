#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the unpacked AARs on the class path
# and makes R classes and the resource package with Debian's aapt. Usage: android-prepare.sh BUILD_DIR
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
build=$1
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$build/classes" "$build/test-classes" "$build/generated-sources/r"
res=() packages=()
for file in "$build"/aars/*.aar; do
  name=$(basename "$file" .aar)
  aar="$build/aars/$name"
  [ -d "$aar" ] || unzip -qo "$file" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$aar" || [ -d "$aar" ]
  out="$build/classes"
  test=no
  case $name in monitor|tracing|espresso-idling-resource) out="$build/test-classes" test=yes ;; esac
  if [ ! -e "$aar/.unpacked" ]; then
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out"
    done
    touch "$aar/.unpacked"
  fi
  [ $test = yes ] && continue
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && [ "$pkg" != androidx.core ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "android.glmediakit:${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" -A "$top/src/main/assets" \
  -I "$framework" --extra-packages "$extra" -J "$build/generated-sources/r" -F "$build/resources.ap_"
mkdir -p "$build/classes/com/android/tools"
cat > "$build/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$build/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.dradeno.groovo
PROPS
