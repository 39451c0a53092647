/*
 * Drives the Swing main window end to end, as a user would. A one-time setup puts
 * log4j.properties, three help pages, server.ini and Volume.cfg in the working folder, starts the
 * program through MainFrame.main, and keeps the window it shows in a static field that every test
 * shares. Tests press buttons, popups and dialogs on the event thread through onEdt. Between steps
 * they poll from the test thread with waitFor, answer and waitUntil, which each try 100 times at
 * 100 ms. Because the frame, port and label folder outlive each test, closeDialogs disposes every
 * other visible window and stops a running server after each one, and tests that change files put
 * them back or record the new port.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The window program as its main builds it, under Xvfb. Surefire runs this class in its own JVM
 * with target/test-work as the working folder.
 */
public class MainFrameTest
{
	/**
	 * Set once by openWindow and never replaced, so every test acts on the same window and its
	 * state.
	 */
	static MainFrame frame;
	/**
	 * Client port written to server.ini; configureWritesThePort overwrites it with the port it
	 * configures, so later status-bar checks compare against what the frame now shows.
	 */
	static int port;
	/**
	 * Temporary folder under which writeLabels places each label's directory.
	 */
	static File labels;

	@BeforeClass
	public static void openWindow() throws Exception
	{
		// The build's basedir property, or two levels up, which from target/test-work is the
		// project root.
		File root = new File(System.getProperty("basedir", "../.."));
		// REPLACE_EXISTING lets a rerun in the same working folder overwrite copies left by an
		// earlier run instead of failing.
		Files.copy(new File(root, "log4j.properties").toPath(), new File("log4j.properties").toPath(), StandardCopyOption.REPLACE_EXISTING);
		for (String page : new String[] { "Default.htm", "addlabel.htm", "portconfig.htm" })
		{
			// Calling mkdir on every pass is harmless; once the folder exists it just returns
			// false.
			new File("help").mkdir();
			Files.copy(new File(root, "help/" + page).toPath(), new File("help/" + page).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Picked before server.ini is written, so the window starts on a port that was free a
		// moment earlier.
		port = SmsTestSupport.freePort();
		// Only the folder for ONE is made here; tests that add labels create their own folders.
		labels = Files.createTempDirectory("labels").toFile();
		new File(labels, "one").mkdir();
		// Written before MainFrame.main runs, so the window starts with this port and config file
		// name, as showsLabelsSessionsHistoryAndStatus checks.
		Files.write(new File("server.ini").toPath(), ("<Port>" + port + "</Port><AdminPort>1000</AdminPort><CFGFile>Volume.cfg</CFGFile>"
				+ "<RetryCount>5</RetryCount>").getBytes(StandardCharsets.ISO_8859_1));
		writeLabels("ONE");
		// main hands back no window, so the frame is found by polling the open windows.
		MainFrame.main(new String[0]);
		frame = waitFor(MainFrame.class, null);
	}

	/**
	 * Rewrites Volume.cfg with one label per name, its path being the labels folder plus the
	 * lower-cased name, so "THREE" maps to labels/three. Created and LastAccessed hold the fixed
	 * text x and SpaceUsed is 0.
	 */
	static void writeLabels(String... names) throws IOException
	{
		StringBuilder cfg = new StringBuilder("<VolumeCfg>");
		for (String name : names)
			cfg.append("<Label><LabelName>" + name + "</LabelName><Path>" + new File(labels, name.toLowerCase())
					+ "</Path><Created>x</Created><LastAccessed>x</LastAccessed><SpaceUsed>0</SpaceUsed></Label>");
		// Written as ISO-8859-1, the same charset volumeCfg reads it back with.
		Files.write(new File("Volume.cfg").toPath(), cfg.append("</VolumeCfg>").toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	@After
	public void closeDialogs() throws Exception
	{
		// Runs on the event thread and skips the frame, so modal boxes and dialogs left by a
		// failed step don't block the next test.
		onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w != frame && w.isVisible())
					w.dispose();
			return null;
		});
		// Stops only a running server, so each test begins with a stopped server whatever order
		// JUnit runs them in.
		if (frame.serverRunning)
			onEdt(() -> frame.stopServer());
	}

	/**
	 * Runs call synchronously on the event thread and passes its result out through a one-element
	 * array, since the lambda can't assign a local. A checked exception is wrapped in
	 * RuntimeException, which invokeAndWait rethrows inside an InvocationTargetException. It must
	 * not be called from the event thread itself.
	 */
	static <T> T onEdt(Callable<T> call) throws Exception
	{
		Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result[0] = call.call();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		return (T) result[0];
	}

	/** Clicks later, for buttons that open a modal dialog. */
	static void clickLater(javax.swing.AbstractButton button)
	{
		// A doClick that opens a modal dialog does not return until the dialog closes, so running
		// it through invokeAndWait would hang the test thread; queuing it lets the test go on to
		// waitFor or answer.
		SwingUtilities.invokeLater(button::doClick);
	}

	/** The visible window of that type (with that title, if given), once it shows. */
	static <T extends Window> T waitFor(Class<T> type, String title) throws Exception
	{
		// Gives up after about 10 s. When a title is given, only Frame and JDialog windows can be
		// compared, because any other window is cast to JDialog.
		for (int i = 0; i < 100; i++)
		{
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing()
						&& (title == null || title.equals(w instanceof Frame ? ((Frame) w).getTitle() : ((JDialog) w).getTitle())))
					return type.cast(w);
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getName() + " " + title + " showed");
	}

