#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs are copied to target/aar/{main,test}:
# expands each AAR's classes into target/classes (test-only ones into target/test-classes),
# links the app's and the libraries' resources with Debian's aapt into R.java and a resource
# package, and points Robolectric at that package.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar/x" "$T/aar/res" "$T/aar/extra" "$T/generated-sources/aapt"
mkdir -p "$T/aar/x" "$T/aar/res" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt"

res_args=()
packages=()
expand() { # $1 the AAR, $2 where its classes go
  local name x
  name=$(basename "$1" .aar)
  x="$T/aar/x/$name"
  unzip -qo "$1" -d "$x"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/MANIFEST.MF' -d "$2"; fi
  done
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    # aapt 10 doesn't take aapt2's <id name="x"/> shorthand.
    cp -r "$x/res" "$T/aar/res/$name"
    find "$T/aar/res/$name" -name '*.xml' -path '*values*' \
      -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$T/aar/res/$name")
  fi
  if [ -s "$x/R.txt" ]; then
    packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$x/AndroidManifest.xml" | head -n1)")
  fi
}

for aar in "$T"/aar/main/*.aar; do expand "$aar" "$T/classes"; done
for aar in "$T"/aar/test/*.aar; do
  [ -f "$T/aar/main/$(basename "$aar")" ] || expand "$aar" "$T/test-classes"
done

# Attributes newer than the API-29 framework-res, at their real ids.
mkdir -p "$T/aar/extra/res/values"
cat > "$T/aar/extra/AndroidManifest.xml" <<'EOF'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
EOF
cat > "$T/aar/extra/res/values/attrs.xml" <<'EOF'
<resources>
  <attr name="lStar" format="float"/>
  <attr name="dataExtractionRules" format="reference"/>
  <attr name="enableOnBackInvokedCallback" format="boolean"/>
  <public type="attr" name="lStar" id="0x01010647"/>
  <public type="attr" name="dataExtractionRules" id="0x0101063e"/>
  <public type="attr" name="enableOnBackInvokedCallback" id="0x0101066c"/>
</resources>
EOF
aapt package -x -f -M "$T/aar/extra/AndroidManifest.xml" -S "$T/aar/extra/res" -I "$FRAMEWORK" \
  -F "$T/aar/extra/framework-extra.apk"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --non-constant-id --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" -I "$T/aar/extra/framework-extra.apk" \
  --min-sdk-version 26 --target-sdk-version 35 --extra-packages "$extra" \
  -J "$T/generated-sources/aapt" -F "$T/resources.ap_"

echo "android_resource_apk=$(pwd)/$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
