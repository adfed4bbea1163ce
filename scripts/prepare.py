#!/usr/bin/env python3
"""Build step run by Maven at generate-sources (see pom.xml).

1. Unpacks the AARs that dependency:copy-dependencies put in target/aars: their classes (and
   bundled libs) go into target/classes, so they sit on the compile and test class path; their
   res/ folders are kept for aapt.
2. Pins the ids of the committed R.java: writes values/public.xml for every resource that exists.
3. Runs Debian's aapt over the app's and the libraries' resources: target/resources.ap_ for
   Robolectric, and the libraries' R classes in target/generated-sources/r (the app keeps its R.java).
4. Copies src/main/java to target/app-src, leaving out the files listed in pom.xml's app.excludes.
5. Writes com/android/tools/test_config.properties so Robolectric finds the manifest and resources.
usage: prepare.py BASEDIR "EXCLUDES"
"""
import os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1])
excludes = {e.strip() for e in re.split(r'[\s,]+', sys.argv[2] if len(sys.argv) > 2 else '') if e.strip()}
target = os.path.join(base, 'target')
classes = os.path.join(target, 'classes')
framework = '/usr/share/android-framework-res/framework-res.apk'


def fresh(path):
    shutil.rmtree(path, ignore_errors=True)
    os.makedirs(path)
    return path


# 1. AARs (a class that stubs/ stands in for is left to the stub)
stubbed = {os.path.splitext(os.path.relpath(os.path.join(r, f), os.path.join(base, 'stubs')))[0]
           for r, _, fs in os.walk(os.path.join(base, 'stubs')) for f in fs}
aar_res, packages = [], []
aars_dir = os.path.join(target, 'aars')
res_root = fresh(os.path.join(target, 'aar-res'))
os.makedirs(classes, exist_ok=True)
for name in sorted(os.listdir(aars_dir)):
    if not name.endswith('.aar'):
        continue
    with zipfile.ZipFile(os.path.join(aars_dir, name)) as aar:
        manifest = aar.read('AndroidManifest.xml').decode('utf-8', 'replace')
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        for entry in aar.namelist():
            if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                jar_path = os.path.join(target, 'aar-jar.tmp')
                with open(jar_path, 'wb') as f:
                    f.write(aar.read(entry))
                with zipfile.ZipFile(jar_path) as jar:
                    for member in jar.namelist():
                        if member.endswith('.class') and member[:-6].split('$')[0] in stubbed:
                            continue
                        if member.endswith('.class') or member.endswith('.kotlin_module'):
                            jar.extract(member, classes)
                os.remove(jar_path)
        res_entries = [e for e in aar.namelist() if e.startswith('res/') and not e.endswith('/')]
        if res_entries:
            dest = os.path.join(res_root, name[:-4])
            for e in res_entries:
                aar.extract(e, dest)
                if e.startswith('res/values') and e.endswith('.xml'):  # aapt v1 knows no <id> tag
                    path = os.path.join(dest, e)
                    text = open(path, encoding='utf-8').read()
                    open(path, 'w', encoding='utf-8').write(re.sub(r'<id name=', '<item type="id" name=', text))
            aar_res.append(os.path.join(dest, 'res'))

# 2. public.xml from R.java for the resources present
app_res = os.path.join(base, 'src', 'main', 'res')
staged = fresh(os.path.join(target, 'app-res'))
if os.path.isdir(app_res):
    shutil.copytree(app_res, staged, dirs_exist_ok=True)
present = {}
layout_ids, value_ids = set(), set()  # ids made by @+id, which public.xml cannot see: declared as values too
for folder in os.listdir(staged):
    kind = folder.split('-')[0]
    for fn in os.listdir(os.path.join(staged, folder)):
        path = os.path.join(staged, folder, fn)
        if kind != 'values':
            present.setdefault(kind, {})[fn.split('.')[0]] = fn.split('.')[0]
        text = open(path, encoding='utf-8', errors='replace').read() if fn.endswith('.xml') else ''
        for rid in re.findall(r'@\+id/(\w+)', text):
            present.setdefault('id', {})[rid] = rid
            layout_ids.add(rid)
        if kind == 'values':
            for tag, nm in re.findall(r'<(string|color|style|dimen|array|string-array|integer|bool|plurals|attr)\b[^>]*\bname="([^"]+)"', text):
                kind2 = {'string-array': 'array'}.get(tag, tag)
                present.setdefault(kind2, {})[nm.replace('.', '_')] = nm
            for typ, nm in re.findall(r'<item\b[^>]*\btype="(\w+)"[^>]*\bname="([^"]+)"', text) + \
                    [(t, n) for n, t in re.findall(r'<item\b[^>]*\bname="([^"]+)"[^>]*\btype="(\w+)"', text)]:
                present.setdefault(typ, {})[nm.replace('.', '_')] = nm
                if typ == 'id':
                    value_ids.add(nm)
r_java = open(os.path.join(base, 'src/main/java/com/calnetor/R.java')).read()
public = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
for kind, body in re.findall(r'public static final class (\w+) \{(.*?)\n    \}', r_java, re.S):
    for nm, value in re.findall(r'public static int (\w+) = (-?\d+);', body):
        if nm in present.get(kind, {}):
            public.append(f'  <public type="{kind}" name="{present[kind][nm]}" id="0x{int(value) & 0xffffffff:08x}"/>')
            if kind == 'id' and nm in layout_ids - value_ids:
                public.append(f'  <item type="id" name="{nm}"/>')
public.append('</resources>')
os.makedirs(os.path.join(staged, 'values'), exist_ok=True)
with open(os.path.join(staged, 'values', 'public.xml'), 'w') as f:
    f.write('\n'.join(public) + '\n')

# 3. aapt
gen_r = fresh(os.path.join(target, 'generated-sources', 'r'))
manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
apk = os.path.join(target, 'resources.ap_')
cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--non-constant-id', '-M', manifest, '-I', framework,
       '-S', staged] + [a for r in aar_res for a in ('-S', r)] + \
      ['--extra-packages', ':'.join(p for p in packages if p != 'com.calnetor'), '-m', '-J', gen_r, '-F', apk]
assets = os.path.join(base, 'src', 'main', 'assets')
if os.path.isdir(assets):
    cmd += ['-A', assets]
subprocess.run(cmd, check=True)
shutil.rmtree(os.path.join(gen_r, 'com', 'calnetor'), ignore_errors=True)

# 4. sources less the excluded files
src = os.path.join(base, 'src', 'main', 'java')
app_src = fresh(os.path.join(target, 'app-src'))
missing = [e for e in excludes if not os.path.exists(os.path.join(src, e))]
if missing:
    print('app.excludes names files that do not exist: ' + ', '.join(sorted(missing)))
for root, _, files in os.walk(src):
    for fn in files:
        rel = os.path.relpath(os.path.join(root, fn), src)
        if rel not in excludes:
            os.makedirs(os.path.join(app_src, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(os.path.join(root, fn), os.path.join(app_src, rel))

# 5. Robolectric's test config
config_dir = os.path.join(classes, 'com', 'android', 'tools')
os.makedirs(config_dir, exist_ok=True)
with open(os.path.join(config_dir, 'test_config.properties'), 'w') as f:
    f.write(f'android_merged_manifest={manifest}\nandroid_resource_apk={apk}\n'
            f'android_merged_assets={assets}\nandroid_custom_package=com.calnetor\n')
