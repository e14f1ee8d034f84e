-- Push server for the app and its tests: Debian's prosody on this machine. The app connects to the
-- host named by the system property shca.xmpp.host ("localhost" here) on port 5222 and logs in
-- with legacy (non-SASL) authentication over TLS. start.sh prepares the data folder and the
-- certificate, registers the users and starts it.
run_as_root = true
daemonize = false
data_path = "/tmp/shca-prosody/data"
pidfile = "/tmp/shca-prosody/prosody.pid"
certificates = "/tmp/shca-prosody"
log = { info = "/tmp/shca-prosody/prosody.log" }
modules_enabled = { "roster"; "legacyauth"; "saslauth"; "tls"; "disco"; "ping" }
authentication = "internal_plain"
s2s_ports = { }
c2s_timeout = 10 -- seconds an unauthenticated connection may stay open
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
VirtualHost "localhost"
