/*
 * Copies every entry of the input jar to the output jar, rewriting class references in class files
 * through an ASM remapper built from a mapping file. Map keys ending in '/' are package prefixes,
 * and other keys are exact class names. Unmapped android/support names are collected and cause
 * exit status 2.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import jdk.internal.org.objectweb.asm.*;
import jdk.internal.org.objectweb.asm.commons.*;

/** Rewrites android.support class references in a jar to androidx (map: "old/Name new/Name", '/' = package). */
public class Jetify {
    public static void main(String[] a) throws IOException {
        Map<String, String> exact = new HashMap<>(), pkgs = new HashMap<>();
        for (String l : Files.readAllLines(Paths.get(a[0]))) {
            String[] p = l.trim().split("\\s+");
            // Skips '#' lines and any line without exactly two tokens.
            if (p.length == 2 && !p[0].startsWith("#")) (p[0].endsWith("/") ? pkgs : exact).put(p[0], p[1]);
        }
        Set<String> unmapped = new TreeSet<>();
        Remapper r = new Remapper() {
            @Override public String map(String n) {
                int i = n.indexOf('$');
                // Splits off a nested-class suffix, so "a/b/C$D" maps "a/b/C" and keeps "$D".
                String outer = i < 0 ? n : n.substring(0, i), inner = n.substring(outer.length());
                // Keeps the trailing slash, so "a/b/C" gives "a/b/"; matching uses only the
                // immediate package.
                String pkg = outer.substring(0, outer.lastIndexOf('/') + 1);
                // An exact class match takes precedence over a package match.
                if (exact.containsKey(outer)) return exact.get(outer) + inner;
                if (pkgs.containsKey(pkg)) return pkgs.get(pkg) + outer.substring(pkg.length()) + inner;
                if (n.startsWith("android/support/")) unmapped.add(n);
                return n;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(a[1]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(a[2]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] b = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // Flag 0 recomputes no frames or max sizes, so the input class's values are
                    // written unchanged.
                    ClassWriter cw = new ClassWriter(0);
                    new ClassReader(b).accept(new ClassRemapper(cw, r), 0);
                    b = cw.toByteArray();
                }
                // A new entry carries only the name, since rewritten classes change size.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(b);
            }
        }
        // The output jar is already complete when this exits.
        if (!unmapped.isEmpty()) { System.err.println("Jetify: not in the map: " + unmapped); System.exit(2); }
    }
}
