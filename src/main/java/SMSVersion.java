/**************************************************************
    	
			SMSVersion
			
	Returns the SMS server details as XML 
	
***************************************************************/

public class SMSVersion
{
	String ServerType = "SMS";
	String Version = "3.2";

	/**
	 * Returns two sibling elements with no enclosing root, e.g.
	 * "<ServiceType>SMS</ServiceType><Version>3.2</Version>"; the values are appended without
	 * escaping.
	 */
	public String getServerDetailsAsXML()
	{
		StringBuffer		xmlStream = 	new StringBuffer();

		xmlStream.append("<ServiceType>");
		xmlStream.append(ServerType);
		xmlStream.append("</ServiceType>");

		xmlStream.append("<Version>");
		xmlStream.append(Version);
		xmlStream.append("</Version>");

		return(xmlStream.toString());

	}

}
