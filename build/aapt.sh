#!/bin/bash
# Runs from the pom (antrun, generate-sources).
#  1. expands target/aar-files/{main,test}/X.aar into target/aar/{main,test}/X/
#  2. compiles src/main/res plus the res/ of every main AAR with Debian's aapt v1, writes R.java
#     for the app package and for every AAR package (--extra-packages) into
#     target/generated-sources/r, and packages resources + binary manifest + assets into
#     target/resources.ap_ (read by Robolectric through test_config.properties).
#   usage: aapt.sh <basedir> <target dir> <framework-res.apk>
set -euo pipefail
base=$1; target=$2; fw=$3

for scope in main test; do
  for aar in "$target/aar-files/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    # aar-files/test holds every AAR of the test class path: keep only those not in main
    [ "$scope" = test ] && [ -e "$target/aar-files/main/$name.aar" ] && continue
    out="$target/aar/$scope/$name"
    if [ ! -d "$out" ] || [ "$aar" -nt "$out" ]; then
      rm -rf "$out"; mkdir -p "$out"
      (cd "$out" && jar xf "$aar")
      # newer AARs (e.g. lifecycle-runtime 2.3, savedstate 1.1) declare ids as <id name="x"/>,
      # which aapt v1 rejects ("Found tag id where item is expected"): rewrite to <item type="id"/>
      if [ -d "$out/res" ]; then
        find "$out/res" -path '*/values*' -name '*.xml' -exec \
          sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      fi
    fi
  done
done

gen="$target/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
res=(-S "$base/src/main/res")          # leftmost -S wins: the app's own resources first
extra=()
for d in "$target"/aar/main/*/; do
  d=${d%/}
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # a library gets an R class if it has resources or its code refers to R (R.txt non-empty)
  if [ -n "$pkg" ] && { [ -d "$d/res" ] || [ -s "$d/R.txt" ]; }; then extra+=("$pkg"); fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra_list=$(IFS=:; echo "${extra[*]}")

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res[@]}" "${assets[@]}" \
  -I "$fw" \
  -J "$gen" \
  --extra-packages "$extra_list" \
  -F "$target/resources.ap_"
echo "aapt: R for app + ${#extra[@]} library packages -> $gen; resources -> $target/resources.ap_"
