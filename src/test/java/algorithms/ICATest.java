/*
 * Mixes a uniform source and a Laplace source with a fixed 2x2 matrix and runs ICA on the result.
 * It then checks that the whitened data have identity covariance and that each source is matched
 * by one unmixed component.
 */
package algorithms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

import Jama.Matrix;

import util.IO;

public class ICATest {

	@Test
	public void whitensAndUnmixesTwoSources(){
		int n = 2000;
		Random r = new Random(7);
		double[][] sources = new double[n][2];
		double[][] mixed = new double[n][2];
		for(int i=0; i<n; i++){
			sources[i][0] = r.nextDouble() - 0.5;
			sources[i][1] = IO.nextLaplacian(0, 1, r);
			// The mixing matrix has rows (2, 1) and (3, 0.5), so its determinant is -2 and the mix
			// can be inverted.
			mixed[i][0] = 2*sources[i][0] + sources[i][1];
			mixed[i][1] = 3*sources[i][0] + 0.5*sources[i][1];
		}
		ICA ica = new ICA(2);
		ica.reset();
		ica.doICA(mixed, n);

		Matrix cov = ica.whithenedMatrix.transpose().times(ica.whithenedMatrix).times(1d/n);
		assertTrue(cov.minus(Matrix.identity(2, 2)).normInf() < 1e-6);

		double[][] est = ica.whithenedMatrix.times(ica.mw.transpose()).getArray();
		// ICA leaves the order, sign and scale of the components open, so each source takes its
		// best absolute correlation over both components.
		for(int s=0; s<2; s++){
			double best = 0;
			for(int c=0; c<2; c++)
				best = Math.max(best, Math.abs(correlation(sources, s, est, c)));
			assertEquals(1, best, 0.05);
		}
	}

	private static double correlation(double[][] a, int ca, double[][] b, int cb){
		double ma = 0, mb = 0;
		for(int i=0; i<a.length; i++){
			ma += a[i][ca]/a.length;
			mb += b[i][cb]/a.length;
		}
		double sab = 0, saa = 0, sbb = 0;
		for(int i=0; i<a.length; i++){
			sab += (a[i][ca]-ma)*(b[i][cb]-mb);
			saa += (a[i][ca]-ma)*(a[i][ca]-ma);
			sbb += (b[i][cb]-mb)*(b[i][cb]-mb);
		}
		return sab/Math.sqrt(saa*sbb);
	}
}
