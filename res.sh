#!/bin/bash
# Run by Maven: unpacks the AARs, links all resources with aapt into target/res.apk, compiles R.
set -e
cd target
mkdir -p classes gen
res=() pkgs=
for aar in aar/*.aar; do
  dir=${aar%.aar}
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F res.apk \
  --extra-packages "${pkgs#:}" -S ../src/main/res "${res[@]}"
javac -nowarn -d classes $(find gen -name R.java)
