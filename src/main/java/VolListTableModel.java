/*
 * A DefaultTableModel whose cells are CellData objects and are reported as never editable. Most
 * methods pass straight to DefaultTableModel. The column names are kept so clearData can drop
 * every row and keep the headers. It registers itself as its own listener, and the handler does
 * nothing.
 */
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class VolListTableModel extends DefaultTableModel implements TableModelListener
{
	private Vector data = null;
	private Vector cols = null;
	public VolListTableModel(Vector data, Vector cols)
    {
		super(data,cols);
		this.data = data;
		this.cols = cols;
 		addTableModelListener(this);
    }
	
    public int getColumnCount()
    {
    	return super.getColumnCount();
    } 
    public int getRowCount()
    {
    	return super.getRowCount();	
    }
    public Object getValueAt(int row,int col)
    {
         // The cast throws ClassCastException for a cell that is not CellData; null passes
         // through.
         return (CellData)super.getValueAt(row,col);
    }
 
    public String getColumnName(int col)
    {
    	return super.getColumnName(col);
	}
      public Class getColumnClass(int col)
    {
    	     return super.getColumnClass(col);
    }
    public boolean isCellEditable(int row,int col)
    {
    	return false;
    }
    public void setValueAt(Object obj, int row, int col) 
    {
    	super.setValueAt((CellData)obj, row, col);
    }
    public void addRow(Vector rowData)
    {
        super.addRow(rowData);
    }		
    public void tableChanged(TableModelEvent changeEvent)
    {
    	
    }
    public void removeRow(int row)
    {
    	super.removeRow(row);  	
    }  
    public Vector getDataVector()
    {
    	return(super.getDataVector());
    }
    public void setDataVector(Vector newData,Vector newColumnNames)
    {
    	super.setDataVector(newData,newColumnNames);
    	// Saving the new names lets a later clearData keep them.
    	cols = newColumnNames;
    }
    public void clearData()
    {
    	super.setDataVector(new Vector(),cols);
    }
}
