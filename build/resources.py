#!/usr/bin/env python3
"""Resource step of the Maven build (generate-sources).

Maven leaves AAR contents off the class path and has no resource compiler, so this step:
1. unzips each AAR, then its classes.jar (and libs/*.jar) from target/aar into target/classes, which is on
   every class path Maven builds;
2. copies each AAR's res/ for Debian's aapt2: `<macro>` values inlined, folders for API 31 and up
   left out, core's `android:lStar` attr left out (framework-res.apk is API 29);
3. compiles and links them with src/main/res, src/main/assets and src/main/AndroidManifest.xml against
   framework-res.apk into target/smplan-res.apk, writing R.java for com.mg.smplan and every library
   package into target/generated-sources/r;
4. writes the Robolectric test config that points at that APK and manifest.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
AARS = os.path.join(TARGET, "aar")
CLASSES = os.path.join(TARGET, "classes")
LIBRES = os.path.join(TARGET, "lib-res")
FLAT = os.path.join(TARGET, "flat")
GEN = os.path.join(TARGET, "generated-sources", "r")
APK = os.path.join(TARGET, "smplan-res.apk")
MANIFEST = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
APP_RES = os.path.join(BASE, "src", "main", "res")
ASSETS = os.path.join(BASE, "src", "main", "assets")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
AAPT2 = shutil.which("aapt2") or "/usr/lib/android-sdk/build-tools/debian/aapt2"
HIGH_API = re.compile(r"-v(\d+)$")
TEST_AARS = {"monitor", "espresso-idling-resource"}
MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)


def run(*cmd):
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit("failed: " + " ".join(cmd[:3]))


def extract_classes(aar):
    stamp = os.path.join(aar, ".extracted")
    if os.path.exists(stamp):
        return
    jars = [os.path.join(aar, "classes.jar")] + glob.glob(os.path.join(aar, "libs", "*.jar"))
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(CLASSES, [n for n in z.namelist() if not n.startswith("META-INF/")])
    open(stamp, "w").close()


def copy_res(aar, name, macros):
    src = os.path.join(aar, "res")
    dst = os.path.join(LIBRES, name)
    shutil.rmtree(dst, ignore_errors=True)
    for folder in sorted(os.listdir(src)):
        m = HIGH_API.search(folder)
        if m and int(m.group(1)) >= 31:
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for f in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, f)
            out = os.path.join(dst, folder, f)
            if not f.endswith(".xml"):
                shutil.copyfile(path, out)
                continue
            with open(path, encoding="utf-8") as fh:
                text = fh.read()
            text = MACRO.sub("", text)
            text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], text)
            text = text.replace('<attr name="android:lStar"/>', "")
            with open(out, "w", encoding="utf-8") as fh:
                fh.write(text)
    return dst


def package_of(manifest):
    with open(manifest, encoding="utf-8") as fh:
        return re.search(r'package="([^"]+)"', fh.read()).group(1)


def unpack_aars():
    """Maven copies the AAR files to target/aar-files; each is unzipped to target/aar/NAME, but
    androidx.test's monitor, a test library, whose classes.jar goes to target/test-aar."""
    for path in glob.glob(os.path.join(TARGET, "aar-files", "*.aar")):
        name = os.path.basename(path)[:-4]
        dst = os.path.join(TARGET, "test-aar" if name in TEST_AARS else "aar", name)
        if not os.path.isdir(dst):
            with zipfile.ZipFile(path) as z:
                z.extractall(dst)


def main():
    unpack_aars()
    os.makedirs(CLASSES, exist_ok=True)
    os.makedirs(FLAT, exist_ok=True)
    aars = sorted(d for d in glob.glob(os.path.join(AARS, "*")) if os.path.isdir(d))
    macros = {}
    for aar in aars:
        for values in glob.glob(os.path.join(aar, "res", "values*", "*.xml")):
            with open(values, encoding="utf-8") as fh:
                for name, value in MACRO.findall(fh.read()):
                    macros[name] = value.strip()
    packages = []
    flats = []
    for aar in aars:
        name = os.path.basename(aar)
        extract_classes(aar)
        packages.append(package_of(os.path.join(aar, "AndroidManifest.xml")))
        if not os.path.isdir(os.path.join(aar, "res")):
            continue
        flat = os.path.join(FLAT, name + ".zip")
        if not os.path.exists(flat):
            run(AAPT2, "compile", "--dir", copy_res(aar, name, macros), "-o", flat)
        flats.append(flat)
    app_flat = os.path.join(FLAT, "app.zip")
    if os.path.exists(app_flat):
        os.remove(app_flat)
    run(AAPT2, "compile", "--dir", APP_RES, "-o", app_flat)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    cmd = [AAPT2, "link", "-o", APK, "-I", FRAMEWORK, "--manifest", MANIFEST, "--java", GEN,
           "--auto-add-overlay", "--non-final-ids", "--no-version-vectors",
           "--extra-packages", ":".join(sorted(set(packages)))]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    for flat in flats:
        cmd += ["-R", flat]
    cmd += ["-R", app_flat]
    run(*cmd)
    core_r = os.path.join(GEN, "androidx", "core", "R.java")
    with open(core_r, encoding="utf-8") as fh:
        text = fh.read()
    m = re.search(r"public static int ColorStateListItem_lStar=(\d+);", text)
    text = text.replace(m.group(0), m.group(0) + "\n    public static int ColorStateListItem_android_lStar="
                        + m.group(1) + ";")
    with open(core_r, "w", encoding="utf-8") as fh:
        fh.write(text)
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as fh:
        fh.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.mg.smplan\n"
                 % (APK, MANIFEST))


if __name__ == "__main__":
    main()
