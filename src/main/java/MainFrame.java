/*
 * Runs the client server inside a Swing window and shows its labels, sessions, history and status.
 * main loads server.ini and the CFG file through CVolumeMgr, and only then builds the frame on the
 * event thread. The buttons and a one-second timer all report to actionPerformed, which tells them
 * apart by source. startServer and stopServer are the only places that change serverRunning, and
 * setButtons derives the enabled buttons from it. Label edits go through CVolumeMgr and end in
 * refreshLabelList, which rebuilds the label table and label count from the CFG file.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Main window of the SMS server: runs the client server in-process and shows its labels, its
 * current sessions, its connection history and a status bar.
 */
public class MainFrame extends JFrame implements ActionListener
{
	public static final Logger logger = Logger.getLogger(MainFrame.class);
	/**
	 * Set by the constructor; the static user-count methods below dereference it, so they throw
	 * NullPointerException if called before a MainFrame exists.
	 */
	public static StatusBar statusBar = null;
	/**
	 * Read by setButtons and by the window-closing handler.
	 */
	boolean serverRunning = false;
	/**
	 * Replaced on every start; stopServer relies on it being set, which holds because Stop is
	 * enabled only while the server runs.
	 */
	server serverObj = null;
	long serverStartTime = 0;

	VolumeList volumeList = null;
	ConnectionList connectionList = null;
	HistoryList historyList = null;
	// ticks the time since the server started on the status bar
	Timer timer = null;

	JButton btn_Start = new JButton("Start");
	JButton btn_Stop = new JButton("Stop");
	JButton btn_AddLabel = new JButton("Add Label");
	JButton btn_Refresh = new JButton("Refresh");
	JButton btn_Configure = new JButton("Configure");
	JButton btn_About = new JButton("About");
	JButton btn_Help = new JButton("Help");

