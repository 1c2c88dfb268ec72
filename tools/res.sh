#!/bin/sh
# AAR res/ + app res -> R.java (all library packages) + binary resource APK for Robolectric
set -e
T=${1:-target}; L=$T/aar-res; rm -rf $L $T/generated-sources/r; mkdir -p $L $T/generated-sources/r
S=""; P=""
for a in $T/aar-main/*.aar; do
  n=$(basename "$a" .aar); mkdir -p $L/$n
  unzip -qo "$a" 'res/*' AndroidManifest.xml -d $L/$n 2>/dev/null || unzip -qo "$a" AndroidManifest.xml -d $L/$n
  # R classes only for AARs whose R.txt lists symbols (aapt 1 writes the full R into every extra package)
  if [ -n "$(unzip -p "$a" R.txt 2>/dev/null | head -c1)" ]; then
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $L/$n/AndroidManifest.xml | head -1)"; fi
  [ -d $L/$n/res ] && S="$S -S $L/$n/res"
done
python3 tools/fixres.py $L
# aapt reads the manifest against API 29's attributes, which lack the foreground service type "microphone" (API 30)
mkdir -p $T/aapt; sed 's/mediaProjection|microphone/mediaProjection/' src/main/AndroidManifest.xml > $T/aapt/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --non-constant-id -J $T/generated-sources/r -M $T/aapt/AndroidManifest.xml -S src/main/res -A src/main/assets $S \
  --extra-packages "${P#:}" -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
# aapt writes no directory entries, so Robolectric's AssetManager.list would see files where folders are: add them
python3 - "$T/resources.ap_" <<'PY'
import sys, zipfile
z = zipfile.ZipFile(sys.argv[1], 'a'); names = set(z.namelist())
for n in sorted(names):
    parts = n.split('/')[:-1]
    for i in range(2, len(parts) + 1):
        d = '/'.join(parts[:i]) + '/'
        if n.startswith('assets/') and d not in names: z.writestr(d, ''); names.add(d)
z.close()
PY
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.obdalio.urbanfriendshipstory\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" "$(cd $T && pwd)/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
# android:lStar (API 31) is not in framework-res.apk (API 29): alias the field core's code reads to core's own app:lStar
find $T/generated-sources/r -name R.java -exec sed -i 's/^\( *public static int ColorStateListItem_lStar = \)\([0-9]*\);/&\n        public static int ColorStateListItem_android_lStar = \2;/' {} +
