#!/usr/bin/env bash
# Builds the game and starts it in MicroEmulator, as a phone with a 130 x 130 screen.
set -e
cd "$(dirname "$0")"
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main --resizableDevice 130 130 GameMIDlet
