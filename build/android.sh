#!/usr/bin/env bash
# Unpacks the AAR and apklib libraries that Maven copied to target/aar, puts their classes on the
# class path, and runs Debian's aapt over the app's and the libraries' resources to make R and
# target/resources.ap_; then writes the file by which Robolectric finds the app.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/apklib" "$t/aarx"
res=(-S "$base/src/main/res")
pkgs=()
for f in "$t"/aar/*.aar "$t"/aar/*.apklib; do
    name=$(basename "$f"); name=${name%.*}
    case "$name" in
        *pulltorefresh*) dir=$t/apklib/pulltorefresh ;;
        *viewpagerindicator*) dir=$t/apklib/viewpagerindicator ;;
        *) dir=$t/aarx/$name ;;
    esac
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$f" -d "$dir"
        into=$t/classes
        case "$name" in androidx.test*) into=$t/test-libs ;; esac
        for jar in "$dir"/classes.jar; do
            [ -f "$jar" ] && { unzip -qo "$jar" -d "$into" -x 'META-INF/*' || [ $? -eq 11 ]; }
        done
    fi
    case "$name" in androidx.test*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
# IcsLinearLayout overrides a method that android-all hides; widen it so that it compiles.
sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' \
    "$t/apklib/viewpagerindicator/src/com/viewpagerindicator/IcsLinearLayout.java"
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    --extra-packages "$extra" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.norvarex.youyuan
PROPS
