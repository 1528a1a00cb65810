#!/usr/bin/env bash
# Run by Maven: packs the resources of the app and its AARs into target/app.ap_ and compiles R.
set -e
cd target
rm -rf classes test-classes aar gen
mkdir -p classes gen aar
res=(); pkgs=()
for aar in aars/*.aar; do
  d=aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d classes
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
rm -rf aars
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J gen -F app.ap_
javac -nowarn -d classes $(find gen -name R.java)
