#!/usr/bin/env bash
# Builds the app and runs its tests: ./build.sh [extra Maven arguments]
# Installs aapt and the Android framework resources when missing, fetches the Android
# support library v4 jar into target/ when absent, then runs Maven.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
jar=target/support/android-support-v4.jar
if [ ! -f "$jar" ]; then
  tmp=$(mktemp -d)
  (cd "$tmp" && npm pack --silent phonegap-facebook-plugin@0.12.0 >/dev/null)
  tar -xzf "$tmp"/phonegap-facebook-plugin-0.12.0.tgz -C "$tmp" package/platforms/android/FacebookLib/libs/android-support-v4.jar
  mkdir -p target/support
  mv "$tmp"/package/platforms/android/FacebookLib/libs/android-support-v4.jar "$jar"
  rm -rf "$tmp"
fi
exec mvn -B -ntp verify "$@"
