/*
 * Stand-in for the imaging library's PDF class (the library is not available), written on PDFBox:
 * cuts one page out of a PDF stored inside a file.
 */
package com.newgen.niplj.codec.jbig2;

import com.newgen.niplj.generic.NGIMException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfUtils
{
	/**
	 * Writes page (1-based) of the PDF held in bytes [offset, offset+size) of the file as a
	 * one-page PDF; flag is accepted and unused.
	 */
	public static void RetrieveISPagePDF(String path, int offset, int size, short page, OutputStream out, int flag)
			throws IOException, IllegalAccessException, NGIMException
	{
		byte[] pdf = new byte[size];
		try (RandomAccessFile file = new RandomAccessFile(path, "r"))
		{
			file.seek(offset);
			file.readFully(pdf);
		}
		try (PDDocument source = Loader.loadPDF(pdf); PDDocument onePage = new PDDocument())
		{
			if (page < 1 || page > source.getNumberOfPages())
				throw new NGIMException("Page " + page + " is not in " + path + " (" + source.getNumberOfPages() + " pages)");
			onePage.importPage(source.getPage(page - 1));
			onePage.save(out);
		}
	}
}
