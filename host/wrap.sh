#!/bin/bash
# Adds OSGi headers (with the JDK's `jar`) to the jars the e4 CSS engine needs that are no bundles on
# Maven Central: target/plugins -> target/wrapped. Exports every package; imports through
# DynamicImport-Package: *.
set -e
cd "$(dirname "$0")"
IN=target/plugins; OUT=target/wrapped; rm -rf $OUT; mkdir -p $OUT target/wrap-tmp
wrap() { # jar-glob bsn version package-version
  local f=$(ls $IN/$1) out=$OUT/$2-$3.jar
  local pk=$(unzip -Z1 "$f" | grep '\.class$' | sed 's#/[^/]*$##' | sort -u | tr / . | sed "s/\$/;version=\"$4\"/" | paste -sd, -)
  cp "$f" $out
  python3 - "$2" "$3" "$pk" > target/wrap-tmp/mf.txt <<'PY'
import sys
bsn, ver, pk = sys.argv[1:]
def hdr(k, v):
    line = f"{k}: {v}"; res = [line[:70]]; line = line[70:]
    while line: res.append(' ' + line[:69]); line = line[69:]
    return '\n'.join(res) + '\n'
sys.stdout.write(hdr('Bundle-ManifestVersion', '2') + hdr('Bundle-SymbolicName', bsn) + hdr('Bundle-Version', ver)
    + hdr('Export-Package', pk) + hdr('DynamicImport-Package', '*'))
PY
  jar ufm $out target/wrap-tmp/mf.txt 2>/dev/null
}
wrap 'xml-apis-ext-*.jar'        org.w3c.css.sac            1.3.4  1.3.0
wrap 'batik-css-*.jar'           org.apache.batik.css       1.19.0 1.19.0
wrap 'batik-util-*.jar'          org.apache.batik.util      1.19.0 1.19.0
wrap 'batik-i18n-*.jar'          org.apache.batik.i18n      1.19.0 1.19.0
wrap 'batik-constants-*.jar'     org.apache.batik.constants 1.19.0 1.19.0
wrap 'xmlgraphics-commons-*.jar' org.apache.xmlgraphics     2.11.0 2.11.0
