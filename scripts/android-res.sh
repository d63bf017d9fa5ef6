#!/usr/bin/env bash
# Unpacks the AAR dependencies that copy-dependencies put in target/aars, puts their classes on
# target/classes and compiles src/main/res with every library's res into R classes with aapt.
set -e
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r
packages=()
res=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    mkdir -p "$T/aar/$name"
    (cd "$T/aar/$name" && jar xf "../../aars/$name.aar")
    for jar in "$T/aar/$name/classes.jar" "$T/aar/$name"/libs/*.jar; do
        [ -f "$jar" ] && (cd $T/classes && jar xf "../../$jar")
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar/$name/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
    [ -d "$T/aar/$name/res" ] && res+=(-S "$T/aar/$name/res")
done
rm -rf $T/classes/META-INF
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_
