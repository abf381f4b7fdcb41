#!/usr/bin/env python3
"""Build step (generate-sources): what the Android Gradle plugin would do, with Debian's tools.

- puts each AAR's classes.jar on the class path (unzipped into target/classes);
- makes R (for the app's package, com.telvezo.android.machiavelli and every AAR's package) and
  target/resources.ap_ (the resource package Robolectric loads) with aapt, the app's res/ first;
- compiles src/main/proto with protoc.
Usage: android-resources.py <target dir>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGES = ['com.telvezo.android.machiavelli']

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.abspath(sys.argv[1])
classes, lib_res = os.path.join(target, 'classes'), os.path.join(target, 'aar-res')
gen_r, gen_proto = os.path.join(target, 'generated-sources', 'r'), os.path.join(target, 'generated-sources', 'proto')


def rewrite_values(text):
    # aapt1 takes no <id name="x"/> and no format on an android: attr inside a declare-styleable
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)

    def styleable(m):
        seen = set()

        def attr(a):
            name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
            if not name.startswith('android:'):
                return a.group(0)
            if name in seen:
                return ''
            seen.add(name)
            return re.sub(r'\s+format="[^"]*"', '', a.group(0))
        return re.sub(r'<attr\b[^>]*/>', attr, m.group(0))
    return re.sub(r'<declare-styleable\b.*?</declare-styleable>', styleable, text, flags=re.S)


def copy_res(src, dst):
    shutil.rmtree(dst, ignore_errors=True)
    shutil.copytree(src, dst)
    for path in glob.glob(os.path.join(dst, '*', '*.xml')):
        folder = os.path.basename(os.path.dirname(path))
        with open(path, encoding='utf-8') as f:
            text = f.read()
        if folder.startswith('values'):
            text = rewrite_values(text)
        elif folder.startswith('layout'):
            text = text.replace('"@id/', '"@+id/')
        with open(path, 'w', encoding='utf-8') as f:
            f.write(text)


def main():
    os.makedirs(classes, exist_ok=True)
    packages, res_dirs = list(APP_PACKAGES), []
    for aar in sorted(glob.glob(os.path.join(target, 'aars', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            if 'classes.jar' in z.namelist():
                with zipfile.ZipFile(z.open('classes.jar')) as jar:
                    jar.extractall(classes)
            manifest = z.read('AndroidManifest.xml').decode('utf-8')
            res = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
            if res:
                shutil.rmtree(os.path.join(lib_res, name), ignore_errors=True)
                z.extractall(os.path.join(target, 'aar-unpacked', name), res)
                copy_res(os.path.join(target, 'aar-unpacked', name, 'res'), os.path.join(lib_res, name))
                res_dirs.append(os.path.join(lib_res, name))
                packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    os.makedirs(gen_r, exist_ok=True)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
               '-M', os.path.join(base, 'src/main/AndroidManifest.xml'),
               '-S', os.path.join(base, 'src/main/res')]
    for d in res_dirs:
        command += ['-S', d]
    if os.path.isdir(os.path.join(base, 'src/main/assets')):
        command += ['-A', os.path.join(base, 'src/main/assets')]
    command += ['-I', FRAMEWORK, '--extra-packages', ':'.join(packages),
                '-J', gen_r, '-F', os.path.join(target, 'resources.ap_')]
    subprocess.run(command, check=True)
    protos = glob.glob(os.path.join(base, 'src/main/proto', '*.proto'))
    if protos:
        os.makedirs(gen_proto, exist_ok=True)
        subprocess.run(['protoc', '-I', os.path.join(base, 'src/main/proto'), '--java_out=' + gen_proto] + protos,
                       check=True)


if __name__ == '__main__':
    main()
