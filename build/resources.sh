#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, merges their resources with the app's through
# Debian's aapt (R classes into target/generated-sources/r, resources into target/resources.ap_),
# puts their classes into target/classes and tells Robolectric where the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar-unpacked" "$t/generated-sources/r" "$t/assets"
mkdir -p "$t/aar-unpacked" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools" "$t/assets"

res_args=(-S src/main/res)
packages=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-unpacked/$name
  unzip -q -o "$aar" -d "$dir"
  # Built against the old support library: pointed at AndroidX first.
  case "$name" in materialdatetimepicker-*) python3 build/jetify.py "$dir" ;; esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || true
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$t/assets/"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 1 knows no <id name="x"/> shorthand in values.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    # The material time picker's layouts don't link with aapt 1; the app has no time picker of material.
    rm -f "$dir"/res/layout*/material_clock* "$dir"/res/layout*/material_radial_view_group* \
          "$dir"/res/layout*/material_textinput_timepicker* "$dir"/res/layout*/material_timepicker*
    res_args+=(-S "$dir/res")
    # The app's sources hold androidx.recyclerview.R with fixed ids (res/values/public.xml).
    [ "$pkg" != androidx.recyclerview ] && packages+=("$pkg")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$framework" "${res_args[@]}" -A "$t/assets" \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
python3 build/swap_types.py "$t/resources.ap_" "$t/generated-sources/r" 1 4

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_custom_package=com.lorredex.breezy
PROPS
