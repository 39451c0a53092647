/*
 * Checks each job of the client protocol against one service started for the whole class with
 * labels VOL1 and VOL2, each a real folder under the service's folder. A test opens a socket with
 * SmsTestSupport.Client, sends a job id with id, the arguments with fileStruct, text or raw shorts
 * and ints, then reads a status and any payload. Reads must match the reply layout exactly, or
 * later replies on the same socket are misread. Helpers build multi-page TIFF and PDF data in
 * memory and read page widths back. Tests share vol1 and vol2, so each uses its own file names; a
 * few start a separate service with other server.ini settings and stop it in finally.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Every job of the client protocol, spoken over a socket to the service started as the README does. */
public class ClientProtocolTest
{
	static SmsTestSupport sms;
	static String vol1, vol2;

	@BeforeClass
	public static void startService() throws Exception
	{
		sms = new SmsTestSupport();
		vol1 = sms.file("vol1").getPath();
		vol2 = sms.file("vol2").getPath();
		// Created here so jobs can write into both labels from the first test on.
		new File(vol1).mkdir();
		new File(vol2).mkdir();
		sms.writeIni("");
		sms.writeLabels("VOL1", vol1, "VOL2", vol2);
		sms.startService();
	}

	@AfterClass
	public static void stopService() throws Exception
	{
		sms.stop();
	}

	static SmsTestSupport.Client client() throws IOException
	{
		return new SmsTestSupport.Client(sms.port);
	}

	static byte[] bytes(String s)
	{
		// ISO-8859-1 keeps one byte per char.
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	/** A TIFF whose pages are width 10, 20, 30... pixels wide. */
	static byte[] tiff(int pages) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The first TIFF writer found; each writeToSequence adds a page, so page i is 10*i pixels
		// wide and 8 high.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out))
		{
			writer.setOutput(ios);
			writer.prepareWriteSequence(null);
			for (int i = 1; i <= pages; i++)
				writer.writeToSequence(new IIOImage(new BufferedImage(10 * i, 8, BufferedImage.TYPE_BYTE_BINARY), null, null), null);
			writer.endWriteSequence();
		}
		return out.toByteArray();
	}

