/*
 * Gives an id for this installation. The first call in a process reads the file INSTALLATION in
 * the app's files directory, creating it first with a random UUID if it is absent. The text is
 * then cached in a static field, so later calls touch no file.
 */
package sa.miladex.taymar.model.settings;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * A random id made once per installation and kept in the app's files, so it stays the same
 * across starts.
 */
public class Installation {

    private static final String INSTALLATION = "INSTALLATION";
    private static String sID;

    /**
     * Synchronized on the class, so two first calls can't both find sID null and both create the
     * file. An IOException becomes an unchecked RuntimeException and sID stays null, so the next
     * call tries again.
     */
    public static synchronized String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    FileOutputStream out = new FileOutputStream(installation);
                    out.write(UUID.randomUUID().toString().getBytes());
                    out.close();
                }
                RandomAccessFile in = new RandomAccessFile(installation, "r");
                // The whole file is the id: its length sizes the buffer, and new String decodes
                // with the platform charset, the same one getBytes used to write it.
                byte[] bytes = new byte[(int) in.length()];
                in.readFully(bytes);
                in.close();
                sID = new String(bytes);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return sID;
    }
}
