/*
 * Describes a constraints-file line that maps reaction names to flux intervals by supplying the
 * parts that AbstractMapFormat declares through the overridden getters. Keys use a PipeSetFormat
 * backed by a RxnNameVerifier for the given fluxome. Values use a PipeListFormat of
 * IntervalFormatV1.
 */
package sbrt.shell.text.fba;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.math.Interval;
import sbrt.shell.text.AbstractMapFormat;
import sbrt.shell.text.EqualsMapEntryFormatV1;
import sbrt.shell.text.PipeListFormat;
import sbrt.shell.text.PipeSetFormat;
import sbrt.shell.text.math.IntervalFormat;
import sbrt.shell.text.math.IntervalFormatV1;

/**
 * A map format from rxn names to intervals.
 * 
 */
public final class ConstraintsFileLineFormatV1 extends
    AbstractMapFormat<String, Interval> implements ConstraintsFileLineFormat<String> {

  private final Fluxome fluxome;
  private final EqualsMapEntryFormatV1<String, String> entryFormat;
  private final PipeSetFormat<String> setFormat;
  private final PipeListFormat<Interval> listFormat;

  public ConstraintsFileLineFormatV1(Fluxome fluxome) {
    RxnNameVerifier rxnNameChecker = new RxnNameVerifier(fluxome);
    IntervalFormat intervalFormat = new IntervalFormatV1();

    this.fluxome = fluxome;
    // getBasic supplies a String-to-String entry format, separate from the typed key and value
    // formats set below.
    this.entryFormat = EqualsMapEntryFormatV1.getBasic();
    this.setFormat = new PipeSetFormat<>(rxnNameChecker);
    this.listFormat = new PipeListFormat<>(intervalFormat);
  }

  @Override
  public Fluxome getFluxome() {
    return this.fluxome;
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
  public PipeListFormat<Interval> getListFormat() {
    return listFormat;
  }
  
}
