-- Prosody module of the stubs (not the real chat server's code): hands each chat message that a user sends to the REST stub, which keeps the chat records the app's history sync reads.
-- A record: msgId (the message's "id" property, the app's uuid), fid (sender id), tid (recipient id), msg (the body).
local http = require "net.http";
local jid_split = require "util.jid".split;

local url = module:get_option_string("chat_records_url");
local properties = "http://www.jivesoftware.com/xmlns/xmpp/properties";

local function record(event)
	local origin, stanza = event.origin, event.stanza;
	local body = stanza:get_child_text("body");
	local props = stanza:get_child("properties", properties);
	if origin.type ~= "c2s" or not body or not props or stanza.attr.type == "error" then return; end
	local id;
	for prop in props:childtags("property") do
		if prop:get_child_text("name") == "id" then id = prop:get_child_text("value"); end
	end
	if not id then return; end
	http.request(url, { method = "POST", body = http.formencode({
		msgId = id; fid = origin.username; tid = jid_split(stanza.attr.to); msg = body;
	}) }, function(_, code)
		if code ~= 200 then module:log("warn", "chat record %s not kept: %s", id, tostring(code)); end
	end);
end

module:hook("pre-message/bare", record);
module:hook("pre-message/full", record);
