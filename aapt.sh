#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the AARs that Maven copied into $1 on the app's
# classpath (target/classes), and makes R (for the app and every AAR package) and the resource package that Robolectric
# reads (target/resources.ap_) with Debian's aapt against $2 (framework-res.apk).
set -e
aars=$1; framework=$2
mkdir -p target/classes target/generated-sources/r
res=(); pkgs=()
for a in "$aars"/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ]; then
    unzip -qo "$a" classes.jar AndroidManifest.xml 'res/*' -d "$d" 2>/dev/null || true
    # aapt 1 knows no <id name=".."/> tag: write it as the <item type="id"> it reads
    find "$d" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
  fi
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -x 'META-INF/*' -d target/classes 2>/dev/null || [ $? = 11 ]; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then pkgs+=("$p"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I "$framework" -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$extra"
