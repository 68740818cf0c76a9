package algorithms;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import java.util.Random;

/**
 * this class contains functionality of an independent component analysis
 * it gives also the possibility to calculate an approximation of the compression cost of the current coordinate frame
 * 
 *
 */
public class ICA {
	/**
	 * constructor of ICA
	 * @param dim of data the algorithm is applied on
	 */
	public ICA( int dim ){
		this.dim = dim;
		transform = new double[dim][dim];
		transformMatrix = new Matrix( dim, dim );
		shift = new double[dim];
		mw = new Matrix( dim, dim );
		w = new double[dim][dim]; 
	}
	
	/**
	 * switches for verbose output
	 */
	boolean verbose = false;
	
	/**
	 * identification number assigned to this instance of ICA
	 */
	public int ID;
	
	int dim, i, j, k, m, numObj, alliter, iter;
	double sum, eRight;
	double[] old_w, wUnorth; 
	double scalar,g;
	double[] eLeft; 
	double[][] result;
	Matrix c;
	Matrix evm; // holder 
	Matrix ewm; // holder
	Matrix res;
	/**
	 * holds the eigenvalues
	 */
	public double[][] ev;
	public Matrix mw;
	public Matrix transposedMW;
	public Matrix transformTIMESmw;
	/**
	 * transformation of the centered points
	 */
	double[][] w;
	
	/**
	 * estimated compression cost of this coordinate frame
	 */
	public double wscCost;
	/**
	 * shift used for normalizing the points
	 */
	public double[] shift;
	/**
	 * transform for coordinate transform
	 */
	public double[][] transform;
	public Matrix transformMatrix;
	/**
	 * transformed coordinates of the points
	 */
	public double[][] whitened;
	public Matrix whithenedMatrix;
	double[][] centered;
	Matrix centeredMatrix;
	
	boolean firstGuess =true;
	/**
	 * reset the whitening matrix
	 */
	
	public void reset(){
		// Gives each row of w a random unit-length start; doICA starts every component from these
		// rows, so this must run before the first doICA, which may then take up to 1000 iterations
		// per component.
		for ( k = 0; k<dim; k++){
			for ( i = 0; i<dim; i++){
				w[k][i] = r.nextDouble();
			}
	        sum = 0;
	        for ( i = 0; i<dim; i++){
	                sum +=  w[k][i]*w[k][i];
	        }
	        for ( i = 0; i<dim; i++){  
	                w[k][i] /= StrictMath.sqrt(sum);
	        }
		}
		firstGuess =true;
		maxIterations = 1000;
	}
	
	public void doICA(double[][] data, int coordinatesUsedUptoIndex){
		// Only the first coordinatesUsedUptoIndex rows of data are used.
		numObj = coordinatesUsedUptoIndex;
		centered = new double[numObj][dim];
		centeredMatrix =  new Matrix( numObj, dim );
		ev = null;
		wscCost = 0d;
		
		// Center the data
		
		for (i=0; i<dim;i++){
			shift[i] = 0d;
			for (j = 0; j<numObj;j++) shift[i] += data[j][i];
			shift[i] /= numObj;
			for (j = 0; j<numObj;j++) centeredMatrix.set( j, i, centered[j][i] = (data[j][i] - shift[i]) );
		}
		
		// The covariance divides by numObj, not numObj-1.
		c = centeredMatrix.transpose().times( centeredMatrix  ).times(1d/numObj);
		
		// Calculate the eigenvectors of the covariance matrix. 
		e = new EigenvalueDecomposition( c );
		
        evm = e.getV();
        ewm = e.getD();
        ev = ewm.getArrayCopy();
        diag = new double[dim];
        for (i=0; i<dim; i++){
                // clamp the eigenvalues to the range [1E-6 1E+6]
                // so that the whitening transform stays well-defined.
                double el = StrictMath.min( StrictMath.max( ewm.get(i,i),1E-6), 1E6 );
                diag[i] =  StrictMath.sqrt(  el  );
                // Each axis adds log2 of its standard deviation: eigenvalue 4 adds 1 bit, and the
                // clamp keeps each term within about ±9.97 bits.
                wscCost +=  Math.log(diag[i])/log2;

        }
        for (i=0; i<dim; i++){
                for (j=0; j<dim; j++){
                        // Column j of V is divided by sqrt(lambda_j), so the whitened data has
                        // unit variance on every axis the clamp left unchanged.
                        transformMatrix.set( i, j,transform[i][j] = evm.get(i, j)/diag[j]);
                }
        }
        
        whithenedMatrix = centeredMatrix.times(transformMatrix);
        whitened = whithenedMatrix.getArrayCopy();
        
        
        // ICA algorithm
        for (k=0;k<dim;k++){
                // Initial guess (can be random)
                iter = 0;
                // Fixed-point step with g = tanh: w becomes E[z tanh(w.z)] - E[1 - tanh^2(w.z)] w.
                do {
                        old_w = w[k].clone();        
                        eLeft = new double[dim];
                        eRight = 0;
                        for (int i=0; i < this.numObj; i++ ){
                                scalar = 0;
                                for (j = 0; j<dim;j++) scalar += w[k][j] * whitened[i][j];
                                g = (scalarTanH = Math.tanh(scalar))/numObj;
                                for (j = 0; j<dim;j++) eLeft[j] += g*whitened[i][j];
                                eRight += (1-scalarTanH*scalarTanH)/numObj;

                        }
                        for (j = 0; j<dim;j++) w[k][j] =   eLeft[j] - eRight*w[k][j];
                        
                 
                        wUnorth = w[k].clone();        
                        
                        // Orthogonalize against the components already found
                        for (m=0;m<k;m++){
                                // Removing projections on the earlier unit rows keeps the rows of
                                // w orthonormal.
                                scalar = 0;
                                for (j = 0; j<dim;j++) scalar += wUnorth[j] * w[m][j];
                                for (j = 0; j<dim;j++) w[k][j] -= scalar*w[m][j];
                        }
                        sum = 0d;
                        for (i=0; i<dim; i++){
                        	sum += w[k][i]*w[k][i];
                        }
                        for (i=0; i<dim; i++){ 
                                w[k][i] /= StrictMath.sqrt(sum);
                        }
                        
                        // The loop stops once new and old directions agree up to sign, with |cos|
                        // >= 0.99999999, or after maxIterations.
                        sum = 0d;
                        for (i=0; i<dim; i++){
                        	sum += w[k][i]* old_w[i];
                        }
                        
                 
                        iter++;
                        
                } while (StrictMath.abs(  sum )<0.99999999 &&iter<maxIterations);
                for (i=0; i<dim; i++){
                     mw.set(k, i, w[k][i]);
                }
        }
        transposedMW = mw.transpose();
        // Maps centered points straight to the components: centered * transformTIMESmw.
        transformTIMESmw = transformMatrix.times(transposedMW);
        // Later calls start from the current w and are capped at 100 iterations per component.
        maxIterations = 100;
        firstGuess = false;
		

	}
	int maxIterations = 100;
	double log2 = Math.log(2d); 
	
	double scalarTanH;

    double res2, xsq, x;
    double[] diag;
    
    Random r = new Random();

	EigenvalueDecomposition e;
	
	
}
