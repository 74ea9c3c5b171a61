#!/usr/bin/env bash
# The second way to compile: the whole tree (src/main/java, stubs/ and R freshly made from
# src/main/res) with the build's class path, whatever the compile set in pom.xml holds. It lists
# every compile error and never fails, so each step can measure what is left.
# Usage: tools/whole-tree.sh [OUT_DIR]   (default target/whole-tree; the errors land in OUT_DIR/errors.txt)
set -uo pipefail
cd "$(dirname "$0")/.."
out=${1:-target/whole-tree}
rm -rf "$out"; mkdir -p "$out/classes"
[ -d target/aars ] || mvn -q -B initialize
[ -f target/classpath.txt ] || mvn -q -B dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile=target/classpath.txt >/dev/null
if ! tools/resources.sh "$out/r" "$out/resources.ap_" > "$out/aapt.txt" 2>&1; then
  echo "aapt failed: $out/aapt.txt"; cat "$out/aapt.txt"; exit 0
fi
find src/main/java stubs "$out/r" -name '*.java' > "$out/sources.txt"
javac -nowarn -encoding UTF-8 --release 17 -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW -proc:none -implicit:none \
  -d "$out/classes" -cp "$(cat target/classpath.txt):target/classes" @"$out/sources.txt" > "$out/errors.txt" 2>&1
errors=$(grep -c ': error:' "$out/errors.txt")
files=$(grep ': error:' "$out/errors.txt" | cut -d: -f1 | sort -u | wc -l)
echo "$errors errors in $files files: $out/errors.txt"
exit 0
