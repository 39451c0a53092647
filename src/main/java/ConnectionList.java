import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * This panel displays the current client sessions; selected clients
 * can be disconnected through a popup menu.
 */

public class ConnectionList
			extends JPanel 
			implements ActionListener,
			MouseListener ,
			TableModelListener
{
	SMSListTableModel model;
	
	Vector colNames;
	SMSTable table;

	JPopupMenu popup=null;
	JMenuItem mi=null;
	MainFrame mainframe=null;

	// Create a new ConnectionList Object
	public ConnectionList(MainFrame frmmain)
	{
		mainframe=frmmain;
		setBorder(new TitledBorder("Current sessions"));
		setLayout(new BorderLayout());
		// The model is assigned whatever ISClientIP holds; with ISClientIP off it stays empty.
		model = Singleton.getSingletonObject().getConnectionModel();
		// Create list with all values
		table = new SMSTable(model);
		// set selection mode ie single or multiple
		table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
	
	    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		JScrollPane scrollPane = new JScrollPane(table);	


		// use a null cell editor to avoid editing directly in the table
		table.setCellEditor(null);

		table.setPreferredScrollableViewportSize(new Dimension(30, 30));


		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.
						HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.
						VERTICAL_SCROLLBAR_AS_NEEDED);
		add(scrollPane);
		addAncestorListener(new SymAncestor());	
		// set a popup menu, so that clients 
		//can be disconnected by right click
		popup= new JPopupMenu();
		mi = new JMenuItem("Disconnect");
		mi.addActionListener(this);
		popup.add(mi);
		// add a mouse listener
		table.addMouseListener(this);
		// add TableModel listeners
		model.addListener(this);
	}

	public void tableChanged(TableModelEvent evt)
	{
		table.revalidate();
		table.repaint();
	}

	/**
	 * On every paint, each of the five columns gets a minimum width of one fifth of the panel. For
	 * a 500-pixel panel that is 100 each.
	 */
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Dimension d = getSize();
	 
		table.getColumn("ClientId").setMinWidth(d.width/5);
		table.getColumn("Location").setMinWidth(d.width/5);
		table.getColumn("Connected").setMinWidth(d.width/5);

		table.getColumn("Last Request At").setMinWidth(d.width/5);
		table.getColumn("Status").setMinWidth(d.width/5);

		table.getTableHeader().revalidate();
		table.getTableHeader().repaint();
	}

	/**
	 * Purpose:
	 * Collect the id, location and connect time of all selected clients
	 * @return Vector of records, or null if nothing is selected
	 */

	public synchronized Vector removeElement()
	{
		// get the no. of selected rows
		int selectedrow = table.getSelectedRowCount();
		if(selectedrow==0)
			return null;
		// get indices of selected rows
		int list[] = table.getSelectedRows();
		Vector whichclients = new Vector();
		short ref=0;
		
		for(int i=0 ; i < selectedrow ; i++)
		{
			// the client id must be numeric
			ref = Short.parseShort(((String)model.getValueAt(list[i],0)).trim());
			Vector tempconn= new Vector();
			tempconn.addElement(((String)model.getValueAt(list[i],0)).trim());
			tempconn.addElement(((String)model.getValueAt(list[i],1)).trim());
			tempconn.addElement(((String)model.getValueAt(list[i],2)).trim());
			whichclients.addElement(tempconn);
		}
	 
		return whichclients;
	}

	void ConnectionList_ancestorAdded(AncestorEvent event)
	{
	}

	class SymAncestor implements javax.swing.event.AncestorListener
	{
		public void ancestorAdded(AncestorEvent event)
		{
			Object object = event.getSource();
			if (object == ConnectionList.this)
			{
				ConnectionList_ancestorAdded(event);
			}
		}

		public void ancestorRemoved(AncestorEvent event)
		{
		}

		public void ancestorMoved(AncestorEvent event)
		{
		}
	}

	public void mouseClicked(MouseEvent mouseEvent)
	{
	}
	public void mouseEntered(MouseEvent mouseEvent)
	{
	}
	public void mouseExited(MouseEvent mouseEvent)
	{
	}
	public void mousePressed(MouseEvent mouseEvent)
	{
		mouseReleased(mouseEvent);
	}



	/**
	 * Popup triggers are checked on press and on release, since platforms mark either one. The
	 * menu is shown only over a row while something is selected.
	 */
	public void mouseReleased(MouseEvent mouseEvent)
	{
		if (mouseEvent.isPopupTrigger())
		{
			java.awt.Point pt =mouseEvent.getPoint(); 
					
			// which row
			int rows = table.rowAtPoint(pt);
			if(rows!=-1)
			{
				// no or nothing selected
				if( table.getSelectedRowCount() == 0)
					return;
				// display the popup menu
				popup.show(mouseEvent.getComponent(),pt.x,pt.y);
			}	
		}
	}
	public void actionPerformed(ActionEvent e)
	{
		if( e.getSource() == mi)
		{
			// Disconnecting is delegated to the main frame, which reads the selection back through
			// removeElement.
			mainframe.btn_DisconnectActionPerformed();	
		}
	}

}
