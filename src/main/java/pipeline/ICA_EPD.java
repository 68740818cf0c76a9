package pipeline;

import algorithms.EPD;
import algorithms.ICA;

/**
 * This class contains one ICA and EPD object.
 * 
 */

public class ICA_EPD {

	public ICA ica;
	
	//epd after the ica
	public EPD epd_afterICA;
	
	//epd before ica
	public EPD epd;
	
	public boolean whitened = false;
	
	/**
	 * All three components are built for the same dimensionality dim.
	 */
	public ICA_EPD(int dim){
		ica = new ICA(dim);
		epd_afterICA = new EPD(dim);
		epd = new EPD(dim); 
	}
	
}
