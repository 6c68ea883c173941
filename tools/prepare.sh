#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the support AARs, makes R and
# target/resources.ap_ with aapt, and builds the native "ble" stand-in from stubs/jni.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/jni"

unpack() { # $1 = folder of .aar files, $2 = where their classes go
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$T/aar/x/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && (cd "$dir" && "$JAVA_HOME/bin/jar" xf "$OLDPWD/$aar")
    fi
    if [ -f "$dir/classes.jar" ]; then
      (cd "$2" && "$JAVA_HOME/bin/jar" xf "$OLDPWD/$dir/classes.jar")
    fi
  done
}
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/test-classes"

res_args=(-S src/main/res)
assets=; [ -d src/main/assets ] && assets=src/main/assets
packages=()
for aar in "$T"/aar/main/*.aar; do
  dir="$T/aar/x/$(basename "$aar" .aar)"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" \
  "${res_args[@]}" ${assets:+-A "$assets"} -J "$T/generated-sources/r" \
  --extra-packages "$extra" -F "$T/resources.ap_"

if ls stubs/jni/*.c >/dev/null 2>&1; then
  gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$T/jni/libble.so" stubs/jni/*.c
fi
