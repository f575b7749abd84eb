/*
 * Reads the named file whole and decodes it as UTF-8. An IOException comes back as an
 * UncheckedIOException naming the file, so callers need no throws clause.
 */
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A text file read whole, as UTF-8.
 */
public class TextSource
{
    public String fileName;

    public TextSource(String fileName)
    {
        this.fileName = fileName;
    }

    public String read()
    {
        try
        {
            return new String(Files.readAllBytes(Paths.get(fileName)), "UTF-8");
        } catch(IOException e)
        {
            throw new UncheckedIOException("Cannot read " + fileName, e);
        }
    }
}
