/*
 * Holds one eagerly built, sorted label table with six columns whose cells are CellData values
 * tagged by type: 1 for text, 2 for numbers, 3 for dates. SortedVolList.cellcompare uses the tag
 * to choose the comparison. Each added row is appended, and once a header click has recorded a
 * sort column the whole table is re-sorted by it.
 */
import java.awt.Color;
import java.util.Vector;

public final class SingletonLabelList 
{
    private static SingletonLabelList SingletonLabelListObj = new SingletonLabelList();
    private SortedVolList  LabelModel;
 
    private SingletonLabelList() // private constructor 
    {
        init();
    }
    //Initialize required data structures
    private void init()
    {
    	Vector vec1 = new Vector();
        vec1.addElement("Label");
        vec1.addElement("Location");
        vec1.addElement("Space Used");
        vec1.addElement("Created on");
        vec1.addElement("Last accessed on");
        vec1.addElement("Status");
        // On the first call LabelModel is still null, so nothing happens; on reInitializeModel the
        // old model's rows are cleared before a new empty model replaces it, so getLabelModel must
        // be called again to reach the new one.
        clearModelData();
        LabelModel=new SortedVolList(new Vector(),vec1);
    }
    //Get Label List Object
    public static SingletonLabelList GetSingletonLabelListObject()
    {
    	return SingletonLabelListObj;
    }
    public SortedVolList getLabelModel() 
    {
        return(LabelModel);
    }
    
    public void reInitializeModel()
    {
    	init();
    }
    
    public synchronized void addElementToLabelModel(String label, String location, String spaceUsed, String createdOn, String lastAccessedOn, String status) 
    {
    	Vector vec = new Vector();
    	vec.addElement(new CellData(label.trim(), Color.white, 1));
		vec.addElement(new CellData(location.trim(), Color.white, 1));
		// Type 2 is parsed as a long when sorting, so spaceUsed must be plain digits; type 3 cells
		// must match the MEDIUM date, SHORT time pattern or they compare as equal.
		vec.addElement(new CellData(spaceUsed.trim(), Color.white, 2));
		vec.addElement(new CellData(createdOn.trim(), Color.white, 3));
		vec.addElement(new CellData(lastAccessedOn.trim(), Color.white, 3));
		vec.addElement(new CellData(status.trim(), Color.white, 1));
		insertRowData(vec);        
        if(LabelModel != null && SortedVolList.lastSortedCol!=-1)
        {
        	LabelModel.sortByColumn(SortedVolList.lastSortedCol,SortedVolList.ascending);
        }
    }
    /**
     * Insert rowData to model
     */
    public void insertRowData(Vector rowData)
    {
    	LabelModel.addRow(rowData);
    }
    /*
     * Remove the specified row from the model
     */
    public void removeRow(int rowIndex) 
    {
    	LabelModel.removeRow(rowIndex);
    }
    /*
     * Insert the row at specific point in the model
     */
    public void insertRowData(Vector rowData,int index)
    {
    	LabelModel.insertRow(index,rowData);
    }
    
    /**
     * Clears all data from the label table
     */
    public void clearModelData()
    {
    	if(LabelModel!=null)
    	{
    		LabelModel.clearData();
    	}
    }
}
