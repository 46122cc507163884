#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that the dependency plugin copied to
# target/aar-files, puts their classes beside the app's (test AARs beside the tests'), and compiles
# the app's resources with theirs into target/resources.ap_ with Debian's aapt. The committed R.java
# stays the app's R; only the libraries' R classes are generated.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
GEN=$T/generated-sources/aapt
rm -rf "$T/aar" "$GEN"
mkdir -p "$T/aar" "$GEN" "$T/classes" "$T/test-classes"

res_args=()
packages=()
for aar in "$T"/aar-files/main/*.aar "$T"/aar-files/test/*.aar; do
    name=$(basename "$aar" .aar)
    out=$T/aar/$name
    [ -d "$out" ] && continue
    case "$aar" in */test/*) classes=$T/test-classes ;; *) classes=$T/classes ;; esac
    unzip -q -o "$aar" -d "$out"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
        # aapt 1 does not read aapt2's short form of an id.
        find "$out/res" -path '*/values*' -name '*.xml' \
            -exec sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} +
        res_args+=(-S "$out/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$T/resources.ap_" -J "$GEN" --extra-packages "$extra"
rm -f "$GEN/com/eltato/realghostdetector/R.java"
