#!/usr/bin/env bash
# Run by Maven (antrun) before compiling: unpacks the AARs that maven-dependency-plugin copied,
# puts their classes into target/classes, and links the app's resources with theirs through
# Debian's aapt into R sources and target/resources.apk, which Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
aars=$1 r=$2
target=$(dirname "$aars")
mkdir -p "$target/classes" "$r" "$target/test-classes/com/android/tools"
res=() packages=()
for aar in "$aars"/*/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then (cd "$target/classes" && jar xf "$jar"); fi
    done
    # aapt 1 knows no <id name=.../> tag.
    if [ -d "$dir/res" ]; then find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +; fi
  fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets -J "$r" -F "$target/resources.apk"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
  "$target/resources.apk" > "$target/test-classes/com/android/tools/test_config.properties"
