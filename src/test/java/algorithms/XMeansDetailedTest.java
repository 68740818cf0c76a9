/*
 * Clusters twenty one-attribute points that fall into two far-apart groups, and checks that each
 * point's assigned centre is the mean of its group.
 */
package algorithms;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.junit.Test;

import weka.core.Instances;

public class XMeansDetailedTest {

	@Test
	public void findsTwoSeparatedGroups() throws Exception{
		StringBuilder arff = new StringBuilder("@relation t\n@attribute a numeric\n@data\n");
		for(int i=0; i<20; i++)
			arff.append(i%2 == 0 ? (1 + 0.01*i) : (50 + 0.01*i)).append("\n");
		XMeansDetailed xm = new XMeansDetailed();
		xm.buildClusterer(new Instances(new StringReader(arff.toString())));

		double[] centers = xm.getClusterCenter();
		int[] assignment = xm.getClusterAsignment();
		assertEquals(2, centers.length);
		assertEquals(20, assignment.length);
		for(int i=0; i<20; i++){
			double expected = i%2 == 0 ? 1.09 : 50.1;
			assertEquals(expected, centers[assignment[i]], 0.01);
		}
	}
}
