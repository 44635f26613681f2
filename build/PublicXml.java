/*
 * Reads the integer constants of each nested class in R.java into a map from type to sorted names,
 * then collects the type/name pairs that the resource folder defines, from non-values file names
 * and from values XML tags. For each R constant whose pair was found, it writes a public element
 * carrying the constant as a hex id. Every R.id name is added to the defined set, so each one gets
 * a public element, and names the folder lacks are first declared as id items. The result replaces
 * values/public.xml in the folder.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

/**
 * Writes res/values/public.xml from R.java (args[0]) into a resource folder (args[1]), so that aapt gives each
 * resource that the folder defines the id that R.java has. Every id of R.id is also declared as an id item.
 */
public class PublicXml {
    public static void main(String[] args) throws IOException {
        Map<String, Map<String, Integer>> r = new LinkedHashMap<>();
        String type = null;
        Matcher m;
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            // A nested class line starts a new type, and the constants after it go into that
            // type's map until the next class line; the TreeMap sorts the names.
            if ((m = Pattern.compile("static final class (\\w+)").matcher(line)).find()) {
                type = m.group(1);
                r.put(type, new TreeMap<>());
            } else if (type != null && (m = Pattern.compile("static final int (\\w+) = (\\d+);").matcher(line)).find()) {
                r.get(type).put(m.group(1), Integer.valueOf(m.group(2)));
            }
        }
        File res = new File(args[1]);
        Set<String> defined = new HashSet<>();
        for (File dir : res.listFiles()) {
            // Qualifiers after the first dash are dropped, so drawable-hdpi counts as drawable.
            String t = dir.getName().split("-")[0];
            for (File f : dir.listFiles()) {
                if (!t.equals("values")) {
                    // Everything from the first dot is cut, so ic_a.9.png becomes drawable/ic_a.
                    defined.add(t + "/" + f.getName().replaceFirst("\\..*$", ""));
                    continue;
                }
                String xml = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                Matcher v = Pattern.compile("<(string-array|integer-array|array|item|attr|string|color|dimen|style|bool|integer)\\b([^>]*?)name=\"([^\"]+)\"([^>]*)>").matcher(xml);
                while (v.find()) {
                    String tag = v.group(1), attrs = v.group(2) + v.group(4);
                    Matcher it = Pattern.compile("type=\"(\\w+)\"").matcher(attrs);
                    if (tag.equals("item")) {
                        // An item without a type attribute cannot be matched to an R type and is
                        // skipped.
                        if (!it.find()) continue;
                        tag = it.group(1);
                    }
                    // string-array and integer-array map to the single R type array.
                    if (tag.endsWith("array")) tag = "array";
                    // Dots become underscores the way R names them, so a style Theme.App matches
                    // R.style.Theme_App.
                    defined.add(tag + "/" + v.group(3).replace('.', '_'));
                }
            }
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String name : r.getOrDefault("id", Map.of()).keySet()) {
            if (!defined.contains("id/" + name)) out.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
            defined.add("id/" + name);
        }
        for (Map.Entry<String, Map<String, Integer>> t : r.entrySet()) {
            // Styleable constants are skipped.
            if (t.getKey().equals("styleable")) continue;
            for (Map.Entry<String, Integer> e : t.getValue().entrySet()) {
                if (!defined.contains(t.getKey() + "/" + e.getKey())) continue;
                // For example, 2131165184 is written as 0x7f070000.
                out.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", t.getKey(), e.getKey(), e.getValue()));
            }
        }
        Files.createDirectories(new File(res, "values").toPath());
        Files.write(new File(res, "values/public.xml").toPath(), out.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8));
    }
}
