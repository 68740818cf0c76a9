/*
 * Exercises the IO readers on tiny temporary files, one for each input layout. It then writes data
 * out and reads it back, draws samples from a DB, and checks generated Laplace data with noise.
 * Some files are written to and read from the working directory rather than the temporary folder.
 */
package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IOTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes text into a new file in the temporary folder and returns its path for the IO
	 * constructor.
	 */
	private String write(String name, String text) throws IOException{
		File f = folder.newFile(name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f.getPath();
	}

	@Test
	public void readersTakeTheirFormats() throws IOException{
		DataObject[] plain = new IO(write("plain.txt", "1.5 2\n3 -4.25\n"), 2).readFile();
		assertEquals(2, plain.length);
		assertArrayEquals(new double[]{3, -4.25}, plain[1].getCoord(), 0);
		assertEquals(1, plain[1].number);
		assertEquals(2, new IO(write("single.txt", "1\n2\n"), 1).readFile().length);

		// The leading column is the class id and the remaining columns are coordinates.
		DataObject[] classes = new IO(write("class.txt", "7 1 2\n8 3 4\n"), 2).readClassFile();
		assertEquals(2, classes.length);
		assertEquals(8, classes[1].classID);
		assertArrayEquals(new double[]{3, 4}, classes[1].getCoord(), 0);

		// Class id comes first, then cluster id, then the coordinates.
		DataObject[] both = new IO(write("both.txt", "7 5 1 2\n8 6 3 4\n"), 2).readClassClusterID();
		assertEquals(2, both.length);
		assertEquals(8, both[1].classID);
		assertEquals(6, both[1].clusterID);
		assertArrayEquals(new double[]{3, 4}, both[1].getCoord(), 0);

		DataObject[] clustered = new IO(write("clu.txt", "5 1 2\n6 3 4\n"), 2).readClusteredFile();
		assertEquals(2, clustered.length);
		assertEquals(6, clustered[1].clusterID);
		assertArrayEquals(new double[]{3, 4}, clustered[1].getCoord(), 0);

		// Pen digits class ids come back one higher, so a 9 in the file is read as 10.
		DataObject[] pen = new IO(write("pen.txt", "4 1 2\n9 3 4\n"), 2, 3).readPenDigits();
		assertEquals(2, pen.length);
		assertEquals(10, pen[1].classID);
		assertArrayEquals(new double[]{3, 4}, pen[1].getCoord(), 0);

		// readDigits takes its class ids from labels.txt in the working directory, again one
		// higher, so 5 becomes 6.
		FileWriter labels = new FileWriter("labels.txt");
		labels.write("3\n5\n");
		labels.close();
		DataObject[] digits = new IO(write("digits.txt", "1 2\n3 4\n"), 2).readDigits();
		assertEquals(2, digits.length);
		assertEquals(6, digits[1].classID);
		assertArrayEquals(new double[]{3, 4}, digits[1].getCoord(), 0);

		StringBuilder features = new StringBuilder();
		// Two rows of 513 numbers counting from 0 to 1025, so the second row runs from 513 to
		// 1025.
		for(int i=0; i<2*513; i++)
			features.append(i).append(i%513 == 512 ? "\n" : " ");
		DataObject[] retina = new IO(write("retina.txt", features.toString())).readRetina();
		assertEquals(2, retina.length);
		assertEquals(513, retina[1].getCoord()[0], 0);
		assertEquals(1025, retina[1].getCoord()[512], 0);

		// A missing file gives an empty array instead of an exception.
		assertEquals(0, new IO(new File(folder.getRoot(), "none.txt").getPath(), 2).readFile().length);
	}

	@Test
	public void printedDataReadsBackAndSamplesComeFromTheBase(){
		DataObject[] data = new DataObject[3];
		for(int i=0; i<data.length; i++)
			data[i] = new DataObject(new double[]{i, 0.5*i}, i);
		// printData writes NEWDATA_3.txt, with the object count in the file name.
		new IO().printData(data);
		DataObject[] back = new IO("NEWDATA_3.txt", 2).readFile();
		assertEquals(3, back.length);
		for(int i=0; i<data.length; i++)
			assertArrayEquals(data[i].getCoord(), back[i].getCoord(), 0);

		// Five draws from three objects can only pass if sampling repeats objects; contains
		// compares by identity, since DataObject keeps Object.equals.
		DataObject[] sample = new IO().sample(new DB(data), 5);
		assertEquals(5, sample.length);
		List<DataObject> base = Arrays.asList(data);
		for(DataObject d : sample)
			assertTrue(base.contains(d));
	}

	@Test
	public void laplaceDataWithNoiseIsScaledToTheUnitBox(){
		new IO().createLaplaceDataNoise(200, 10, 3, 0, 1);
		// 200 plus 10 objects come back, each with 3 coordinates.
		DataObject[] back = new IO("NEWDATA_210.txt", 3).readFile();
		assertEquals(210, back.length);
		for(DataObject d : back)
			for(double c : d.getCoord())
				assertTrue(c >= 0 && c <= 1);
	}
}