	/**
	 * Depth-first search in child order that tests each child before its descendants; returns the
	 * first match, or null when the container holds none.
	 */
	static <T extends Component> T find(Container in, Class<T> type)
	{
		for (Component c : in.getComponents())
		{
			if (type.isInstance(c))
				return type.cast(c);
			if (c instanceof Container && find((Container) c, type) != null)
				return find((Container) c, type);
		}
		return null;
	}

	/** Answers the message or confirm box that shows with the value given; returns its message. */
	static String answer(int value) throws Exception
	{
		// Finds any showing JDialog that holds a JOptionPane, sets the chosen value on the event
		// thread, and returns. A box shown through JOptionPane's static methods closes once its
		// value is set.
		for (int i = 0; i < 100; i++)
		{
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && find((JDialog) w, JOptionPane.class) != null)
				{
					JOptionPane pane = find((JDialog) w, JOptionPane.class);
					onEdt(() -> {
						pane.setValue(value);
						return null;
					});
					// The empty-string concatenation turns a null message into "null" rather than
					// throwing.
					return "" + pane.getMessage();
				}
			Thread.sleep(100);
		}
		throw new AssertionError("no message box showed");
	}

	/** Read on the event thread, which refills the table after Volume.cfg is written. */
	static int rowOf(String label) throws Exception
	{
		// Scanning on the event thread means any table refill already queued there runs first.
		// Column 0 holds CellData whose value is the label name; -1 means no row matches.
		return onEdt(() -> {
			SortedVolList model = frame.volumeList.dataModel;
			for (int row = 0; row < model.getRowCount(); row++)
				if (((CellData) model.getValueAt(row, 0)).value.equals(label))
					return row;
			return -1;
		});
	}

	static String volumeCfg() throws IOException
	{
		return new String(Files.readAllBytes(new File("Volume.cfg").toPath()), StandardCharsets.ISO_8859_1);
	}

	/** Selects the row and right-clicks it as this platform does, where the press is the popup trigger. */
	static void openPopup(JTable table, int row, JPopupMenu popup) throws Exception
	{
		// The popup is hidden first, so isShowing afterwards proves this press opened it. The row
		// is selected so the menu acts on it, and the press lands 5 px into column 0 at
		// mid-height: a cell at y 32 with height 16 gets y 40.
		onEdt(() -> {
			popup.setVisible(false);
			table.setRowSelectionInterval(row, row);
			Rectangle cell = table.getCellRect(row, 0, true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
					cell.x + 5, cell.y + cell.height / 2, 1, true, MouseEvent.BUTTON3));
			return null;
		});
		// Checked on the test thread after invokeAndWait returned, so the press has been handled.
		assertTrue(popup.isShowing());
	}

	/**
	 * Checks up to 100 times, 100 ms apart, then asserts once more, so a condition that never
	 * holds fails with an AssertionError; the condition runs on the test thread.
	 */
	static void waitUntil(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 100 && !condition.call(); i++)
			Thread.sleep(100);
		assertTrue(condition.call());
	}

	@Test
	public void showsLabelsSessionsHistoryAndStatus() throws Exception
	{
		assertTrue(rowOf("ONE") >= 0);
		assertNotNull(frame.connectionList.getParent());
		assertNotNull(frame.historyList.getParent());
		// Stopped holds because the server is off at startup and closeDialogs stops it after every
		// test.
		assertEquals("Stopped", MainFrame.statusBar.serverStatus.getText());
		assertEquals("Server Port " + port, MainFrame.statusBar.serverPortId.getText());
		// Compared against the model's row count rather than a fixed number.
		assertEquals("No of Labels " + frame.volumeList.dataModel.getRowCount(), MainFrame.statusBar.noOfVolLabels.getText());
		onEdt(() -> {
			frame.btn_Start.doClick();
			return null;
		});
		assertEquals("Running", MainFrame.statusBar.serverStatus.getText());
		// The uptime timer leaves its zero text once the server runs; this waits up to about 10 s
		// for that.
		waitUntil(() -> !MainFrame.statusBar.timeSinceStarted.getText().equals("Time 00:00:00"));
	}

	@Test
	public void sessionAndHistoryListsAreBuiltWithoutClientTracking() throws Exception
	{
		// The static flag is turned off only while the two lists are built, and restored in
		// finally so the shared frame and later tests see true.
		CVolumeMgr.ISClientIP = false;
		try
		{
			assertNotNull(onEdt(() -> new ConnectionList(frame)).model);
			assertNotNull(onEdt(() -> new HistoryList()).model);
		}
		finally
		{
			CVolumeMgr.ISClientIP = true;
		}
	}

	@Test
	public void stopAsksBeforeDroppingClients() throws Exception
	{
		onEdt(() -> {
			frame.btn_Start.doClick();
			return null;
		});
		// try-with-resources closes the client socket even when an assertion inside fails.
		try (SmsTestSupport.Client c = new SmsTestSupport.Client(port))
		{
			waitUntil(() -> frame.connectionList.model.getRowCount() == 1);
			waitUntil(() -> MainFrame.statusBar.noOfUsers.getText().equals("No of Users 1"));
			// History length is taken before stopping, so exactly one new entry is expected
			// afterwards.
			int history = frame.historyList.model.getRowCount();
			// With a client connected, Stop first asks for confirmation in a modal box, hence the
			// queued click.
			clickLater(frame.btn_Stop);
			assertTrue(answer(JOptionPane.YES_OPTION).contains("client(s) connected"));
			waitUntil(() -> !frame.serverRunning);
			SmsTestSupport.assertClosedByServer(c);
			waitUntil(() -> frame.historyList.model.getRowCount() == history + 1);
			// Row 0 is checked, so the newest entry is expected at the top, with the reason in
			// column 4.
			assertEquals("AdminForced", frame.historyList.model.getValueAt(0, 4));
			assertEquals(0, frame.connectionList.model.getRowCount());
		}
		assertEquals("Stopped", MainFrame.statusBar.serverStatus.getText());
	}

	@Test
	public void disconnectsTheSelectedSession() throws Exception
	{
		onEdt(() -> {
			frame.btn_Start.doClick();
			return null;
		});
		try (SmsTestSupport.Client c = new SmsTestSupport.Client(port))
		{
			waitUntil(() -> frame.connectionList.model.getRowCount() == 1);
			int history = frame.historyList.model.getRowCount();
			// Right-clicks the only session row so the popup item acts on it; that item opens no
			// modal box, so doClick runs inside onEdt.
			openPopup(frame.connectionList.table, 0, frame.connectionList.popup);
			onEdt(() -> {
				frame.connectionList.mi.doClick();
				return null;
			});
			SmsTestSupport.assertClosedByServer(c);
			waitUntil(() -> frame.historyList.model.getRowCount() == history + 1);
			assertEquals("AdminForced", frame.historyList.model.getValueAt(0, 4));
			assertEquals(0, frame.connectionList.model.getRowCount());
		}
	}

	@Test
	public void addsChangesRemovesAndRefreshesLabels() throws Exception
	{
		File two = new File(labels, "two");
		// The label folder exists beforehand, so adding TWO later needs no create-folder prompt.
		two.mkdir();
		// Add, first with an empty name, which the dialog refuses
		clickLater(frame.btn_AddLabel);
		CLabelAddDlg add = waitFor(CLabelAddDlg.class, null);
		onEdt(() -> {
			add.txtLabelPath.setText(two.getPath());
			add.txtLabelName.setText("x");
			add.txtLabelName.setText("");
			add.btOK.doClick();
			return null;
		});
		// OK was clicked inside invokeAndWait and the test went on, so refusing the empty name
		// opened no modal box; the dialog simply stays up.
		assertTrue(add.isShowing());
		// a folder that cannot be created is refused
		File missing = new File(labels, "no/such");
		onEdt(() -> {
			add.txtLabelPath.setText(missing.getPath());
			add.txtLabelName.setText("two");
			return null;
		});
		clickLater(add.btOK);
		// Two boxes follow one another: the first names the path and is answered yes, the second
		// reports that the folder could not be made.
		assertTrue(answer(JOptionPane.YES_OPTION).contains(missing.getPath()));
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Unable to create dir"));
		assertTrue(add.isShowing());
		onEdt(() -> {
			add.txtLabelPath.setText(two.getPath());
			add.btOK.doClick();
			return null;
		});
		// The table refill may come after OK, so this polls instead of reading once.
		waitUntil(() -> rowOf("TWO") >= 0);
		assertTrue(volumeCfg().contains("<LabelName>TWO</LabelName>"));

		// Set Properties: a new path for TWO
		File moved = new File(labels, "moved");
		moved.mkdir();
		// rowOf is evaluated before the popup opens, on its own event-thread call.
		openPopup(frame.volumeList.table, rowOf("TWO"), frame.volumeList.popup);
		clickLater(frame.volumeList.mi_Properties);
		CLabelAddDlg props = waitFor(CLabelAddDlg.class, null);
		assertEquals("TWO", props.txtLabelName.getText());
		assertEquals(two.getPath(), props.txtLabelPath.getText());
		onEdt(() -> {
			props.txtLabelPath.setText(moved.getPath());
			return null;
		});
		clickLater(props.btOK);
		answer(JOptionPane.YES_OPTION); // "The Label TWO would be overwritten"
		// Volume.cfg is rewritten with the new path some time after the overwrite is confirmed.
		waitUntil(() -> volumeCfg().contains("<Path>" + moved.getPath() + "</Path>"));

		// Remove
		openPopup(frame.volumeList.table, rowOf("TWO"), frame.volumeList.popup);
		onEdt(() -> {
			frame.volumeList.mi_Remove.doClick();
			return null;
		});
		// Remove takes effect before doClick returns, so no polling is needed here.
		assertEquals(-1, rowOf("TWO"));
		assertFalse(volumeCfg().contains("TWO"));

		// Refresh, from the popup, after Volume.cfg changed on disk
		assertTrue(Arrays.asList(frame.volumeList.popup.getComponents()).contains(frame.volumeList.mi_Refresh));
		// The file changes without the frame knowing; only the Refresh click below brings THREE
		// into the table.
		writeLabels("ONE", "THREE");
		openPopup(frame.volumeList.table, rowOf("ONE"), frame.volumeList.popup);
		onEdt(() -> {
			frame.volumeList.mi_Refresh.doClick();
			return null;
		});
		assertTrue(rowOf("THREE") >= 0);
		assertEquals("No of Labels 2", MainFrame.statusBar.noOfVolLabels.getText());
		// Puts back a single label ONE and refreshes from the toolbar, so later tests find the
		// starting list.
		writeLabels("ONE");
		onEdt(() -> {
			frame.btn_Refresh.doClick();
			return null;
		});
	}

	@Test
	public void configureWritesThePort() throws Exception
	{
		clickLater(frame.btn_Configure);
		configure dlg = waitFor(configure.class, null);
		onEdt(() -> {
			dlg.txt_ServerPort.setText("abc");
			return null;
		});
		clickLater(dlg.btn_Ok);
		// A non-numeric port is refused with this exact text, and the dialog stays open.
		assertEquals("Please Enter a valid port Id", answer(JOptionPane.OK_OPTION));
		assertTrue(dlg.isShowing());
		int newPort = SmsTestSupport.freePort();
		onEdt(() -> {
			dlg.txt_ServerPort.setText("" + newPort);
			dlg.btn_Ok.doClick();
			return null;
		});
		waitUntil(() -> MainFrame.statusBar.serverPortId.getText().equals("Server Port " + newPort));
		assertTrue(new String(Files.readAllBytes(new File("server.ini").toPath())).contains("<Port>" + newPort + "</Port>"));
		// Recorded because the frame now shows the new port and later tests compare against it.
		port = newPort;
	}

	@Test
	public void aboutAndHelpWindowsOpen() throws Exception
	{
		clickLater(frame.btn_About);
		waitFor(AboutDialog.class, null);
		onEdt(() -> {
			frame.btn_Help.doClick();
			return null;
		});
		htmlFrame help = waitFor(htmlFrame.class, "Help: SMS 3.1");
		JEditorPane page = find(help, JEditorPane.class);
		// The help page loads after the frame shows, so its text is polled.
		waitUntil(() -> page.getText().contains("Volume View Monitor"));
		onEdt(() -> {
			// Sends WINDOW_CLOSING rather than calling dispose, so the help frame's own close
			// handling runs.
			help.dispatchEvent(new java.awt.event.WindowEvent(help, java.awt.event.WindowEvent.WINDOW_CLOSING));
			return null;
		});

		clickLater(frame.btn_AddLabel);
		CLabelAddDlg add = waitFor(CLabelAddDlg.class, null);
		onEdt(() -> {
			add.btHelp.doClick();
			return null;
		});
		waitFor(htmlFrame.class, "Help: Label");
		onEdt(() -> {
			add.btCancel.doClick();
			return null;
		});

		clickLater(frame.btn_Configure);
		configure dlg = waitFor(configure.class, null);
		onEdt(() -> {
			dlg.btn_Help.doClick();
			return null;
		});
		waitFor(htmlFrame.class, "Help: Configure");
		onEdt(() -> {
			dlg.btn_Cancel.doClick();
			return null;
		});
	}
}
