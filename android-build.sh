#!/usr/bin/env bash
# Build step, run by Maven in generate-sources after the AARs are copied to target/aar:
# puts each AAR's classes into target/classes (the class path), makes R and the resource
# APK with Debian's aapt from src/main/res and the AARs' res, and tells Robolectric where
# they are (com/android/tools/test_config.properties on the test class path).
set -euo pipefail
cd "$(dirname "$0")"
t=target
res=()
packages=()
for aar in $t/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d $t/classes
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.test.thedi.contents
EOF
