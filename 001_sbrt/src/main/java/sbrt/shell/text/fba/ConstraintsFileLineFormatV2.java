/*
 * Reads and writes constraint lines that map linear combinations of reaction names to intervals,
 * and hands its three parts to callers through the overridden getters. Keys are a pipe-separated
 * set of reaction-name expressions built on the given fluxome. Values are a pipe-separated list of
 * intervals, and key and value are joined by an equals-sign entry format.
 */
package sbrt.shell.text.fba;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.math.Interval;
import sbrt.kernel.math.LinearComb;
import sbrt.shell.text.AbstractMapFormat;
import sbrt.shell.text.EqualsMapEntryFormatV1;
import sbrt.shell.text.PipeListFormat;
import sbrt.shell.text.PipeSetFormat;
import sbrt.shell.text.math.IntervalFormat;
import sbrt.shell.text.math.IntervalFormatV1;

/** Format for the constraints file (v2).
 */
public final class ConstraintsFileLineFormatV2 
extends AbstractMapFormat<LinearComb<String>, Interval>
implements ConstraintsFileLineFormat<LinearComb<String>> {
	
	/**
	 * The same fluxome is given to the key expression format and is returned as is by getFluxome.
	 */
	private final Fluxome fluxome;
	private final EqualsMapEntryFormatV1<String, String> entryFormat;
	private final PipeSetFormat<LinearComb<String>> setFormat;
	private final PipeListFormat<Interval> listFormat;
	
	public ConstraintsFileLineFormatV2(final Fluxome fluxome) {
		// The expression and interval formats stay local; the set and list formats that wrap them
		// keep them.
		RxnNameExprFormatV1 exprFormat = new RxnNameExprFormatV1(fluxome);
		IntervalFormat intervalFormat = new IntervalFormatV1();
		
		this.fluxome = fluxome;
		this.entryFormat = EqualsMapEntryFormatV1.getBasic();
		this.setFormat = new PipeSetFormat<LinearComb<String>>(exprFormat);
		this.listFormat = new PipeListFormat<Interval>(intervalFormat);
	}

	// Getters
	public Fluxome getFluxome() {
		return this.fluxome;
	}

	@Override
	public EqualsMapEntryFormatV1<String, String> getMapEntryFormat() {
		return this.entryFormat;
	}

	@Override
	public PipeSetFormat<LinearComb<String>> getSetFormat() {
		return this.setFormat;
	}

	@Override
	public PipeListFormat<Interval> getListFormat() {
		return this.listFormat;
	}

}
