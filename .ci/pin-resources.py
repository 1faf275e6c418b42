#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and ids.xml) so that every resource defined under
src/main/res keeps the number the first commit's R.java gives it. Run from the project root
after adding or removing a resource."""
import glob, os, re

RES = 'src/main/res'
R_JAVA = 'src/main/java/com/solretec/luckdraw/R.java'

numbers, kind = {}, None
for line in open(R_JAVA, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+) = (\d+);', line)
    if m and kind != 'styleable':
        numbers[(kind, m.group(1))] = int(m.group(2))

defined, ids, xml_name = set(), set(), {}
for folder in os.listdir(RES):
    base = folder.split('-')[0]
    for path in glob.glob(os.path.join(RES, folder, '*')):
        name = os.path.basename(path).split('.')[0]
        text = open(path, encoding='utf-8', errors='ignore').read()
        if base == 'values':
            if name in ('public', 'ids'):
                continue
            for tag, attrs in re.findall(r'<(string|color|dimen|style|attr|item|string-array|array|integer|bool)\b([^>]*)>', text):
                n = re.search(r'\bname="([^"]+)"', attrs)
                if not n:
                    continue
                t = re.search(r'\btype="([^"]+)"', attrs)
                typ = {'item': t.group(1) if t else None, 'string-array': 'array'}.get(tag, tag)
                if tag == 'attr' and 'format=' not in attrs and '<declare-styleable' not in text:
                    continue
                if typ:
                    key = (typ, n.group(1).replace('.', '_'))
                    defined.add(key)
                    xml_name[key] = n.group(1)
        else:
            defined.add((base, name))
        ids.update(re.findall(r'@\+id/(\w+)', text))

ids = sorted(n for n in ids if ('id', n) in numbers)
defined.update(('id', n) for n in ids)
with open(os.path.join(RES, 'values', 'ids.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for n in ids:
        out.write('    <item type="id" name="%s"/>\n' % n)
    out.write('</resources>\n')

with open(os.path.join(RES, 'values', 'public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for key in sorted(defined & set(numbers), key=lambda k: numbers[k]):
        out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (key[0], xml_name.get(key, key[1]), numbers[key]))
    out.write('</resources>\n')
