#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the support library AARs, fetches the
# cordova-android framework sources from the npm registry, and makes R.java and the resource apk
# with Debian's aapt. Usage: android-prepare.sh <cordova-android version>
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"

# Each AAR into its own folder; its classes (and bundled jars) onto the class path.
res_dirs=()
packages=()
for aar in $(ls "$target"/aars/*.aar | sort); do
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        unzip -oq "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -oq "$jar" -d "$target/classes" -x "META-INF/*" > /dev/null || true
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

# Cordova's Android framework, compiled in as an extra source root.
if [ ! -d "$target/cordova/package/framework/src" ]; then
    mkdir -p "$target/cordova"
    (cd "$target/cordova" && npm pack "cordova-android@$1" --silent >/dev/null && tar xzf cordova-android-*.tgz)
fi

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_dirs[@]}" \
    -A src/main/assets \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"
