package util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * <p>Title: DataObject.java</p>
 * One data object: its coordinates, its number in the data set,
 * its class and cluster ids and the neighbourhood FindOutlier grows around it.
 */

public class DataObject {

	public double[] coordinates;
	
	//index of the object in the data set
	public int number;
	public int classID;
	public int clusterID;
	
	//numbers of the objects inside and outside the neighbourhood
	public ArrayList<Integer> NNList = new ArrayList<Integer>();
	public ArrayList<Integer> NoNNList = new ArrayList<Integer>();
	
	//costs by neighbourhood size
	public Hashtable<Integer, Double> clusterSize2Costs = new Hashtable<Integer, Double>();
	public Hashtable<Integer, Double> clusterCostDeviation = new Hashtable<Integer, Double>();
	public Hashtable<Integer, Double> clusterCostMin = new Hashtable<Integer, Double>();
	
	public DataObject(double[] coord, int number){
		this.coordinates = coord;
		this.number = number;
	}
	
	public DataObject(double[] coord, int number, int classID){
		this(coord, number);
		this.classID = classID;
	}
	
	public DataObject(double[] coord, int number, int classID, int clusterID){
		this(coord, number, classID);
		this.clusterID = clusterID;
	}

public double[] getCoord(){
	return coordinates;
}

public double euclideanDistance(DataObject other){
	double sum = 0;
	for(int i=0; i<coordinates.length; i++){
		double diff = coordinates[i] - other.coordinates[i];
		sum += diff*diff;
	}
	return Math.sqrt(sum);
}

public String toString(){
	return number+" "+Arrays.toString(coordinates);
}

}
