#!/usr/bin/env bash
# Run by Maven in initialize. Maven can't follow the AndroidX POMs and puts no AAR on a class path:
# this fetches the libraries of android-libs.txt (group:artifact:version[:type[:test]]), unpacks their
# classes into target/classes (the test ones into target/test-classes), and links the app's and the
# AARs' resources with Debian's aapt, which writes an R class for each library and the table Robolectric reads.
set -eu
t=$PWD/target; lib=$t/libs; gen=$t/generated-sources/aapt
mkdir -p "$lib" "$gen" "$t/classes" "$t/test-classes/com/android/tools"
{
  echo '<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>libs</artifactId><version>0</version><dependencies>'
  while IFS=: read -r g a v type scope; do
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${type:-jar}</type>"
    echo '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
  done < android-libs.txt
  echo '</dependencies></project>'
} > "$t/libs-pom.xml"
mvn -B -q -f "$t/libs-pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies \
  -Dmdep.prependGroupId=true -DoutputDirectory="$lib"
res=(); packages=()
while IFS=: read -r g a v type scope; do
  out=$t/${scope:+test-}classes
  if [ "${type:-jar}" != aar ]; then unzip -q -o "$lib/$g.$a-$v.jar" -d "$out"; continue; fi
  d=$lib/$g.$a; rm -rf "$d"; unzip -q "$lib/$g.$a-$v.aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
  done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  if [ -d "$d/res" ]; then
    # Debian's aapt takes neither the android:lStar attribute nor the <id name=".."/> shorthand.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' \
      -e 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g' {} +
    res+=(-S "$d/res")
  fi
done < android-libs.txt
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" -J "$gen" -F "$t/resources.ap_"
# src/main/java/com/cymelor/app/R.java is the app's R class, with the same ids.
rm "$gen/com/cymelor/app/R.java"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.cymelor.app\n' \
  "$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
