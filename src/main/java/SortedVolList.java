/*
 * A table model that shows its rows through an index array: view row r reads data row indexes[r],
 * so sorting reorders indexes and never moves data. A header click picks the model column under
 * the mouse, sets descending order when Shift is held, and calls sortByColumn. That records the
 * column and runs mySort, a selection sort that compares cells with cellcompare. addRow,
 * removeRow, removeRows and clearData each rebuild indexes to keep it a permutation of the data
 * rows. lastSortedCol and ascending are static, so every instance shares them.
 */
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class SortedVolList extends VolListTableModel 
{
 	/**
 	 * -1 means no header click has sorted the table yet.
 	 */
 	static int lastSortedCol = -1;
    /**
     * Its length equals the row count, and it holds each data row index once.
     */
    int[] indexes;
    /**
     * Holds a single column, since sortByColumn clears it first; mySort reads element 0, so
     * sortByColumn must run before sort.
     */
    Vector sortingColumn = new Vector();
    static boolean ascending = true;
    public SortedVolList(Vector data,Vector cols) 
    {
         super(data,cols);
         reallocateIndexes();
    }
    /*
     * Initialize indices
     */
    public void reallocateIndexes() 
    {
        int rowCount = getRowCount();
        indexes = new int[rowCount]; 
        for (int row = 0; row < rowCount; row++) 
        {
             indexes[row] = row; 
        }              
    }
    /*
     * Assigns a listener for the header,so that a sort is performed
     * if a click is made on the header 
     */
    public void addMouseListenerToHeaderInTable(JTable tableView) 
    { 
    	final SortedVolList sorter = this; 
        final JTable tableView1 = tableView; 
        tableView1.setColumnSelectionAllowed(false); 
        MouseAdapter listMouseListener = new MouseAdapter() 
        { 
        	public void mouseClicked(MouseEvent e) 
        	{ 
        		TableColumnModel columnModel = tableView1.getColumnModel(); 
        		// Converting the x position to a view column and then to a model column keeps
        		// sorting correct after columns are dragged into a new order.
        		int viewColumn = columnModel.getColumnIndexAtX(e.getX()); 
        		int column = tableView1.convertColumnIndexToModel(viewColumn); 
        		ascending = (e.getModifiers() & InputEvent.SHIFT_MASK) == 0;
        		sorter.sortByColumn(column,ascending);
        		lastSortedCol = column; 
        		tableView1.revalidate(); 
        		tableView1.repaint(); 
        	}
         }; 
         JTableHeader th = tableView1.getTableHeader(); 
         th.addMouseListener(listMouseListener); 
    }
    //Merge Sort algorithm
    public void shuttlesort(int[] from, int[] to, int low, int high) 
    { 
        if (high - low < 2) 
        {
        	return;
        }
        int middle = (low + high) / 2; 
        shuttlesort(to, from, low, middle);
        shuttlesort(to, from, middle, high);
        int p = low; 
        int q = middle; 
        if (high - low >= 4 && compare(from[middle-1], from[middle]) <= 0) 
        {
        	for (int i = low; i < high; i++) 
        	{
        		to[i] = from[i];
        	}
        	return;
        }       
        for (int i = low; i < high; i++) 
        {
        	if (q >= high || (p < middle && compare(from[p], from[q]) <= 0))
        	{
        		to[i] = from[p++]; 
        	}
        	else
        	{
        		to[i] = from[q++];
        	}
        }              
    } 
    //Sorting all rows
    public void sort(boolean order) 
    {        
    	// The clone is the work array that mySort permutes; its result is then written back into
    	// indexes.
    	mySort(indexes.clone(), indexes, 0, indexes.length, order);      
    }
    /*
     * Sorting by column 
     */
    public void sortByColumn(int column,boolean order) 
    {
    	ascending = order;
    	sortingColumn.removeAllElements();
    	sortingColumn.addElement(new Integer(column));
    	sort(ascending);
    }
    public int compare(int row1, int row2) 
    {
    	for (int level = 0; level < sortingColumn.size(); level++) 
    	{
    		int column = ((Integer)sortingColumn.elementAt(level)).intValue();
    		int result = compareRowsByColumn(row1, row2, column);
    		if (result != 0) 
    		{
    			return ascending ? result : -result;
    		}
    	}
    	return 0;
    }
    /**
     * Reads through getValueAt, so rows are view indices; values are compared as plain strings,
     * e.g. "10" sorts before "9", null sorts before anything, and the result is reduced to -1, 0
     * or 1.
     */
    public int compareRowsByColumn(int row1, int row2, int column) 
    {    
    	TableModel data = this;
    	Object o1 = data.getValueAt(row1, column);
    	Object o2 = data.getValueAt(row2, column);
    	// If both values are null return 0
    	if (o1 == null && o2 == null) 
    	{
    		return 0; 
    	}
    	else if (o1 == null) 
    	{ // Define null less than everything.
    		return -1;
    	}
    	else if (o2 == null) 
    	{
    		return 1;
    	}
    	CellData val1 = (CellData)data.getValueAt(row1, column);
    	CellData val2 = (CellData)data.getValueAt(row2, column);
    	String s1 = val1.value;
    	String s2 = val2.value;

    	int result = s1.compareTo(s2);

    	if (result < 0)
    	{
    		return -1;
    	}
    	else if (result > 0)
    	{
    		return 1;
    	}
    	else
    	{
    		return 0;
    	}
    }
 
    /**
     * The new data row is appended at the end of indexes, e.g. [2,0,1] becomes [2,0,1,3], so it
     * shows last until the next sort.
     */
    public void addRow(Vector rowData)
    {
        super.addRow(rowData);
        int i=0;
        int rowCount = getRowCount();
        int[] temp = new int[rowCount];
        int len = indexes.length;
        for (i = 0; i < len; i++) 
        {
        	temp[i] = indexes[i];
        }
        indexes = new int[rowCount];
        temp[i] = rowCount-1;
        for (int j = 0; j < temp.length; j++) 
        {
        	indexes[j]=temp[j];
        }
    }
    public Object getValueAt(int row, int column) 
    {
         return (CellData)((Vector)getDataVector().elementAt(indexes[row])).elementAt(column);
    }
 
 
    public void setValueAt(Object aValue, int row, int column) 
    {
    	super.setValueAt(aValue, indexes[row], column);
    } 
    /**
     * Each pass finds the smallest remaining cell in the sorting column, reading data rows
     * directly through super.getValueAt, and swaps it into position c. E.g. space values 30, 10
     * and 20 in data rows 0, 1 and 2 give a = [1,2,0]; descending order copies it reversed, giving
     * indexes [0,2,1].
     */
    public void mySort(int[] a, int[] index,int p, int r,boolean order) 
    {
    int c = 0;
    int q = -1;
    int i = -1;
    CellData iMinData = null;
    CellData secondValueData;
    int swap = 0;
    // Selection sort of a by the sorting column
    for (c=0; c < a.length; c++) 
    {
    	i = c;
    	iMinData = (CellData)super.getValueAt(a[c],((Integer)sortingColumn.elementAt(0)).intValue());
    	q = c;
    	for (int x=c; x<a.length; x++) 
    	{
    		secondValueData = (CellData)super.getValueAt(a[x],((Integer)sortingColumn.elementAt(0)).intValue());
    		int res = cellcompare(iMinData,secondValueData);
 
    		if (res > 0) 
    		{
    			iMinData = secondValueData;
    			i = x;
    			swap = 1;
    		}
    	}
    	// swap a[c] and a[i], i being the location of the smallest element
    	if (swap != 0)
    	{
    		swap = 0;
    		int temp = a[i];
    		a[i] = a[c];
    		a[c] = temp;
    	} 
    }
    	// end c loop
    	// copy the result into indexes, reversed for descending order
    	if(order == true){
    		int lenArray= indexes.length;
    		for(int k=0;k<lenArray;k++){
    			this.indexes[k] = a[k];
    		}
    	}
    	else{
    		int y=0;
    		int lenArray= indexes.length;
    		for(int k=lenArray-1;k>-1;k--){
    			this.indexes[y] = a[k];
    			y++;
    		}
    	}

    }
    //Remove multiple rows from the models
    public void removeRows(int[] rows)
    {
    	int a,b;
    	int[] newindexes = indexes.clone();
    	for(a = 0;a<rows.length;a++)
    	{
    		// Each entry in rows is a view index; newindexes maps it to the data row, removed directly.
    		super.removeRow(newindexes[rows[a]]);
    		for(b = 0;b<indexes.length;b++)
    		{
    			if(newindexes[b] > newindexes[rows[a]])
    			{
    				newindexes[b]--;
    			}
    		}
    		newindexes[rows[a]] = -1;
    	}
    	indexes = new int[this.getRowCount()];
    	int i=0;
    	for(a=0;a< newindexes.length;a++)
    	{
    		if(newindexes[a]> -1)
    		{
    			indexes[i] = newindexes[a];
    			i++;
    		}
    	}
    }
    /*
     * Remove row from the model
     */
    public void removeRow(int row)
    {
    	int rowIndex = indexes[row];
    	super.removeRow(indexes[row]);
    	int rowCount = getRowCount();
    	int[] tempIndexes = indexes.clone();
    	indexes = new int[rowCount];
    	int a;
    	for(a = 0 ;a < row;a++)
    	{
    		indexes[a] = (tempIndexes[a] - (tempIndexes[a] > rowIndex ? 1 : 0));
    	}
    	for(a = row ;a < rowCount;a++)
    	{
    		indexes[a] = (tempIndexes[a+1] - (tempIndexes[a+1] > rowIndex ? 1 : 0));
    	}
    }
    /*
     * Get row index if sorted by column,else the actual row id
     */
    public int getActualRowId(int row)
    {
    	return indexes[row];
    }
    public int cellcompare(CellData s1,CellData s2)
    {
    	// Only the type of s1 chooses the comparison; type 2 values that are not whole numbers
    	// make Long.parseLong throw NumberFormatException.
    	if( s1.type ==  2)
    	{
    		long val1 = Long.parseLong(s1.value.trim());
    		long val2 = Long.parseLong(s2.value.trim());
    		if ((val1) > (val2))
    		{
    			return 1;
    		}
    		else if ((val1) < (val2))
    		{
    			return -1;
    		}
    		else
    		{
    			return 0;
    		}
    	}
    	else if( s1.type == 3)
    	{
    		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT);
    		Date date1 = null;
    		Date date2 = null;
    		try
    		{
    			date1 = df.parse(s1.value.trim());
    			date2 = df.parse(s2.value.trim());
    		}
    		catch(ParseException ex)
    		{	
    			// If either value fails to parse, the two cells count as equal.
    			return 0;
    		}
    		if(date1.before(date2))
    		{
    			return -1;
    		}
    		else if(date1.after(date2))
    		{
    			return 1;
    		}
    		else
    		{
    			return 0;
    		}
    	}
    	else
    	{
    		return(s1.value.trim().compareTo(s2.value.trim()));
    	}
    }
    //Clear table model data
    public void clearData() 
    {
    	super.clearData();
    	// Resets indexes to an empty array to match the emptied data.
    	reallocateIndexes(); 
    }
   
 
 
 
}
