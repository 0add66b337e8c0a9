package sbrt.shell.text.fba;

import sbrt.kernel.fba.ChemRxn;
import sbrt.shell.text.AbstractMapFormat;
import sbrt.shell.text.EqualsMapEntryFormatV1;
import sbrt.shell.text.PipeListFormat;
import sbrt.shell.text.PipeSetFormat;
import sbrt.shell.text.chem.RxnNameFormatV1;

/** File format for a set of irreversible reactions (IRF) (v1).
 * 
 */
public final class IrfFormatV1 extends AbstractMapFormat<String, ChemRxn> {
	
	private final EqualsMapEntryFormatV1<String, String> entryFormat;
	private final PipeSetFormat<String> setFormat;
	private final PipeListFormat<ChemRxn> listFormat;
	
	private final RxnNameFormatV1 rxnNameFormat;
	private final IrrevRxnFormatV1 rxnFormat;
	
	/**
	 * No fluxome is used, so reaction names are not checked against any fluxome's reaction list.
	 */
	public IrfFormatV1() {
		// These are built first because the set and list formats are constructed from them. The
		// getters return these same instances.
		this.rxnNameFormat = new RxnNameFormatV1();
		this.rxnFormat = new IrrevRxnFormatV1();
		
		this.entryFormat = EqualsMapEntryFormatV1.getBasic();
		this.setFormat = new PipeSetFormat<String>( this.rxnNameFormat );
		// Each value must be a reaction in the form read by IrrevRxnFormatV1.
		this.listFormat = new PipeListFormat<ChemRxn>( this.rxnFormat );
	}
	
	
	/** Returns the format for the reaction names (= reaction IDs).
	 * 
	 * @return rx name format.
	 */
	public RxnNameFormatV1 getRxnNameFormat() {
		return this.rxnNameFormat;
	}
	
	/** Returns the format for an irreversible reaction.
	 * 
	 * @return the format for an irreversible reaction.
	 * 
	 * @see IrrevRxnFormatV1
	 */
	public IrrevRxnFormatV1 getRxnFormat() {
		return this.rxnFormat;
	}
	
    @Override
    public EqualsMapEntryFormatV1<String, String> getMapEntryFormat() {
    	return this.entryFormat;
    }

    @Override
    public PipeSetFormat<String> getSetFormat() {
    	return this.setFormat;
    }

    @Override
    public PipeListFormat<ChemRxn> getListFormat() {
    	return this.listFormat;
    }
    
}
