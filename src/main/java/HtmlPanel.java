import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows one HTML file, read only, in a scrolling pane; htmlFrame puts it in the help window.
 */
public class HtmlPanel extends JPanel
{
	public HtmlPanel(String fileName)
	{
		setLayout(new BorderLayout());
		JEditorPane htmlPane = new JEditorPane();
		htmlPane.setEditable(false);
		try
		{
			htmlPane.setPage(new File(fileName).toURI().toURL());
		}
		catch (IOException e)
		{
			htmlPane.setText("Help file " + fileName + " could not be read.");
		}
		add(new JScrollPane(htmlPane), BorderLayout.CENTER);
	}
}
