#!/bin/sh
# Puts the AARs that Maven resolved (target/aars.txt, written by the dependency plugin) into the
# build: their classes beside the app's own, and their resources linked with the app's by Debian's
# aapt into R sources and one resource APK, which Robolectric finds through test_config.properties.
set -e
cd "$(dirname "$0")"
out=target
mkdir -p $out/aars $out/classes $out/generated-sources/r $out/test-classes/com/android/tools
res="-S src/main/res"
packages=""
for aar in $(tr ':' ' ' < $out/aars.txt); do
    dir=$out/aars/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $out/classes; fi
    if [ -d "$dir/res" ]; then
        # aapt v1 takes ids as items only
        sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$dir"/res/values*/*.xml 2>/dev/null || true
        res="$res -S $dir/res"
    fi
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk -J $out/generated-sources/r \
    --extra-packages "${packages#:}" -F $out/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$out/resources.ap_" \
    > $out/test-classes/com/android/tools/test_config.properties
