#!/bin/sh
# Called by exec-maven-plugin at generate-sources (see pom.xml).
#  1. unpacks every AAR that maven-dependency-plugin copied to target/aar-files/{main,test};
#     their classes go to target/classes (main) or target/test-classes (test)
#  2. runs Debian's aapt (v1) over src/main/res + the AARs' res/, writing R.java for the app
#     and for every AAR package, and target/resources.ap_ (the apk Robolectric loads)
#  3. if public.xml gives type id 0x01 to something other than attr (aapt v1 refuses that),
#     compiles with 0x01 and another type id exchanged, then exchanges them back (ResTypeSwap)
# usage: aapt.sh <basedir> <target dir> <java home>
set -eu
base=$1; target=$2; jhome=$3
fw=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$fw" ]; then
  echo "aapt.sh: needs Debian's aapt and framework-res.apk: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
jar=$jhome/bin/jar; java=$jhome/bin/java
[ -x "$jar" ] || jar=jar
[ -x "$java" ] || java=java
files=$target/aar-files; aar=$target/aar; gen=$target/generated-sources/r
libres=$target/aar-res; appres=$target/app-res
rm -rf "$aar" "$gen" "$libres" "$appres"
mkdir -p "$aar" "$gen" "$libres" "$target/classes" "$target/test-classes"
# unz ZIP DIR [PATTERN...]: extract (unzip if installed, else the JDK's jar tool)
unz() {
  z=$1; o=$2; shift 2
  if command -v unzip >/dev/null 2>&1; then
    unzip -q -o "$z" "$@" -d "$o" 2>/dev/null || [ $? -eq 11 ]   # 11: a pattern matched nothing
  else
    for a in "$@"; do set -- "$@" "${a%/\*}"; shift; done
    (cd "$o" && "$jar" xf "$z" "$@")
  fi
}
extra=""; sflags=""
for scope in main test; do
  [ -d "$files/$scope" ] || continue
  if [ "$scope" = main ]; then out=$target/classes; else out=$target/test-classes; fi
  for f in "$files/$scope"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar); d=$aar/$n
    mkdir -p "$d"
    unz "$f" "$d" classes.jar AndroidManifest.xml 'res/*'
    if [ -f "$d/classes.jar" ]; then unz "$d/classes.jar" "$out"; fi
    [ "$scope" = main ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && extra="$extra${extra:+:}$pkg"
    if [ -d "$d/res" ]; then
      # aapt v1 knows neither aapt2's <id name=".."/> tag nor android:lStar (API 31;
      # Debian's framework-res.apk is API 29). Keep the R.styleable field name alive.
      cp -r "$d/res" "$libres/$n"
      find "$libres/$n" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
      sflags="$sflags -S $libres/$n"
    fi
  done
done
res=$base/src/main/res; swap=""
if [ -f "$res/values/public.xml" ]; then
  cp -r "$res" "$appres"
  swap=$("$java" "$base/tools/ResTypeSwap.java" prepare "$res/values/public.xml" "$appres/values/public.xml")
  [ -n "$swap" ] && res=$appres
fi
set -x
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$res" $sflags \
  -I "$fw" \
  ${extra:+--extra-packages "$extra"} \
  -J "$gen" -F "$target/resources.ap_"
[ -z "$swap" ] || "$java" "$base/tools/ResTypeSwap.java" apply "$swap" "$target/resources.ap_" "$gen"
# The voucher scanner loads zbar's "iconv" library; this machine's iconv is the C library's.
# target/native is on the tests' java.library.path (pom.xml, surefire).
mkdir -p "$target/native"
ln -sf "$(ldd "$(command -v "$java")" | sed -n 's/.*libc\.so\.6 => \([^ ]*\).*/\1/p')" "$target/native/libiconv.so"
