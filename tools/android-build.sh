#!/usr/bin/env bash
# Android step of the build (antrun, generate-sources). For each AAR copied to target/aar-files/{main,test}:
# unpack, patch res for aapt v1, jetify (JETIFY_AARS), unzip its classes into target/classes or
# target/test-classes. Then aapt -> app R.java, target/android/{resources.ap_,R.txt,assets}; R.java per
# AAR package from its R.txt; test_config.properties for Robolectric.
set -euo pipefail
BASE=$1 OUT=$2 APP_PACKAGE=$3
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
JETIFY_AARS=${JETIFY_AARS:-"com.code-troopers.betterpickers.library-*"}   # built on com.android.support
MANIFEST=$BASE/src/main/AndroidManifest.xml AND=$OUT/android GEN=$OUT/generated-sources/aapt
JAVA=${JAVA_HOME:+$JAVA_HOME/bin/}java
command -v aapt >/dev/null || { echo "no aapt: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "no $FRAMEWORK_RES: apt-get install -y android-framework-res" >&2; exit 1; }
rm -rf "$AND" "$GEN"
mkdir -p "$AND/assets" "$GEN" "$OUT/classes" "$OUT/test-classes/com/android/tools"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$AND/assets/"
RES_ARGS=(-S "$BASE/src/main/res")   # first -S wins; the others are overlays (--auto-add-overlay)
LIB_R=()                             # "package path/R.txt" per AAR
for kind in main test; do
  dest=$OUT/classes; [ $kind = test ] && dest=$OUT/test-classes
  for f in "$OUT/aar-files/$kind"/*.aar; do
    [ -f "$f" ] || continue
    name=$(basename "$f" .aar); d=$OUT/aar/$kind/$name
    if [ ! -f "$d/.unpacked" ] || [ "$f" -nt "$d/.unpacked" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
      if [ -d "$d/res" ]; then
        # aapt v1 rejects: <id name=x/>; a format on a framework attr; "@id/x" before its "@+id/x"
        find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -pi -e '
          s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
          s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
          s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;'
        find "$d/res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
      fi
      for pat in $JETIFY_AARS; do
        case "$name" in $pat)
          echo "jetify $name"
          "$JAVA" --add-exports java.base/jdk.internal.org.objectweb.asm=ALL-UNNAMED \
                  --add-exports java.base/jdk.internal.org.objectweb.asm.commons=ALL-UNNAMED \
                  "$BASE/tools/Jetify.java" "$BASE/tools/jetify-map.txt" "$d/classes.jar" "$d/jetified.jar"
          mv "$d/jetified.jar" "$d/classes.jar"
          { grep -rlE 'android\.support\.' "$d/res" || true; } | xargs -r sed -i \
            -e 's/android\.support\.v4\.view\.ViewPager/androidx.viewpager.widget.ViewPager/g' \
            -e 's/android\.support\.v7\.widget\.SwitchCompat/androidx.appcompat.widget.SwitchCompat/g' ;;
        esac
      done
      touch "$d/.unpacked"
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d "$dest"; done
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "$d/res")
    [ -d "$d/assets" ] && cp -r "$d/assets/." "$AND/assets/"
    if [ -s "$d/R.txt" ]; then
      pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      [ -z "$pkg" ] || [ "$pkg" = "$APP_PACKAGE" ] || LIB_R+=("$pkg $d/R.txt")
    fi
  done
done
# no --non-constant-id: app code switches on R.id.*
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK_RES" "${RES_ARGS[@]}" \
  -A "$AND/assets" -J "$GEN" --output-text-symbols "$AND" -F "$AND/resources.ap_"
# not --extra-packages: a full copy of the app's R per package (192 MB of Java here)
for pkg in $(printf '%s\n' "${LIB_R[@]}" | cut -d' ' -f1 | sort -u); do
  mkdir -p "$GEN/${pkg//.//}"
  awk -v pkg="$pkg" -f "$BASE/tools/gen-r.awk" "$AND/R.txt" \
    $(printf '%s\n' "${LIB_R[@]}" | awk -v p="$pkg" '$1 == p {print $2}') > "$GEN/${pkg//.//}/R.java"
done
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$AND/resources.ap_
android_merged_assets=$AND/assets
android_custom_package=$APP_PACKAGE
PROPS
echo "android-build: $(( ${#RES_ARGS[@]} / 2 )) res dirs, $(find "$GEN" -name R.java | wc -l) R classes"
