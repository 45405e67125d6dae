package garneRio.EduYunClient.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks single-file zip archives, such as the zipped JSON the server sends for full data loads.
 */
public class ZipUtils {

    /**
     * Writes the first file in the zip to outFile (replacing it).
     * @throws IOException when the zip can't be read or holds no file
     */
    public static void unpack(String zipPath, String outFile) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            // Directory entries are skipped; only the first file entry is written and the rest are
            // never read.
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                // The entry's own name is not used, so the output always goes to outFile whatever
                // path the zip records.
                File out = new File(outFile);
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // An existing outFile is truncated here; a read error leaves it partly written.
                OutputStream os = new FileOutputStream(out);
                try {
                    byte[] buffer = new byte[8 * 1024];
                    int len;
                    // -1 marks the end of the current entry.
                    while ((len = in.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    os.close();
                }
                return;
            }
            throw new IOException("no file in " + zipPath);
        } finally {
            in.close();
        }
    }
}
