package sbrt.kernel.fba.comp;

import java.util.Set;

import sbrt.kernel.fba.IrrevRxnFluxome;
import sbrt.kernel.fba.IrrevRxnFluxomeV1;
import sbrt.kernel.math.algebra.SparseDoubleMatrix;
import sbrt.kernel.utilities.ProgressMonitor;
import sbrt.kernel.utilities.Util;

/**
 * A class for computing a cycle matrix from the internal reactions of a
 * fluxome.
 *
 */
public class SlpCycleComputer implements CycleComputer<IrrevRxnFluxome>
{
    private final ExtremeCurrentComputer computer;
    
    /**
     * Constructs a new <code>SlpCycleComputer</code> with the specified
     * extreme ray computer.
     * 
     * @param computer A non-null <code>ExtremeCurrentComputer</code>.
     * @throws NullPointerException If the input reference is null.
     */
    public SlpCycleComputer(ExtremeCurrentComputer computer)
    {
        // A null computer fails here, at construction, rather than on the first getCycles call.
        Util.nullCheck(computer); // Check the computer.
        this.computer = computer; // Set the computer.
    }

    @Override
    public ProgressMonitor getProgress()
    {
        // Progress is that of the extreme current computer, so it tracks the getMatrix work.
        return computer.getProgress();
    }

    @Override
    public SparseDoubleMatrix<?, String> getCycles(IrrevRxnFluxome fluxome)
    {
        // Cycles only involve internal reactions; drop the exchange reactions.
        if ( fluxome.exchangeRxns() > 0 )
        {
            // A subnetwork of the internal reactions is built only when exchange reactions are
            // present; otherwise the fluxome goes to getMatrix as given.
            Set<String> rxnNames = fluxome.getInternalRxnNames();
            fluxome = IrrevRxnFluxomeV1.make(rxnNames, fluxome);
        }
        
        return computer.getMatrix(fluxome);
    }
}
