#!/usr/bin/env bash
# Builds the game and starts it in MicroEmulator, as a phone with a 130 x 130 screen whose
# Bluetooth is BlueCove's emulator. Each run starts one more phone: the first also starts the
# emulator's device manager (an RMI server on port 8090), which the later ones join.
set -e
cd "$(dirname "$0")"
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt):emulator"
PORT=8090
up() { (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; }
if ! up; then
	java -cp "$CP" com.intel.bluetooth.rmi.Server --port $PORT > target/bluetooth-server.log 2>&1 &
	for i in $(seq 50); do up && break; sleep 0.2; done
fi
exec java -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost -Dbluecove.emu.rmiRegistryPort=$PORT \
	-cp "$CP" org.microemu.app.Main --device phone/device.xml GameMIDlet
