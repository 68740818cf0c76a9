/*
 * Reads whitespace-separated numeric text files into arrays of DataObject and writes such arrays
 * back out as text or ARFF files. It can also generate Laplace-distributed test data. The
 * token-based readers (readFile, readClassClusterID, readClassFile, readClusteredFile) append
 * every numeric token to the shared data vector and then consume it from the front to build
 * objects, so path and dim must be set by a constructor first. The record readers (readRetina,
 * readDigits, readPenDigits) instead collect one fixed-length record at a time. Writers create
 * files in the working directory and report a FileNotFoundException on standard error instead of
 * throwing it.
 */
package util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StreamTokenizer;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

/**
 * <p>Title: IO.java</p>
 *
 */

public class IO {

	//path to the dat file
	private String path;
	/**
	 * Parsed numeric tokens, stored as Double; the token-based readers remove each token as they
	 * copy it into an object, so tokens beyond the last whole record stay here.
	 */
	private Vector data;

	//dimensionality
	private int dim;
	
	//# of data objects
	private int numDataObjects;
	
	/**
	 * Used by the token-based readers, which need both the file path and the number of coordinates
	 * per object.
	 */
	public IO(String path, int dim){
		this.path = path;
		this.dim = dim;
		data = new Vector();
	}
	
	/**
	 * numDataObjects set here is the array capacity and object limit for readPenDigits.
	 */
	public IO(String path, int dim, int numDataObjects){
		this.path = path;
		this.dim = dim;
		this.numDataObjects = numDataObjects;
		data = new Vector();
	}
	
	/*
	 * string is the path
	 */
	public IO(String s){
		// dim stays 0, so this instance suits only readers that never divide by dim, such as
		// readRetina.
		path = s;
		data = new Vector();
	}
	
	/**
	 * data stays null here, so the token-based readers would throw a NullPointerException; this
	 * instance suits the writers and generators.
	 */
	public IO(int dim){
		this.dim = dim;		
	}
	
