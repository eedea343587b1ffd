#!/usr/bin/env bash
# Prepares the Android side of the Maven build (run by exec-maven-plugin at generate-sources):
#  1. lays out under target/generated-sources/app every source of src/main/java that
#     buildtools/not-built.txt (or the list that NOT_BUILT names) does not list, for javac and
#     kotlinc alike;
#  2. unpacks the AARs that Maven copied to target/aars: classes.jar (and libs/*.jar) into
#     target/classes, res/ for aapt;
#  3. links src/main/res with the AARs' res/ through Debian's aapt against framework-res.apk,
#     making R.java for the app and for each AAR's package, and target/resources.ap_ for Robolectric.
set -euo pipefail
base=${1:-$(pwd)}
cd "$base"
target=${2:-$base/target}
framework=/usr/share/android-framework-res/framework-res.apk

# 1. Sources in the build
app=$target/generated-sources/app
rm -rf "$app"
mkdir -p "$app"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) > "$target/all-sources.txt"
sed -e '/^\s*#/d' -e '/^\s*$/d' "${NOT_BUILT:-buildtools/not-built.txt}" | sort -u > "$target/not-built.sorted"
comm -23 "$target/all-sources.txt" "$target/not-built.sorted" | while read -r f; do
  mkdir -p "$app/$(dirname "$f")"
  ln -s "$base/src/main/java/$f" "$app/$f"
done

# 2. AARs
aars=$target/aars
unpacked=$target/aars-unpacked
stamp=$unpacked/.stamp
mkdir -p "$target/classes" "$unpacked"
if [ "$(ls "$aars")" != "$(cat "$stamp" 2>/dev/null)" ] || [ ! -d "$target/classes/androidx" ]; then
  rm -rf "$unpacked"; mkdir -p "$unpacked"
  for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF' || true
    done
    # Debian's aapt rejects <id name=".."/> in values: write it as an id item.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    fi
  done
  # ActionBarSherlock declares attrs again (background, navigationMode, actionBarSize ...) that other
  # libraries declare in other formats; aapt links all in one namespace: ABS refers to theirs instead.
  for res in "$unpacked"/actionbarsherlock-*/res; do
    [ -d "$res" ] || continue
    names=$(find "$unpacked" -path "$res" -prune -o -path '*/res/values*' -name '*.xml' -print \
      | xargs grep -ho '<attr [^>]*name="[A-Za-z_]*"' | grep -o 'name="[A-Za-z_]*"' | cut -d'"' -f2 | sort -u | paste -sd'|')
    find "$res" -path '*values*' -name '*.xml' -exec env NAMES="$names" perl -0pi -e '
      my $a = qr{<attr\s+name="($ENV{NAMES})"[^>]*?(?:/>|>.*?</attr>)}s;
      s{(<declare-styleable\b.*?</declare-styleable>)|$a\s*}{defined $1 ? $1 =~ s#$a#<attr name="$1"/>#gr : ""}gse' {} +
  done
  ls "$aars" > "$stamp"
fi

# 3. Resources and R
gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
res_args=(-S src/main/res)
packages=()
for dir in "$unpacked"/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  res_args+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
asset_args=()
[ -d src/main/assets ] && asset_args=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" "${asset_args[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"
