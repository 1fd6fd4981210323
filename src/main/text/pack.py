#!/usr/bin/env python3
"""Builds every resource the game loads into src/main/resources: run `python3 src/main/text/pack.py`.

.mgd archive (BitmapFont.loadArchive): int32 LE count, then per entry int32 LE size and offset.
Texts: <NAME>.txt -> /txt/0<NAME>.mgd (English = language 0). Source format, one entry per block:
  '# ' lines are comments, blank lines are skipped, '@entry' starts the next archive entry,
  '@fallback NAME' copies NAME's missing keys and table rows in (the shop can run with GAME_TEXT).
  '<K' starts key K with one line; '<K +N' a table of exactly N lines. A final '|' is cut off
  (keeps trailing spaces). ';' inside a line is the game's line break. Single-byte ISO-8859-1.
  Written as '<K +N' CR LF and lines ending CR LF; each entry starts with a '?' line, which a
  missing line key reads instead of crashing.
Font: font0.png (6x10 cells) and font1.png (8x12), 32x6 cells, rows 0-2 = 0x20-0x7F,
  rows 3-5 = 0xA0-0xFF; drawn once from DejaVu Sans Mono 9 px / Bold 11 px (Java AWT, no
  anti-aliasing), black with a 1 px white outline so text reads on light and dark backgrounds.
Images: placeholders of the sizes the drawing code assumes. Sounds: silent MIDI /s0-9.mid.
"""
import os, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'resources')


def png(w, h, colors, pix=lambda x, y: 0):
    """Palette PNG; colors: list of 0xRRGGBB or None (transparent); pix(x, y) -> index."""
    depth = 1 if len(colors) <= 2 else 2 if len(colors) <= 4 else 8
    rows = b''
    for y in range(h):
        bits = ''.join(format(pix(x, y), '0%db' % depth) for x in range(w))
        bits += '0' * (-len(bits) % 8)
        rows += b'\0' + int(bits, 2).to_bytes(len(bits) // 8, 'big')

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    plte = b''.join(struct.pack('>I', c or 0)[1:] for c in colors)
    trns = bytes(0 if c is None else 255 for c in colors)
    out = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, depth, 3, 0, 0, 0))
    out += chunk(b'PLTE', plte)
    if None in colors:
        out += chunk(b'tRNS', trns[:max(i for i, c in enumerate(colors) if c is None) + 1])
    return out + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b'')


def img(w, h, color=None, shape=None):
    """Plain w x h image in one colour (None = transparent); shape '<' '>' '^' 'v' = triangle."""
    if shape is None:
        return png(w, h, [color])
    a = lambda t, s: abs(2 * t - (s - 1))
    inside = {'<': lambda x, y: x * (h - 1) >= a(y, h) * (w - 1),
              '>': lambda x, y: (w - 1 - x) * (h - 1) >= a(y, h) * (w - 1),
              '^': lambda x, y: y * (w - 1) >= a(x, w) * (h - 1),
              'v': lambda x, y: (h - 1 - y) * (w - 1) >= a(x, w) * (h - 1)}[shape]
    return png(w, h, [None, color], lambda x, y: 1 if inside(x, y) else 0)


def cap(w, h, c):
    """Left cap of a bar: the code draws it 2 px higher than the rest, so its top 2 rows are clear."""
    return png(w, h, [None, c], lambda x, y: 1 if y >= 2 else 0)


