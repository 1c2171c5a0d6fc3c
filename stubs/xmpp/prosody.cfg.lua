-- XMPP server for the stubs (Debian's prosody): plain c2s on 5222 without TLS, run from the repository root by the stub server (stubs/server, Xmpp).
run_as_root = true
local run = ENV_PWD .. "/stubs/run/prosody" -- ENV_PWD: the working directory
data_path = run
pidfile = run .. "/prosody.pid"
log = { info = run .. "/prosody.log" }
certificates = "../run" -- no TLS; an existing folder keeps the certificate index quiet

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }

-- offline (held messages) is loaded by default; chat_records (stubs/xmpp) keeps each message at the REST stub
plugin_paths = { ENV_PWD .. "/stubs/xmpp" }
modules_enabled = { "roster", "saslauth", "disco", "ping", "posix", "chat_records" }
chat_records_url = "http://127.0.0.1:10030/im/record"
modules_disabled = { "s2s", "tls" }

authentication = "internal_plain"
storage = "internal"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = false

VirtualHost "im.host.example"
