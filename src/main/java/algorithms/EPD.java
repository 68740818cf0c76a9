package algorithms;

import Jama.Matrix;

import umontreal.iro.lecuyer.util.Num;

/**
 * Exponential Power Distribution, fitted separately for each dimension.
 * 
 *
 */
public class EPD {
	/**
	 * Every working value lives in fields, so one instance must not serve several threads at once.
	 */
	int[] dimensions; 
	int dim;
	public EPD(int dim){
		this.dim = dim;
		mu = new double[dim];
		sigma = new double[dim];
		beta = new double[dim];
		likelihood = new double[dim];
		costPrecalculation1 = new double[dim];
		costPrecalculation2 = new double[dim];
		lb = new double[dim];
		ub = new double[dim];
		betaL = new double[dim];
		betaU = new double[dim];
		dimensions = new int[dim];
		firstGuess = new boolean[dim];
		for (int i = 0; i<dim; i++){
			dimensions[i] = i;
			firstGuess[i] = true;
		}
	}

	boolean verbose = false;
	boolean vverb = false;
	boolean correctSigma = false;
	public static double minSigma = 0.001 ;
	private double t1, t2, t6;
	private double log2 = StrictMath.log(2d);
	public double[] mu; // Location parameter 
	public double[] sigma; // Scale parameter
	public double[] beta; // Shape Parameter 
	public double[] likelihood;	// log-likelihood of the last estimate
	public double[] costPrecalculation1;
	public double[] costPrecalculation2;
	int i1;
	double tmp_sigma, tmp_beta, tmp_mu;
	double tb1, tb2, tb3;
	public double codingCostMin, codingCost0;


	/**
	 * @param mdata Matrix of values
	 * @return \sum_x cost(x,dim) for each dimension of x 
	 */
	// Cost of coding in bits
	public double cost( Matrix mdata ){
		// Only row 0 of mdata is read; the per-dimension terms -log2(density) are summed in bits.
		t2 = 0d;
		for ( int dimi: dimensions ){
			tmp_beta = beta[dimi];
			tmp_mu = mu[dimi];
			t1 = 1d/sigma[dimi];
			tb3 = 1d+tmp_beta;
			t6 =  costPrecalculation1[dimi] * StrictMath.exp( costPrecalculation2[dimi] * 
					StrictMath.pow(  StrictMath.abs( (mdata.get( 0,dimi ) - tmp_mu) * t1 ) , 2d/tb3 )  );  
			t2 += - StrictMath.log( t6 )  / log2 ;
		}
		return( t2 );  
	}

	/**
	 * @param xVector  value for all dimensions in the traversing order. 
	 * @return \sum_x cost(x[i],dim[i]) for each dimension of the input parameter.
	 */
	public double cost( double[] xVector ){
		// xVector[i] is scored with the parameters of dimension i, so xVector must not be longer
		// than dim.
		i1 = 0;
		t2 = 0d;
		for (double x : xVector){
			tmp_beta = beta[i1];
			tmp_mu = mu[i1];
			t1 = 1d/sigma[i1];
			tb3 = 1d+tmp_beta;
			t6 =  costPrecalculation1[i1] * StrictMath.exp( costPrecalculation2[i1] * 
					StrictMath.pow(  StrictMath.abs( (x - tmp_mu) * t1 ) , 2d/tb3 )  );
			t2 += - StrictMath.log( t6 )  / log2 ;
			i1++;
		}
		return( t2 );
	}

