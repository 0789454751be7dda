#!/bin/sh
# Android resources of one app, with Debian's aapt (run from the app's module folder, by Maven).
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class path, links the app's and the AARs' resources into target/resources.ap_, writes the R
# classes to target/generated-sources/r and Robolectric's test_config.properties.
# Usage: aapt.sh <app package>
set -e
pkg=$1
t=$PWD/target
gen=$t/generated-sources/r
rm -rf "$t/aar" "$gen"
mkdir -p "$t/aar" "$t/classes" "$gen" "$t/assets" "$t/test-classes/com/android/tools"
res=""
extra=""
for f in "$t"/aars/*.aar; do
    d=$t/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$t/classes" -x 'META-INF/*'; fi
    done
    if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
        # aapt1 knows neither the resources of API 30 and later nor a few newer XML forms.
        rm -rf "$d"/res/*-v3?
        find "$d/res" -name '*.xml' -exec sed -i \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
            -e 's/<attr name="android:lStar"/<attr format="float" name="android_lStar"/g' \
            -e 's/<dimen name="\([^"]*\)">\([0-9.]*%\)<\/dimen>/<item type="dimen" format="fraction" name="\1">\2<\/item>/g' \
            {} +
        find "$d/res" -path '*/layout*/*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
        res="$res -S $d/res"
        extra="$extra:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
    --extra-packages "${extra#:}" -J "$gen" -F "$t/resources.ap_"
# An app whose R is committed keeps it (its ids are pinned in res/values/public.xml).
r=$(echo "$pkg" | tr . /)/R.java
if [ -f "../src/main/java/$r" ]; then rm "$gen/$r"; fi
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_resource_apk=$t/resources.ap_
android_custom_package=$pkg
END
