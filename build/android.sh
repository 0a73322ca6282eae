#!/usr/bin/env bash
# Android part of the build: unpacks the AAR dependencies (classes.jar into the class output, res/
# kept for aapt), runs aapt once to write every R class and the resource apk that Robolectric reads,
# and builds the native detector stand-in with gcc.
set -euo pipefail
out=$1 framework=$2 jdk=$3
cd "$(dirname "$0")/.."
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/aar" "$out/native" "$out/test-classes/com/android/tools"
res_args=(-S src/main/res)
packages=com.valdelix.baselibrary:com.bravetra
for aar in "$out"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/aar/$name"
    # The test libraries' classes go to test-libs (on the tests' class path), without resources.
    classes="$out/classes"
    case "$name" in androidx.test*) classes="$out/test-libs" ;; esac
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" "$classes"
        (cd "$dir" && unzip -qo "$aar" classes.jar AndroidManifest.xml 'res/*' 2>/dev/null || true)
        [ -f "$dir/classes.jar" ] && (cd "$classes" && unzip -qo "$dir/classes.jar" -x 'META-INF/*' >/dev/null)
    fi
    [ "$classes" = "$out/classes" ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done
# Assets are stored into the apk by jar (aapt refuses the music tracks' non-ASCII names); jar also
# writes the folder entries through which the asset manager lists them.
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I "$framework" --extra-packages "$packages" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
"$jdk/bin/jar" --update --no-manifest --no-compress --file "$out/resources.ap_" -C src/main assets
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.valdelix.macrochip
PROPS
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$out/native/libdetector-lib.so" stubs/native/detector.c
