package sbrt.shell.io.fba;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.comp.FbaOptimizer;
import sbrt.shell.io.OutputFile;
import sbrt.shell.text.fba.FbaOptFileLineFormat;

/**
 * A FbaOptOutputFile stores the optimal objective value and the optimal flux vector
 * of an optimization problem solved by an {@link FbaOptimizer}.
 * 
 */
public interface FbaOptOutputFile<F extends Fluxome> extends OutputFile<FbaOptimizer<F>.Results>
{
    /**
     * Returns the {@link FbaOptFileLineFormat} used to represent the objective value and the
     * flux distribution of the solution.
     */
    public FbaOptFileLineFormat getFbaOptFileLineFormat();
    
} // interface FbaOptOutputFile
