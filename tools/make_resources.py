#!/usr/bin/env python3
# Writes the game's resources into src/main/resources: the trig tables costab.bin and
# atan.bin from their formulas, the string table language.en-GB from language.en-GB.txt,
# and the blank placeholder images (the art is missing). Run it from the repository root.
import math, struct, zlib

OUT = "src/main/resources/"

def shorts(name, values):
    open(OUT + name, "wb").write(struct.pack(">h", len(values)) + b"".join(struct.pack(">h", v) for v in values))

# round(4096 * cos(k * 0.1 degrees)) and round(10 * atan(k / 1000) in degrees)
shorts("costab.bin", [int(math.floor(4096 * math.cos(math.radians(k / 10.0)) + 0.5)) for k in range(901)])
shorts("atan.bin", [int(math.floor(10 * math.degrees(math.atan(k / 1000.0)) + 0.5)) for k in range(1001)])

# String table: int L, then L bytes: 219 int offsets (start of entry i minus 4 * (i + 1)),
# then per entry a 2-byte field and a writeUTF string.
texts = [""] * 219
for line in open("tools/language.en-GB.txt", encoding="utf-8"):
    if line.startswith("#") or not line.strip():
        continue
    key, text = line.rstrip("\n").split("\t", 1)
    texts[int(key)] = text.replace("\\n", "\n")
entries = [b"\0\0" + struct.pack(">H", len(t.encode("utf-8"))) + t.encode("utf-8") for t in texts]
offsets, start = [], 4 * len(texts)
for i, entry in enumerate(entries):
    offsets.append(start - 4 * (i + 1))
    start += len(entry)
body = b"".join(struct.pack(">i", o) for o in offsets) + b"".join(entries)
open(OUT + "language.en-GB", "wb").write(struct.pack(">i", len(body)) + body)

def png(name, width, height, rgba):
    """A PNG of one flat colour (rgba), the plainest stand-in for missing art."""
    row = b"\0" + bytes(rgba) * width
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    open(OUT + name, "wb").write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0))
                                 + chunk(b"IDAT", zlib.compress(row * height)) + chunk(b"IEND", b""))

CLEAR, GREY = (0, 0, 0, 0), (128, 128, 128, 255)
png("handsonlogo.png", 128, 80, CLEAR)
png("title.png", 128, 48, CLEAR)
png("chrs.png", 208, 26, GREY)
png("frame.png", 30, 30, CLEAR)
png("coins.png", 48, 24, GREY)
png("bar1.png", 128, 64, CLEAR)
for name in ("strength", "modes", "cueball", "think"):
    png(name + ".png", 8, 8, CLEAR)
