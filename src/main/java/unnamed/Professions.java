/*
 * Holds six profession flags and builds a comma-separated list of the ones set, in alphabetical
 * order.
 */
package unnamed;

public final class Professions
{
    public boolean BLACKSMITHING;
    public boolean LEATHERWORKING;
    public boolean TAILORING;
    public boolean JEWELCRAFTING;
    public boolean ALCHEMY;
    public boolean ENCHATING;

	// Nothing to free; ItemSlot.reset calls this on its frame.
	public final void release()
	{
	}
	
	public final String describe()
	{
		// All six set gives null rather than a list; none set gives an empty string.
		if(ALCHEMY && BLACKSMITHING && ENCHATING && JEWELCRAFTING && LEATHERWORKING && TAILORING)
			return null;
		String s = "";
		if(ALCHEMY)
			s += "ALCHEMY";
		if(BLACKSMITHING)
		{
			// Only the first name added skips the comma, so ALCHEMY and TAILORING give "ALCHEMY,
			// TAILORING".
			if(StringUtil.isBlank(s))
				s += "BLACKSMITHING";
			else
				s += ", BLACKSMITHING";
		}
		if(ENCHATING)
		{
			if(StringUtil.isBlank(s))
				s += "ENCHATING";
			else
				s += ", ENCHATING";
		}
		if(JEWELCRAFTING)
		{
			if(StringUtil.isBlank(s))
				s += "JEWELCRAFTING";
			else
				s += ", JEWELCRAFTING";
		}
		if(LEATHERWORKING)
		{
			if(StringUtil.isBlank(s))
				s += "LEATHERWORKING";
			else
				s += ", LEATHERWORKING";
		}
		if(TAILORING)
		{
			if(StringUtil.isBlank(s))
				s += "TAILORING";
			else
				s += ", TAILORING";
		}
		return s;
	}
}
