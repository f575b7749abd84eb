/*
 * Gathers one row at a time: setKey begins it, addValue appends cells in order, and the getters
 * read it back.
 */
import java.util.Vector;

/**
 * Collects one row of a table: its key, then its values in order.
 */
public class RowBuilder
{
    private String key;
    private Vector value = new Vector();

    //starts a new row
    public void setKey(String key)
    {
        this.key = key;
        // A new Vector, so the list getValue gave for the previous row no longer changes.
        value = new Vector();
    }

    public void addValue(String cell)
    {
        value.addElement(cell);
    }

    public String getKey()
    {
        return key;
    }

    public Vector getValue()
    {
        return value;
    }
}