	public MainFrame()
	{
		super("SMS 3.2");
		// Closing is left to windowClosing so it can be refused while the server runs.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton[] all = { btn_Start, btn_Stop, btn_AddLabel, btn_Refresh, btn_Configure, btn_About, btn_Help };
		for (int i = 0; i < all.length; i++)
		{
			// actionPerformed compares the event source with each button by identity.
			all[i].addActionListener(this);
			buttons.add(all[i]);
		}
		getContentPane().add(buttons, BorderLayout.NORTH);

		volumeList = new VolumeList(this);
		connectionList = new ConnectionList(this);
		historyList = new HistoryList();
		// Three rows of equal height: labels, connections, history.
		JPanel lists = new JPanel(new GridLayout(3, 1));
		lists.add(volumeList);
		lists.add(connectionList);
		lists.add(historyList);
		getContentPane().add(lists, BorderLayout.CENTER);

		statusBar = new StatusBar();
		statusBar.setPort(CVolumeMgr.getServerPort());
		getContentPane().add(statusBar, BorderLayout.SOUTH);

		// Fires every 1000 ms into actionPerformed, but only between startServer and stopServer.
		timer = new Timer(1000, this);
		// Needs volumeList and statusBar, so it must come after both are built.
		refreshLabelList();
		setButtons();
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// stopServer returns false when the user refuses the forceful stop, and the window
				// then stays open.
				if (serverRunning && !stopServer())
					return;
				System.exit(0);
			}
		});
		setSize(800, 600);
		setLocationRelativeTo(null);
	}

	public static void main(String args[])
	{
		PropertyConfigurator.configure("log4j.properties");
		CVolumeMgr.setShowErrorDlg(true);
		// Success is 1 from readIniFile and 0 from readCFGFile; anything else is logged and the
		// program exits before any window appears.
		if (CVolumeMgr.readIniFile() != 1 || CVolumeMgr.readCFGFile() != 0)
		{
			logger.fatal(" \t1\tMainFrame/main\tError in reading server.ini or the CFG file");
			System.exit(0);
		}
		// Builds the frame on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				new MainFrame().setVisible(true);
			}
		});
	}

	public static void increaseUserCount()
	{
		statusBar.increaseUserCount();
	}

	public static void decreaseUserCount()
	{
		statusBar.decreaseUserCount();
	}

	public static void resetUserCount()
	{
		statusBar.resetUserCount();
	}

	public void actionPerformed(ActionEvent event)
	{
		Object src = event.getSource();
		if (src == timer)
		{
			// Elapsed whole seconds shown as hours:minutes:seconds; 3725 s gives 01:02:05, and
			// hours are not wrapped, so 100 hours shows as 100.
			long seconds = (System.currentTimeMillis() - serverStartTime) / 1000;
			statusBar.setTime(String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
		}
		else if (src == btn_Start)
			startServer();
		else if (src == btn_Stop)
			stopServer();
		else if (src == btn_AddLabel)
			addLabel();
		else if (src == btn_Refresh)
			refreshLabelList();
		else if (src == btn_Configure)
			configureServer();
		else if (src == btn_About)
			new AboutDialog(this).setVisible(true);
		else if (src == btn_Help)
			CVolumeMgr.showHelp("Default.htm");
	}

	// Labels and the port can only be changed while the server is stopped.
	void setButtons()
	{
		// Start and Stop are always enabled opposite to each other.
		btn_Start.setEnabled(!serverRunning);
		btn_Stop.setEnabled(serverRunning);
		btn_AddLabel.setEnabled(!serverRunning);
		btn_Configure.setEnabled(!serverRunning);
	}

	void startServer()
	{
		try
		{
			// If construction throws, the error is shown and nothing else changes, so
			// serverRunning stays false.
			serverObj = new server(CVolumeMgr.getServerPort(), 50, 10000, connectionList, historyList, false);
		}
		catch (SMSException se)
		{
			JOptionPane.showMessageDialog(this, se.ErrorMsg, "Server error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		serverObj.start();
		serverRunning = true;
		// Base for the elapsed time the timer shows.
		serverStartTime = System.currentTimeMillis();
		// Port read again, since configureServer may have changed it while stopped.
		statusBar.setPort(CVolumeMgr.getServerPort());
		statusBar.setServerStatus("Running");
		timer.start();
		setButtons();
	}

	/**
	 * Asks before dropping connected clients; returns false when the user keeps the server running.
	 */
	boolean stopServer()
	{
		try
		{
			// A non-forceful stop ("N") is tried first; if it throws, its message is asked as a
			// yes/no question and only Yes retries with "Y".
			serverObj.stopServer("N");
		}
		catch (SMSException se)
		{
			if (JOptionPane.showConfirmDialog(this, se.ErrorMsg, "Stop server", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return false;
			try
			{
				serverObj.stopServer("Y");
			}
			catch (SMSException e)
			{
				// A failing forceful stop is only logged; the steps below still mark the server
				// stopped.
				CVolumeMgr.SmsErrorLog.error(" \t" + e.ErrorCode + "\tMainFrame/stopServer\t" + e.ErrorMsg);
			}
		}
		serverObj.interrupt();
		serverRunning = false;
		timer.stop();
		statusBar.setServerStatus("Stopped");
		setButtons();
		return true;
	}

	void configureServer()
	{
		configure dlg = new configure(this, "Configure");
		dlg.txt_ServerPort.setText("" + CVolumeMgr.getServerPort());
		dlg.setVisible(true);
		short port = dlg.getServerPort();
		// 0 means the dialog was cancelled
		if (port == 0)
			return;
		try
		{
			// The port is kept in CVolumeMgr and then written to server.ini; the status bar shows
			// it only if both steps succeed. A running server is not affected, since Configure is
			// enabled only when stopped.
			CVolumeMgr.setINIParameters(port, null, (short) -1);
			CVolumeMgr.writeIniFile(0);
			statusBar.setPort(port);
		}
		catch (SMSException se)
		{
			CVolumeMgr.SmsErrorLog.error(" \t" + se.ErrorCode + "\tMainFrame/configureServer\t" + se.ErrorMsg);
		}
	}

	public void addLabel()
	{
		// A null name and path give an empty dialog for a new label.
		CLabelAddDlg dlg = new CLabelAddDlg(this, "Add Label", null, null);
		dlg.setVisible(true);
		if (dlg.getSelectedOption() != CLabelAddDlg.OK_OPTION)
			return;
		saveLabel(dlg.getLabelName(), dlg.getLabelPath(), true);
	}

	public void setPropertiesForLabel(String label, int row, String path)
	{
		CLabelAddDlg dlg = new CLabelAddDlg(this, "Label Properties", label, path);
		dlg.setVisible(true);
		if (dlg.getSelectedOption() != CLabelAddDlg.OK_OPTION)
			return;
		// The label name is kept as given; only the path is taken from the dialog.
		saveLabel(label, dlg.getLabelPath(), false);
	}

	// CVolumeMgr shows its own error dialogs, so a refused label is only logged here.
	void saveLabel(String label, String path, boolean newLabel)
	{
		try
		{
			// Name and path are trimmed; a new label passes true as the fourth argument and false
			// as the last two, an edited label the reverse.
			CVolumeMgr.addLabel(label.trim(), path.trim(), true, newLabel, !newLabel, !newLabel);
		}
		catch (SMSException se)
		{
			CVolumeMgr.SmsErrorLog.error(" \t" + se.ErrorCode + "\tMainFrame/saveLabel\t" + se.ErrorMsg);
		}
		// Runs even after a failure so the table matches the file.
		refreshLabelList();
	}

	public void removeLabel(String label, int row)
	{
		try
		{
			CVolumeMgr.removeLabel(label);
		}
		catch (SMSException se)
		{
			CVolumeMgr.SmsErrorLog.error(" \t" + se.ErrorCode + "\tMainFrame/removeLabel\t" + se.ErrorMsg);
		}
		refreshLabelList();
	}

	/**
	 * Reads the CFG file again and fills the label table from it.
	 */
	public void refreshLabelList()
	{
		CVolumeMgr.refreshLabelList();
		// Cleared first so rows are not doubled; a null list leaves the table empty.
		volumeList.clearModelData();
		Vector labels = CVolumeMgr.getCompleteVolumeList();
		for (int i = 0; labels != null && i < labels.size(); i++)
		{
			VolumeInfo info = (VolumeInfo) labels.elementAt(i);
			volumeList.addElement(info.getLabelName(), info.getLabelPath(), "" + info.getSpaceUsed(),
					info.getCreatedDate(), info.getLastAccessedDate(), info.getStatus());
		}
		statusBar.setNoOfSMSLabels("" + CVolumeMgr.getNoOfSMSLabels());
	}

	/**
	 * Disconnects the sessions selected in the connection list; each is named "location#id".
	 */
	public void btn_DisconnectActionPerformed()
	{
		Vector selected = connectionList.removeElement();
		// Nothing is sent when nothing is selected or the server is stopped.
		if (selected == null || !serverRunning)
			return;
		Vector clients = new Vector();
		for (int i = 0; i < selected.size(); i++)
		{
			Vector client = (Vector) selected.elementAt(i);
			// Element 1 is the location and element 0 the id, so location "host1" with id 5
			// becomes "host1#5".
			clients.addElement(client.elementAt(1) + "#" + client.elementAt(0));
		}
		serverObj.stopClients(clients);
	}
}
