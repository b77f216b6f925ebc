#!/usr/bin/env python3
"""Stand-in for the tour's API server, which can't be had here.

Serves every call of the app's RetrofitApi on 127.0.0.1 at the port given as the only argument,
from api.json beside this file, and keeps the device tokens the app posts in memory. It prints
each request and what it stored. Point the app at it with -Dgcat.base_url=http://127.0.0.1:PORT/
"""
import json
import os
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "api.json")))
TOKENS = {}


def get(path):
    """The JSON answer for a GET path, or None where the data has no such id."""
    match = re.fullmatch(r"/api/customers/([^/]+)/get_master_roster_registration_page", path)
    if match:
        return DATA["registration"].get(match.group(1))
    match = re.fullmatch(r"/api/leagues/([^/]+)/sections", path)
    if match:
        sections = DATA["sections"].get(match.group(1))
        return None if sections is None else [{"section": section} for section in sections]
    match = re.fullmatch(r"/api/sections/([^/]+)", path)
    if match:
        known = any(section["id"] == match.group(1) for league in DATA["sections"].values() for section in league)
        return {"section": {"pages": DATA["pages"].get(match.group(1), [])}} if known else None
    match = re.fullmatch(r"/customers/([^/]+)/leagues/([^/]+)/buttons", path)
    if match:
        return DATA["buttons"].get(match.group(1) + "/" + match.group(2))
    return None


class Handler(BaseHTTPRequestHandler):

    def answer(self, status, body):
        data = body.encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json" if status == 200 and self.command == "GET" else "text/plain")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def form(self):
        length = int(self.headers.get("Content-Length", 0))
        return {key: values[0] for key, values in parse_qs(self.rfile.read(length).decode()).items()}

    def do_GET(self):
        answer = get(urlsplit(self.path).path)
        if answer is None:
            self.answer(404, "not found")
        else:
            self.answer(200, json.dumps(answer))

    def do_POST(self):
        form = self.form()
        if urlsplit(self.path).path != "/api/user_device_tokens" or "device_token" not in form:
            return self.answer(404, "not found")
        TOKENS[form["device_token"]] = {"token_type": form.get("token_type"), "token_region": form.get("token_region")}
        print("stored token", form["device_token"], TOKENS[form["device_token"]], flush=True)
        self.answer(201, "created")

    def do_PATCH(self):
        form = self.form()
        token = TOKENS.get(form.get("device_token"))
        if urlsplit(self.path).path != "/api/user_device_tokens/update_user_id" or token is None:
            return self.answer(404, "not found")
        token.update(user_id=form.get("user_id"), member_id=form.get("member_id"))
        print("stored user for token", form["device_token"], token, flush=True)
        self.answer(200, "updated")

    def log_message(self, format, *args):
        print(self.command, self.path, "->", args[1], flush=True)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
