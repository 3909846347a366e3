#!/usr/bin/env python3
"""Copy each unpacked AAR's res/ into OUT/<aar>/res so that Debian's aapt v1 (framework-res API 29) accepts it.
usage: aar-res-filter.py FRAMEWORK_RES_APK AAR_FILES_DIR OUT_DIR
Writes OUT_DIR/sdirs.txt (one res dir per line) and OUT_DIR/packages.txt (aar-dir<TAB>package).
Rewrites: <id name=x/> -> <item type="id" name=x/> (aapt2-only tag); drops android:X attrs/styleable entries/style
items where X is not an attr of the given framework-res (e.g. android:lStar, API 31)."""
import os, re, shutil, subprocess, sys
apk, aars, out = sys.argv[1:4]
dump = subprocess.run(['aapt', 'dump', 'resources', apk], capture_output=True, text=True).stdout
known = set(re.findall(r'spec resource 0x0101[0-9a-f]+ android:attr/(\w+)', dump))
dropped = {}
def bad(name):
    if name in known: return False
    dropped[name] = dropped.get(name, 0) + 1; return True
def fix_values(s):
    s = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
    s = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', s)
    s = re.sub(r'\s*<attr\s+name="android:(\w+)"\s*/>', lambda m: '' if bad(m.group(1)) else m.group(0), s)
    s = re.sub(r'\s*<item\s+name="android:(\w+)"\s*>.*?</item>', lambda m: '' if bad(m.group(1)) else m.group(0), s, flags=re.S)
    return s
def fix_other(s):
    return re.sub(r'\s+android:(\w+)\s*=\s*"[^"]*"', lambda m: '' if bad(m.group(1)) else m.group(0), s)
if os.path.exists(out): shutil.rmtree(out)
os.makedirs(out)
sdirs, pk = [], []
for a in sorted(os.listdir(aars)):
    x = os.path.join(aars, a, 'x')
    man = os.path.join(x, 'AndroidManifest.xml')
    if os.path.exists(man):
        m = re.search(r'package="([^"]+)"', open(man, encoding='utf-8').read())
        if m: pk.append(a + '\t' + m.group(1))
    res = os.path.join(x, 'res')
    if not os.path.isdir(res): continue
    dst = os.path.join(out, a, 'res')
    for root, dirs, files in os.walk(res):
        rel = os.path.relpath(root, res)
        os.makedirs(os.path.join(dst, rel), exist_ok=True)
        for f in files:
            src, d = os.path.join(root, f), os.path.join(dst, rel, f)
            if f.endswith('.xml'):
                s = open(src, encoding='utf-8').read()
                s = fix_values(s) if rel.split('/')[0].startswith('values') else fix_other(s)
                open(d, 'w', encoding='utf-8').write(s)
            else:
                shutil.copyfile(src, d)
    sdirs.append(dst)
open(os.path.join(out, 'sdirs.txt'), 'w').write('\n'.join(sdirs) + '\n')
open(os.path.join(out, 'packages.txt'), 'w').write('\n'.join(pk) + '\n')
print('aar-res-filter: %d res dirs, dropped android attrs: %s' % (len(sdirs), dropped))
