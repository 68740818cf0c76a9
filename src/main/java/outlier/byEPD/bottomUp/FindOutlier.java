/*
 * Ranks each object of a point set into outlier orders by growing its neighbourhood from its
 * minKNN nearest neighbours to the whole set and recording a coding cost at each neighbourhood
 * size. The constructors read the data and call getAllNN. getAllNN splits each object's candidates
 * into NNList and NoNNList, then repeatedly runs doICA_EPD on the current NNList and moves the
 * stepSize cheapest NoNNList objects, chosen through whiten and getClusterCost, into NNList. Each
 * object yields one cost value; these values are clustered with XMeansDetailed, and clusters with
 * higher centres get lower order numbers. State passes between the methods through instance fields
 * such as ica, epd, stepSize and nnCoordinates, so the calls depend on this order.
 */
package outlier.byEPD.bottomUp;

import Jama.Matrix;

import algorithms.EPD;
import algorithms.ICA;
import algorithms.XMeansDetailed;

import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import util.DataObject;
import util.IO;

import weka.core.FastVector;
import weka.core.Instances;

/**
 * Das zu untersuchende NN darf danach NICHT verkleinert werden
 * 
 * 
 * Ein Cluster kann aus weniger als d Objekten bestehen
 */

public class FindOutlier
{
	
	String clustername = "4Clu";
	String filePath = clustername+".data";
	public int dim = 2;
	/**
	 * One ICA and one EPD instance are shared by every object and are reset at the start of each
	 * object in getAllNN.
	 */
	ICA ica = new ICA(dim); // fixed objects
	EPD epd = new EPD(dim); // fixed objects
	public int minKNN = 20; // minimum
	public int version = 2;

	public final int STEP_SIZE = 1;
	public int stepSize = STEP_SIZE;
	public int numberObjects;
	public DataObject[] data;
	String extension;
	
	
	public FindOutlier()
	{
		IO io = new IO(filePath,dim);
		data = io.readFile();
		// The suffix marks every output file with minKNN and version, e.g. ".1ss.20NN.v2" for the
		// defaults.
		extension = ".1ss." + minKNN + "NN.v" +version;
		getAllNN();
  	}
	
	
	public FindOutlier(int minKNN, String pathToFile)
	{
		this.minKNN = minKNN;
		filePath = pathToFile;
		IO io = new IO(filePath,dim);
		data = io.readFile();
		extension = ".1ss." + minKNN + "NN.v" +version;
		getAllNN();
	}
	
