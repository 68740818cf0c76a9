package algorithms;

import weka.clusterers.XMeans;
import weka.core.Instances;

/**
 * XMeans with access to the cluster centers and assignments
 * 
 *
 */
public class XMeansDetailed extends XMeans{
	
	/**
	 * @return centers predicted by the XMeans algorithm
	 */
	public double[] getClusterCenter(){
		double[] center = new double[numberOfClusters()];
		Instances inst = m_ClusterCenters;
		for (int i = 0; i<numberOfClusters(); i++){
			// Parses each whole center instance as one number, so this works only for
			// one-attribute data.
			center[i] = new Double(inst.instance(i).toString()); 
		}
		return center;
	}
	
	/**
	 * 
	 * @return mapping from the row index to the corresponding Cluster ID
	 */
	public int[] getClusterAsignment(){
		return m_ClusterAssignments;
	}

}
