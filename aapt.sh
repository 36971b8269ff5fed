#!/bin/bash
# generate-sources step (exec-maven-plugin), after maven-dependency-plugin copied every AAR to target/aar:
# unpack the AARs, put their classes into target/classes, run aapt (Debian's aapt1) over the app's and the AARs'
# res to make R.java for the app and for every library package that has an R, and the resources APK that
# Robolectric loads through com/android/tools/test_config.properties.   Usage: aapt.sh FRAMEWORK_APK
set -euo pipefail
FW=$1 T=target
rm -rf $T/aar-x $T/generated-sources/r && mkdir -p $T/aar-x $T/classes/com/android/tools $T/generated-sources/r
S=() P=()
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d" && unzip -qo "$d/classes.jar" -d $T/classes
  [ -d "$d/res" ] && S+=(-S "$d/res")
  [ -s "$d/R.txt" ] && P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
# aapt2-only syntax in AAR res that aapt1 rejects: <macro> (inlined), <dimen>NN%</dimen>, <id name=../>,
# format= on an android: attr in a declare-styleable, forward @id/ references
{ grep -ohs '<macro name="[^"]*">[^<]*</macro>' $T/aar-x/*/res/values/values.xml || true; } |
  sed 's|<macro name="\([^"]*\)">\([^<]*\)</macro>|s\|@macro/\1\\b\|\2\|g|' > $T/aapt1.sed
cat >> $T/aapt1.sed <<'SED'
s|<macro name="[^"]*">[^<]*</macro>||g
s|<dimen name="\([^"]*\)">\([^<]*%\)</dimen>|<item name="\1" type="dimen">\2</item>|g
s|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g
s|<attr format="[^"]*" name="android:|<attr name="android:|g
s|"@id/|"@+id/|g
SED
find $T/aar-x -path '*/res/*.xml' -exec sed -i -f $T/aapt1.sed {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -I "$FW" \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${P[*]}")"
printf 'android_resource_apk=%s\nandroid_custom_package=com.rallevio.tvschedule\n' "$PWD/$T/resources.ap_" \
  > $T/classes/com/android/tools/test_config.properties
