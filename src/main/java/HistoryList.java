import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * This class represents a panel which holds the connection history list
 */

public class HistoryList
		extends JPanel 
		implements TableModelListener

{
	SMSListTableModel model;
	Vector colNames;
	SMSTable table;

	// Create a new HistoryList Object
	public HistoryList()
	{
	  
		setBorder(new TitledBorder("Connection History"));
		setLayout(new BorderLayout());
		// As in ConnectionList, the model is assigned whatever ISClientIP holds.
		model = Singleton.getSingletonObject().getHistoryModel();
		model.addListener(this);
		// Create list with all values
		table = new SMSTable(model);
		// set selection mode ie single or multiple
		table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setPreferredScrollableViewportSize(new Dimension(30, 30));
		JScrollPane scrollPane = new JScrollPane(table);
		add(scrollPane);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.
						HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.
						VERTICAL_SCROLLBAR_AS_NEEDED);
	}

	public void tableChanged(TableModelEvent evt)
	{
		table.revalidate();
		table.repaint();
	}
	/**
	 * Spreads the five history columns evenly. Each column's minimum width is one fifth of the
	 * panel width, recomputed on every paint.
	 */
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Dimension d = getSize();
	 
		table.getColumn("ClientId").setMinWidth(d.width/5);
		table.getColumn("Location").setMinWidth(d.width/5);
		table.getColumn("Connected").setMinWidth(d.width/5);

		table.getColumn("Disconnected").setMinWidth(d.width/5);
		table.getColumn("DisconnectType").setMinWidth(d.width/5);

		table.getTableHeader().revalidate();
		table.getTableHeader().repaint();
	}

}