	public IO(){		
	}

/**
 * Writes one line per object: classID, clusterID, lof[i], then the coordinates, all
 * space-separated; lof must have at least data.length entries, matched by index.
 */
public void writeLof(DataObject[] data, double[] lof){
	try {
		File outputFile = new File("LOF_"+data.length+".txt");
		FileOutputStream fos = new FileOutputStream(outputFile);
		PrintStream ps = new PrintStream(fos);
		for(int i=0; i< data.length; i++){
			ps.print(data[i].classID+" ");
			ps.print(data[i].clusterID+" ");
			ps.print(lof[i]+" ");
			for(int j=0; j<data[i].getCoord().length; j++){
				ps.print(data[i].getCoord()[j]);
				ps.print(" ");

			}

			ps.println();
		}
		ps.close();
	}
	catch (FileNotFoundException e) {
		System.err.println("Error: " + e);
	}
}

/**
 * The attribute count comes from the first object, so d must be non-empty and every object needs
 * at least that many coordinates; with dim 3 a data row reads "1.0,2.0,3.0" with no trailing
 * comma.
 */
public void writeArff(DataObject[] d, int numCl, String distribution){
	int dim = d[0].coordinates.length;	
	try {
		File outputFile = new File(distribution+".arff");
		FileOutputStream fos = new FileOutputStream(outputFile);
		PrintStream ps = new PrintStream(fos);
		ps.println("@relation test");
		ps.println();
		for(int i=0; i<dim; i++){
			ps.println("@attribute a"+i+" real");
		}
		ps.println();
		ps.println("@data");
		for(int i=0; i< d.length; i++){		   		   		   
			for(int j=0;j<dim-1;j++)
				ps.print(d[i].getCoord()[j]+",");
			ps.println(d[i].getCoord()[dim-1]);		
		}
		ps.close();
	}
	catch (FileNotFoundException e) {
		System.err.println("Error: " + e);
	}
}

/**
 * The object count is the number of numeric tokens divided by dim, rounded down: 10 tokens with
 * dim 3 give 3 objects and leave 1 token in data. On an IOException the error is printed and
 * objects are built from whatever was read.
 */
public DataObject[] readFile(){
	System.out.println("reading file "+path);
	try {
		BufferedReader reader = new BufferedReader(new FileReader(path));
		StreamTokenizer scan = new StreamTokenizer(reader);
		scan.parseNumbers();
		scan.eolIsSignificant(false);
		// ttype holds TT_NOTHING before the first nextToken, so the loop is entered; it ends once
		// nextToken has returned TT_EOF. Non-numeric tokens are skipped.
		while (scan.ttype != StreamTokenizer.TT_EOF) {
			int type=scan.nextToken();
			if(type==StreamTokenizer.TT_NUMBER){
				double wert = scan.nval;
				Double wertObj = new Double(wert);
				data.addElement(wertObj);
			}
		}
		reader.close();
	}
	catch (IOException e) {
		System.err.println("Error: " + e);
	}
	DataObject[] store = new DataObject[data.size()/dim];
	numDataObjects = store.length;
	System.out.println(store.length+" data objects.");
	for(int i=0; i<store.length; i++){
		double[] coord = new double[dim];
		for(int j=0; j<dim; j++){
			// Taking element 0 and then removing it consumes tokens in file order.
			coord[j] = ((Double) data.elementAt(0)).doubleValue();
			data.remove(0);
		}		
		DataObject create = new DataObject(coord, i);		
		store[i] = create;
	}
	return store;
}

/**
 * Relabels cluster 1 as cluster 100 and leaves every other cluster id unchanged.
 */
public void setClusterID(DataObject[] data){
	for(int i=0; i<data.length; i++)
	  if(data[i].clusterID == 1)
		  data[i].clusterID = 100;
}

/**
 * Each record is a class id, a cluster id, then dim coordinates, so every object uses dim+2
 * tokens; the ids are truncated by intValue, so 2.7 becomes 2.
 */
public DataObject[] readClassClusterID(){

	System.out.println("reading file...");

	try {
		StreamTokenizer scan = new StreamTokenizer(
				new BufferedReader(new FileReader(path)));
		scan.parseNumbers();
		scan.eolIsSignificant(false);

		while (scan.ttype != StreamTokenizer.TT_EOF) {
			int type=scan.nextToken();

			if(type==StreamTokenizer.TT_NUMBER){
				double wert = scan.nval;
				Double wertObj = new Double(wert);
				data.addElement(wertObj);
			}
		}
	}
	catch (IOException e) {
		System.err.println("Error: " + e);
	}
	DataObject[] store = new DataObject[data.size()/(dim+2)];
	numDataObjects = store.length;
	System.out.println(store.length+" data objects.");
	for(int i=0; i<store.length; i++){
        //read the class label
		int classID = ((Double) data.elementAt(0)).intValue();
		data.remove(0);
		//read the cluster id
		int clusterID = ((Double) data.elementAt(0)).intValue();
		data.remove(0);
		
		double[] coord = new double[dim];
		for(int j=0; j<dim; j++){
			coord[j] = ((Double) data.elementAt(0)).doubleValue();
			data.remove(0);
		}
		DataObject create = new DataObject(coord, i, classID, clusterID);
		store[i] = create;
	}
	return store;
}

/**
 * Each record is a class id followed by dim coordinates (dim+1 tokens per object).
 */
public DataObject[] readClassFile(){

	System.out.println("reading file...");

	try {
		StreamTokenizer scan = new StreamTokenizer(
				new BufferedReader(new FileReader(path)));
		scan.parseNumbers();
		scan.eolIsSignificant(false);

		while (scan.ttype != StreamTokenizer.TT_EOF) {
			int type=scan.nextToken();

			if(type==StreamTokenizer.TT_NUMBER){
				double wert = scan.nval;
				Double wertObj = new Double(wert);
				data.addElement(wertObj);
			}
		}
	}
	catch (IOException e) {
		System.err.println("Error: " + e);
	}
	DataObject[] store = new DataObject[data.size()/(dim+1)];
	numDataObjects = store.length;
	System.out.println(store.length+" data objects.");
	for(int i=0; i<store.length; i++){
        //read the class label
		int classID = ((Double) data.elementAt(0)).intValue();
		data.remove(0);
		
		double[] coord = new double[dim];
		for(int j=0; j<dim; j++){
			coord[j] = ((Double) data.elementAt(0)).doubleValue();
			data.remove(0);
		}
		DataObject create = new DataObject(coord, i, classID);
		store[i] = create;
	}
	return store;
}

/**
 * Same record layout as readClassFile, but the leading value is stored as the cluster id and the
 * class id is left as the DataObject constructor sets it.
 */
public DataObject[] readClusteredFile(){
	System.out.println("reading file...");
	try {
		StreamTokenizer scan = new StreamTokenizer(
				new BufferedReader(new FileReader(path)));
		scan.parseNumbers();
		scan.eolIsSignificant(false);
		while (scan.ttype != StreamTokenizer.TT_EOF) {
			int type=scan.nextToken();
			if(type==StreamTokenizer.TT_NUMBER){
				double wert = scan.nval;
				Double wertObj = new Double(wert);
				data.addElement(wertObj);
			}			
		}

	}
	catch (IOException e) {
		System.err.println("Error: " + e);
	}
	DataObject[] store = new DataObject[data.size()/(dim+1)];
	numDataObjects = store.length;
	System.out.println(store.length+" data objects.");
	for(int i=0; i<store.length; i++){
		int clusterID = ((Double) data.elementAt(0)).intValue();
		data.remove(0);
		double[] coord = new double[dim];
		for(int j=0; j<dim; j++){
			coord[j] = ((Double) data.elementAt(0)).doubleValue();
			data.remove(0);
		}		
		DataObject create = new DataObject(coord, i);
		create.clusterID = clusterID;
		store[i] = create;
	}
	return store;
}

/**
 * Ignores dim. It reads records of exactly 513 tokens each, for at most 5000 objects, and returns
 * an array trimmed to the number of objects built.
 */
public DataObject[] readRetina(){
	System.out.println("reading file...");
	int countDim=0;
	int countObj=0;
	DataObject[] data = new DataObject[5000];
	Vector aktFeatures = new Vector();
	try {
		StreamTokenizer scan = new StreamTokenizer(
				new BufferedReader(new FileReader(path)));
		scan.parseNumbers();
		scan.eolIsSignificant(false);
		while (scan.ttype != StreamTokenizer.TT_EOF && countObj < 5000) {
			while(countDim < 513) {
				scan.nextToken();
				double wert = scan.nval;
				Double wertObj = new Double(wert);
				aktFeatures.addElement(wertObj);
				countDim++;
			}
			// If end of file is reached while filling a record, that partial record is dropped.
			if (scan.ttype == StreamTokenizer.TT_EOF) break;
			double[] coord = new double[countDim];
			for(int i=0; i<coord.length; i++)
				coord[i] = ((Double) aktFeatures.elementAt(i)).doubleValue();
			
			DataObject akt = new DataObject(coord, countObj);
			data[countObj] = akt;
			countObj++;
			aktFeatures.removeAllElements();
			countDim=0;			
		}
	}
	catch (IOException e) {
		System.err.println("Error: " + e);
	}
	return Arrays.copyOf(data, countObj);
}

/**
 * Loads labels from retinaLabels.txt in the working directory and objects via readFile, so dim
 * must be set. Each label covers 96 consecutive objects: objects 0 to 95 get labels[0] and objects
 * 96 to 191 get labels[1]. At least ceil(n/96) labels are needed for n objects.
 */
public DataObject[] readRetinaClass(){
	int imageSize = 96;
    int[] labels = readClassLabels("retinaLabels.txt");	
    DataObject[] uData = readFile();
    int counter=0;
    int labelIndex=0;
    for(int i=0; i<uData.length; i++){
    	uData[i].classID = labels[labelIndex];
    	counter++;
    	if(counter > imageSize-1){
    		labelIndex++;
    		counter=0;
    	}
    }
    
    System.out.println(uData.length+" data objects");
    printData(uData);
    return uData;
}

/**
 * Each numeric token is truncated toward zero by the cast, so 3.9 becomes 3 and -1.5 becomes -1;
 * non-numeric tokens are skipped.
 */
private int[] readClassLabels(String lpath){
	System.out.println("reading class labels...");
	Vector ldata = new Vector();
	try {
		StreamTokenizer scan = new StreamTokenizer(
				new BufferedReader(new FileReader(lpath)));
		scan.parseNumbers();
		scan.eolIsSignificant(false);
		while (scan.ttype != StreamTokenizer.TT_EOF) {
			int type=scan.nextToken();
			if(type==StreamTokenizer.TT_NUMBER){
				int l = (int) scan.nval;
				Integer lObj = new Integer(l);
				ldata.addElement(lObj);
			}			
		}
	}
	catch (IOException e) {
		System.err.println("Error: " + e);
	}
	int[] labels = new int[ldata.size()];
	System.out.println(labels.length+ " labels read.");
	for(int i=0;i<labels.length; i++)
		labels[i] = ((Integer) ldata.elementAt(i)).intValue();
	return labels;
}

/**
 * Reads at most 1000 objects of dim tokens each. Labels come from labels.txt and are shifted up by
 * one, so label 0 becomes class 1. labels must have an entry for every object read.
 */
public DataObject[] readDigits(){
	int[] labels = readClassLabels("labels.txt");
	int numObj = 1000;
	System.out.println("numObj "+numObj);
	System.out.println("reading file...");
	int countDim=0;
	int countObj=0;
	DataObject[] data = new DataObject[numObj];
	Vector aktFeatures = new Vector();
	try {
		StreamTokenizer scan = new StreamTokenizer(
				new BufferedReader(new FileReader(path)));
		scan.parseNumbers();
		scan.eolIsSignificant(false);
		while (scan.ttype != StreamTokenizer.TT_EOF && countObj < numObj) {
			while(countDim < dim) {
				scan.nextToken();
				double wert = scan.nval;
				Double wertObj = new Double(wert);
				aktFeatures.addElement(wertObj);
				countDim++;
			}
			if (scan.ttype == StreamTokenizer.TT_EOF) break;
			double[] coord = new double[countDim];
			for(int i=0; i<coord.length; i++)
				coord[i] = ((Double) aktFeatures.elementAt(i)).doubleValue();
			
			DataObject akt = new DataObject(coord, countObj, (labels[countObj])+1);
			data[countObj] = akt;
			countObj++;
			aktFeatures.removeAllElements();
			countDim=0;			
		}
	}
	catch (IOException e) {
		System.err.println("Error: " + e);
	}
	return Arrays.copyOf(data, countObj);
}

/**
 * Each record is a label followed by dim coordinates, and the class id is label+1. With
 * numDataObjects left at 0 (any constructor except the three-argument one), the loop never runs
 * and an empty array is returned.
 */
public DataObject[] readPenDigits(){
	System.out.println("reading file...");
	int countDim=0;
	int countObj=0;
	DataObject[] data = new DataObject[numDataObjects];
	Vector aktFeatures = new Vector();
	try {
		StreamTokenizer scan = new StreamTokenizer(
				new BufferedReader(new FileReader(path)));
		scan.parseNumbers();
		scan.eolIsSignificant(false);
		while (scan.ttype != StreamTokenizer.TT_EOF && countObj < numDataObjects) {
			while(countDim < dim+1) {
				scan.nextToken();
				double wert = scan.nval;
				Double wertObj = new Double(wert);
				aktFeatures.addElement(wertObj);
				countDim++;
			}
			if (scan.ttype == StreamTokenizer.TT_EOF) break;
			int label=((Double) aktFeatures.elementAt(0)).intValue();
			double[] coord = new double[dim];
			for(int i=0; i<coord.length; i++)
				coord[i] = ((Double) aktFeatures.elementAt(i+1)).doubleValue();
			
			DataObject akt = new DataObject(coord, countObj, (label+1));
			data[countObj] = akt;
			countObj++;
			aktFeatures.removeAllElements();
			countDim=0;			
		}
	}
	catch (IOException e) {
		System.err.println("Error: " + e);
	}
	return Arrays.copyOf(data, countObj);
}

/**
 * Writes size rows, each the coordinates of an object chosen at random with replacement, to
 * path_size.txt. The Random is unseeded, so the output differs between runs.
 */
public void createSampleDat(DB db, int size){
	try {
		File outputFile = new File(path+"_"+size+".txt");
		FileOutputStream fos = new FileOutputStream(outputFile);
		PrintStream ps = new PrintStream(fos);
		Random r = new Random();
	    DataObject[] data = db.getData();
		for(int i=0; i<size; i++){
			int index = r.nextInt(db.store.length);
			for(int j=0; j<data[index].getCoord().length; j++){
	  		   ps.print(data[index].getCoord()[j]+" ");
	        }
            ps.println();
		}		
	}
	catch (FileNotFoundException e) {
		System.err.println("Error: " + e);
	}
}

/**
 * The fixed seed 10 makes the same db length and size yield the same indices on every call. Draws
 * are with replacement, and the array holds references to the objects in db.store.
 */
public DataObject[] sample(DB db, int size){
	DataObject[] sample = new DataObject[size];
	Random r = new Random(10);
	for(int i=0; i<size; i++){
		int index = r.nextInt(db.store.length);
		sample[i] = db.store[index];
	}
	return sample;
}

/**
 * Each coordinate is an independent Laplace draw; the objects are only written through printData
 * to NEWDATA_<size>.txt and are not returned.
 */
public void createLaplaceData(int size, int dim, double location, double scale){
	Random r = new Random();
	DataObject[] obj = new DataObject[size];
	for(int i=0; i<size; i++){
		double[] coord = new double[dim];
		for(int j=0; j<dim; j++){
			coord[j] = nextLaplacian(location,scale, r);
		}
		DataObject object = new DataObject(coord, i);
		obj[i] = object;
	}
	printData(obj);
}

/**
 * The seed 1 makes the output reproducible. The size Laplace points get class 0 and are rescaled
 * per dimension into [0,1]; noiseSize uniform points of class 1 are then appended after them, and
 * everything is written via printData.
 */
public void createLaplaceDataNoise(int size, int noiseSize, int dim, double location, double scale){
	Random r = new Random(1);
	DataObject[] obj = new DataObject[size];
	double[] min = new double[dim];
	for(int i=0; i<dim; i++)
		min[i] = Double.MAX_VALUE;
	double[] max = new double[dim];
	for(int i=0; i<dim; i++)
		max[i] = - Double.MAX_VALUE;
	for(int i=0; i<size; i++){
		double[] coord = new double[dim];
		for(int j=0; j<dim; j++){
			coord[j] = nextLaplacian(location,scale, r);
			if(coord[j] < min[j])
				min[j] = coord[j];
			if(coord[j] > max[j])
				max[j] = coord[j];
		}
		DataObject object = new DataObject(coord, i);
		object.classID = 0;
		obj[i] = object;
	}
	
	// scaleData changes the objects of obj in place and returns the same array.
	DataObject[] objNew = scaleData(obj,5);
	
	DataObject[] res = new DataObject[size+noiseSize];
	for(int i=0;i<res.length;i++){
		if(i<size)
			res[i] = objNew[i]; 
		else{
			double[] coord = new double[dim];
			for(int j=0; j<dim; j++){
			double rd = r.nextDouble();
				// Raises values below 0.001, so noise coordinates lie in [0.001, 1).
				if(rd<0.001)
					rd=0.001;
			coord[j]=rd;
			}
			DataObject object = new DataObject(coord, i);
			object.classID = 1;
			res[i] = object;
		}
	}
	printData(res);
}

/**
 * Needs dim of at least 2. Coordinates are drawn in index order, so coord[0] already exists when
 * coord[1] is checked; whenever coord[1] exceeds 50, the excess is added to coord[0]. For example,
 * coord[1]=53 adds 3 to coord[0].
 */
public void rotatedLaplacian(int size, int dim, double location, double scale){
	double[] rotVector = new double[dim];
	Random r = new Random();
	DataObject[] obj = new DataObject[size];

	rotVector[0] = 0.5;
	rotVector[1] = 0.1;


	for(int i=0; i<size; i++){
		double[] coord = new double[dim];
		for(int j=0; j<dim; j++){
			coord[j] = nextLaplacian(location, scale, r);
			if(j==1){
				if(coord[j] > 50){
					if(coord[j] > 50)
						coord[0] += coord[j] - 50;
					else coord[0] -= 50 - coord[j];					
				}
			}
		}
		DataObject object = new DataObject(coord, i);
		obj[i] = object;
	}
	printData(obj);
}

/**
 * Writes classID, clusterID and the coordinates of each object, one per line, to RESULT_<n>.txt.
 */
public void printResult(DataObject[] data){
	try {
		File outputFile = new File("RESULT_"+data.length+".txt");
		FileOutputStream fos = new FileOutputStream(outputFile);
		PrintStream ps = new PrintStream(fos);
		for(int i=0; i< data.length; i++){
			ps.print(data[i].classID+" ");
			ps.print(data[i].clusterID+" ");
			for(int j=0; j<data[i].getCoord().length; j++){
				ps.print(data[i].getCoord()[j]);
				ps.print(" ");

			}

			ps.println();
		}
	}
	catch (FileNotFoundException e) {
		System.err.println("Error: " + e);
	}
}

/**
 * Writes only the coordinates of objects whose clusterID equals id, one per line, to
 * CLUSTER<id>.txt.
 */
public void printClusters(DataObject[] data, int id){
	try {
		File outputFile = new File("CLUSTER"+id+".txt");
		FileOutputStream fos = new FileOutputStream(outputFile);
		PrintStream ps = new PrintStream(fos);
		for(int i=0; i< data.length; i++){
			if(data[i].clusterID == id){
			  for(int j=0; j<data[i].getCoord().length; j++){
				ps.print(data[i].getCoord()[j]);
				ps.print(" ");

			}
			  ps.println();
			}
		}
	}
	catch (FileNotFoundException e) {
		System.err.println("Error: " + e);
	}
}

/**
 * Writes coordinates only. The file name depends only on the array length, so a later call with an
 * array of the same length replaces the earlier file.
 */
public void printData(DataObject[] data){
	try {
		File outputFile = new File("NEWDATA_"+data.length+".txt");
		FileOutputStream fos = new FileOutputStream(outputFile);
		PrintStream ps = new PrintStream(fos);
		for(int i=0; i< data.length; i++){
			for(int j=0; j<data[i].getCoord().length; j++){
				ps.print(data[i].getCoord()[j]);
				ps.print(" ");
			}
			ps.println();
		}
		ps.close();
	}
	catch (FileNotFoundException e) {
		System.err.println("Error: " + e);
	}
}

//draws a Laplace distributed value by inverse transform sampling
public static double nextLaplacian(double location, double scale, Random r){
	double y = r.nextDouble();
	// Values of y below 0.5 give log(2y) ≤ 0 and so results at or below location; the rest give
	// results above it. With location 0, scale 1 and y=0.25, the result is log(0.5) ≈ -0.693.
	if (y < 0.5)
		return location + scale * Math.log(2*y);
	else
		return location - scale * Math.log(2 - 2 * y);
}

/**
 * For each dimension, the minimum is moved to 0 (adding |min| when min is negative equals
 * subtracting min), then every value is divided by the new maximum, mapping the dimension onto
 * [0,1]. For example, -2, 0, 2 become 0, 2, 4 and then 0, 0.5, 1. The objects are changed in
 * place.
 */
private DataObject[] scaleData(DataObject[] d, int range){
	
		for(int i=0;i<d[0].coordinates.length;i++){
		
			//get the minimal value
	        double min = Double.MAX_VALUE;
	        for(int j=0;j<d.length;j++)
	        	if(d[j].coordinates[i]<min){
	        		min=d[j].coordinates[i];
	        	}
	        
	        for(int j=0;j<d.length;j++){
	        	if(min<0)
	        		d[j].coordinates[i]+=Math.abs(min);
	        	else
	        		d[j].coordinates[i]-=min;
	        }
			
			//get the maximal value
	        double max = 0;
	        for(int j=0;j<d.length;j++)
	        	if(d[j].coordinates[i] > max)
	        	   max=d[j].coordinates[i];
	      
	        //scale the data
	        for(int j=0;j<d.length;j++)
	        	d[j].coordinates[i] = d[j].coordinates[i]/max; 
		} 

	return d;
}
	    
}
