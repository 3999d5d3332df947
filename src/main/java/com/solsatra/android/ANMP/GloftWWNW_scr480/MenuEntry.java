package com.solsatra.android.ANMP.GloftWWNW_scr480;

/**
 * A menu item with a label, a code and a priority; the public extra field plays no part in
 * equality.
 */
public class MenuEntry
{
	public int extra = 0;

	private String label;
	private int priority;
	private int code;

	/**
	 * The argument order is label, code, priority: the second argument becomes code and the third
	 * becomes priority.
	 */
	public MenuEntry(String s, int i, int j)
	{
		label = s;
		code = i;
		priority = j;
	}

	@Override
	public boolean equals(Object arg1)
	{
		if (arg1 == null || !(arg1 instanceof MenuEntry))
		{
			return false;
		}
		// An entry with a null label is never equal to anything, not even to itself.
		MenuEntry mi = (MenuEntry)arg1;
		
		// labels are compared by reference
		return mi.code == code && mi.priority == priority && mi.label != null && mi.label == label;
	}
	
	public String getLabel()
	{
		return label;
	}

	public int getCode()
	{
		return code;
	}
}
