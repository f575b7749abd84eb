/*
 * Keeps the text and the delimiter and rebuilds its StringTokenizer whenever either changes, so
 * tokens always come from the start of the current pair.
 */
import java.util.StringTokenizer;

/**
 * Splits a text into tokens as StringTokenizer does: delimiters between tokens are skipped.
 */
public class StringSplitter
{
    private String text;
    private String delimiter;
    private StringTokenizer tokens;

    public StringSplitter(String text, String delimiter)
    {
        this.text = text;
        setDelimiter(delimiter);
    }

    //starts again from the beginning of the new text
    public void setText(String text)
    {
        this.text = text;
        tokens = new StringTokenizer(text, delimiter);
    }

    public void setDelimiter(String delimiter)
    {
        this.delimiter = delimiter;
        // Changing the delimiter midway restarts at the first token rather than continuing.
        tokens = new StringTokenizer(text, delimiter);
    }

    public boolean hasMoreTokens()
    {
        return tokens.hasMoreTokens();
    }

    public String nextToken()
    {
        return tokens.nextToken();
    }
}
