#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in target/aar,
# puts their classes into target/classes, and runs Debian's aapt over the app's and the
# libraries' resources to make the R classes and target/resources.ap_ (read by Robolectric).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
R_DIR=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar-x" "$T/test-classes/com/android/tools"

res_args=() packages=() seen=()
while IFS= read -r aar; do
  dir=$T/aar-x/$(dirname "${aar#$T/aar/}" | tr / _)
  if [[ ! -d $dir ]]; then
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [[ -f $jar ]] && unzip -qo "$jar" -x 'META-INF/*' -d "$T/classes" 2>/dev/null || true
    done
  fi
  if [[ -d $dir/res ]] && [[ -n $(find "$dir/res" -type f -print -quit) ]]; then
    # aapt 1 refuses an attribute defined twice: a res dir identical to one already given is left out.
    sum=$(cd "$dir/res" && find . -type f -print0 | sort -z | xargs -0 sha1sum | sha1sum | cut -c1-40)
    if [[ " ${seen[*]-} " != *" $sum "* ]]; then
      seen+=("$sum")
      res_args+=(-S "$dir/res")
    fi
  fi
  if [[ -s $dir/R.txt ]]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done < <(find "$T/aar" -name '*.aar' | sort)

rm -rf "$R_DIR"
mkdir -p "$R_DIR"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$R_DIR" --extra-packages "$extra" -F "$T/resources.ap_"
# The generated comments make R.java eight times bigger and the build slower.
find "$R_DIR" -name R.java -exec perl -0pi -e 's#/\*.*?\*/##gs; s#\n\s*\n#\n#g' -- {} +

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=velsadex.spv.suc
EOF
