#!/usr/bin/env bash
# The Android build steps that Maven lacks, run by pom.xml before compiling:
# the support AARs' classes onto the class paths, R and the resource APK from aapt,
# BuildConfig, and the test config that Robolectric reads.
# Arguments: target dir, framework-res.apk, extra R packages, version name.
set -e
out=$1 framework=$2 packages=$3 version=$4
aars=$out/aar gen=$out/generated-sources/android
mkdir -p $gen/cz/melrorex/orderkiss $out/classes $out/test-classes/com/android/tools
for scope in main test; do
  classes=$out/classes; [ $scope = test ] && classes=$out/test-classes
  for a in $aars/$scope/*.aar; do
    d=${a%.aar}; rm -rf $d; unzip -oq $a -d $d
    if [ -f $d/classes.jar ]; then unzip -oq $d/classes.jar -d $classes -x 'META-INF/*'; fi
  done
done
res=; for d in $aars/main/*/res; do res="$res -S $d"; done
aapt package -f -m --auto-add-overlay -J $gen -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I $framework --extra-packages $packages -F $out/resources.ap_
cat > $gen/cz/melrorex/orderkiss/BuildConfig.java <<END
/** Automatically generated file. DO NOT MODIFY */
package cz.melrorex.orderkiss;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "$version";
}
END
cat > $out/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_resource_apk=$out/resources.ap_
android_custom_package=cz.melrorex.orderkiss
END
