#!/bin/sh
# Unpacks the AARs onto the class paths and makes R with Debian's aapt (see README, Build).
set -e
base="$1"; target="$2"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aar-res"
res_args=""; packages=""
unpack() { # aar, classes dir, keep resources
  name=$(basename "$1" .aar); dir="$target/aar-res/$name"
  rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && unzip -qo "$1")
  [ -f "$dir/classes.jar" ] && (cd "$2" && unzip -qo "$dir/classes.jar" -x 'META-INF/*')
  if [ -n "$3" ] && [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res_args="$res_args -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
}
for a in "$target"/aars/*.aar; do [ -f "$a" ] && unpack "$a" "$target/classes" res; done
for a in "$target"/aars-test/*.aar; do
  [ -f "$target/aars/$(basename "$a")" ] || unpack "$a" "$target/test-classes" ""
done
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" $res_args -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${packages#:}:com.pelbedex.android.ovenplayer" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.mirenia.tbroad
PROPS
