/*
 * Keeps SearchFilters keyed by their text in a Hashtable created on first register; a repeated
 * text replaces the earlier filter, and find before any register throws.
 */
package unnamed;

import java.util.Hashtable;

//名称索引
public final class NameIndex
{
	//目录类型
	public byte kind;
	
	//层级号
	public byte level;
	
	public final void register(SearchFilter searchFilter)
	{
		if (entries == null)
			entries = new Hashtable();

		entries.put(searchFilter.text, searchFilter);
	}
	
	public final SearchFilter find(String key)
	{
		return (SearchFilter) entries.get(key);
	}
	
	private Hashtable entries;
}
