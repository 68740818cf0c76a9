package algorithms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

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
		assertTrue(epd.cost(-3 + 10, 1) > epd.cost(epd.mu[1], 1));
		assertTrue(epd.cost(new double[]{5, -3}) < epd.cost(new double[]{9, -3}));
	}
}
