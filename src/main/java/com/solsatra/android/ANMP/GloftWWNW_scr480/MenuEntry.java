/*
 * Menu item holding a label, a code and a priority. equals compares all three, with labels
 * compared by content, and ignores the public extra field.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

public class MenuEntry
{
	public int extra = 0;

	private String label;
	private int priority;
	private int code;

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
		// Labels are compared by content, and two null labels are equal.
		MenuEntry mi = (MenuEntry)arg1;
		
		return mi.code == code && mi.priority == priority && (label == null ? mi.label == null : label.equals(mi.label));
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
