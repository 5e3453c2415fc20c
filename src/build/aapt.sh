#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts each classes.jar into the class output,
# and has aapt merge the app's res (leftmost wins) with each AAR's res, writing R for the app and for
# each library package, and the resources apk that Robolectric reads through test_config.properties.
# Arguments: base dir, build dir, framework-res.apk.
set -e
base=$1; target=$2; framework=$3
cd "$target/aar"
mkdir -p x "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=(-S "$base/src/main/res"); pkgs=()
for a in *.aar; do
    d=x/${a%.aar}
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M "$base/src/main/AndroidManifest.xml" \
    "${res[@]}" -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.apk"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$base/src/main/AndroidManifest.xml" \
    "$target/resources.apk" > "$target/test-classes/com/android/tools/test_config.properties"
