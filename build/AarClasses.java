/*
 * Copies the compiled classes out of Android library archives. For each pair of arguments, every
 * .aar directly inside the first folder has its classes.jar streamed entry by entry into the
 * second folder. Directory entries and META-INF entries are skipped. A later archive overwrites a
 * class file with the same name from an earlier one.
 */
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/** Unzips the classes.jar of every AAR in a folder into a class folder: args are pairs (aar folder, class folder). */
public class AarClasses {
    public static void main(String[] args) throws IOException {
        // Steps through the arguments two at a time. An odd trailing argument has no partner and
        // is ignored; for example, three arguments give one pair.
        for (int i = 0; i + 1 < args.length; i += 2) {
            Path from = Paths.get(args[i]);
            Path to = Paths.get(args[i + 1]);
            // A source folder that does not exist is skipped, and its target folder is not
            // created.
            if (!Files.isDirectory(from)) continue;
            Files.createDirectories(to);
            try (DirectoryStream<Path> aars = Files.newDirectoryStream(from, "*.aar")) {
                for (Path aar : aars) unpack(aar, to);
            }
        }
    }

    static void unpack(Path aar, Path to) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            ZipEntry jar = zip.getEntry("classes.jar");
            // An archive without a classes.jar adds nothing.
            if (jar == null) return;
            try (ZipInputStream in = new ZipInputStream(zip.getInputStream(jar))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                    Path out = to.resolve(e.getName()).normalize();
                    // Any entry whose normalized path would land outside the target folder, such
                    // as ../x.class, is dropped.
                    if (!out.startsWith(to)) continue;
                    Files.createDirectories(out.getParent());
                    // Reads from the current entry of the inner jar stream.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
