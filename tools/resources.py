#!/usr/bin/env python3
"""Build step (run by Maven in generate-sources): links the app's and the AARs' resources with
Debian's aapt, writes R.java for the app and every library package, puts each AAR's classes on the
class path (target/classes) and points Robolectric at the linked resources."""
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(BASE, 'target')
AAR_FILES = os.path.join(TARGET, 'aar-files')
AARS = os.path.join(TARGET, 'aars')
AAR_RES = os.path.join(TARGET, 'aar-res')
GEN = os.path.join(TARGET, 'generated-sources', 'r')
CLASSES = os.path.join(TARGET, 'classes')
APK = os.path.join(TARGET, 'resources.apk')
MANIFEST = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def rewrite(src, dst):
    """Copies an aapt2 res folder so that aapt 1 accepts it."""
    for root, _, files in os.walk(src):
        rel = os.path.relpath(root, src)
        os.makedirs(os.path.join(dst, rel), exist_ok=True)
        folder = os.path.basename(root)
        for name in files:
            path = os.path.join(root, name)
            out = os.path.join(dst, rel, name)
            if not name.endswith('.xml'):
                shutil.copyfile(path, out)
                continue
            with open(path, encoding='utf-8') as f:
                text = f.read()
            if folder.startswith('values'):
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
                text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', text)
            else:
                text = text.replace('"@id/', '"@+id/')
            with open(out, 'w', encoding='utf-8') as f:
                f.write(text)


def main():
    res_dirs = [os.path.join(BASE, 'src', 'main', 'res')]
    packages = []
    os.makedirs(CLASSES, exist_ok=True)
    for name in sorted(os.listdir(AAR_FILES)):
        out = os.path.join(AARS, name[:-4])
        if not os.path.isdir(out):
            with zipfile.ZipFile(os.path.join(AAR_FILES, name)) as z:
                z.extractall(out)
    for name in sorted(os.listdir(AARS)):
        aar = os.path.join(AARS, name)
        manifest = os.path.join(aar, 'AndroidManifest.xml')
        if os.path.isfile(manifest):
            with open(manifest, encoding='utf-8') as f:
                match = re.search(r'package="([^"]+)"', f.read())
            if match and match.group(1) not in packages:
                packages.append(match.group(1))
        jars = [os.path.join(aar, 'classes.jar')]
        libs = os.path.join(aar, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
        for jar in jars:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(CLASSES, [n for n in z.namelist() if not n.startswith('META-INF/')])
        res = os.path.join(aar, 'res')
        if os.path.isdir(res) and os.listdir(res):
            out = os.path.join(AAR_RES, name)
            shutil.rmtree(out, ignore_errors=True)
            rewrite(res, out)
            res_dirs.append(out)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    cmd = ['aapt', 'package', '-m', '-f', '--auto-add-overlay', '-M', MANIFEST]
    for res in res_dirs:
        cmd += ['-S', res]
    cmd += ['-I', FRAMEWORK, '-J', GEN, '--extra-packages', ':'.join(packages), '-F', APK]
    result = subprocess.run(cmd)
    if result.returncode:
        sys.exit(result.returncode)
    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\n'
                'android_custom_package=com.app.ai.art.generator\n' % (APK, MANIFEST))


if __name__ == '__main__':
    main()