	/** 
	 * @param x Matrix of values
	 * @param dimensionIndex selection dimension
	 * @return -log_2(Pr(x[dimensionIndex]))
	 */
	public double cost( Matrix x, int dimensionIndex ){
		t1 = 1/sigma[dimensionIndex];
		tmp_beta = beta[dimensionIndex];
		tmp_mu = mu[dimensionIndex];
				
		t6 =  costPrecalculation1[dimensionIndex] * StrictMath.exp( costPrecalculation2[dimensionIndex] * 
				StrictMath.pow( 
						StrictMath.abs( 
								(x.get( 0,dimensionIndex ) - tmp_mu)  * t1 
								) 
														, 2 / (1 + tmp_beta) ) );
		return -StrictMath.log( t6 ) / log2; 
	}

	
	/**
	 * 
	 * @param x value 
	 * @param dimensionIndex dimension selection
	 * @return -log_2(Pr(x[dimensionIndex]))
	 */
	public double cost( double x, int dimensionIndex ){

		t1 = 1/sigma[dimensionIndex];
		tmp_beta = beta[dimensionIndex];
		tmp_mu = mu[dimensionIndex];
				
		t6 =  costPrecalculation1[dimensionIndex] * StrictMath.exp( costPrecalculation2[dimensionIndex] * 
				StrictMath.pow( 
						StrictMath.abs( 
								(x- tmp_mu)  * t1 
								) 
														, 2 / (1 + tmp_beta) ) );
		return -StrictMath.log( t6 ) / log2; 
	}

	boolean[] firstGuess; // one flag a dimension
	
	/**
	 * reset
	 */
	public void reset(){
		// The next estimate of every dimension restarts from the three wide beta ranges with the
		// fine tolerance 0.00001.
		java.util.Arrays.fill(firstGuess, true);
		betaF = 0.00001;
	}
	
	
	double p, pMin1, OneThroughp;

	double h, oh_mu;
	/**
	 * 
	 * @param sample
	 * @param dimensionIndex
	 * @return optimized values of mu, sigma, beta and the maximum likelihood or cost
	 */
	public double[] estimate( double[] sample, int dimensionIndex){
		// Start by calculating lower/upper bounds for p and mu
		// If p is unconstrained in accuracy it can take ridicilous values 
		this.sample = sample;
		n = sample.length;
		// Bounds for mu come from the first sample seen and are kept for later calls, so a later
		// mu never leaves them.
		if ( firstGuess[dimensionIndex] ){
			lb[dimensionIndex] = sample[0];
			ub[dimensionIndex] = sample[0];
			for (int i=1; i<n; i++){
				h = sample[i];
				lb[dimensionIndex] = StrictMath.min( lb[dimensionIndex], h );
				ub[dimensionIndex] = StrictMath.max( ub[dimensionIndex], h );
			}
			// Three beta brackets: (-0.97,0] gives p = 2/(1+beta) from 2 up to about 67, [0,1]
			// gives p from 1 to 2, and [1,5] gives p from 1/3 to 1.
			r1 = this.optimizeHelp(lb[dimensionIndex], ub[dimensionIndex], -0.97d, 0d, this.betaF );
			r2 = this.optimizeHelp(lb[dimensionIndex], ub[dimensionIndex], 0d, 1d, this.betaF );
			r3 = this.optimizeHelp(lb[dimensionIndex], ub[dimensionIndex], 1d, 5d, this.betaF );
			// Now do the actual optimization
		} else { 
			// Later calls search the bracket left by the last call plus copies widened by 0.75:
			// upward only below 0, downward only from 1.
			if ( betaL[dimensionIndex] < 0d )
			{	r1 = this.optimizeHelp( lb[dimensionIndex], ub[dimensionIndex], betaL[dimensionIndex],betaU[dimensionIndex],betaF);
			r2 = this.optimizeHelp( lb[dimensionIndex], ub[dimensionIndex], betaL[dimensionIndex],betaU[dimensionIndex]+ 0.75d,betaF);
			r3[3] = Double.NEGATIVE_INFINITY; // Force this result to be ignored.
			} else if ( betaL[dimensionIndex] < 1d ) { // Zero is in the middle. 
			r1 = this.optimizeHelp( lb[dimensionIndex], ub[dimensionIndex], betaL[dimensionIndex],betaU[dimensionIndex],betaF);
			r2 = this.optimizeHelp( lb[dimensionIndex], ub[dimensionIndex], betaL[dimensionIndex] -0.75d,betaU[dimensionIndex],betaF);
			r3 = this.optimizeHelp( lb[dimensionIndex], ub[dimensionIndex], betaL[dimensionIndex],betaU[dimensionIndex]+ 0.75d,betaF);
			}	else 
			{r1 = this.optimizeHelp( lb[dimensionIndex], ub[dimensionIndex], betaL[dimensionIndex],betaU[dimensionIndex],betaF);
			r2 = this.optimizeHelp( lb[dimensionIndex], ub[dimensionIndex], betaL[dimensionIndex] - 0.75d,betaU[dimensionIndex],betaF);
			r3[3] = Double.NEGATIVE_INFINITY; // Force this result to be ignored.
			}
		} 
		firstGuess[dimensionIndex] = false;
		// betaF is shared by all dimensions, so after any estimate every later search uses the
		// coarse 0.01 until reset.
		betaF = 0.01d; 
		// results = [ mu, sigma, beta, log-likelihood, betaL, betaU, tb1, tb2, tb3, c ]
		if (r1[3] >= r2[3] && r1[3] >= r3[3] ){
			returner = r1;
		} else if ( r2[3] >= r1[3] && r2[3] >= r3[3] ){
			returner = r2;
		} else returner = r3;

		// A NaN result falls back to mu 0, sigma 1, beta 0, the standard normal shape.
		mu[dimensionIndex] = tmp_mu = Double.isNaN(  returner[0] ) ?0d:  returner[0]; 
		sigma[dimensionIndex] = Double.isNaN(  returner[1] ) ? 1d:  returner[1]; 
		beta[dimensionIndex] = tmp_beta = Double.isNaN(  returner[2] ) ? 0d:  returner[2]; 
		likelihood[dimensionIndex] = returner[3];
		betaL[dimensionIndex] = returner[4];
		betaU[dimensionIndex] = returner[5];
		t1 = 1d/sigma[dimensionIndex];
		// Normalizing factor omega/sigma of omega/sigma * exp(-c|z|^(2/(1+beta))), with c =
		// returner[9]. For beta 0: 0.941 * 0.424 = 0.399 = 1/sqrt(2 pi) and c = 0.5, the normal
		// density.
		costPrecalculation1[dimensionIndex] = (StrictMath.sqrt(   StrictMath.exp( returner[6] ) ) / returner[8]) * StrictMath.pow( returner[7],-1.5 ) *t1;
		costPrecalculation2[dimensionIndex] = - returner[9];
		return( returner );  
	}

