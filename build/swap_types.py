#!/usr/bin/env python3
"""Swaps two resource type ids of the app package (0x7f) in an aapt-made resources file and in R sources.

aapt 1 always makes attr type 1, while androidx/recyclerview/R.java fixes attrs at type 4. This
renumbers type A as B and B as A everywhere: in resources.arsc (type chunks, type names, bag keys and
parents, references) and in every compiled XML of the file, then in the generated R.java files.

Usage: swap_types.py RESOURCES_AP_ R_SOURCES_DIR A B
"""
import os
import re
import struct
import sys
import zipfile

REF_TYPES = (0x01, 0x02, 0x07, 0x08)  # reference, attribute, dynamic reference, dynamic attribute


def remap(ident, a, b):
    if ident >> 24 != 0x7f:
        return ident
    t = (ident >> 16) & 0xff
    if t == a:
        return (ident & 0xff00ffff) | (b << 16)
    if t == b:
        return (ident & 0xff00ffff) | (a << 16)
    return ident


def fix_u32(buf, off, a, b):
    struct.pack_into('<I', buf, off, remap(struct.unpack_from('<I', buf, off)[0], a, b))


def fix_value(buf, off, a, b):
    # Res_value: size(2) res0(1) dataType(1) data(4)
    if buf[off + 3] in REF_TYPES:
        fix_u32(buf, off + 4, a, b)


def string_pool(buf, off):
    """Reads the strings of a string pool chunk (no styles)."""
    _, header_size, size, count, _, flags, strings_start, _ = struct.unpack_from('<HHIIIIII', buf, off)
    utf8 = flags & 0x100
    out = []
    for i in range(count):
        p = off + strings_start + struct.unpack_from('<I', buf, off + header_size + 4 * i)[0]
        if utf8:
            p += 2 if buf[p] & 0x80 else 1  # length in characters
            n = buf[p]
            if n & 0x80:
                n = ((n & 0x7f) << 8) | buf[p + 1]
                p += 1
            out.append(bytes(buf[p + 1:p + 1 + n]).decode('utf-8'))
        else:
            n = struct.unpack_from('<H', buf, p)[0]
            if n & 0x8000:
                n = ((n & 0x7fff) << 16) | struct.unpack_from('<H', buf, p + 2)[0]
                p += 2
            out.append(bytes(buf[p + 2:p + 2 + 2 * n]).decode('utf-16-le'))
    return out


def make_utf16_pool(strings):
    offsets, data = [], b''
    for s in strings:
        offsets.append(len(data))
        enc = s.encode('utf-16-le')
        data += struct.pack('<H', len(enc) // 2) + enc + b'\0\0'
    while len(data) % 4:
        data += b'\0'
    header_size = 28
    strings_start = header_size + 4 * len(strings)
    size = strings_start + len(data)
    return (struct.pack('<HHIIIIII', 0x0001, header_size, size, len(strings), 0, 0, strings_start, 0)
            + b''.join(struct.pack('<I', o) for o in offsets) + data)


def fix_arsc(data, a, b):
    buf = bytearray(data)
    _, header_size, _, _ = struct.unpack_from('<HHII', buf, 0)
    pos, out = header_size, bytearray(buf[:header_size])
    while pos < len(buf):
        ctype, chead, csize = struct.unpack_from('<HHI', buf, pos)
        chunk = bytearray(buf[pos:pos + csize])
        if ctype == 0x0200:
            chunk = fix_package(chunk, a, b)
        out += chunk
        pos += csize
    struct.pack_into('<I', out, 4, len(out))
    return bytes(out)


def fix_package(pkg, a, b):
    _, header_size, _, pkg_id = struct.unpack_from('<HHII', pkg, 0)
    if pkg_id != 0x7f:
        return pkg
    type_strings_off = struct.unpack_from('<I', pkg, 268)[0]
    key_strings_off = struct.unpack_from('<I', pkg, 276)[0]
    names = string_pool(pkg, type_strings_off)
    names[a - 1], names[b - 1] = names[b - 1], names[a - 1]
    new_pool = make_utf16_pool(names)
    old_pool_size = struct.unpack_from('<I', pkg, type_strings_off + 4)[0]
    head = bytearray(pkg[:type_strings_off])
    rest = bytearray(pkg[type_strings_off + old_pool_size:])
    shift = len(new_pool) - old_pool_size
    struct.pack_into('<I', head, 276, key_strings_off + shift)
    pos = key_strings_off - type_strings_off - old_pool_size  # the key pool, then the type chunks
    pos += struct.unpack_from('<I', rest, pos + 4)[0]
    while pos < len(rest):
        ctype, chead, csize = struct.unpack_from('<HHI', rest, pos)
        if ctype in (0x0201, 0x0202):  # type, type spec
            rest[pos + 8] = remap(0x7f000000 | (rest[pos + 8] << 16), a, b) >> 16 & 0xff
        if ctype == 0x0201:
            fix_type(rest, pos, chead, a, b)
        pos += csize
    out = head + new_pool + rest
    struct.pack_into('<I', out, 4, len(out))
    return out


def fix_type(buf, pos, chead, a, b):
    count, entries_start = struct.unpack_from('<II', buf, pos + 12)
    for i in range(count):
        off = struct.unpack_from('<I', buf, pos + chead + 4 * i)[0]
        if off == 0xffffffff:
            continue
        e = pos + entries_start + off
        size, flags = struct.unpack_from('<HH', buf, e)
        if flags & 0x0001:  # a bag: parent, count, then name and value pairs
            fix_u32(buf, e + 8, a, b)
            n = struct.unpack_from('<I', buf, e + 12)[0]
            for j in range(n):
                m = e + size + 12 * j
                fix_u32(buf, m, a, b)
                fix_value(buf, m + 4, a, b)
        else:
            fix_value(buf, e + size, a, b)


def fix_xml(data, a, b):
    buf = bytearray(data)
    pos = struct.unpack_from('<H', buf, 2)[0]
    while pos < len(buf):
        ctype, chead, csize = struct.unpack_from('<HHI', buf, pos)
        if ctype == 0x0180:  # resource map
            for off in range(pos + chead, pos + csize, 4):
                fix_u32(buf, off, a, b)
        elif ctype == 0x0102:  # start element
            ext = pos + chead
            attr_start, attr_size, attr_count = struct.unpack_from('<HHH', buf, ext + 8)
            for i in range(attr_count):
                fix_value(buf, ext + attr_start + i * attr_size + 12, a, b)
        pos += csize
    return bytes(buf)


def main(ap, r_dir, a, b):
    tmp = ap + '.tmp'
    with zipfile.ZipFile(ap) as zin, zipfile.ZipFile(tmp, 'w') as zout:
        for info in zin.infolist():
            data = zin.read(info)
            if info.filename == 'resources.arsc':
                data = fix_arsc(data, a, b)
            elif info.filename.endswith('.xml') and data[:2] == b'\x03\x00':
                data = fix_xml(data, a, b)
            zout.writestr(info, data)
    os.replace(tmp, ap)
    pattern = re.compile(r'0x7f(%02x|%02x)([0-9a-f]{4})' % (a, b))
    for root, _, files in os.walk(r_dir):
        for name in files:
            if name == 'R.java':
                path = os.path.join(root, name)
                with open(path) as f:
                    text = f.read()
                text = pattern.sub(lambda m: '0x7f%02x%s' % (b if int(m.group(1), 16) == a else a, m.group(2)), text)
                with open(path, 'w') as f:
                    f.write(text)


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2], int(sys.argv[3]), int(sys.argv[4]))
