/*
 * Tests CVolumeMgr's static methods and fields on real files in the working folder. Before each
 * test server.ini and the three cfg files are removed and a fresh temporary label folder is made.
 * The static state of CVolumeMgr itself is not reset, so each test begins by reading the files
 * again. The cases check every server.ini tag with its unit conversion and a rewrite, the defaults
 * written for missing files, adding, removing and listing labels, two error codes, and the report
 * of missing files grouped by label.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * server.ini and Volume.cfg through CVolumeMgr, as both programs call it. Surefire runs this class
 * in its own JVM with target/test-work as the working folder, where CVolumeMgr keeps its files.
 */
public class CVolumeMgrTest
{
	File work = new File(".").getAbsoluteFile();
	File labels;

	@Before
	public void clean() throws Exception
	{
		// delete returns false for an absent file, which is ignored.
		for (String name : new String[] { "server.ini", "Volume.cfg", "VolumeOld.cfg", "VolumeBackup.cfg" })
			new File(work, name).delete();
		labels = Files.createTempDirectory("labels").toFile();
	}

	static void write(String name, String text) throws Exception
	{
		// ISO-8859-1 maps each byte to one char and back unchanged.
		Files.write(new File(name).toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
	}

	static String read(String name) throws Exception
	{
		return new String(Files.readAllBytes(new File(name).toPath()), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void readsEveryTagOfServerIniAndRewritesIt() throws Exception
	{
		write("server.ini", "<Port>7100</Port><AdminPort>7101</AdminPort><CFGFile>Volume.cfg</CFGFile>"
				+ "<RetryCount>3</RetryCount><ResolveClient>True</ResolveClient><ISClientIP>True</ISClientIP>"
				+ "<ChunckSize>4</ChunckSize><BytesSize>512</BytesSize><SmsReadTime>2</SmsReadTime>"
				+ "<SmsWriteTime>3</SmsWriteTime><SmsFetchTime>4</SmsFetchTime><ConTimeOut>2</ConTimeOut>"
				+ "<SleepTime>3</SleepTime><ISConThread>True</ISConThread><ServerTimeOut>5</ServerTimeOut>"
				+ "<ISHcap>True</ISHcap><Encoding>UTF-8</Encoding>\n<HostList>\n"
				+ "<DefaultConnectionAllowed>7</DefaultConnectionAllowed>\n"
				+ "<Host><HostIP>10.1.1.1</HostIP><ConnectionAllowed>4</ConnectionAllowed></Host>\n"
				+ "<Host><HostIP>10.1.1.2</HostIP><ConnectionAllowed>9</ConnectionAllowed></Host>\n</HostList>\n");
		assertEquals(1, CVolumeMgr.readIniFile());
		assertEquals(7100, CVolumeMgr.getServerPort());
		assertEquals(7101, CVolumeMgr.getAdminPort());
		assertEquals(3, CVolumeMgr.getRetryCount());
		assertTrue(CVolumeMgr.ResolveClient);
		assertTrue(CVolumeMgr.ISClientIP);
		// ChunckSize is in kilobytes (4 gives 4096), the read, write and fetch times in seconds (2
		// gives 2000 ms), and ConTimeOut, SleepTime and ServerTimeOut in minutes (3 gives 180000
		// ms); BytesSize is kept as is.
		assertEquals(4096, CVolumeMgr.ChunckSize);
		assertEquals(512, CVolumeMgr.BytesSize);
		assertEquals(2000, CVolumeMgr.SmsReadTime);
		assertEquals(3000, CVolumeMgr.SmsWriteTime);
		assertEquals(4000, CVolumeMgr.SmsFetchTime);
		assertEquals(120000, CVolumeMgr.ConTimeOut);
		assertEquals(180000, CVolumeMgr.SleepTime);
		assertTrue(CVolumeMgr.ISCONTHREAD);
		assertEquals(300000, CVolumeMgr.ServerTimeOut);
		assertTrue(CVolumeMgr.ISHCAP);
		assertEquals("UTF-8", CVolumeMgr.SMSEncoding);
		assertEquals(7, CVolumeMgr.DefaultClientConnAllowed);
		// Each Host maps its HostIP to its ConnectionAllowed count.
		assertEquals(2, CVolumeMgr.ServerHostIPList.size());
		assertEquals(Integer.valueOf(4), CVolumeMgr.ServerHostIPList.get("10.1.1.1"));
		assertEquals(Integer.valueOf(9), CVolumeMgr.ServerHostIPList.get("10.1.1.2"));

		// the rewritten file keeps every setting, in the units of server.ini
		CVolumeMgr.setINIParameters((short) 7200, null, (short) -1);
		assertEquals(1, CVolumeMgr.writeIniFile(0));
		// Zeroed so the re-read has to restore them from the rewritten file and not from memory.
		CVolumeMgr.ChunckSize = CVolumeMgr.SmsReadTime = CVolumeMgr.ConTimeOut = CVolumeMgr.ServerTimeOut = 0;
		assertEquals(1, CVolumeMgr.readIniFile());
		assertEquals(4096, CVolumeMgr.ChunckSize);
		assertEquals(2000, CVolumeMgr.SmsReadTime);
		assertEquals(120000, CVolumeMgr.ConTimeOut);
		assertEquals(300000, CVolumeMgr.ServerTimeOut);
		assertEquals(7200, CVolumeMgr.getServerPort());
		assertEquals(7101, CVolumeMgr.getAdminPort());
		assertEquals(2, CVolumeMgr.ServerHostIPList.size());
		assertEquals(Integer.valueOf(9), CVolumeMgr.ServerHostIPList.get("10.1.1.2"));
	}

	@Test
	public void createsMissingFilesAndKeepsLabelsInVolumeCfg() throws Exception
	{
		assertEquals(1, CVolumeMgr.readIniFile());
		// A missing server.ini is created with defaults, port 700 among them.
		assertTrue(read("server.ini").contains("<Port>700</Port>"));
		// A missing Volume.cfg is created with an empty VolumeCfg root and no labels.
		assertEquals(0, CVolumeMgr.readCFGFile());
		assertTrue(read("Volume.cfg").contains("<VolumeCfg>"));
		assertEquals(0, CVolumeMgr.getNoOfSMSLabels());

		String pathA = labels + File.separator + "a";
		String pathB = labels + File.separator + "b" + File.separator + "c";
		new File(pathA).mkdir();
		// volA's folder exists and is added with false as the third argument; volB's nested folder
		// b/c does not, and true there has it created. Names are stored upper-case, so "volA" is
		// saved as VOLA.
		assertEquals(1, CVolumeMgr.addLabel("volA", pathA, false, true, false, false));
		assertEquals(1, CVolumeMgr.addLabel("volB", pathB, true, true, false, false));
		assertTrue(new File(pathB).isDirectory());
		String cfg = read("Volume.cfg");
		assertTrue(cfg.contains("<LabelName>VOLA</LabelName>") && cfg.contains("<Path>" + pathB + "</Path>"));

		// Removal matches the name without regard to case.
		assertEquals(1, CVolumeMgr.removeLabel("vola"));
		assertFalse(read("Volume.cfg").contains("VOLA"));
		assertEquals(0, CVolumeMgr.refreshLabelList());
		Vector list = CVolumeMgr.getCompleteVolumeList();
		assertEquals(1, list.size());
		assertEquals("VOLB", ((VolumeInfo) list.elementAt(0)).getLabelName());
		// A label whose folder exists is listed as Mounted.
		assertEquals("Mounted", ((VolumeInfo) list.elementAt(0)).getStatus());
	}

	@Test
	public void refusesAnEmptyLabelNameAndAnUnknownLabel() throws Exception
	{
		CVolumeMgr.readIniFile();
		CVolumeMgr.readCFGFile();
		try
		{
			// An empty name throws -10153, and removing an unknown label throws -20009.
			CVolumeMgr.addLabel("", labels.getPath(), false, true, false, false);
			fail();
		}
		catch (SMSException e)
		{
			assertEquals(-10153, e.ErrorCode);
		}
		try
		{
			CVolumeMgr.removeLabel("NOSUCH");
			fail();
		}
		catch (SMSException e)
		{
			assertEquals(-20009, e.ErrorCode);
		}
	}

	@Test
	public void getPNListReportsOnlyMissingFiles() throws Exception
	{
		CVolumeMgr.readIniFile();
		// Written by hand so that one label V1 points at the temporary folder.
		write("Volume.cfg", "<VolumeCfg><Label><LabelName>V1</LabelName><Path>" + labels + "</Path><Created>x</Created>"
				+ "<LastAccessed>x</LastAccessed><SpaceUsed>0</SpaceUsed></Label></VolumeCfg>");
		assertEquals(0, CVolumeMgr.readCFGFile());
		new File(labels, "here.img").createNewFile();
		Vector files = new Vector();
		for (String name : new String[] { "here.img", "gone1.img", "gone2.img" })
		{
			SMSFileInfo info = new SMSFileInfo();
			info.pnName = name;
			// The "SMS:" prefix before the label name is accepted.
			info.pnPath = "SMS:V1";
			files.add(info);
		}
		HashMap missing = CVolumeMgr.getPNList(files);
		assertEquals(1, missing.size());
		// Missing names are grouped under "label:(path)" and joined by commas in input order;
		// here.img exists and is left out.
		assertEquals("gone1.img,gone2.img", missing.get("V1:(" + labels + ")"));
	}
}
