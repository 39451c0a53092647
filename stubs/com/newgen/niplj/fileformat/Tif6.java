/*
 * Stand-in for the imaging library's TIFF class (the library is not available), written on the
 * JDK's ImageIO TIFF plugin: cuts one page out of a TIFF stored inside a file, and appends the
 * pages of one TIFF file to another.
 */
package com.newgen.niplj.fileformat;

import com.newgen.niplj.generic.NGIMException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

public class Tif6
{
	/**
	 * Writes page (1-based) of the TIFF that starts at byte offset of the file as a one-page TIFF.
	 */
	public static void retrieveISPage(String path, int offset, short page, OutputStream out)
			throws IOException, IllegalAccessException, NGIMException
	{
		byte[] tiff;
		try (RandomAccessFile file = new RandomAccessFile(path, "r"))
		{
			tiff = new byte[(int) (file.length() - offset)];
			file.seek(offset);
			file.readFully(tiff);
		}
		List<BufferedImage> pages = readPages(tiff);
		if (page < 1 || page > pages.size())
			throw new NGIMException("Page " + page + " is not in " + path + " (" + pages.size() + " pages)");
		List<BufferedImage> one = new ArrayList<BufferedImage>();
		one.add(pages.get(page - 1));
		writePages(one, out);
	}

	/**
	 * Appends the pages of the TIFF file src to the TIFF file dest.
	 */
	public static void appendTif6IntoTif6(String src, String dest) throws IOException, IllegalAccessException
	{
		List<BufferedImage> pages = readPages(Files.readAllBytes(new File(dest).toPath()));
		pages.addAll(readPages(Files.readAllBytes(new File(src).toPath())));
		try (OutputStream out = Files.newOutputStream(new File(dest).toPath()))
		{
			writePages(pages, out);
		}
	}

	private static List<BufferedImage> readPages(byte[] tiff) throws IOException
	{
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(tiff)))
		{
			reader.setInput(in);
			int count = reader.getNumImages(true);
			List<BufferedImage> pages = new ArrayList<BufferedImage>();
			for (int i = 0; i < count; i++)
				pages.add(reader.read(i));
			return pages;
		}
		finally
		{
			reader.dispose();
		}
	}

	// The pixels are written with explicit compression: CCITT T.6 for 1-bit pages, else Deflate.
	private static void writePages(List<BufferedImage> pages, OutputStream out) throws IOException
	{
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out))
		{
			writer.setOutput(ios);
			writer.prepareWriteSequence(null);
			for (BufferedImage image : pages)
			{
				ImageWriteParam param = writer.getDefaultWriteParam();
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionType(image.getColorModel().getPixelSize() == 1 ? "CCITT T.6" : "Deflate");
				writer.writeToSequence(new IIOImage(image, null, null), param);
			}
			writer.endWriteSequence();
		}
		finally
		{
			writer.dispose();
		}
	}
}
