#!/usr/bin/env python3
"""Stand-in for the football-events server that the app syncs from; not the real server.

A small replacement, in Python's standard library alone, for running and testing the app here:
    python3 stubs/footballevents_server.py DATA_FILE [PORT]
It listens on 127.0.0.1 (port 3030 unless given) and answers what HTTPCalls asks for:
    GET /footballevents/competitions|tvs|games|deletedgames?ts=N  ->  {"data": [...], "ts": T}
where data holds the data file's records of that set whose updateDate is later than N (milliseconds
since the epoch) and T is the latest updateDate among them (N when there are none).
The data file is {"competitions": [...], "tvs": [...], "games": [...], "deletedgames": [...]},
records in the app's field names with creationDate and updateDate as ISO-8601 UTC text; it is read
again on every request. Any other path serves the files in the data file's folder (images).
"""
import functools
import json
import os
import sys
from datetime import datetime
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

PREFIX = "/footballevents/"
SETS = ("competitions", "tvs", "games", "deletedgames")


def millis(iso_text):
    return round(datetime.fromisoformat(iso_text.replace("Z", "+00:00")).timestamp() * 1000)


def changes(data_file, name, since):
    with open(data_file, encoding="utf-8") as f:
        records = json.load(f).get(name, [])
    newer = [r for r in records if millis(r["updateDate"]) > since]
    return {"data": newer, "ts": max((millis(r["updateDate"]) for r in newer), default=since)}


class Handler(SimpleHTTPRequestHandler):
    def __init__(self, *args, data_file, **kwargs):
        self.data_file = data_file
        super().__init__(*args, directory=os.path.dirname(os.path.abspath(data_file)), **kwargs)

    def do_GET(self):
        url = urlparse(self.path)
        name = url.path[len(PREFIX):] if url.path.startswith(PREFIX) else None
        if name not in SETS:
            return super().do_GET()
        since = int(parse_qs(url.query).get("ts", ["0"])[0])
        body = json.dumps(changes(self.data_file, name, since)).encode("ascii")
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    if len(sys.argv) not in (2, 3):
        sys.exit("usage: footballevents_server.py DATA_FILE [PORT]")
    port = int(sys.argv[2]) if len(sys.argv) == 3 else 3030
    server = ThreadingHTTPServer(("127.0.0.1", port), functools.partial(Handler, data_file=sys.argv[1]))
    print(f"football-events stand-in on http://127.0.0.1:{port}{PREFIX}", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
