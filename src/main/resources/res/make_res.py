#!/usr/bin/env python3
"""Writes the game's placeholder resources beside this script: the image bags (blank flat-colour
PNGs in the game's bag format, read by MScreen.read_res_bag/get_pos/get_image), the map data bag
md.png (one entry per task, tile bytes row by row) and the two tunes. Run: python3 make_res.py"""
import os, struct, zlib

OUT = os.path.dirname(os.path.abspath(__file__))


def png(w, h, colours):
    """An opaque RGB PNG, w x h; colours[c // 16] fills column c (one flat colour per tile column)."""
    row = b'\0' + b''.join(bytes(colours[min(c // 16, len(colours) - 1)]) for c in range(w))
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b''))


def image(w, h, colour):
    # the bag keeps a PNG less its signature, IHDR length and type (16 bytes) and its IEND (12)
    return png(w, h, colour if isinstance(colour[0], tuple) else [colour])[16:-12]


def bag(name, entries):
    data = b''.join(entries)
    with open(os.path.join(OUT, name + '.png'), 'wb') as f:
        f.write(struct.pack('>IH', len(data), len(entries)))
        f.write(b''.join(struct.pack('>H', len(e)) for e in entries))
        f.write(data)


def grey(v):
    return (v, v, v)


# sizes from the clip windows that draw each slot
bag('m', [image(160, 80, (200, 60, 40)), image(240, 320, (40, 40, 90)), image(86, 126, (90, 90, 160)),
          image(16, 16, grey(128)), image(52, 60, (90, 90, 160)), image(240, 320, (30, 70, 70)),
          image(240, 320, (30, 80, 60)), image(200, 120, (70, 50, 90)), image(240, 320, grey(20)),
          image(160, 80, (220, 160, 40))])
bag('c', [image(144, 16, (150, 110, 60)), image(96, 8, (250, 250, 250)), image(96, 32, (230, 190, 150)),
          image(20, 6, (250, 220, 0)), image(16, 16, (200, 170, 0)), image(256, 28, (40, 80, 200)),
          image(256, 28, (220, 60, 120)), image(256, 28, (140, 60, 200)), image(28, 12, (250, 200, 0)),
          image(24, 24, (200, 200, 120)), image(24, 60, (200, 200, 120)), image(48, 12, (220, 40, 40)),
          image(100, 36, (240, 240, 200)), image(24, 108, (200, 230, 200)), image(48, 156, (200, 200, 230)),
          image(48, 444, (230, 200, 200)), image(48, 180, (200, 230, 230)), image(64, 96, (120, 90, 60)),
          image(64, 60, (120, 90, 60)), image(96, 16, (250, 250, 250))])
PK = [(8, 8), (123, 48), (77, 27), (152, 38), (144, 26), (101, 48), (96, 64), (48, 48), (72, 5), (8, 8),
      (82, 96), (156, 40), (72, 72), (127, 40), (108, 35), (108, 35), (42, 19), (121, 28), (62, 34), (87, 30),
      (48, 17), (46, 26), (50, 37), (38, 19), (54, 31), (76, 33), (240, 222), (240, 222)]
PKC = {0: (250, 250, 0), 7: (60, 60, 140), 8: (250, 250, 250), 9: (255, 0, 0), 13: (40, 80, 200),
       14: (220, 60, 120), 15: (140, 60, 200), 26: (60, 100, 60), 27: (90, 80, 70)}
bag('pk', [image(w, h, PKC.get(i, (160 + i * 3, 120, 40 + i * 5))) for i, (w, h) in enumerate(PK)])
bag('f', [image(16, 24 if i == 1 else 20, (100 + i * 10, 180 - i * 8, 90)) for i in range(13)])
bag('over', [image(240, 320, grey(30))])

# tile strips: value v shows column v - 1; the wall value (block) is grey
TILE = [(90, 160, 70), (110, 170, 80), (120, 150, 90), (130, 160, 100), (140, 150, 80), (100, 140, 100),
        (150, 170, 90), (120, 180, 110), (140, 120, 90), (130, 130, 80), (80, 80, 80), (40, 90, 200),
        (230, 210, 60), (160, 110, 60), (200, 170, 110), (90, 60, 30), (150, 120, 80), (200, 150, 40),
        (170, 140, 90), (150, 150, 120), (80, 80, 80), (130, 30, 30)]
def strip(block, n):
    return image(16 * n, 16, tuple(grey(96) if v == block else TILE[v - 1] for v in range(1, n + 1)))
bag('map', [strip(11, 12), strip(8, 8), strip(21, 22), strip(9, 9), image(30, 45, (150, 100, 50)),
            image(45, 30, (150, 100, 50)), image(48, 30, (120, 80, 40)), image(30, 48, (120, 80, 40)),
            image(16, 24, (170, 120, 60)), image(16, 16, (100, 70, 40))])

# maps, entry = task - 1: (size, block, exit tiles, solid tiles (NPCs, chests), extra tiles)
def rect(x, y, w, h, v):
    return [(x + i, y + j, v) for i in range(w) for j in range(h)]

WATER = 12
MAPS = [
    (25, 11, rect(2, 0, 2, 1, 1) + rect(17, 24, 2, 1, 1), [(6, 2), (11, 17), (11, 22), (17, 17)],
     rect(5, 20, 2, 3, WATER) + rect(13, 17, 2, 3, WATER)),
    (25, 11, rect(21, 0, 2, 1, 1) + rect(0, 18, 1, 2, 1), [(3, 2), (13, 3), (7, 17), (20, 22)],
     rect(7, 5, 3, 2, WATER) + rect(6, 11, 4, 2, WATER) + rect(16, 9, 4, 3, WATER)),
    (25, 11, rect(4, 0, 2, 1, 1) + rect(11, 24, 2, 1, 1), [(6, 5), (22, 4), (23, 10), (8, 12)],
     rect(4, 9, 3, 2, WATER) + rect(6, 16, 3, 2, WATER) + rect(6, 20, 2, 3, WATER)
     + rect(11, 13, 2, 3, WATER) + rect(15, 19, 2, 3, WATER) + rect(15, 9, 2, 3, WATER)),
    (25, 21, [(7, 2, 1), (3, 21, 1)], [(6, 9), (5, 15), (2, 17), (19, 20)],
     [(14, 18, 22), (14, 17, 16), (13, 21, 12)]),
    (25, 21, [(17, 2, 1), (21, 4, 1), (21, 11, 1), (21, 21, 1)], [(13, 4), (8, 6), (2, 12), (11, 18)],
     [(19, 14, 22), (19, 13, 16), (8, 15, 22), (8, 14, 16), (19, 17, 12), (21, 17, 12), (7, 18, 12)]),
    (25, 21, [(3, 3, 1), (3, 14, 1), (14, 15, 1), (21, 19, 1), (7, 21, 1)], [(20, 3), (10, 4), (10, 10), (8, 16)],
     [(15, 5, 22), (15, 4, 16), (14, 20, 22), (14, 19, 16), (15, 9, 12), (17, 9, 12), (12, 19, 12), (11, 21, 12)]),
    (25, 21, [(21, 8, 1), (21, 13, 1)], [(21, 3), (5, 12), (14, 13), (8, 14)],
     [(6, 15, 22), (6, 14, 16), (11, 15, 22), (11, 14, 16), (12, 17, 12), (12, 19, 12)]),
    (25, 21, [(19, 3, 1), (13, 21, 1)], [(2, 4), (11, 4), (21, 7), (21, 11), (13, 16)],
     [(21, 18, 22), (21, 17, 16), (20, 21, 12), (17, 19, 22), (17, 18, 16)]),
    (25, 21, [(21, 2, 1), (22, 12, 1), (17, 16, 1), (3, 21, 1), (21, 21, 1)], [(13, 3), (22, 7), (7, 12), (3, 14)], []),
    (25, 8, rect(0, 21, 1, 2, 1) + rect(20, 24, 3, 1, 1), [(2, 2), (12, 2), (5, 11), (22, 12), (15, 20)], []),
    (25, 8, rect(24, 10, 1, 3, 1) + rect(0, 21, 1, 2, 1), [(16, 2), (6, 13), (18, 18), (21, 21)], []),
    (20, 8, rect(8, 0, 4, 1, 1) + rect(8, 19, 4, 1, 1), [(4, 5), (17, 10)], []),
    (25, 8, rect(0, 21, 1, 2, 1) + rect(16, 24, 3, 1, 1), [(2, 4), (20, 8), (3, 9), (17, 13), (17, 16)], []),
    (25, 8, rect(0, 13, 1, 4, 1) + rect(4, 24, 3, 1, 1), [(15, 2), (18, 2), (10, 5), (21, 13), (21, 16)], []),
    (25, 8, rect(21, 0, 2, 1, 1) + rect(24, 18, 1, 2, 1), [(12, 2), (19, 8), (4, 10), (11, 14), (19, 18)], []),
    (20, 11, rect(8, 19, 4, 1, 1), [(9, 5)], []),
    (20, 9, rect(19, 9, 1, 2, 1) + rect(8, 19, 2, 1, 1),
     [(10, 4), (3, 7), (13, 5), (2, 14), (11, 14), (15, 14), (4, 14)], []),
    (20, 9, rect(0, 9, 1, 2, 1) + rect(19, 9, 1, 2, 1) + rect(8, 19, 2, 1, 1),
     [(11, 6), (15, 6), (11, 14), (3, 8), (6, 15), (4, 5), (17, 15)], []),
    (20, 9, rect(0, 9, 1, 2, 1) + rect(19, 9, 1, 2, 1), [(16, 14), (12, 14), (4, 14), (5, 8), (13, 5), (15, 8), (7, 15)], []),
    (20, 9, rect(0, 9, 1, 2, 1) + rect(8, 19, 2, 1, 1), [(4, 14), (12, 14), (4, 5), (8, 5), (13, 5), (2, 15)], []),
]
md = []
for size, block, exits, solid, extra in MAPS:
    tiles = [[block if x in (0, size - 1) or y in (0, size - 1) else 1 for x in range(size)] for y in range(size)]
    for x, y, v in exits + [(x, y, block) for x, y in solid] + extra:
        tiles[y][x] = v
    md.append(bytes(v for row in tiles for v in row))
bag('md', md)


def tune(notes):
    """8 header bytes the player skips, then a one-track Standard MIDI File playing notes."""
    ev = b'\x00\xc0\x00'
    for n in notes:
        ev += bytes([0, 0x90, n, 80, 0x60, 0x80, n, 0])
    ev += b'\x00\xff\x2f\x00'
    return (b'\0' * 8 + b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(ev)) + ev)


open(os.path.join(OUT, 'bg.mid'), 'wb').write(tune([60, 64, 67, 72, 67, 64]))
open(os.path.join(OUT, 'fbg.mid'), 'wb').write(tune([57, 57, 60, 57, 62, 60]))
