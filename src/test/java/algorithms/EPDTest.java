/*
 * Checks the EPD fitter on seeded samples: each dimension is fitted separately, a Gaussian sample
 * should give beta near 0 and a Laplace sample beta near 1, and a repeated fit must report a
 * log-likelihood equal to one recomputed by hand from the fitted mu, sigma and beta.
 */
package algorithms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

import umontreal.iro.lecuyer.util.Num;
import util.IO;

public class EPDTest {

	@Test
	public void fitsEachDimensionFromItsOwnFirstGuess(){
		Random r = new Random(3);
		double[] gauss = new double[2000];
		double[] laplace = new double[2000];
		for(int i=0; i<gauss.length; i++){
			gauss[i] = 5 + r.nextGaussian();
			laplace[i] = IO.nextLaplacian(-3, 1.5, r);
		}
		EPD epd = new EPD(2);
		epd.reset();
		epd.estimate(gauss, 0);
		epd.estimate(laplace, 1);

		assertEquals(5, epd.mu[0], 0.1);
		assertEquals(0, epd.beta[0], 0.15);
		assertEquals(-3, epd.mu[1], 0.1);
		assertEquals(1, epd.beta[1], 0.15);
		// A point ten units away from the fitted centre must cost more than the centre itself.
		assertTrue(epd.cost(-3 + 10, 1) > epd.cost(epd.mu[1], 1));
		assertTrue(epd.cost(new double[]{5, -3}) < epd.cost(new double[]{9, -3}));
	}

	@Test
	public void refitReportsTheLikelihoodOfItsOwnFit(){
		Random r = new Random(5);
		double[] sample = new double[500];
		for(int i=0; i<sample.length; i++)
			sample[i] = IO.nextLaplacian(1, 2, r);
		EPD epd = new EPD(1);
		epd.reset();
		epd.estimate(sample, 0);
		epd.estimate(sample, 0); // beta interval now narrower than betaF

		// Exponent p = 2/(1+beta): beta 0 gives p = 2 (Gaussian shape) and beta 1 gives p = 1
		// (Laplace shape).
		double p = 2/(1+epd.beta[0]);
		double s = epd.sigma[0]/Math.pow(epd.returner[9]*p, 1/p);
		double expected = 0;
		for(double x : sample)
			expected -= Math.log(2*Math.pow(p, 1/p)*s) + Num.lnGamma(1+1/p)
				+ Math.pow(Math.abs(x-epd.mu[0]), p)/(p*Math.pow(s, p));
		assertEquals(expected, epd.likelihood[0], 1e-6*Math.abs(expected));
	}
}
