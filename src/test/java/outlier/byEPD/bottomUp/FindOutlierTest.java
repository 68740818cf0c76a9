/*
 * Writes two tight Gaussian groups and one distant point to a file and runs FindOutlier with
 * argument 10, which the output name carries as 10NN. It then reads the per-object order file
 * written beside the input.
 */
package outlier.byEPD.bottomUp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FindOutlierTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void farPointIsOfFirstOrder() throws IOException{
		File file = folder.newFile("groups.data");
		PrintStream ps = new PrintStream(file);
		Random r = new Random(5);
		for(int i=0; i<40; i++){
			double center = i < 20 ? 0 : 10;
			// Locale.ROOT keeps a dot as the decimal separator whatever the default locale is.
			ps.printf(Locale.ROOT, "%.4f %.4f%n", center + 0.3*r.nextGaussian(), center + 0.3*r.nextGaussian());
		}
		ps.println("30 -20");
		ps.close();

		new FindOutlier(10, file.getPath());

		List<String> order = Files.readAllLines(
				new File(file.getPath()+".1ss.10NN.v2.outlierOrder.txt").toPath());
		assertEquals(41, order.size());
		// The forty-first line belongs to the point (30, -20), which is written last.
		assertEquals("1", order.get(40));
		assertTrue(order.contains("2"));
	}
}
