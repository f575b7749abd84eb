/*
 * Checks that TableParser reads its file when constructed and that parse() turns tab-separated
 * rows into a Hashtable mapping each key to a list of values. Values are split on '|' and trimmed,
 * blank lines are skipped, and a later row for the same key replaces an earlier one. A row with no
 * tab maps to an empty list. The note row checks that marker characters inside values are
 * translated, as its expected strings show.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TableParserTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void parsesRowsOfKeysAndValues() throws Exception
    {
        File file = folder.newFile("table.txt");
        Files.write(file.toPath(), ("fruit\tapple|pear\n"
                + "colour\t\t\t red | green \n"
                + "\n"
                + "fruit\tplum\n"
                + "alone\n"
                + "note\tonePtwo#3]|aWb\n").getBytes("UTF-8"));
        TableParser parser = new TableParser(file.getPath());
        Hashtable table = parser.parse();

        // There are four keys because the second fruit row overwrites the first (apple and pear
        // become plum).
        assertEquals(4, table.size());
        assertEquals(Arrays.asList("plum"), table.get("fruit"));
        assertEquals(Arrays.asList("red", "green"), table.get("colour"));
        assertEquals(Arrays.asList(), table.get("alone"));
        assertEquals(Arrays.asList("one two:3+", "a\nb"), table.get("note"));
        // rows keeps every non-blank key in file order, duplicates included, so it holds five
        // entries where the table has four.
        assertEquals(Arrays.asList("fruit", "colour", "fruit", "alone", "note"), parser.rows);

        // a second parse keeps nothing of the first
        parser.text = "colour\tblue\n";
        // parse works from the text field rather than rereading the file, and rebuilds both the
        // table and rows.
        table = parser.parse();
        assertEquals(1, table.size());
        assertEquals(Arrays.asList("blue"), table.get("colour"));
        assertEquals(Arrays.asList("colour"), parser.rows);
    }

    @Test
    public void unreadableFileFailsWithItsName()
    {
        String name = new File(folder.getRoot(), "missing.txt").getPath();
        try
        {
            // The file is read in the constructor, so a missing file fails here, before parse,
            // with an UncheckedIOException that names the path.
            new TableParser(name);
            fail();
        } catch(UncheckedIOException e)
        {
            assertTrue(e.getMessage().contains(name));
        }
    }
}
