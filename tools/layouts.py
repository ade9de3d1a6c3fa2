#!/usr/bin/env python3
"""Builds header.bin, the layout files (<name>.bin) and placeholder pictures in src/main/resources.

Formats (read by ScreenManager and FrameRange):
  varint   7 bits a byte, low first, 0x80 = more follow; negatives as 32-bit patterns (-1 = FF FF FF FF 0F)
  header   varint typeCount, typeCount x UTF type name,
           varint fieldCount, fieldCount x {UTF field name, s8 type index, default value}
  layout   varint design width, varint design height, varint n, n elements;
           element = {varint field index, value}* then varint -1, varint childCount, children
  value    string: UTF; number: varint; boolean: u8
  .pck     u16 frameCount, frameCount x {s16 x, y, w, h}, u8 animCount, animCount x {u16 first, last},
           u8 layerCount (0 here)
Run: python3 tools/layouts.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

TYPES = ['string', 'number', 'boolean']

# Every field Widget.applyAttribute reads: (name, type, default).
FIELDS = [
    ('name', 'string', ''),
    ('visible', 'boolean', True),
    ('enabled', 'boolean', True),
    ('allowFocus', 'boolean', False),
    ('mask', 'boolean', False),
    ('type', 'number', 0),            # 0 image, 1 sprite, 2 text, 3 ticker, 4 wrapped text, 5 button
    ('text_id', 'number', -1),        # -1: no text
    ('x', 'number', 0),
    ('y', 'number', 0),
    ('width', 'number', 0),
    ('height', 'number', 0),
    ('nav_up', 'string', ''),
    ('nav_down', 'string', ''),
    ('nav_left', 'string', ''),
    ('nav_right', 'string', ''),
    ('nav_select', 'string', ''),
    ('nav_back', 'string', ''),
    ('softkey1', 'string', ''),
    ('softkey2', 'string', ''),
    ('trans_in', 'number', 0),        # 1-12 slides, 13 fade
    ('trans_in_delay', 'number', 0),
    ('trans_in_duration', 'number', 300),
    ('trans_out', 'number', 0),
    ('trans_out_delay', 'number', 0),
    ('trans_out_duration', 'number', 300),
    ('draw_tiled', 'boolean', False),
    ('anchor', 'number', 0),          # 8 right edge, 0x20 bottom edge (with 4 / 0x10: stretch)
    ('alignment', 'number', 0),       # 1 centre x, 8 right, 2 centre y, 0x20 bottom
    ('image', 'string', ''),          # file name without extension; '' draws nothing
    ('color', 'number', 0),
    ('scrolling', 'boolean', False),
]

# Layouts: name -> (design width, design height, items). An item is a dict of field values;
# 'children' holds its child items. Items listed first are drawn on top. The first visible type-5
# item read takes the focus (a child's parent is not known yet while it is read, so put the
# buttons of hidden pop-ups after the screen's own buttons).
LAYOUTS = {
    'frontend': (240, 320, [
        {'name': 'teeem', 'type': 1, 'image': 'logo_hasbro', 'x': 120, 'y': 290, 'alignment': 1 | 2,
         'visible': False},
        {'name': 't3subtitle', 'type': 1, 'image': 'main_00', 'x': 120, 'y': 200, 'alignment': 1 | 2},
        {'name': 'three', 'image': 'main_00_3', 'x': 120, 'y': 150, 'alignment': 1 | 2, 'visible': False},
        {'name': 'logo_ea', 'image': 'logo_ea', 'x': 120, 'y': 60, 'alignment': 1 | 2, 'trans_in': 13},
        # The four quarters of the background; SplashScreen caches the mirrored ones.
        {'name': 'bg_tl', 'image': 'bg_intro', 'x': 0, 'y': 0},
        {'name': 'bg_tr', 'image': 'bg_intro_tr', 'x': 120, 'y': 0},
        {'name': 'bg_bl', 'image': 'bg_intro_bl', 'x': 0, 'y': 160},
        {'name': 'bg_br', 'image': 'bg_intro_br', 'x': 120, 'y': 160},
    ]),
}

# Placeholder pictures: file name -> (width, height, RGBA colour, frames or None).
# frames = (frame count, frames per press state): the frames are stacked rows of the picture.
PICTURES = {
    'bg_intro': (120, 160, (0, 0, 0, 255), None),
    'logo_ea': (64, 64, (0, 0, 0, 0), None),
    'main_00_3': (40, 40, (0, 0, 0, 0), None),
    'main_00': (200, 90, (0, 0, 0, 0), (3, 1)),       # subtitle row per language slot + 1
    'logo_hasbro': (60, 80, (0, 0, 0, 0), (2, 1)),    # pressState 1 picks the second frame
}


def varint(n):
    n &= 0xFFFFFFFF
    out = bytearray()
    while True:
        b = n & 0x7F
        n >>= 7
        if n:
            out.append(b | 0x80)
        else:
            out.append(b)
            return bytes(out)


def utf(s):
    data = s.encode('utf-8')
    return struct.pack('>H', len(data)) + data


def value(kind, v):
    if kind == 'string':
        return utf(v)
    if kind == 'number':
        return varint(v)
    return struct.pack('>B', 1 if v else 0)


def header():
    out = varint(len(TYPES)) + b''.join(utf(t) for t in TYPES) + varint(len(FIELDS))
    for name, kind, default in FIELDS:
        out += utf(name) + struct.pack('>b', TYPES.index(kind)) + value(kind, default)
    return out


def element(item):
    index = dict((f[0], i) for i, f in enumerate(FIELDS))
    out = b''
    for key, v in item.items():
        if key != 'children':
            out += varint(index[key]) + value(FIELDS[index[key]][1], v)
    children = item.get('children', [])
    return out + varint(-1) + varint(len(children)) + b''.join(element(c) for c in children)


def layout(width, height, items):
    return varint(width) + varint(height) + varint(len(items)) + b''.join(element(i) for i in items)


def png(width, height, rgba):
    row = b'\x00' + bytes(rgba) * width
    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * height)) + chunk(b'IEND', b''))


def pck(width, height, count, per_state):
    h = height // count
    out = struct.pack('>H', count)
    for i in range(count):
        out += struct.pack('>hhhh', 0, i * h, width, h)
    out += struct.pack('>B', 1) + struct.pack('>HH', 0, per_state - 1)
    return out + struct.pack('>B', 0)


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def main():
    if not os.path.isdir(OUT):
        os.makedirs(OUT)
    write('header.bin', header())
    for name, (width, height, items) in LAYOUTS.items():
        write(name + '.bin', layout(width, height, items))
    for name, (width, height, rgba, frames) in PICTURES.items():
        write(name + '.png', png(width, height, rgba))
        if frames:
            write(name + '.pck', pck(width, height, frames[0], frames[1]))


if __name__ == '__main__':
    main()