def split(w, h, c1, c2):
    """Two colours side by side (tab strip: plain tab, highlighted tab)."""
    return png(w, h, [c1, c2], lambda x, y: 0 if x < w // 2 else 1)


T = lambda w, h: img(w, h)              # transparent placeholder
LIGHT, BUTTON, HILITE, WOOD, DARK = 0xE8E0C8, 0xF0E4C0, 0xE07020, 0x88482D, 0x802020

SETS = {  # archive -> entries; the comment gives the glyphCache index of entry 0
    'logo': [T(1, 1)] * 3,                                                        # 0
    'arrow': [img(7, 9, DARK, '<'), img(7, 9, DARK, '>'),                         # 3
              img(7, 5, DARK, '^'), img(7, 5, DARK, 'v')],
    'intro': [img(240, 320, 0xB8D0E8)],                                           # 9
    'title': [T(1, 1), T(1, 1)],                                                  # 10
    'opening': [img(240, 60, 0x4060A0)],                                          # 12: h <= 150
    'mainmenu_bar': [cap(6, 20, BUTTON), img(15, 18, BUTTON), img(6, 18, BUTTON),  # 13
                     cap(8, 24, HILITE), img(15, 22, HILITE), img(8, 22, HILITE), T(1, 1), T(1, 1)],
    'popup': [img(9, 9, WOOD)] * 4,                                               # 151
    'ending': [img(240, 60, 0x603030), img(240, 320, 0x603030)],                  # 155
    'game_floor': [img(32, 32, 0xD8E0C0), T(1, 1)],                               # 21
    'game_actor': [img(12, 20, 0x3050C0)] * 61,                                   # 23
    'game_anim': [T(16, 16)] * 8,                                                 # 84
    'game_hud': [img(16, 16, 0x40A040), img(10, 10, 0xC08040), T(16, 16), T(20, 12), T(8, 8), T(4, 4),  # 92
                 img(8, 4, 0x606060), img(16, 6, 0x909090)] + [T(10, 10)] * 5
                + [T(2, 6), T(2, 6), img(240, 40, LIGHT)],
    'game_trade': [T(20, 20)] * 4 + [T(10, 10)],                                  # 108
    'game_race': [T(32, 20)] * 4 + [T(20, 4), T(32, 19)],                         # 113
    'game_tab': [split(82, 14, BUTTON, HILITE), img(58, 26, HILITE),              # 119
                 img(56, 24, BUTTON), img(57, 14, BUTTON)],
    'game_map': [img(114, 90, 0xC8E0B0)],                                         # 123
    'game_scene': [T(29, 20), T(29, 20), T(20, 10), T(44, 30), T(50, 40)] + [T(20, 30)] * 7,  # 132
    'game_wall': [T(48, 191), T(16, 35), T(16, 35), T(57, 35), T(38, 35), T(37, 35), T(30, 35)],  # 144
}
for i, c in enumerate((0x3070B0, 0x30A060, 0xB06030)):
    SETS['Factory%d' % i] = [img(24, 14 + 2 * lv, c) for lv in range(8)]
LOOSE = {n: T(24, 40) if n in ('w0', 'w1', 'w2', 'w3') else T(16, 16) for n in
         'steam s0 s1 s2 su0 su1 su2 f0 f1 w0 w1 w2 w3 w4 w5 w6'.split()}


def archive(entries):
    head, body, off = struct.pack('<i', len(entries)), b'', 4 + 8 * len(entries)
    for e in entries:
        head += struct.pack('<ii', len(e), off + len(body))
        body += e
    return head + body


def parse(name):
    entries, fallback, key = [{}], None, None
    for n, line in enumerate(open(os.path.join(HERE, name + '.txt'), encoding='utf-8'), 1):
        line = line.rstrip('\r\n')
        if line.startswith('# ') or not line.strip():
            continue
        if line == '@entry':
            entries.append({})
        elif line.startswith('@fallback '):
            fallback = line.split()[1]
        elif line.startswith('<'):
            k, _, count = line[1:].partition(' +')
            key = int(k)
            entries[-1][key] = (int(count or 1), [])
        else:
            assert '<' not in line, '%s:%d: no < in text' % (name, n)
            entries[-1][key][1].append(line[:-1] if line.endswith('|') else line)
    for e in entries:
        for k, (count, rows) in e.items():
            assert count == len(rows), '%s: key %d has %d lines, not %d' % (name, k, len(rows), count)
    return entries, fallback


def text_entry(keys):
    out = '?\r\n' + ''.join('<%d +%d\r\n' % (k, len(r)) + ''.join(s + '\r\n' for s in r)
                            for k, (_, r) in sorted(keys.items()))
    data = out.encode('iso-8859-1')
    assert len(data) <= 7999, 'text entry is %d bytes, over 7999' % len(data)
    return data


def midi():
    # Format 0, one track, 96 ticks a beat: a 4-beat rest (delta 384), then end of track.
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 5) + b'\x83\x00\xff\x2f\x00'


def main():
    os.makedirs(os.path.join(OUT, 'txt'), exist_ok=True)
    files = {'font.mgd': archive([open(os.path.join(HERE, 'font%d.png' % p), 'rb').read() for p in (0, 1)])}
    files.update({n + '.mgd': archive(e) for n, e in SETS.items()})
    files.update({n + '.png': d for n, d in LOOSE.items()})
    files.update({'s%d.mid' % i: midi() for i in range(10)})
    texts = {n: parse(n) for n in ('MENU_ABOUT', 'GAME_TEXT', 'GAME_SHOP_TEXT', 'HELP_TEXT')}
    for n, (entries, fallback) in texts.items():
        if fallback:
            for k, (count, rows) in texts[fallback][0][0].items():
                mine = entries[0].setdefault(k, (0, []))
                if len(mine[1]) < count:
                    entries[0][k] = (count, mine[1] + rows[len(mine[1]):])
        files['txt/0%s.mgd' % n] = archive([text_entry(e) for e in entries])
    for path, data in sorted(files.items()):
        with open(os.path.join(OUT, path), 'wb') as f:
            f.write(data)
        print('%6d %s' % (len(data), path))


if __name__ == '__main__':
    main()
