/*
 * Reads a text file when constructed and turns it into a Hashtable keyed by the first cell of each
 * line. parse treats newlines as row breaks and tabs or '|' as cell breaks. The first trimmed cell
 * becomes the key, and each later cell goes through a fixed chain of character substitutions
 * before it is added to rowBuilder. The builder's value is stored under the key, and the key is
 * appended to rows.
 */
import java.util.Hashtable;
import java.util.Vector;

public final class TableParser 
{

	public TextSource textSource = new TextSource("");
	public String text="";
	private String line = "";
	private String cell = "";
	private StringSplitter lineSplitter= new StringSplitter(text,"\n");
	private StringSplitter cellSplitter= new StringSplitter(line,"|");
	private Hashtable entries = new Hashtable();
	Vector rows = new Vector();

	private RowBuilder rowBuilder = new RowBuilder();

	public TableParser(String file) 
	{

		textSource.fileName=file;
		text=textSource.read();
				
	}
	
	
	public final Hashtable parse()
	{
            //discard previous results
     rows.removeAllElements();
     entries.clear();
        
        
        // The tab replacement is stored back into text, so later calls see '|' already.
        text=text.replace('\t','|');
        lineSplitter.setText(text);
        lineSplitter.setDelimiter("\n");
        while(lineSplitter.hasMoreTokens())
        {
            line=lineSplitter.nextToken();
            cellSplitter.setDelimiter("|");
            cellSplitter.setText(line);
            int cellIndex=0;
            while(cellSplitter.hasMoreTokens())
            {
                cell=cellSplitter.nextToken().trim();
                if (cellIndex==0)
                {
                   rowBuilder.setKey(cell);
                }
                else
                {
                
              // Substitutions run in order on each trimmed value cell; for example "A#B" becomes
              // "A:B".
              cell=cell.replace('W','\n');
              cell=cell.replace('S','\n');
              cell=cell.replace('I','\n');
              cell=cell.replace('R','\n');
              cell=cell.replace('[',' ');
              cell=cell.replace(']','+');
              cell=cell.replace('P',' ');
              cell=cell.replace('T','\n');
              cell=cell.replace('#',':');
                    rowBuilder.addValue(cell);
                }
              cellIndex++;
            }//while cells
            rows.addElement(rowBuilder.getKey());
            // A repeated key replaces the earlier value in the table, while rows keeps both copies
            // of the key.
            entries.put(rowBuilder.getKey(),rowBuilder.getValue()); 
        }//while line sequence
		return entries;
    }

}
