/**
 * This class holds the client related information
 */

public class ClientInfo
{
	public String strClientId;
	public String strLocation;
	public String strConnected;
	public String strLastRequestAt;
	public String strStatus;
	// Create a new ClientInfo Object
	public ClientInfo(String id, String location,String connected,String lastRequest,String status)
	{
		strClientId = id;
		strLocation = location;
		strConnected = connected;
		strLastRequestAt = lastRequest;
		strStatus = status;
	}
}
