#!/bin/sh
# Builds the native font-lib (src/main/c/font-lib.c) for this machine into OUT_DIR/libfont-lib.so,
# the library FontLib loads with System.loadLibrary("font-lib").
# Needs gcc, pkg-config and the Debian packages libfreetype-dev and libharfbuzz-dev.
# Usage: tools/build-native.sh JAVA_HOME OUT_DIR
set -e
cd "$(dirname "$0")/.."
JH=${1:-$JAVA_HOME}
OUT=${2:-target/native}
mkdir -p "$OUT"
gcc -O2 -Wall -shared -fPIC -I"$JH/include" -I"$JH/include/linux" -o "$OUT/libfont-lib.so" \
    src/main/c/font-lib.c $(pkg-config --cflags --libs freetype2 harfbuzz)
