#!/usr/bin/env bash
# Android step of the Maven build: exec-maven-plugin runs it at generate-sources, cwd = project basedir,
# after maven-dependency-plugin copied the AARs to target/aar/{compile,test}/*.aar.
#  1. explodes each AAR; unzips its classes.jar + libs/*.jar into target/classes (compile scope)
#     or target/test-classes (test scope), so javac, surefire and Robolectric see them with no extra config
#  2. aapt: app res + every AAR's res (overlays) -> R.java for the app and for each library package,
#     and target/resources.ap_ (resources.arsc + compiled xml + assets)
#  3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric
# Needs bash, unzip, aapt, android-framework-res (Debian).
# Args: <app package> [more R packages, colon-separated: for library code kept as source, e.g. com.zhihu.matisse]
set -euo pipefail
APP_PKG=${1:?usage: android-prep.sh <app package> [extra R packages a.b:c.d]}; MORE_PKGS=${2:-}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=$PWD/target; MAN=$PWD/src/main/AndroidManifest.xml
for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "android-prep: $tool missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FW" ] || { echo "android-prep: $FW missing: apt-get install android-framework-res" >&2; exit 1; }

# 1. AAR classes (redone only for an .aar newer than its exploded folder)
for scope in compile test; do
  if [ $scope = compile ]; then out=$T/classes; else out=$T/test-classes; fi
  mkdir -p "$out"
  for aar in "$T"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
      done
      touch "$d"
    fi
  done
done
# the maker's fork of com.yalantis.ucrop.UCropActivity is built from src/main/java: the served one must not shadow it
rm -f "$T"/classes/com/yalantis/ucrop/UCropActivity.class "$T"/classes/com/yalantis/ucrop/UCropActivity\$*.class

# 2. resources: the app's res first (wins), then each compile-scope AAR's res as an overlay
res=(); assets=(); pkgs=()
[ -d "$PWD/src/main/res" ] && res+=(-S "$PWD/src/main/res")
[ -d "$PWD/src/main/assets" ] && assets+=(-A "$PWD/src/main/assets")
for d in "$T"/aar/compile/*/; do
  d=${d%/}
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -n "$(ls -A "$d/assets" 2>/dev/null)" ] && assets+=(-A "$d/assets")
  # a library whose R.txt is non-empty reads its R class at run time: generate it (--extra-packages)
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [ "$p" != "$APP_PKG" ]; then pkgs+=("$p"); fi
  fi
done
[ -n "$MORE_PKGS" ] && pkgs+=(${MORE_PKGS//:/ })
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
gen=$T/generated-sources/r; tmp=$T/r-tmp; rm -rf "$tmp"; mkdir -p "$gen" "$tmp"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MAN" "${res[@]}" "${assets[@]}" -I "$FW" -J "$tmp" --extra-packages "$extra" -F "$T/resources.ap_"
# copy only changed R.java files: unchanged sources keep maven-compiler's "Nothing to compile"
(cd "$tmp" && find . -name R.java) | while read -r f; do
  cmp -s "$tmp/$f" "$gen/$f" || { mkdir -p "$(dirname "$gen/$f")"; cp "$tmp/$f" "$gen/$f"; }
done

# 3. Robolectric's build-system API (binary resources); Robolectric 4.18 reads manifest, apk, package
cfg=$T/test-classes/com/android/tools; mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<EOF
android_merged_manifest=$MAN
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=$APP_PKG
EOF
# 4. butterknife (pom: compiler execution "butterknife", -proc:only, which skips hand-written *_ViewBinding.java):
#    when one is removed, that execution looks up to date but must now generate it: forget its incremental state
#    whenever the list of hand-written bindings changes (a re-run wipes and refills generated-sources/butterknife)
hw=$(cd "$PWD/src/main/java" && find . -name '*_ViewBinding.java' | LC_ALL=C sort); lst=$T/handwritten-bindings.lst
if [ ! -f "$lst" ] || [ "$hw" != "$(cat "$lst")" ]; then
  rm -rf "$T/maven-status/maven-compiler-plugin/compile/butterknife"; printf '%s\n' "$hw" > "$lst"
fi
echo "android-prep: $(ls "$T"/aar/compile/*.aar | wc -l) AARs; R for $APP_PKG + ${#pkgs[@]} library packages"
