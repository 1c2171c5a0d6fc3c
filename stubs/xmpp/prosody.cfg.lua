-- XMPP server for the stubs (Debian's prosody): plain c2s on 5222 without TLS, run from the repository root by stubs/start.
run_as_root = true
local run = ENV_PWD .. "/stubs/run/prosody" -- ENV_PWD: the working directory
data_path = run
pidfile = run .. "/prosody.pid"
log = { info = run .. "/prosody.log" }
certificates = "../run" -- no TLS; an existing folder keeps the certificate index quiet

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }

modules_enabled = { "roster", "saslauth", "disco", "ping", "posix" }
modules_disabled = { "s2s", "tls" }

authentication = "internal_plain"
storage = "internal"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = false

VirtualHost "im.host.example"
