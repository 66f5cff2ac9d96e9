#!/bin/bash
# Makes R (app and library packages) and the resource apk that Robolectric reads, and puts the
# support libraries' classes beside the app's. Called by the Maven build with its build directory.
set -e
cd "$(dirname "$0")"
out=$1
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/gen" "$out/classes/com/android/tools"
res=(-S src/main/res)
packages=()
for aar in "$out"/aar/*.aar; do
    lib=${aar%.aar}/
    [ -d "$lib" ] || unzip -qo "$aar" -d "$lib"
    if [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ]; then
        res+=(-S "$lib/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)")
    fi
    case "$lib" in */monitor/|*/espresso-idling-resource/) ;; *) [ -f "$lib/classes.jar" ] && unzip -qo "$lib/classes.jar" -d "$out/classes" ;; esac
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I "$framework" -J "$out/gen" --extra-packages "$extra" -F "$out/resources.ap_"
# src/main/java holds com/lanleren/cash/Manifest.java; aapt's copy would clash with it.
rm -f "$out/gen/com/lanleren/cash/Manifest.java"
cat > "$out/classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.lanleren.cash
EOF
