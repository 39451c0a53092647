/*
 * Accepts TCP connections in a background thread, caps open connections per client IP address,
 * records each client either in the GUI connection table or in the service client map, and hands
 * each socket to a new clientThread. The constructor calls init to bind the listening socket, so
 * run only has a socket to accept on once construction has succeeded. stopServer and stopClients
 * find live clients by enumerating the shared static thread group. acceptAndInc and decrement keep
 * the static per-IP count table, which run creates afresh each time it starts.
 */
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

class server extends Thread implements SMSConst

	{
		public static final Logger logger=Logger.getLogger(server.class);
		ServerSocket serverSocketObj = null;
		Socket clientSocObj = null;
		short port = 0;
		int backlog = 0;
		int timeout = 0;
		/**
		 * Static, so it is shared by every server instance; init replaces it, each clientThread is
		 * built with it, and stopServer, stopClients and getCountOfThreads enumerate or count it.
		 */
		static ThreadGroup clientGroup = null;
		boolean clientsStopped = false;
		/**
		 * When true, clients go into the service client map and the Service counter; when false,
		 * they go into the GUI connection table and MainFrame user count.
		 */
		boolean service = false;
		ConnectionList currentConList = null;
		HistoryList historyConList = null;

		Singleton SingletonObj = Singleton.getSingletonObject();
		// number of open connections per client IP address
		static Hashtable ClientSocketInfo = null;
	
		/**
		 * A bind failure in init escapes as SMSException, so a caller holding no exception has a
		 * bound socket ready for start().
		 */
		public server(short PortObj, int backlogObj, int timeoutObj, 
		ConnectionList currentConListObj, HistoryList historyConListObj, 
		boolean service) throws SMSException
		{
			this.service = service;
			this.port = PortObj;
			this.backlog = backlogObj;
			this.timeout = timeoutObj;
			this.currentConList = currentConListObj;
			this.historyConList = historyConListObj;
			clientsStopped = false;
			
			if(logger.isInfoEnabled())
			{
			logger.info(" 	0	server/server	Server port is " + this.port);
			logger.info(" 	0	server/server	Server timeout is  "+this.timeout);
			}
			init();
		}
	
		public void run()
		{
			// Rebuilt on every run, so per-IP counts start at zero; acceptAndInc and decrement
			// rely on this table existing.
			ClientSocketInfo = new Hashtable();
			String ServerDetails = null;
			clientThread clientThreadObj = null;
			// Reset at the top of each loop so log lines and cleanup keys describe the current
			// connection; they stay "Remote" with port 0 when ISClientIP is false.
			String Query = "Remote",IPPortComb="Remote";
			short cliPort = 0;
			InetAddress inetAddress=null;
			String strIPAddress=null;
			int limit = 0;
			try
			{
				// An unknown SMSEncoding throws here before the loop starts, so run ends through
				// the UnsupportedEncodingException handler.
				ServerDetails = new SMSVersion().getServerDetailsAsXML() + "<Port>Client</Port>"; 
				byte[] ArrByte = ServerDetails.getBytes(CVolumeMgr.SMSEncoding);

				// The interrupt flag is only checked between accepts, because accept blocks until
				// a client connects or the socket fails.
				while(!isInterrupted())
				{
					cliPort = 0;
					Query = "Remote";
					IPPortComb = "Remote";
					try
					{
						clientSocObj = serverSocketObj.accept();
						//Set the timeout
						clientSocObj.setSoTimeout(CVolumeMgr.ServerTimeOut);
						
						// Identification, limit checks and table entries happen only when
						// ISClientIP is set; otherwise the socket goes straight to a clientThread.
						if(CVolumeMgr.ISClientIP)
							{
							String sIPAddress = "Remote";
							inetAddress = clientSocObj.getInetAddress();
							
							// Reverse DNS lookup is done only when ResolveClient is set; otherwise
							// the display name stays "Remote".
							if(CVolumeMgr.ResolveClient)
								{
								sIPAddress = inetAddress.getHostName();
								}
							
							cliPort = (short)clientSocObj.getPort();
	
							strIPAddress = inetAddress.getHostAddress();
	
							limit = CVolumeMgr.DefaultClientConnAllowed;
	
							if(CVolumeMgr.ServerHostIPList.containsKey(strIPAddress))
								{
								limit = ((Integer)CVolumeMgr.ServerHostIPList.get(
								strIPAddress)).intValue();
								}
	
							// A rejected connection is closed and skipped before any thread or
							// table entry exists, and its count is not raised.
							if(!acceptAndInc(strIPAddress,limit))
								{
								CVolumeMgr.SmsErrorLog.error(" 	-15001	server/run" 
								+ "	The number of connections for client :" 
								+ strIPAddress+ ": has exceeded the specified limit of :"
								+ limit);
								clientSocObj.close();
								clientSocObj = null;
								continue;
								}
							
			
							Query = sIPAddress + " (" + strIPAddress + ")";
							
							IPPortComb = Query + " : " + cliPort;
							 
							if(this.service != true)
							{
								if(logger.isDebugEnabled())
								{
								logger.debug(IPPortComb
								+ "	" + 0 + "	" + "server/run" + "	"
								+ "Adding client to connection table" );
								}
					
								// Here we are adding an element to the conection table
								// parameters are the port,the query, and Idle!
								// this happens every time a client connects
								SingletonObj.AddElementToConModel(
								cliPort, Query, "Idle");
					
								MainFrame.increaseUserCount();
							}
							else	// running as a service
							{
					
								if(logger.isDebugEnabled())
								{
									logger.debug(IPPortComb
									+ "	" + 0 + "	" + "server/run" + "	"
									+ "Adding client to connection map" );
								}
						
								//this method adds clients to clientInfoMap
								SingletonObj.AddToClientInfoMap(cliPort, Query, "Idle");
								Service serviceObj = Service.getService();
								serviceObj.noOfClients = serviceObj.noOfClients + 1;	
				
								//DEBUG LOG
								if(logger.isDebugEnabled())
								{
									logger.debug(IPPortComb	+ "	" + 0 + "	" + "server/run" + "	"
									+ "Number of clients = " + serviceObj.noOfClients);
								}				
							}//end else
					}// end of if(CVolumeMgr.ISClientIP)
					//Thread Creation
					clientThreadObj = new clientThread(clientSocObj, timeout, 
						clientGroup, currentConList, historyConList, this.service,
						Query,cliPort);
					if(logger.isInfoEnabled())
					logger.info(IPPortComb	+ "	" + 0 + "	" + "server/run" + "	"
					+ "Request accepted" );
					// The thread belongs to clientGroup, which is how stopServer and stopClients
					// reach it later.
					clientThreadObj.start();
				}//end of try	
				catch(SocketException eobj)
				{
					// A failure in accept, setSoTimeout or registration closes the half-open
					// socket and removes the entry keyed by Query and cliPort, then the loop keeps
					// accepting. The next three handlers repeat this cleanup for other failure
					// types.
					CVolumeMgr.SmsErrorLog.error(IPPortComb + "	" + SMS_WARNING + "	"
					+ "server/run" + "	" + "SocketException",eobj);
					
					try
					{
					//Client has created a socket, let us close it!
						if(clientSocObj != null)
						{
							clientSocObj.close();
						}
					
					clientSocObj = null;
					clientThreadObj = null;
					
					if(service == true )
					{
					//this will remove from clientInfoMap
					SingletonObj.removeFromClientInfoMap(Query, cliPort);
					} 
					else
					SingletonObj.removeElementFromConModel(Query, cliPort);
					}
					catch(Exception eobj1)
					{
						CVolumeMgr.SmsErrorLog.error(IPPortComb + "	" + SMS_WARNING + "	"
						+ "server/run" + "	" + "Exception while cleaning after SocketException",eobj1 );
					}	//end inner catch
					catch(Error eobj1)
					{
						CVolumeMgr.SmsErrorLog.error(IPPortComb + "	" + SMS_WARNING + "	"
						+ "server/run" + "	" + "Error while cleaning after SocketException",eobj1 );
					}
				}// end outer catch
				catch(IOException eobj)
				{
				CVolumeMgr.SmsErrorLog.error(IPPortComb+ "	" + SMS_IO_EXCEPTION + 
				"	"+ "server/run"+ 
				"	" + "IOException",eobj);
					try
					{
						//Client has created a socket, let us close it!
						if(clientSocObj != null)
							clientSocObj.close();
					
						clientSocObj = null;
						clientThreadObj = null;
					
						if(service == true)
						{
							SingletonObj.removeFromClientInfoMap(Query, cliPort);
						}
						else
							SingletonObj.removeElementFromConModel(Query, cliPort);
					}
					catch(Exception eobj1)
					{
						CVolumeMgr.SmsErrorLog.error(IPPortComb +	"	" + SMS_WARNING + "	" 
						+ "server/run" + "	" + "Exception while cleaning after IOException",eobj1);

					}//end inner catch
					catch(Error eobj1)
					{
						CVolumeMgr.SmsErrorLog.error(IPPortComb +	"	" + SMS_WARNING + "	" 
						+	"server/run" + "	" + "Error while cleaning after IOException",eobj1);
					}
				}//end outer catch
				catch(Exception eobj)
				{
				CVolumeMgr.SmsErrorLog.error(IPPortComb +	"	" + SMS_WARNING + "	"
				+"server/run" +	"	" + "Exception",eobj );
					try
					{
						if(clientSocObj != null)
							clientSocObj.close();
					
							clientSocObj = null;
							clientThreadObj = null;
					
						if(service == true)
							SingletonObj.removeFromClientInfoMap(Query, cliPort);
						else
							SingletonObj.removeElementFromConModel(Query, cliPort);
					}
					catch(Exception eobj1)
					{
						CVolumeMgr.SmsErrorLog.error(IPPortComb +	"	" + SMS_WARNING + "	" 
						+ "server/run" + "	" + "Exception while cleaning after Exception",eobj1	);
					}//end inner catch
					catch(Error eobj1)
					{
						CVolumeMgr.SmsErrorLog.error(IPPortComb +	"	" + SMS_WARNING + "	" 
						+"server/run" +	"	" + "Error while cleaning after Exception",eobj1 );
					}
				}//end outer catch
				catch(Error eobj)
				{
				CVolumeMgr.SmsErrorLog.error(IPPortComb +	"	" + SMS_WARNING + "	"
				+ "server/run" +	"	" + "Error",eobj );
					try
					{
						if(clientSocObj != null)
							clientSocObj.close();
					
						clientSocObj = null;
						clientThreadObj = null;
					
						if(service == true)
							SingletonObj.removeFromClientInfoMap(Query, cliPort);
						else
							SingletonObj.removeElementFromConModel(Query, cliPort);
					}
					catch(Exception eobj1)
					{
						CVolumeMgr.SmsErrorLog.error(IPPortComb +	"	" + SMS_WARNING + "	" 
						+ "server/run" + "	" + "Exception while cleaning after Error",eobj1	);
					}//end inner catch
					catch(Error eobj1)
					{
						CVolumeMgr.SmsErrorLog.error(IPPortComb +	"	" + SMS_WARNING + "	" 
						+"server/run" +	"	" + "Error while cleaning after Error",eobj1 );
					}
				}//end outer catch
			}//End of While
			
			// Reached only when the loop ends by interrupt; both sockets are closed here.
			if(serverSocketObj != null)
				serverSocketObj.close();
			
			if(clientSocObj != null)
				clientSocObj.close();
		}	// end of try
			catch(UnsupportedEncodingException uee)
			{
				// Failures outside the loop stop the server: cleanup closes both sockets and the
				// client counter for the current mode is set back to zero.
				CVolumeMgr.SmsErrorLog.error(" 	-15003	"	+ "server/run"+ "	"	
				+ "UnsupportedEncodingException",uee);
				cleanup();
				clientSocObj = null;
				clientThreadObj = null;
				
				if(CVolumeMgr.ISClientIP)
				{
					if(this.service != true)
					{
						MainFrame.resetUserCount();
						MainFrame.statusBar.revalidate();
						MainFrame.statusBar.repaint();
					}
					else
					{						
						Service.getService().noOfClients = 0;
					}
				}
			}//end outer catch
			catch(Exception eobj)
			{
				CVolumeMgr.SmsErrorLog.error(" 	-15003	server/run"	+ "	" + "General Exception",eobj);
				cleanup();
				clientSocObj = null;
				clientThreadObj = null;
				if(CVolumeMgr.ISClientIP)
				{
					if(this.service != true)
						{
						MainFrame.resetUserCount();
						MainFrame.statusBar.revalidate();
						MainFrame.statusBar.repaint();
						}
					else
						{						
						Service.getService().noOfClients = 0;
						}
				}
			}
			catch(Error eobj)
			{
				CVolumeMgr.SmsErrorLog.error(" 	-15003	server/run"+ "	" + "General Error",eobj );
				cleanup();
				clientSocObj = null;
				clientThreadObj = null;
			
				if(CVolumeMgr.ISClientIP)
					{
						if(this.service != true)
						{
							MainFrame.resetUserCount();
							MainFrame.statusBar.revalidate();
							MainFrame.statusBar.repaint();
						}
						else
						{						
							Service.getService().noOfClients = 0;
						}
					}
			}
		}//end of run()
		
		/**
		 * Binds the listening socket with the given backlog, turning a bind IOException into
		 * SMSException, then replaces the static thread group; returns 1 on success.
		 */
		public int init() throws SMSException
		{
			try
			{
				serverSocketObj = new ServerSocket(port, backlog);
			}
	
			catch(IOException eobj)
			{
				CVolumeMgr.SmsErrorLog.error(" 	-15001	server/init"+ "	" + 
				"IOException in creating the server socket",eobj);
				throw new SMSException
				(
				SMS_IO_EXCEPTION, "("+eobj.getMessage() + ") "+
					"Port already in use. Please specify any other port"
				);
			}
		
			//Create the ThreadGroup for the server
			clientGroup = new ThreadGroup("Clients");

		if(logger.isInfoEnabled())
			logger.info(" 	-15003"+	"	" + "server/init" + "	"	+ "Server started");
			return 1;
		}
	
		/**
		 * A flag starting with 'N' makes this throw SMSException carrying the active count while
		 * clients are connected, so the caller can ask for confirmation; any other non-empty flag
		 * stops every client thread and then the listening socket.
		 */
		public void stopServer(String flag) throws SMSException
		{
			clientsStopped = true;
			
			if(clientGroup == null) return;
			// activeCount is an estimate, so the loop uses the number enumerate actually filled;
			// threads started after this point are not stopped.
			Thread[] t = new Thread[clientGroup.activeCount()];
			clientThread clt = null;
			int count = clientGroup.enumerate(t);

			if(clientGroup.activeCount() != 0 && flag.charAt(0) == 'N')
			{
			throw new SMSException
			(
				SMS_WARNING,
				"" + clientGroup.activeCount() 
				+ " number of client(s) connected. Are you sure you still want to stop the server"
			);
			}
						
			if(clientGroup.activeCount() != 0)
			{
				for(int index = 0; index < count; index++)
				{
				// The cast expects every thread in the group to be a clientThread.
				clt = (clientThread) t[index];
				
					if(clt.Clientsocket != null)
					{
						try
						{
							// The flag is set before the socket is closed, and the field is
							// cleared and the thread interrupted afterwards.
							clt.serverClosedForcibly = true;
							clt.Clientsocket.close();		
						}
						catch(IOException eobj){
						}
		
						clt.Clientsocket = null;
						clt.interrupt();
					}//end if
					
					if(logger.isInfoEnabled())
						logger.info(clt.IPPortComb +	"	" + 0 +	"	"
						+"Server/Stopserver" +	"	" 
						+"Client stopped forcefully");

					clt = null;
				}//end for
			}
			if(logger.isInfoEnabled())
				logger.info(" 	0"	+ "	" + "Server/Stopserver" + "	" + "All clients removed");
			
			try
			{
				if(serverSocketObj != null)
				{
					serverSocketObj.close();
				}
			}
			catch(IOException eobj){}
			// Nulled so cleanup and later calls skip the closed socket.
			serverSocketObj = null;
		if(logger.isInfoEnabled())
			logger.info(" 	0"+ "	" + "Server/Stopserver" + "	"+ "Server has stopped listening ");	
		}// end of stopServer()
		
		public Vector stopClients(Vector vCliToRemove)
		{
			clientThread clt = null;
			String Client = null;
			Vector removedClients = new Vector();
			String IPAddress = null; 
			short PortNo = 0; 
			int count = 0;
			
			if(clientGroup == null) return removedClients;
			
			Thread[] t = new Thread[clientGroup.activeCount()];
			
			count = clientGroup.enumerate(t);
			
			Client = null;
			clt = null;

			if(clientGroup.activeCount() != 0)
			{
				for(int i = 0; i < count; i++)
				{
					clt = (clientThread) t[i];
				
					for(int j = 0; j < vCliToRemove.size(); j++)
					{
						Client = (String) vCliToRemove.elementAt(j);
						
						// entries have the form "<ip address>#<port>"
						int tempIndex = Client.indexOf('#');
						// An entry without '#' gives index -1 and this substring throws.
						IPAddress = Client.substring(0, tempIndex);
						
						String tempStr = Client.substring(tempIndex + 1);
						// Short.parseShort accepts -32768 to 32767; text outside that range or not
						// numeric throws NumberFormatException.
						PortNo = Short.parseShort(tempStr);
						
						if((clt.remotePort == PortNo) 
							&& (clt.remoteIPAddress.trim().equalsIgnoreCase(IPAddress.trim())))
						{
							if(clt.Clientsocket != null)
							{
								try
								{
									clt.serverClosedForcibly = true;
									clt.Clientsocket.close();
								}						
								catch(IOException eobj)
								{
								}
			
								clt.Clientsocket = null;
								removedClients.addElement(Client);
							}//end if
							if(logger.isInfoEnabled())
								logger.info(clt.IPPortComb	+ "	" + 0 + "	" 
								+"Server/Stopserver" + "	"+ "Client stopped forcefully");
							
							clt = null;
							// Each thread matches at most one entry, so the scan moves on to the
							// next thread.
							break;
						}//end if
					}//end inner for
				}//end outer for
			}//end if
			if(logger.isInfoEnabled())
				logger.info(" 	0" + "	" 
				+"Server/Stopserver" + "	" + removedClients.size() +	"Selected clients removed ");	
			return removedClients;
		}// end of stopClients()
	
		//return the count of the number of available client connections
		public static int getCountOfThreads()
		{
			if(clientGroup != null)
				return clientGroup.activeCount();
			else
				return 0;
		}//end of method
	
		/**
		 * Close errors are ignored and both fields are nulled in every case.
		 */
		public void cleanup()
		{
			try
			{
				if(clientSocObj != null)
					clientSocObj.close();
		
				if(serverSocketObj != null)
					serverSocketObj.close();
			}
			catch(Exception eobj){}
			clientSocObj = null;
			serverSocketObj = null;
		}	//end of cleanup()

	/**
	 * Returns false without changing the count once the stored value reaches limit. With limit 2:
	 * first call stores 1, second stores 2, third returns false. A new address is always accepted
	 * with count 1, even when limit is 0.
	 */
	public static boolean acceptAndInc(String sIPAddress, int limit) 
	{

		int value = 0;
		// increment
		if(ClientSocketInfo.containsKey(sIPAddress)) 
			{
				value = ((Integer)ClientSocketInfo.get(sIPAddress)).intValue();
				if(value >= limit) 
					{
					return false;
					}
				value++;
				ClientSocketInfo.put(sIPAddress , new Integer(value));
				return true;
			}
		else 
			{
			value = 1;
			ClientSocketInfo.put(sIPAddress , new Integer(value));
			return true;
			}
	} // acceptAndInc end

	// decrement
	public static void decrement(String sIPAddress) 
	{

		// Unknown addresses are ignored; the value is not floored at zero and the entry is never
		// removed.
		if(ClientSocketInfo.containsKey(sIPAddress)) 
			{
			int value = 0;
			value = ((Integer)ClientSocketInfo.get(sIPAddress)).intValue();
			value--;
			ClientSocketInfo.put(sIPAddress,new Integer(value));
			}
	} // decrement end
	}//end of server
