#!/usr/bin/env python3
"""Unpacks the AARs Maven copied, links the resources with Debian's aapt and writes R and
Robolectric's test_config.properties. Maven puts no AAR on a class path: their classes go into
target/classes, beside the project's own."""
import glob, os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(base, "target")
aar_dir, unpacked = os.path.join(target, "aars"), os.path.join(target, "aar")
classes = os.path.join(target, "classes")
framework = "/usr/share/android-framework-res/framework-res.apk"

def unpack(aar):
    out = os.path.join(unpacked, os.path.basename(aar)[:-4])
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for newer in glob.glob(os.path.join(out, "res", "*-v[3-9][0-9]")):
            shutil.rmtree(newer)
        for xml in glob.glob(os.path.join(out, "res", "values*", "*.xml")):
            text = original = open(xml, encoding="utf-8").read()
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<id name="([^"]+)">[^<]*</id>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text)
            text = re.sub(r'\s*<macro [^>]*>[^<]*</macro>', "", text)
            text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
            text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
            if text != original:
                open(xml, "w", encoding="utf-8").write(text)
        for xml in glob.glob(os.path.join(out, "res", "layout*", "*.xml")):
            text = open(xml, encoding="utf-8").read()
            if '"@id/' in text:
                open(xml, "w", encoding="utf-8").write(text.replace('"@id/', '"@+id/'))
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/") or n.startswith("META-INF/services/")])
    manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    res = os.path.join(out, "res")
    return package, res if os.path.isdir(res) and os.listdir(res) else None

def main():
    os.makedirs(classes, exist_ok=True)
    packages, res_dirs = ["com.beldevik"], []
    for aar in sorted(glob.glob(os.path.join(aar_dir, "*.aar"))):
        package, res = unpack(aar)
        packages.append(package)
        if res:
            res_dirs.append(res)
    gen, assets = os.path.join(target, "generated-sources", "r"), os.path.join(target, "assets")
    os.makedirs(gen, exist_ok=True)
    os.makedirs(assets, exist_ok=True)
    apk = os.path.join(target, "resources.ap_")
    manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-J", gen, "-F", apk,
           "-M", manifest, "-I", framework, "-A", assets, "-S", os.path.join(base, "src", "main", "res"),
           "--extra-packages", ":".join(sorted(set(packages)))]
    for res in res_dirs:
        cmd += ["-S", res]
    subprocess.run(cmd, check=True)
    # android:lStar (API 31) is not in the API 29 framework: androidx.core reads it under its own lStar's index.
    for r_java in glob.glob(os.path.join(gen, "**", "R.java"), recursive=True):
        text = open(r_java, encoding="utf-8").read()
        text = re.sub(r"(public static final int ColorStateListItem_lStar = (\d+);)",
                      r"\1 public static final int ColorStateListItem_android_lStar = \2;", text)
        open(r_java, "w", encoding="utf-8").write(text)
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as fh:
        fh.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n"
                 "android_custom_package=com.syneren.bboxapp\n" % (manifest, apk, assets))

main()
