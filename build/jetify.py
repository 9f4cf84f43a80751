#!/usr/bin/env python3
"""Points an unpacked AAR built against the old support library at AndroidX, as Jetifier does.

materialdatetimepicker 3.6.4 links against android.support classes, which no registry serves; their
AndroidX successors are on the class path. This rewrites the names in the class files' constant
pools (classes.jar) and in the resource XML.

Usage: jetify.py UNPACKED_AAR_DIR
"""
import os
import re
import struct
import sys
import zipfile

MAP = {
    'android/support/annotation/': 'androidx/annotation/',
    'android/support/v4/content/ContextCompat': 'androidx/core/content/ContextCompat',
    'android/support/v4/util/SimpleArrayMap': 'androidx/collection/SimpleArrayMap',
    'android/support/v4/view/accessibility/': 'androidx/core/view/accessibility/',
    'android/support/v4/view/ViewCompat': 'androidx/core/view/ViewCompat',
    'android/support/v4/view/AccessibilityDelegateCompat': 'androidx/core/view/AccessibilityDelegateCompat',
    'android/support/v4/view/ViewPager': 'androidx/viewpager/widget/ViewPager',
    'android/support/v4/widget/ExploreByTouchHelper': 'androidx/customview/widget/ExploreByTouchHelper',
    'android/support/v7/widget/': 'androidx/recyclerview/widget/',
    'android/support/design/widget/TabLayout': 'com/google/android/material/tabs/TabLayout',
}
PATTERN = re.compile('|'.join(re.escape(k) for k in sorted(MAP, key=len, reverse=True)))
DOTTED = {k.replace('/', '.'): v.replace('/', '.') for k, v in MAP.items()}
DOTTED_PATTERN = re.compile('|'.join(re.escape(k) for k in sorted(DOTTED, key=len, reverse=True)))

# Sizes of the constant pool entries after their tag, but for UTF8 (tag 1).
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def fix_class(data):
    count = struct.unpack_from('>H', data, 8)[0]
    out = bytearray(data[:10])
    pos, i = 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack_from('>H', data, pos + 1)[0]
            raw = data[pos + 3:pos + 3 + length]
            text = PATTERN.sub(lambda m: MAP[m.group(0)], raw.decode('utf-8', 'surrogatepass'))
            encoded = text.encode('utf-8', 'surrogatepass')
            out += bytes([1]) + struct.pack('>H', len(encoded)) + encoded
            pos += 3 + length
        else:
            size = SIZES[tag]
            out += data[pos:pos + 1 + size]
            pos += 1 + size
            if tag in (5, 6):  # long and double take two slots
                i += 1
        i += 1
    out += data[pos:]
    return bytes(out)


def main(aar_dir):
    jar = os.path.join(aar_dir, 'classes.jar')
    tmp = jar + '.tmp'
    with zipfile.ZipFile(jar) as zin, zipfile.ZipFile(tmp, 'w', zipfile.ZIP_DEFLATED) as zout:
        for info in zin.infolist():
            data = zin.read(info)
            if info.filename.endswith('.class'):
                data = fix_class(data)
            zout.writestr(info, data)
    os.replace(tmp, jar)
    for root, _, files in os.walk(os.path.join(aar_dir, 'res')):
        for name in files:
            if name.endswith('.xml'):
                path = os.path.join(root, name)
                with open(path, encoding='utf-8') as f:
                    text = f.read()
                fixed = DOTTED_PATTERN.sub(lambda m: DOTTED[m.group(0)], text)
                if fixed != text:
                    with open(path, 'w', encoding='utf-8') as f:
                        f.write(fixed)


if __name__ == '__main__':
    main(sys.argv[1])