	public void getAllNN()
	{
		double[] outlierCost = new double[stepSize];
		int[] costObjects = new int[stepSize];
		long startTime = System.currentTimeMillis();
		
		numberObjects = data.length;
		initializeDataObjects();
		int intervalNo = 10;
		stepSizelimit = new double[intervalNo];
		exp = new int[intervalNo];
		for(int i=0; i<intervalNo; i++)
		{
			// Integer division: with 1000 objects the limits are 100, 200, … 1000, and with 105
			// objects they are 10, 20, … 100.
			stepSizelimit[i] = (i+1)*(numberObjects/intervalNo);
			// Truncated powers of e: exp[0] is 8103 (e^9), exp[7] is 7, exp[8] is 2 and exp[9] is
			// 1. Larger steps therefore go with smaller remaining counts.
			exp[i] = (int)Math.exp(intervalNo-(i+1));
		}
		
		FastVector vec = new FastVector();
				
		try
		{
			int j = 0;
			for (DataObject currentObject : data)
			{
				// Output
				System.out.println("Object "+currentObject);
				
			    stepSize = STEP_SIZE; // reset
			    epd.reset();
			    ica.reset();
				int noNNSize;
				// Each pass moves stepSize objects from NoNNList into NNList, so the loop ends
				// when the neighbourhood holds every object.
				while((noNNSize=currentObject.NoNNList.size())>0)
				{
					updateStepSize(noNNSize);
					ArrayList<Integer> NNList = currentObject.NNList;
					ArrayList<Integer> NoNNList = currentObject.NoNNList;
					int NNSize = NNList.size();
					
					nnCoordinates = new double[NNSize][];
		    		int index=0;
		    		for (Integer neighbors : NNList)
					{
		    			// DataObject.number is used as an index into data, so each object's number
		    			// must equal its array position.
		    			nnCoordinates[index++]= data[neighbors].coordinates;
					}
		    		
		    		
					/*********************
					 *      doICA_EPD  	*
					 ********************/
					doICA_EPD();
					outlierCost = new double[stepSize]; // reset nach Verwendung!!
					costObjects = new int[stepSize]; // reset nach Verwendung!!
					
					
					/* Hashtable clusterSize2Costs speichert für 
					 * jede Clustergröße die Kosten
					 */
					double nodeCostPerEPDWeightened = epd.codingCost0;
					// codingCost0 is the cost of the first NNList entry, which initialisation
					// leaves as the closest candidate. Normally that is the object itself, at
					// distance zero.
					currentObject.clusterSize2Costs.put(NNSize, nodeCostPerEPDWeightened);
					/* Hashtable clusterCostDeviation speichert für 
					 * jede Clustergröße die Kosten
					 * minus die minimale Kosten
					 */
					
					currentObject.clusterCostDeviation.put(NNSize, 
							nodeCostPerEPDWeightened-epd.codingCostMin);
					currentObject.clusterCostMin.put(NNSize, epd.codingCostMin);	
					
					/* calc min. increased outlierCost */
					for (j = 0; j < noNNSize; j++)
					{
						// Each candidate is whitened with the ICA fitted to the current
						// neighbourhood, so all candidates are costed in the same space. The
						// stepSize cheapest are kept in costObjects as positions within NoNNList.
						getClusterCost(outlierCost, costObjects, j,
								epd.cost(whiten(data[NoNNList.get(j)].coordinates, ica)) + ica.wscCost);
					}
					
					/* move the selected objects from NoNNList to NNList;
					 * remaining indices are shifted down after each removal
					*/
					
					j=0;
					for (int i : costObjects) 
					{
						currentObject.NNList.add(NoNNList.get(i));
						// i is an int, so this removes by position. Example: costObjects {1,3}
						// removes position 1, which turns the pending 3 into 2, and that entry is
						// the original third element.
						currentObject.NoNNList.remove(i);
						for (int k=j++; k < costObjects.length; k++) 
						{
							if(costObjects[k]>i)
								costObjects[k]--;
						}
					}
				}
			} // FOR ALL DATA
			
			
			BufferedWriter out = new BufferedWriter(new FileWriter(filePath+extension+".clusterCosts.txt"));
			BufferedWriter out5 = 
				new BufferedWriter(new FileWriter(filePath+extension+".clusterFactor.txt"));
			BufferedWriter out6 = 
				new BufferedWriter(new FileWriter(filePath+extension+".clusterFactor.arff"));
			
			out6.append("@relation clusterFaktor"+"\r\n"+"@attribute a numeric"+"\r\n"+"@data"+"\r\n");
			// The sizes are taken from data[0] only. Every object starts with n-minKNN-1 entries
			// in NoNNList, and the step schedule depends only on that count, so all objects share
			// the same set of sizes.
			Integer[] is = data[0].clusterSize2Costs.keySet().toArray(
					new Integer[data[0].clusterSize2Costs.keySet().size()]);
			Arrays.sort(is); // ascending sort
			for(Integer i:is)
			{
				out.append(i+"\t");
			}
			out.append("\r\n");
			
			for(DataObject d: data)
			{
				for(Integer i:is)
				{
					out.append(d.clusterSize2Costs.get(i)+"\t");
				}
				
				double[] minimum = minimum(d.clusterCostMin);
				out.append("\r\n");
				double min;
				/**
				 * min sind die ClusterKosten bei der Clustergröße mit den
				 * kleinsten Minimalkosten minus diese Minimalkosten
				 * Anzahl gewählt: clusterSize2Costs(minimum[1]);
				 */
				out5.append((min=d.clusterSize2Costs.get((int)minimum[1])-minimum[0])+"\r\n");
				vec.addElement(min);
				out6.append(min+"\r\n");
			}

			out.close();
			out5.close();
			out6.close();
			
			out = new BufferedWriter(new FileWriter(filePath+".objects.txt"));
			for (DataObject d: data)
			{
				for (double co: d.coordinates)
				{
					out.append(co + "\t");
				}
				
				out.append("\r\n");
			}
			
			out.close();
				
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		long endTime = System.currentTimeMillis();
		// Example: 3,725,000 ms prints as 1h 2m 5s.
		int hours = (int) ((endTime-startTime)/3600000);
		int minutes = (int) ((endTime-startTime)/60000 % 60);
		int seconds = (int) ((endTime-startTime)/1000 % 60);
		
		System.out.println("Runtime: " + hours + "h " + minutes + "m "
				+ seconds + "s xc");
		System.out.println("total : " + 
				(double)(endTime-startTime)/1000);
		// sum holds the milliseconds spent inside ica.doICA, added up in doICA_EPD.
		System.out.println("SUM " + sum);
		
		XMeansDetailed xm = new XMeansDetailed();
		try{
		try (FileReader arff = new FileReader(filePath+extension+".clusterFactor.arff"))
		{
			xm.buildClusterer(new Instances(arff));
		}
		
		double[] clusterCenter = xm.getClusterCenter();
		
		int[] clusterAssignment = xm.getClusterAsignment();
		
		int[] clusterID = new int[clusterCenter.length];
		for (int i = 0; i < clusterID.length; i++)
			clusterID[i] = i;
		// clusterID[i] starts as i, so after the paired sort it names the cluster that each
		// ascending centre came from.
		sortArrayAsc(clusterCenter, clusterID);
		
		int[] outlierOrder = new int[clusterAssignment.length];
		
		for (int i = clusterID.length-1; i>-1; i--)
		{
			// The loop walks from the highest centre down, so the cluster with the largest cost
			// value gets order 1.
			int order = clusterID.length-i;
			System.out.println("Outlier of "+order+" order: ");
			for (int j = 0; j<clusterAssignment.length;j++)
			{
				if(clusterAssignment[j]==(clusterID[i]))
				{
					System.out.print(data[j].number+ ", ");
					outlierOrder[j] = order;
				}
			}
			System.out.println("");
			System.out.println("");
			System.out.println("");
		}
		
		BufferedWriter out = 
			new BufferedWriter(new FileWriter(filePath+extension+".outlierOrder.txt"));
		
		for (int i = 0; i < outlierOrder.length; i++)
		{
			out.append(outlierOrder[i]+"\r\n");
		}
		out.close();
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	public void initializeDataObjects()
	{
		double currentMaxDistForNN = Double.MIN_VALUE;
		/** the object itself is counted,
		 * so the k-th neighbour is always the (k + 1)th closest object
		 */
		int size2Fill = minKNN + 1; 
		for (DataObject object : data)
		{
			double[] minObjectDistances = new double[size2Fill];
			int [] minObjectIDs = new int[size2Fill];
			
			for (int i = 0; i < size2Fill; i++)
			{
				DataObject object2 = data[i];
				minObjectDistances[i] = object.euclideanDistance(object2);
				minObjectIDs[i]  = object2.number;
				
				object.NNList.add(object2.number);
									// ADD all Objects to NN
			}
			
			sortArrayAsc(minObjectDistances, minObjectIDs);
			
			currentMaxDistForNN = minObjectDistances[minKNN];
			Integer currentMaxNumber = minObjectIDs[minKNN];
			
			for (int i = size2Fill; i < numberObjects; i++)
			{
				DataObject object2 = data[i];
				double distance = object.euclideanDistance(object2);
				if(currentMaxDistForNN > distance)
				{	// subtraction of max element from NN
					// currentMaxNumber is an Integer, so remove(Object) is used here, not removal
					// by index.
					object.NNList.remove(currentMaxNumber); 
					object.NoNNList.add(currentMaxNumber);
					
					minObjectDistances[minKNN] = distance;
					minObjectIDs[minKNN] = object2.number;
					
					sortArrayAsc(minObjectDistances, minObjectIDs);
					
					currentMaxDistForNN = minObjectDistances[minKNN];
					currentMaxNumber = minObjectIDs[minKNN];
					
					object.NoNNList.remove(currentMaxNumber); 
					object.NNList.add(object2.number);
				}
				else
					object.NoNNList.add(object2.number);
				
				
				/* fill NNList with minObjectIDs*/
				object.NNList.clear();
				for (int j = 0; j < minObjectIDs.length; j++)
				{
					object.NNList.add(minObjectIDs[j]);
				}
			}
		}
	}
	
	public void sortArrayAsc(double[] data, DataObject[] minObjects) 
	{
		/* sort ascending, permuting minObjects alike */
		for (int i = 0; i < data.length; i++)
		{
			for (int j = 0; j < i; j++)
			{
				if(data[j]>data[j+1])
				{
					DataObject tmpO = minObjects[j];
					double tmp = data[j];
					
					minObjects[j] = minObjects[j+1];
					data[j] = data[j+1];
					
					minObjects[j+1] = tmpO;
					data[j+1] = tmp;
					// Setting j to -1 restarts the inner scan at 0 after any swap, so the prefix
					// up to i is fully sorted before i grows. Because only strictly greater values
					// are swapped, ties keep their order.
					j = -1;
				}
			}
		}
	}
	
	public void sortArrayAsc(double[] data, int[] minObjects) 
	{
		/* sort ascending, permuting minObjects alike */
		for (int i = 0; i < data.length; i++)
		{
			for (int j = 0; j < i; j++)
			{
				if(data[j]>data[j+1])
				{
					int tmpO = minObjects[j];
					double tmp = data[j];
					
					minObjects[j] = minObjects[j+1];
					data[j] = data[j+1];
					
					minObjects[j+1] = tmpO;
					data[j+1] = tmp;
					j = -1;
				}
			}
		}
	}
	
	public void getClusterCost(double[] clusterCost, int [] costObjects, 
			int j, double temp_cost)
	{
		// stepSize is never above the number of candidates (updateStepSize caps it), so the buffer
		// is always completely filled before this branch is reached.
		if(j>=stepSize)
	    {	/* buffer is full: replace the most expensive entry if cheaper
	    	*/
	    	if(clusterCost[clusterCost.length-1]>temp_cost)
	    	{
	    		// Example with stepSize 2: costs 5 and 3 fill and sort to [3,5] with positions
	    		// [1,0]. A third cost of 4 replaces the 5, giving [3,4] with positions [1,2]. A
	    		// cost equal to the last entry is not taken.
	    		clusterCost[clusterCost.length-1] = temp_cost;
	    		costObjects[costObjects.length-1] = j;
		    	sortArrayAsc(clusterCost, costObjects); 
	    	}                    
	    	
	    }
	    else if(j < stepSize)
	    {
	        clusterCost[j] = temp_cost;
	        costObjects[j] = j;
	        if(j == stepSize-1)
	        	sortArrayAsc(clusterCost, costObjects); 
	    }
	}
	
	public double[] whiten(double[] dataPoint, ICA bestResult)
	{
		for (int i = 0; i < dim; i++)
    	{
    		// The shared centered buffer is built with dim 2 when the field is initialised, and it
    		// is overwritten on every call.
    		centered[0][i] = dataPoint[i] - bestResult.shift[i];
    	}
        
        
        //Whiten
        mdata = new Matrix(centered);
        whitened = mdata.times(bestResult.transformMatrix);
        
        // The point is centred by ica.shift, multiplied by transformMatrix, then by transposedMW.
        // The single resulting row is returned.
        whitrot = whitened.times(bestResult.transposedMW).getArrayCopy();
        
        return whitrot[0];
	}
	
	private double[][] centered = new double[1][dim];
	private double[][] whitrot;
	private int currentNumberObjects;
	private int j;
	private int j2;
	
	double sumCost_AfterICA;
    double currentCost;
    double sum;
	double tmp_cost;
	double codingCostMin;
	
	public void doICA_EPD()
	{
		currentNumberObjects = nnCoordinates.length;
		// NNList starts with minKNN+1 entries and only grows, so getAllNN never reaches this case.
		if(currentNumberObjects==0)
		{
			System.err.println("empty");
		}
		
		 /* ICA */  
		  
			long t = System.currentTimeMillis();
		
			ica.doICA(nnCoordinates,currentNumberObjects);		    
			
			sum += System.currentTimeMillis()-t;
	    // Each row holds one neighbour's components. The EPD for each dimension is estimated from
	    // the matching column.
	    nnProjectedWhitened = ica.whithenedMatrix.times(ica.mw.transpose()).getArrayCopy();
		
		/* EPD */
		for (j = 0; j < dim; j++)
		{
			s2 = new double[currentNumberObjects];
			for (int k = 0; k < currentNumberObjects; k++)
			{
				s2[k] = nnProjectedWhitened[k][j];
			}
			epd.estimate(s2,j);
		}
		
		tmp_cost = 0.0;
	    for (j2 = 0; j2 < dim; j2++)
	    {
	        // The fields j and j2 serve as loop counters here. The local j in getAllNN shadows the
	        // field, so the two do not interfere.
	        tmp_cost += epd.cost(nnProjectedWhitened[0][j2], j2);
	    }
	    tmp_cost += ica.wscCost;
	    
	    codingCostMin = tmp_cost;
	    epd.codingCost0 = tmp_cost;
	    
	    for(j=1; j < currentNumberObjects; j++)
		{
			tmp_cost = 0.0;
			for (j2 = 0; j2 < dim; j2++)
		    {
		        tmp_cost += epd.cost(nnProjectedWhitened[j][j2], j2);
		    }
			tmp_cost += ica.wscCost;
			// codingCostMin ends as the cheapest per-row cost across the neighbourhood, where each
			// row's cost is its EPD costs for all dimensions plus wscCost.
			codingCostMin = Math.min(codingCostMin,tmp_cost);        
		}
	    epd.codingCostMin = codingCostMin;
	}
	Matrix mdata;
	Matrix whitened;
	private double[][] nnCoordinates;
	private double[][] nnProjectedWhitened;
	private double[] s2;
	int[] exp;
	
	/**
	 * 
	 * @param v contains one object
	 * @return the object as 1 x n row matrix
	 */
	public Matrix rowVector(double[] v)
	{
		// Jama fills a 1-row matrix column by column, so v becomes a 1 x v.length row.
		Matrix vector = new Matrix(v, 1);
		return vector;
	}
	
	public void updateStepSize(int noNNsize)
	{
		// Caps the step at the number of remaining candidates. This keeps getClusterCost's buffer
		// completely filled.
		if (noNNsize <= stepSize)
		{
			stepSize = noNNsize;
			return;
		}
		// Example with 1000 objects: 979 remaining falls in (900,1000] and gives step 1; 850 gives
		// step 2; 50 gives 8103, which is then capped to 50. If no limit matches, stepSize keeps
		// its value.
		if (noNNsize <= stepSizelimit[0])
			stepSize = exp[0];
		else if (noNNsize <= stepSizelimit[1])
			stepSize = exp[1];
		else if (noNNsize <= stepSizelimit[2])
			stepSize = exp[2];
		else if (noNNsize <= stepSizelimit[3])
			stepSize = exp[3];
		else if (noNNsize <= stepSizelimit[4])
			stepSize = exp[4];
		else if (noNNsize <= stepSizelimit[5])
			stepSize = exp[5];
		else if (noNNsize <= stepSizelimit[6])
			stepSize = exp[6];
		else if (noNNsize <= stepSizelimit[7])
			stepSize = exp[7];
		else if (noNNsize <= stepSizelimit[8])
			stepSize = exp[8];
		else if (noNNsize <= stepSizelimit[9])
			stepSize = exp[9];
		if(noNNsize<= stepSize)
			stepSize = noNNsize;
	}

	double[] stepSizelimit;
	private double[] minimum(
		Hashtable<Integer, Double> clusterCostDeviation)
	{
		// An empty table returns {Double.MAX_VALUE, 0}. On ties, the key that the Hashtable
		// iterates over last wins, and that iteration order is unspecified.
		double[] min = new double[]{Double.MAX_VALUE,0}; 
		
	
		for (Integer val: clusterCostDeviation.keySet())
		{
			min[0] = Math.min(min[0],clusterCostDeviation.get(val));
			if(min[0]==clusterCostDeviation.get(val))
			{
				min[1] = val;
			}
		}
		return min;		
	}

	public static void main(String[] args)
	{
		// All the work runs in the constructor, using "4Clu.data", two dimensions and 20
		// neighbours.
		new FindOutlier();
	}
}
