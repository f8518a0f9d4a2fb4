/*
 * Holds a fixed table of thirteen integer ids in one shared static array.
 */
package app.attrs;

public final class AttrIds
{
	public static final int [] ids = {
			2130969156,
			2130969157,
			2130969158,
			2130969159,
			2130969160,
			2130969161,
			2130969162,
			2130969163,
			2130969164,
			2130969165,
			2130969166,
			2130969167,
			2130969168,
	};
}
