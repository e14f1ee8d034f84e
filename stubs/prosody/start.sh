#!/bin/bash
# Starts the push server (stubs/prosody/prosody.cfg.lua) in the background and waits for its port.
# Users: demo_user (the app's login, with the code's password) and pusher (sends pushes in tests).
set -e
cfg="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
pid=/tmp/shca-prosody/prosody.pid # the pidfile that prosody.cfg.lua names
if [ -f $pid ]; then
	old=$(cat $pid)
	kill "$old" 2>/dev/null && while kill -0 "$old" 2>/dev/null; do sleep 0.1; done
fi
mkdir -p /tmp/shca-prosody/data
# the certificate that prosody offers for TLS (prosody.cfg.lua: certificates)
[ -f /tmp/shca-prosody/localhost.crt ] || openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
	-keyout /tmp/shca-prosody/localhost.key -out /tmp/shca-prosody/localhost.crt 2>/dev/null
prosodyctl --config "$cfg" register demo_user localhost PASSWORD_PLACEHOLDER
prosodyctl --config "$cfg" register pusher localhost pusher
setsid prosody --config "$cfg" >/tmp/shca-prosody/console.log 2>&1 < /dev/null &
for i in $(seq 50); do
	(exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
	sleep 0.2
done
echo "prosody did not start" >&2
cat /tmp/shca-prosody/console.log /tmp/shca-prosody/prosody.log >&2
exit 1
