-- Test chat server for the chat tests (ChatServer.java): the copy in target/prosody has
-- __PORT__ and __DIR__ replaced. Plain TCP on 127.0.0.1 as the app connects (TLS off, PLAIN login:
-- Smack 4.0.7 has no SCRAM), one virtual host "127.0.0.1" (the app's XMPP domain is the address
-- 20/21 returns) and its MUC component.
daemonize = false
run_as_root = true
pidfile = "__DIR__/prosody.pid"
data_path = "__DIR__/data"
certificates = "__DIR__"
log = { { levels = { min = "info" }, to = "file", filename = "__DIR__/prosody.log" } }
interfaces = { "127.0.0.1" }
c2s_ports = { __PORT__ }
s2s_ports = { }
component_ports = { }
http_ports = { }
https_ports = { }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
allow_registration = true
modules_enabled = { "roster", "saslauth", "disco", "ping", "presence", "message", "iq", "register", "offline" }
modules_disabled = { "s2s", "tls", "posix" }
VirtualHost "127.0.0.1"
Component "conference.127.0.0.1" "muc"
    restrict_room_creation = false
    -- a room the app enters first (a plain join, no room form) is open to the other members at once
    muc_room_locking = false
