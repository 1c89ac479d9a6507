#!/usr/bin/env bash
# ./run.sh test                       builds and runs all tests
# ./run.sh start [ticks] [hours]      starts the app here: App in Robolectric, the stand-in server
#                                     from stubs/, one tick a minute; hours: installed that long ago
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -q && apt-get install -y -q aapt android-framework-res
fi
case "${1:-test}" in
    test) mvn -B test ;;
    start) mvn -B -q test -Dtest=StartApp -Drobolectric.logging=stdout \
               -Dstart.minutes="${2:-3}" -Dstart.install.hours="${3:-0}" ;;
    *) echo "usage: ./run.sh test | start [ticks] [hours]" >&2; exit 2 ;;
esac
