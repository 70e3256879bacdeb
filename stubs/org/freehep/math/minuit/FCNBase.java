package org.freehep.math.minuit;

/**
 * Stand-in for FCNBase of FreeHEP JMinuit, which no registry serves: the objective function a
 * minimiser calls, with only the member this project uses.
 */
public interface FCNBase {
	double valueOf(double[] par);
}
