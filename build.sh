#!/bin/bash
# Build steps that Maven has no plugin for here, run by the pom before compiling: puts the AARs'
# classes in target/classes, compiles the resources with Debian's aapt into R and
# target/app02.apk, and builds the stand-in engine stubs/app02.c into target/libapp02.so.
set -e
t=$PWD/target
mkdir -p "$t/classes" "$t/r"
res=()
packages=()
for aar in "$t"/aar/*.aar; do
  d=${aar%.aar}
  mkdir -p "$d"
  (cd "$d" && "$JAVA_HOME/bin/jar" xf "$aar")
  (cd "$t/classes" && "$JAVA_HOME/bin/jar" xf "$d/classes.jar")
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$t/r" -F "$t/app02.apk"
"$JAVA_HOME/bin/javac" -nowarn -d "$t/classes" $(find "$t/r" -name R.java)
gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" stubs/app02.c -o "$t/libapp02.so"
