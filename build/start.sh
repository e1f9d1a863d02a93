#!/usr/bin/env bash
# Starts the app: MainActivity under Robolectric against the stand-in servers. It prints what the
# main screen lists and saves a screenshot to target/screenshot.png.
set -euo pipefail
cd "$(dirname "$0")/.."
bash build/packages.sh
mvn -B -q test -Dtest=AppStart
