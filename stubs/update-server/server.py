#!/usr/bin/env python3
"""Stand-in for the app's database update server, written from the app's callers
(DataBase.updateExists/upgrade, DbFileOperations.downloadFile/extractZIPFile,
UpdateUtils.Application.getUpdateServerData, RefundInfoParams).

  server.py make OUT.db [--version N]     build a SQLite file from schema.sql + data.sql
  server.py serve DB_FILE [--port 8765] [--host 127.0.0.1]

Any path is accepted. By query (everything after the first "?", parsed leniently):
  a=info_refund  -> "<data_version>#<list_date>"
  db=...         -> zip with one entry "weldanor_<base name of DB_FILE>", FileLength header
  otherwise      -> "<data_version>"
Every answer is read from DB_FILE at request time.
"""
import argparse
import io
import os
import signal
import sqlite3
import sys
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote

HERE = os.path.dirname(os.path.abspath(__file__))


def make(out, version=None):
    if os.path.exists(out):
        os.remove(out)
    con = sqlite3.connect(out)
    try:
        for name in ("schema.sql", "data.sql"):
            with open(os.path.join(HERE, name), encoding="utf-8") as f:
                con.executescript(f.read())
        if version is not None:
            cur = con.execute("UPDATE cfg SET val=? WHERE key='data_version'", (str(version),))
            if cur.rowcount == 0:
                con.execute("INSERT INTO cfg (key, val) VALUES ('data_version', ?)", (str(version),))
        con.commit()
    finally:
        con.close()
    # Files built apart differ in SQLite's file change counter (header bytes 24-27, repeated as the
    # version-valid-for number at 92-95); an open connection re-reads a file only when it changed.
    counter = (data_version(out) & 0xFFFFFFFF).to_bytes(4, "big")
    with open(out, "r+b") as f:
        for offset in (24, 92):
            f.seek(offset)
            f.write(counter)


def cfg(db_file, key):
    # Same query shape as DataBase.getVersion / getRefundDate.
    con = sqlite3.connect("file:%s?mode=ro" % quote(os.path.abspath(db_file)), uri=True)
    try:
        row = con.execute("SELECT MAX(val) FROM cfg WHERE key=?", (key,)).fetchone()
    finally:
        con.close()
    return row[0] if row else None


def data_version(db_file):
    val = cfg(db_file, "data_version")
    return int(val) if val not in (None, "") else 0


def zipped(db_file):
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        z.write(db_file, "weldanor_" + os.path.basename(db_file))
    return buf.getvalue()


def handler_for(db_file):
    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            query = self.path.split("?", 1)[1] if "?" in self.path else ""
            params = parse_qs(query)
            if "info_refund" in params.get("a", []):
                body = ("%d#%s\n" % (data_version(db_file), cfg(db_file, "list_date") or "")).encode("utf-8")
                self.reply(body, "text/plain; charset=utf-8")
            elif "db" in params:
                body = zipped(db_file)
                self.reply(body, "application/zip", {"FileLength": str(len(body))})
            else:
                self.reply(("%d\n" % data_version(db_file)).encode("utf-8"), "text/plain; charset=utf-8")

        def reply(self, body, ctype, extra=None):
            self.send_response(200)
            self.send_header("Content-Type", ctype)
            self.send_header("Content-Length", str(len(body)))
            for k, v in (extra or {}).items():
                self.send_header(k, v)
            self.end_headers()
            self.wfile.write(body)

        def log_message(self, fmt, *args):
            pass

    return Handler


def serve(db_file, host, port):
    server = ThreadingHTTPServer((host, port), handler_for(db_file))
    server.daemon_threads = True
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    signal.signal(signal.SIGINT, signal.default_int_handler)  # also when started in the background
    print("serving %s on http://%s:%d/" % (db_file, host, server.server_address[1]), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


def main():
    p = argparse.ArgumentParser(description="Stand-in database update server.")
    sub = p.add_subparsers(dest="cmd", required=True)
    m = sub.add_parser("make", help="build a SQLite file from schema.sql + data.sql")
    m.add_argument("out")
    m.add_argument("--version", type=int, help="cfg data_version to store")
    s = sub.add_parser("serve", help="serve one SQLite file")
    s.add_argument("db_file")
    s.add_argument("--port", type=int, default=8765)
    s.add_argument("--host", default="127.0.0.1")
    a = p.parse_args()
    if a.cmd == "make":
        make(a.out, a.version)
    else:
        serve(a.db_file, a.host, a.port)


if __name__ == "__main__":
    main()
