#!/usr/bin/env bash
# Unpacks the AAR dependencies and packages the app's resources with Debian's aapt (v1).
# Run by Maven (generate-sources) after the AARs are copied to target/aar-files.
set -euo pipefail
T=target
# the local DynamoDB replacement that the tests start (stubs/dynamodb)
[ -d stubs/dynamodb/node_modules/dynalite ] || npm ci --prefix stubs/dynamodb --no-audit --no-fund
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/assets $T/test-classes/com/android/tools
for f in $T/aar-files/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes -x 'META-INF/*'; done
done
# aapt v1 does not read some newer syntax of the libraries' resources
sed -i -e 's/<id name="\([^"]*\)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
       -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' $T/aar/*/res/values*/*.xml 2>/dev/null || true
sed -i 's/"@id\//"@+id\//g' $T/aar/*/res/layout*/*.xml 2>/dev/null || true
S=(-S src/main/res); P=()
for d in $T/aar/*/; do
  [ -d "$d/res" ] && S+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${S[@]}" --extra-packages "$EXTRA" \
  -J $T/generated-sources/r -F $T/resources-aapt.ap_
# the app's R is the kept src/main/java/.../R.java
rm -f $T/generated-sources/r/com/dalsazo/a3in1widget/R.java
# aapt v1 needs attr as type 0x01, R.java has anim there: swap types 0x01 and 0x02 after packaging
java tools/SwapResTypes.java $T/resources-aapt.ap_ $T/resources.ap_ $T/generated-sources/r
cat > $T/test-classes/com/android/tools/test_config.properties <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dalsazo.a3in1widget
CFG
