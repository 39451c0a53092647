/**************************************************************

				XMLParser

	Reads tag values out of the XML strings that SMS exchanges
	(server.ini, admin requests, client lists)

***************************************************************/

public class XMLParser
{
	String xml;
	// where getNextValueOf goes on looking
	int nextIndex = 0;

	public XMLParser(String xml)
	{
		this.xml = xml;
	}

	/**
	 * Returns the text between the first <tag> and its </tag>, or "" when the tag is absent.
	 */
	public String getValueOf(String tag)
	{
		String value = valueFrom(tag, 0);
		return (value == null) ? "" : value;
	}

	/**
	 * Returns the text of the first <tag>, or null when there is none; getNextValueOf goes on from there.
	 */
	public String getFirstValueOf(String tag)
	{
		nextIndex = 0;
		return getNextValueOf(tag);
	}

	/**
	 * Returns the text of the next <tag>, or null when there are no more.
	 */
	public String getNextValueOf(String tag)
	{
		return valueFrom(tag, nextIndex);
	}

	public String getServiceName()
	{
		return getValueOf("AdminOption");
	}

	private String valueFrom(String tag, int from)
	{
		String open = "<" + tag + ">";
		String close = "</" + tag + ">";
		int start = xml.indexOf(open, from);
		if (start == -1)
			return null;
		start += open.length();
		int end = xml.indexOf(close, start);
		if (end == -1)
			return null;
		nextIndex = end + close.length();
		return xml.substring(start, end);
	}
}
