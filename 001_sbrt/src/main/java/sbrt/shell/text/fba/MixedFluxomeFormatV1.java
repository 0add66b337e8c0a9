/*
 * Supplies the concrete parts that AbstractMapFormat uses for a map from String keys to ChemRxn
 * values: the basic EqualsMapEntryFormatV1, a PipeSetFormat built on RxnNameFormatV1 and a
 * PipeListFormat built on RxnFormatV1.
 */
package sbrt.shell.text.fba;

import sbrt.kernel.fba.ChemRxn;
import sbrt.shell.text.AbstractMapFormat;
import sbrt.shell.text.EqualsMapEntryFormatV1;
import sbrt.shell.text.PipeListFormat;
import sbrt.shell.text.PipeSetFormat;
import sbrt.shell.text.chem.RxnNameFormatV1;

public final class MixedFluxomeFormatV1 extends
		AbstractMapFormat<String, ChemRxn> {

	private final EqualsMapEntryFormatV1<String, String> entryFormat;

	private final PipeSetFormat<String> setFormat;

	private final PipeListFormat<ChemRxn> listFormat;

	private final RxnNameFormatV1 rxnNameFormat;

	private final RxnFormatV1 rxnFormat;

	/**
	 * The name and reaction formats are created first because the set and list formats are built
	 * on those same instances, which the getters then hand out.
	 */
	public MixedFluxomeFormatV1() {
		this.rxnNameFormat = new RxnNameFormatV1();
		this.rxnFormat = new RxnFormatV1();

		this.entryFormat = EqualsMapEntryFormatV1.getBasic();
		this.setFormat = new PipeSetFormat<String>(rxnNameFormat);
		this.listFormat = new PipeListFormat<ChemRxn>(rxnFormat);
	}

	public RxnNameFormatV1 getRxnNameFormat() {
		return rxnNameFormat;
	}

	public RxnFormatV1 getRxnFormat() {
		return rxnFormat;
	}

	@Override
	public EqualsMapEntryFormatV1<String, String> getMapEntryFormat() {
		return entryFormat;
	}

	@Override
	public PipeSetFormat<String> getSetFormat() {
		return setFormat;
	}

	@Override
	public PipeListFormat<ChemRxn> getListFormat() {
		return listFormat;
	}

}
