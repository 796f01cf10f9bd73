import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The texts of one language file: UTF-8, one text a line, text 0 first.
 */
public final class TextFile {

    private String[] texts;

    /**
     * Reads count texts from in, bufferSize characters at a time, then closes source, the stream
     * the file was opened as.
     */
    public void load(InputStream in, InputStream source, int bufferSize, int count) {
        texts = new String[count];
        try {
            Reader reader = new InputStreamReader(in, "UTF-8");
            char[] buffer = new char[bufferSize];
            StringBuffer line = new StringBuffer();
            int read;
            int index = 0;
            while (index < count && (read = reader.read(buffer, 0, bufferSize)) != -1) {
                for (int i = 0; i < read && index < count; i++) {
                    if (buffer[i] == '\n') {
                        texts[index++] = line.toString();
                        line.setLength(0);
                    } else if (buffer[i] != '\r') {
                        line.append(buffer[i]);
                    }
                }
            }
            if (index < count && line.length() > 0) {
                texts[index] = line.toString();
            }
            source.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String get(int index) {
        return texts[index];
    }
}
