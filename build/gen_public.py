#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from R.java, so that every resource that
res/ defines keeps the id that R.java gives it. Run after adding resources."""
import os, re, sys
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(root, 'src/main/res')
rjava = open(os.path.join(root, 'src/main/java/com/draneza/merchant/R.java')).read()
ids = {}
for t, body in re.findall(r'static final class (\w+) \{(.*?)\n    \}', rjava, re.S):
    if t != 'styleable':
        ids[t] = dict(re.findall(r'int (\w+)=(0x[0-9a-f]+);', body))
defined = {t: set() for t in ids}
for d in sorted(os.listdir(res)):
    kind = d.split('-')[0]
    for f in sorted(os.listdir(os.path.join(res, d))):
        text = open(os.path.join(res, d, f), encoding='utf-8').read() if f.endswith('.xml') else ''
        if kind == 'values':
            if f in ('public.xml', 'ids.xml'):
                continue
            for tag, name in re.findall(r'<(string|color|dimen|style|attr|bool|integer)\s+name="([\w.]+)"', text):
                defined['attr' if tag == 'attr' else tag].add(name.replace('.', '_'))
            defined['id'].update(re.findall(r'<enum\s+name="(\w+)"', text))
        elif kind in defined:
            defined[kind].add(f.split('.')[0])
        defined['id'].update(re.findall(r'@\+id/(\w+)', text))
src = os.path.join(root, 'src/main/java')
for dp, _, fs in os.walk(src):
    for f in fs:
        if f.endswith('.java') and f != 'R.java':
            defined['id'].update(re.findall(r'R\.id\.(\w+)', open(os.path.join(dp, f), encoding='utf-8').read()))
bad = [(t, n) for t in defined for n in defined[t] if n not in ids[t]]
for t, n in sorted(bad):
    print('not in R.java: %s/%s' % (t, n), file=sys.stderr)
out = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Written by build/gen_public.py: pins each resource to its id in R.java -->', '<resources>']
for t in sorted(defined):
    for n in sorted(defined[t], key=lambda n: ids[t].get(n, '')):
        if n in ids[t]:
            out.append('    <public type="%s" name="%s" id="%s" />' % (t, n, ids[t][n]))
out.append('</resources>')
open(os.path.join(res, 'values/public.xml'), 'w').write('\n'.join(out) + '\n')
idl = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
idl += ['    <item type="id" name="%s" />' % n for n in sorted(defined['id'], key=lambda n: ids['id'].get(n, '')) if n in ids['id']]
idl.append('</resources>')
open(os.path.join(res, 'values/ids.xml'), 'w').write('\n'.join(idl) + '\n')
sys.exit(1 if bad else 0)
