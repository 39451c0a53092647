/*
 * Builds an XML reply as strings and writes it to a file, keeping the transaction name between
 * calls. createOutputFile must be called first, since it stores the name that closeOutputFile uses
 * for the closing tag and writeFile uses for the file name.
 */
import java.io.File;
import java.io.FileWriter;

public class XMLGenerator {

	private String					TransactionName = null;

	/**
	 * For tname AddLabel this returns the XML declaration, <AddLabel_Output> and
	 * <AdminOption>AddLabel</AdminOption>, each on its own line.
	 */
	public String createOutputFile(String tname) {
		//Initialise the output XML file with header tags etc.
		TransactionName = tname;
		StringBuffer output = new StringBuffer();
		output.append("<?xml version=\"1.0\"?>\n");
		output.append("<"+tname);
		output.append("_");
		output.append("Output>\n");
		output.append("<AdminOption>");
		output.append(tname);
		output.append("</AdminOption>\n");
		return output.toString();
	}

	/**
	 * Without a prior createOutputFile the name is null and the tag reads </null_Output>.
	 */
	public String closeOutputFile() {
		StringBuffer output = new StringBuffer();
		//Close the XML file with the proper Trailer
		output.append("</");
		output.append(TransactionName);
		output.append("_");
		output.append("Output>\n");
		return output.toString();
	}

	public void writeFile(String outputLine) {
		FileWriter		outFile = null;
		try {			
	        String  sysPath = System.getProperty("user.dir");
	       	File fd = new File(sysPath,"temp");
	       	if (fd.exists() == false) {
	       		fd.mkdir();
			}
	       	String tempPath = sysPath + File.separatorChar + "temp" + File.separatorChar;
	       	// E.g. name AddLabel gives user.dir/temp/AddLabel_o.XML, whose content each write
	       	// replaces.
	       	String xmlFilePath = tempPath+TransactionName+"_o"+".XML";
			File fOut = new File(xmlFilePath);
			outFile = new FileWriter(fOut);
			outFile.write(outputLine);
			outFile.flush();
			outFile.close();				
		} catch (Exception e) {
			CVolumeMgr.SmsErrorLog.error(" \t-20001\tXMLGenerator/writeFile\tError in writing " + TransactionName + "_o.XML", e);
		} finally {
			//release the stream reference
			outFile = null;
		}
	}

	public String writeValueOf(String optionName, String optionValue) {
		StringBuffer output = new StringBuffer();
		// A null value yields an empty string, so an absent option leaves no element.
		if (optionValue != null) {
			output.append("  <");
			output.append(optionName);
			output.append(">");
			output.append(optionValue);
			output.append("</");
			output.append(optionName);
			output.append(">\n");
		}
		return output.toString();
	}
}
