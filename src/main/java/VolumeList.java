/*
 * Shows the volume label list in a six-column table inside a titled panel and turns right-clicks
 * into label commands. The constructor attaches the shared model from SingletonLabelList to the
 * table. It then registers this panel as mouse listener on the table and as listener on the model,
 * so every model change and every repaint re-runs resetColSize. A popup trigger records the row
 * under the pointer in rowIdSelected, and actionPerformed later reads that row's cells and passes
 * them to MainFrame. addElement appends a row, then re-sorts it into place when a sort column is
 * active.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class VolumeList extends JPanel implements ActionListener , MouseListener,  TableModelListener {
	Vector			colNames;
	ColorTable		table = null;
	Vector			cols = null;
	SortedVolList	dataModel = null;
	JPopupMenu		popup = null;
	JPopupMenu		popupadd = null;
	JMenuItem		mi_Properties=null;
	JMenuItem		mi_Remove = null;
	JMenuItem		mi_Add = null;	
	JMenuItem		mi_Refresh = null;	
	MainFrame		mainframe=null;
	/**
	 * Row under the pointer at the last popup trigger, or -1 for empty space; actionPerformed
	 * indexes the model with it.
	 */
	int				rowIdSelected = -1;

	public VolumeList(MainFrame mainframe) {
		this.mainframe = mainframe;
		setBorder(new TitledBorder("Volume View Monitor"));
		setLayout( new BorderLayout());

		// The model is fetched from SingletonLabelList rather than built here, so the rows shown
		// are whatever that shared model holds.
		dataModel = SingletonLabelList.GetSingletonLabelListObject().getLabelModel();
		
		table = new ColorTable(dataModel,this);
		
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		dataModel.addMouseListenerToHeaderInTable(table);
		
		// A tiny preferred viewport leaves the scroll pane's size to the BorderLayout center.
		table.setPreferredScrollableViewportSize(new Dimension(30, 30));
		JScrollPane sp = new JScrollPane(table);
		this.add( sp );
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		// Renderers are registered per column class, so if columns share a class a later call
		// replaces an earlier one; every class used by columns 0 to 5 ends up with a
		// ColorTableCellRenderer.
		table.setDefaultRenderer( table.getColumnClass( 0 ),new ColorTableCellRenderer() );
		table.setDefaultRenderer( table.getColumnClass( 1 ),new ColorTableCellRenderer() );
		table.setDefaultRenderer( table.getColumnClass( 2 ),new ColorTableCellRenderer() );
		table.setDefaultRenderer( table.getColumnClass( 3 ),new ColorTableCellRenderer() );
		table.setDefaultRenderer( table.getColumnClass( 4 ),new ColorTableCellRenderer() );
		table.setDefaultRenderer( table.getColumnClass( 5 ),new ColorTableCellRenderer() );


		SymVetoableChange aSymVetoableChange = new SymVetoableChange();
		this.addVetoableChangeListener(aSymVetoableChange);

		popup = new JPopupMenu();
		popupadd = new JPopupMenu();
		mi_Properties = new JMenuItem("Set Properties");
		mi_Remove = new JMenuItem("Remove Label");
		mi_Add = new JMenuItem("Add a Label");
		mi_Refresh = new JMenuItem("Refresh Label List");
		mi_Properties.addActionListener(this);
		mi_Remove.addActionListener(this);
		mi_Add.addActionListener(this);
		mi_Refresh.addActionListener(this);
		popupadd.add(mi_Add);
		popup.add(mi_Add);
		popup.add(mi_Remove);
		popup.add(mi_Properties);
		popup.add(mi_Refresh);
		table.addMouseListener(this);
		// Registered after the table and columns exist, so tableChanged can always find the
		// columns it resizes.
		dataModel.addTableModelListener(this);
	}
 
	public void tableChanged(TableModelEvent e) {
		resetColSize();
	}		
			
	/**
	 * Sets the minimum width of each of the six named columns to a sixth of this panel's current
	 * width, e.g. 600 pixels gives 100 each; before layout the width is 0 and so are the minimums.
	 * getColumn throws IllegalArgumentException if a header name is absent.
	 */
	public void resetColSize() {
		Dimension dimension = this.getSize();
		table.getColumn("Label").setMinWidth(dimension.width / 6);
		table.getColumn("Location").setMinWidth(dimension.width / 6);
		table.getColumn("Space Used").setMinWidth(dimension.width / 6);
		table.getColumn("Created on").setMinWidth(dimension.width / 6);
		table.getColumn("Last accessed on").setMinWidth(dimension.width / 6);
		table.getColumn("Status").setMinWidth(dimension.width / 6);

		// Force the header to pick up the new column sizes
		table.getTableHeader().revalidate();
		table.getTableHeader().repaint();
	}

	public void insertRowData(Vector vec) {
		dataModel.addRow(vec);
	}

	public void removeRow(int row) {
		dataModel.removeRow(row);
	}
	
	public void insertRowData(Vector vec,int rowAt) {
		dataModel.insertRow(rowAt,vec);
	}

	public int getSelectedRow() {
		return table.getSelectedRow();
	}

	/**
	 * Builds one row of six trimmed CellData cells with a white background in column order; a null
	 * argument throws NullPointerException from trim before any row is added.
	 */
	public synchronized void addElement(String label,String location,String spaceused,String createdon,String lastaccessedon,String status) {
		Vector vec1 = new Vector();
		vec1.addElement(new CellData(label.trim(),Color.white,1));
		vec1.addElement(new CellData(location.trim(),Color.white,1));
		vec1.addElement(new CellData(spaceused.trim(),Color.white,2));
		vec1.addElement(new CellData(createdon.trim(),Color.white,3));
		vec1.addElement(new CellData(lastaccessedon.trim(),Color.white,3));
		vec1.addElement(new CellData(status.trim(),Color.white,1));

		insertRowData(vec1);
		if (dataModel != null) {
			// lastSortedCol of -1 means no sort is active; otherwise the new row, appended at the
			// end, is moved into place by re-sorting with the last column and direction.
			if (dataModel.lastSortedCol != -1) {
				dataModel.sortByColumn(dataModel.lastSortedCol,dataModel.ascending);
			}
		}
		table.revalidate();
		table.repaint();
	}

	public void clearModelData() {
		dataModel.clearData();
	}
	
    //////////////////////////////////////////////////////////////////////////////
    //Redefined paintComponent so that every repaint also calls resetColSize
    //////////////////////////////////////////////////////////////////////////////
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        resetColSize();
    }

	class SymVetoableChange implements VetoableChangeListener {
		public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
			// Only changes fired by this panel reach the handler, whose empty body vetoes nothing.
			if (evt.getSource() == VolumeList.this)
				VolumeList_vetoableChange(evt);
		}
	}

	void VolumeList_vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
	}
	public void mouseClicked(MouseEvent event) {
	}
	
	public void mouseEntered(MouseEvent event) {
	}
	
	public void mouseExited(MouseEvent event) {
	}	
	
	public void mousePressed(MouseEvent event) {
		mouseReleased(event);
	}
	
	/**
	 * The press and the release are both checked for the popup trigger, since platforms mark
	 * either one.
	 */
	public void mouseReleased(MouseEvent event) {
		if (event.isPopupTrigger()) {
			Point p = event.getPoint();
			// The row under the pointer, not the selected row, is what the menu actions will use.
			rowIdSelected = table.rowAtPoint(p);
				if(rowIdSelected != -1) {
					// A row was hit but the table has no selection, so no menu is shown.
					if(table.getSelectedRowCount() == 0) return;
					// While the server runs, Properties and Remove stay visible but disabled.
					if (mainframe.serverRunning) {
						mi_Properties.setVisible(true);
						mi_Remove.setVisible(true);
						mi_Properties.setEnabled(false);
						mi_Remove.setEnabled(false);
					} else {
						mi_Properties.setVisible(true);
						mi_Remove.setVisible(true);
						mi_Properties.setEnabled(true);
						mi_Remove.setEnabled(true);
					}
					popup.show(event.getComponent(),p.x,p.y);
			}
			else if (rowIdSelected == -1) {
				// Over empty space the menu shows only the Add and Refresh items.
				mi_Properties.setVisible(false);
				mi_Remove.setVisible(false);
				popup.show(event.getComponent(),p.x,p.y);
			}
		}
	}

	public void actionPerformed(ActionEvent event) {
		Object src = event.getSource();
		String labelToProperties = null;
		if ( src == mi_Properties ) {
			// Column 0 holds the label and column 1 the value passed as volId, both read from the
			// row saved when the popup opened.
			labelToProperties = ((CellData)table.getModel().getValueAt(rowIdSelected,0)).value;
			String volId = ((CellData)table.getModel().getValueAt(rowIdSelected,1)).value;
			mainframe.setPropertiesForLabel(labelToProperties,rowIdSelected,volId);
		} else if ( src == mi_Remove ) {
			labelToProperties = ((CellData)table.getModel().getValueAt(rowIdSelected,0)).value;
			mainframe.removeLabel(labelToProperties,rowIdSelected);
		} else if ( src == mi_Add) {
			mainframe.addLabel();
		} else if ( src == mi_Refresh) {
			mainframe.refreshLabelList();
		}
	}

	/**
	 * This is the method to change the background color of every cell in a row.
	 */
	public void changeRowColor(Color col, int rwId){

		// The cast needs the table model to be a DefaultTableModel. Only the color fields change
		// and no event is fired or repaint requested, so the new color shows on the next repaint;
		// an out-of-range rwId throws from elementAt.
		Vector rowData = (Vector) ((DefaultTableModel)table.getModel()).getDataVector().elementAt(rwId);
		for(int i = 0; i < rowData.size(); i++)
						((CellData) rowData.elementAt(i)).color = col;
				
	}
}
