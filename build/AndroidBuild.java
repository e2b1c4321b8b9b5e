/*
 * main runs the step in one fixed order. Each folder under aar is unpacked by unpackAar, which
 * skips the work while its x.done stamp is current. Its res then goes through fixRes, its assets
 * join one shared folder and its manifest is kept. The manifests are merged before aapt runs, and
 * the library R classes are written only after aapt has made the app's R.java, whose nested class
 * names they copy. mergeManifests, add and key share one map from tag-and-name keys to elements,
 * which is how duplicates are found.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Build step run by the pom (antrun, phase generate-sources), in place of the Android Gradle plugin:
 * unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path,
 * makes their res readable for Debian's aapt1, merges their manifests into the app's, runs aapt
 * (R.java and resources.ap_), writes small R classes for the library packages and Robolectric's
 * test_config.properties.
 *
 * Arguments: basedir, build dir, app package, extra R packages (comma separated), regex of AAR
 * folders whose res are skipped, aapt, framework-res.apk.
 */
public class AndroidBuild {
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final String TOOLS_NS = "http://schemas.android.com/tools";

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]), target = Path.of(args[1]);
        String appPackage = args[2], extraPackages = args[3], resExcludes = args[4];
        String aapt = args[5];
        Path frameworkRes = Path.of(args[6]);
        // Checked before any file is written; a bare command name is looked up on PATH.
        if (!Files.exists(frameworkRes) || !onPath(aapt)) {
            throw new IllegalStateException("aapt or " + frameworkRes + " is missing: "
                    + "apt-get update && apt-get install -y aapt android-framework-res");
        }
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Path aaptDir = target.resolve("aapt"), assets = aaptDir.resolve("assets");
        Path gen = target.resolve("generated-sources/aapt");
        Files.createDirectories(assets);

        // Insertion order keeps the -S arguments in sorted folder order, and the TreeSet writes a
        // package shared by several AARs only once.
        Map<String, Path> resDirs = new LinkedHashMap<>();
        List<Document> libManifests = new ArrayList<>();
        TreeSet<String> libPackages = new TreeSet<>();
        for (Path dir : subdirs(target.resolve("aar"))) {
            Path x = unpackAar(dir, classes);
            Path res = x.resolve("res");
            String name = dir.getFileName().toString();
            // The whole folder name must match, so the regex "a.*" skips "ab" but not "ba"; a
            // skipped AAR still gives its classes, assets and manifest.
            if (Files.isDirectory(res) && !name.matches(resExcludes)) {
                Path fixed = target.resolve("aar-res").resolve(name).resolve("res");
                fixRes(res, fixed);
                resDirs.put(name, fixed);
            }
            // Same-named asset files overwrite earlier ones, and the app's own assets, copied
            // after the loop, overwrite them all.
            if (Files.isDirectory(x.resolve("assets"))) copyTree(x.resolve("assets"), assets);
            // parse fails for an AAR without AndroidManifest.xml; a manifest with no package
            // attribute adds an empty name, which is skipped later.
            Document m = parse(x.resolve("AndroidManifest.xml"));
            libManifests.add(m);
            libPackages.add(m.getDocumentElement().getAttribute("package"));
        }
        // Test AARs only add classes; their res, assets and manifests are not used.
        for (Path dir : subdirs(target.resolve("aar-test"))) unpackAar(dir, testClasses);
        if (Files.isDirectory(base.resolve("src/main/assets"))) copyTree(base.resolve("src/main/assets"), assets);

        Path manifest = aaptDir.resolve("AndroidManifest.xml");
        mergeManifests(base.resolve("src/main/AndroidManifest.xml"), libManifests, appPackage, manifest);

        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-I", frameworkRes.toString(),
                "-J", gen.toString(), "-F", aaptDir.resolve("resources.ap_").toString(), "-A", assets.toString()));
        // The app's res, if present, is the first -S, followed by each fixed library res in folder
        // order.
        if (Files.isDirectory(base.resolve("src/main/res"))) cmd.addAll(List.of("-S", base.resolve("src/main/res").toString()));
        for (Path res : resDirs.values()) cmd.addAll(List.of("-S", res.toString()));
        Files.createDirectories(gen);
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO shows aapt's output in the build log, and any non-zero exit stops the build.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // The app's R keeps its constants; its nested classes become non-final, so that the
        // library R classes can extend them and the library bytecode finds its fields.
        Path r = gen.resolve(appPackage.replace('.', '/')).resolve("R.java");
        String rText = Files.readString(r).replace("public static final class ", "public static class ");
        Files.writeString(r, rText);
        // Runs on the rewritten text: for app package "a.b", "public static class string" yields
        // "public static class string extends a.b.R.string {}".
        Matcher nested = Pattern.compile("public static class (\\w+)").matcher(rText);
        StringBuilder body = new StringBuilder();
        while (nested.find()) {
            body.append("    public static class ").append(nested.group(1)).append(" extends ")
                    .append(appPackage).append(".R.").append(nested.group(1)).append(" {}\n");
        }
        // Entries are trimmed and blank ones skipped, so " c.d, ,e" adds "c.d" and "e".
        for (String extra : extraPackages.split(",")) if (!extra.isBlank()) libPackages.add(extra.trim());
        for (String pkg : libPackages) {
            // Skipping the app package keeps aapt's R.java from being replaced by a subclass-only
            // one.
            if (pkg.isEmpty() || pkg.equals(appPackage)) continue;
            Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            // Each nested class is empty, so c.d.R.string.x resolves to the static field inherited
            // from the app's R.string.
            Files.writeString(file, "package " + pkg + ";\n\npublic final class R {\n" + body + "}\n");
        }

        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + aaptDir.resolve("resources.ap_").toAbsolutePath() + "\n"
                + "android_custom_package=" + appPackage + "\n");
    }

    static boolean onPath(String exe) {
        // A name with a slash is checked as a path; otherwise each ':'-separated PATH entry is
        // tried, and an unset PATH tries only the working directory.
        if (exe.contains("/")) return Files.isExecutable(Path.of(exe));
        for (String d : System.getenv().getOrDefault("PATH", "").split(":")) {
            if (Files.isExecutable(Path.of(d, exe))) return true;
        }
        return false;
    }

    static List<Path> subdirs(Path dir) throws IOException {
        // A missing folder yields no entries; only direct subfolders are listed, sorted for a
        // stable order.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(Files::isDirectory).sorted().toList();
        }
    }

    /** Unzips the AAR in its folder (x/) and its classes.jar and libs/*.jar into classesDir. */
    static Path unpackAar(Path dir, Path classesDir) throws IOException {
        Path aar;
        try (Stream<Path> s = Files.list(dir)) {
            // The first .aar listed is used; a folder without one throws NoSuchElementException.
            aar = s.filter(f -> f.toString().endsWith(".aar")).findFirst().orElseThrow();
        }
        Path x = dir.resolve("x");
        Path done = dir.resolve("x.done");
        // Skipped while x.done is at least as new as the AAR and classesDir exists; a newer AAR or
        // a deleted classes folder unpacks again.
        if (Files.exists(done) && Files.getLastModifiedTime(done).compareTo(Files.getLastModifiedTime(aar)) >= 0
                && Files.isDirectory(classesDir)) {
            return x;
        }
        unzip(Files.newInputStream(aar), x, n -> true);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(x.resolve("classes.jar"))) jars.add(x.resolve("classes.jar"));
        if (Files.isDirectory(x.resolve("libs"))) {
            try (Stream<Path> s = Files.list(x.resolve("libs"))) {
                s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            // All jars share one folder, so jar-level metadata (multi-release folders,
            // MANIFEST.MF, module-info.class and signature files) is left out rather than
            // overwriting each other.
            unzip(Files.newInputStream(jar), classesDir, n -> !(n.startsWith("META-INF/versions/")
                    || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
                    || n.matches("META-INF/[^/]*\\.(SF|RSA|DSA|EC)")));
        }
        // Written last, so an unpack that fails part way is redone on the next build.
        Files.writeString(done, "");
        return x;
    }

    static void unzip(InputStream in, Path dest, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || !keep.test(e.getName())) continue;
                Path out = dest.resolve(e.getName()).normalize();
                // An entry such as "../a" that resolves outside dest is skipped.
                if (!out.startsWith(dest)) continue;
                Files.createDirectories(out.getParent());
                // Reads only the current entry, leaving the stream open for the next one.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                Path out = to.resolve(from.relativize(f).toString());
                Files.createDirectories(out.getParent());
                Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Turns <id name="x"/> into <item type="id" name="x"/>; an <id> with any other attribute is
     * not matched.
     */
    static final Pattern ID_ELEMENT = Pattern.compile("<id(\\s+name=\"[^\"]*\")\\s*/>");
    /**
     * Matches an android: attr start tag such as <attr name="android:textColor" format="color"/>,
     * which fixRes reduces to <attr name="android:textColor"/>.
     */
    static final Pattern ANDROID_ATTR = Pattern.compile("<attr\\b[^>]*name=\"android:[^\"]*\"[^>]*>");

    /** Copies an AAR's res (written for aapt2) into a form that aapt1 reads. */
    static void fixRes(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                String rel = from.relativize(f).toString();
                Path out = to.resolve(rel);
                Files.createDirectories(out.getParent());
                if (!rel.endsWith(".xml")) {
                    Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
                    continue;
                }
                String text = Files.readString(f, StandardCharsets.UTF_8);
                if (rel.startsWith("values")) {
                    text = ID_ELEMENT.matcher(text).replaceAll("<item type=\"id\"$1/>");
                    Matcher m = ANDROID_ATTR.matcher(text);
                    StringBuilder sb = new StringBuilder();
                    while (m.find()) {
                        // quoteReplacement keeps a $ or \ in the tag from being read as a group
                        // reference.
                        m.appendReplacement(sb, Matcher.quoteReplacement(m.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
                    }
                    m.appendTail(sb);
                    text = sb.toString();
                } else {
                    // Outside values, "@id/title" becomes "@+id/title", so aapt1 creates the id
                    // where no values file declares it.
                    text = text.replace("\"@id/", "\"@+id/");
                }
                Files.writeString(out, text, StandardCharsets.UTF_8);
            }
        }
    }

    static Document parse(Path file) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(file.toFile());
    }

    /**
     * Only these manifest children are taken from a library; others such as uses-sdk are dropped.
     */
    static final List<String> TOP_LEVEL = List.of("uses-permission", "permission", "uses-feature");
    static final List<String> COMPONENTS = List.of("activity", "activity-alias", "service", "receiver", "provider");

    /**
     * Adds the libraries' permissions, features and application children (queries left out) to the
     * app's manifest; same-named elements become one, with the children of all of them. Relative
     * component names are made absolute, ${applicationId} is replaced and tools: attributes dropped.
     */
    static void mergeManifests(Path appManifest, List<Document> libs, String appPackage, Path out) throws Exception {
        Document doc = parse(appManifest);
        Element manifest = doc.getDocumentElement();
        // The app manifest must have an application element; the first in document order is used.
        Element application = (Element) manifest.getElementsByTagName("application").item(0);
        Map<String, Element> seen = new LinkedHashMap<>();
        // Seeded with the app's elements, so a library element with the same tag and android:name
        // merges into the app's; elements without android:name share a key such as
        // "uses-feature|", so only the first of them is kept.
        for (Element e : children(manifest)) seen.put(key(e), e);
        for (Element e : children(application)) seen.put(key(e), e);
        for (Document lib : libs) {
            Element libManifest = lib.getDocumentElement();
            String libPackage = libManifest.getAttribute("package");
            for (Element e : children(libManifest)) {
                if (TOP_LEVEL.contains(e.getTagName())) add(doc, manifest, e, libPackage, appPackage, seen);
                if (e.getTagName().equals("application")) {
                    for (Element c : children(e)) add(doc, application, c, libPackage, appPackage, seen);
                }
            }
        }
        // Cleans the app's own elements with its package; library copies, already made absolute in
        // add, contain a dot and stay unchanged.
        clean(manifest, appPackage, appPackage);
        Files.createDirectories(out.getParent());
        var t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(doc), new StreamResult(out.toFile()));
    }

    static void add(Document doc, Element parent, Element e, String libPackage, String appPackage, Map<String, Element> seen) {
        // The deep copy is owned by doc and cleaned before keying, so ".Foo" from library "a.b"
        // matches the app's "a.b.Foo".
        Element copy = (Element) doc.importNode(e, true);
        clean(copy, libPackage, appPackage);
        String key = key(copy);
        Element existing = seen.get(key);
        if (existing == null) {
            parent.appendChild(copy);
            seen.put(key, copy);
        } else if (COMPONENTS.contains(copy.getTagName())) {
            for (Element c : children(copy)) {
                boolean dup = false;
                // The existing children include ones just moved in, so equal children repeated
                // within one copy are added once.
                for (Element o : children(existing)) dup |= o.isEqualNode(c);
                if (!dup) existing.appendChild(c);
            }
        }
    }

    static String key(Element e) {
        return e.getTagName() + "|" + e.getAttributeNS(ANDROID_NS, "name");
    }

    static void clean(Element e, String pkg, String appPackage) {
        NamedNodeMap attrs = e.getAttributes();
        // Walks backwards because removing an attribute shifts later indexes in the live
        // NamedNodeMap.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            // Drops tools-namespace attributes and the xmlns declaration that binds a prefix to
            // that namespace.
            if (TOOLS_NS.equals(a.getNamespaceURI()) || ("xmlns".equals(a.getPrefix()) && TOOLS_NS.equals(a.getValue()))) {
                e.removeAttributeNode(a);
                continue;
            }
            String v = a.getValue().replace("${applicationId}", appPackage);
            if (ANDROID_NS.equals(a.getNamespaceURI()) && "name".equals(a.getLocalName())
                    && COMPONENTS.contains(e.getTagName())) {
                // With pkg "a.b", ".Foo" and "Foo" both become "a.b.Foo" while "c.Foo" stays;
                // children such as intent-filter are not renamed.
                if (v.startsWith(".")) v = pkg + v;
                else if (!v.contains(".")) v = pkg + "." + v;
            }
            a.setValue(v);
        }
        for (Element c : children(e)) clean(c, pkg, appPackage);
    }

    static List<Element> children(Element e) {
        // A new list, so callers can move nodes out of e while looping over it.
        List<Element> list = new ArrayList<>();
        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) list.add((Element) nodes.item(i));
        }
        return list;
    }
}
