#!/bin/bash
# Installs the Debian packages the build needs (aapt, the framework resources it links against,
# OpenCV's Java bindings, unzip) when they are missing.
set -euo pipefail
need=()
command -v aapt >/dev/null || need+=(aapt)
command -v unzip >/dev/null || need+=(unzip)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
[ -f /usr/share/java/opencv.jar ] || need+=(libopencv-java)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${need[@]}"
fi
