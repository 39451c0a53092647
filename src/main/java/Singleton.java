/*
 * Keeps one eagerly built instance that owns a live connection table, a disconnection history
 * table and a map of client records keyed by "location#clientid". A connection row is added with
 * both time stamps set to now, and its status cell is rewritten in place. Removing it returns the
 * row's first three cells, which line up with the first three history columns. Each method that
 * adds or modifies rows does nothing unless CVolumeMgr.ISClientIP is true. Time stamps use the
 * MEDIUM date, SHORT time format.
 */
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public final class Singleton 
{
    /**
     * Built during class initialization, so getSingletonObject returns the same non-null instance
     * on every call and init runs once.
     */
    private static Singleton SingletonObj = new Singleton();
    private SMSListTableModel ConnectionModel = null;
    private SMSListTableModel HistoryModel = null;
    private HashMap hashClientInfo=null;
 
    private Singleton() // private constructor 
    {
        init();
    }
    //Initialize required data structures
    private void init()
    {
    	// This column order matches the cell order AddElementToConModel builds and the indices 0
    	// to 4 read by the remove and modify methods, so all of them must change together.
    	ConnectionModel  = new SMSListTableModel();
        Vector vec1 = new Vector();
        vec1.addElement("ClientId");
        vec1.addElement("Location");
        vec1.addElement("Connected");
        vec1.addElement("Last Request At");
        vec1.addElement("Status");
        ConnectionModel.setColumnIdentifiers(vec1);
        
        HistoryModel = new SMSListTableModel();
        Vector vec2 = new Vector();
        vec2.addElement("ClientId");
        vec2.addElement("Location");
        vec2.addElement("Connected");
        vec2.addElement("Disconnected");
        vec2.addElement("DisconnectType");
        HistoryModel.setColumnIdentifiers(vec2);
        hashClientInfo = new HashMap();
    }
 
    public static Singleton getSingletonObject() 
    {
        return SingletonObj;
    }
  
 
 
    public  SMSListTableModel getConnectionModel()
    {
    	return(ConnectionModel);
    }
    public HashMap getHashClientInfo()
    {
    	return(this.hashClientInfo);
    }
    /*
     * When ISClientIP is set, add client info to connection model
     */
    public synchronized void AddElementToConModel(short clientid,String location,String status)
    {
    	if(CVolumeMgr.ISClientIP==true)
    	{
    		Vector vec = new Vector();
    		// The client id is stored as decimal text, e.g. 7 becomes "7", which
    		// removeElementFromConModel and modifyStatusInConModel parse back with
    		// Short.parseShort.
    		vec.addElement("" + clientid);
    		vec.addElement(location.trim());
 
    		// The MEDIUM date, SHORT time format; SortedVolList parses type 3 cells with this same
    		// pattern, so the two must stay in step.
    		DateFormat df = DateFormat.getDateTimeInstance(
    				DateFormat.MEDIUM,DateFormat.SHORT);
    		String date = df.format(new Date());
    		// The same time stamp fills both Connected and Last Request At for a new row.
    		vec.addElement(date);
    		vec.addElement(date);
    		vec.addElement(status.trim());
    		ConnectionModel.addRow(vec);
    	}
    }
    
    /*
     * Adding client info to hashmap, keyed by location and clientid
     */
    public void AddToClientInfoMap(short clientid,String location,String status)
    {
    	if(CVolumeMgr.ISClientIP==true)
    	{
    		 DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT);
    		 String date = df.format(new Date());
    		 ClientInfo currClientInfo=new ClientInfo(String.valueOf(clientid),location.trim(),date,date,status.trim());
    		 // The key joins the trimmed location and the id with '#', e.g. "lab (x)" and 7 give
    		 // "lab (x)#7"; a second put for the same pair replaces the earlier record.
    		 hashClientInfo.put(location.trim()+"#"+clientid, currClientInfo);
    	}
    }
    /*
     * Removes element from connection model given ipaddress and clientid as param
     */
    public synchronized Vector removeElementFromConModel(String location,short clientid)
    {
    	
    	Vector vec=null;
    	int totalRows = ConnectionModel.getRowCount();
    	for (int rowCount=0;rowCount<totalRows;rowCount++)
        {
    		String clientId=(String)ConnectionModel.getValueAt(rowCount,0);
    		short s = Short.parseShort(clientId.trim());
    		if(s==clientid)
    		{
    			// Only the text between the first '(' and the first ')' is compared, e.g. "lab
    			// (x)" yields "x"; a location with no parentheses makes substring throw.
    			String locId=location.substring(location.indexOf("(")+1,location.indexOf(")"));
    			String strloc=((String)ConnectionModel.getValueAt(rowCount,1)).trim();
    			String loc=strloc.substring(strloc.indexOf("(")+1,strloc.indexOf(")"));
    			if(loc.equalsIgnoreCase(locId))
    			{
    				 vec=new Vector();
    				 vec.addElement(((String)ConnectionModel.getValueAt(rowCount,0)).trim());
    				 vec.addElement(strloc);
    				 vec.addElement(((String)ConnectionModel.getValueAt(rowCount,2)).trim());
    				 // Breaking right after removeRow stops at the first match, so only one row is
    				 // removed, and no row whose position has just shifted is read.
    				 ConnectionModel.removeRow(rowCount);
    				 server.decrement(loc);
    				 break;
    			}
    		}
        }
    	return vec;
    }
    
    public void removeFromClientInfoMap(String location,short clientid)
    {
    	// The key is built from location exactly as passed, so it must be the same trimmed text
    	// given to AddToClientInfoMap or nothing is removed; server.decrement is called either
    	// way.
    	hashClientInfo.remove(location+"#"+clientid);
    	location=location.substring(location.indexOf("(")+1,location.indexOf(")"));
    	server.decrement(location);
    }
    
    /*
     * Modify status in connection model based on location and clientid;
     * the last request time is updated when the current status is Idle or Running
     */
    public synchronized void modifyStatusInConModel(String location,short clientid,String status)
    {
    	if(CVolumeMgr.ISClientIP==true)
    	{
    		int totalRows = ConnectionModel.getRowCount();
    		location=location.trim();
    		boolean found=false;
    		for (int rowCount=0;rowCount<totalRows;rowCount++)
    		{
    			String clientId=(String)ConnectionModel.getValueAt(rowCount,0);
    			short s = Short.parseShort(clientId.trim());
    			String loc=(String)ConnectionModel.getValueAt(rowCount,1);
    			loc=loc.trim();
    			// Unlike removal, the whole trimmed location is compared here, case-insensitively,
    			// not just its parenthesized part.
    			if((s==clientid && loc.equalsIgnoreCase(location)))
    			{
    				if(((String)ConnectionModel.getValueAt(rowCount,4)).trim().equalsIgnoreCase("Idle") || ((String)ConnectionModel.getValueAt(rowCount,4)).trim().equalsIgnoreCase("Running"))
    				{  
    					DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT);  
    					String date = df.format(new Date());  
    					ConnectionModel.setValueAt(date,rowCount,3);
    				}
    				ConnectionModel.setValueAt(status,rowCount,4);
    				break;
    			}
    		}
    	}
    }
    public SMSListTableModel getHistoryModel() 
    {
        return(HistoryModel);
    }
    /*
     * Add element to History Model for given disconnect type
     */
    public synchronized void AddElementToHistModel(String clientid,String location,String connected,String disconnectType)
    {
    	if(CVolumeMgr.ISClientIP==true)
    	{
    		Vector vec = new Vector();
    		vec.addElement(clientid.trim());
    		vec.addElement(location.trim());
    		vec.addElement(connected.trim());
    		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT);
    		String date = df.format(new Date());
    		vec.addElement(date);
    		vec.addElement(disconnectType.trim());
    		// Inserting at row 0 keeps the newest record first, so the oldest records sit at the
    		// bottom.
    		HistoryModel.insertRow(0,vec);
    		int rows=HistoryModel.getRowCount();
    		//Remove the 10 oldest records when
    		//exceeding threshold of 40
    		if(rows > 40)
    		{
    			int count = 0;
    			// Walks up from the last row, e.g. with 41 rows it removes rows 40 down to 31 and
    			// leaves 31; going bottom-up means no removal shifts a row that is still to be
    			// removed.
    			for (int rowCount=rows-1;count<10;rowCount--)
    			{
    				HistoryModel.removeRow(rowCount);
    				count++;
    			}
    		}
    	}
    }
}
