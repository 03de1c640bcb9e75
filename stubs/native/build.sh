#!/usr/bin/env bash
# Builds the native stand-ins of stubs/native with the machine's gcc into the given folder.
# Usage: build.sh <output dir> <JDK home>
set -euo pipefail
out=$1
jdk=$2
src=$(dirname "$0")
mkdir -p "$out"
cc() { gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$out/$1" "${@:2}"; }
cc libCSCWSEL.so "$src/cscwsel.c" -lpthread
cc libOS_QUERY.so "$src/os_query.c"
cc libwndscon.so "$src/wndscon.c" -lpthread
cc libUsbIoJavaNative_x64.so "$src/usbio.c" -lpthread
