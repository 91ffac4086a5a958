/*
 * Wraps a string array whose first element is a numeric header parsed to a byte, and exposes the
 * remaining elements by zero-based index.
 */
package app.battle;

public final class StringTable
{

    public StringTable(String s[])
    {
        header = (byte)Integer.parseInt(s[0]);
        strings = s;
    }

    public final int getCount()
    {
        return strings.length - 1;
    }

    public final int getHeader()
    {
        return header;
    }

    public final String getString(int index)
    {
		// The index is shifted by one to skip the header, and a null entry is returned as an empty
		// string.
		return strings[index+1]==null?"":strings[index+1];
    }

    private byte header;
    private String strings[];
}
