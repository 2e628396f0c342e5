#!/usr/bin/env bash
# Unpacks the project's AAR dependencies and compiles all resources with aapt v1.
#   android-libs.sh <target> <AndroidManifest.xml> <app res dir> <android.jar> <main-aars.txt> <test-aars.txt> <extra R packages a:b>
# main-aars.txt / test-aars.txt: ':'-separated AAR paths (dependency:build-classpath, includeTypes=aar),
# in Maven's resolution order (a library before its dependencies), which is the -S overlay order.
# Output:
#   <target>/classes/            classes.jar (+ libs/*.jar) of every compile/runtime AAR, unzipped
#   <target>/test-classes/       same for test-only AARs (androidx.test:monitor, ...)
#   <target>/generated-sources/r R.java of the app (aapt -J) + one per library package (its R.txt, app ids)
#   <target>/app-resources.ap_   binary resources for Robolectric (test_config.properties)
set -euo pipefail
target=$1 manifest=$2 app_res=$3 android_jar=$4 extra_packages=$7
aar_root=$target/aar r_src=$target/generated-sources/r
IFS=: read -r -a main_aars < "$5" || true   # no trailing newline -> read returns 1
IFS=: read -r -a test_aars < "$6" || true
mkdir -p "$aar_root" "$r_src" "$target/classes" "$target/test-classes"

res_args=() r_txts=()
unpack() { # <aar> <classes dir>
  local aar=$1 classes=$2
  local d=$aar_root/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")_$(basename "$aar" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
  done
  rm -rf "$classes/META-INF/MANIFEST.MF" "$classes/module-info.class" "$classes/META-INF/versions"
  # aapt v1 does not know three aapt2-era forms: <id name=".."/>, re-declared formats of android:
  # attrs, and @id/x referring forward to an id that a later element declares with @+id/x
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    r_txts+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2) $d/R.txt")
  fi
}
declare -A is_main=()
for aar in "${main_aars[@]}"; do is_main[$aar]=1; unpack "$aar" "$target/classes"; done
for aar in "${test_aars[@]}"; do [ -n "${is_main[$aar]:-}" ] || unpack "$aar" "$target/test-classes"; done

rm -rf "$r_src" && mkdir -p "$r_src" "$target/r-txt"
# the app's assets (beside the manifest) go into the resource APK, where Robolectric reads them
asset_args=() && [ -d "$(dirname "$manifest")/assets" ] && asset_args=(-A "$(dirname "$manifest")/assets")
aapt package -f -m --auto-add-overlay \
  -M "$manifest" -S "$app_res" "${res_args[@]}" "${asset_args[@]}" -I "$android_jar" \
  --extra-packages "$extra_packages" -J "$r_src" --output-text-symbols "$target/r-txt" -F "$target/app-resources.ap_"

# one R class per library package, from the library's R.txt (AARs sharing a package are merged)
printf '%s\n' "${r_txts[@]}" | sort | awk '{ f[$1] = f[$1] " " $2 } END { for (p in f) print p f[p] }' |
while read -r pkg files; do
  mkdir -p "$r_src/${pkg//.//}"
  # shellcheck disable=SC2086
  awk -v pkg="$pkg" -f "$(dirname "$0")/r-class.awk" "$target/r-txt/R.txt" $files > "$r_src/${pkg//.//}/R.java"
done