	/** The widths of the pages of a TIFF. */
	static int[] tiffWidths(byte[] data) throws IOException
	{
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data)))
		{
			reader.setInput(in);
			// getNumImages(true) scans the whole stream to count the pages.
			int[] widths = new int[reader.getNumImages(true)];
			for (int i = 0; i < widths.length; i++)
				widths[i] = reader.getWidth(i);
			return widths;
		}
	}

	static byte[] concat(byte[]... parts)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Parts are joined in order, such as padding, image, padding.
		for (byte[] p : parts)
			out.write(p, 0, p.length);
		return out.toByteArray();
	}

	@Test
	public void readFileSendsTheBytesAsked() throws Exception
	{
		sms.write("vol1/read.bin", "hello world");
		try (SmsTestSupport.Client c = client())
		{
			// Job 1 with offset 6 and length 5 of "hello world" sends back "world".
			c.id(1).fileStruct("read.bin", "VOL1", 0, 6, 5);
			assertEquals(0, c.status());
			assertEquals("world", new String(c.readBytes(5), StandardCharsets.ISO_8859_1));
			c.id(1).fileStruct("missing.bin", "VOL1", 0, 0, 5);
			// A missing file answers status 2.
			assertEquals(2, c.status());
			// the file name arrives in two packets
			c.id(1).out.writeShort(8);
			c.out.write(bytes("read"));
			c.out.flush();
			Thread.sleep(300);
			c.out.write(bytes(".bin"));
			c.text("VOL1");
			c.out.writeInt(0);
			c.out.writeInt(0);
			c.out.writeInt(5);
			assertEquals(0, c.status());
			assertEquals("hello", new String(c.readBytes(5), StandardCharsets.ISO_8859_1));
		}
	}

	@Test
	public void writeFileWritesAtTheOffsetAndRefusesToOverwrite() throws Exception
	{
		try (SmsTestSupport.Client c = client())
		{
			// Job 2 answers once for the header and once for the data; the second write at offset
			// 5 extends the file.
			c.id(2).fileStruct("write.bin", "VOL1", 0, 0, 5);
			assertEquals(0, c.status());
			c.out.write(bytes("abcde"));
			assertEquals(0, c.status());
			c.id(2).fileStruct("write.bin", "VOL1", 0, 5, 3);
			assertEquals(0, c.status());
			c.out.write(bytes("fgh"));
			assertEquals(0, c.status());
			assertEquals("abcdefgh", sms.read("vol1/write.bin"));
			c.id(2).fileStruct("write.bin", "VOL1", 0, 0, 2);
			// Writing at offset 0 into an existing file is refused with -10156 and the content
			// stays.
			assertEquals(-10156, c.status());
		}
		assertEquals("abcdefgh", sms.read("vol1/write.bin"));
	}

	@Test
	public void getFileSizeGivesTheLength() throws Exception
	{
		sms.write("vol2/size.bin", "1234567");
		try (SmsTestSupport.Client c = client())
		{
			c.id(4).fileStruct("size.bin", "VOL2", 0, 0, 0);
			assertEquals(0, c.status());
			// Job 4 replies with the length as an int, 7 here; an unknown label gives -10033.
			assertEquals(7, c.in.readInt());
			c.id(4).fileStruct("size.bin", "NOSUCH", 0, 0, 0);
			assertEquals(-10033, c.status());
		}
	}

	@Test
	public void copyFileChunkCopiesIntoANewFile() throws Exception
	{
		sms.write("vol1/chunk.bin", "0123456789");
		try (SmsTestSupport.Client c = client())
		{
			// Job 5 takes a source and a target struct: length 6 from offset 2 of "0123456789"
			// gives "234567".
			c.id(5).fileStruct("chunk.bin", "VOL1", 0, 2, 6).fileStruct("copied.bin", "VOL2", 0, 0, 6);
			assertEquals(0, c.status());
			assertEquals("234567", sms.read("vol2/copied.bin"));
			c.id(5).fileStruct("chunk.bin", "VOL1", 0, 0, 4).fileStruct("copied.bin", "VOL2", 0, 0, 4);
			// A copy into an existing target is refused with -10156.
			assertEquals(-10156, c.status());
		}
		assertEquals("234567", sms.read("vol2/copied.bin"));
	}

	@Test
	public void deleteFileDeletesOnlyInsideTheLabel() throws Exception
	{
		sms.write("vol1/delete.bin", "x");
		sms.write("outside.bin", "x");
		try (SmsTestSupport.Client c = client())
		{
			c.id(6).fileStruct("delete.bin", "VOL1", 0, 0, 0);
			assertEquals(0, c.status());
			assertFalse(sms.file("vol1/delete.bin").exists());
			c.id(6).fileStruct("../outside.bin", "VOL1", 0, 0, 0);
			// A name that climbs out of the label with ".." answers -1, and the outside file
			// survives.
			assertEquals(-1, c.status());
		}
		assertTrue(sms.file("outside.bin").exists());
	}

	@Test
	public void moveFileMovesOrCopies() throws Exception
	{
		sms.write("vol1/move.bin", "moved");
		sms.write("vol1/copy.bin", "copied");
		try (SmsTestSupport.Client c = client())
		{
			c.id(7).fileStruct("move.bin", "VOL1", 0, 0, 0).fileStruct("move.bin", "VOL2", 0, 0, 0);
			assertEquals(0, c.status());
			assertFalse(sms.file("vol1/move.bin").exists());
			assertEquals("moved", sms.read("vol2/move.bin"));
			// With 8 in the first int of the source struct the source stays, so the move acts as a
			// copy.
			c.id(7).fileStruct("copy.bin", "VOL1", 8, 0, 0).fileStruct("copy.bin", "VOL2", 0, 0, 0);
			assertEquals(0, c.status());
			assertEquals("copied", sms.read("vol1/copy.bin"));
			assertEquals("copied", sms.read("vol2/copy.bin"));
			c.id(7).fileStruct("copy.bin", "VOL1", 0, 0, 0).fileStruct("copy.bin", "VOL1", 0, 0, 0);
			// The same source and target give -10155.
			assertEquals(-10155, c.status());
		}
		assertEquals("copied", sms.read("vol1/copy.bin"));
	}

	@Test
	public void fetchPageCutsOnePageOutOfATiffAtAnOffset() throws Exception
	{
		byte[] head = new byte[100];
		// 100 leading and 50 trailing bytes surround the TIFF, so the job must start at offset 100
		// and read only the image.
		sms.write("vol1/image.bin", concat(head, tiff(3), new byte[50]));
		try (SmsTestSupport.Client c = client())
		{
			for (int page : new int[] { 1, 3 })
			{
				c.id(8).fileStruct("image.bin", "VOL1", 0, 100, 0);
				// For job 8 the two shorts are the page wanted and 3; pages 1 and 3 come back as
				// single pages 10 and 30 wide.
				c.out.writeShort(page);
				c.out.writeShort(3);
				assertEquals(0, c.status());
				assertArrayEquals(new int[] { 10 * page }, tiffWidths(c.readBytes(c.in.readInt())));
			}
			c.id(8).fileStruct("image.bin", "VOL1", 0, 100, 0);
			c.out.writeShort(4);
			c.out.writeShort(3);
			// Page 4 of three gives -15001.
			assertEquals(-15001, c.status());
		}
	}

	@Test
	public void fetchPageRangeSendsTheRangeAsOneTiff() throws Exception
	{
		sms.write("vol2/range.bin", concat(new byte[30], tiff(3)));
		try (SmsTestSupport.Client c = client())
		{
			c.id(14).fileStruct("range.bin", "VOL2", 0, 30, 0);
			// Job 14 with 2 and 3 returns pages 2 through 3 as one TIFF, widths 20 and 30; 5 and 6
			// give -1000.
			c.out.writeShort(2);
			c.out.writeShort(3);
			assertEquals(0, c.status());
			assertArrayEquals(new int[] { 20, 30 }, tiffWidths(c.readBytes(c.in.readInt())));
			c.id(14).fileStruct("range.bin", "VOL2", 0, 30, 0);
			c.out.writeShort(5);
			c.out.writeShort(6);
			assertEquals(-1000, c.status());
			c.id(14).fileStruct("range.bin", "NOSUCH", 0, 30, 0);
			c.out.writeShort(2);
			c.out.writeShort(3);
			assertEquals(-10033, c.status());
		}
		// No .tif named after the service folder, nor any file starting with "retrieve", may be
		// left in the service folder or its parent.
		for (File dir : new File[] { sms.dir, sms.dir.getParentFile() })
			for (String name : dir.list())
				assertFalse(name, name.startsWith(sms.dir.getName()) && name.endsWith(".tif") || name.startsWith("retrieve"));
	}

	@Test
	public void fetchPdfPageCutsOnePageOutOfAPdfAtAnOffset() throws Exception
	{
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument())
		{
			for (int i = 1; i <= 3; i++)
				doc.addPage(new PDPage(new PDRectangle(100 * i, 100)));
			doc.save(pdf);
		}
		sms.write("vol1/doc.bin", concat(new byte[64], pdf.toByteArray(), new byte[64]));
		try (SmsTestSupport.Client c = client())
		{
			// 64 padding bytes sit on each side, so offset 64 and the PDF's own length mark the
			// document.
			c.id(19).fileStruct("doc.bin", "VOL1", 0, 64, pdf.size());
			c.out.writeShort(2);
			c.out.writeShort(3);
			assertEquals(0, c.status());
			try (PDDocument page = Loader.loadPDF(c.readBytes(c.in.readInt())))
			{
				assertEquals(1, page.getNumberOfPages());
				// Page 2 comes back alone at 200 wide; page 9 gives -1000.
				assertEquals(200f, page.getPage(0).getMediaBox().getWidth(), 0.1f);
			}
			c.id(19).fileStruct("doc.bin", "VOL1", 0, 64, pdf.size());
			c.out.writeShort(9);
			c.out.writeShort(3);
			assertEquals(-1000, c.status());
		}
	}

	@Test
	public void getVolumeListGivesAllLabels() throws Exception
	{
		try (SmsTestSupport.Client c = client())
		{
			c.id(9);
			assertEquals(0, c.status());
			// The reply is a short count, then per label its text, a short and an int; only the
			// names are checked.
			int count = c.in.readShort();
			String[] labels = new String[count];
			for (int i = 0; i < count; i++)
			{
				labels[i] = c.readText();
				c.in.readShort();
				c.in.readInt();
			}
			assertTrue(Arrays.asList(labels).containsAll(Arrays.asList("VOL1", "VOL2")));
		}
	}

	@Test
	public void getVolumeInfoAndCompleteVolumeInfo() throws Exception
	{
		try (SmsTestSupport.Client c = client())
		{
			c.id(10).text("VOL2");
			assertEquals(0, c.status());
			assertEquals("VOL2", c.readText());
			c.in.readShort();
			c.in.readInt();
			// Job 16 adds the label's path after the fields job 10 returns.
			c.id(16).text("VOL1");
			assertEquals(0, c.status());
			assertEquals("VOL1", c.readText());
			c.in.readShort();
			c.in.readInt();
			assertEquals(vol1, c.readText());
			c.id(10).text("NOSUCH");
			assertEquals(-10033, c.status());
			c.id(16).text("NOSUCH");
			assertEquals(-10033, c.status());
			// Unlike job 17, job 16 refuses the "SMS:" prefix.
			c.id(16).text("SMS:VOL1");
			assertEquals(-10033, c.status());
		}
	}

	@Test
	public void siteRecoveryInfoIsStoredAndReadBack() throws Exception
	{
		String path = sms.file("recovery.txt").getPath();
		try (SmsTestSupport.Client c = client())
		{
			// Job 11 stores the text at the given path and job 12 reads it back; a missing file
			// gives 2.
			c.id(11).text(path).text("site data");
			assertEquals(0, c.status());
			c.id(12).text(path);
			assertEquals(0, c.status());
			assertEquals("site data", c.readText());
			c.id(12).text(sms.file("norecovery.txt").getPath());
			assertEquals(2, c.status());
		}
		// a file outside the service's working folder is neither written nor read
		File outside = new File(sms.dir.getParentFile(), sms.dir.getName() + "-recovery.txt");
		try (SmsTestSupport.Client c = client())
		{
			// Outside the service folder, job 11 gives -10548 and writes nothing, and job 12 gives
			// 2 even though the file exists.
			c.id(11).text(outside.getPath()).text("site data");
			assertEquals(-10548, c.status());
			assertFalse(outside.exists());
			java.nio.file.Files.write(outside.toPath(), bytes("other data"));
			c.id(12).text(outside.getPath());
			assertEquals(2, c.status());
		}
		finally
		{
			// Removed even when an assert fails.
			outside.delete();
		}
	}

	@Test
	public void getErrorInfoGivesTheText() throws Exception
	{
		try (SmsTestSupport.Client c = client())
		{
			// Job 13 replies with text alone and no status; 0 has no message and gets the fallback
			// text.
			c.id(13).out.writeInt(-10033);
			c.out.flush();
			assertEquals("NSMS Error : Media not found in SMS.", c.readText());
			c.id(13).out.writeInt(0);
			c.out.flush();
			assertEquals("This System Error Message is not available", c.readText());
		}
	}

	@Test
	public void addLabelCreatesTheDirectoryAndSavesTheLabel() throws Exception
	{
		String path = sms.file("new/label").getPath();
		try (SmsTestSupport.Client c = client())
		{
			// Job 15 creates the folder, saves the label to Volume.cfg and makes it usable at
			// once, as the write that follows shows; adding VOL1 again answers -1.
			c.id(15).text("NEWLABEL").text(path);
			assertEquals(0, c.status());
			assertTrue(new File(path).isDirectory());
			assertTrue(sms.read("Volume.cfg").contains("<LabelName>NEWLABEL</LabelName>"));
			c.id(2).fileStruct("in.bin", "NEWLABEL", 0, 0, 2);
			assertEquals(0, c.status());
			c.out.write(bytes("ok"));
			assertEquals(0, c.status());
			assertEquals("ok", sms.read("new/label/in.bin"));
			c.id(15).text("VOL1").text(vol1);
			assertEquals(-1, c.status());
		}
	}

	@Test
	public void getPNListGivesTheMissingFilesByLabel() throws Exception
	{
		sms.write("vol1/there.img", "x");
		try (SmsTestSupport.Client c = client())
		{
			// Four name and label pairs; "SMS:" is optional, and only missing names come back,
			// grouped by label.
			c.id(17).out.writeShort(4);
			c.text("there.img").text("SMS:VOL1").text("gone1.img").text("SMS:VOL1").text("gone2.img").text("VOL2")
					.text("gone3.img").text("VOL1");
			assertEquals(0, c.status());
			// Two groups follow as key and value texts, VOL1 before VOL2, with gone1 and gone3
			// joined in input order.
			assertEquals(2, c.in.readShort());
			assertEquals("VOL1:(" + vol1 + ")", c.readText());
			assertEquals("gone1.img,gone3.img", c.readText());
			assertEquals("VOL2:(" + vol2 + ")", c.readText());
			assertEquals("gone2.img", c.readText());
		}
	}

	@Test
	public void getServerIniSendsTheFile() throws Exception
	{
		try (SmsTestSupport.Client c = client())
		{
			c.id(18);
			assertEquals(0, c.status());
			// Job 18 sends server.ini as one text equal to the file.
			assertEquals(sms.read("server.ini"), c.readText());
		}
	}

	@Test
	public void unknownIdsAreAnsweredAndTheConnectionStays() throws Exception
	{
		try (SmsTestSupport.Client c = client())
		{
			c.id(3);
			assertEquals(-10549, c.status());
			// An unknown id gets -10549, and the same connection still serves job 18.
			c.id(20);
			assertEquals(-10549, c.status());
			c.id(18);
			assertEquals(0, c.status());
		}
	}

	@Test
	public void connectionsOverTheHostLimitAreClosed() throws Exception
	{
		SmsTestSupport limited = new SmsTestSupport();
		// DefaultConnectionAllowed 2 with no Host entries lets two connections from the local host
		// through and closes the third.
		limited.writeIni("<HostList><DefaultConnectionAllowed>2</DefaultConnectionAllowed></HostList>");
		limited.writeLabels();
		try
		{
			limited.startService();
			Thread.sleep(500); // the probes of startService have gone
			try (SmsTestSupport.Client a = new SmsTestSupport.Client(limited.port);
					SmsTestSupport.Client b = new SmsTestSupport.Client(limited.port);
					SmsTestSupport.Client third = new SmsTestSupport.Client(limited.port))
			{
				a.id(18);
				assertEquals(0, a.status());
				b.id(18);
				assertEquals(0, b.status());
				SmsTestSupport.assertClosedByServer(third);
			}
		}
		finally
		{
			limited.stop();
		}
	}

	@Test
	public void moveFileToHcapPutsTheFile() throws Exception
	{
		SmsTestSupport hcap = new SmsTestSupport();
		int httpPort = SmsTestSupport.freePort();
		File store = hcap.file("store");
		hcap.writeIni("<ISHcap>True</ISHcap>");
		hcap.writeLabels("SRC", hcap.file("src").getPath(), "HCAP", "//127.0.0.1:" + httpPort + "/dir");
		hcap.write("src/up.bin", "uploaded");
		Process http = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "HcapStub", "" + httpPort, store.getPath()).start();
		try
		{
			hcap.startService();
			// Waits until the stub accepts connections before job 7 is sent.
			SmsTestSupport.waitForPort(httpPort);
			try (SmsTestSupport.Client c = new SmsTestSupport.Client(hcap.port))
			{
				c.id(7).fileStruct("up.bin", "SRC", 0, 0, 0).fileStruct("up.bin", "HCAP", 0, 0, 0);
				assertEquals(0, c.status());
			}
			// Job 7 into HCAP puts the file at store/dir/up.bin.
			assertEquals("uploaded", hcap.read("store/dir/up.bin"));
		}
		finally
		{
			// The child process and the service are ended even when an assert fails.
			http.destroy();
			hcap.stop();
		}
	}
}
