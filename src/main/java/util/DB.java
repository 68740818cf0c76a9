package util;

/**
 * <p>Title: DB.java</p>
 * A data base of data objects.
 */

public class DB {

	public DataObject[] store;
	
	public DB(DataObject[] store){
		this.store = store;
	}

public DataObject[] getData(){
	return store;
}

}
