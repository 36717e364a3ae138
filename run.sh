#!/bin/bash
# ./run.sh [start]  builds everything and opens the Eclipse IDE workbench with the SQL Load plug-in,
#                   the host stand-in bundle and H2 on the workspace $SQLLOAD_WORKSPACE (run/workspace),
#                   with the datasource settings file $SQLLOAD_DATASOURCES (the stand-in bundle's own).
# ./run.sh test     builds everything, runs the plain tests, then the workbench tests inside the
#                   same workbench (closing line "N passed, N failed"); exits non-zero on a failure.
# Without a DISPLAY an Xvfb server is started on :99.
set -euo pipefail
cd "$(dirname "$0")"
MODE=${1:-start}
if [ -z "${DISPLAY:-}" ]; then
  export DISPLAY=:99
  if ! xdpyinfo >/dev/null 2>&1; then
    Xvfb :99 -screen 0 1280x1024x24 -nolisten tcp >/dev/null 2>&1 &
    for i in $(seq 50); do xdpyinfo >/dev/null 2>&1 && break; sleep 0.2; done
  fi
fi
if [ "$MODE" = test ]; then mvn -B -q install; else mvn -B -q install -DskipTests; fi
host/wrap.sh
R=$PWD/run/$MODE
rm -rf "$R/configuration"
BUNDLES=(host/target/plugins host/target/wrapped stubs/target/host-standin-1.0.0.jar
  plugin/target/com.lanronia.sqlfocus.sqlload.ui-1.0.0.jar)
ARGS=()
LIMIT=()
if [ "$MODE" = test ]; then
  rm -rf "$R"
  LIMIT=(timeout 1200)
  BUNDLES+=(tests/target/com.lanronia.sqlfocus.sqlload.ui.tests-1.0.0.jar)
  ARGS=(-Dsqlload.tests=true -Dsqlload.datasources=$PWD/tests/datasources.properties)
  WORKSPACE=$R/workspace
else
  WORKSPACE=${SQLLOAD_WORKSPACE:-$PWD/run/workspace}
  [ -z "${SQLLOAD_DATASOURCES:-}" ] || ARGS=(-Dsqlload.datasources=$(realpath "$SQLLOAD_DATASOURCES"))
fi
python3 host/mkconfig.py "$R/configuration" "${BUNDLES[@]}" >/dev/null
P=$PWD/host/target/plugins
set +e
"${LIMIT[@]}" java -Xmx1g -XX:TieredStopAtLevel=1 -XX:+UseSerialGC "${ARGS[@]}" \
  -Dosgi.framework=file:$(ls $P/org.eclipse.osgi-*.jar) -jar $(ls $P/org.eclipse.equinox.launcher-*.jar) \
  -install "$P/.." -configuration "$R/configuration" -data "$WORKSPACE" \
  -application org.eclipse.ui.ide.workbench -consoleLog -nosplash </dev/null | tee "$R.log"
RC=${PIPESTATUS[0]}
echo "workbench exit code $RC"
if [ "$MODE" = test ]; then
  grep -qE '^[0-9]+ passed, 0 failed$' "$R.log" || exit 1
fi
exit $RC
