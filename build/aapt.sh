#!/usr/bin/env bash
# Puts each AAR's classes on the class path and builds R (garrovia.app.R and every library's R)
# with Debian's aapt. Called by Maven at generate-sources with the build folder.
set -euo pipefail
out=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r"
res=() pkgs=()
for aar in "$out"/aar/*.aar; do
    dir=${aar%.aar}
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    dest="$out/classes"
    case "$dir" in *monitor*|*espresso*) dest="$out/test-classes" ;; esac
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$dest"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
rm -rf "$out"/classes/META-INF "$out"/classes/module-info.class "$out"/test-classes/META-INF "$out"/test-classes/module-info.class
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$out/generated-sources/r" \
    -F "$out/resources.ap_"
