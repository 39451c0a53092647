/**************************************************************

				AdminService

	The admin commands. AdminServiceHandler loads this class by
	name and calls the method named by the request's AdminOption
	with the request XML; each method calls the matching Service
	method and returns the whole reply XML.

***************************************************************/

public class AdminService
{
	Service ServiceObj = Service.getService();

	// Wraps a payload in the reply of the command, with status 0.
	private String reply(String command, String payload)
	{
		XMLGenerator xmlGen = new XMLGenerator();
		return xmlGen.createOutputFile(command) + xmlGen.writeValueOf("Status", "0") + payload + xmlGen.closeOutputFile();
	}

	/**
	 * The payload starts with the server's own Status (Running or Stopped), so no status 0 is added.
	 */
	public String GetServerProperty(String inputXml) throws SMSException
	{
		XMLGenerator xmlGen = new XMLGenerator();
		return xmlGen.createOutputFile("GetServerProperty") + ServiceObj.getServerProperty() + xmlGen.closeOutputFile();
	}

	public String StartServer(String inputXml) throws SMSException
	{
		ServiceObj.startServer();
		return reply("StartServer", "");
	}

	public String StopServer(String inputXml) throws SMSException
	{
		ServiceObj.stopServer(new XMLParser(inputXml).getValueOf("ForcefulStop").trim());
		return reply("StopServer", "");
	}

	public String SetServerPort(String inputXml) throws SMSException
	{
		ServiceObj.setServerPort(Short.parseShort(new XMLParser(inputXml).getValueOf("Port").trim()));
		return reply("SetServerPort", "");
	}

	public String GetClientList(String inputXml) throws SMSException
	{
		return reply("GetClientList", ServiceObj.getClientList());
	}

	public String GetHistoryList(String inputXml) throws SMSException
	{
		return reply("GetHistoryList", ServiceObj.getHistoryList());
	}

	public String Disconnect(String inputXml) throws SMSException
	{
		XMLParser parser = new XMLParser(inputXml);
		ServiceObj.Disconnect(Short.parseShort(parser.getValueOf("Id").trim()), parser.getValueOf("Location"));
		return reply("Disconnect", "");
	}
}
