import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/** Unpacks the classes.jar of each AAR in a folder (args[0]) into a class folder (args[1]); Maven puts no AAR on a class path. */
public class Aars {
    public static void main(String[] args) throws IOException {
        File[] aars = new File(args[0]).listFiles((d, n) -> n.endsWith(".aar"));
        for (File aar : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                ZipEntry jar = zip.getEntry("classes.jar");
                if (jar == null) continue;
                try (ZipInputStream in = new ZipInputStream(zip.getInputStream(jar))) {
                    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                        Path out = Paths.get(args[1], e.getName());
                        if (e.isDirectory()) continue;
                        Files.createDirectories(out.getParent());
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }
}
