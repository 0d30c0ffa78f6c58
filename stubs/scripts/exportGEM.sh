#!/bin/sh
# Stand-in for the unit's export script (/scripts/exportGEM.sh): copies the export file given as
# its argument to the medium, here the folder GEM_EXPORT_DIR (default /tmp/gemmedium).
dir="${GEM_EXPORT_DIR:-/tmp/gemmedium}"
mkdir -p "$dir" && cp "$1" "$dir/gemexport.txt" && echo "Export written to $dir/gemexport.txt"
