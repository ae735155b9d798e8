#!/usr/bin/env python3
"""Build step that Maven runs at generate-sources (pom.xml, exec "prepare").

usage: prepare.py PROJECT_DIR BUILD_DIR [EXTRA]

1. Each AAR that Maven copied to BUILD_DIR/aars (copy-dependencies) is opened: its classes.jar and
   libs/*.jar go into BUILD_DIR/classes (test-only AARs into BUILD_DIR/test-classes), its res/ into
   BUILD_DIR/aar-res/<aar>/res, rewritten where Debian's aapt can't read it as shipped.
2. The source tree that javac and kotlinc see, BUILD_DIR/src-staged: a link to each file of
   src/main/java, less those on build/not-yet-built.txt (EXTRA: comma-separated path prefixes of listed
   files to take anyway, or "all"). The committed R.java files are never taken: aapt's R is built.
3. aapt links the app's res with the libraries' into BUILD_DIR/resources.ap_ (what Robolectric reads),
   and R classes are written to BUILD_DIR/generated-sources/r from its final symbols: a full R for each
   R package the staged sources use, and each library's R with the names of its own R.txt.
4. BUILD_DIR/test-classes/com/android/tools/test_config.properties points Robolectric at the manifest,
   the apk and the R package.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.zentaFen"
RES_TYPES = ("id|layout|string|drawable|color|dimen|style|styleable|attr|mipmap|anim|array|raw|xml|bool"
             "|integer|font|menu|plurals|animator|interpolator|transition|fraction")

root, out = sys.argv[1], sys.argv[2]
extra = sys.argv[3].strip() if len(sys.argv) > 3 else ""
java_root = os.path.join(root, "src", "main", "java")


def write_if_changed(path, text):
    if os.path.exists(path) and open(path, encoding="utf-8").read() == text:
        return
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)


# ---------- 1. AARs ----------
def extract_jar(data, dest):
    with zipfile.ZipFile(data) as jar:
        for info in jar.infolist():
            name = info.filename
            if info.is_dir() or name.startswith("META-INF/") or name.endswith("module-info.class"):
                continue
            target = os.path.join(dest, name)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            with open(target, "wb") as f:
                f.write(jar.read(info))


def rewrite_res(res_dir):
    """Makes a library's res readable by Debian's aapt, keeping its meaning (shared/GUIDE.md)."""
    macros = {}
    files = []
    for base, _, names in os.walk(res_dir):
        for n in names:
            if n.endswith(".xml"):
                files.append(os.path.join(base, n))
    texts = {p: open(p, encoding="utf-8").read() for p in files}
    for p, t in texts.items():
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', t):
            macros[m.group(1)] = m.group(2).strip()
    for p, t in texts.items():
        n = t
        n = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", n)
        n = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), n)
        n = re.sub(r"<id\b([^>]*?)/>", r'<item type="id"\1/>', n)
        n = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", n)
        n = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", n)
        n = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                   r'<item type="dimen" format="fraction" name="\1">\2</item>', n)
        n = n.replace('name="android:lStar"', 'name="android_lStar"')
        if os.path.basename(os.path.dirname(p)).startswith("layout"):
            n = n.replace('"@id/', '"@+id/')
        if n != t:
            with open(p, "w", encoding="utf-8") as f:
                f.write(n)


# The emojicon library (1.3.1) is built on the old support library, and the app hosts its fragments in
# AndroidX activities: as jetifier did for the app, its classes and layouts are pointed at AndroidX.
JETIFY = [(b"android/support/v4/app/", b"androidx/fragment/app/"),
          (b"android/support/v4/view/", b"androidx/viewpager/widget/")]
CP_SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def jetify(data):
    """Rewrites the support-library names in the Utf8 entries of a class file's constant pool."""
    out, i, k = bytearray(data[:10]), 10, 1
    while k < int.from_bytes(data[8:10], "big"):
        tag = data[i]
        if tag == 1:
            n = int.from_bytes(data[i + 1:i + 3], "big")
            s = data[i + 3:i + 3 + n]
            for a, b in JETIFY:
                s = s.replace(a, b)
            out += bytes([1]) + len(s).to_bytes(2, "big") + s
            i += 3 + n
        else:
            out += data[i:i + 1 + CP_SIZES[tag]]
            i += 1 + CP_SIZES[tag]
        k += 2 if tag in (5, 6) else 1
    return bytes(out + data[i:])


