#!/bin/sh
# Sample script for the script widgets: a line on stdout, its arguments, a line on stderr.
echo "Hello from the Remote GEM"
if [ $# -gt 0 ]; then echo "arguments: $*"; fi
echo "a line on stderr" >&2
