#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in
# target/aars, puts their classes in target/classes, makes R with Debian's aapt from src/main/res
# and each AAR's res/, and gathers the sources of the build into target/build-src:
# the src/main/java files matched by build/sources.txt (less those on its !path lines), all of stubs/,
# and the generated R classes.
set -euo pipefail
shopt -s globstar nullglob
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar-x"
rm -rf "$T/build-src"; mkdir -p "$T/build-src"

res=(); pkgs=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir="$T/aar-x/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*'
    done
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$FRAMEWORK" -J "$T/build-src" ${extra:+--extra-packages "$extra"} -F "$T/app.apk"
# assets go in by jar: aapt refuses their non-ASCII names
[ -d src/main/assets ] && jar -u -M -f "$T/app.apk" -C src/main assets

cd src/main/java
out=()
while read -r pattern; do
  case "$pattern" in ''|'#'*) continue;; '!'*) out+=("${pattern#!}"); continue;; esac
  files=($pattern)
  [ ${#files[@]} -gt 0 ] || { echo "build/sources.txt: nothing matches $pattern" >&2; exit 1; }
  cp --parents "${files[@]}" "../../../$T/build-src/"
done < ../../../build/sources.txt
for f in ${out[@]+"${out[@]}"}; do rm "../../../$T/build-src/$f"; done
cd ../../..
[ -d stubs ] && cp -r stubs/. "$T/build-src/"
exit 0