def jetify_emojicon():
    for base, _, names in os.walk(os.path.join(out, "classes", "com", "rockerhieu", "emojicon")):
        for n in names:
            path = os.path.join(base, n)
            data = open(path, "rb").read()
            if n.endswith(".class") and b"android/support/v4/" in data:
                with open(path, "wb") as f:
                    f.write(jetify(data))
    layout = os.path.join(out, "aar-res", "library-1.3.1", "res", "layout", "emojicons.xml")
    if os.path.exists(layout):
        text = open(layout, encoding="utf-8").read()
        write_if_changed(layout, text.replace("android.support.v4.view.ViewPager", "androidx.viewpager.widget.ViewPager"))


libraries = []  # (package, res dir or None, R.txt path or None)
aar_main = os.path.join(out, "aars", "main")
aar_all = os.path.join(out, "aars", "all")
main_names = set(os.listdir(aar_main)) if os.path.isdir(aar_main) else set()
all_names = set(os.listdir(aar_all)) if os.path.isdir(aar_all) else set()
for name in sorted(all_names):
    if not name.endswith(".aar"):
        continue
    test_only = name not in main_names
    unpacked = os.path.join(out, "aar-res", name[:-4])
    stamp = os.path.join(unpacked, ".done")
    if not os.path.exists(stamp):
        shutil.rmtree(unpacked, ignore_errors=True)
        os.makedirs(unpacked)
        dest = os.path.join(out, "test-classes" if test_only else "classes")
        with zipfile.ZipFile(os.path.join(aar_all, name)) as aar:
            for entry in aar.namelist():
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    with aar.open(entry) as data:
                        extract_jar(data, dest)
                elif (entry.startswith("res/") and not entry.endswith("/")) or entry in ("R.txt", "AndroidManifest.xml"):
                    target = os.path.join(unpacked, entry)
                    os.makedirs(os.path.dirname(target), exist_ok=True)
                    with open(target, "wb") as f:
                        f.write(aar.read(entry))
        if os.path.isdir(os.path.join(unpacked, "res")):
            rewrite_res(os.path.join(unpacked, "res"))
        open(stamp, "w").close()
    if test_only:
        continue
    manifest = os.path.join(unpacked, "AndroidManifest.xml")
    package = None
    if os.path.exists(manifest):
        m = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8", errors="replace").read())
        package = m.group(1) if m else None
    res = os.path.join(unpacked, "res")
    rtxt = os.path.join(unpacked, "R.txt")
    libraries.append((package, res if os.path.isdir(res) else None, rtxt if os.path.exists(rtxt) else None))

jetify_emojicon()

# ---------- 2. staged sources ----------
listed = set()
list_file = os.path.join(root, "build", "not-yet-built.txt")
if os.path.exists(list_file):
    for line in open(list_file, encoding="utf-8"):
        line = line.strip()
        if line and not line.startswith("#"):
            listed.add(line)
if extra.startswith("@"):  # @file: one prefix a line
    extra = ",".join(open(extra[1:], encoding="utf-8").read().split())
prefixes = [p.strip() for p in extra.split(",") if p.strip()]

staged = os.path.join(out, "src-staged")
shutil.rmtree(staged, ignore_errors=True)
sources = []
for base, _, names in os.walk(java_root):
    for n in names:
        if not (n.endswith(".java") or n.endswith(".kt")) or n == "R.java":
            continue
        path = os.path.join(base, n)
        rel = os.path.relpath(path, root)
        if rel in listed:
            inner = os.path.relpath(path, java_root)
            if not any(p == "all" or inner.startswith(p) or rel.startswith(p) for p in prefixes):
                continue
        target = os.path.join(staged, os.path.relpath(path, java_root))
        os.makedirs(os.path.dirname(target), exist_ok=True)
        os.symlink(path, target)
        sources.append(path)
stubs = os.path.join(root, "stubs")
for base, _, names in os.walk(stubs):
    sources += [os.path.join(base, n) for n in names if n.endswith((".java", ".kt"))]

