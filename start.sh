#!/usr/bin/env bash
# The start: builds what is needed, then runs MainActivity under Robolectric (cn.melberix.codearena.start.Start)
# with the account server stand-in on 127.0.0.1; the game's messages are read from standard input.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/start.classpath -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/start.classpath)" \
  org.junit.runner.JUnitCore cn.melberix.codearena.start.Start
