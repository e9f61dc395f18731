#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aars: its classes go to target/classes (androidx.test
# monitor's to target/test-libs, for the tests only), its res/ joins the aapt call that makes R.java
# for the app and for each library package, with the same ids, plus the .ap_ (with the app's assets) that
# Robolectric reads.
set -euo pipefail
target=$1 main=$2
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-libs" "$target/generated-sources/r"
packages=() resources=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar) dir="$target/aar/$(basename "$aar" .aar)"
  mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar")
  dest="$target/classes"; [[ $name == monitor-* ]] && dest="$target/test-libs"
  [ -f "$dir/classes.jar" ] && (cd "$dest" && unzip -qo "$dir/classes.jar" && rm -rf META-INF)
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && resources+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${resources[@]}" -A "$main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/app.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
