/*
 * Modal dialog that collects a media directory and a volume label name, either for a new label or,
 * when a label name is passed in, for changing only the path of an existing one. Clicks on Browse,
 * OK, Cancel and Help reach SymAction, which routes them by event source. The document listener
 * methods keep OK enabled only while both text fields hold non-blank text. OK runs
 * validateLabelPath, which may create the directory, then validateLabelName, and only then records
 * OK_OPTION and hides the dialog. Because the dialog is modal, the caller's setVisible(true)
 * returns after the hide, and the caller then reads the option, path and name.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CLabelAddDlg extends JDialog implements DocumentListener, KeyListener
{
	public static final int OK_OPTION = 0;
	public static final int CANCEL_OPTION = 1;
	/**
	 * Starts as Cancel, so any way of hiding the dialog other than a passed OK reports cancel to
	 * the caller.
	 */
	private int SelectedOption = CANCEL_OPTION;
	/**
	 * Filled by Browse and overwritten by validateLabelPath from the text field; it stays null
	 * until one of them runs.
	 */
	private String LabelPath = null;
	private String LabelName = null;
	/**
	 * Non-null means an existing label is being edited: its name field is locked, and Browse no
	 * longer replaces the name.
	 */
	String previousLabelName = null;	

	public CLabelAddDlg(Frame parent, String title, String labelname,String labelpath)
	{
		// Modal, so setVisible(true) blocks the caller until the dialog is hidden.
		super(parent, title, true);
		
		previousLabelName = labelname;
		// The text fields already exist here because field initializers run right after the super
		// call. These setText calls come before the document listeners are added, so they do not
		// enable OK.
		if (previousLabelName != null)
		{
			txtLabelName.setText(previousLabelName);
			txtLabelName.setEnabled(false);
			txtLabelPath.setText(labelpath);
		}

		
		getContentPane().setLayout(new BorderLayout(0, 0));
		JPanel panel = new JPanel();
		panel.setLayout(null);
		setSize(395, 251);
		panel.setBorder(new LineBorder(Color.gray));
		panel.setSize(new Dimension(395, 251));
		getContentPane().add(panel);
		// Local Drive is the default; choosing Netware Drive disables Browse, so the path must
		// then be typed.
		rbLocal = new JRadioButton("Local Drive");
		rbLocal.setSelected(true);
		rbNetwork = new JRadioButton("Netware Drive");
		
		panel.add(rbLocal);
		panel.add(rbNetwork);
		
		rbLocal.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				btBrowse.setEnabled(true);
			}
		});
		rbNetwork.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				btBrowse.setEnabled(false);
			}
		});
		
		
		
		btnGp = new ButtonGroup();
		btnGp.add(rbLocal);
		btnGp.add(rbNetwork);
		rbLocal.setBounds(70, 22, 130, 24);
		rbNetwork.setBounds(194, 22, 130, 24);
		
		
		lblLabelPath.setText("Location of Media");
		panel.add(lblLabelPath);
		lblLabelPath.setBounds(12, 42, 252, 24);
		lblLabelName.setText("Specify the SMS Volume Label");
		panel.add(lblLabelName);
		lblLabelName.setBounds(12, 114, 252, 24);
		txtLabelPath.setSelectionColor(new Color(204, 204, 255));
		txtLabelPath.setSelectedTextColor(Color.black);
		txtLabelPath.setCaretColor(Color.black);
		txtLabelPath.setDisabledTextColor(new Color(153, 153, 153));
		panel.add(txtLabelPath);
		txtLabelPath.setBounds(12, 78, 286, 24);
		txtLabelName.setSelectionColor(new Color(204, 204, 255));
		txtLabelName.setSelectedTextColor(Color.black);
		txtLabelName.setCaretColor(Color.black);
		txtLabelName.setDisabledTextColor(new Color(153, 153, 153));
		panel.add(txtLabelName);
		txtLabelName.setBounds(12, 150, 192, 24);
		btBrowse.setText("Browse");
		btBrowse.setActionCommand("Browse");
		panel.add(btBrowse);
		btBrowse.setBounds(300, 78, 92, 36);
		btOK.setText("OK");
		btOK.setActionCommand("OK");
		panel.add(btOK);
		btOK.setBounds(82, 198, 92, 36);
		// OK starts disabled, and insertUpdate enables it once both fields are non-blank.
		btOK.setEnabled(false);
		btCancel.setText("Cancel");
		btCancel.setActionCommand("Cancel");
		btCancel.setBounds(236, 198, 92, 36);
		panel.add(btCancel);
		btHelp.setText("Help");
		btHelp.setActionCommand("Help");
		btHelp.setBounds(300, 150, 92, 36);
		panel.add(btHelp);
		
		
		
		// One shared listener serves every button and tells them apart by comparing the event
		// source.
		SymAction lSymAction = new SymAction();
		btBrowse.addActionListener(lSymAction);
		btOK.addActionListener(lSymAction);
		btCancel.addActionListener(lSymAction);
		btHelp.addActionListener(lSymAction);

		txtLabelPath.getDocument().addDocumentListener(this);

		txtLabelName.getDocument().addDocumentListener(this);

		network.addActionListener(lSymAction);
		this.addKeyListener(this);
		// Escape also reaches keyPressed while a field or button of the dialog has the focus.
		for (java.awt.Component child : panel.getComponents())
			child.addKeyListener(this);
	}

	public void setVisible(boolean b)
	{
		// Passing null centers the dialog on the screen each time it is shown.
		if (b)
		{
			setLocationRelativeTo(null);
		}
		super.setVisible(b);
		// Every hide goes through here, so the add-label help window closes together with the
		// dialog.
		if (b == false)
		{
			CVolumeMgr.hideAddLabelHelp();

		}
	}

	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension d = getSize();

		super.addNotify();

		if (frameSizeAdjusted)
		{
			return;
		}
		// The flag keeps the insets from being added a second time if addNotify runs again.
		// Example: insets of 4, 4, 24 and 4 turn 395 by 251 into 403 by 279.
		frameSizeAdjusted = true;

		// Adjust size of frame according to the insets
		Insets insets = getInsets();
		setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
	}

	// Used by addNotify
	boolean frameSizeAdjusted = false;
	JLabel lblLabelPath = new JLabel();
	JLabel lblLabelName = new JLabel();
	JTextField txtLabelPath = new JTextField();
	JTextField txtLabelName = new JTextField();
	JButton btBrowse = new JButton();
	JButton btOK = new JButton();
	JButton btCancel = new JButton();
	JButton btHelp = new JButton();
	JButton network = new JButton("Network");
	JRadioButton rbLocal=null;
	JRadioButton rbNetwork=null;
	ButtonGroup btnGp=null;


	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == btBrowse)
			{
				btBrowse_actionPerformed(event);
			}
			else if (object == btOK)
			{
				btOK_actionPerformed(event);
			}
			else if (object == btCancel)
			{
				btCancel_actionPerformed(event);
			}
			else if (object == btHelp)
			{
				btHelp_actionPerformed(event);
			}
			else if(object == network)
			{
				btnetwork_actionPerformed(event);
			}

		}
	}

	void btnetwork_actionPerformed(ActionEvent event)
	{
	}

	void btBrowse_actionPerformed(ActionEvent event)
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		// Only an explicit Cancel stops here; any other result goes on, and an empty selection is
		// reported below.
		if (chooser.showDialog(this, "Select") == JFileChooser.CANCEL_OPTION)
		{
			return;
		}
		else
		{
			File media = chooser.getSelectedFile();
			if (media == null)
			{
				JOptionPane.showMessageDialog(null, "Please select a directory.", "Directory selection error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Example: choosing /media/vol1 sets the path to /media/vol1 and, when adding a new
			// label, the name to vol1.
			LabelPath = media.getAbsolutePath();
			txtLabelPath.setText(LabelPath);
			if(previousLabelName == null)
			{
				LabelName = media.getName();
				txtLabelName.setText(LabelName);
			}
		}
	}

	void btOK_actionPerformed(ActionEvent event)
	{
		// The path is checked first, so a declined or failed directory creation stops OK before
		// the name is looked at.
		if (!validateLabelPath())
		{
			return;
		}
		if (!validateLabelName())
		{
			return;
		}
		// The option is set before the hide, so a caller reading it after the modal show returns
		// sees OK.
		SelectedOption = OK_OPTION;
		this.setVisible(false);
	}

	void btCancel_actionPerformed(ActionEvent event)
	{
		SelectedOption = CANCEL_OPTION;
		this.setVisible(false);
	}

	void btHelp_actionPerformed(ActionEvent event)
	{
		CVolumeMgr.showHelpAddLabel("addlabel.htm");
	}

	public String getLabelPath()
	{
		return LabelPath;
	}

	public int getSelectedOption()
	{
		return SelectedOption;
	}
	
	public String getLabelName()
	{
		return LabelName;
	}

	
	public boolean validateLabelPath()
	{
		// Re-reads the field, so a typed path replaces any path chosen through Browse.
		LabelPath = txtLabelPath.getText();
		if (LabelPath == null || LabelPath.trim() == null)
		{	
			JOptionPane.showMessageDialog(null, "Label Path cannot be null. "+ "Please specify some directory", "Path error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		File dir = new File(LabelPath);
		// A relative entry is resolved against the working directory, so vol1 becomes the working
		// directory followed by vol1.
		if (dir.exists())
		{
			LabelPath = dir.getAbsolutePath();
			btOK.setEnabled(true);		
			return true;
		}
		// The message shows the directory that will be created.
		String fullpath =  dir.getAbsolutePath();
		
		int value = JOptionPane.showConfirmDialog( null, "Directory "+fullpath+" does not exist ? \n Do you want to create it ?", "Confirm", JOptionPane.YES_NO_OPTION);
		// Only Yes creates the directory; No and closing the confirm box do not.
		if (value != JOptionPane.YES_OPTION)
		{
			btOK.setEnabled(false);		
			return false;
		}
		
		boolean exception = false;
		try
		{
			// mkdir reports failure through its return value, and a SecurityException the same way.
			exception = !dir.mkdir();
			LabelPath = dir.getAbsolutePath();
		}
		catch (SecurityException se)
		{
			exception = true;
		}
		// True only when mkdir created the directory; mkdir makes a single level, so it fails when
		// the parent is missing.
		if (exception)
		{
			JOptionPane.showMessageDialog(null, "Unable to create dir : " + LabelPath, "Make dir error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	public boolean validateLabelName()
	{
		// The untrimmed text is kept as the name and only the blank check trims, so " vol1 " is
		// accepted with its spaces.
		LabelName = txtLabelName.getText();
		if (LabelName != null && !LabelName.trim().equals(""))
		{
			return true;
		}
		JOptionPane.showMessageDialog(null, "Label name cannot be left blank", "Label name error", JOptionPane.ERROR_MESSAGE);
		return false;
	}

	/**
	 * Attribute changes leave the text as it is, so the state of OK does not depend on them.
	 */
	public void changedUpdate(DocumentEvent event)
	{
	}

	/**
	 * Insertions can only enable OK and removals can only disable it, since typing cannot empty a
	 * field and deleting cannot fill one.
	 */
	public void insertUpdate(DocumentEvent event)
	{
		if (!txtLabelPath.getText().trim().equals("") && !txtLabelName.getText().trim().equals(""))
		{
			btOK.setEnabled(true);	
		}
	}
	public void removeUpdate(DocumentEvent event)
	{
		if (txtLabelPath.getText().trim().equals("") || txtLabelName.getText().trim().equals(""))
		{
			btOK.setEnabled(false);	
		}
	}

	public void keyPressed(KeyEvent event)
	{
		// Escape acts as Cancel; comparing the key char works because the Escape character and
		// VK_ESCAPE share the value 27.
		if (event.getKeyChar() == KeyEvent.VK_ESCAPE)
		{
			SelectedOption = CANCEL_OPTION;
			this.setVisible(false);
		}
	}
	public void keyTyped(KeyEvent event)
	{
	}

	public void keyReleased(KeyEvent event)
	{
	}
	
}