	double betaF = 0.001;
	double lb2optimize, ub2optimize, dldp, sum, c, t, d;
	int n;
	double mu_limit, mu_mean, mu_sum,sigma_p, logp,pp, h2,logsum, pThroughSigma, betaDimI;
	double oh_sigma, oh_help, oh_h;
	double[] r, r1, r2, r3, returner, lb, ub, betaL, betaU;
	double[] sample;
	
	/*
	 * returns the optimal parameters of mu, sigma, beta and likelihood
	 */
	public double[] optimizeHelp( 
			double lb, double ub, double betaL, double betaU, double betaF
			) {		
		// Bisects beta, refitting mu and sigma by maximum likelihood at each step, for the density
		// proportional to exp(-|x-mu|^p/(p sigma^p)).
		betaDimI = .5*(betaL+betaU);
		p = 2d/(1d+betaDimI);
		logp = StrictMath.log(p);
		pp = p*p;  
		OneThroughp = 1d/p;  
		pMin1 = p-1d;
		// Optimize mu also to this resolution
		mu_limit = 0.001* (ub-lb);
		oh_mu = 0.5*(ub+lb);
		lb2optimize = lb;
		ub2optimize = ub;
		while (ub2optimize - lb2optimize > mu_limit ){
			mu_sum = 0d;
			for (double sampleI: sample){
				// mu_sum is the sum of sign(x-mu)|x-mu|^(p-1); a positive value means the
				// likelihood still rises with mu.
				if (sampleI>oh_mu){
					mu_sum += StrictMath.pow(sampleI-oh_mu,pMin1);
				} else {
					mu_sum -= StrictMath.pow( oh_mu-sampleI,pMin1 );
				}
			}
			if (mu_sum > 0) lb2optimize = oh_mu;
			else  ub2optimize = oh_mu;
			oh_mu = 0.5*(ub2optimize+lb2optimize);			
		}
		// now mu = optimized, now also sigma
		
		sum = 0d;
		for ( double sampleI : sample )  sum += StrictMath.pow( StrictMath.abs(sampleI-oh_mu) ,p  );
		// Maximum-likelihood sigma for fixed mu and p, floored at minSigma so a constant sample
		// cannot give sigma 0.
		oh_sigma = StrictMath.max( minSigma, StrictMath.pow(sum / n, OneThroughp) );
		while (betaU-betaL > betaF) {
			// Derivative dlnL/dp
			sum = 0d; logsum = 0d; 
			for ( double sampleI : sample ){
				h = StrictMath.abs(sampleI-oh_mu);
				h2 =  StrictMath.pow( h ,p  );
				sum += h2;
				if (h > 0) logsum += h2*StrictMath.log( h );
			}
			sigma_p = StrictMath.pow(oh_sigma,p); 
			pThroughSigma = p/sigma_p;
			dldp =  (n*logp - n + n*Num.digamma(OneThroughp) + n*p - pThroughSigma * logsum  + sum/sigma_p + sum * StrictMath.log(oh_sigma)*pThroughSigma) /pp;
			// p falls as beta rises, so a positive dlnL/dp moves the upper beta bound down.
			if (dldp > 0) betaU = betaDimI;
			else betaL = betaDimI;
			betaDimI = .5*(betaL+betaU);  
			p = 2d/(1d+betaDimI);
			logp = StrictMath.log(p);
			pp = p*p;  
			OneThroughp = 1d/p;  
			pMin1 = p-1d;
			// Optimize mu also to this resolution
			lb2optimize = lb;
			ub2optimize = ub;
			while (ub2optimize - lb2optimize > mu_limit ){
				mu_sum = 0d;
				for (double sampleI: sample){
					if (sampleI>oh_mu){
						mu_sum +=  StrictMath.pow(sampleI-oh_mu,pMin1);
					} else  {
						mu_sum -=   StrictMath.pow( oh_mu-sampleI,pMin1 );
					}
				}
				if (mu_sum > 0) lb2optimize = oh_mu;
				else  ub2optimize = oh_mu;
				oh_mu = 0.5*(ub2optimize+lb2optimize);			
			}
			// now mu = optimized, now also sigma
			
			sum = 0d;
			for ( double sampleI : sample )  sum += StrictMath.pow( StrictMath.abs(sampleI-oh_mu) ,p  );
			oh_sigma =StrictMath.max(  minSigma, StrictMath.pow(sum / n,OneThroughp) );
		}
		sigma_p = StrictMath.pow(oh_sigma,p);
		t = 1d+OneThroughp;
		d = Num.lnGamma( t );
		// Natural-log likelihood using sigma in the p-form; it must come before sigma is rescaled
		// below.
		oh_help = -n*(  StrictMath.log( 2*StrictMath.pow(p,OneThroughp) *oh_sigma ) + d ) -  sum/p /sigma_p; 

        tb1 = Num.lnGamma( 1.5 + 1.5*betaDimI ); 
        tb2 = StrictMath.exp( Num.lnGamma( 0.5 + 0.5*betaDimI ) );
        tb3 = 1d+betaDimI;    
		c = StrictMath.pow( StrictMath.exp( tb1 )/ tb2, 1d/tb3 );
		// Converts sigma to the form cost uses; for beta 0, c = 0.5 and p = 2, so sigma stays
		// unchanged.
		oh_sigma *= StrictMath.pow( c*p , OneThroughp );
		
		double[] r = { oh_mu, oh_sigma, betaDimI, oh_help ,betaL,betaU, tb1, tb2, tb3,c};
		return r;
	
	}
}