# ---------- 3. aapt and R ----------
manifest = os.path.join(root, "src", "main", "AndroidManifest.xml")
gen = os.path.join(out, "aapt")
os.makedirs(os.path.join(gen, "java"), exist_ok=True)
extra_res = os.path.join(gen, "extra-res", "values")
write_if_changed(os.path.join(extra_res, "attrs.xml"),
                 '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
                 '    <attr name="android_lStar" format="float"/>\n</resources>\n')
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--max-res-version", "29",
       "-M", manifest, "-I", FRAMEWORK]
app_res = os.path.join(root, "src", "main", "res")
if os.path.isdir(app_res):
    cmd += ["-S", app_res]
cmd += ["-S", os.path.dirname(extra_res)]
for _, res, _ in libraries:
    if res:
        cmd += ["-S", res]
assets = os.path.join(root, "src", "main", "assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
cmd += ["-J", os.path.join(gen, "java"), "-F", os.path.join(out, "resources.ap_"), "--output-text-symbols", gen]
result = subprocess.run(cmd, capture_output=True, text=True)
if result.returncode != 0:
    sys.stderr.write(result.stdout + result.stderr)
    sys.exit("aapt failed")

symbols = []  # (type, name, java type, value)
for line in open(os.path.join(gen, "R.txt"), encoding="utf-8"):
    m = re.match(r"(int\[\]|int) (\w+) (\w+) (.*)", line.strip())
    if m:
        symbols.append((m.group(2), m.group(3), m.group(1), m.group(4)))
by_key = {(t, n): (j, v) for t, n, j, v in symbols}


def r_class(package, keys):
    types = {}
    for t, n in keys:
        if (t, n) in by_key:
            types.setdefault(t, []).append(n)
    body = [f"/* Made by build/prepare.py from aapt's symbols. Don't edit. */\npackage {package};\n",
            "public final class R {"]
    for t in sorted(types):
        body.append(f"    public static final class {t} {{")
        for n in types[t]:
            j, v = by_key[(t, n)]
            body.append(f"        public static final {j} {n} = {v};")
        body.append("    }")
    body.append("}\n")
    return "\n".join(body)


wanted = set()
for path in sources:
    text = open(path, encoding="utf-8", errors="replace").read()
    imported = False
    for m in re.finditer(r"^import\s+([\w.]+)\.R(?:\.\w+)*;?\s*$", text, re.M):
        wanted.add(m.group(1))
        imported = True
    for m in re.finditer(r"(?<![\w.])((?:[a-z_]\w*\.)+)R\.(?:" + RES_TYPES + r")\b", text):
        wanted.add(m.group(1)[:-1])
    if not imported and re.search(r"(?<![\w.])R\.(?:" + RES_TYPES + r")\b", text):
        m = re.search(r"^package\s+([\w.]+)", text, re.M)
        if m:
            wanted.add(m.group(1))
wanted.discard("android")
wanted.add(APP_PACKAGE)
r_dir = os.path.join(out, "generated-sources", "r")
keep = set()
all_keys = [(t, n) for t, n, _, _ in symbols]
for package in sorted(wanted):
    keep.add(package)
    write_if_changed(os.path.join(r_dir, *package.split("."), "R.java"), r_class(package, all_keys))
for package, _, rtxt in libraries:
    if not package or package in keep or not rtxt:
        continue
    keys = []
    for line in open(rtxt, encoding="utf-8"):
        parts = line.split()
        if len(parts) >= 3:
            keys.append((parts[1], parts[2]))
    keep.add(package)
    write_if_changed(os.path.join(r_dir, *package.split("."), "R.java"), r_class(package, keys))
for base, _, names in os.walk(r_dir):
    for n in names:
        package = os.path.relpath(base, r_dir).replace(os.sep, ".")
        if package not in keep:
            os.remove(os.path.join(base, n))

# ---------- 4. Robolectric's test config ----------
write_if_changed(os.path.join(out, "test-classes", "com", "android", "tools", "test_config.properties"),
                 f"android_merged_manifest={manifest}\n"
                 f"android_resource_apk={os.path.join(out, 'resources.ap_')}\n"
                 f"android_custom_package={APP_PACKAGE}\n")
